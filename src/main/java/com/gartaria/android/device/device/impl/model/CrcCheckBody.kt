/*
 * Holds an address, a size and a CRC as unsigned 32-bit values, all defaulting to 0u, with a
 * field-by-field toString and equals.
 */
package com.gartaria.android.device.device.impl.model

class CrcCheckBody {
    var address: UInt
    var size: UInt
    var crc: UInt

    constructor(address: UInt = 0u, size: UInt = 0u, crc: UInt = 0u) {
        this.address = address
        this.size = size
        this.crc = crc
    }

    public override fun toString(): String {
        var toString = "CrcCheckBody[ "
        toString += "address: " + address + ", "
        toString += "size: " + size + ", "
        toString += "crc: " + crc + ", "
        toString += " ]"
        return toString
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CrcCheckBody

        // Two bodies are equal only when all three fields match, so the same address and size with
        // a different CRC compare unequal.
        if (address != other.address) return false
        if (size != other.size) return false
        if (crc != other.crc) return false

        return true
    }

    companion object
}
