/*
 * Identifies one Modbus variable by function code, slave and address, all defaulting to 0.
 * Equality needs the same concrete class and all three values equal, so a subclass instance never
 * equals a base instance.
 */
package com.gartaria.android.device.device.impl.model

open class ModbusVariableAddress (
	var functionCode: UInt = 0u,
	var slave: UInt = 0u,
	var address: UInt = 0u
){

	override fun toString(): String {
		return "ModbusVariableAddress[ functionCode: ${functionCode}, slave: ${slave}, address: ${address},  ]"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as ModbusVariableAddress

		if (functionCode != other.functionCode) return false
		if (slave != other.slave) return false
		if (address != other.address) return false

		return true
	}

	companion object
}
