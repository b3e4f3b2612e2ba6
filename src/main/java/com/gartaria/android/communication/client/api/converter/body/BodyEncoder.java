package com.gartaria.android.communication.client.api.converter.body;

import com.gartaria.android.core.converter.Encoder;

/**
 * Encodes a value into the bytes of a request body.
 */
public interface BodyEncoder<InputType> extends Encoder<InputType, byte[]> {
}
