/*
 * Tests, sets and clears one bit of an int, with bit 0 the least significant; results come back as
 * new int values.
 */
package com.gartaria.android.core.buffer;

public class ByteHelper {
  public static boolean isBitSet(int num, int i) {
    return ((num & (1 << i)) != 0);
  }

  public static int setBit(int num, int i) {
    return num | (1 << i);
  }

  public static int unsetBit(int num, int i) {
    return num & ~(1 << i);
  }

  public static int setBit(int num, int i, boolean value) {
    return value ? setBit(num, i) : unsetBit(num, i);
  }
}
