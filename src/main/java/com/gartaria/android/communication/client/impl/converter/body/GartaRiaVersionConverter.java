/*
 * Parses a GartaRia version from the text of a body and logs each attempt, falling back to a fixed
 * version when parsing fails.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import android.util.Log;

import com.gartaria.android.communication.client.api.converter.body.BodyConverter;
import com.gartaria.android.core.versionning.GartaRiaVersion;

public class GartaRiaVersionConverter implements BodyConverter<GartaRiaVersion> {
	private final static String TAG = "GartaRiaVersionConverter";

	private static GartaRiaVersionConverter _instance;
	public GartaRiaVersionConverter() {

	}

	@Override
	public GartaRiaVersion decode(byte[] data) {
		GartaRiaVersion version;
		try {
			// The bytes are decoded with the platform default charset, which is UTF-8 on Android.
			String versionString = new String(data);
			Log.d(TAG, "Decoding GartaRia version string: " + versionString);
			version = GartaRiaVersion.Companion.fromString(versionString);
		} catch (Exception ex) {
			Log.e(TAG, "Invalid version string. " + ex.getMessage(), ex);
			version = new GartaRiaVersion(1, 0, null);
		}
		return  version;
	}

	@Override
	public byte[] encode(GartaRiaVersion gartaRiaVersion) throws Exception {
		throw new Error("Not implemented yet");
	}

	public static GartaRiaVersionConverter instance() {
		if(_instance == null) {
			_instance = new GartaRiaVersionConverter();
		}
		return _instance;
	}
}
