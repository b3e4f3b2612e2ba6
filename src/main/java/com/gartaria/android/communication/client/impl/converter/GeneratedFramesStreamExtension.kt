/*
 * Converts the protocol's binary models to and from bytes. Each read function takes fields off a
 * TapStreamReader in a fixed order, and each write function puts the same fields onto a
 * TapStreamWriter in that same order, so a model that is written and read back keeps its layout.
 * Composite structures are built from smaller helpers: for example, an APDU header followed by a
 * request frame, whose own header is a method type and a three-part path. Enum-like values go
 * through bit-level reads and writes of a chosen width, eight bits by default, and every writer
 * returns the writer it was called on so calls can be chained.
 */
package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.impl.model.ApduRequest
import com.gartaria.android.communication.client.impl.model.ApduResponse
import com.gartaria.android.communication.client.impl.model.TapApduRequest
import com.gartaria.android.communication.client.impl.model.TapEncryptedFrame
import com.gartaria.android.communication.client.impl.model.TapRequestEncrypted
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.core.kaitai.toInt

/**
 * The header's lc byte sets how many data bytes follow, so the header must be read first; an lc of
 * 0 gives empty data.
 */
public fun TapStreamReader.readApduRequest(): ApduRequest {
    val header = readApduRequestHeader()
    val data = readBytes(header.lc)
    return ApduRequest(header = header, data = data)
}

/**
 * Reads five single unsigned bytes in a fixed order; writeApduRequestHeader writes them back in
 * the same order.
 */
public fun TapStreamReader.readApduRequestHeader(): ApduRequest.Header {
    val cla = readUnsigned1()
    val ins = readUnsigned1()
    val p1 = readUnsigned1()
    val p2 = readUnsigned1()
    val lc = readUnsigned1()
    return ApduRequest.Header(cla = cla, ins = ins, p1 = p1, p2 = p2, lc = lc)
}

/**
 * Treats the whole stream as one response: all but the final two bytes are data and the last two
 * are the status. For example, a 10-byte stream gives 8 data bytes and a status from bytes 8 and
 * 9. The count comes from the stream's size rather than the bytes left, so reading has to start at
 * the beginning.
 */
public fun TapStreamReader.readApduResponse(): ApduResponse {
    val data = readBytes(getStreamSize() - 2)
    val status = readUnsigned2()
    return ApduResponse(data = data, status = status)
}

/**
 * Reads bitSize bits, eight by default, and maps the raw number to a Status through Status.from.
 */
public fun TapStreamReader.readApduResponseStatus(bitSize: Int = 8): ApduResponse.Status =
        ApduResponse.Status.from(
            rawValue = readBitsInt(bitSize).toUInt()
        )

/**
 * The header's lc is read but does not bound what follows; the request frame is parsed straight
 * after the five header bytes.
 */
public fun TapStreamReader.readTapRequestEncrypted(): TapRequestEncrypted {
    val header = readApduRequestHeader()
    val request = readTapRequestFrame()
    return TapRequestEncrypted(header = header, request = request)
}

/**
 * Consumes no bytes from the stream; the matching writer writes none either.
 */
public fun TapStreamReader.readTapApduRequest(): TapApduRequest = TapApduRequest()

public fun TapStreamReader.readTapApduRequestMethodType(bitSize: Int = 8): TapApduRequest.MethodType =
        TapApduRequest.MethodType.from(
            rawValue = readBitsInt(bitSize).toUInt()
        )

public fun TapStreamReader.readTapApduRequestDefault(bitSize: Int = 8): TapApduRequest.Default =
        TapApduRequest.Default.from(
            rawValue = readBitsInt(bitSize).toUInt()
        )

/**
 * The payload length comes from the len field just read, so len must come before the payload.
 */
public fun TapStreamReader.readTapEncryptedFrame(): TapEncryptedFrame {
    val id = readUnsigned2()
    val len = readUnsigned2()
    val payload = readBytes(len)
    // id, len and crc take 8 bytes; the frame is padded to a multiple of 16 bytes
    val padding_unaligned = (len.toInt() + 4 + 4) % 16
    // Worked example: len 5 gives (5+8)%16 = 13, so 3 padding bytes bring the frame to 16. Len 8
    // gives 0, and the outer %16 turns 16-0 into 0 padding bytes rather than 16.
    val padding = readBytes((16 - padding_unaligned) % 16)
    val crc = readUnsigned4()
    return TapEncryptedFrame(id = id, len = len, payload = payload, padding = padding, crc = crc)
}

public fun TapStreamReader.readTapRequestFrame(): TapRequestFrame {
    val header = readTapRequestFrameHeader()
    // No length field bounds the payload; how many bytes it takes is left to readBytes with no
    // count.
    val payload = readBytes()
    return TapRequestFrame(header = header, payload = payload)
}

public fun TapStreamReader.readTapRequestFrameHeader(): TapRequestFrame.Header {
    val methodType = readTapRequestFrameMethodType()
    val path = readTapRequestFramePath()
    return TapRequestFrame.Header(methodType = methodType, path = path)
}

/**
 * Reads three two-byte unsigned ids in the order object, instance, resource, six bytes in all.
 */
public fun TapStreamReader.readTapRequestFramePath(): TapRequestFrame.Path {
    val objectId = readUnsigned2()
    val objectInstanceId = readUnsigned2()
    val resourceId = readUnsigned2()
    return TapRequestFrame.Path(objectId = objectId, objectInstanceId = objectInstanceId,
            resourceId = resourceId)
}

public fun TapStreamReader.readTapRequestFrameMethodType(bitSize: Int = 8):
        TapRequestFrame.MethodType = TapRequestFrame.MethodType.from(
            rawValue = readBitsInt(bitSize).toUInt()
        )

/**
 * Reads one status byte, then the data taken by readBytes with no count.
 */
public fun TapStreamReader.readTapResponseFrame(): TapResponseFrame {
    val status = readUnsigned1()
    val data = readBytes()
    return TapResponseFrame(status = status, data = data)
}

public fun TapStreamWriter.writeApduRequest(model: ApduRequest): TapStreamWriter {
    writeApduRequestHeader(model.header)
    // The count written comes from header.lc, the same field readApduRequest uses to size data, so
    // lc has to match the data for a round trip.
    writeBytes(model.data, model.header.lc)
    return this
}

public fun TapStreamWriter.writeApduRequestHeader(model: ApduRequest.Header):
        TapStreamWriter {
    writeUnsigned1(model.cla)
    writeUnsigned1(model.ins)
    writeUnsigned1(model.p1)
    writeUnsigned1(model.p2)
    writeUnsigned1(model.lc)
    return this
}

/**
 * No length is written, so a reader can recover the split only from the stream size, as
 * readApduResponse does.
 */
public fun TapStreamWriter.writeApduResponse(model: ApduResponse): TapStreamWriter {
    writeBytes(model.data)
    writeUnsigned2(model.status)
    return this
}

public fun TapStreamWriter.writeApduResponseStatus(
    model: ApduResponse.Status,
    bitSize: Int = 8
): TapStreamWriter {
    // Writes the raw value in bitSize bits; the width must match the one used when reading.
    writeBits(model.rawValue, bitSize)
    return this
}

public fun TapStreamWriter.writeTapRequestEncrypted(
    model: TapRequestEncrypted
): TapStreamWriter {
    writeApduRequestHeader(model.header)
    writeTapRequestFrame(model.request)
    return this
}

public fun TapStreamWriter.writeTapApduRequest(model: TapApduRequest): TapStreamWriter =
        this

public fun TapStreamWriter.writeTapApduRequestMethodType(
    model: TapApduRequest.MethodType,
    bitSize: Int = 8
): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}

public fun TapStreamWriter.writeTapApduRequestDefault(
    model: TapApduRequest.Default,
    bitSize: Int = 8
): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}

public fun TapStreamWriter.writeTapEncryptedFrame(model: TapEncryptedFrame):
        TapStreamWriter {
    writeUnsigned2(model.id)
    writeUnsigned2(model.len)
    // The payload byte count is taken from len, mirroring readTapEncryptedFrame.
    writeBytes(model.payload, model.len)
    // id, len and crc take 8 bytes; the frame is padded to a multiple of 16 bytes
    val padding_unaligned = (model.len.toInt() + 4 + 4) % 16
    // Pads with the same count formula the reader uses, so both sides skip the same number of
    // bytes.
    writeFunctionPadding(model.padding, (16 - padding_unaligned) % 16)
    // The crc goes out in four bytes, matching the four-byte unsigned read on the decoding side.
    writeFunctionCrc32(model.crc.toInt(), 4)
    return this
}

public fun TapStreamWriter.writeTapRequestFrame(model: TapRequestFrame): TapStreamWriter {
    writeTapRequestFrameHeader(model.header)
    writeBytes(model.payload)
    return this
}

public fun TapStreamWriter.writeTapRequestFrameHeader(model: TapRequestFrame.Header):
        TapStreamWriter {
    // Writes the method type, then the path, the order readTapRequestFrameHeader expects.
    writeTapRequestFrameMethodType(model.methodType)
    writeTapRequestFramePath(model.path)
    return this
}

public fun TapStreamWriter.writeTapRequestFramePath(model: TapRequestFrame.Path):
        TapStreamWriter {
    writeUnsigned2(model.objectId)
    writeUnsigned2(model.objectInstanceId)
    writeUnsigned2(model.resourceId)
    return this
}

public fun TapStreamWriter.writeTapRequestFrameMethodType(
    model: TapRequestFrame.MethodType,
    bitSize: Int = 8
): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}

public fun TapStreamWriter.writeTapResponseFrame(model: TapResponseFrame): TapStreamWriter
        {
    // Mirrors readTapResponseFrame: one status byte, then the data with no length prefix.
    writeUnsigned1(model.status)
    writeBytes(model.data)
    return this
}
