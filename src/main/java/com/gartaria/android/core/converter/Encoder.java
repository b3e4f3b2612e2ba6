/*
 * Declares encoding of an input into an output that may throw any exception.
 */
package com.gartaria.android.core.converter;

public interface Encoder<InputType, OutputType> {
  OutputType encode(InputType data) throws Exception;
}
