/*
 * Couples Modbus access options with the raw bytes to send. toString prints the bytes in hex form
 * via hexstr, and equality compares the options by value and the bytes by content.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.hexstr

open class ModbusWriteOptions (
	var options: ModbusOptions,
	var data: ByteArray
){

	override fun toString(): String {
		return "ModbusWriteOptions[ options: ${options.toString()}, data: ${data.hexstr},  ]"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as ModbusWriteOptions

		if (options != other.options) return false
		if (!data.contentEquals(other.data)) return false

		return true
	}

	companion object
}
