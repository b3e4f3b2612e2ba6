package com.gartaria.android.core.kotlin;

import kotlin.UInt;

/**
 * Converts a Kotlin {@code UInt} into a Java long or int.
 */
public class KtType {
    /**
     * Goes through the decimal string so values above Integer.MAX_VALUE stay positive.
     */
    public static long toLong(UInt v){
        return Long.parseLong(v.toString());
    }
    public static int toInt(UInt v){
        // Throws NumberFormatException for values above Integer.MAX_VALUE.
        return Integer.parseInt(v.toString());
    }
}
