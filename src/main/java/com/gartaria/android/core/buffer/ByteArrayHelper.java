/*
 * Static helpers that slice, resize, pad, join and reverse byte arrays. reverse works in place and
 * truncate can return its input unchanged, while the other array helpers build a new array, so
 * callers must keep the returned reference.
 */
package com.gartaria.android.core.buffer;

public class ByteArrayHelper {

  public static byte[] subarray(byte[] input, int start) {
    int length;
    if (start < 0) {
      // A negative start counts from the end and takes the rest: with length 10, start -3 selects
      // the last 3 bytes.
      length = -start;
    } else {
      length = input.length - start;
    }
    return subarray(input, start, length);
  }
  public static int computePadSize(int size, int modulo) {
    // Gives the bytes needed to reach the next multiple: size 10 with modulo 8 needs 6, while size
    // 16 needs 0.
    if (size % modulo != 0) {
      return modulo - (size % modulo);
    } else {
      return 0;
    }
  }

  public static byte[] subarray(byte[] input, int start, int length) {
    if (start < 0) {
      start = input.length + start;
    }
    // A negative length stops that many bytes before the end: with length 10, start 2 and length
    // -1 copy 7 bytes.
    if (length < 0) {
      length = input.length + length - start;
    }

    byte[] result = new byte[length];
    System.arraycopy(input, start, result, 0, length);
    return result;
  }

  public static byte[] reallocate(byte[] data, int size) {
    if (data == null) {
      data = new byte[size];
    } else {
      byte[] newData = new byte[size];
      // Copies the shorter of the two lengths, so growing leaves zero bytes at the end and
      // shrinking drops the tail.
      System.arraycopy(data, 0, newData, 0, Math.min(data.length, size));
      data = newData;
    }
    return data;
  }

  public static byte[] append(byte[] buffer, byte[] dataToAppend) {
    int start = buffer.length;
    buffer = reallocate(buffer, buffer.length + dataToAppend.length);
    System.arraycopy(dataToAppend, 0, buffer, start, dataToAppend.length);
    return buffer;
  }

  public static byte[] append(byte[] buffer, byte dataToAppend) {
    return append(buffer, new byte[] { dataToAppend });
  }

  public static byte[] pad(byte[] bytes, int blockByteSize) {
    // Appends zero bytes until the length is a multiple of blockByteSize.
    byte[] padding = new byte[computePadSize(bytes.length, blockByteSize)];
    bytes = append(bytes, padding);
    return bytes;
  }

  public static byte[] copy(byte[] iv) {
    byte[] output = new byte[iv.length];
    System.arraycopy(iv, 0, output, 0, output.length);
    return output;
  }

  public static byte[] truncate(byte[] bytes, int keySize) {
    // Only shortens; a null array or one no longer than keySize comes back as the same instance.
    if (bytes != null && bytes.length > keySize) {
      return reallocate(bytes, keySize);
    }
    return bytes;
  }

  public static byte[] reverse(byte[] data) {
    byte tmp;
    // Swaps pairs from both ends toward the middle; the middle byte of an odd-length array stays
    // where it is.
    for (int iLeft = 0, iRight = data.length - 1; iLeft < (data.length / 2); iLeft++, iRight--) {
      tmp = data[iLeft];
      data[iLeft] = data[iRight];
      data[iRight] = tmp;
    }
    return data;
  }

  public static byte[] merge(byte[] a, byte[] b) {
    byte[] c = new byte[a.length+b.length];
    System.arraycopy(a, 0, c, 0, a.length);
    System.arraycopy(b, 0, c, a.length, b.length);
    return c;
  }
}
