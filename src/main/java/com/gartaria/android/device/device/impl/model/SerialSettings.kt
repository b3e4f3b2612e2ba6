/*
 * Groups the enums for serial-line settings: port, data bits, stop bits, parity, hardware flow
 * control and handshake delimiter. Each enum pairs its constants with a UInt code that asRawValue
 * returns. Each companion's from functions map a code back by passing it, with the enum's class,
 * to EnumHelper.fromRawValue. The outer SerialSettings class holds no state, so its equals treats
 * any two instances as equal.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

class SerialSettings {

    override fun toString(): String {
        return "SerialSettings[  ]"
    }

    /**
     * There are no fields to compare, so two SerialSettings objects are equal whenever their
     * runtime classes match; null or any other class gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SerialSettings
        return true
    }

    /**
     * The codes have gaps (0, 1, 3, 6, 10), so a constant's code is not its ordinal: USB has
     * ordinal 2 but code 3u.
     */
    public enum class PhysicalPort(var rawValue: UInt) : RawValuable {
        NONE(0u),
        RS232(1u),
        USB(3u),
        AUTO(6u),
        RS485(10u);

        override fun asRawValue(): UInt = rawValue

    companion object {
        /**
         * toUInt keeps only the low 32 bits of the Long, so 4294967297L is looked up as 1u; every
         * from(Long) in this file converts the same way.
         */
        @JvmStatic
        fun from(rawValue: Long): PhysicalPort
            = from(rawValue.toUInt())

        @JvmStatic
        fun from(rawValue: UInt): PhysicalPort
            = EnumHelper.fromRawValue(rawValue, PhysicalPort::class)
    }
    }
    /**
     * The codes are positions, not bit counts: _8 is carried as 1u, not 8.
     */
    public enum class DataBits(var rawValue: UInt) : RawValuable {
        _7(0u),
        _8(1u),
        _9(2u);

        override fun asRawValue(): UInt = rawValue

    companion object {
        @JvmStatic
        fun from(rawValue: Long): DataBits
            = from(rawValue.toUInt())

        @JvmStatic
        fun from(rawValue: UInt): DataBits
            = EnumHelper.fromRawValue(rawValue, DataBits::class)
    }
    }
    public enum class StopBits(var rawValue: UInt) : RawValuable {
        ONE(0u),
        ONE_AND_HALF(1u),
        TWO(2u);

        override fun asRawValue(): UInt = rawValue

    companion object {
        @JvmStatic
        fun from(rawValue: Long): StopBits
            = from(rawValue.toUInt())

        @JvmStatic
        fun from(rawValue: UInt): StopBits
            = EnumHelper.fromRawValue(rawValue, StopBits::class)
    }
    }
    public enum class BitParity(var rawValue: UInt) : RawValuable {
        NONE(0u),
        ODD(1u),
        EVEN(2u);

        override fun asRawValue(): UInt = rawValue

    companion object {
        @JvmStatic
        fun from(rawValue: Long): BitParity
            = from(rawValue.toUInt())

        @JvmStatic
        fun from(rawValue: UInt): BitParity
            = EnumHelper.fromRawValue(rawValue, BitParity::class)
    }
    }
    /**
     * RTS_CTS's code 3u equals RTS (1u) OR CTS (2u); CR_LF in HandshakeDelimiter follows the same
     * numbering.
     */
    public enum class HardwareFlowControl(var rawValue: UInt) : RawValuable {
        NONE(0u),
        RTS(1u),
        CTS(2u),
        RTS_CTS(3u);

        override fun asRawValue(): UInt = rawValue

    companion object {
        @JvmStatic
        fun from(rawValue: Long): HardwareFlowControl
            = from(rawValue.toUInt())

        @JvmStatic
        fun from(rawValue: UInt): HardwareFlowControl
            = EnumHelper.fromRawValue(rawValue, HardwareFlowControl::class)
    }
    }
    public enum class HandshakeDelimiter(var rawValue: UInt) : RawValuable {
        NONE(0u),
        CR(1u),
        LF(2u),
        CR_LF(3u);

        override fun asRawValue(): UInt = rawValue

    companion object {
        @JvmStatic
        fun from(rawValue: Long): HandshakeDelimiter
            = from(rawValue.toUInt())

        @JvmStatic
        fun from(rawValue: UInt): HandshakeDelimiter
            = EnumHelper.fromRawValue(rawValue, HandshakeDelimiter::class)
    }
    }
    companion object 
}
