/*
 * Wraps a device response frame, made of a status code plus raw data bytes, and turns it into a
 * typed body on demand. Every body read is gated by successful(), which throws DeviceResponseError
 * unless the code is a success value. body() decodes with the decoder given at construction or
 * through setDecoder and caches the result, falling back to the raw bytes when there is no
 * decoder. Companion factories build a frame by placing the status byte in front of the data, and
 * the Parcelable support carries only the low status byte and the data.
 */
package com.gartaria.android.device.device.impl.response

import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.core.buffer.ByteArrayHelper
import com.gartaria.android.core.util.Helper
import com.gartaria.android.device.device.impl.TapError

import kotlin.jvm.JvmStatic

  class TapResponse<DataType> : Parcelable {
     private val frame: TapResponseFrame
     /**
      * Cached decoded body; once it is non-null, body() returns it without decoding again.
      * Factories may also preset it directly.
      */
     var body: DataType? = null
    private var decoder: BodyConverter<DataType>? = null


    constructor(frame: TapResponseFrame) {
        this.frame = frame
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A non-successful status throws before the cache is checked, even when body was preset.
     */
    @Throws(ResponseError::class)
    fun body(): DataType {
        this.successful()
        if (body == null) {
            if (decoder != null) {
                body = body(decoder!!)
            } else {
                body = rawBody() as DataType
            }
        }
        return body as DataType
    }

    @Throws(DeviceResponseError::class, UnexpectedResponseBodyException::class)
    fun <T> body(decoder: BodyConverter<T>?): T {
        this.successful()
        try {
            Log.v(TapResponse.TAG, "Decoding message: " + this)
            return decoder!!.decode(rawBody())
        } catch (e: Exception) {
            Log.e(TapResponse.TAG, "Cannot get body: " + e.message, e)
            throw TapError.cannotDecodeResponseBody(this, e)
        }

    }

    fun rawBody(): ByteArray {
        return frame.data
    }

    fun hasBody(): Boolean {
        return rawBody().size > 0
    }

    fun codeRet(): UInt {
        return frame.status
    }

    /**
     * Keeps only the low byte of the frame status; for example, 0x145 (325) gives 0x45 (69).
     * codeRet() returns the unmasked value.
     */
    val status: UInt
        get() {
            return frame.status and 0xFFu
        }

    val statusInt: Int
        get() = frame.status.toInt() and 0xFF

    override fun toString(): String {
        return StringBuilder()
            .append("ResponseMessage[codeRet=\"")
            .append(codeRet().toUByte().toString())
            .append("\";data=\"")
            .append(if (hasBody()) Helper.ByteArrayToHexString(rawBody()) else "NO DATA")
            .append("\"]")
            .toString()
    }

    val isSuccessful: Boolean
        get() = when (codeRet()) {
            0u,  // Success
            65u,  // CREATED
            66u,  // DELETED
            68u,  // UDPATED
            69u -> true
            else -> false
        }

    fun setDecoder(decoder: BodyConverter<DataType>?) {
        this.decoder = decoder
    }

    @Throws(UnexpectedCodeRetException::class)
    fun assertCodeRetEquals(codeRet: Int) {
        // Compares against the masked status, so a negative argument such as -1 (4294967295 as
        // UInt) can never match.
        if(this.status != codeRet.toUInt()){
            throw UnexpectedCodeRetException(this.codeRet().toInt(), codeRet)
        }
    }
    @Throws(DeviceResponseError::class)
    fun successful() {
        if (!this.isSuccessful) {
            throw toError()
        }
    }
    fun toError(): DeviceResponseError {
        return DeviceResponseError(this)
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val response1 = o as TapResponse<*>

        // The cached body and the decoder take part, so two responses on the same frame stop being
        // equal once only one of them has decoded its body.
        if (frame != response1.frame) return false
        if (body != response1.body) return false
        return if (decoder != null) decoder == response1.decoder else response1.decoder == null

    }

    override fun hashCode(): Int {
        var result = frame.hashCode()
        result = 31 * result + (body?.hashCode() ?: 0)
        result = 31 * result + if (decoder != null) decoder!!.hashCode() else 0
        return result
    }

    /**
     * The first byte is the status and the rest is the data; for example, [0x45, 0x01] gives
     * status 69 and data [0x01]. An empty array fails at data[0].
     */
    constructor(data: ByteArray) : this(
        codeRet = data[0].toUByte().toUInt(),
        data = ByteArrayHelper.subarray(data, 1)
    )

    constructor(codeRet: Byte, data: ByteArray?, decoder: BodyConverter<DataType>?) : this(
        frame = TapResponseFrame(codeRet.toUByte().toUInt(), data!!)
    ) {
        this.decoder = decoder
    }
    constructor(codeRet: UInt, data: ByteArray ) : this(TapResponseFrame(codeRet, data))

    /**
     * Mirrors writeToParcel: one status byte, then the data, with null read back as empty. No
     * decoder or body is restored, so setDecoder is needed before body() can decode.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte().toUByte().toUInt(),
        parcel.createByteArray() ?: ByteArray(0)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(frame.status.toByte())
        parcel.writeByteArray(frame.data)
    }

    fun tapRequestFrame(): TapResponseFrame {
        return frame
    }

    // 161: resource not implemented
    @Throws(ResponseError::class)
    fun bodyOrNull(): DataType? {
        // Code 161 (not implemented) yields null before the success check; any other non-success
        // code still throws from body().
        if (status == 161u) {
            return null
        }
        return body()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TapResponse<*>> =
            object : Parcelable.Creator<TapResponse<*>> {
                override fun createFromParcel(`in`: Parcel): TapResponse<*> {
                    return TapResponse<Any>(`in`)
                }

                override fun newArray(size: Int): Array<TapResponse<*>?> {
                    return arrayOfNulls(size)
                }
            }
        private const val TAG = "ResponseMessage"

        @JvmStatic
        fun <T> create(codeRet: Byte, data: ByteArray?, decoder: BodyConverter<T>?):TapResponse<T>{
            var frame = byteArrayOf(codeRet)
            frame = ByteArrayHelper.append(frame, data)
            val response = TapResponse<T>(frame)
            response.setDecoder(decoder)
            return response
        }

        @JvmStatic
        fun create(codeRet: UInt): TapResponse<ByteArray>{
            return TapResponse<ByteArray>(codeRet, ByteArray(0))
        }

        @JvmStatic
        fun <T> create(codeRet: UInt, data: T): TapResponse<T>{
            // toByte keeps only the low byte of codeRet. Only ByteArray data is appended to the
            // frame; for other types the frame holds the status alone, and the preset body is what
            // body() returns.
            var frame = byteArrayOf(codeRet.toByte())
            if(data is ByteArray){
                frame = ByteArrayHelper.append(frame,data)
            }
            val response = TapResponse<T>(frame)
            response.body = data
            return response
        }

        @JvmStatic
        fun <T> SUCCESS(data: T): TapResponse<T> {
            return TapResponse.create(0u, data)
        }

        @JvmStatic
        fun SUCCESS(): TapResponse<ByteArray> {
            return TapResponse.create(0u)
        }

        @JvmStatic
        fun ERROR(errorCode: UInt): TapResponse<ByteArray> {
            return TapResponse.create(errorCode)
        }

        @JvmStatic
        fun <T> GET(data: T): TapResponse<T> {
            return TapResponse.create(69u, data)
        }
    }

}
