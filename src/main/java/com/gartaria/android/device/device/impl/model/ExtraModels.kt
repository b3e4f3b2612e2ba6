/*
 * Extension helpers that turn a Command into a TapRequestFrame, wrap such a frame as a
 * multi-request item, judge response status, and convert versions to and from dotted strings. A
 * frame built by fromCommand can be passed to fromTapRequestFrame, and the multi-response check
 * applies the single-frame check to each item.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.communication.client.impl.model.fromString
import com.gartaria.android.device.device.impl.request.Command

// Status codes below 0x80 are success codes
fun TapResponseFrame.isSuccessful(): Boolean {
  // Shifting right by 7 leaves zero only when bit 7 and all higher bits are clear, so 0x7F passes
  // while 0x80 and 0x100 fail.
  return (status shr 7) == 0u
}

fun MultiResponseFrame.isSuccessful(): Boolean {
  for (responseItem in responses) {
    if (!responseItem.response.isSuccessful()) return false
  }
  // Reached with no failing item, so an empty response list also counts as successful.
  return true
}

/**
 * requestLen is the payload size plus 7, e.g. a 3-byte payload gives 10.
 */
fun MultiRequestFrame.RequestItem.Companion.fromTapRequestFrame(
  tapRequest: TapRequestFrame,
  expectedCode: UInt = MultiRequestFrame.ExpectedResponseStatus.SUCCESS.rawValue
): MultiRequestFrame.RequestItem = MultiRequestFrame.RequestItem(
  requestLen = (tapRequest.payload.size + 7).toUInt(),
  request = tapRequest,
  expectedResponseStatus = expectedCode
);

public fun TapVersion.toSemantiqueVersionString() = "$major.$minor.$patch"

/**
 * Missing parts become 0, so "2.5" gives 2.5.0; parts past the third are ignored, and a part that
 * is not an unsigned number makes toUInt throw.
 */
public fun TapVersion.Companion.fromString(v: String): TapVersion {
  val versionArray = v.split(".")
  return TapVersion(
    major = if (versionArray.isNotEmpty()) versionArray[0].toUInt() else 0u,
    minor = if (versionArray.size >= 2) versionArray[1].toUInt() else 0u,
    patch = if (versionArray.size >= 3) versionArray[2].toUInt() else 0u,
  )
}

public fun TapRequestFrame.Companion.fromCommand(command: Command): TapRequestFrame {
  val path = TapRequestFrame.Path.fromString(command.command)
  val header = TapRequestFrame.Header(
    methodType = command.method,
    path = path,
  )
  // A null command payload becomes an empty array, so the frame never carries null data.
  val data: ByteArray = when (val data = command.data) {
    null -> byteArrayOf()
    else -> data
  }

  return TapRequestFrame(header, payload = data)
}
