/*
 * Stream helpers for small protocol fields shared by several body converters. Enum-like fields are
 * read as integers of a given bit width, turned into UInt and mapped through the type's from
 * function; writers emit rawValue with the same width. Reader and writer defaults must match or
 * encoded data won't decode.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.HostProtocol
import com.gartaria.android.device.device.impl.model.SpecialFeature
import com.gartaria.android.device.device.impl.model.TapVersion
import com.gartaria.android.device.device.impl.model.TargetProtocol
import com.gartaria.android.device.device.impl.model.VariableFormat

/**
 * HostProtocol defaults to 16 bits (Short.SIZE_BITS) while the other fields default to 8; passing
 * another bitSize reads that many bits instead.
 */
internal fun TapStreamReader.readHostProtocol(bitSize: Int = Short.SIZE_BITS): HostProtocol {
    return HostProtocol.from(this.readBitsInt(bitSize).toUInt())
}
internal fun TapStreamReader.readTargetProtocol(bitSize: Int = Byte.SIZE_BITS): TargetProtocol {
    return TargetProtocol.from(this.readBitsInt(bitSize).toUInt())
}
internal fun TapStreamReader.readVariableFormat(bitSize: Int = Byte.SIZE_BITS): VariableFormat {
    return VariableFormat.from(this.readBitsInt(bitSize).toUInt())
}
internal fun TapStreamReader.readSpecialFeature(bitSize: Int = Byte.SIZE_BITS): SpecialFeature {
    return SpecialFeature.from(this.readBitsInt(bitSize).toUInt())
}
/**
 * Kotlin evaluates the arguments in the order written, so major comes from the first byte, minor
 * from the second and patch from the next two, four bytes in all.
 */
internal fun TapStreamReader.readTapVersion(): TapVersion {
    return TapVersion(
        major = this.readUnsigned1(),
        minor = this.readUnsigned1(),
        patch = this.readUnsigned2()
    )
}

internal fun TapStreamWriter.writeHostProtocol(model: HostProtocol, bitSize: Int = Short.SIZE_BITS): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
internal fun TapStreamWriter.writeTargetProtocol(model: TargetProtocol, bitSize: Int = Byte.SIZE_BITS): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
internal fun TapStreamWriter.writeVariableFormat(model: VariableFormat, bitSize: Int = Byte.SIZE_BITS): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
internal fun TapStreamWriter.writeSpecialFeature(model: SpecialFeature, bitSize: Int = Byte.SIZE_BITS): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
/**
 * Must keep the field order and widths used by readTapVersion.
 */
internal fun TapStreamWriter.writeTapVersion(model: TapVersion): TapStreamWriter {
    writeUnsigned1(model.major)
    writeUnsigned1(model.minor)
    writeUnsigned2(model.patch)
    return this
}
