/*
 * Notified as a relay passes a command from source to target, and when it stops.
 */
package com.gartaria.android.device.relay;

import com.gartaria.android.device.device.impl.request.Command;

public interface IRelayCallback {

    void onCommandReceivedFromSource(Command command);
    void onCommandSentToTarget(Object result);
    void onStop();
}
