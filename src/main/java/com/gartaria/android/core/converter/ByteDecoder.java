/*
 * Specializes Decoder so that its input is a byte array.
 */
package com.gartaria.android.core.converter;

public interface ByteDecoder<OutputType> extends Decoder<byte[], OutputType> {
}
