package com.gartaria.android.device.device.impl.model

/**
 * Device read-write rights&#10;&#10;header: header where the rights apply&#10;&#10;group-id: group id who have the rights&#10;&#10;write: group id can write info the header&#10;&#10;read: group id can read info the header
 */
class ReadWriteRights(
    var header: UInt = 0u,
    var groupId: UInt = 0u,
    var write: Boolean = false,
    var read: Boolean = false
) {
    override fun toString(): String {
        return "ReadWriteRights[ header: $header, groupId: $groupId, write: $write, read: $read,  ]"
    }

    /**
     * All four fields must match. Two objects with the same header and group but different read or
     * write flags are different rights.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ReadWriteRights
        if (header != other.header) return false
        if (groupId != other.groupId) return false
        if (write != other.write) return false
        if (read != other.read) return false
        return true
    }

    companion object {
    }
}
