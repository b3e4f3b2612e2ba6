/*
 * Exposes device JVM requests for clearing and appending code and for reading and writing a
 * profile id. Each public method builds its request from a shared definition in R and runs it
 * through context.serviceCallRunner.toCall. None of the paths carry placeholders, so the
 * ...Request methods pass either data or nothing.
 */
package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

class JvmService(val context: TapServiceContext) {

  /**
   * clearCode and appendCode are annotated with a minimum of 1.90, higher than the 1.0 on the
   * profile-id methods.
   */
  @RequiredTapVersion(min = "1.90")
  fun clearCode() = context.serviceCallRunner.toCall(clearCodeRequest())

  fun clearCodeRequest() = R.clearCode.resolveParameters()

  @RequiredTapVersion(min = "1.90")
  fun appendCode(
    value: ByteArray,
  ) = context.serviceCallRunner.toCall(appendCodeRequest(value))

  fun appendCodeRequest(
    value: ByteArray,
  ) = R.appendCode.resolveParameters(
    data = value,
  )

  @RequiredTapVersion(min = "1.0")
  fun getProfileId() = context.serviceCallRunner.toCall(getProfileIdRequest())

  fun getProfileIdRequest() = R.getProfileId.resolveParameters()

  @RequiredTapVersion(min = "1.0")
  fun putProfileId(
    key: UInt,
  ) = context.serviceCallRunner.toCall(putProfileIdRequest(key))

  fun putProfileIdRequest(
    key: UInt,
  ) = R.putProfileId.resolveParameters(
    data = key,
  )

  object R {

    // Uses POST with no body and no converter, on the same path and uri as appendCode. Its jsonKey
    // is null, unlike every other definition in this file.
    @JvmField
    val clearCode = TapRequestDefinition.create<Unit, Unit>(
      TapRequestFrame.MethodType.POST,
      path = "/1024//74",
      uri = "/jvm/code",
      saveMetadata = false,
      sendMetadata = false,
      jsonKey = null,
    )

    @JvmField
    val appendCode = TapRequestDefinition.createWithEmptyResponse<Unit, ByteArray>(
      TapRequestFrame.MethodType.PUT,
      path = "/1024//74",
      uri = "/jvm/code",
      bodyConverter = ConverterMapping.bytes,
      saveMetadata = false,
      sendMetadata = false,
      jsonKey = "jvm.code",
    )

    // getProfileId and putProfileId share path, uri, uint16 converter and jsonKey, differing only
    // in method type and factory.
    @JvmField
    val getProfileId = TapRequestDefinition.create<UInt, Unit>(
      TapRequestFrame.MethodType.GET,
      path = "/1024//66",
      uri = "/jvm/profile-id",
      bodyConverter = ConverterMapping.uint16,
      saveMetadata = false,
      sendMetadata = false,
      jsonKey = "jvm.profileId",
    )

    @JvmField
    val putProfileId = TapRequestDefinition.createWithEmptyResponse<Unit, UInt>(
      TapRequestFrame.MethodType.PUT,
      path = "/1024//66",
      uri = "/jvm/profile-id",
      bodyConverter = ConverterMapping.uint16,
      saveMetadata = false,
      sendMetadata = false,
      jsonKey = "jvm.profileId",
    )
  }
}
