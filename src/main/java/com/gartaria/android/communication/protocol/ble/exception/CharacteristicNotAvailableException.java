/*
 * Error for a characteristic missing from a service; both UUIDs are quoted in the message and
 * exposed as public fields.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import java.util.UUID;

public class CharacteristicNotAvailableException extends BLEComException {

    public final UUID serviceUUID;
    public final UUID characteristicUUID;

    public CharacteristicNotAvailableException(UUID svcUuid, UUID charUuid) {
        super("Unknown ble characteristic \"" + charUuid + "\" for service \"" + svcUuid + "\"");
        serviceUUID = svcUuid;
        characteristicUUID = charUuid;
    }
}
