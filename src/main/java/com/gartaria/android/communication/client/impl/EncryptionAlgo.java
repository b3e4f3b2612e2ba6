/*
 * Contract for a symmetric byte cipher: encode and decode byte arrays with a key and
 * initialization vector set beforehand through the setters.
 */
package com.gartaria.android.communication.client.impl;

import com.gartaria.android.core.converter.Decoder;
import com.gartaria.android.core.converter.Encoder;

public interface EncryptionAlgo extends Encoder<byte[], byte[]>, Decoder<byte[], byte[]> {
	void setKey(byte[] key);
	byte[] getKey();

	byte[] getInitializationVector();
	void setInitializationVector(byte[] iv);
}
