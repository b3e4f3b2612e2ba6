package com.gartaria.android.core.algo.crc;

import android.util.Log;

import com.gartaria.android.core.algo.crc.exceptions.InvalidCRCException;
import com.gartaria.android.core.buffer.ByteArrayHelper;
import com.gartaria.android.core.converter.EncoderDecoder;
import com.gartaria.android.core.kaitai.ByteBufferKaitaiStream;
import com.gartaria.android.core.kaitai.ByteBufferStreamWriter;

import java.nio.ByteOrder;

/**
 * Appends a big-endian CRC32 of the zero-padded data and checks it on decode.
 */
public class CRCEncoderDecoder implements EncoderDecoder<byte[], byte[]> {

    private static final String TAG = "CRCEncoder";

    /**
     * When true, a mismatch between decoded and computed CRC is only logged instead of raising an error
     */
    public boolean skipCrcCheck = false;

    public static final int CRC_BYTE_SIZE = 4;

    @Override
    public byte[] decode(byte[] coded) throws InvalidCRCException {
        ByteBufferKaitaiStream stream = new ByteBufferKaitaiStream(coded);
        // The last four bytes are the CRC; anything before them is the payload.
        byte[] data = stream.readBytes(coded.length - CRC_BYTE_SIZE);

        long crc = stream.readU4be();
        // CRC32b returns 0 for a payload that is not a multiple of four bytes, so such frames fail
        // the check.
        // Masked to the unsigned value, as the read CRC is.
        long crcComputed = CRC.CRC32b(data, data.length, CRC.CRC32_STD_POLYNOM) & 0xFFFFFFFFL;
        if (crc != crcComputed) {
            InvalidCRCException exception = new InvalidCRCException(crc, crcComputed, coded);
            if (!skipCrcCheck) {
                throw exception;
            } else {
                Log.w(TAG, exception.getMessage());
            }
        }

        // Padding added by encode is returned as part of the data.
        return data;
    }

    @Override
    public byte[] encode(byte[] data) {
        byte[] padding;
        // Pads to a multiple of four because CRC32b returns 0 for other lengths; five bytes get
        // three zero bytes.
        int padSize = ByteArrayHelper.computePadSize(data.length, CRC_BYTE_SIZE);
        if (padSize > 0) {
            Log.d(TAG, "Generate padding of size " + padSize);
            padding = new byte[padSize];
            for (int i = 0; i < padSize; i++)
                padding[i] = 0;
            data = ByteArrayHelper.merge(data, padding);
        }

        long crcComputed = CRC.CRC32b(data, data.length, CRC.CRC32_STD_POLYNOM);
        ByteBufferStreamWriter byteBuffer = new ByteBufferStreamWriter(data.length + CRC_BYTE_SIZE);
        byteBuffer.writeBytes(data);
        byteBuffer.writeU4(crcComputed, ByteOrder.BIG_ENDIAN);
        return byteBuffer.toBytes();
    }
}
