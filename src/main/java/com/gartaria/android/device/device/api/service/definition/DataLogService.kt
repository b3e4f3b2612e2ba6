package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.model.DataLogOption
import com.gartaria.android.device.device.impl.model.SinglePacket
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

/**
 * Each public operation comes in two forms: the plain one wraps its request into a TapCall through
 * context.serviceCallRunner, while the matching *Request method only builds the TapRequest, so
 * callers can batch or inspect it before sending.
 */
class DataLogService(val context: TapServiceContext){
/**
 * Returns the maximum number of packets in data log
 *@return the maximum number of packets
 */
@RequiredTapVersion(min = "1.0")
fun getMaxPacketCount(): TapCall<UInt, Unit> {
    return context.serviceCallRunner.toCall(
        getMaxPacketCountRequest()
    )
}

/**
 * Returns the maximum number of packets in data log
 *@return the maximum number of packets
 */
fun getMaxPacketCountRequest(): TapRequest<UInt, Unit> {
    // The device answer is decoded with the uint16 converter, so the reported maximum never
    // exceeds 65535 even though the Kotlin type is UInt.
    return R.getMaxPacketCount.resolveParameters()
}

/**
 * Returns status of running process. If return true, active transactions are not allowed.
 *@return true in case process is running, otherwise false
 */
@RequiredTapVersion(min = "1.0")
fun isRunning(): TapCall<Boolean, Unit> {
    return context.serviceCallRunner.toCall(
        isRunningRequest()
    )
}

/**
 * Returns status of running process. If return true, active transactions are not allowed.
 *@return true in case process is running, otherwise false
 */
fun isRunningRequest(): TapRequest<Boolean, Unit> {
    // Reads the same resource id as run, "/1031//0", but with GET; only the method type tells a
    // status query from a start command.
    return R.isRunning.resolveParameters()
}

/**
 * Run data log process. Run the Data-log when everything is configured. Stop the Data-log on this service when you no longer need data-log process on device.
 *@return null
 */
@RequiredTapVersion(min = "1.0")
fun run(): TapCall<Unit, Unit> {
    return context.serviceCallRunner.toCall(
        runRequest()
    )
}

/**
 * Run data log process. Run the Data-log when everything is configured. Stop the Data-log on this service when you no longer need data-log process on device.
 *@return null
 */
fun runRequest(): TapRequest<Unit, Unit> {
    // Sends a POST to "/1031//0"; changing this id would also have to change isRunning, which
    // shares it.
    return R.run.resolveParameters()
}

/**
 * Stop data log process.
 *@return null
 */
@RequiredTapVersion(min = "1.0")
fun stop(): TapCall<Unit, Unit> {
    return context.serviceCallRunner.toCall(
        stopRequest()
    )
}

/**
 * Stop data log process.
 *@return null
 */
fun stopRequest(): TapRequest<Unit, Unit> {
    // Stop uses its own id, "/1031//1", and carries no body, so it can be sent whatever the
    // current run state is.
    return R.stop.resolveParameters()
}

/**
 * DataLog option object
 *@return the current option
 */
@RequiredTapVersion(min = "1.0")
fun getOptions(): TapCall<DataLogOption, Unit> {
    return context.serviceCallRunner.toCall(
        getOptionsRequest()
    )
}

/**
 * DataLog option object
 *@return the current option
 */
fun getOptionsRequest(): TapRequest<DataLogOption, Unit> {
    // The options GET and putOptions share id "/1031//2" and the dataLogOption converter, so a
    // value read here has the layout putOptions writes back.
    return R.getOptions.resolveParameters()
}

/**
 * The data log should be stopped before updating options
 *@param value the new option
 */
@RequiredTapVersion(min = "1.0")
fun putOptions(value: DataLogOption): TapCall<Unit, DataLogOption> {
    return context.serviceCallRunner.toCall(
        putOptionsRequest(value)
    )
}

/**
 * The data log should be stopped before updating options
 *@param value the new option
 */
fun putOptionsRequest(value: DataLogOption): TapRequest<Unit, DataLogOption> {
    // Uses createWithEmptyResponse, so the device reply is not decoded; per the method comment,
    // the data log should be stopped first.
    return R.putOptions.resolveParameters(
        value)
}

/**
 * Update encryption key
 *@param value the new crypto key
 */
@RequiredTapVersion(min = "1.0")
fun putCryptoKey(value: ByteArray): TapCall<Unit, ByteArray> {
    return context.serviceCallRunner.toCall(
        putCryptoKeyRequest(value)
    )
}

/**
 * Update encryption key
 *@param value the new crypto key
 */
fun putCryptoKeyRequest(value: ByteArray): TapRequest<Unit, ByteArray> {
    // The key bytes pass through the bytes converter unchanged, and isCryptoEnabled is false on
    // this definition, so the frame itself is sent without encryption.
    return R.putCryptoKey.resolveParameters(
        value)
}

/**
 * Force the data log to flush any buffer
 *@return null
 */
@RequiredTapVersion(min = "1.0")
fun flush(): TapCall<Unit, Unit> {
    return context.serviceCallRunner.toCall(
        flushRequest()
    )
}

/**
 * Force the data log to flush any buffer
 *@return null
 */
fun flushRequest(): TapRequest<Unit, Unit> {
    // A body-less POST to "/1031//4"; nothing is returned to confirm how much data was flushed.
    return R.flush.resolveParameters()
}

/**
 * The current number of stored packets
 *@return the current number of stored packets
 */
@RequiredTapVersion(min = "1.0")
fun getPacketCount(): TapCall<UInt, Unit> {
    return context.serviceCallRunner.toCall(
        getPacketCountRequest()
    )
}

/**
 * The current number of stored packets
 *@return the current number of stored packets
 */
fun getPacketCountRequest(): TapRequest<UInt, Unit> {
    // Like the maximum count, this is decoded as uint16, so it stays within 0..65535.
    return R.getPacketCount.resolveParameters()
}

/**
 * Dequeue one packet. Returns empty (zero length) data if there is no packet.
 *@return a Single packet object
 */
@RequiredTapVersion(min = "1.0")
fun dequeueOnePacket(): TapCall<SinglePacket, Unit> {
    return context.serviceCallRunner.toCall(
        dequeueOnePacketRequest()
    )
}

/**
 * Dequeue one packet. Returns empty (zero length) data if there is no packet.
 *@return a Single packet object
 */
fun dequeueOnePacketRequest(): TapRequest<SinglePacket, Unit> {
    // An empty queue is not an error: per the method comment the packet comes back with
    // zero-length data, so callers must check the length before use.
    return R.dequeueOnePacket.resolveParameters()
}

/**
 * Request definitions shared by every DataLogService instance; the id paths and names below must
 * stay aligned with the device resources, since one id can serve several methods.
 */
object R {
/**
 * Returns the maximum number of packets in data log
 */
@JvmField
val getMaxPacketCount = 
TapRequestDefinition.create<UInt, Unit>   (
        methodType = TapRequestFrame.MethodType.GET,
        id = "/1024//23",
        name = "/data-log/max-packet-count",
        inputConverter = ConverterMapping.uint16,
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Returns status of running process. If return true, active transactions are not allowed.
 */
@JvmField
val isRunning = 
TapRequestDefinition.create<Boolean, Unit>   (
        methodType = TapRequestFrame.MethodType.GET,
        id = "/1031//0",
        name = "/data-log/run",
        inputConverter = ConverterMapping._boolean,
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Run data log process. Run the Data-log when everything is configured. Stop the Data-log on this service when you no longer need data-log process on device.
 */
@JvmField
val run = 
TapRequestDefinition.create<Unit, Unit>   (
        methodType = TapRequestFrame.MethodType.POST,
        id = "/1031//0",
        name = "/data-log/run",
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Stop data log process.
 */
@JvmField
val stop = 
TapRequestDefinition.create<Unit, Unit>   (
        methodType = TapRequestFrame.MethodType.POST,
        id = "/1031//1",
        name = "/data-log/stop",
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * DataLog option object
 */
@JvmField
val getOptions = 
TapRequestDefinition.create<DataLogOption, Unit>   (
        methodType = TapRequestFrame.MethodType.GET,
        id = "/1031//2",
        name = "/data-log/options",
        inputConverter = ConverterMapping.dataLogOption,
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * The data log should be stopped before updating options
 */
@JvmField
val putOptions = 
TapRequestDefinition.createWithEmptyResponse<Unit, DataLogOption>   (
        methodType = TapRequestFrame.MethodType.PUT,
        id = "/1031//2",
        name = "/data-log/options",
        inputConverter = ConverterMapping.dataLogOption,
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Update encryption key
 */
@JvmField
val putCryptoKey = 
TapRequestDefinition.createWithEmptyResponse<Unit, ByteArray>   (
        methodType = TapRequestFrame.MethodType.PUT,
        id = "/1031//3",
        name = "/data-log/crypto-key",
        inputConverter = ConverterMapping.bytes,
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Force the data log to flush any buffer
 */
@JvmField
val flush = 
TapRequestDefinition.create<Unit, Unit>   (
        methodType = TapRequestFrame.MethodType.POST,
        id = "/1031//4",
        name = "/data-log/flush",
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * The current number of stored packets
 */
@JvmField
val getPacketCount = 
TapRequestDefinition.create<UInt, Unit>   (
        methodType = TapRequestFrame.MethodType.GET,
        id = "/1031//10",
        name = "/data-log/packet-count",
        inputConverter = ConverterMapping.uint16,
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Dequeue one packet. Returns empty (zero length) data if there is no packet.
 */
@JvmField
val dequeueOnePacket = 
TapRequestDefinition.create<SinglePacket, Unit>   (
        methodType = TapRequestFrame.MethodType.GET,
        id = "/1031//11",
        name = "/data-log/dequeue-packet",
        inputConverter = ConverterMapping.singlePacket,
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

}
}
