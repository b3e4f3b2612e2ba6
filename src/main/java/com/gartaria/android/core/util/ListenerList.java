package com.gartaria.android.core.util;

import java.util.LinkedList;
import java.util.List;

/**
 * Changes to the list are synchronized; notification is not.
 */
public class ListenerList<ListenerType> {
  protected List<ListenerType> listeners;

  public ListenerList() {
    listeners = new LinkedList<>();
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
    // Unsynchronized iteration; if add or remove runs while this loop is going, a
    // ConcurrentModificationException can follow.
    for (ListenerType listenerType : listeners) {
      adapter.adapt(listenerType);
    }
  }

  public interface CallAdapter<ListenerType> {
    void adapt(ListenerType listener);
  }
}
