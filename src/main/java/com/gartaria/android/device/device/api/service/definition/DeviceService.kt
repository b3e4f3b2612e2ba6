package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.model.AvailablePowerSource
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

/**
 * Each public operation comes in two forms: the plain one wraps its request into a TapCall through
 * context.serviceCallRunner, while the matching *Request method only builds the TapRequest without
 * sending it.
 */
class DeviceService(val context: TapServiceContext){
/**
 * Returns the string that identifies the manufacturer
 *@return the internal board manufacturer, such as "ST", "Cypress" or "Silabs"
 */
@RequiredTapVersion(min = "1.0")
fun getManufacturer(): TapCall<String, Unit> {
    return context.serviceCallRunner.toCall(
        getManufacturerRequest()
    )
}

/**
 * Returns the string that identifies the manufacturer
 *@return the internal board manufacturer, such as "ST", "Cypress" or "Silabs"
 */
fun getManufacturerRequest(): TapRequest<String, Unit> {
    // All the identity strings (manufacturer, flavor, serial number, firmware version) are decoded
    // with the ascii converter.
    return R.getManufacturer.resolveParameters()
}

/**
 * Returns the internal flavor
 *@return the internal board flavor, such as "STM32", "STM8" or "CypressBLE"
 */
@RequiredTapVersion(min = "1.0")
fun getFirmwareFlavor(): TapCall<String, Unit> {
    return context.serviceCallRunner.toCall(
        getFirmwareFlavorRequest()
    )
}

/**
 * Returns the internal flavor
 *@return the internal board flavor, such as "STM32", "STM8" or "CypressBLE"
 */
fun getFirmwareFlavorRequest(): TapRequest<String, Unit> {
    return R.getFirmwareFlavor.resolveParameters()
}

/**
 * Returns the nominal product serial number
 *@return the product serial number
 */
@RequiredTapVersion(min = "1.0")
fun getSerialNumber(): TapCall<String, Unit> {
    return context.serviceCallRunner.toCall(
        getSerialNumberRequest()
    )
}

/**
 * Returns the nominal product serial number
 *@return the product serial number
 */
fun getSerialNumberRequest(): TapRequest<String, Unit> {
    return R.getSerialNumber.resolveParameters()
}

/**
 * Returns the device firmware version of a service
 *@return the current device firmware version
 */
@RequiredTapVersion(min = "1.0")
fun getFirmwareVersion(): TapCall<String, Unit> {
    return context.serviceCallRunner.toCall(
        getFirmwareVersionRequest()
    )
}

/**
 * Returns the device firmware version of a service
 *@return the current device firmware version
 */
fun getFirmwareVersionRequest(): TapRequest<String, Unit> {
    return R.getFirmwareVersion.resolveParameters()
}

/**
 * Reboot the device
 *@return nothing
 */
@RequiredTapVersion(min = "1.0")
fun reboot(): TapCall<Unit, Unit> {
    return context.serviceCallRunner.toCall(
        rebootRequest()
    )
}

/**
 * Reboot the device
 *@return nothing
 */
fun rebootRequest(): TapRequest<Unit, Unit> {
    // A body-less POST; the link may drop once the device restarts, so the reply cannot be relied
    // on.
    return R.reboot.resolveParameters()
}

/**
 * Load factory settings
 *@return nothing
 */
@RequiredTapVersion(min = "1.0")
fun factoryReset(): TapCall<Unit, Unit> {
    return context.serviceCallRunner.toCall(
        factoryResetRequest()
    )
}

/**
 * Load factory settings
 *@return nothing
 */
fun factoryResetRequest(): TapRequest<Unit, Unit> {
    // Per the method comment this loads factory settings; it carries no body and no confirmation
    // of which settings changed.
    return R.factoryReset.resolveParameters()
}

/**
 * Returns the power source used by the device.
 *@return available power source number
 */
@RequiredTapVersion(min = "1.0")
fun getAvailablePowerSource(): TapCall<AvailablePowerSource, Unit> {
    return context.serviceCallRunner.toCall(
        getAvailablePowerSourceRequest()
    )
}

/**
 * Returns the power source used by the device.
 *@return available power source number
 */
fun getAvailablePowerSourceRequest(): TapRequest<AvailablePowerSource, Unit> {
    return R.getAvailablePowerSource.resolveParameters()
}

/**
 * Returns the power source voltage used by the device
 *@return the device power source voltage (in mV)
 */
@RequiredTapVersion(min = "1.0")
fun getPowerSourceVoltage(): TapCall<UInt, Unit> {
    return context.serviceCallRunner.toCall(
        getPowerSourceVoltageRequest()
    )
}

/**
 * Returns the power source voltage used by the device
 *@return the device power source voltage (in mV)
 */
fun getPowerSourceVoltageRequest(): TapRequest<UInt, Unit> {
    // Decoded as uint32; the value is in millivolts, so 3300 means 3.3 V.
    return R.getPowerSourceVoltage.resolveParameters()
}

/**
 * Returns the standard library free heap size in RAM memory
 *@return the current HEAP available memory (in bytes)
 */
@RequiredTapVersion(min = "1.0")
fun getMemoryFree(): TapCall<UInt, Unit> {
    return context.serviceCallRunner.toCall(
        getMemoryFreeRequest()
    )
}

/**
 * Returns the standard library free heap size in RAM memory
 *@return the current HEAP available memory (in bytes)
 */
fun getMemoryFreeRequest(): TapRequest<UInt, Unit> {
    // Decoded as uint32 and given in bytes of free heap.
    return R.getMemoryFree.resolveParameters()
}

/**
 * Returns the last device error code
 *@return the last device error code, otherwise 0 if no error
 */
@RequiredTapVersion(min = "1.0")
fun getLastErrorCode(): TapCall<UInt, Unit> {
    return context.serviceCallRunner.toCall(
        getLastErrorCodeRequest()
    )
}

/**
 * Returns the last device error code
 *@return the last device error code, otherwise 0 if no error
 */
fun getLastErrorCodeRequest(): TapRequest<UInt, Unit> {
    // Zero means no error has been recorded; any other value is a device error code.
    return R.getLastErrorCode.resolveParameters()
}

/**
 * Posts to the last device error code
 *@return null
 */
@RequiredTapVersion(min = "1.0")
fun postLastErrorCode(): TapCall<Unit, Unit> {
    return context.serviceCallRunner.toCall(
        postLastErrorCodeRequest()
    )
}

/**
 * Posts to the last device error code
 *@return null
 */
fun postLastErrorCodeRequest(): TapRequest<Unit, Unit> {
    // Shares id "/3//11" with getLastErrorCode, and only the POST method tells them apart; the
    // reset uses a separate id, "/3//12".
    return R.postLastErrorCode.resolveParameters()
}

/**
 * Reset the last device error code
 *@return null
 */
@RequiredTapVersion(min = "1.0")
fun resetLastErrorCode(): TapCall<Unit, Unit> {
    return context.serviceCallRunner.toCall(
        resetLastErrorCodeRequest()
    )
}

/**
 * Reset the last device error code
 *@return null
 */
fun resetLastErrorCodeRequest(): TapRequest<Unit, Unit> {
    return R.resetLastErrorCode.resolveParameters()
}

/**
 * Returns the current device time
 *@return the current device time. Supported time format:<br/>- 'yyyy-MM-dd'T'HH:mm:ss.SSSSSS XXX (IOS Timestamp)'
 */
@RequiredTapVersion(min = "1.0")
fun getCurrentTime(): TapCall<String, Unit> {
    return context.serviceCallRunner.toCall(
        getCurrentTimeRequest()
    )
}

/**
 * Returns the current device time
 *@return the current device time. Supported time format:<br/>- 'yyyy-MM-dd'T'HH:mm:ss.SSSSSS XXX (IOS Timestamp)'
 */
fun getCurrentTimeRequest(): TapRequest<String, Unit> {
    // Read as an ascii string in the format shown in the method comment, while putCurrentTime on
    // the same id "/3//13" writes a uint32, so a value read here can't be passed back directly.
    return R.getCurrentTime.resolveParameters()
}

/**
 * Change the current device time.
 *@param time the new current device time
 */
@RequiredTapVersion(min = "1.0")
fun putCurrentTime(time: UInt): TapCall<Unit, UInt> {
    return context.serviceCallRunner.toCall(
        putCurrentTimeRequest(time)
    )
}

/**
 * Change the current device time.
 *@param time the new current device time
 */
fun putCurrentTimeRequest(time: UInt): TapRequest<Unit, UInt> {
    // The time is encoded as uint32 and sent with createWithEmptyResponse, so the device reply is
    // not decoded.
    return R.putCurrentTime.resolveParameters(
        time)
}

/**
 * Request definitions shared by every DeviceService instance; the id paths under "/3//" must stay
 * aligned with the device resources, since some ids serve both a read and a write.
 */
object R {
/**
 * Returns the string that identifies the manufacturer
 */
@JvmField
val getManufacturer = 
TapRequestDefinition.create<String, Unit>   (
        methodType = TapRequestFrame.MethodType.GET,
        id = "/3//0",
        name = "/device/manufacturer",
        inputConverter = ConverterMapping.ascii,
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Returns the internal flavor
 */
@JvmField
val getFirmwareFlavor = 
TapRequestDefinition.create<String, Unit>   (
        methodType = TapRequestFrame.MethodType.GET,
        id = "/3//1",
        name = "/device/firmware-flavor",
        inputConverter = ConverterMapping.ascii,
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Returns the nominal product serial number
 */
@JvmField
val getSerialNumber = 
TapRequestDefinition.create<String, Unit>   (
        methodType = TapRequestFrame.MethodType.GET,
        id = "/3//2",
        name = "/device/serial-number",
        inputConverter = ConverterMapping.ascii,
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Returns the device firmware version of a service
 */
@JvmField
val getFirmwareVersion = 
TapRequestDefinition.create<String, Unit>   (
        methodType = TapRequestFrame.MethodType.GET,
        id = "/3//3",
        name = "/device/firmware-version",
        inputConverter = ConverterMapping.ascii,
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Reboot the device
 */
@JvmField
val reboot = 
TapRequestDefinition.create<Unit, Unit>   (
        methodType = TapRequestFrame.MethodType.POST,
        id = "/3//4",
        name = "/device/reboot",
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Load factory settings
 */
@JvmField
val factoryReset = 
TapRequestDefinition.create<Unit, Unit>   (
        methodType = TapRequestFrame.MethodType.POST,
        id = "/3//5",
        name = "/device/factory-reset",
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Returns the power source used by the device.
 */
@JvmField
val getAvailablePowerSource = 
TapRequestDefinition.create<AvailablePowerSource, Unit>   (
        methodType = TapRequestFrame.MethodType.GET,
        id = "/3//6",
        name = "/device/available-power-source",
        inputConverter = ConverterMapping.availablePowerSource,
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Returns the power source voltage used by the device
 */
@JvmField
val getPowerSourceVoltage = 
TapRequestDefinition.create<UInt, Unit>   (
        methodType = TapRequestFrame.MethodType.GET,
        id = "/3//7",
        name = "/device/power-source-voltage",
        inputConverter = ConverterMapping.uint32,
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Returns the standard library free heap size in RAM memory
 */
@JvmField
val getMemoryFree = 
TapRequestDefinition.create<UInt, Unit>   (
        methodType = TapRequestFrame.MethodType.GET,
        id = "/3//10",
        name = "/device/memory-free",
        inputConverter = ConverterMapping.uint32,
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Returns the last device error code
 */
@JvmField
val getLastErrorCode = 
TapRequestDefinition.create<UInt, Unit>   (
        methodType = TapRequestFrame.MethodType.GET,
        id = "/3//11",
        name = "/device/last-error-code",
        inputConverter = ConverterMapping.uint32,
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Posts to the last device error code
 */
@JvmField
val postLastErrorCode = 
TapRequestDefinition.create<Unit, Unit>   (
        methodType = TapRequestFrame.MethodType.POST,
        id = "/3//11",
        name = "/device/last-error-code",
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Reset the last device error code
 */
@JvmField
val resetLastErrorCode = 
TapRequestDefinition.create<Unit, Unit>   (
        methodType = TapRequestFrame.MethodType.POST,
        id = "/3//12",
        name = "/device/reset-last-error-code",
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Returns the current device time
 */
@JvmField
val getCurrentTime = 
TapRequestDefinition.create<String, Unit>   (
        methodType = TapRequestFrame.MethodType.GET,
        id = "/3//13",
        name = "/device/current-time",
        inputConverter = ConverterMapping.ascii,
        
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

/**
 * Change the current device time.
 */
@JvmField
val putCurrentTime = 
TapRequestDefinition.createWithEmptyResponse<Unit, UInt>   (
        methodType = TapRequestFrame.MethodType.PUT,
        id = "/3//13",
        name = "/device/current-time",
        inputConverter = ConverterMapping.uint32,
        
        areHeadersEnabled =  false,
        isCryptoEnabled =  false,
        crcType = null
        
    )

}
}
