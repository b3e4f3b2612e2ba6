package com.gartaria.android.communication.protocol.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Parcelable;

import com.gartaria.android.communication.client.impl.converter.body.MacAddressConverter;
import com.gartaria.android.communication.client.impl.protocol.HostProtocol;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the intent of a discovered Tap tag: the tag itself, and the other protocol that its NDEF
 * records name (a Bluetooth LE or a Wi-Fi Simple Configuration handover record), with the BLE
 * address or the Wi-Fi SSID.
 */
public class NFCIntentParser {

    public static final String BLE_MIME_TYPE = "application/vnd.bluetooth.le.oob";
    public static final String WIFI_MIME_TYPE = "application/vnd.wfa.wsc";

    /**
     * AD type of the LE Bluetooth Device Address structure in the BLE record.
     */
    private static final int AD_LE_DEVICE_ADDRESS = 0x1B;
    /**
     * WSC attribute whose value is itself a list of attributes.
     */
    private static final int WSC_CREDENTIAL = 0x100E;
    /**
     * WSC attribute holding the network name.
     */
    private static final int WSC_SSID = 0x1045;

    private final Intent intent;

    public NFCIntentParser(Intent intent) {
        this.intent = intent;
    }

    public Tag getTag() {
        return intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    }

    /**
     * The protocol of the first BLE or Wi-Fi record, or null when the tag names none.
     */
    public HostProtocol getAvailableProtocol() {
        // Records of all NDEF messages are searched in order. Whichever of the BLE and Wi-Fi
        // records comes first wins.
        for (NdefRecord record : getRecords()) {
            String type = record.toMimeType();
            if (BLE_MIME_TYPE.equals(type)) return HostProtocol.BLE;
            if (WIFI_MIME_TYPE.equals(type)) return HostProtocol.WIFI;
        }
        return null;
    }

    /**
     * The address in the LE Bluetooth Device Address structure of the BLE record.
     */
    public String getMacAddress() throws Exception {
        byte[] payload = getPayload(BLE_MIME_TYPE);
        // Each structure is its length (type included), its type, then its data
        for (int i = 0; payload != null && i + 1 < payload.length; i += (payload[i] & 0xFF) + 1) {
            // Example structure 08 1B a0 a1 a2 a3 a4 a5 00: length 8, type 0x1B, six address bytes
            // and one address-type byte. The next structure then starts 9 bytes further on.
            if ((payload[i + 1] & 0xFF) == AD_LE_DEVICE_ADDRESS) {
                // Six address bytes, least significant first, then the address type
                return MacAddressConverter.instance().decode(Arrays.copyOfRange(payload, i + 2, i + 8));
            }
        }
        // Null when there is no BLE record or it holds no address structure.
        return null;
    }

    /**
     * The SSID of the credential in the Wi-Fi record.
     */
    public String getSSID() {
        byte[] payload = getPayload(WIFI_MIME_TYPE);
        // Null when the tag has no Wi-Fi record.
        return payload == null ? null : findSSID(ByteBuffer.wrap(payload));
    }

    private static String findSSID(ByteBuffer attributes) {
        // Each attribute is a 2-byte type, a 2-byte length and its value
        while (attributes.remaining() >= 4) {
            // Example 10 45 00 04 'T' 'a' 'p' '1' gives the SSID "Tap1". A length beyond the
            // remaining bytes makes get throw BufferUnderflowException.
            int type = attributes.getShort() & 0xFFFF;
            byte[] value = new byte[attributes.getShort() & 0xFFFF];
            attributes.get(value);
            if (type == WSC_SSID) return new String(value, StandardCharsets.UTF_8);
            // The first credential decides the result, even null. Attributes after it are not
            // searched.
            if (type == WSC_CREDENTIAL) return findSSID(ByteBuffer.wrap(value));
        }
        return null;
    }

    private byte[] getPayload(String mimeType) {
        for (NdefRecord record : getRecords()) {
            // Payload of the first record of that type only.
            if (mimeType.equals(record.toMimeType())) return record.getPayload();
        }
        return null;
    }

    private List<NdefRecord> getRecords() {
        List<NdefRecord> records = new ArrayList<>();
        // Null when the intent carries no NDEF messages; the list is then empty.
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        for (int i = 0; messages != null && i < messages.length; i++) {
            records.addAll(Arrays.asList(((NdefMessage) messages[i]).getRecords()));
        }
        return records;
    }
}
