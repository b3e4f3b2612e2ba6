/*
 * Lists the target communication protocols with the raw numeric code each one carries, and maps a
 * raw code back to its constant through EnumHelper. The codes are not contiguous: 5 has no
 * constant and NONE sits at 255.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import kotlin.jvm.JvmStatic

enum class TargetProtocol(var rawValue: UInt): RawValuable {

    /**
     * SWD protocol
     */
    SWD(0u),

    /**
     * S3P protocol
     */
    S3P(1u),

    /**
     * JTAG protocol
     */
    JTAG(2u),

    /**
     * Modbus protocol
     */
    MODBUS(3u),

    /**
     * Direct IO protocol
     */
    DIRECT_IO(4u),

    /**
     * Serial protocol
     */
    SERIAL(6u),

    /**
     * Custom protocol
     */
    CUSTOM(7u),

    /**
     * No protocol
     */
    NONE(255u);

    override fun asRawValue(): UInt {
        return rawValue
    }

    companion object {

        /**
         * Narrows with toUInt before delegating, so a negative Long such as -1 becomes
         * 4294967295u, not 255u.
         */
        @JvmStatic
        fun from(rawValue: Long): TargetProtocol {
            return from(rawValue.toUInt())
        }

        @JvmStatic
        fun from(rawValue: UInt): TargetProtocol {
            return EnumHelper.fromRawValue(rawValue, TargetProtocol::class)
        }
    }

}
