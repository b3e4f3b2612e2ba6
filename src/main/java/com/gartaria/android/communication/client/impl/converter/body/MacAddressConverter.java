/*
 * Converts a six-byte body to a colon-separated hex MAC string and back, reversing the byte order
 * in both directions.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.communication.client.api.converter.body.BodyConverter;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.core.util.StringHelper;

public class MacAddressConverter implements BodyConverter<String> {

	private static MacAddressConverter _instance;

	public static int EXPECTED_ARRAY_LENGTH = 6;

	@Override
	public String decode(byte[] body) throws Exception {
		// A null body or any other length throws InvalidPayloadFormatException.
		if (body == null || body.length != EXPECTED_ARRAY_LENGTH) {
			throw new InvalidPayloadFormatException("Expected an array of " + EXPECTED_ARRAY_LENGTH + " bytes representing a MAC address. Found: " + body);
		}

		// The regex puts a colon after every two characters except the last pair, so "0A1B2C"
		// becomes "0A:1B:2C".
		return Helper.ByteArrayToHexString(
				StringHelper.reverse(body)
			).replaceAll("(..)(?!$)", "$1:");
	}

	@Override
	public byte[] encode(String s) throws Exception {
		// Strips the colons, decodes the hex, then reverses the bytes to undo the reversal in
		// decode.
		String hexString = s.replace(":", "");
		return StringHelper.reverse(Helper.HexStringToByteArray(hexString));
	}

	public static MacAddressConverter instance() {
		if (_instance == null) {
			_instance = new MacAddressConverter();
		}
		return _instance;
	}
}
