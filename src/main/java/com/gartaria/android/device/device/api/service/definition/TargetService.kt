package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.model.MemoryInfo
import com.gartaria.android.device.device.impl.model.MemoryWriteInfo
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

/**
 * Service code: 1027 (the target, see TargetHeader). Reads and writes the target's memory, as the
 * generic variables do.
 */
class TargetService(val context: TapServiceContext) {

  /** Reads info.length values of info.format at info.address; the raw bytes come back. */
  @RequiredTapVersion(min = "1.0")
  fun readAddress(info: MemoryInfo): TapCall<ByteArray, MemoryInfo> =
    context.serviceCallRunner.toCall(R.readAddress.resolveParameters(info))

  /** Writes info.data at info.info.address. */
  @RequiredTapVersion(min = "1.0")
  fun writeAddress(info: MemoryWriteInfo): TapCall<Unit, MemoryWriteInfo> =
    context.serviceCallRunner.toCall(R.writeAddress.resolveParameters(info))

  object R {
    // By position: bytes is the response converter and memoryInfo the request converter, matching
    // TapCall<ByteArray, MemoryInfo>. Then come the two flags and the key.
    @JvmField
    val readAddress = TapRequestDefinition.create(
      TapRequestFrame.MethodType.GET, "/1027//11", "/target/read-address",
      ConverterMapping.bytes, ConverterMapping.memoryInfo, false, false, null
    )

    // There is no response converter, since the call yields Unit. memoryWriteInfo converts the
    // request, and the flags and key follow.
    @JvmField
    val writeAddress = TapRequestDefinition.createWithEmptyResponse(
      TapRequestFrame.MethodType.PUT, "/1027//12", "/target/write-address",
      ConverterMapping.memoryWriteInfo, false, false, null
    )
  }
}
