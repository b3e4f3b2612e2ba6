/*
 * Holds the parameters of one Modbus access: object table, slave, start address, length and value
 * format. Equality requires the same concrete class and matching values in all five fields. The
 * nested ObjectType enum converts between table kinds and their raw numbers.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

open class ModbusOptions (
	var objectType: ObjectType,
	var slave: UInt = 0u,
	var address: UInt = 0u,
	var length: UInt = 0u,
	var format: VariableFormat
){

	override fun toString(): String {
		// Enum fields print as their raw numbers, so COIL appears as 1 and DEFAULT as 0.
		return "ModbusOptions[ objectType: ${objectType.rawValue}, slave: ${slave}, address: ${address}, length: ${length}, format: ${format.rawValue},  ]"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as ModbusOptions

		if (objectType != other.objectType) return false
		if (slave != other.slave) return false
		if (address != other.address) return false
		if (length != other.length) return false
		if (format != other.format) return false

		return true
	}

	enum class ObjectType (var rawValue: UInt) : RawValuable{
		DEFAULT(0u),
		COIL(1u),
		DISCRET_INPUT(2u),
		HOLDING_REGISTER(3u),
		INPUT_REGISTER(4u),

		;

		override fun asRawValue(): UInt {
			return rawValue
		}

		companion object {
			@JvmStatic
			fun from(rawValue: Long): ObjectType {
				// The Long is cut to its low 32 bits before lookup, so 0x1_0000_0004 is treated as
				// 4, which is INPUT_REGISTER.
				return from(rawValue.toUInt())
			}

			@JvmStatic
			fun from(rawValue: UInt): ObjectType {
				return EnumHelper.fromRawValue(rawValue, ObjectType::class)
			}
		}
	}

	companion object
}
