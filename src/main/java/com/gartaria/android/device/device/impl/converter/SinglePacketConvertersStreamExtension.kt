/*
 * Extension functions on TapStreamReader and TapStreamWriter decode and encode
 * SinglePacketStoreInfo, SinglePacket and SinglePacketChunk field by field. Each writer repeats
 * its reader's field order and widths, so a decoded model can be encoded back into the same
 * layout. A packet is read as the send time, then the header, then the payload. Enum fields go
 * through small helpers that move raw bits and map them with from or rawValue. Payload and chunk
 * data sizes fall back to the rest of the stream when their size field is zero. Every writer
 * returns the same writer, so calls can be chained.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.impl.converter.body.enumRawValue
import com.gartaria.android.core.kaitai.FunctionCrc32Param
import com.gartaria.android.core.kaitai.byteSize
import com.gartaria.android.core.kaitai.toInt
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.SinglePacket
import com.gartaria.android.device.device.impl.model.SinglePacketChunk
import com.gartaria.android.device.device.impl.model.SinglePacketStoreInfo

internal fun TapStreamReader.readSinglePacketStoreInfo(): SinglePacketStoreInfo {
    // Three bytes precede the state and are not kept in the model.
    val skipped1 = readBytes(3)
    val state = readSinglePacketStoreInfoState()
    return SinglePacketStoreInfo(
            state = state)
}

internal fun TapStreamWriter.writeSinglePacketStoreInfo(model: SinglePacketStoreInfo): TapStreamWriter {
    model.run {
        // Twenty-four bits are the three bytes the reader skips, so the state lands at the same
        // offset on both sides.
        val skipped1 = forwardBits(24)
        this@writeSinglePacketStoreInfo.writeSinglePacketStoreInfoState(this.state)
    }
    return this
}

/**
 * No caller here passes a width, so the state takes the default 8 bits, which is one byte.
 */
internal fun TapStreamReader.readSinglePacketStoreInfoState(bitSize: Int = 8): SinglePacketStoreInfo.State {
    val rawValue = readBitsInt(bitSize).toUInt()
    return SinglePacketStoreInfo.State.from(rawValue)
}

internal fun TapStreamWriter.writeSinglePacketStoreInfoState(model: SinglePacketStoreInfo.State, bitSize: Int = 8): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}

internal fun TapStreamReader.readSinglePacket(): SinglePacket {
    // The four-byte send time comes before the header and is not counted inside it.
    val sendTime = readUnsigned4()
    val header = readSinglePacketHeader()
    val payload = readSinglePacketPayload()
    return SinglePacket(
            sendTime = sendTime,
            header = header,
            payload = payload)
}

internal fun TapStreamWriter.writeSinglePacket(model: SinglePacket): TapStreamWriter {
    model.run {
        this@writeSinglePacket.writeUnsigned4(this.sendTime)
        this@writeSinglePacket.writeSinglePacketHeader(this.header)
        this@writeSinglePacket.writeSinglePacketPayload(this.payload)
    }
    return this
}

/**
 * The header takes 12 bytes: 2, 2 and 4 bytes, then one byte split into a 4-bit type, one skipped
 * bit and three flag bits, then 1 and 2 bytes.
 */
internal fun TapStreamReader.readSinglePacketHeader(): SinglePacket.Header {
    val packetLength = readUnsigned2()
    val packetId = readUnsigned2()
    val configVersion = readUnsigned4()
    val messageType = readSinglePacketPacketType(4)
    // This bit is not stored, and the writer forwards one bit at the same position, so the flags
    // after it stay aligned.
    val skipped1 = readBoolean(1)
    val isExtended = readBoolean(1)
    val encryption = readBoolean(1)
    val ack = readBoolean(1)
    val senderId = readUnsigned1()
    val salt = readUnsigned2()
    return SinglePacket.Header(
            packetLength = packetLength,
            packetId = packetId,
            configVersion = configVersion,
            messageType = messageType,
            isExtended = isExtended,
            encryption = encryption,
            ack = ack,
            senderId = senderId,
            salt = salt)
}

internal fun TapStreamWriter.writeSinglePacketHeader(model: SinglePacket.Header): TapStreamWriter {
    model.run {
        this@writeSinglePacketHeader.writeUnsigned2(this.packetLength)
        this@writeSinglePacketHeader.writeUnsigned2(this.packetId)
        this@writeSinglePacketHeader.writeUnsigned4(this.configVersion)
        this@writeSinglePacketHeader.writeSinglePacketPacketType(this.messageType, 4)
        val skipped1 = this@writeSinglePacketHeader.forwardBits(1)
        this@writeSinglePacketHeader.writeBoolean(this.isExtended, 1)
        this@writeSinglePacketHeader.writeBoolean(this.encryption, 1)
        this@writeSinglePacketHeader.writeBoolean(this.ack, 1)
        this@writeSinglePacketHeader.writeUnsigned1(this.senderId)
        this@writeSinglePacketHeader.writeUnsigned2(this.salt)
    }
    return this
}

internal fun TapStreamReader.readSinglePacketPayload(): SinglePacket.Payload {
    val logTime = readUnsigned4()
    val dataSize = readUnsigned2()
    val dataSizeValue = dataSize.toInt()
    // When dataSize is zero, data runs to the stream end minus the four CRC bytes. For example, in
    // a 64-byte stream read from the start, pos is 22 here, so 38 bytes are read.
    val data = readBytes(if (dataSizeValue == 0) getStreamSize() - pos() - 4 else dataSizeValue)

    // Pads the data plus 10 bytes to a multiple of 4
    val padding = readBytes(((4-(data.byteSize()+10)%4)%4))
    // The CRC is read as a plain unsigned value and is not checked here.
    val crc = readUnsigned4()
    return SinglePacket.Payload(
            logTime = logTime,
            dataSize = dataSize,
            data = data,
            padding = padding,
            crc = crc)
}

internal fun TapStreamWriter.writeSinglePacketPayload(model: SinglePacket.Payload): TapStreamWriter {
    model.run {
        this@writeSinglePacketPayload.writeUnsigned4(this.logTime)
        this@writeSinglePacketPayload.writeUnsigned2(this.dataSize)
        val dataSizeValue = this.dataSize.toInt()
        // With a zero dataSize the whole data array is written, which matches the reader taking
        // the rest of the stream.
        this@writeSinglePacketPayload.writeBytes(this.data, 
                if (dataSizeValue == 0) this.data.byteSize() else dataSizeValue
        )
        // The padding length uses the reader's formula, based on the actual data array size.
        this@writeSinglePacketPayload.writeFunctionPadding(this.padding, (4-(this.data.byteSize()+10)%4)%4)
        // The stored crc goes in with a four-byte width, the same width the reader uses for it.
        this@writeSinglePacketPayload.writeFunctionCrc32(this.crc.toInt(), 4, FunctionCrc32Param(4))
    }
    return this
}

internal fun TapStreamReader.readSinglePacketPacketType(bitSize: Int = 8): SinglePacket.PacketType {
    val rawValue = readBitsInt(bitSize).toUInt()
    return SinglePacket.PacketType.from(rawValue)
}

internal fun TapStreamWriter.writeSinglePacketPacketType(model: SinglePacket.PacketType, bitSize: Int = 8): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}

internal fun TapStreamReader.readSinglePacketChunk(): SinglePacketChunk {
    // Together, the 4-bit format and the 12-bit length fill two bytes.
    val format = readSinglePacketChunkFormat(4)
    val length = readBits(12)
    // The offset is 4 bytes when the format's raw value is 8u and 2 bytes otherwise. The writer
    // makes the same choice, so the format decides the layout of everything after it.
    val offset = readUnsigned(if (enumRawValue(format) != 8u) 2 else 4)
    // Length counts 16-byte units, so a length of 3 reads 48 bytes; a zero length reads the rest
    // of the stream, as the writer then writes the whole data array.
    val data = readBytes(if (length.toInt() == 0) getStreamSize() - pos() else length.toInt()*16)
    return SinglePacketChunk(
            format = format,
            length = length,
            offset = offset,
            data = data)
}

internal fun TapStreamWriter.writeSinglePacketChunk(model: SinglePacketChunk): TapStreamWriter {
    model.run {
        this@writeSinglePacketChunk.writeSinglePacketChunkFormat(this.format, 4)
        this@writeSinglePacketChunk.writeBits(this.length, 12)
        // This width has to follow the reader's rule exactly, or the data would be read from the
        // wrong position.
        this@writeSinglePacketChunk.writeUnsigned(this.offset, if (enumRawValue(this.format) != 8u) 2 else 4)
        // Length counts 16-byte units, so only the first length*16 bytes of data are written.
        this@writeSinglePacketChunk.writeBytes(this.data, 
                if (this.length.toInt() == 0) this.data.byteSize() else this.length.toInt()*16
        )
    }
    return this
}

internal fun TapStreamReader.readSinglePacketChunkFormat(bitSize: Int = 8): SinglePacketChunk.Format {
    val rawValue = readBitsInt(bitSize).toUInt()
    return SinglePacketChunk.Format.from(rawValue)
}

internal fun TapStreamWriter.writeSinglePacketChunkFormat(model: SinglePacketChunk.Format, bitSize: Int = 8): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
