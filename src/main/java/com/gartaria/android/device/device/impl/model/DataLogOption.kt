/*
 * Bundles five independent boolean switches for a data log, each defaulting to false, with a
 * readable toString and field-by-field equality.
 */
package com.gartaria.android.device.device.impl.model

class DataLogOption {
    var security: Boolean
    var qos: Boolean
    var logOnChange: Boolean
    var rollingMode: Boolean
    var autorun: Boolean

    /**
     * Every parameter is named and defaulted, so DataLogOption(autorun = true) sets only that flag
     * and leaves the other four false.
     */
    constructor(security: Boolean = false, qos: Boolean = false, logOnChange: Boolean = false, rollingMode: Boolean = false, autorun: Boolean = false) {
        this.security = security
        this.qos = qos
        this.logOnChange = logOnChange
        this.rollingMode = rollingMode
        this.autorun = autorun
    }

    public override fun toString(): String {
        // With only qos set, the result reads "DataLogOption[ security: false, qos: true,
        // logOnChange: false, rollingMode: false, autorun: false,  ]".
        var toString = "DataLogOption[ "
        toString += "security: " + security + ", "
        toString += "qos: " + qos + ", "
        toString += "logOnChange: " + logOnChange + ", "
        toString += "rollingMode: " + rollingMode + ", "
        toString += "autorun: " + autorun + ", "
        toString += " ]"
        return toString
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DataLogOption

        // All five flags must match for two options to be equal.
        if (security != other.security) return false
        if (qos != other.qos) return false
        if (logOnChange != other.logOnChange) return false
        if (rollingMode != other.rollingMode) return false
        if (autorun != other.autorun) return false

        return true
    }

    companion object
}
