/*
 * Small extension helpers; byteSize gives a ByteArray's length in bytes, which equals its element
 * count.
 */
package com.gartaria.android.core.kaitai

fun ByteArray.byteSize() = size
fun UInt.toInt() = this.toInt();
fun Int.toInt() = this.toInt();
