/*
 * Offers a single read, the BLE address. getAddressRequest resolves the definition held in R into
 * a TapRequest, and getAddress passes that request to the context's serviceCallRunner, which turns
 * it into a TapCall that yields a String and sends no body (Unit).
 */
package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

class BleService(
    val context: TapServiceContext
) {

    @RequiredTapVersion(min="1.0")
    fun getAddress(): TapCall<String, Unit> {
        return context.serviceCallRunner.toCall(this.getAddressRequest());
    }
    fun getAddressRequest(): TapRequest<String, Unit> {
        // No arguments are needed, because neither path string has a placeholder and a GET sends
        // no body.
        return R.getAddress.resolveParameters();
    }

    object R {
        val getAddress : TapRequestDefinition<String, Unit> = TapRequestDefinition.create(
            TapRequestFrame.MethodType.GET, "/1024//22",
            "/ble/address", 
            ConverterMapping.stringMacaddress, false, false,
            null);
    }
}
