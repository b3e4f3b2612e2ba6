/*
 * Declares an empty class with no fields or methods.
 */
package com.gartaria.android.core.util;

public class LoggerFactory {
}
