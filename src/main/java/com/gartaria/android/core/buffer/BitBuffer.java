/*
 * Reads and writes single bits over a byte array, tracking a bit position that reads and writes
 * move forward, while getBitAt only peeks. Bits are addressed most significant first inside each
 * byte, so position 0 is the top bit of byte 0 and position 9 is the second-highest bit of byte 1.
 * Multi-bit values go big-endian bit by bit unless setLittleEndian is called, in which case
 * integers go through Helper's byte conversions. forward rejects any move past size bits.
 */
package com.gartaria.android.core.buffer;

import com.gartaria.android.core.util.Helper;

public class BitBuffer {
  private final byte[] data;
  private int position = 0;
  private int      size        = 0;
  private boolean  littleEndian = false;
  private static final byte FLAG_LSB = 0x1;
  private static final int BYTE_SIZE = 8;


  public BitBuffer(int size) {
    // Rounds the bit count up to whole bytes: size 12 gives 1 + 1 = 2 bytes.
    int capacity = size / BYTE_SIZE + ((((size) % BYTE_SIZE) > 0) ? 1 : 0);
    data = new byte[capacity];
    position = 0;
    this.size = size;
  }

  public BitBuffer(byte[] data) {
    // Keeps the given array itself, so writes through this buffer change the caller's array; size
    // covers every bit of it.
    this.data = data;
    this.position = 0;
    this.size = data.length * BYTE_SIZE;
  }

  public BitBuffer setLittleEndian() {
    this.littleEndian = true;
    return this;
  }

  public BitBuffer setBigEndian() {
    this.littleEndian = false;
    return this;
  }

  /**
   * @param flag True->1 False->0
   * @return this
   */
  public BitBuffer put(boolean flag) {
    int sectionIndex = getCurrentSectionIndex();
    // Maps the bit position to a shift from the low end: position 10 lies in byte 1 with shift 8 -
    // 2 - 1 = 5.
    int bitIndex = BYTE_SIZE - (position % BYTE_SIZE) - 1;

    data[sectionIndex] =
        (byte) ByteHelper.setBit(data[sectionIndex], bitIndex, flag);
    forward(1);

    return this;
  }

  public BitBuffer put(byte[] data, int nbBits) {
    // Whole bytes are written first, then the last byte gives only its low left bits, highest
    // first; with nbBits 12, data[0] goes in whole, then the low 4 bits of the last byte.
    int nbOfBytes = getNumberOfBytesFromNumberOfBits(nbBits);

    for (int i = 0; i < nbOfBytes - 1; i++) {
      putByte(data[i]);
    }

    int left = computeLeft(nbBits, nbOfBytes);
    if (left > 0) {
      byte remainingByte = data[data.length - 1];
      putByte(remainingByte, left);
    }

    return this;
  }

  private BitBuffer putByte(byte data) {
    return putByte(data, BYTE_SIZE);
  }

  private BitBuffer putByte(byte data, int i) {
    for (int bitIndex = 0; bitIndex < i; bitIndex++) {
      // Takes the low i bits of the byte, highest first, so putByte(b, 3) writes bits 2, 1 and 0
      // in that order.
      boolean bit = ((data & (1 << (i - bitIndex - 1))) != 0);
      this.put(bit);
    }
    return this;
  }

  public BitBuffer put(int i, int nbBits) {
    if (littleEndian) {
      byte[] opaque = Helper.IntToOpaque(i,
          getNumberOfBytesFromNumberOfBits(nbBits), true);
      put(opaque, nbBits);
    } else {
      // Writes the low nbBits of i, highest bit first: i = 5 with nbBits = 3 gives 1, 0, 1.
      for (int bitIndex = nbBits - 1; bitIndex >= 0; bitIndex--) {
        boolean bit = ((i & (1 << bitIndex)) != 0);
        this.put(bit);
      }
    }
    return this;
  }

  static public BitBuffer wrap(byte[] data) {
    return new BitBuffer(data);
  }

  static public byte[] reverseEndianess(byte[] data) {
    for (int leftIndex = 0; leftIndex < data.length / 2; leftIndex++) {
      int rightIndex = data.length - leftIndex - 1;
      byte tmp = data[leftIndex];
      data[leftIndex] = data[rightIndex];
      data[rightIndex] = tmp;
    }

    return data;
  }

  static public BitBuffer create(int size) {
    return new BitBuffer(size);
  }

  public void forward(int nbBits) {
    // The check runs before moving, so a rejected step leaves the position unchanged.
    if (position + nbBits > size) {
      throw new IndexOutOfBoundsException("Size " + size + " but index " + (position + nbBits));
    }
    position += nbBits;
  }

  public int getUnsignedInt(int length) {
    int i;
    int res = 0;

    if (littleEndian) {
      byte[] littleEndianBuffer = getAsBytes(length);
      return Helper.OpaqueToUInt(littleEndianBuffer, true);
    } else {
      // Builds the value highest bit first, mirroring put(int, int): bits 1, 0, 1 read with length
      // 3 give 5.
      for (i = 0; i < length; i++) {
        boolean isBitSet = getBitAtCurrentPosition();
        if (isBitSet) {
          res |= (1 << (length - i - 1));
        }
        this.position += 1;
      }
    }

    return res;
  }


  public byte[] getAsBytes(int nbBits) {
    int sizeOf = getNumberOfBytesFromNumberOfBits(nbBits);
    byte[] data = new byte[sizeOf];

    int bufferIndex;
    // All bytes but the last are read whole; the last gets the remaining bits right-aligned, so 12
    // bits give one full byte and then a byte whose low 4 bits come from the stream.
    for (bufferIndex = 0; bufferIndex < sizeOf - 1; bufferIndex++) {
      data[bufferIndex] = getAsByte();
    }
    int left = computeLeft(nbBits, sizeOf);
    data[bufferIndex] = getAsByte(left);

    return data;
  }

  private int getNumberOfBytesFromNumberOfBits(int nbBits) {
    return ((nbBits / BYTE_SIZE) + (((nbBits % BYTE_SIZE) > 0) ? 1 : 0));
  }

  public static int computeLeft(int nbOfBits, int numberOfBytes) {
    // Counts the bits that fall in the final byte: 12 bits over 2 bytes leave 4, and 16 bits over
    // 2 bytes leave 8.
    return (nbOfBits - ((numberOfBytes - 1) * BYTE_SIZE));
  }

  public byte[] array() {
    // Returns the backing array itself, not a copy.
    return data;
  }

  public int position() {
    return this.position;
  }

  public BitBuffer position(int position) {
    this.position = position;
    return this;
  }

  public BitBuffer positionOffset(int position) {
    this.position += position;
    return this;
  }


  public int getCurrentSectionIndex() {
    return this.getSectionIndexAt(position);
  }

  public boolean getBitAtCurrentPosition() {
    return this.getBitAt(position);
  }

  public boolean getBitAt(int i) {
    int offset = BYTE_SIZE - (i % BYTE_SIZE) - 1;
    return ((data[this.getSectionIndexAt(i)] & (1 << offset)) != 0);
  }

  public int getSectionIndexAt(int i) {
    return i / BYTE_SIZE;
  }

  public byte getAsByte() {
    return getAsByte(BYTE_SIZE);
  }

  private byte getAsByte(int nbBits) {
    byte res = 0;
    for (int bitIndex = 0; bitIndex < nbBits; bitIndex++) {
      if (this.getBitAtCurrentPosition()) {
        // Places the bits read right-aligned in the byte, with the first bit read as the highest.
        res |= (1 << ((nbBits - bitIndex - 1)));
      }
      forward(1);
    }
    return res;
  }

  public boolean getBit() {
    boolean res = this.getBitAtCurrentPosition();
    forward(1);
    return res;
  }
}
