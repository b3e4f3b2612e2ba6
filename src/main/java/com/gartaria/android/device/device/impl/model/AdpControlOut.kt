/*
 * Models a control response as a result code plus a 32-bit unsigned parameter, shaped like
 * AdpControlIn, with value equality over both fields. ResultCode converts between constants and
 * raw UInt codes through asRawValue and the two from overloads, which pass the lookup to
 * EnumHelper.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

class AdpControlOut {
    var resultCode: ResultCode
    var param: UInt

    constructor(resultCode: ResultCode, param: UInt = 0u) {
        this.resultCode = resultCode
        this.param = param
    }

    public enum class ResultCode constructor(rawValue: UInt) : RawValuable {
        NONE(0u),
        /**
         * Only OK sits at 32768u. The other nonzero codes start at 32769u, the same raw numbers
         * that AdpControlIn.Command uses, so a raw code alone does not tell which enum it belongs
         * to.
         */
        OK(32768u),
        ZIP_TIMEOUT(32769u),
        UNZIP_TIMEOUT(32770u),
        ZIP_ERROR(32771u),
        UNZIP_ERROR(32772u),
        UNKNOWN_COMMAND(32773u),
        INVALID_PARAM(32774u);

        var rawValue: UInt

        public override fun asRawValue(): UInt {
            return this.rawValue
        }

        companion object {
            @JvmStatic
            public fun from(rawValue: Long): ResultCode {
                return ResultCode.from(rawValue.toInt().toUInt())
            }

            @JvmStatic
            public fun from(rawValue: UInt): ResultCode {
                return EnumHelper.fromRawValue(rawValue, ResultCode::class)
            }
        }
        init {
            this.rawValue = rawValue
        }
    }

    public override fun toString(): String {
        var toString = "AdpControlOut[ "
        toString += "resultCode: " + resultCode.rawValue + ", "
        toString += "param: " + param + ", "
        toString += " ]"
        return toString
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AdpControlOut

        if (resultCode != other.resultCode) return false
        if (param != other.param) return false

        return true
    }

    public override fun hashCode(): Int {
        // Combines both fields as 31 * a + b. The enum part comes from Enum.hashCode, which is
        // identity-based, so the result can differ between processes.
        return 31 * resultCode.hashCode() + param.hashCode()
    }

    companion object
}
