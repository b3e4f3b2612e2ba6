/*
 * Error for an oversized write. The message reports the packet's byte length, so the packet must
 * not be null.
 */
package com.gartaria.android.communication.protocol.ble.exception;

public class WritePacketIsTooBigException extends BLEComException {
    private final byte[] packet;

    public WritePacketIsTooBigException(byte[] packet) {
        super("Trying to write a packet too big for BLE protocol ("+packet.length+" bytes)");
        this.packet = packet;
    }
}
