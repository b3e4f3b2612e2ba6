/*
 * Extension functions that read and write the variable fields on the tap stream. A Modbus address
 * is three unsigned fields of 1, 1 and 2 bytes. A variable type is one byte packed as a 2-bit
 * domain and a 6-bit data type. Metadata is a name ended by ':' and then a unit string. Each
 * writer emits its fields in the same order as the matching reader, and each returns the stream so
 * calls can be chained.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.ModbusVariableAddress
import com.gartaria.android.device.device.impl.model.VariableMeta
import com.gartaria.android.device.device.impl.model.VariableType

/**
 * The fields are function code, slave, then address; writeModbusVariableAddress must keep this
 * order or the decoded fields would shift.
 */
fun TapStreamReader.readModbusVariableAddress(): ModbusVariableAddress {
        return ModbusVariableAddress(
        functionCode = readUnsigned1(),
        slave = readUnsigned1(),
        address = readUnsigned2()
    )
}
fun TapStreamReader.readVariableType(): VariableType {
        // Packed in one byte: 2-bit domain followed by 6-bit data type
        return VariableType(
        domain = readVariableTypeDomain(2),
        data = readVariableTypeData(6)
    )
}
/**
 * With the default of 8 bits this reads a whole byte, while readVariableType passes 6 so the
 * domain and the data share one byte.
 */
fun TapStreamReader.readVariableTypeData(bitSize: Int = 0x08): VariableType.Data {
        return VariableType.Data.from(readBitsInt(bitSize).toUInt())
}
fun TapStreamReader.readVariableTypeDomain(bitSize: Int = 0x08): VariableType.Domain {
        return VariableType.Domain.from(readBitsInt(bitSize).toUInt())
}
/**
 * The name ends at the first ':' in the stream, so a name that itself contains ':' would be cut
 * there and the rest would fall into the unit.
 */
fun TapStreamReader.readVariableMeta(): VariableMeta {
        return VariableMeta(
        name = readStringTerminator(':'),
        unit = readString()
    )
}

fun TapStreamWriter.writeModbusVariableAddress(model: ModbusVariableAddress): TapStreamWriter = run {
    writeUnsigned1(model.functionCode)
    writeUnsigned1(model.slave)
    writeUnsigned2(model.address)
    return this
}
fun TapStreamWriter.writeVariableType(model: VariableType): TapStreamWriter = run {
    // Packed in one byte: 2-bit domain followed by 6-bit data type
    writeVariableTypeDomain(model.domain, 2)
    writeVariableTypeData(model.data, 6)
    return this
}
fun TapStreamWriter.writeVariableTypeData(model: VariableType.Data, bitSize: Int = 0x08): TapStreamWriter {
    // The bitSize must match the one the reader uses, for example 6 inside writeVariableType, or
    // the fields that follow are misaligned.
    writeBits(model.rawValue, bitSize)
    return this
}
fun TapStreamWriter.writeVariableTypeDomain(model: VariableType.Domain, bitSize: Int = 0x08): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
fun TapStreamWriter.writeVariableMeta(model: VariableMeta): TapStreamWriter = run {
    // The ':' appended here is the terminator that readVariableMeta looks for when it reads the
    // name back.
    writeString(model.name+":")
    writeString(model.unit)
    return this
}
