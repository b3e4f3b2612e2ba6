/*
 * Groups the device's security switches as five independent flags, all false by default, so a
 * newly built instance has every option off. toString lists all five by name, and equals compares
 * them one by one.
 */
package com.gartaria.android.device.device.impl.model

/**
 * Device security options
 */
class SecurityOptions(
    var scramActivated: Boolean = false,
    var hashPassword: Boolean = false,
    var disableHardwareFactoryReset: Boolean = false,
    var disableLoginWithUID: Boolean = false,
    var disableResourceFactoryReset: Boolean = false
) {
    override fun toString(): String {
        return "SecurityOptions[ scramActivated: $scramActivated, hashPassword: $hashPassword, disableHardwareFactoryReset: $disableHardwareFactoryReset, disableLoginWithUID: $disableLoginWithUID, disableResourceFactoryReset: $disableResourceFactoryReset,  ]"
    }

    /**
     * Checks the flags in declaration order and returns false at the first mismatch. Two option
     * sets that differ only in disableResourceFactoryReset are still unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SecurityOptions
        if (scramActivated != other.scramActivated) return false
        if (hashPassword != other.hashPassword) return false
        if (disableHardwareFactoryReset != other.disableHardwareFactoryReset) return false
        if (disableLoginWithUID != other.disableLoginWithUID) return false
        if (disableResourceFactoryReset != other.disableResourceFactoryReset) return false
        return true
    }

    companion object {
    }
}
