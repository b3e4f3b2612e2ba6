package com.gartaria.android.core.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Changes to the list are synchronized; notification walks a snapshot of the list.
 */
public class ListenerList<ListenerType> {
  protected List<ListenerType> listeners;

  public ListenerList() {
    listeners = new CopyOnWriteArrayList<>();
  }

  public synchronized ListenerList<ListenerType> add(ListenerType listener) {
    listeners.add(listener);
    return this;
  }

  public synchronized boolean remove(ListenerType listener) {
    return listeners.remove(listener);
  }

  public synchronized boolean contains(ListenerType listener) {
    return listeners.contains(listener);
  }

  public void notifyListeners(CallAdapter<ListenerType> adapter) {
    // A listener added or removed while this loop is going takes effect at the next notification.
    for (ListenerType listenerType : listeners) {
      adapter.adapt(listenerType);
    }
  }

  public interface CallAdapter<ListenerType> {
    void adapt(ListenerType listener);
  }
}
