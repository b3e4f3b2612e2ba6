/*
 * Converts a float to and from four bytes in ByteBuffer's default big-endian order.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.communication.client.api.converter.body.BodyConverter;

import java.nio.ByteBuffer;

public class FloatConverter implements BodyConverter<Float> {

	private static final int FLOAT_LENGTH_IN_BYTES = 4;
	private static FloatConverter _instance;

	/**
	 * Creates one shared instance on the first call.
	 */
	public static FloatConverter instance() {
		if (_instance == null) {
			_instance = new FloatConverter();
		}

		return _instance;
	}

	/**
	 * Reads only the first four bytes; fewer than four make getFloat throw
	 * BufferUnderflowException.
	 */
	@Override
	public Float decode(byte[] data) {
		return ByteBuffer.wrap(data).getFloat();
	}

	@Override
	public byte[] encode(Float value) throws Exception {
		return ByteBuffer.allocate(FLOAT_LENGTH_IN_BYTES).putFloat(value).array();
	}
}
