package com.gartaria.android.core.kaitai

/**
 * Position handling shared by the stream readers and writers.
 */
interface KaitaiStream {
    /**
     * pos returns an Int though size returns a Long.
     */
    fun isEof(): Boolean
    fun seek(newPos: Int)
    fun seek(newPos: Long)
    fun pos(): Int
    fun size(): Long
}
