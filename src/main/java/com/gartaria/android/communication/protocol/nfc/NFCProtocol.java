package com.gartaria.android.communication.protocol.nfc;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import com.gartaria.android.communication.client.impl.protocol.AbstractComProtocol;
import com.gartaria.android.communication.client.impl.protocol.ConnectionState;
import com.gartaria.android.communication.client.impl.protocol.HostProtocol;
import com.gartaria.android.communication.client.impl.protocol.exception.ConnectionException;
import com.gartaria.android.communication.client.impl.protocol.exception.ProtocolNotConnectedException;

/**
 * Talks to the Tap through its NFC tag (ISO-DEP): each request is an APDU sent with
 * IsoDep.transceive, and its answer (data then status word) is kept for the read that follows.
 */
public class NFCProtocol extends AbstractComProtocol {

    /**
     * SELECT (by name) of the Tap's LWM2M card application; the answer carries the NFC pairing
     * token before the status word.
     */
    public static final byte[] LWM2M_CARD_AID_BYTES = {
            0x00, (byte) 0xA4, 0x04, 0x00, 0x06, (byte) 0xF0, 'L', 'W', 'M', '2', 'M', 0x00
    };

    private final Tag tag;
    private IsoDep isoDep;
    private byte[] response;

    public NFCProtocol(Tag tag) {
        this.tag = tag;
    }

    @Override
    protected void _connect() throws Exception {
        // IsoDep.get returns null for tags without ISO-DEP.
        isoDep = IsoDep.get(tag);
        if (isoDep == null) {
            throw new ConnectionException("This NFC tag does not support ISO-DEP");
        }
        isoDep.connect();
    }

    @Override
    protected void _disconnect() throws Exception {
        // Null when _connect failed before the tag was opened.
        if (isoDep != null) {
            isoDep.close();
        }
    }

    @Override
    public void write(byte[] data) throws Exception {
        // isoDep stays set after a disconnect, so the connection state is checked as well.
        if (isoDep == null || !isConnected()) {
            throw new ProtocolNotConnectedException();
        }
        try {
            // Only the last answer is kept. A second write before a read replaces the first
            // answer.
            response = isoDep.transceive(data);
        } catch (TagLostException e) {
            // The tag has left the field: the link is gone until the next tap.
            setConnectionStatus(ConnectionState.DISCONNECTED);
            // Rethrown so the caller's exchange fails as well as the state changing.
            throw e;
        }
    }

    @Override
    public byte[] read() {
        // Each answer is read once. A second read returns null until the next write.
        byte[] data = response;
        response = null;
        return data;
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.NFC;
    }
}
