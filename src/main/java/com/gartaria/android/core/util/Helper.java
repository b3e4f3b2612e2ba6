package com.gartaria.android.core.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hex, integer and storage helpers.
 */
public class Helper {

    /**
     * Indexed by one nibble, 0 to 15, so every digit is upper case.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String ByteArrayToHexString(byte[] bytes) {
        // A null array gives an empty string, not an exception.
        return bytes == null ? "" : ByteArrayToHexString(bytes, bytes.length);
    }

    /**
     * Hex string of the first length bytes, upper case, two digits a byte.
     */
    public static String ByteArrayToHexString(byte[] bytes, int length) {
        if (bytes == null) return "";
        StringBuilder builder = new StringBuilder(length * 2);
        // A length past the end of the array is capped at the array's length.
        for (int i = 0; i < length && i < bytes.length; i++) {
            // The mask after the shift drops the sign bits: byte 0xA5 (-91) shifts to -6, masks to
            // 0xA and gives "A5".
            builder.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
        }
        return builder.toString();
    }

    /**
     * Reads two hex digits a byte; separators such as ':' or spaces are skipped.
     */
    public static byte[] HexStringToByteArray(String hex) {
        // An odd digit count drops the last digit, e.g. "A1:B" gives {0xA1}.
        String digits = hex.replaceAll("[^0-9A-Fa-f]", "");
        byte[] result = new byte[digits.length() / 2];
        for (int i = 0; i < result.length; i++) {
            // Two hex digits are always 0..255; the cast keeps the low 8 bits, so "FF" gives -1.
            result[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /**
     * Big-endian bytes to an int; only the last four bytes count.
     */
    public static int OpaqueToInt(byte[] data) {
        // Keeps the low 32 bits, e.g. {1, 2, 3, 4, 5} gives 0x02030405.
        return (int) OpaqueToULong(data);
    }

    public static int OpaqueToUInt(byte[] data, boolean littleEndian) {
        if (!littleEndian) return OpaqueToInt(data);
        // The copy is reversed so that the big-endian reader serves; {0x01, 0x02} gives 0x0201 and
        // the input stays unchanged.
        byte[] reversed = new byte[data.length];
        for (int i = 0; i < data.length; i++) reversed[i] = data[data.length - 1 - i];
        return OpaqueToInt(reversed);
    }

    /**
     * Big-endian bytes to an unsigned value; only the last eight bytes count.
     */
    public static long OpaqueToULong(byte[] data) {
        // An empty array gives 0.
        long value = 0;
        for (byte b : data) {
            // The mask stops sign extension, and bytes beyond the last eight shift out.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static byte[] IntToOpaque(int value, int length) {
        return IntToOpaque(value, length, false);
    }

    /**
     * The low length bytes of value, big-endian unless littleEndian.
     */
    public static byte[] IntToOpaque(int value, int length, boolean littleEndian) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            int shift = 8 * (length - 1 - i);
            // Java takes int shift distances mod 32, so bytes above the fourth are set to zero
            // here: 0x01020304 at length 6 gives 00 00 01 02 03 04.
            byte b = shift < 32 ? (byte) (value >>> shift) : 0;
            result[littleEndian ? length - 1 - i : i] = b;
        }
        return result;
    }

    /**
     * Bytes as a dotted version, e.g. {1, 2, 3} gives "1.2.3".
     */
    public static String ByteArrayToVersionString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) builder.append('.');
            // The mask prints byte 200 as 200, not -56.
            builder.append(bytes[i] & 0xFF);
        }
        return builder.toString();
    }

    /**
     * Paths of the mounted external storage directories, the primary one first, each ending with
     * a separator so that a relative path can be appended.
     */
    public static String[] getExtStorageDirectories() {
        List<String> directories = new ArrayList<>();
        File primary = Environment.getExternalStorageDirectory();
        // Only the primary directory is listed, and none if it is null.
        if (primary != null) directories.add(primary.getAbsolutePath() + File.separator);
        return directories.toArray(new String[0]);
    }
}
