/*
 * Maps a boolean to one byte through a bit mask and reads it back by testing those bits.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.communication.client.api.converter.body.BodyConverter;
import com.gartaria.android.core.util.Helper;

public class BooleanConverter implements BodyConverter<Boolean> {
	private static final byte DEFAULT_MASK = 1;
	private static BooleanConverter _instance;

	/**
	 * Creates one shared instance with mask 1 on the first call.
	 */
	public static BooleanConverter instance() {
		if (_instance == null) {
			_instance = new BooleanConverter(DEFAULT_MASK);
		}

		return _instance;
	}

	protected final byte _mask;

	public BooleanConverter(byte mask) {
		this._mask = mask;
	}

	@Override
	public Boolean decode(byte[] data) {
		return _decode(Helper.OpaqueToInt(data), _mask);
	}

	@Override
	public byte[] encode(Boolean value) throws Exception {
		return new byte[] {
			_encode(value, _mask)
		};
	}

	public static boolean _decode(int data, int mask) {
		return (data & mask) != 0;
	}

	public static byte _encode(boolean value, byte mask) {
		// For false it writes the inverted mask, so decode finds none of the mask bits set. With
		// mask 1, true gives 0x01 and false gives 0xFE, and 0xFE & 1 is 0.
		return value ? mask : (byte) ~mask;
	}
}
