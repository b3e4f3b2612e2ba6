/*
 * Holds one control-register byte and sets, clears or tests its bits through FlagType masks;
 * toString reports each enum constant's state as name=true/false;.
 */
package com.gartaria.android.communication.protocol.nfc

import kotlin.experimental.and
import kotlin.experimental.inv
import kotlin.experimental.or

open class CtrlHelper<ClassType, EnumType : Enum<EnumType>>(var data: Byte, val enumClass: Class<EnumType>) {

    fun setFlag(flag: FlagType, enabled: Boolean): CtrlHelper<ClassType, EnumType> {

        if (enabled) {
            data = data.or(flag.value())
        } else {
            // Clearing ANDs with the inverted mask, so data 0x07 with mask 0x02 gives 0x05.
            data = data.and(flag.value().inv())
        }

        return this
    }

    fun hasFlag(flag: FlagType): Boolean {
        // A multi-bit mask matches only when all its bits are set.
        return data.and(flag.value()) == flag.value()
    }

    override fun toString(): String {
        var res = ""

        enumClass.enumConstants?.let {
            for (flag in it) {
                res += flag.name + "=" + hasFlag(flag as FlagType) + ";"
            }
        }

        return res
    }

}
