/*
 * Maps the two service kinds to the UInt codes 1u and 2u for RawValuable conversion. from accepts
 * a UInt or a Long, which toUInt truncates to 32 bits, and resolves it through
 * EnumHelper.fromRawValue.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

enum class ServiceCode(var rawValue: UInt) : RawValuable {
    DATALOG(1u),
    JVM(2u);

    override fun asRawValue(): UInt = rawValue

companion object {
    @JvmStatic
    fun from(rawValue: Long): ServiceCode
        = from(rawValue.toUInt())

    @JvmStatic
    fun from(rawValue: UInt): ServiceCode
        = EnumHelper.fromRawValue(rawValue, ServiceCode::class)
}
}
