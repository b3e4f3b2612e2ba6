/*
 * Registers canned replies on a MockProtocol so tests can fake a device: request definitions
 * become request frames, and typed values become response frames. Most helpers hand a frame pair
 * to mapResponse. mapResponseAnyBody and mapMultiRequest instead register a byte filter plus a
 * ResponseBuilder, both of which decode incoming bytes with tapRequestConverter. The multi-request
 * builder looks up adapters when a request arrives, so it answers sub-requests with whatever has
 * been mapped by then.
 */
package com.gartaria.android.device.testing

import com.gartaria.android.communication.client.api.ResultCode
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.communication.client.impl.model.content
import com.gartaria.android.communication.client.impl.model.error
import com.gartaria.android.communication.client.impl.model.toLogString
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.communication.client.impl.testing.MockProtocol.ResponseBuilder
import com.gartaria.android.core.filter.Filter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.api.service.definition.InterfaceService
import com.gartaria.android.device.device.impl.converter.readMultiRequestFrame
import com.gartaria.android.device.device.impl.converter.writeMultiResponseFrame
import com.gartaria.android.device.device.impl.model.MultiResponseFrame
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

/**
 * Maps all three login variants to status 0 by header only, so any credentials succeed.
 */
fun MockProtocol.mapLoginSuccessful(): MockProtocol {
    mapResponseAnyBody(InterfaceService.R.login, 0)
    mapResponseAnyBody(InterfaceService.R.loginWithHash, 0)
    mapResponseAnyBody(InterfaceService.R.loginWithUID, 0)
    return this
}

fun <T> MockProtocol.mapResponseError(
    def: TapRequestDefinition<T, Unit>,
    status: Int
) {
    // The error frame carries only the status, so the definition's response type never gets
    // encoded.
    val tapRequestFrame = def.resolveParameters().toFrame()
    mapResponse(tapRequestFrame, TapResponseFrame.error(status))
}

fun <ResponseType> MockProtocol.mapResponse(
    def: TapRequestDefinition<ResponseType, Unit>,
    responseBody: ResponseType,
    status: Int = ResultCode.CONTENT
): MockProtocol {
    val tapRequestFrame = def.resolveParameters().toFrame()
    // Throws when the definition has no body converter, because the typed body cannot be turned
    // into bytes without one.
    val bytes = def.responseBodyConverter?.encode(responseBody)
        ?: throw Exception("responseBodyConverter is required for request $def")
    val tapResponseFrame = TapResponseFrame(
        status.toUInt(),
        bytes
    )
    mapResponse(tapRequestFrame, tapResponseFrame)
    return this
}

fun MockProtocol.mapResponse(
    def: TapRequestDefinition<Unit, Unit>,
    status: Int = ResultCode.CONTENT
): MockProtocol {
    // Answers a Unit-typed definition with an empty payload and the given status, CONTENT by
    // default.
    val tapRequestFrame = def.resolveParameters().toFrame()
    val tapResponseFrame = TapResponseFrame(
        status.toUInt(),
        ByteArray(0)
    )
    mapResponse(tapRequestFrame, tapResponseFrame)
    return this
}


fun MockProtocol.resolve(
    frame: TapRequestFrame
): TapResponseFrame {
    // Encodes the frame, resolves it through the byte-level lookup and decodes the reply, so a
    // test gets the same frames a client would.
    return tapResponseConverter.decode(resolve(tapRequestConverter.encode(frame)))
}

fun MockProtocol.mapUnresolvedFrameToNotImplementedTapError(): MockProtocol {
    val notImplementedError = TapResponseFrame.error(ResultCode.NOT_IMPLEMENTED)
    // Replaces the fallback for unmatched bytes; the request is ignored and every miss gets the
    // same NOT_IMPLEMENTED frame.
    onUnresolvedFrame = object : ResponseBuilder {
        override fun adapt(request: ByteArray): ByteArray {
            return tapResponseConverter.encode(notImplementedError)
        }
    }
    return this;
}

fun MockProtocol.mapMultiRequest(): MockProtocol {
        // Handle multi request - and redirect response to other mapped requests in the mockProtocol
        mapResponse(object : Filter<ByteArray> {
            override fun isFiltered(it: ByteArray): Boolean {
                try {
                    val decodedRequest = tapRequestConverter.decode(it)
                    val header = decodedRequest.header
                    val pathRef = header.path
                    val isSamePath =
                        pathRef.toLogString() == InterfaceService.R.executeMultiRequestFrame.path
                    val isSameMethod =
                        header.methodType == InterfaceService.R.executeMultiRequestFrame.method
                    // Returns false only when both the method and the path match
                    // executeMultiRequestFrame; the path is compared through its log string.
                    return !(isSameMethod && isSamePath)
                } catch (e: Exception) {
                    // Bytes that fail to decode count as filtered, so malformed input never
                    // reaches the multi-request builder.
                    return true;
                }
            }
        }, object : ResponseBuilder {
            override fun adapt(request: ByteArray): ByteArray {
                val decodedRequest = tapRequestConverter.decode(request)
                val multiRequestFrame = TapStreamReader(
                        decodedRequest.payload
                    ).readMultiRequestFrame()
                val multiResponseFrame = MultiResponseFrame(
                    multiRequestFrame.requests.map {
                        // Each sub-request is re-encoded and matched against the other registered
                        // filters, and its adapter is called with an empty array, so builders that
                        // read the request bytes see nothing; unmatched sub-requests get
                        // NOT_IMPLEMENTED.
                        findAdapter(
                            tapRequestConverter.encode(it.request)
                        )?.adapt(ByteArray(0))
                            ?: tapResponseConverter.encode(
                                TapResponseFrame.error(ResultCode.NOT_IMPLEMENTED)
                            )
                    }.map {
                        tapResponseConverter.decode(it)
                    }.map {
                        // The item length is the data size plus one; a 4-byte body gives 5.
                        MultiResponseFrame.ResponseItem(
                            it.data.size.toUInt() + 1u,
                            it
                        )
                    }
                )
                val encodedBodyResponse =
                    TapStreamWriter().writeMultiResponseFrame(multiResponseFrame).toBytes()
                // All the items are returned together as the payload of one CONTENT frame.
                return tapResponseConverter.encode(
                    TapResponseFrame.content(
                        encodedBodyResponse
                    )
                )
            }
        })
        return this;
    }

fun <T> MockProtocol.mapResponseAnyBody(
    def: TapRequestDefinition<Unit, T>,
    status: Int = ResultCode.CHANGED
): MockProtocol {
    val tapRequestFrame = def.resolveParameters().toFrame()
    return mapResponseAnyBody(
        tapRequestFrame,
        status
    )
}

/**
 * Matches any request whose header log string equals this frame's header, ignoring the payload;
 * the default status is CHANGED.
 */
fun MockProtocol.mapResponseAnyBody(
    tapRequestFrame: TapRequestFrame,
    status: Int = ResultCode.CHANGED
): MockProtocol {
    val tapResponseFrame = TapResponseFrame(
        status.toUInt(),
        ByteArray(0)
    )
    // Encoded once at registration, so every matching request receives this same byte array.
    val tapResponseFrameBytes = tapResponseConverter.encode(tapResponseFrame)
    mapResponse(object : Filter<ByteArray> {
        override fun isFiltered(it: ByteArray): Boolean {
            return try {
                val decodedRequest = tapRequestConverter.decode(it)
                decodedRequest.header.toLogString() != tapRequestFrame.header.toLogString()
            } catch (e: Exception) {
                true
            }
        }
    }, object : ResponseBuilder {
        override fun adapt(request: ByteArray): ByteArray {
            return tapResponseFrameBytes
        }
    })
    return this
}

fun <ResponseType> MockProtocol.mapResponse(
    def: TapRequestDefinition<ResponseType, Unit>,
    tapResponseFrame: TapResponseFrame
): MockProtocol {
    // Registers a response frame that is already built, for cases where the status or body is set
    // by hand.
    val tapRequestFrame = def.resolveParameters().toFrame()
    mapResponse(tapRequestFrame, tapResponseFrame)
    return this
}
