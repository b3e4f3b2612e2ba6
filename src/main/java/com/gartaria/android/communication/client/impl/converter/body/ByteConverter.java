/*
 * Converts a one-byte body: encode wraps the byte, and decode reads only the first byte.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.communication.client.api.converter.body.BodyConverter;

public class ByteConverter implements BodyConverter<Byte> {
	@Override
	public byte[] encode(Byte aByte) throws Exception {
		return new byte[]{aByte};
	}

	@Override
	public Byte decode(byte[] bytes) throws Exception {
		// An empty array throws ArrayIndexOutOfBoundsException.
		return bytes[0];
	}
}
