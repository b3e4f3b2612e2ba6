/*
 * Decodes a body into a version string by passing the bytes to Helper.ByteArrayToVersionString,
 * which does all the formatting; any exception it throws reaches the caller.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.communication.client.api.converter.body.BodyConverter;
import com.gartaria.android.core.util.Helper;

public class ByteArrayToVersionString  implements BodyConverter<String> {
	private final static String TAG = "ByteArrayToVersionString";

	@Override
	public String decode(byte[] bytes) throws Exception {
		return Helper.ByteArrayToVersionString(bytes);
	}

	@Override
	public byte[] encode(String s) throws Exception {
		throw new Error("Not implemented yet");
	}
}
