/*
 * One type that turns body bytes into a value and turns a value back into body bytes.
 */
package com.gartaria.android.communication.client.api.converter.body;

import com.gartaria.android.core.converter.Decoder;
import com.gartaria.android.core.converter.EncoderDecoder;

public interface BodyConverter<ResultType>
		extends
		Decoder<byte[], ResultType>,
		BodyEncoder<ResultType>,
		EncoderDecoder<ResultType, byte[]> {}
