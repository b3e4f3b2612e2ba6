/*
 * Declares decoding of an input into an output that may throw any exception.
 */
package com.gartaria.android.core.converter;

public interface Decoder<InputType, OutputType> {
  OutputType decode(InputType data) throws Exception;
}
