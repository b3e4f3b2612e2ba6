/*
 * Splits a byte array into chunks, each prefixed with a one-byte offset into the data, in the form
 * BLEPacketBuilder reassembles. The constructor fixes the chunk count and the size of the first,
 * possibly short, chunk. getNextPacket then walks currentPacketIndex down, so chunks come out from
 * the end of the data towards its start. The offset-0 chunk, which BLEPacketBuilder treats as
 * completion, comes last. wrapWithChecksum appends a one-byte sum before splitting.
 */
package com.gartaria.android.communication.protocol.ble;

public class BLEPacketSplitter {

    private final int lastPacketSize;
    public byte[] data;
    public int maxPacketSize;
    public int currentPacketIndex;

    public BLEPacketSplitter(byte[] data, int packetSize) {
        if (packetSize < 1) throw new IllegalArgumentException("Packet size must be greater than 0");
        this.data = data;
        this.maxPacketSize = packetSize;
        // Empty data gives -1 here, so hasNextPacket is false at once.
        this.currentPacketIndex = (getTotalNumberOfPacket() - 1);
        this.lastPacketSize = getLastPacketSize();
    }

    /**
     * Example: bytes 0x80 and 0x90 sum to -240, whose low byte 0x10 equals the wrapping byte sum
     * that BLEPacketBuilder.computeChecksum gets.
     */
    public static BLEPacketSplitter wrapWithChecksum(byte[] data, int packetSize) {
        byte[] wrappedData = new byte[data.length + 1];
        System.arraycopy(data, 0, wrappedData, 0, data.length);

        // compute checksum
        int checkSum = computeChecksum(data);

        // get least significant byte
        wrappedData[wrappedData.length - 1] = (byte) (checkSum & 0x00FF);

        return new BLEPacketSplitter(wrappedData, packetSize);
    }

    public int getTotalNumberOfPacket() {
        return data.length / maxPacketSize + (data.length % maxPacketSize == 0 ? 0 : 1);
    }

    public int getLastPacketSize() {
        int packetSize = data.length % maxPacketSize;
        if (packetSize == 0) packetSize = maxPacketSize;
        return packetSize;
    }

    public byte[] getNextPacket() {

        // compute window: if it is not the last chunk the packet size is the maximal otherwise the size of the last
        // chunk
        int offset = 0;
        int packetSize = lastPacketSize;
        if (currentPacketIndex > 0) {
            packetSize = maxPacketSize;
            // Example: 45 bytes with size 20 give a last size of 5; index 2 reads bytes 25..44,
            // index 1 reads 5..24, index 0 reads 0..4.
            offset = lastPacketSize + (currentPacketIndex - 1) * maxPacketSize;
        }

        // The offset is one byte, so data needing a higher offset cannot be split.
        if (offset > 0xFF) throw new IllegalArgumentException("Offset " + offset + " does not fit in one byte");
        byte[] result = new byte[1 + packetSize];
        result[0] = (byte) (offset);

        for (int i = 0; i < packetSize; i++) {
            result[1 + i] = data[offset + i];
        }

        currentPacketIndex--;

        return result;
    }

    public boolean hasNextPacket() {
        return currentPacketIndex >= 0;
    }

    public static int computeChecksum(byte[] data) {
        // compute checksum
        int checkSum = 0;
        for (int i = 0; i < data.length; i++)
            checkSum += data[i];
        return checkSum;
    }

    public int getTotalSize() {
        return data.length;
    }

    /**
     * 1-based number of the chunk the next getNextPacket call returns.
     */
    public int getCurrentPacketNumber() {
        return getTotalNumberOfPacket() - currentPacketIndex;
    }

    /**
     * Consumes the same cursor as getNextPacket, so call it on a fresh splitter.
     */
    public byte[][] getChunks() {
        int numberOfPacket = getTotalNumberOfPacket();
        byte[][] chunks = new byte[numberOfPacket][];
        for (int i = 0; i < numberOfPacket; i++) {
            chunks[i] = getNextPacket();
        }
        return chunks;
    }
}
