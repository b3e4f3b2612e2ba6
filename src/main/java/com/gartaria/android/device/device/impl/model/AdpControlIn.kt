/*
 * Models a control request as a command code plus a 32-bit unsigned parameter, with value equality
 * over both fields. Command maps between enum constants and raw UInt codes: asRawValue returns the
 * code given to each constant, and the two from overloads turn a raw Long or UInt back into a
 * constant through EnumHelper.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

class AdpControlIn {
    var command: Command
    var param: UInt

    /**
     * param defaults to 0u, so AdpControlIn(Command.ZIP) equals AdpControlIn(Command.ZIP, 0u).
     */
    constructor(command: Command, param: UInt = 0u) {
        this.command = command
        this.param = param
    }

    public enum class Command constructor(rawValue: UInt) : RawValuable {
        NONE(0u),
        ZIP(32769u),
        UNZIP(32770u),
        SET_TRANSMISSION_BUFFER_SIZE(32771u),
        TOTAL_BUFFER_SIZE(32772u),
        GET_TRANSMISSION_BUFFER_SIZE(32773u),
        SET_RESPONSE_DELIMITER_LOW(32774u),
        SET_RESPONSE_DELIMITER_HIGH(32775u),
        SET_COMMAND_DELIMITER_LOW(32776u),
        EXEC_COMMANDS(32777u);

        var rawValue: UInt

        public override fun asRawValue(): UInt {
            return this.rawValue
        }

        companion object {
            @JvmStatic
            public fun from(rawValue: Long): Command {
                // Only the low 32 bits are kept, so 4295000065 (2^32 + 32769) resolves like
                // 32769u, which is ZIP.
                return Command.from(rawValue.toInt().toUInt())
            }

            @JvmStatic
            public fun from(rawValue: UInt): Command {
                return EnumHelper.fromRawValue(rawValue, Command::class)
            }
        }
        init {
            this.rawValue = rawValue
        }
    }

    public override fun toString(): String {
        var toString = "AdpControlIn[ "
        // The raw code is printed, not the name, so ZIP with no param gives "AdpControlIn[
        // command: 32769, param: 0,  ]".
        toString += "command: " + command.rawValue + ", "
        toString += "param: " + param + ", "
        toString += " ]"
        return toString
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AdpControlIn

        if (command != other.command) return false
        if (param != other.param) return false

        return true
    }

    public override fun hashCode(): Int {
        return 31 * command.hashCode() + param.hashCode()
    }

    companion object
}
