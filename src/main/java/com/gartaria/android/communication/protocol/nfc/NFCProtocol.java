package com.gartaria.android.communication.protocol.nfc;

/**
 * Only the part of the NFC transport that the device layer reads (GartaRiaDevice.nfcPairing);
 * the transport itself (issue 5) replaces this file.
 */
public class NFCProtocol {

    /**
     * SELECT (by name) of the Tap's LWM2M card application; the answer carries the NFC pairing
     * token before the status word.
     */
    public static final byte[] LWM2M_CARD_AID_BYTES = {
            0x00, (byte) 0xA4, 0x04, 0x00, 0x06, (byte) 0xF0, 'L', 'W', 'M', '2', 'M', 0x00
    };
}
