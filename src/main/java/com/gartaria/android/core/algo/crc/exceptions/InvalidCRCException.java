/*
 * Checked exception for a CRC mismatch, whose message gives the expected and read values and the
 * frame in hexadecimal.
 */
package com.gartaria.android.core.algo.crc.exceptions;

import com.gartaria.android.core.util.Helper;

public class InvalidCRCException extends Exception {

  public InvalidCRCException(long crcExpected, long crcRead, byte[] data) {
    super("Invalid CRC (expected " + crcExpected + " but found " + crcRead + "). Frame: 0x" + Helper.ByteArrayToHexString(
        data));
  }
}
