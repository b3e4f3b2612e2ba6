/*
 * Converter for bodies that carry no value: decode ignores the bytes and returns null, and encode
 * produces an empty array.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.communication.client.api.converter.body.BodyConverter;

public class VoidConverter implements BodyConverter<Void> {
    @Override
    public Void decode(byte[] data) {
        return null;
    }

    @Override
    public byte[] encode(Void aVoid) throws Exception {
        return new byte[0];
    }
}
