/*
 * Wraps the per-group device requests. Each public method builds a resolved request from a shared
 * definition in R and passes it to context.serviceCallRunner.toCall. The matching ...Request
 * method returns that resolved request without running it. Every request method fills the
 * {groupId} placeholder from its argument through the params map, and write methods also pass
 * their value as data. Get and put pairs share path, uri, converter and jsonKey, differing only in
 * method type and factory.
 */
package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

class GroupService(val context: TapServiceContext) {

  /**
   * Each operation comes in two steps: the public ...Request builder lets a caller obtain the
   * resolved request without running it, and this method only adds the toCall step.
   */
  @RequiredTapVersion(min = "1.0")
  fun getName(
    groupId: UInt,
  ) = context.serviceCallRunner.toCall(getNameRequest(groupId))

  /**
   * The map key "groupId" is spelled exactly like the {groupId} placeholder in the path and uri of
   * R.getName.
   */
  fun getNameRequest(
    groupId: UInt,
  ) = R.getName.resolveParameters(
    params = mapOf("groupId" to groupId),
  )

  @RequiredTapVersion(min = "1.0")
  fun putName(
    groupId: UInt,
    name: String,
  ) = context.serviceCallRunner.toCall(putNameRequest(groupId, name))

  /**
   * The name goes in as data for the ascii converter of R.putName, while groupId travels only
   * through params.
   */
  fun putNameRequest(
    groupId: UInt,
    name: String,
  ) = R.putName.resolveParameters(
    data = name,
    params = mapOf("groupId" to groupId),
  )

  @RequiredTapVersion(min = "1.0")
  fun changePassword(
    groupId: UInt,
    password: String,
  ) = context.serviceCallRunner.toCall(changePasswordRequest(groupId, password))

  fun changePasswordRequest(
    groupId: UInt,
    password: String,
  ) = R.changePassword.resolveParameters(
    data = password,
    params = mapOf("groupId" to groupId),
  )

  @RequiredTapVersion(min = "1.0")
  fun changePasswordKey(
    groupId: UInt,
    password: ByteArray,
  ) = context.serviceCallRunner.toCall(changePasswordKeyRequest(groupId, password))

  /**
   * Sends the password as raw bytes through the bytes converter. It targets the same path as
   * changePasswordRequest but a different uri and jsonKey.
   */
  fun changePasswordKeyRequest(
    groupId: UInt,
    password: ByteArray,
  ) = R.changePasswordKey.resolveParameters(
    data = password,
    params = mapOf("groupId" to groupId),
  )

  @RequiredTapVersion(min = "1.0")
  fun getSessionLifetime(
    groupId: UInt,
  ) = context.serviceCallRunner.toCall(getSessionLifetimeRequest(groupId))

  fun getSessionLifetimeRequest(
    groupId: UInt,
  ) = R.getSessionLifetime.resolveParameters(
    params = mapOf("groupId" to groupId),
  )

  @RequiredTapVersion(min = "1.0")
  fun putSessionLifetime(
    groupId: UInt,
    value: UInt,
  ) = context.serviceCallRunner.toCall(putSessionLifetimeRequest(groupId, value))

  fun putSessionLifetimeRequest(
    groupId: UInt,
    value: UInt,
  ) = R.putSessionLifetime.resolveParameters(
    data = value,
    params = mapOf("groupId" to groupId),
  )

  @RequiredTapVersion(min = "1.0")
  fun getAlias(
    groupId: UInt,
  ) = context.serviceCallRunner.toCall(getAliasRequest(groupId))

  fun getAliasRequest(
    groupId: UInt,
  ) = R.getAlias.resolveParameters(
    params = mapOf("groupId" to groupId),
  )

  @RequiredTapVersion(min = "1.0")
  fun putAlias(
    groupId: UInt,
    value: UInt,
  ) = context.serviceCallRunner.toCall(putAliasRequest(groupId, value))

  fun putAliasRequest(
    groupId: UInt,
    value: UInt,
  ) = R.putAlias.resolveParameters(
    data = value,
    params = mapOf("groupId" to groupId),
  )

  @RequiredTapVersion(min = "1.0")
  fun create(
    groupId: UInt,
  ) = context.serviceCallRunner.toCall(createRequest(groupId))

  /**
   * Passes no data, matching R.create, which declares Unit for both type arguments and names no
   * bodyConverter.
   */
  fun createRequest(
    groupId: UInt,
  ) = R.create.resolveParameters(
    params = mapOf("groupId" to groupId),
  )

  object R {

    @JvmField
    val getName = TapRequestDefinition.create<String, Unit>(
      TapRequestFrame.MethodType.GET,
      path = "/1025/{groupId}/0",
      uri = "/group/{groupId}/name",
      bodyConverter = ConverterMapping.ascii,
      saveMetadata = false,
      sendMetadata = false,
      jsonKey = "data.profiles[].username",
    )

    // Mirrors getName in path, uri, converter and jsonKey but uses PUT and
    // createWithEmptyResponse, so its first type argument is Unit.
    @JvmField
    val putName = TapRequestDefinition.createWithEmptyResponse<Unit, String>(
      TapRequestFrame.MethodType.PUT,
      path = "/1025/{groupId}/0",
      uri = "/group/{groupId}/name",
      bodyConverter = ConverterMapping.ascii,
      saveMetadata = false,
      sendMetadata = false,
      jsonKey = "data.profiles[].username",
    )

    @JvmField
    val changePassword = TapRequestDefinition.createWithEmptyResponse<Unit, String>(
      TapRequestFrame.MethodType.POST,
      path = "/1025/{groupId}/2",
      uri = "/group/{groupId}/password",
      bodyConverter = ConverterMapping.ascii,
      saveMetadata = false,
      sendMetadata = false,
      jsonKey = "data.profiles[].password",
    )

    // Shares path "/1025/{groupId}/2" with changePassword and is told apart by uri, bodyConverter
    // and jsonKey. Changing that path means changing both definitions.
    @JvmField
    val changePasswordKey = TapRequestDefinition.createWithEmptyResponse<Unit, ByteArray>(
      TapRequestFrame.MethodType.POST,
      path = "/1025/{groupId}/2",
      uri = "/group/{groupId}/password-key",
      bodyConverter = ConverterMapping.bytes,
      saveMetadata = false,
      sendMetadata = false,
      jsonKey = "data.profiles[].key",
    )

    // Both session-lifetime definitions use the uint16 converter for a UInt value, so a value read
    // here is written back in the same encoding by putSessionLifetime.
    @JvmField
    val getSessionLifetime = TapRequestDefinition.create<UInt, Unit>(
      TapRequestFrame.MethodType.GET,
      path = "/1025/{groupId}/4",
      uri = "/group/{groupId}/session-lifetime",
      bodyConverter = ConverterMapping.uint16,
      saveMetadata = false,
      sendMetadata = false,
      jsonKey = "data.profiles[].lifeTime",
    )

    @JvmField
    val putSessionLifetime = TapRequestDefinition.createWithEmptyResponse<Unit, UInt>(
      TapRequestFrame.MethodType.PUT,
      path = "/1025/{groupId}/4",
      uri = "/group/{groupId}/session-lifetime",
      bodyConverter = ConverterMapping.uint16,
      saveMetadata = false,
      sendMetadata = false,
      jsonKey = "data.profiles[].lifeTime",
    )

    @JvmField
    val getAlias = TapRequestDefinition.create<UInt, Unit>(
      TapRequestFrame.MethodType.GET,
      path = "/1025/{groupId}/5",
      uri = "/group/{groupId}/alias",
      bodyConverter = ConverterMapping.uint16,
      saveMetadata = false,
      sendMetadata = false,
      jsonKey = "data.profiles[].alias",
    )

    @JvmField
    val putAlias = TapRequestDefinition.createWithEmptyResponse<Unit, UInt>(
      TapRequestFrame.MethodType.PUT,
      path = "/1025/{groupId}/5",
      uri = "/group/{groupId}/alias",
      bodyConverter = ConverterMapping.uint16,
      saveMetadata = false,
      sendMetadata = false,
      jsonKey = "data.profiles[].alias",
    )

    // Unlike every other definition in this file, create sets sendMetadata to true and names no
    // bodyConverter. Its jsonKey points at the whole data.profiles[] entry rather than one field.
    @JvmField
    val create = TapRequestDefinition.create<Unit, Unit>(
      TapRequestFrame.MethodType.POST,
      path = "/1025/{groupId}/65535",
      uri = "/group/{groupId}/create",
      saveMetadata = false,
      sendMetadata = true,
      jsonKey = "data.profiles[]",
    )
  }
}
