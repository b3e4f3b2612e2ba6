package com.gartaria.android.communication.client.impl.model

/**
 * A command APDU: the five-byte header then lc bytes of data.
 */
class ApduRequest(
    var header: Header,
    var data: ByteArray
) {
    /**
     * Each field holds a one-byte value; lc is the number of data bytes that follow the header.
     */
    class Header(
        var cla: UInt = 0u,
        var ins: UInt = 0u,
        var p1: UInt = 0u,
        var p2: UInt = 0u,
        var lc: UInt = 0u
    )
}
