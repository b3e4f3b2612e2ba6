/*
 * Progress of a chunked send: chunks sent, chunk total, completion flag.
 */
package com.gartaria.android.device.device.impl.singlepacket

data class SinglePacketProgress(val current: Int, val total: Int, val done: Boolean)
