package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.model.GPIOMode
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

/**
 * The public method wraps its request into a TapCall through context.serviceCallRunner; the
 * *Request form only builds the TapRequest.
 */
class GpioService(val context: TapServiceContext){
/**
 * object representing GPIO mode
 *@param variableId Variable ID to read
 *@return the variable gpio mode
 */
@RequiredTapVersion(min = "1.0")
fun getGpioMode(variableId: UInt): TapCall<GPIOMode, Unit> {
    return context.serviceCallRunner.toCall(
        getGpioModeRequest(variableId)
    )
}

/**
 * object representing GPIO mode
 *@param variableId Variable ID to read
 *@return the variable gpio mode
 */
fun getGpioModeRequest(variableId: UInt): TapRequest<GPIOMode, Unit> {
    // variableId replaces {variableId} in both the id "/1029/{variableId}/4" and the name; the key
    // string must match that placeholder exactly.
    return R.getGpioMode.resolveParameters(
        pathVariables = mapOf("variableId" to variableId ))
}

/**
 * Single GPIO definition; the resource index 4 sits under the variable path.
 */
object R {
/**
 * object representing GPIO mode
 */
@JvmField
val getGpioMode = 
TapRequestDefinition.create<GPIOMode, Unit>   (
        methodType = TapRequestFrame.MethodType.GET,
        id = "/1029/{variableId}/4",
        name = "/variable/{variableId}/gpio-mode",
        inputConverter = ConverterMapping.gPIOMode,
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

}
}
