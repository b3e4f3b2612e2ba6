/*
 * Adds reads that return Kotlin types to a Kaitai ByteBuffer stream over a byte array: multi-byte
 * integers are read big-endian, unsigned values come back as UInt, and bit reads go through
 * readBitsInt. Sub-streams take a slice of bytes into a new reader, so a nested structure decodes
 * with its own position starting at zero.
 */
package com.gartaria.android.core.kaitai

class TapStreamReader(arr: ByteArray) : ByteBufferKaitaiStream(arr) {

  fun readBytes(): ByteArray {
    // Reads everything left in the stream; if that comes back null, an empty array is returned.
    return readBytesFull() ?: ByteArray(0)
  }

  fun readUnsigned(size: Int): UInt {
    // Only widths of 1, 2 and 4 bytes are accepted; any other size throws before any byte is
    // consumed.
    return when (size) {
      1 -> this.readU1()
      2 -> this.readU2()
      4 -> this.readU4()
      else -> throw IllegalArgumentException("TapStreamRead.readUnsigned illegal size parameter $size")
    }
  }

  fun readSigned(size: Int): Int {
    return when (size) {
      1 -> this.readS1()
      2 -> this.readS2()
      4 -> this.readS4()
      else -> throw IllegalArgumentException("TapStreamRead.readUnsigned illegal size parameter $size")
    }
  }

  fun readU1(): UInt {
    return this.readU1Int().toUInt()
  }

  fun readUnsigned1(): UInt {
    return this.readU1Int().toUInt()
  }

  fun readU2(): UInt {
    return super.readU2be().toUInt()
  }

  fun readUnsigned2(): UInt {
    return super.readU2be().toUInt()
  }

  fun readU4(): UInt {
    return super.readU4be().toUInt()
  }

  fun readUnsigned4(): UInt {
    return super.readU4be().toUInt()
  }

  fun readS2(): Int {
    return this.readS2be().toInt()
  }

  fun readSigned2(): Int {
    return this.readS2be().toInt()
  }

  fun readS4(): Int {
    return this.readS4be()
  }

  fun readSigned4(): Int {
    return this.readS4be()
  }

  fun getStreamSize(): Int {
    // This is the buffer's limit, the total length of the stream, not the number of bytes still
    // unread.
    return this.bb.limit()
  }

  fun readBoolean(n: Int = 1): Boolean {
    // Any non-zero value in the n bits counts as true, so readBoolean(3) on bits 010 gives true.
    return this.readBitsInt(n) !=
        0
  }

  /**
   * Internal utility function to skip bits
   */
  fun forwardBits(n: Int) {
    readBitsInt(n)
  }

  fun readBits(n: Int): UInt {
    return this.readBitsInt(n).toUInt()
  }

  fun readBytes(n: UInt): ByteArray {
    return this.readBytes(n.toLong())
  }

  fun readBytes(n: Int): ByteArray {
    return this.readBytes(n.toLong())
  }

  fun readFunctionPadding(modulo: Int, offset: Int = 0): ByteArray {
    // Returns the number of bytes needed to reach the next multiple of modulo; with modulo 4 and
    // offset 0, position 6 gives (4 - 2) % 4 = 2, and position 8 gives (4 - 0) % 4 = 0, so an
    // aligned stream reads nothing.
    val size = (modulo - ((this.pos() + offset) % modulo)) % modulo
    return this.readBytes(size)
  }

  fun readString(length: Long): String {
    return String(this.readBytes(length), Charsets.UTF_8)
  }

  fun readStringTerminator(c: Char): String {
    TODO("readStringTerminator() not implemented yet")
  }

  fun readString(): String {
    return String(this.readBytes(), Charsets.UTF_8)
  }

  fun subStream(length: Long): TapStreamReader {
    // Consumes length bytes from this stream, so its position moves past the slice while the new
    // reader walks the slice on its own.
    return TapStreamReader(this.readBytes(length))
  }

  fun subStream(length: UInt): TapStreamReader {
    return this.subStream(length.toLong())
  }
}
