package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import com.gartaria.android.core.getHexstr

/**
 * A request is a header, which holds the method and resource path, plus the raw payload bytes.
 */
class TapRequestFrame (
        var header: Header,
        var payload: ByteArray
) {

    /**
     * Two headers are equal only when both the method and all three path ids match.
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


        
        /**
         * The method is printed as its raw number, so POST appears as 2.
         */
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
     * Addresses a resource by object id, instance id and resource id. All three default to 0.
     */
    class Path (
        var objectId: UInt = 0u,
        var objectInstanceId: UInt = 0u,
        var resourceId: UInt = 0u
    ) {
        
        /**
         * All three ids must match for two paths to be equal.
         */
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
     * The raw values 1 to 3 are the wire codes for the methods, and asRawValue returns them
     * unchanged.
     */
    enum class MethodType(var rawValue: UInt): RawValuable {
        GET(1u), POST(2u), PUT(3u);

        override fun asRawValue(): UInt = rawValue
        
        companion object {
            /**
             * The Long is cut to its low 32 bits and then read as unsigned. For example, 2L gives
             * 2u, and -1L gives 4294967295u, which matches no method.
             */
            @JvmStatic
            fun from(rawValue: Long) = from(rawValue.toInt().toUInt())
            
            @JvmStatic
            fun from(rawValue: UInt) = EnumHelper.fromRawValue(rawValue, MethodType::class)
        }
    }

    
    /**
     * The header is compared with its own equals, and the payload is compared by its byte
     * contents.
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
                                ?.getHexstr()
                                )
                        +
                        ",  ]"
        )
    }

    companion object {
    }
}
