package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.model.SinglePacket
import com.gartaria.android.device.device.impl.model.SinglePacketChunk
import com.gartaria.android.device.device.impl.model.SinglePacketStoreInfo
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

/**
 * Each endpoint has a pair of methods: the Request method only builds the request from a
 * definition in R, and the other turns it into a call through the context runner, so building
 * never contacts the device.
 */
class SinglePacketService(val context: TapServiceContext) {

  /**
   * Calls single packet get_info endpoint.
   * Gets single packet information.
   */
  @RequiredTapVersion(min = "1.13")
  fun getInfo(): TapCall<SinglePacketStoreInfo, Unit> {
    val request = getInfoRequest()
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates single packet get_info endpoint request.
   */
  fun getInfoRequest(): TapRequest<SinglePacketStoreInfo, Unit> {
    return R.getInfo.resolveParameters()
  }

  /**
   * Calls single packet write_and_execute_bytes endpoint.
   * Write data bytes to the store and execute its content
   */
  @RequiredTapVersion(min = "1.13")
  fun writeAndExecuteBytes(data: ByteArray): TapCall<Unit, ByteArray> {
    val request = writeAndExecuteBytesRequest(data)
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates single packet write_and_execute_bytes endpoint request.
   */
  fun writeAndExecuteBytesRequest(data: ByteArray): TapRequest<Unit, ByteArray> {
    // The generic order is response type first, then body type, so Unit here means the device
    // reply is not decoded and data is sent as raw bytes.
    return R.writeAndExecuteBytes.resolveParameters(
        data
    )
  }

  /**
   * Calls single packet write_and_execute endpoint.
   * Write data bytes to the store and execute its content
   */
  @RequiredTapVersion(min = "1.13")
  fun writeAndExecute(data: SinglePacket): TapCall<Unit, SinglePacket> {
    val request = writeAndExecuteRequest(data)
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates single packet write_and_execute endpoint request.
   */
  fun writeAndExecuteRequest(data: SinglePacket): TapRequest<Unit, SinglePacket> {
    // Same path as writeAndExecuteBytes; only the body converter differs, so the device sees the
    // same request whichever overload is used.
    return R.writeAndExecute.resolveParameters(
        data
    )
  }

  /**
   * Calls single packet write_chunk endpoint.
   * Write a chunk of data to the store
   */
  @RequiredTapVersion(min = "1.13")
  fun writeChunk(data: SinglePacketChunk): TapCall<Unit, SinglePacketChunk> {
    val request = writeChunkRequest(data)
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates single packet write_chunk endpoint request.
   */
  fun writeChunkRequest(data: SinglePacketChunk): TapRequest<Unit, SinglePacketChunk> {
    // A chunk only fills the store; nothing runs until executeSinglePacketInStore is called, so a
    // caller must send every chunk before executing.
    return R.writeChunk.resolveParameters(
        data
    )
  }

  /**
   * Calls single packet execute_single_packet_in_store endpoint.
   * Execute single packet in store
   */
  @RequiredTapVersion(min = "1.13")
  fun executeSinglePacketInStore(crc: UInt): TapCall<Unit, UInt> {
    val request = executeSinglePacketInStoreRequest(crc)
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates single packet execute_single_packet_in_store endpoint request.
   */
  fun executeSinglePacketInStoreRequest(crc: UInt): TapRequest<Unit, UInt> {
    // The crc travels as a 32-bit unsigned value through the uint32 converter; the device compares
    // it against the stored content before running it.
    return R.executeSinglePacketInStore.resolveParameters(
        crc
    )
  }

  /**
   * Endpoint definitions used by this service.
   */
  object R {

    @JvmField
    val getInfo: TapRequestDefinition<SinglePacketStoreInfo, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET,
        "/1024//81",
        "/single-packet/info",
        ConverterMapping.singlePacketStoreInfo,
        false,
        false,
        null
    )

    /**
     * Shares the "/1024//80" path with writeAndExecute; keep both definitions on the same path and
     * method if either is edited.
     */
    @JvmField
    val writeAndExecuteBytes: TapRequestDefinition<Unit, ByteArray> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.POST,
        "/1024//80",
        "/single-packet/write-and-execute-bytes",
        ConverterMapping.bytes,
        false,
        false,
        null
    )

    @JvmField
    val writeAndExecute: TapRequestDefinition<Unit, SinglePacket> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.POST,
        "/1024//80",
        "/single-packet/write-and-execute",
        ConverterMapping.singlePacket,
        false,
        false,
        null
    )

    @JvmField
    val writeChunk: TapRequestDefinition<Unit, SinglePacketChunk> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.POST,
        "/1024//82",
        "/single-packet/write-chunk",
        ConverterMapping.singlePacketChunk,
        false,
        false,
        null
    )

    /**
     * Path "/1024//83" differs from the chunk path "/1024//82", so writing and executing are
     * separate device calls and may fail independently.
     */
    @JvmField
    val executeSinglePacketInStore: TapRequestDefinition<Unit, UInt> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.POST,
        "/1024//83",
        "/single-packet/execute-single-packet-in-store",
        ConverterMapping.uint32,
        false,
        false,
        null
    )

  }
}
