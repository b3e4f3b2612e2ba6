/*
 * Reads and compares the two-byte status word that ends an APDU response frame; statusEquals and
 * isSuccessful both go through getStatusWord, so a null frame or one under two bytes throws
 * InvalidAPDUException from all three.
 */
package com.gartaria.android.core.algo.apdu;

import com.gartaria.android.core.algo.apdu.exception.InvalidAPDUException;

import java.util.Arrays;

public class APDUHelper {

    public final static int STATUS_WORD_LENGTH = 2;

    public static byte[] getStatusWord(byte[] fullFrame) throws InvalidAPDUException {
        if (fullFrame == null || fullFrame.length < STATUS_WORD_LENGTH) {
            throw new InvalidAPDUException("Frame size is too small. No Status code");
        }
        // Takes the last two bytes, so a frame {0x01, 0x02, 0x03} gives {0x02, 0x03}.
        return new byte[]{
                fullFrame[fullFrame.length - 2], fullFrame[fullFrame.length - 1]
        };
    }

    public static boolean statusEquals(byte[] fullFrame, byte[] status) throws InvalidAPDUException {
        return Arrays.equals(getStatusWord(fullFrame), status);
    }

    public static boolean isSuccessful(byte[] fullFrame) throws InvalidAPDUException {
        return statusEquals(fullFrame, APDUStatusCode.SUCCESSFUL_BYTES);
    }

}
