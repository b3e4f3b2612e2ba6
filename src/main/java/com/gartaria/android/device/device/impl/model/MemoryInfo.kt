/*
 * Describes a block of device memory by start address, length and value format. Two instances are
 * equal only when they have the same concrete class and all three fields match.
 */
package com.gartaria.android.device.device.impl.model

open class MemoryInfo (
	var address: UInt = 0u,
	var length: UInt = 0u,
	var format: VariableFormat
){

	override fun toString(): String {
		return "MemoryInfo[ address: ${address}, length: ${length}, format: ${format.rawValue},  ]"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as MemoryInfo

		if (address != other.address) return false
		if (length != other.length) return false
		if (format != other.format) return false

		return true
	}

	companion object
}
