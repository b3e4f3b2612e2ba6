/*
 * Declares a yes-or-no test telling whether an input is filtered.
 */
package com.gartaria.android.core.filter;

public interface Filter<InputType> {
  boolean isFiltered(InputType input);
}
