package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.model.CrcCheckBody
import com.gartaria.android.device.device.impl.model.FirmwareState
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

/**
 * Every operation here is marked deprecated; each plain method wraps its request into a TapCall
 * through context.serviceCallRunner, and the *Request form only builds it.
 */
class FirmwareService(val context: TapServiceContext){
/**
 * Send a line of the application in hexadecimal format. If your application  is not encrypted, You need to send a line as hexadecimal string format : ":207f30020cc895202d3020003931040006b200088508088d"
 *@return nothing
 */
@Deprecated(message = "postPackage is deprecated")
@RequiredTapVersion(min = "1.0")
fun postPackage(): TapCall<Unit, Unit> {
    return context.serviceCallRunner.toCall(
        postPackageRequest()
    )
}

/**
 * Send a line of the application in hexadecimal format. If your application  is not encrypted, You need to send a line as hexadecimal string format : ":207f30020cc895202d3020003931040006b200088508088d"
 *@return nothing
 */
fun postPackageRequest(): TapRequest<Unit, Unit> {
    // The request definition sets no output converter, so this call as defined sends no line data
    // even though the comment describes one.
    return R.postPackage.resolveParameters()
}

/**
 * Update the device with the new firmware. You need to reboot your device before using the device because firmware update is executed at startup @warning Deprecated
 *@return nothing
 */
@Deprecated(message = "postUpdate is deprecated")
@RequiredTapVersion(min = "1.0")
fun postUpdate(): TapCall<Unit, Unit> {
    return context.serviceCallRunner.toCall(
        postUpdateRequest()
    )
}

/**
 * Update the device with the new firmware. You need to reboot your device before using the device because firmware update is executed at startup @warning Deprecated
 *@return nothing
 */
fun postUpdateRequest(): TapRequest<Unit, Unit> {
    // Per the method comment the update takes effect at startup, so the device has to be rebooted
    // before it is used again.
    return R.postUpdate.resolveParameters()
}

/**
 * An enum object  representing device Firmware Update
 *@return the current firmware update state
 */
@Deprecated(message = "getState is deprecated")
@RequiredTapVersion(min = "1.0")
fun getState(): TapCall<FirmwareState, Unit> {
    return context.serviceCallRunner.toCall(
        getStateRequest()
    )
}

/**
 * An enum object  representing device Firmware Update
 *@return the current firmware update state
 */
fun getStateRequest(): TapRequest<FirmwareState, Unit> {
    // The reply is decoded with the firmwareState converter into a FirmwareState value.
    return R.getState.resolveParameters()
}

/**
 * Postcrccheck function
 *@param data  object, <hexdata, char *>, key, inputkey -> crypted, base 64, number
 *@return the response bytes
 */
@Deprecated(message = "postCrcCheck is deprecated")
@RequiredTapVersion(min = "1.0")
fun postCrcCheck(data: CrcCheckBody): TapCall<ByteArray, CrcCheckBody> {
    return context.serviceCallRunner.toCall(
        postCrcCheckRequest(data)
    )
}

/**
 * Postcrccheck function
 *@param data  object, <hexdata, char *>, key, inputkey -> crypted, base 64, number
 *@return the response bytes
 */
fun postCrcCheckRequest(data: CrcCheckBody): TapRequest<ByteArray, CrcCheckBody> {
    // The body is encoded with the crcCheckBody converter, and the reply is returned as raw bytes
    // through the bytes converter.
    return R.postCrcCheck.resolveParameters(
        data)
}

/**
 * Firmware request definitions under "/5//"; the id numbers skip 1, 4 and 5.
 */
object R {
/**
 * Send a line of the application in hexadecimal format. If your application  is not encrypted, You need to send a line as hexadecimal string format : ":207f30020cc895202d3020003931040006b200088508088d"
 */
@JvmField
val postPackage = 
TapRequestDefinition.create<Unit, Unit>   (
        methodType = TapRequestFrame.MethodType.POST,
        id = "/5//0",
        name = "/firmware/package",
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Update the device with the new firmware. You need to reboot your device before using the device because firmware update is executed at startup @warning Deprecated
 */
@JvmField
val postUpdate = 
TapRequestDefinition.create<Unit, Unit>   (
        methodType = TapRequestFrame.MethodType.POST,
        id = "/5//2",
        name = "/firmware/update",
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * An enum object  representing device Firmware Update
 */
@JvmField
val getState = 
TapRequestDefinition.create<FirmwareState, Unit>   (
        methodType = TapRequestFrame.MethodType.GET,
        id = "/5//3",
        name = "/firmware/state",
        inputConverter = ConverterMapping.firmwareState,
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Postcrccheck function
 */
@JvmField
val postCrcCheck = 
TapRequestDefinition.create<ByteArray, CrcCheckBody>   (
        methodType = TapRequestFrame.MethodType.POST,
        id = "/5//6",
        name = "/firmware/crc-check",
        inputConverter = ConverterMapping.bytes,
        outputConverter = ConverterMapping.crcCheckBody,
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

}
}
