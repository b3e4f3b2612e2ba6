package com.gartaria.android.core.function;

/**
 * A similar interface to {@link java.util.function.Function java.util.function.Function} but which
 * works on older android versions.
 */
public interface FunctionCompat<T, R> {

  /**
   * Applies the function to a single value and returns the result.
   */
  R apply(T value);
}
