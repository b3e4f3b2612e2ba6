/*
 * Declares one write method per primitive width, signedness and byte order, for implementers that
 * put each value's bytes into a stream.
 */
package com.gartaria.android.core.kaitai

interface KaitaiStreamWriter: KaitaiStream {
    fun writeBytes(v: ByteArray)
    fun writeF4be(v: Float)
    fun writeF4le(v: Float)
    fun writeF8be(v: Double)
    fun writeF8le(v: Double)
    fun writeS1(v: Byte)
    fun writeS2be(v: Short)
    fun writeS2le(v: Short)
    fun writeS4be(v: Int)
    fun writeS4le(v: Int)
    fun writeS8be(v: Long)
    fun writeS8le(v: Long)
    fun writeU8le(v: Long)
    /**
     * A 64-bit Long has the same bytes whether treated as signed or unsigned.
     */
    fun writeU8be(v: Long) {
        writeS8be(v)
    }
    fun writeU1(v: UInt)
    fun writeU2be(v: UInt)
    fun writeU2le(v: UInt)
    fun writeU4be(v: UInt)
    fun writeU4le(v: UInt)
}
