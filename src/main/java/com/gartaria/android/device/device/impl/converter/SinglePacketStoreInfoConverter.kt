/*
 * Converts SinglePacketStoreInfo through both the stream interface and the body interface. The
 * byte-array overloads wrap the input in a new reader, or start a new writer, and delegate to the
 * stream overloads. Those in turn call the readSinglePacketStoreInfo and
 * writeSinglePacketStoreInfo extensions. The companion keeps one shared instance that is created
 * on first use.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.SinglePacketStoreInfo

open class SinglePacketStoreInfoConverter(): StreamConverter<SinglePacketStoreInfo>, BodyConverter<SinglePacketStoreInfo> {
    companion object {
        /**
         * The instance stays null until instance() is first called. After that the same object is
         * returned.
         */
        var _instance: SinglePacketStoreInfoConverter? = null
        fun instance(): SinglePacketStoreInfoConverter {
             if (_instance == null) {
                _instance = SinglePacketStoreInfoConverter()
            }
            return (_instance!!)
        }
    }

    override fun encode(model: SinglePacketStoreInfo, stream: TapStreamWriter): TapStreamWriter {
        return stream.writeSinglePacketStoreInfo(model)
    }

    override fun decode(stream: TapStreamReader): SinglePacketStoreInfo {
        return stream.readSinglePacketStoreInfo()
    }

    /**
     * Decoding starts at the first byte of rawBodyData.
     */
    override fun decode(rawBodyData: ByteArray): SinglePacketStoreInfo {
        return decode(TapStreamReader(rawBodyData))
    }

    /**
     * Encoding writes into a new empty writer, and toBytes returns what was written.
     */
    override fun encode(model: SinglePacketStoreInfo): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

}
