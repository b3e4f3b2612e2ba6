/*
 * Models a request frame: a header with a method (GET, POST or PUT) and a path of object, instance
 * and resource ids, followed by raw payload bytes. create and get build frames from a path string
 * that fromString parses, so a bad path fails at construction. asApduModel encodes the frame with
 * TapStreamWriter and wraps those bytes in an APDU request whose lc is the encoded length. The
 * toLogString helpers print the method and path in the short "/1024//4" form, while toString gives
 * the full dump with the payload in hex.
 */
package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import com.gartaria.android.communication.client.impl.converter.writeTapRequestFrame
import com.gartaria.android.core.hexstr
import com.gartaria.android.core.kaitai.TapStreamWriter

class TapRequestFrame (
        var header: Header,
        var payload: ByteArray
) {

    /**
     * The method and target path of a request; equals compares both, with Path compared field by
     * field.
     */
    class Header (
        var methodType: MethodType,
        var path : Path
    ) {
        
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Header

            if (methodType != other.methodType) return false
            if (path != other.path) return false

            return true
        }


        
        override fun toString(): String {
            return (
                    "Header[ methodType: " +
                            methodType.rawValue.toString() +
                            ", path: " +
                            path.toString() +
                            ",  ]"
            )
        }

        companion object {
        }
    }

    /**
     * Each id defaults to 0. fromString also reads an empty segment as 0, and toLogString prints
     * an instance id of 0 as an empty segment.
     */
    class Path (
        var objectId: UInt = 0u,
        var objectInstanceId: UInt = 0u,
        var resourceId: UInt = 0u
    ) {
        
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Path

            if (objectId != other.objectId) return false
            if (objectInstanceId != other.objectInstanceId) return false
            if (resourceId != other.resourceId) return false

            return true
        }


        companion object {
        }
    }

    /**
     * Each constant carries the number used on the wire, exposed through asRawValue; from maps a
     * number back to a constant through EnumHelper.
     */
    enum class MethodType(var rawValue: UInt): RawValuable {
        GET(1u), POST(2u), PUT(3u);

        override fun asRawValue(): UInt = rawValue
        
        companion object {
            @JvmStatic
            fun from(rawValue: Long) = from(rawValue.toInt().toUInt())
            
            @JvmStatic
            fun from(rawValue: UInt) = EnumHelper.fromRawValue(rawValue, MethodType::class)
        }
    }

    
    /**
     * The payload is compared by content, so frames built from separate arrays with the same bytes
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TapRequestFrame

        if (header != other.header) return false
        if (payload != null) {
            if (other.payload == null) return false
            if (!payload!!.contentEquals(other.payload)) return false
        } else if (other.payload != null) return false

        return true
    }

    
    override fun toString(): String {
        return (
                "TapRequestFrame[ header: " +
                        header.toString() +
                        ", payload: " +
                        (payload
                                ?.hexstr
                                )
                        +
                        ",  ]"
        )
    }

    companion object {
    }
}

/**
 * The path is parsed here, so a malformed path throws before any frame exists; the payload
 * defaults to an empty array.
 */
fun TapRequestFrame.Companion.create(
    method: TapRequestFrame.MethodType,
    path: String,
    payload: ByteArray = ByteArray(0)
): TapRequestFrame = TapRequestFrame(TapRequestFrame.Header(method, TapRequestFrame.Path.fromString(path)), payload)

/**
 * A GET request on the path, such as "/1024//4".
 */
fun TapRequestFrame.Companion.get(path: String, payload: ByteArray = ByteArray(0)): TapRequestFrame =
    create(TapRequestFrame.MethodType.GET, path, payload)

/**
 * Parses "/objectId/objectInstanceId/resourceId"; an empty id, as in "/1024//4", is 0.
 */
fun TapRequestFrame.Path.Companion.fromString(path: String): TapRequestFrame.Path {
    // Trace for "/1024//4": trim gives "1024//4", split gives ["1024", "", "4"], and the map gives
    // [1024, 0, 4]. A segment that is not an unsigned number makes toUInt throw
    // NumberFormatException.
    val ids = path.trim('/').split("/").map { if (it.isEmpty()) 0u else it.toUInt() }
    // Any other count is rejected: "/1024/4" yields two ids, and "/" yields one, because an empty
    // string splits to [""], which maps to [0].
    if (ids.size != 3) {
        throw IllegalArgumentException("Invalid path \"$path\": expected /objectId/objectInstanceId/resourceId")
    }
    return TapRequestFrame.Path(ids[0], ids[1], ids[2])
}

/**
 * The path in its "/1024//4" form, with an instance id of 0 left empty.
 */
fun TapRequestFrame.Path.toLogString(): String =
    "/$objectId/${if (objectInstanceId == 0u) "" else objectInstanceId.toString()}/$resourceId"

/**
 * Produces, for example, "GET /1024//4".
 */
fun TapRequestFrame.Header.toLogString(): String = "${methodType.name} ${path.toLogString()}"

fun TapRequestFrame.toLogString(): String = header.toLogString()

/**
 * Wraps the encoded frame as the data of an APDU.
 */
fun TapRequestFrame.asApduModel(): ApduRequest {
    // The frame is encoded first so that its byte count can fill lc.
    val frame = TapStreamWriter().writeTapRequestFrame(this).toBytes()
    // CLA, P1 and P2 come from the TapApduRequest defaults, and INS marks the command as a TAP
    // request.
    return ApduRequest(
        ApduRequest.Header(
            cla = TapApduRequest.Default.CLA.rawValue,
            ins = TapApduRequest.MethodType.TAP_REQUEST.rawValue,
            p1 = TapApduRequest.Default.P1.rawValue,
            p2 = TapApduRequest.Default.P2.rawValue,
            lc = frame.size.toUInt()
        ),
        frame
    )
}
