/*
 * Holds a three-part version number whose mutable parts default to zero, compared by value.
 */
package com.gartaria.android.device.device.impl.model

open class TapVersion(var major: UInt = 0u,
                      var minor: UInt = 0u,
                      var patch: UInt = 0u) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // TapVersion.
        if (javaClass != other?.javaClass) return false

        other as TapVersion

        if (major != other.major) return false
        if (minor != other.minor) return false
        return patch == other.patch
    }

    companion object {
    }
}
