/*
 * Keeps two mutable unsigned counters of failed and successful communications, both starting at
 * zero, printed in a bracketed form and compared by value.
 */
package com.gartaria.android.device.device.impl.model

open class TargetComStats(var nbFailCom: UInt = 0u,
                          var nbSuccessfulCom: UInt = 0u) {

    override fun toString(): String {
        return "TargetComStats[ nbFailCom: ${nbFailCom}, nbSuccessfulCom: ${nbSuccessfulCom},  ]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TargetComStats

        // Both counters must match for two instances to be equal.
        if (nbFailCom != other.nbFailCom) return false
        return nbSuccessfulCom == other.nbSuccessfulCom
    }

    companion object {
    }
}
