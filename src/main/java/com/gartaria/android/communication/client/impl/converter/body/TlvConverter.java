/*
 * Converts a body to and from an array of Leshan Tlv records, leaving parsing to TLVDecoder and
 * serialisation to TLVEncoder.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.communication.client.api.converter.body.BodyConverter;
import com.gartaria.android.core.lwm2m.tlv.TLVDecoder;
import com.gartaria.android.core.lwm2m.tlv.TLVEncoder;

import java.nio.ByteBuffer;

import org.eclipse.leshan.tlv.Tlv;

public class TlvConverter implements BodyConverter<Tlv[]> {

    private static TlvConverter _instance;

    @Override
    public Tlv[] decode(byte[] bytes) throws Exception {
        // Wrapping shares the input array with the decoder instead of copying it.
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        return TLVDecoder.decode(byteBuffer);
    }

    @Override
    public byte[] encode(Tlv[] tlvs) throws Exception {
        return TLVEncoder.encode(tlvs).array();
    }

    /**
     * Creates one shared instance on the first call.
     */
    public static TlvConverter instance() {
        if(_instance == null) {
            _instance = new TlvConverter();
        }
        return _instance;
    }
}
