/*
 * Reads big-endian integers, raw bytes and bit fields from a ByteBuffer. Every byte-level read and
 * every seek first resets the bit cursor kept in bits and bitsLeft, while readBitsInt loads a new
 * byte only when bitsLeft reaches zero. Reads past the limit fail in ensure before the buffer
 * position moves.
 */
package com.gartaria.android.core.kaitai

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Big-endian reader over a ByteBuffer. Bits are read from the most significant end of each byte;
 * a byte read drops what is left of a partly read byte.
 */
open class ByteBufferKaitaiStream(protected var bb: ByteBuffer) : KaitaiStream {

    constructor(arr: ByteArray) : this(ByteBuffer.wrap(arr))

    private var bits: Int = 0
    private var bitsLeft: Int = 0

    init {
        bb.order(ByteOrder.BIG_ENDIAN)
    }

    /**
     * A buffer that is used up but still holds unread bits of its last byte is not at its end yet.
     */
    override fun isEof(): Boolean = !bb.hasRemaining() && bitsLeft == 0

    override fun seek(newPos: Int) {
        alignToByte()
        bb.position(newPos)
    }

    override fun seek(newPos: Long) {
        if (newPos > Int.MAX_VALUE) {
            throw IllegalArgumentException("Java ByteBuffer can't be seeked past Integer.MAX_VALUE")
        }
        seek(newPos.toInt())
    }

    override fun pos(): Int = bb.position()

    override fun size(): Long = bb.limit().toLong()

    fun remaining(): Int = bb.remaining()

    fun alignToByte() {
        bits = 0
        bitsLeft = 0
    }

    /**
     * Checks before reading, so a short buffer raises the stream's own error and the position
     * stays where it was.
     */
    private fun ensure(n: Long) {
        if (n > bb.remaining()) {
            throw ByteBufferKaitaiStreamError.bufferUnderflow(this, n)
        }
    }

    fun readS1(): Int {
        alignToByte()
        ensure(1)
        return bb.get().toInt()
    }

    fun readU1Int(): Int = readS1() and 0xff

    fun readS2be(): Short {
        alignToByte()
        ensure(2)
        return bb.getShort()
    }

    /**
     * For example, bytes FF FE give -2 from readS2be and 65534 here.
     */
    fun readU2be(): Int = readS2be().toInt() and 0xffff

    fun readS4be(): Int {
        alignToByte()
        ensure(4)
        return bb.getInt()
    }

    fun readU4be(): Long = readS4be().toLong() and 0xffffffffL

    fun readBitsInt(bitSize: Int): Int {
        var result = 0
        for (i in 0 until bitSize) {
            if (bitsLeft == 0) {
                ensure(1)
                bits = bb.get().toInt() and 0xff
                bitsLeft = 8
            }
            // Bits come out most significant first: with byte 0xB4 (1011 0100), readBitsInt(3)
            // returns 101 = 5 and leaves bitsLeft at 5, and a following readBitsInt(2) returns 10
            // = 2.
            bitsLeft--
            result = (result shl 1) or ((bits shr bitsLeft) and 1)
        }
        return result
    }

    fun readBytes(n: Long): ByteArray {
        alignToByte()
        if (n < 0) {
            throw IllegalArgumentException("Requested negative amount of bytes: $n")
        }
        ensure(n)
        // n has passed ensure, so it is no more than remaining and toInt cannot lose bits.
        val result = ByteArray(n.toInt())
        bb.get(result)
        return result
    }

    /**
     * Reads everything left in the stream.
     */
    fun readBytesFull(): ByteArray? = readBytes(bb.remaining().toLong())
}
