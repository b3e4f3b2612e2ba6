/*
 * Tests the BLE chunk splitter and reassembler against each other. It also tests how the response
 * characteristic adapter handles partial, corrupt and out-of-range chunks, and the size limits on
 * offsets and frames.
 */
package com.gartaria.android.communication.protocol.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import com.gartaria.android.communication.protocol.ble.characteristics.LwM2M20BytesRequestCharacteristicAdapter
import com.gartaria.android.communication.protocol.ble.exception.BLEBufferOverflowException
import com.gartaria.android.communication.protocol.ble.exception.BLEChecksumException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The BLE framing: a frame and its checksum byte go in offset-prefixed chunks, from the last one
 * down to offset 0, and are rebuilt on the other side.
 */
@RunWith(RobolectricTestRunner::class)
class BLEFramingTest {

    /**
     * The frame holds the bytes 0 to 43, so with its checksum byte 45 bytes are sent.
     */
    private val frame = ByteArray(44) { it.toByte() }
    private val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")

    @Test
    fun splitsFromTheLastChunkDownToOffsetZeroAndRebuilds() {
        val chunks = BLEPacketSplitter.wrapWithChecksum(frame, 20).chunks
        // Worked case: 45 bytes at 20 per chunk give offsets 25 (bytes 25 to 44), 5 (bytes 5 to
        // 24) and 0 (bytes 0 to 4). Each chunk adds its one offset byte, hence the sizes 21, 21
        // and 6.
        assertEquals(listOf(25, 5, 0), chunks.map { it[0].toInt() })
        assertEquals(listOf(21, 21, 6), chunks.map { it.size })
        // low byte of 0 + 1 + ... + 43 = 946
        assertEquals(0xB2.toByte(), chunks[0].last())

        // Sized to the frame and its checksum: the highest chunk ends at the buffer's end
        val builder = BLEPacketBuilder(frame.size + 1)
        chunks.forEach { builder.append(it) }
        // Both checks are needed: all offsets can be filled while the checksum still fails.
        assertTrue(builder.hasAllChunks() && builder.isChecksumValid)
        assertArrayEquals(frame, builder.getData())
    }

    @Test
    fun answerIsKeptOnlyWhenWholeAndValid() {
        val characteristic = BluetoothGattCharacteristic(Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER, 0, 0)
        val adapter = LwM2M20BytesRequestCharacteristicAdapter(BLEProtocol(RuntimeEnvironment.getApplication(), device), characteristic)
        fun notify(chunk: ByteArray) {
            characteristic.value = chunk
            adapter.onCharacteristicValueChanged(null)
        }
        // With 19 bytes per chunk the offsets are 26, 7 and 0, and the first chunk alone must not
        // yet yield an answer.
        val chunks = BLEPacketSplitter.wrapWithChecksum(frame, 19).chunks
        notify(chunks[0])
        assertNull(adapter.tapResponse)
        chunks.drop(1).forEach { notify(it) }
        assertArrayEquals(frame, adapter.tapResponse)
        adapter.reset()
        assertNull(adapter.tapResponse)

        // The checksum is the last byte of the highest-offset chunk, so bumping it corrupts only
        // the checksum and leaves the data intact.
        chunks[0][chunks[0].size - 1]++
        try {
            chunks.forEach { notify(it) }
            fail()
        } catch (e: BLEChecksumException) {
        }
        try {
            // An offset of 250 puts the chunk's bytes past the end of what the reassembly can
            // hold.
            notify(ByteArray(10).also { it[0] = 250.toByte() })
            fail()
        } catch (e: BLEBufferOverflowException) {
        }
        // Each error starts the reassembly over
        BLEPacketSplitter.wrapWithChecksum(frame, 19).chunks.forEach { notify(it) }
        assertArrayEquals(frame, adapter.tapResponse)
    }

    @Test
    fun refusesOffsetsOverOneByte() {
        try {
            // 300 bytes in 20-byte chunks need offsets up to 280, which one offset byte cannot
            // hold.
            BLEPacketSplitter(ByteArray(300), 20).nextPacket
            fail()
        } catch (e: IllegalArgumentException) {
        }
    }

    @Test
    fun refusesFramesOverTheBleMaximum() {
        try {
            // The size limit is checked on write even though this protocol was never connected.
            BLEProtocol(RuntimeEnvironment.getApplication(), device).write(ByteArray(Constants.MAX_BLE_FRAME_SIZE + 1))
            fail()
        } catch (e: IllegalArgumentException) {
        }
    }
}
