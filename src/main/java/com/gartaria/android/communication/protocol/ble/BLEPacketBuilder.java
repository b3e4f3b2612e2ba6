package com.gartaria.android.communication.protocol.ble;

import com.gartaria.android.core.util.Helper;

/**
 * Reassembles chunks whose first byte is the chunk offset into a fixed buffer whose last payload
 * byte is a checksum.
 */
public class BLEPacketBuilder {
    public byte[] data;
    private int dataLength;
    private int minimalOffsetReceived; // TODO should implement a more efficient way --> use bit map for chunk
                                       // position

    public BLEPacketBuilder(int bufferLength) {

        data = new byte[bufferLength];
        // The minimal offset starts at the buffer length so that any received offset lowers it.
        reset(); // dataLength = 0 & minimalOffsetReceived = bufferSize (dummy value)
    }

    public void append(byte[] dataChunk) {

        if (dataChunk.length == 0) return;

        // Masking reads the offset byte as unsigned, so 0xFF gives 255 instead of -1.
        int currentOffset = 0x00FF & dataChunk[0];

        // record minimal offset
        if (currentOffset < minimalOffsetReceived) minimalOffsetReceived = currentOffset;

        // The offset byte is not payload; offset 10 with a 5-byte chunk needs at least 14.
        if (dataChunk.length - 1 + currentOffset > data.length) {
            throw new IllegalArgumentException("Buffer size exceeded (offset = " + currentOffset + " and chunk size = "
                    + dataChunk.length + ")");
        }

        // Index 0 holds the offset, so payload byte i lands at offset + i - 1.
        for (int i = 1; i < dataChunk.length; i++) {
            // copy data into buffer considering the offset
            data[currentOffset + i - 1] = dataChunk[i];
        }

        // do not count offset byte
        dataLength += dataChunk.length - 1;
    }

    public void reset() {
        dataLength = 0;
        minimalOffsetReceived = data.length;

        // clear data
        for (int i = 0; i < data.length; i++)
            data[i] = 0;
    }

    /**
     * Complete once offset 0 arrives; the splitter sends offset 0 last, so earlier chunks are
     * assumed already in.
     */
    public boolean hasAllChunks() {
        return minimalOffsetReceived == 0; // have received offset 0
    }

    public boolean isChecksumValid() {
        byte actualChecksum = computeChecksum();
        byte checksumInPacket = readChecksumInData();
        return checksumInPacket == actualChecksum;
    }

    public byte readChecksumInData() {
        if (dataLength <= 0) return 0; // TODO Exception or invalid checksum
        return data[dataLength - 1];
    }

    /**
     * Byte sum of all bytes except the last, wrapping modulo 256 like the splitter's least
     * significant byte.
     */
    public byte computeChecksum() {
        byte checksum = 0;
        for (int i = 0; i < dataLength - 1; i++) {
            checksum += data[i];
        }
        return checksum;
    }

    public byte[] getData() {
        if (!hasAllChunks())
            throw new IllegalStateException("You cannot get data, not all chunks have been received yet");

        // last data is the checksum byte
        if (dataLength <= 0) return new byte[0];
        // Drops the trailing checksum byte; 5 received bytes give 4 data bytes.
        int size = dataLength - 1;
        byte[] result = new byte[size];

        if (data.length < result.length)
            throw new IllegalStateException(
                    "Buffer is too small... Buffer has a size of " + data.length
                            + " bytes but result should be "
                            + result.length + " bytes");

        System.arraycopy(data, 0, result, 0, result.length);
        return result;
    }

    public byte[] getBuffer() {
        return data;
    }

    @Override
    public String toString() {
        return "BLEPacketBuilder{" +
                "bufferOffset=" + minimalOffsetReceived +
                ", data=" + Helper.ByteArrayToHexString(getBuffer()) +
                ", dataLength=" + dataLength +
                '}';
    }
}
