/*
 * Declares a cache of TapResponse objects per Command: test whether an entry exists, store one,
 * remove one and return it, or empty the whole cache.
 */
package com.gartaria.android.device.device.impl.cache;

import com.gartaria.android.device.device.impl.request.Command;
import com.gartaria.android.device.device.impl.response.TapResponse;

public interface ICommandCacheEngine {

    boolean inCache(Command command);

    boolean addCacheEntry(Command command, TapResponse<?> tapResponse);

    TapResponse<?> clear(Command command);

    void clear();

}
