/*
 * Keeps TapResponse objects in an in-memory HashMap keyed by Command, so lookups depend on
 * Command's equals and hashCode. A connection state is stored alongside the map, but none of the
 * cache methods read it.
 */
package com.gartaria.android.device.device.impl.cache;

import com.gartaria.android.communication.client.impl.protocol.ConnectionState;
import com.gartaria.android.device.device.impl.request.Command;
import com.gartaria.android.device.device.impl.response.TapResponse;

import java.util.HashMap;

public class MemoryCommandCacheEngine implements ICommandCacheEngine {

    public ConnectionState connectionState = ConnectionState.DISCONNECTED;

    @SuppressWarnings("unused")
    public MemoryCommandCacheEngine(){ }

    /**
     * Returns this so the call can be chained after construction.
     */
    public MemoryCommandCacheEngine setConnectionState(ConnectionState connectionState){
        this.connectionState = connectionState;
        return this;
    }

    public ConnectionState getConnectionState(){
        return this.connectionState;
    }

    public boolean isConnected() {
        return this.connectionState == ConnectionState.CONNECTED;
    }

    private HashMap<Command, TapResponse<?>> cacheEntries = new HashMap<>();

    @Override
    public boolean inCache(Command command) {
        return cacheEntries.containsKey(command);
    }

    /**
     * Overwrites any entry already stored for an equal command and returns true in every case.
     */
    @Override
    public boolean addCacheEntry(Command command, TapResponse<?> tapResponse) {
        cacheEntries.put(command, tapResponse);
        return true;
    }

    /**
     * Returns the removed response, or null when the command had no entry.
     */
    @Override
    public TapResponse<?> clear(Command command) {
        return cacheEntries.remove(command);
    }

    @Override
    public void clear() {
        cacheEntries.clear();
    }
}
