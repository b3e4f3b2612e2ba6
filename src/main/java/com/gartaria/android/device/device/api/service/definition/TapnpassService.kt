package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.model.AdpControlIn
import com.gartaria.android.device.device.impl.model.AdpControlOut
import com.gartaria.android.device.device.impl.model.AdpStats
import com.gartaria.android.device.device.impl.model.TapnpassProtocolConfiguration
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

/**
 * Methods marked 1.51 need newer device firmware than the 1.0 ones; the annotation records the
 * minimum version and the build methods do not check it themselves.
 */
class TapnpassService(val context: TapServiceContext) {

  /**
   * Calls tapnpass protocol-configuration get endpoint.
   * Gets protocol-configuration.
   */
  @RequiredTapVersion(min = "1.0")
  fun getProtocolConfiguration(): TapCall<TapnpassProtocolConfiguration, Unit> {
    val request = getProtocolConfigurationRequest()
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates tapnpass protocol-configuration get endpoint request.
   */
  fun getProtocolConfigurationRequest(): TapRequest<TapnpassProtocolConfiguration, Unit> {
    return R.getProtocolConfiguration.resolveParameters()
  }

  /**
   * Calls tapnpass protocol-configuration set endpoint.
   * Sets protocol-configuration.
   */
  @RequiredTapVersion(min = "1.0")
  fun setProtocolConfiguration(value: TapnpassProtocolConfiguration): TapCall<Unit, TapnpassProtocolConfiguration> {
    val request = setProtocolConfigurationRequest(value)
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates tapnpass protocol-configuration set endpoint request.
   */
  fun setProtocolConfigurationRequest(value: TapnpassProtocolConfiguration): TapRequest<Unit, TapnpassProtocolConfiguration> {
    return R.setProtocolConfiguration.resolveParameters(
        value
    )
  }

  /**
   * Calls tapnpass protocol-configuration put endpoint.
   * Sets protocol-configuration.
   */
  @RequiredTapVersion(min = "1.0")
  fun putProtocolConfiguration(value: TapnpassProtocolConfiguration): TapCall<Unit, TapnpassProtocolConfiguration> {
    val request = putProtocolConfigurationRequest(value)
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates tapnpass protocol-configuration put endpoint request.
   */
  fun putProtocolConfigurationRequest(value: TapnpassProtocolConfiguration): TapRequest<Unit, TapnpassProtocolConfiguration> {
    return R.putProtocolConfiguration.resolveParameters(
        value
    )
  }

  /**
   * Calls tapnpass status get endpoint.
   * Gets interface status.
   */
  @RequiredTapVersion(min = "1.0")
  fun getStatus(): TapCall<AdpStats, Unit> {
    val request = getStatusRequest()
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates tapnpass status get endpoint request.
   */
  fun getStatusRequest(): TapRequest<AdpStats, Unit> {
    return R.getStatus.resolveParameters()
  }

  /**
   * Calls tapnpass action endpoint.
   * Send action to interface.
   *
   * @param data action type
   */
  @Deprecated("postAction is deprecated")
  @RequiredTapVersion(min = "1.0")
  fun postAction(data: ByteArray): TapCall<Unit, ByteArray> {
    val request = postActionRequest(data)
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates tapnpass action endpoint request.
   *
   * @param data action type
   */
  fun postActionRequest(data: ByteArray): TapRequest<Unit, ByteArray> {
    return R.postAction.resolveParameters(
        data
    )
  }

  /**
   * Calls tapnpass get control in endpoint.
   * Gets TapnPass control property from device in
   */
  @RequiredTapVersion(min = "1.51")
  fun getControlIn(): TapCall<AdpControlIn, Unit> {
    val request = getControlInRequest()
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates tapnpass get control in endpoint request.
   */
  fun getControlInRequest(): TapRequest<AdpControlIn, Unit> {
    return R.getControlIn.resolveParameters()
  }

  /**
   * Calls tapnpass set control in endpoint.
   * Send TapnPass control property to device.
   */
  @RequiredTapVersion(min = "1.51")
  fun setControlIn(data: AdpControlIn): TapCall<Unit, AdpControlIn> {
    val request = setControlInRequest(data)
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates tapnpass set control in endpoint request.
   */
  fun setControlInRequest(data: AdpControlIn): TapRequest<Unit, AdpControlIn> {
    return R.setControlIn.resolveParameters(
        data
    )
  }

  /**
   * Calls tapnpass get control out endpoint.
   * Gets TapnPass control property from device out
   */
  @RequiredTapVersion(min = "1.51")
  fun getControlOut(): TapCall<AdpControlOut, Unit> {
    val request = getControlOutRequest()
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates tapnpass get control out endpoint request.
   */
  fun getControlOutRequest(): TapRequest<AdpControlOut, Unit> {
    return R.getControlOut.resolveParameters()
  }

  /**
   * Calls tapnpass set control out endpoint.
   * Gets (after having sent it) response of TapnPass control property from device.
   */
  @RequiredTapVersion(min = "1.51")
  fun setAdpControlOut(data: AdpControlOut): TapCall<AdpControlOut, AdpControlOut> {
    // The returned call carries an AdpControlOut result, so callers should read the reply rather
    // than assume the sent value was applied.
    val request = setAdpControlOutRequest(data)
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates tapnpass set control out endpoint request.
   */
  fun setAdpControlOutRequest(data: AdpControlOut): TapRequest<AdpControlOut, AdpControlOut> {
    return R.setAdpControlOut.resolveParameters(
        data
    )
  }

  /**
   * Endpoint definitions used by this service.
   */
  object R {

    /**
     * All three protocol-configuration definitions share one path and the reversed converter; the
     * GET must decode with the same converter the POST and PUT encode with, or a value read back
     * will not match the one written.
     */
    @JvmField
    val getProtocolConfiguration: TapRequestDefinition<TapnpassProtocolConfiguration, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET,
        "/1027//21",
        "/tapnpass/protocol-configuration",
        ConverterMapping.reversedTapnpassProtocolConfiguration,
        false,
        false,
        null
    )

    /**
     * POST and PUT target the same path with the same body; the device, not this class, decides
     * whether they differ, so both methods are kept as separate calls.
     */
    @JvmField
    val setProtocolConfiguration: TapRequestDefinition<Unit, TapnpassProtocolConfiguration> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.POST,
        "/1027//21",
        "/tapnpass/protocol-configuration",
        ConverterMapping.reversedTapnpassProtocolConfiguration,
        false,
        false,
        null
    )

    @JvmField
    val putProtocolConfiguration: TapRequestDefinition<Unit, TapnpassProtocolConfiguration> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.PUT,
        "/1027//21",
        "/tapnpass/protocol-configuration",
        ConverterMapping.reversedTapnpassProtocolConfiguration,
        false,
        false,
        null
    )

    @JvmField
    val getStatus: TapRequestDefinition<AdpStats, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET,
        "/1027//36",
        "/tapnpass/status",
        ConverterMapping.adpStats,
        false,
        false,
        null
    )

    /**
     * The body is sent as raw bytes with no validation here, so the caller must supply the action
     * encoding the device expects.
     */
    @JvmField
    val postAction: TapRequestDefinition<Unit, ByteArray> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.POST,
        "/1027//39",
        "/tapnpass/action",
        ConverterMapping.bytes,
        false,
        false,
        null
    )

    @JvmField
    val getControlIn: TapRequestDefinition<AdpControlIn, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET,
        "/1027//41",
        "/tapnpass/control-in",
        ConverterMapping.adpControlIn,
        false,
        false,
        null
    )

    /**
     * Control-in reads and writes share the "/1027//41" path and converter, so a value fetched by
     * getControlIn can be sent back unchanged.
     */
    @JvmField
    val setControlIn: TapRequestDefinition<Unit, AdpControlIn> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.POST,
        "/1027//41",
        "/tapnpass/control-in",
        ConverterMapping.adpControlIn,
        false,
        false,
        null
    )

    @JvmField
    val getControlOut: TapRequestDefinition<AdpControlOut, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET,
        "/1027//42",
        "/tapnpass/control-out",
        ConverterMapping.adpControlOut,
        false,
        false,
        null
    )

    /**
     * Unlike the other setters, this one uses create with a response converter, so the call
     * returns the device's decoded reply instead of Unit; the same converter is used both ways.
     */
    @JvmField
    val setAdpControlOut: TapRequestDefinition<AdpControlOut, AdpControlOut> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.POST,
        "/1027//42",
        "/tapnpass/control-out",
        ConverterMapping.adpControlOut,
        ConverterMapping.adpControlOut,
        false,
        false,
        null
    )

  }
}
