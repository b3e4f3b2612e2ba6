/*
 * Builds a byte buffer of big-endian fields, with helpers for padding, fixed-length strings, CRC
 * fields and bit-level writes. Bits collect from the high end of the inherited bits byte, and
 * bitsLeft counts the free positions in it. The byte is written as soon as all eight positions are
 * set, and toBytes writes out any partial byte before returning the content.
 */
package com.gartaria.android.core.kaitai

import com.gartaria.android.core.algo.crc.CRC

import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.CharBuffer
import kotlin.experimental.inv

/**
 * Default size is 512
 */
class TapStreamWriter(initialCapacity: Int = 512) : ByteBufferStreamWriter(initialCapacity) {
  fun writeFunctionCrc32(
      crc: Int,
      size: Int,
      params: FunctionCrc32Param = FunctionCrc32Param(0)
  ) {
    // A non-zero crc is written as given; zero means the checksum is computed over the bytes
    // already in the buffer.
    if (crc != 0) {
      // User defined crc
      writeS4(crc)
    } else {
      appendCRC(params.offset)
    }
  }

  fun writeFunctionPadding(data: ByteArray?, sizeValue: Int) {
    // Null or empty data writes sizeValue zero bytes; otherwise the data is written as it stands
    // and sizeValue is not used.
    if (data == null || data.size == 0) {
      appendPadding(sizeValue)
    } else {
      writeBytes(data)
    }
  }

  fun appendPadding(padSize: Int) {
    writeBytes(ByteArray(padSize))
  }

  fun appendCRC(offset: Int = 0) {
    val currentPosition = bb.position()
    (bb as Buffer).position(offset)
    // The checksum covers the bytes from offset up to the position before the call; with offset 0
    // after 10 written bytes, it covers those 10.
    val crc = CRC.fromBytes(bb, currentPosition - offset)
    writeS4(crc.toInt())
  }

  fun writeBits(rawValue: UInt, n: Int) {
    this.writeBits(rawValue.toLong(), n)
  }

  fun writeBits(v: Long, n: Int) {
    // Writes the most significant bit first; v = 5 with n = 3 writes 1, 0, 1.
    for (i in (n - 1) downTo 0) {
      this.writeBoolean(((v shr i) and 0x1) == 1L)
    }
  }

  /**
   * Internal utility function to skip bits
   */
  fun forwardBits(n: Int) {
    this.writeBits(0, n)
  }

  fun writeBoolean(value: Boolean, n: Int = 1) {
    for (i in 1..n) {
      // Flushing before the write handles a byte left full, and flushing after emits the byte as
      // soon as its eighth bit is set.
      this._flushBitsLeftIfNeeded()
      // The mask targets the highest free position; with 8 bits left it is 1 shl 7, which becomes
      // -128 as a Byte and keeps only the low 8 bits once cast back.
      val bitMask = (1 shl (bitsLeft - 1)).toByte()
      if (value) {
        bits = (bits.toInt() or bitMask.toInt()).toByte()
      } else {
        bits = (bits.toInt() and bitMask.inv().toInt()).toByte()
      }
      bitsLeft--
      this._flushBitsLeftIfNeeded()
    }
  }

  fun writeString(value: String, length: Int) {
    // Truncates by characters first, and the unused tail of the fixed buffer stays zero; for
    // example, "ab" with length 4 gives a, b, 0, 0.
    val resizedValue = if (value.length > length) {
      value.substring(0, length)
    } else {
      value
    }
    val byteValue = ByteArray(length)
    // Encodes whole characters until the length is full, so multi-byte UTF-8 text is cut by bytes.
    Charsets.UTF_8.newEncoder().encode(CharBuffer.wrap(resizedValue), ByteBuffer.wrap(byteValue), true)
    // TODO: add null terminiator ?
    this.writeBytes(byteValue)
  }

  fun writeString(value: String) {
    this.writeBytes(value.toByteArray(Charsets.UTF_8))
  }

  override fun toBytes(): ByteArray {
    // Append BitStream flush
    if (this.bitsLeft < 8) {
      this._flushBits()
    }
    return super.toBytes()
  }

  private fun _flushBits() {
    this.writeU1(bits.toUInt())
    this.bits = 0
    this.bitsLeft = 8
  }

  private fun _flushBitsLeftIfNeeded() {
    if (this.bitsLeft <= 0) {
      this._flushBits()
    }
  }

  private fun addPadding(padSize: Long) {
    this.writeBytes(ByteArray(padSize.toInt()))
  }
}
