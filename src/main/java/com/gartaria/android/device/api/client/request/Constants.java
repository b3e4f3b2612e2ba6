package com.gartaria.android.device.api.client.request;

public class Constants {
    /**
     * Seven bytes of frame header precede the payload.
     */
    public static final int GARTARIA_TRAME_HEADER_LENGTH = 7;  // 4 Bytes for the command, 2 Bytes for the length and 1 Bytes for crypted data length
    public static final int GARTARIA_TRAME_MAX_SIZE = 250;
    /**
     * Class and instruction bytes for GET, PUT and POST requests.
     */
    public static final byte GARTARIA_CLA = (byte) 0xA2;
    public static final byte GARTARIA_INSTRUCTION_CODE_GET = (byte) 0xCA;
    public static final byte GARTARIA_INSTRUCTION_CODE_PUT = (byte) 0xDA;
    public static final byte GARTARIA_INSTRUCTION_CODE_POST = (byte) 0xA4;
}
