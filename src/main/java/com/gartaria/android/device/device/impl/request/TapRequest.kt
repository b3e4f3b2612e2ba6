/*
 * Pairs a request definition with a body and path parameters, and produces either a frame or an
 * identifying string. The path is re-resolved on every call, so changes to pathParameters or body
 * show up in the next frame.
 */
package com.gartaria.android.device.device.impl.request

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.create

open class TapRequest<ResponseBodyType, RequestBodyType>(
    val definition: TapRequestDefinition<ResponseBodyType, RequestBodyType>,
    var body: RequestBodyType?,
    var pathParameters: Map<String, UInt>
) {
  /**
   * Replaces every "{key}" with its number. For example, "/node/{id}/x" with id=7u becomes
   * "/node/7/x". Placeholders with no entry stay literal.
   */
  fun resolvedPath(): String {
    var path = definition.path
    for ((key, value) in pathParameters) {
      path = path.replace("{${key}}", value.toString())
    }
    return path
  }

  /**
   * Built from the method and resolved path only, so requests differing only in body share an id.
   */
  val id: String
    get() {
      return "${definition.method} ${resolvedPath()}"
    }

  fun toFrame(): TapRequestFrame {
    return TapRequestFrame.create(definition.method, resolvedPath(), encodeBody())
  }

  /**
   * Returns an empty array when the body is null, when there is no converter, or when the
   * converter returns null.
   */
  fun encodeBody(): ByteArray {
    if (body == null) {
      return byteArrayOf()
    }
    val converter: BodyConverter<RequestBodyType>?  = definition.requestBodyConverter as BodyConverter<RequestBodyType>?
    if (converter != null) {
      return converter.encode(body!!) ?: byteArrayOf()
    }
    else {
      return byteArrayOf()
    }
  }

  override fun toString(): String {
    // Shows the alias when present, otherwise the path, followed by the unresolved template path.
    return (definition.method.toString()).uppercase()+" "+(definition.pathAlias ?: definition.path)+" (${definition.path}) "+ body
  }
}
