/*
 * Exposes the device's LoRa id bytes and LoRa configuration as get and put pairs. Each public
 * method builds a resolved request from a definition in R and runs it through
 * context.serviceCallRunner.toCall. Ids travel as raw bytes through the bytes converter, while the
 * configuration is a LoraConfig handled by the loraConfig converter. No definition has a
 * placeholder, so only put requests carry data.
 */
package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.model.LoraConfig
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

class LoraService(val context: TapServiceContext) {

  @RequiredTapVersion(min = "1.0")
  fun getIds() = context.serviceCallRunner.toCall(getIdsRequest())

  fun getIdsRequest() = R.getIds.resolveParameters()

  @RequiredTapVersion(min = "1.0")
  fun putIds(
    value: ByteArray,
  ) = context.serviceCallRunner.toCall(putIdsRequest(value))

  fun putIdsRequest(
    value: ByteArray,
  ) = R.putIds.resolveParameters(
    data = value,
  )

  @RequiredTapVersion(min = "1.0")
  fun getConfig() = context.serviceCallRunner.toCall(getConfigRequest())

  fun getConfigRequest() = R.getConfig.resolveParameters()

  @RequiredTapVersion(min = "1.0")
  fun putConfig(
    value: LoraConfig,
  ) = context.serviceCallRunner.toCall(putConfigRequest(value))

  /**
   * The LoraConfig value is passed as data, and turning it into a body is left to
   * ConverterMapping.loraConfig in R.putConfig.
   */
  fun putConfigRequest(
    value: LoraConfig,
  ) = R.putConfig.resolveParameters(
    data = value,
  )

  object R {

    // Each get definition here is paired with a put definition using the same path, uri, converter
    // and jsonKey. A value read with getIds or getConfig therefore has the same form that putIds
    // or putConfig sends.
    @JvmField
    val getIds = TapRequestDefinition.create<ByteArray, Unit>(
      TapRequestFrame.MethodType.GET,
      path = "/1024//90",
      uri = "/lora/ids",
      bodyConverter = ConverterMapping.bytes,
      saveMetadata = false,
      sendMetadata = false,
      jsonKey = "wireless.protocols.lora.ids",
    )

    @JvmField
    val putIds = TapRequestDefinition.createWithEmptyResponse<Unit, ByteArray>(
      TapRequestFrame.MethodType.PUT,
      path = "/1024//90",
      uri = "/lora/ids",
      bodyConverter = ConverterMapping.bytes,
      saveMetadata = false,
      sendMetadata = false,
      jsonKey = "wireless.protocols.lora.ids",
    )

    @JvmField
    val getConfig = TapRequestDefinition.create<LoraConfig, Unit>(
      TapRequestFrame.MethodType.GET,
      path = "/1024//91",
      uri = "/lora/config",
      bodyConverter = ConverterMapping.loraConfig,
      saveMetadata = false,
      sendMetadata = false,
      jsonKey = "wireless.protocols.lora.config",
    )

    @JvmField
    val putConfig = TapRequestDefinition.createWithEmptyResponse<Unit, LoraConfig>(
      TapRequestFrame.MethodType.PUT,
      path = "/1024//91",
      uri = "/lora/config",
      bodyConverter = ConverterMapping.loraConfig,
      saveMetadata = false,
      sendMetadata = false,
      jsonKey = "wireless.protocols.lora.config",
    )
  }
}
