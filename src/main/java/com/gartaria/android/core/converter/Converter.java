/*
 * Declares a one-way conversion between two types that may throw any exception.
 */
package com.gartaria.android.core.converter;

public interface Converter<InputType, ReturnType> {
  ReturnType convert(InputType value) throws Exception;
}
