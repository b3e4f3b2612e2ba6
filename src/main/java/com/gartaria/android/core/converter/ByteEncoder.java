/*
 * Specializes Encoder so that encoding produces a byte array.
 */
package com.gartaria.android.core.converter;

public interface ByteEncoder<InputType> extends Encoder<InputType, byte[]> {
}
