/*
 * Exercises low-level pieces the client stack relies on: the request and response converters that
 * wrap frames in APDUs, the CRC-terminated encrypted frame layout, the bit- and byte-level stream
 * writer and reader, the hex and opaque-integer helpers, and small utilities for listeners,
 * waiting, joining and version comparison. Each test encodes known values and checks the exact
 * bytes or the value read back.
 */
package com.gartaria.android.core

import com.gartaria.android.communication.client.impl.converter.TapClientRequestConverter
import com.gartaria.android.communication.client.impl.converter.TapClientResponseConverter
import com.gartaria.android.communication.client.impl.converter.readTapEncryptedFrame
import com.gartaria.android.communication.client.impl.converter.writeTapEncryptedFrame
import com.gartaria.android.communication.client.impl.model.TapEncryptedFrame
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.communication.client.impl.model.content
import com.gartaria.android.communication.client.impl.model.create
import com.gartaria.android.communication.client.impl.model.fromString
import com.gartaria.android.communication.client.impl.model.toLogString
import com.gartaria.android.core.algo.apdu.exception.InvalidAPDUException
import com.gartaria.android.core.algo.crc.CRC
import com.gartaria.android.core.algo.crc.CRCEncoderDecoder
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.core.util.Helper
import com.gartaria.android.core.util.ListenerList
import com.gartaria.android.core.util.StringHelper
import com.gartaria.android.core.util.SynchronizeHelper
import com.gartaria.android.core.versionning.GartaRiaVersion
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    @Test
    fun requestFrameTravelsAsApdu() {
        val frame = TapRequestFrame.create(TapRequestFrame.MethodType.PUT, "/1029/5/8", byteArrayOf(7))
        // The Lc byte 08 counts what follows the header: one method byte, three two-byte ids (1029
        // as 0x0405, then 0x0005 and 0x0008) and the single payload byte 07.
        val bytes = TapClientRequestConverter().encode(frame)
        // APDU header (cla, ins, p1, p2, lc), then method, object, instance and resource ids, payload
        assertEquals("8010000008030405000500080" + "7", Helper.ByteArrayToHexString(bytes))
        assertEquals(frame, TapClientRequestConverter().decode(bytes))
        assertEquals("/1029/5/8", frame.header.path.toLogString())
        // An empty segment, as the instance in /1024//4, survives the round trip; a non-numeric
        // segment makes fromString throw IllegalArgumentException.
        assertEquals("/1024//4", TapRequestFrame.Path.fromString("/1024//4").toLogString())
        try {
            TapRequestFrame.Path.fromString("/wifi/ssid")
            fail()
        } catch (e: IllegalArgumentException) {
        }
    }

    @Test
    fun responseFrameNeedsSuccessfulStatusWord() {
        val converter = TapClientResponseConverter()
        // The encoding is the status byte 0x45 (69, as the decoded frame shows), the content 01
        // 02, then the 9000 status word.
        val bytes = converter.encode(TapResponseFrame.content(byteArrayOf(1, 2)))
        assertEquals("4501029000", Helper.ByteArrayToHexString(bytes))
        assertEquals(TapResponseFrame(69u, byteArrayOf(1, 2)), converter.decode(bytes))
        try {
            // Any trailing status word other than 9000, here 6A82, makes decode throw
            // InvalidAPDUException.
            converter.decode(Helper.HexStringToByteArray("45016A82"))
            fail()
        } catch (e: InvalidAPDUException) {
        }
    }

    @Test
    fun encryptedFrameIsPaddedAndEndsWithItsCrc() {
        val payload = byteArrayOf(1, 2, 3, 4, 5)
        val bytes = TapStreamWriter().writeTapEncryptedFrame(TapEncryptedFrame(7u, 5u, payload, ByteArray(0))).toBytes()
        // The 5-byte payload yields 16 bytes, the same size an 8-byte payload gives, so it carries
        // 3 padding bytes; the first 12 bytes are covered by the CRC and the last 4 hold it, read
        // back as a signed 4-byte integer.
        assertEquals(16, bytes.size)
        val crc = CRC.fromBytes(bytes.copyOfRange(0, 12))
        assertEquals(crc.toInt(), TapStreamReader(bytes.copyOfRange(12, 16)).readSigned4())
        val read = TapStreamReader(bytes).readTapEncryptedFrame()
        assertEquals(7u, read.id)
        assertArrayEquals(payload, read.payload)
        assertEquals(crc.toUInt(), read.crc)
        // an 8-byte payload fills the block with no padding
        assertEquals(16, TapStreamWriter().writeTapEncryptedFrame(TapEncryptedFrame(1u, 8u, ByteArray(8), ByteArray(0))).toBytes().size)
    }

    @Test
    fun streamsReadBackWhatIsWritten() {
        val writer = TapStreamWriter()
        // Bits fill each byte from its most significant end: 101 from the value 5, then 1 for
        // true, then 0000, gives the first byte 0xB0; the numbers after it are big-endian, so -2
        // becomes FFFFFFFE.
        writer.writeBits(5u, 3)
        writer.writeBoolean(true)
        writer.writeBits(0u, 4)
        writer.writeUnsigned2(0xBEEFu)
        writer.writeSigned4(-2)
        // The string takes a fixed 5 bytes, so abc is followed by two zero bytes, and readString
        // returns those zeros as well.
        writer.writeString("abc", 5)
        val bytes = writer.toBytes()
        assertEquals("B0BEEFFFFFFFFE6162630000", Helper.ByteArrayToHexString(bytes))

        val reader = TapStreamReader(bytes)
        assertEquals(5u, reader.readBits(3))
        assertTrue(reader.readBoolean())
        reader.forwardBits(4)
        assertEquals(0xBEEFu, reader.readUnsigned2())
        assertEquals(-2, reader.readSigned4())
        assertEquals("abc\u0000\u0000", reader.readString(5L))
        // The fixed width counts bytes, not characters: each é is two UTF-8 bytes, so only two of
        // the three fit in 4 bytes.
        assertEquals("C3A9C3A9", Helper.ByteArrayToHexString(TapStreamWriter().apply { writeString("\u00e9\u00e9\u00e9", 4) }.toBytes()))
        assertTrue(reader.isEof())
        try {
            reader.readUnsigned1()
            fail()
        } catch (e: RuntimeException) {
        }
    }

    @Test
    fun hexAndOpaqueHelpers() {
        assertEquals("00FF10", Helper.ByteArrayToHexString(byteArrayOf(0, -1, 16)))
        assertArrayEquals(byteArrayOf(0, -1, 16), "00:ff:10".hexbytes)
        assertEquals(0x01020304, Helper.OpaqueToInt(byteArrayOf(1, 2, 3, 4)))
        // IntToOpaque keeps the low-order bytes, here 03 04, and the third argument reverses them
        // to little-endian order.
        assertArrayEquals(byteArrayOf(3, 4), Helper.IntToOpaque(0x01020304, 2))
        assertArrayEquals(byteArrayOf(4, 3), Helper.IntToOpaque(0x01020304, 2, true))
        // Four 0xFF bytes read as 4294967295 rather than -1, because the result is unsigned.
        assertEquals(0xFFFFFFFFL, Helper.OpaqueToULong(byteArrayOf(-1, -1, -1, -1)))
    }

    @Test
    fun crcFrameWithHighBitSetDecodes() {
        // the CRC of four zero bytes is 0xC704DD7B
        val codec = CRCEncoderDecoder()
        // Encoding appends the CRC and decoding checks it and strips it, so a CRC whose top bit
        // makes it negative as an Int must still match.
        assertArrayEquals(ByteArray(4), codec.decode(codec.encode(ByteArray(4))))
    }

    @Test
    fun listenerRemovedDuringNotificationLetsTheNextRun() {
        val list = ListenerList<Runnable>()
        var ran = false
        // The first listener removes itself while notifyListeners is iterating; the second must
        // still be called, which ran records.
        list.add(object : Runnable { override fun run() { list.remove(this) } }).add(Runnable { ran = true })
        list.notifyListeners { it.run() }
        assertTrue(ran)
    }

    @Test
    fun waitForNotNullSeesAValueSetLater() {
        val ref = AtomicReference<Any>()
        // The value appears about 100 ms after the wait begins, from another thread, so
        // waitForNotNull has to keep checking rather than look once.
        thread { Thread.sleep(100); ref.set(1) }
        SynchronizeHelper.waitForNotNull(ref, 10000)
        assertEquals(1, ref.get())
    }

    @Test
    fun joinOfNoWordsIsEmpty() {
        assertEquals("", StringHelper.join(",", arrayOf()))
    }

    @Test
    fun versionStringComparesNumerically() {
        // Parts compare as numbers, so minor 10 beats 9; compared as text, 10 would sort before 9.
        assertTrue(GartaRiaVersion(1, 10).isGreaterOrEqual("1.9"))
    }
}
