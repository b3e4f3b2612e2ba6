/*
 * Extension functions that convert device-interface models to and from the tap binary format, each
 * reader paired with a writer that lays out the same fields in the same order. Readers pull
 * fixed-width strings, raw bytes, bit fields and unsigned integers from a TapStreamReader and
 * build the model. Writers push the model's fields onto a TapStreamWriter and return that same
 * writer so calls can be chained. The multi-frame readers loop until end of stream, so they expect
 * a reader bounded to exactly the multi-frame body.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.impl.converter.readTapRequestFrame
import com.gartaria.android.communication.client.impl.converter.readTapResponseFrame
import com.gartaria.android.communication.client.impl.converter.writeTapRequestFrame
import com.gartaria.android.communication.client.impl.converter.writeTapResponseFrame
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.LoginCredential
import com.gartaria.android.device.device.impl.model.LoginCredentialHashed
import com.gartaria.android.device.device.impl.model.LowPowerOptimizationLevel
import com.gartaria.android.device.device.impl.model.MultiRequestFrame
import com.gartaria.android.device.device.impl.model.MultiRequestFrame.ExpectedResponseStatus
import com.gartaria.android.device.device.impl.model.MultiRequestFrame.RequestItem
import com.gartaria.android.device.device.impl.model.MultiResponseFrame
import com.gartaria.android.device.device.impl.model.NfcConnectionPriority
import com.gartaria.android.device.device.impl.model.NfcPairingMode
import com.gartaria.android.device.device.impl.model.ProtocolMaxFrameSize
import com.gartaria.android.device.device.impl.model.SecurityOptions
import com.gartaria.android.device.device.impl.model.ServiceCode

/**
 * Username and password each occupy a field of fixed width 16, and writeLoginCredential uses the
 * same widths and order.
 */
fun TapStreamReader.readLoginCredential(): LoginCredential {
  val username = this.readString(16)
  val password = this.readString(16)
  return LoginCredential(username, password)
}

/**
 * The layout matches the plain credential, but the password is kept as 16 raw bytes rather than
 * decoded as a string.
 */
fun TapStreamReader.readLoginCredentialHashed(): LoginCredentialHashed {
  val username = this.readString(16)
  val password = this.readBytes(16)
  return LoginCredentialHashed(username, password)
}

fun TapStreamReader.readSecurityOptions(): SecurityOptions {
  // Skip the unused leading byte and bits
  this.readBytes(1)
  // After the skipped byte and three bits, five one-bit flags follow, so the options span 16 bits
  // in all. The flag order here must match writeSecurityOptions.
  this.readBits(3)
  val scramActivated = this.readBoolean(1)
  val hashPassword = this.readBoolean(1)
  val disableHardwareFactoryReset = this.readBoolean(1)
  val disableLoginWithUID = this.readBoolean(1)
  val disableResourceFactoryReset = this.readBoolean(1)
  return SecurityOptions(
    scramActivated,
    hashPassword,
    disableHardwareFactoryReset,
    disableLoginWithUID,
    disableResourceFactoryReset
  )
}

/**
 * Reads bitSize bits (8 by default) as an integer and maps it through NfcPairingMode.from. A
 * smaller bitSize lets the value sit inside a packed bit field. The other enum readers below
 * follow the same pattern.
 */
fun TapStreamReader.readNfcPairingMode(bitSize: Int = 8): NfcPairingMode {
  return NfcPairingMode.from(this.readBitsInt(bitSize = bitSize).toUInt())
}

fun TapStreamReader.readLowPowerOptimizationLevel(bitSize: Int = 8): LowPowerOptimizationLevel {
  return LowPowerOptimizationLevel.from(this.readBitsInt(bitSize = bitSize).toUInt())
}

fun TapStreamReader.readServiceCode(bitSize: Int = 8): ServiceCode {
  return ServiceCode.from(this.readBitsInt(bitSize = bitSize).toUInt())
}

fun TapStreamReader.readNfcConnectionPriority(bitSize: Int = 8): NfcConnectionPriority {
  return NfcConnectionPriority.from(this.readBitsInt(bitSize = bitSize).toUInt())
}

fun TapStreamReader.readProtocolMaxFrameSize(): ProtocolMaxFrameSize {
  // The request limit comes before the response limit, and writeProtocolMaxFrameSize keeps the
  // same order.
  val request = this.readUnsigned2()
  val response = this.readUnsigned2()
  return ProtocolMaxFrameSize(request, response)
}

fun TapStreamReader.readMultiRequestFrame(): MultiRequestFrame {
  val requests = mutableListOf<RequestItem>()
  // Items carry no count, so the loop reads items until the reader reports end of stream. An empty
  // body yields an empty list.
  while (!this.isEof()) {
    requests.add(this.readMultiRequestFrameRequestItem())
  }
  return MultiRequestFrame(requests)
}

fun TapStreamReader.readMultiRequestFrameRequestItem(): RequestItem {
  val requestLen = this.readUnsigned2()
  // The request frame is parsed from a sub-stream limited to requestLen, so the frame reader
  // cannot run into the status byte that follows.
  val request = this.subStream(requestLen).readTapRequestFrame()
  // The status is kept as a raw unsigned byte value, not mapped through
  // readMultiRequestFrameExpectedResponseStatus.
  val expectedResponseStatus = this.readUnsigned1()
  return RequestItem(requestLen, request, expectedResponseStatus)
}

fun TapStreamReader.readMultiRequestFrameExpectedResponseStatus(bitSize: Int = 8): ExpectedResponseStatus {
  return ExpectedResponseStatus.from(this.readBitsInt(bitSize = bitSize).toUInt())
}

fun TapStreamReader.readMultiResponseFrame(): MultiResponseFrame {
  val responses = mutableListOf<MultiResponseFrame.ResponseItem>()
  while (!this.isEof()) {
    responses.add(this.readMultiResponseFrameResponseItem())
  }
  return MultiResponseFrame(responses)
}

fun TapStreamReader.readMultiResponseFrameResponseItem(): MultiResponseFrame.ResponseItem {
  val responseLen = this.readUnsigned2()
  // The response is bounded to responseLen in the same way as a request item, but no status byte
  // follows it.
  val response = this.subStream(responseLen).readTapResponseFrame()
  return MultiResponseFrame.ResponseItem(responseLen, response)
}

fun TapStreamWriter.writeLoginCredential(model: LoginCredential): TapStreamWriter {
  this.writeString(model.username, 16)
  this.writeString(model.password, 16)
  return this
}

fun TapStreamWriter.writeLoginCredentialHashed(model: LoginCredentialHashed): TapStreamWriter {
  this.writeString(model.username, 16)
  this.writeBytes(model.password, 16)
  return this
}

fun TapStreamWriter.writeSecurityOptions(model: SecurityOptions): TapStreamWriter {
  // Skip the unused leading byte and bits
  this.forwardBits(8)
  this.forwardBits(3)
  this.writeBoolean(model.scramActivated, 1)
  this.writeBoolean(model.hashPassword, 1)
  this.writeBoolean(model.disableHardwareFactoryReset, 1)
  this.writeBoolean(model.disableLoginWithUID, 1)
  this.writeBoolean(model.disableResourceFactoryReset, 1)
  return this
}

fun TapStreamWriter.writeNfcPairingMode(model: NfcPairingMode, bitSize: Int = 8): TapStreamWriter {
  this.writeBits(model.rawValue, bitSize)
  return this
}

fun TapStreamWriter.writeLowPowerOptimizationLevel(
  model: LowPowerOptimizationLevel,
  bitSize: Int = 8
): TapStreamWriter {
  this.writeBits(model.rawValue, bitSize)
  return this
}

fun TapStreamWriter.writeServiceCode(model: ServiceCode, bitSize: Int = 8): TapStreamWriter {
  this.writeBits(model.rawValue, bitSize)
  return this
}

fun TapStreamWriter.writeNfcConnectionPriority(
  model: NfcConnectionPriority,
  bitSize: Int = 8
): TapStreamWriter {
  this.writeBits(model.rawValue, bitSize)
  return this
}

fun TapStreamWriter.writeProtocolMaxFrameSize(model: ProtocolMaxFrameSize): TapStreamWriter {
  this.writeUnsigned2(model.request)
  this.writeUnsigned2(model.response)
  return this
}

fun TapStreamWriter.writeMultiRequestFrame(model: MultiRequestFrame): TapStreamWriter {
  // Items are written back to back with no count prefix, which matches the reader's read-until-end
  // loop.
  for (it in model.requests) {
    this.writeMultiRequestFrameRequestItem(it)
  }
  return this
}

fun TapStreamWriter.writeMultiRequestFrameRequestItem(model: RequestItem): TapStreamWriter {
  // requestLen is written from the model, not measured, so it must equal the encoded size of
  // request or a reader's sub-stream will split the frame wrongly. For a 5-byte request, the item
  // takes 2 + 5 + 1 = 8 bytes.
  this.writeUnsigned2(model.requestLen)
  this.writeTapRequestFrame(model.request)
  this.writeUnsigned1(model.expectedResponseStatus)
  return this
}

fun TapStreamWriter.writeMultiRequestFrameExpectedResponseStatus(
  model: ExpectedResponseStatus,
  bitSize: Int = 8
): TapStreamWriter {
  this.writeBits(model.rawValue, bitSize)
  return this
}

fun TapStreamWriter.writeMultiResponseFrame(model: MultiResponseFrame): TapStreamWriter {
  for (it in model.responses) {
    this.writeMultiResponseFrameResponseItem(it)
  }
  return this
}

fun TapStreamWriter.writeMultiResponseFrameResponseItem(model: MultiResponseFrame.ResponseItem): TapStreamWriter {
  // responseLen must likewise equal the encoded size of response. Unlike request items, no status
  // byte is written after it.
  this.writeUnsigned2(model.responseLen)
  this.writeTapResponseFrame(model.response)
  return this
}
