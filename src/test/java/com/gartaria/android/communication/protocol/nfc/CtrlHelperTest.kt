/*
 * Tests the NFC control helpers: flags set, cleared and read on the EH and mailbox register bytes,
 * and how NfcCtrlResponse splits a reply into status, register value and body.
 */
package com.gartaria.android.communication.protocol.nfc

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException

class CtrlHelperTest {

    @Test
    fun setsClearsAndReadsFlags() {
        val eh = EHCtrlDyn(0).setFlag(EHCtrlDyn.Flags.EH_EN, true).setFlag(EHCtrlDyn.Flags.VCC_ON, true)
        // EH_EN and VCC_ON together give 0x09.
        assertEquals(0x09.toByte(), eh.data)
        eh.setFlag(EHCtrlDyn.Flags.EH_EN, false)
        assertFalse(eh.hasFlag(EHCtrlDyn.Flags.EH_EN))
        assertTrue(eh.hasFlag(EHCtrlDyn.Flags.VCC_ON))
        assertEquals("EH_EN=false;EH_ON=false;FIELD_ON=false;VCC_ON=true;", eh.toString())

        // Starting from 0x08, setting RF_CURRENT_MSG adds 0x80 and keeps the bit already set.
        val mb = MBCtrlDyn(0x08).setFlag(MBCtrlDyn.Flags.RF_CURRENT_MSG, true)
        assertEquals(0x88.toByte(), mb.data)
        assertTrue(mb.hasFlag(MBCtrlDyn.Flags.RF_CURRENT_MSG))
        assertFalse(mb.hasFlag(MBCtrlDyn.Flags.HOST_MISS_MSG))
    }

    @Test
    fun responseStatus() {
        // A leading 0 means success; the byte after it is the register value, and the body is
        // everything after the status byte.
        val ok = NfcCtrlResponse(byteArrayOf(0, 0x05, 0x06))
        assertEquals(0x05.toByte(), ok.getRegisterValue())
        assertArrayEquals(byteArrayOf(0x05, 0x06), ok.body())

        // A nonzero first byte is the error code, and asking such a reply for its body throws
        // IOException.
        val failed = NfcCtrlResponse(byteArrayOf(0x01, 0x0F))
        assertEquals(0x01.toByte(), failed.errorCode())
        try {
            failed.body()
            throw AssertionError()
        } catch (e: IOException) {
        }
        // A null reply counts as failed, with error code 0xFF.
        assertFalse(NfcCtrlResponse(null).isSuccessful())
        assertEquals(0xFF.toByte(), NfcCtrlResponse(null).errorCode())
    }
}
