/*
 * Pairs a memory block description with the bytes to write into it.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.hexstr

open class MemoryWriteInfo (
	var info: MemoryInfo,
	var data: ByteArray
){

	override fun toString(): String {
		return "MemoryWriteInfo[ info: ${info.toString()}, data: ${data.hexstr},  ]"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as MemoryWriteInfo

		if (info != other.info) return false
		// contentEquals makes two separate arrays holding the same bytes count as equal, where ==
		// on arrays would compare references.
		if (!data.contentEquals(other.data)) return false

		return true
	}

	companion object
}
