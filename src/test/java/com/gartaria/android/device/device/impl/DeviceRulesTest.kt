/*
 * Checks device-layer rules with Robolectric. TapResponse keeps its status byte unsigned and turns
 * a failure into an error that carries the code, and TapResponse and Command both survive a round
 * trip through an Android Parcel. Put requests encode with the width their matching get decodes,
 * and equal models hash alike. The device cache stores only get responses, keyed by resolved path.
 * A resource method is gated by a minimum Tap version string. Each test builds its own objects or
 * mock protocol, so no state is shared between them.
 */
package com.gartaria.android.device.device.impl

import android.os.Parcel
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.communication.client.impl.model.content
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.device.device.api.service.definition.InterfaceService
import com.gartaria.android.device.device.api.service.definition.ScramService
import com.gartaria.android.device.device.api.service.definition.TimeService
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.model.AdpControlOut
import com.gartaria.android.device.device.impl.request.Command
import com.gartaria.android.device.device.impl.response.DeviceResponseError
import com.gartaria.android.device.device.impl.response.TapResponse
import com.gartaria.stubs.tap.answer
import com.gartaria.android.device.testing.mapResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceRulesTest {

    @Test
    fun statusBytesStayUnsignedAndErrorsCarryTheirCode() {
        // 0xA1.toByte() is -95 as a signed Byte, yet codeRet must report 161, so the status byte
        // is read unsigned rather than sign-extended.
        val notImplemented = TapResponse<Unit>(0xA1.toByte(), ByteArray(0), null)
        assertEquals(161u, notImplemented.codeRet())
        assertFalse(notImplemented.isSuccessful)
        assertEquals("This resource has not been implemented yet (code=161)", notImplemented.toError().message)
        // The single-byte-array constructor is checked the same way: 0x81 must come back as 129,
        // not -127.
        assertEquals(129u, TapResponse<Unit>(byteArrayOf(0x81.toByte())).codeRet())

        val parcel = Parcel.obtain()
        notImplemented.writeToParcel(parcel, 0)
        // Rewinding to position 0 is needed before reading; otherwise CREATOR would start reading
        // after the data just written.
        parcel.setDataPosition(0)
        assertEquals(161u, TapResponse.CREATOR.createFromParcel(parcel).codeRet())

        // A Command comes back from a parcel through its CREATOR
        val command = Command.PUT("/1024//9", "Pump".toByteArray())
        val commandParcel = Parcel.obtain()
        commandParcel.writeParcelable(command, 0)
        commandParcel.setDataPosition(0)
        // readParcelable gets Command's class loader so the concrete Command type can be found.
        // The equality check passes only if Command compares by value, since the parcel yields a
        // new instance.
        assertEquals(command, commandParcel.readParcelable<Command>(Command::class.java.classLoader))
        assertEquals("/1029/12/4", Command.GET("12").command)
    }

    @Test
    fun writesUseTheWidthOfTheirReadsAndEqualModelsHashAlike() {
        // The 300 written by the put request is decoded with the get request's converter, so a
        // width mismatch between the two would not give 300 back.
        val period = InterfaceService.R.putHostInactivityPeriod.resolveParameters(300u).encodeBody()
        assertEquals(300u, InterfaceService.R.getHostInactivityPeriod.responseBodyConverter!!.decode(period))
        // 100000 is above 65535, so this pair needs a width wider than 16 bits on both sides.
        val iterations = ScramService.R.putHashIteration.resolveParameters(100000u).encodeBody()
        assertEquals(100000u, ScramService.R.getHashIteration.responseBodyConverter!!.decode(iterations))

        // A set of two equal models has size 1 only if hashCode agrees with equals.
        assertEquals(1, setOf(AdpControlOut(AdpControlOut.ResultCode.OK, 1u), AdpControlOut(AdpControlOut.ResultCode.OK, 1u)).size)
        // Two decodes of the same 100-byte buffer must give statistics that are equal and hash
        // alike.
        assertEquals(1, setOf(ConverterMapping.adpStats.decode(ByteArray(100)), ConverterMapping.adpStats.decode(ByteArray(100))).size)
    }

    @Test
    fun cachesOnlyGetResponsesByResolvedPath() {
        val mock = MockProtocol().apply { mockOptions.connectDelay = 10; setDisconnectDelay(10) }
        val device = GartaRiaDevice.fromProtocol(mock)
        var reads = 0
        // reads counts how often getAppName actually reaches the mock. Building the count into the
        // answer tells a cached value (App1) apart from a fresh read (App2).
        mock.answer(InterfaceService.R.getAppName) { reads++; TapResponseFrame.content("App$reads".toByteArray()) }
        mock.mapResponse(device.service.gartaria.putAppNameRequest("X").toFrame(), TapResponseFrame(68u, ByteArray(0)))
        // Two group names that differ only by parameter check that the cache key is the resolved
        // path, not the request template.
        mock.mapResponse(device.service.group.getNameRequest(1u).toFrame(), TapResponseFrame.content("one".toByteArray()))
        mock.mapResponse(device.service.group.getNameRequest(2u).toFrame(), TapResponseFrame.content("two".toByteArray()))
        device.connect()

        // a miss reaches the device, a hit does not
        assertEquals("App1", device.service.gartaria.getAppName().get(true))
        assertEquals("App1", device.service.gartaria.getAppName().get(true))
        assertEquals(1, reads)
        assertEquals("one", device.service.group.getName(1u).get(true))
        assertEquals("two", device.service.group.getName(2u).get(true))

        device.service.gartaria.putAppName("X").execute()
        // The put was executed, yet the cache holds nothing for its request.
        assertFalse(device.cache.has(device.service.gartaria.putAppNameRequest("X")))
        // After lwm2m.reset the next getAppName is expected to reach the mock again, which gives
        // its second answer, App2.
        device.lwm2m.reset()
        assertEquals("App2", device.service.gartaria.getAppName().get(true))
    }

    @Test
    fun checksTheRequiredTapVersion() {
        // Looked up by reflection because isResourceAvailable takes a Method.
        val ntp = TimeService::class.java.getMethod("getNtpServer")
        // 1.100 is below what getNtpServer requires and 1.107 meets it; a higher major version,
        // 2.0, must also pass.
        assertFalse(GartaRiaDeviceServices.isResourceAvailable(ntp, "1.100"))
        assertTrue(GartaRiaDeviceServices.isResourceAvailable(ntp, "1.107"))
        assertTrue(GartaRiaDeviceServices.isResourceAvailable(ntp, "2.0"))
        // The Request variant is expected to be available even on version 1.0.
        assertTrue(GartaRiaDeviceServices.isResourceAvailable(TimeService::class.java.getMethod("getNtpServerRequest"), "1.0"))
    }
}
