/*
 * Declares the conversion of an input value into its text form.
 */
package com.gartaria.android.core.formatter;

public interface StringFormatter<InputType> {
  String format(InputType input);
}
