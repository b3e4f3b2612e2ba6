/*
 * Exposes an EncoderDecoder between DataType and its byte-array body form.
 */
package com.gartaria.android.device.device.api;

import com.gartaria.android.core.converter.EncoderDecoder;

public interface GetBodyConverter<DataType> {
    EncoderDecoder<DataType, byte[]> getBodyConverter();
}
