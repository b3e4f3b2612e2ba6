/*
 * Exercises target variables and bundles against a MockProtocol that plays the target. One answer
 * stores variable 7's encoded value and can be made to refuse writes. Two answers read and write a
 * 64-byte memory by address, and one returns bundle 3 as TLV. The first test reads, writes and
 * monitors a named variable, writes a generic variable through memory and reads a bundle; the
 * second drives GenericMonitorEngine alone with a pull function that returns null once.
 */
package com.gartaria.android.device.device.impl

import com.gartaria.android.communication.client.impl.converter.body.TlvConverter
import com.gartaria.android.communication.client.impl.converter.body.UnsignedIntegerConverter
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.communication.client.impl.model.content
import com.gartaria.android.communication.client.impl.model.error
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.device.device.api.monitor.MonitorEngine
import com.gartaria.android.device.device.api.service.definition.TargetService
import com.gartaria.android.device.device.impl.config.Bundle
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.config.GenericVariable
import com.gartaria.android.device.device.impl.config.VariableConfig
import com.gartaria.android.device.device.impl.monitor.GenericMonitorEngine
import com.gartaria.android.device.device.impl.response.DeviceResponseError
import com.gartaria.android.device.device.impl.targetvariable.VariableManager
import com.gartaria.stubs.tap.answer
import org.eclipse.leshan.tlv.Tlv
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TargetVariablesTest {

    /**
     * Encodes and decodes the 32-bit unsigned values used for the mock variable and the memory
     * checks.
     */
    private val uint32 = UnsignedIntegerConverter.uint32()
    /**
     * The frame the mock returns for an accepted write.
     */
    private val ok = TapResponseFrame(68u, ByteArray(0))

    @Test
    fun readsWritesAndMonitorsVariablesAndReadsBundles() {
        val mock = MockProtocol().apply { mockOptions.connectDelay = 10; setDisconnectDelay(10) }
        val device = GartaRiaDevice.fromProtocol(mock)
        // The target's variable 7, its memory and its bundle 3 (variables 7 and 8)
        var value = uint32.encode(5u)
        // value and refused are captured by the mock answers below, so the test changes what the
        // target returns, or whether it accepts writes, just by assigning them.
        var refused = false
        // The answer is registered by the header of a sample request, so the empty body given here
        // does not limit which written values it later receives.
        mock.answer(device.service.variable.getValueRequest(7u).toFrame().header) { TapResponseFrame.content(value) }
        mock.answer(device.service.variable.setValueRequest(7u, ByteArray(0)).toFrame().header) {
            // it is the request body, so an accepted write replaces the stored encoded value that
            // later reads return.
            if (refused) TapResponseFrame.error(129) else { value = it; ok }
        }
        val memory = ByteArray(64)
        mock.answer(TargetService.R.readAddress) { body ->
            val info = ConverterMapping.memoryInfo.decode(body)
            // length is scaled by 4 bytes per unit, so address 8 with length 1 covers bytes 8 to
            // 11.
            TapResponseFrame.content(memory.copyOfRange(info.address.toInt(), (info.address + info.length * 4u).toInt()))
        }
        mock.answer(TargetService.R.writeAddress) { body ->
            val write = ConverterMapping.memoryWriteInfo.decode(body)
            // The written bytes go straight into memory at the given address, which is what the
            // check after counter.write inspects.
            write.data.copyInto(memory, write.info.address.toInt()); ok
        }
        mock.answer(device.service.bundle.getValuesRequest(3u).toFrame().header) {
            // Variable 8 carries two raw bytes and has no config below, so the bundle read must
            // keep its value as undecoded bytes.
            val variables = arrayOf(Tlv(Tlv.TlvType.RESOURCE_VALUE, null, value, 7), Tlv(Tlv.TlvType.RESOURCE_VALUE, null, byteArrayOf(1, 2), 8))
            TapResponseFrame.content(TlvConverter.instance().encode(arrayOf(Tlv(Tlv.TlvType.OBJECT_INSTANCE, variables, null, 3))))
        }
        device.connect()

        // Registers variable 7 as UINT32 under the name speed, then fetches it typed as UInt.
        val speed = device.getTargetVariables().add("speed", VariableConfig.UINT32(7, "speed")).get<UInt>("speed")
        assertEquals(5u, speed.read())
        speed.write(9u)
        assertEquals(9u, speed.read())
        // With refused set the mock answers error 129, which write must surface as a
        // DeviceResponseError.
        refused = true
        try {
            speed.write(10u)
            fail()
        } catch (e: DeviceResponseError) {
        }
        refused = false
        // Monitoring starts only after writes are accepted again, so its first value is the 9
        // written above.
        val values = speed.monitor.start(MonitorEngine.Options(20, false))
        assertEquals(9u, values.timeout(5, TimeUnit.SECONDS).blockingFirst())
        // The filter skips any 9 still emitted before the monitor picks up the new value.
        value = uint32.encode(11u)
        assertEquals(11u, values.filter { it == 11u }.timeout(5, TimeUnit.SECONDS).blockingFirst())
        speed.monitor.stop()

        // A generic variable at 8u is read and written through the memory answers, so its write
        // lands in bytes 8 to 11 of memory.
        val counter = VariableManager.createFromGeneric(GenericVariable(8u), device, uint32)
        counter.write(42u)
        assertEquals(42u, uint32.decode(memory.copyOfRange(8, 12)))
        assertEquals(42u, counter.read())

        // Bundle 3 is registered as pump with only variable 7 configured. The read still returns
        // both variables the mock sends, in the order 7 then 8.
        val bundle = device.getTargetBundles().add(Bundle(3u, "pump", 0u, mutableListOf(VariableConfig.UINT32(7)))).get("pump").read()
        assertEquals(listOf(7, 8), bundle.variables.map { it.identifier })
        // Variable 7 is decoded by its UINT32 config and holds 11, the last value set in the mock.
        assertEquals(11u, bundle.variables[0].value)
        assertArrayEquals(byteArrayOf(1, 2), bundle.variables[1].value as ByteArray)
    }

    @Test
    fun monitorSkipsANullPullAndEmitsTheValueAfterIt() {
        var pulls = 0
        // pulls++ == 1 holds only on the second pull, so the engine sees on, null, on.
        val monitor = GenericMonitorEngine { if (pulls++ == 1) null else "on" }
        // Subscribing before start with take(2) ends the check after two emissions. Expecting on,
        // on shows that the null pull was skipped rather than emitted or ending the stream.
        val values = monitor.values().take(2).test()
        monitor.start(MonitorEngine.Options(20, false))
        values.awaitDone(5, TimeUnit.SECONDS)
        monitor.stop()
        values.assertValues("on", "on")
    }
}
