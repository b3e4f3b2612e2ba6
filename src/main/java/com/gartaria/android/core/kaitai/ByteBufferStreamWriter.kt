/*
 * Writes fixed-size binary values into a ByteBuffer at its current position and returns what was
 * written. Each write first calls checkAvailableSize, then sets the buffer's byte order for
 * multi-byte values and puts the value. The be/le overrides forward to generic writers whose
 * byteOrder defaults to big endian. Unsigned inputs are narrowed to their low bytes before
 * writing. All writes, seek and toBytes share the same position, so seeking backwards overwrites
 * earlier bytes and shortens what toBytes returns.
 */
package com.gartaria.android.core.kaitai

import android.util.Log
import java.io.Closeable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel

open class ByteBufferStreamWriter private constructor(
        internal var bb: ByteBuffer,
        private var dynamicBufferSize: Boolean
) : KaitaiStreamWriter, Closeable{

    /**
     * Allocates a heap buffer of initalCapacity bytes, 512 by default, with dynamicBufferSize set
     * to true.
     */
    constructor(initalCapacity: Int = 512) : this(ByteBuffer.allocate(initalCapacity), true)

    /**
     * Keeps the caller's buffer itself, so writes start at that buffer's current position.
     */
    constructor(buffer: ByteBuffer) : this(buffer, false)

    /**
     * ByteBuffer.wrap shares the array, so writes land directly in arr from index 0.
     */
    constructor(arr: ByteArray) : this(ByteBuffer.wrap(arr), false)

    protected var bitsLeft: Int = 8
    protected var bits: Byte = 0

    companion object {
        val TAG = "ByteBufferStreamWriter"
    }

    private var defaultByteOrder: ByteOrder = ByteOrder.BIG_ENDIAN

    private var fc: FileChannel? = null

    override fun writeBytes(v: ByteArray) {
        checkAvailableSize(v.count())
        bb.put(v)
    }

    /**
     * take clamps n to v.size, so an n larger than the array writes the whole array, and a
     * negative n makes take throw.
     */
    fun writeBytes(v: ByteArray, n: Int) {
        if (n == v.size) {
            this.writeBytes(v)
        } else {
            checkAvailableSize(n)
            bb.put(v.take(n).toByteArray())
        }
    }
    fun writeBytes(v: ByteArray, n: UInt) {
        writeBytes(v, n.toInt())
    }

    // Only logs; the buffer itself throws when it overflows
    private fun checkAvailableSize(size: Int) {
        if (bb.remaining() < size) {
            Log.d(TAG, "Not enought space left in buffer. Required ${size} byte(s) but only ${bb.remaining()} bytes available")
        }
    }

    override fun writeS1(v: Byte) {
        checkAvailableSize(1)
        bb.put(v)
    }
    fun writeSigned1(v: Byte) {
        checkAvailableSize(1)
        bb.put(v)
    }

    /**
     * The order is set before every put because a ByteBuffer keeps its order between calls.
     */
    fun writeS2(v: Short, byteOrder: ByteOrder = defaultByteOrder) {
        checkAvailableSize(2)
        bb.order(byteOrder)
        bb.putShort(v)
    }

    fun writeSigned2(v: Short, byteOrder: ByteOrder = defaultByteOrder) {
        checkAvailableSize(2)
        bb.order(byteOrder)
        bb.putShort(v)
    }

    override fun writeS2be(v: Short) {
        writeS2(v, ByteOrder.BIG_ENDIAN)
    }

    override fun writeS2le(v: Short) {
        writeS2(v, ByteOrder.LITTLE_ENDIAN)
    }

    fun writeS4(v: Int, byteOrder: ByteOrder = defaultByteOrder) {
        checkAvailableSize(4)
        bb.order(byteOrder)
        bb.putInt(v)
    }

    fun writeSigned4(v: Int, byteOrder: ByteOrder = defaultByteOrder) {
        checkAvailableSize(4)
        bb.order(byteOrder)
        bb.putInt(v)
    }

    override fun writeS4le(v: Int) {
        writeS4(v, ByteOrder.LITTLE_ENDIAN)
    }

    override fun writeS4be(v: Int) {
        writeS4(v, ByteOrder.BIG_ENDIAN)
    }

    fun writeS8(v: Long, byteOrder: ByteOrder = defaultByteOrder) {
        checkAvailableSize(8)
        bb.order(byteOrder)
        bb.putLong(v)
    }

    override fun writeS8be(v: Long) {
        writeS8(v, ByteOrder.BIG_ENDIAN)
    }

    override fun writeS8le(v: Long) {
        writeS8(v, ByteOrder.LITTLE_ENDIAN)
    }

    /**
     * Only widths 1, 2 and 4 are accepted; any other size throws, including 8.
     */
    fun writeUnsigned(v: UInt, size: Int) {
        when (size) {
            1 -> writeU1(v)
            2 -> writeU2(v)
            4 -> writeU4(v)
            else -> throw IllegalArgumentException("TapStreamWriter.writeUnsigned received an unexpected size: ${size}")
        }
    }
    fun writeUnsigned(v: UInt, size: UInt) {
        writeUnsigned(v, size.toInt())
    }

    fun writeSigned(v: Int, size: UInt) {
        writeSigned(v, size.toInt())
    }

    /**
     * v is narrowed to the chosen width, so writeSigned(-1, 2) writes FF FF.
     */
    fun writeSigned(v: Int, size: Int) {
        when (size) {
            1 -> writeS1(v.toByte())
            2 -> writeS2(v.toShort())
            4 -> writeS4(v)
            else -> throw IllegalArgumentException("TapStreamWriter.writeSigned received an unexpected size: ${size}")
        }
    }

    override fun writeU1(v: UInt) {
        checkAvailableSize(1)
        // toByte keeps the low 8 bits, so 300u (0x12C) is written as 0x2C.
        val byteValue = v.toByte()
        bb.put(byteValue)
    }
    fun writeUnsigned1(v: UInt) {
        checkAvailableSize(1)
        val byteValue = v.toByte()
        bb.put(byteValue)
    }
    fun writeUnsigned1(v: Int) {
        checkAvailableSize(1)
        val byteValue = v.toByte()
        bb.put(byteValue)
    }

    fun writeU2(v: UInt, byteOrder: ByteOrder = defaultByteOrder) {
        checkAvailableSize(2)
        bb.order(byteOrder)
        // toShort keeps the low 16 bits, so 0x12345u is written as bytes 23 45 in big endian.
        bb.putShort(v.toShort())
    }
    fun writeUnsigned2(v: UInt, byteOrder: ByteOrder = defaultByteOrder) {
        checkAvailableSize(2)
        bb.order(byteOrder)
        bb.putShort(v.toShort())
    }
    fun writeUnsigned2(v: Int, byteOrder: ByteOrder = defaultByteOrder) {
        writeUnsigned2(v.toUInt(), byteOrder)
    }


    override fun writeU2be(v: UInt) {
        writeU2(v, ByteOrder.BIG_ENDIAN)
    }

    override fun writeU2le(v: UInt) {
        writeU2(v, ByteOrder.LITTLE_ENDIAN)
    }

    fun writeU4(v: UInt, byteOrder: ByteOrder = defaultByteOrder) {
        checkAvailableSize(4)
        bb.order(byteOrder)
        bb.putInt(v.toInt())
    }

    fun writeUnsigned4(v: UInt, byteOrder: ByteOrder = defaultByteOrder) {
        checkAvailableSize(4)
        bb.order(byteOrder)
        bb.putInt(v.toInt())
    }
    /**
     * toInt keeps only the low 32 bits, so 0x1_0000_0005 is written as 5.
     */
    fun writeU4(v: Long, byteOrder: ByteOrder = defaultByteOrder) {
        checkAvailableSize(4)
        bb.order(byteOrder)
        bb.putInt(v.toInt())
    }

    override fun writeU4be(v: UInt) {
        writeU4(v, ByteOrder.BIG_ENDIAN)
    }

    override fun writeU4le(v: UInt) {
        writeU4(v, ByteOrder.LITTLE_ENDIAN)
    }

    fun writeF4(v: Float, byteOrder: ByteOrder = defaultByteOrder) {
        checkAvailableSize(4)
        bb.order(byteOrder)
        bb.putFloat(v)
    }

    override fun writeF4be(v: Float) {
        writeF4(v, ByteOrder.BIG_ENDIAN)
    }

    override fun writeF4le(v: Float) {
        writeF4(v, ByteOrder.LITTLE_ENDIAN)
    }

    fun writeF8(v: Double, byteOrder: ByteOrder = defaultByteOrder) {
        checkAvailableSize(8)
        bb.order(byteOrder)
        bb.putDouble(v)
    }

    override fun writeF8be(v: Double) {
        writeF8(v, ByteOrder.BIG_ENDIAN)
    }

    override fun writeF8le(v: Double) {
        writeF8(v, ByteOrder.LITTLE_ENDIAN)
    }

    override fun close() {
        // Clearing fc after closing makes a second close do nothing.
        if (null != fc) fc!!.close()
        fc = null
    }

    override fun isEof(): Boolean {
        // True once position reaches limit; for a fresh allocate(512) writer, that happens after
        // 512 bytes.
        return !bb.hasRemaining()
    }

    override fun seek(newPos: Int) {
        bb.position(newPos)
    }

    override fun seek(newPos: Long) {
        // Checked before toInt, which would otherwise wrap a larger value into an unrelated
        // position; ByteBuffer.position itself throws for negative positions or positions past the
        // limit.
        if (newPos > Int.MAX_VALUE)
            throw IllegalArgumentException("Java ByteBuffer can't be seeked past Integer.MAX_VALUE");
        bb.position(newPos.toInt())
    }

    override fun pos(): Int {
        return bb.position()
    }

    override fun size(): Long {
        // Reports the limit, not the bytes written, so a fresh 512-byte writer returns 512.
        return bb.limit().toLong()
    }

    /**
     * Copies bytes from 0 up to the current position: after writeS4be(1) and writeU2le(2u) the
     * result is 00 00 00 01 02 00. bb.array() throws for buffers that have no accessible backing
     * array.
     */
    open fun toBytes(): ByteArray {
        val bs = bb.array()
        return bs.copyOfRange(0, bb.position())
    }

    fun writeU(v: Long, length: Types) {
        // toInt drops the high 32 bits before dispatch, so even Types.LONG writes at most a 32-bit
        // value, zero-extended by writeU8.
        writeU(v.toInt().toUInt(), length)
    }
    fun writeU(v: UInt, length: Types) {
        when (length) {
            Types.BYTE -> writeU1(v)
            Types.SHORT -> writeU2(v)
            Types.INT -> writeU4(v)
            Types.LONG -> writeU8(v)
        }
    }

    fun writeU8(v: UInt) {
        checkAvailableSize(8)
        bb.putLong(v.toLong())
    }

    override fun writeU8le(v: Long) {
        checkAvailableSize(8)
        bb.order(ByteOrder.LITTLE_ENDIAN)
        bb.putLong(v)
    }

    /**
     * Maps width names to byte counts; bitSize multiplies by 8, so LONG gives 64.
     */
    enum class Types(val byteSize: Int) {
        BYTE(1),
        SHORT(2),
        INT(4),
        LONG(8);

        fun byteSize(): Int {
            return byteSize
        }

        fun bitSize(): Int {
            return byteSize * 8
        }
    }


}
