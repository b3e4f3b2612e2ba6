package com.gartaria.android.communication.protocol.nfc

class MBCtrlDyn(data: Byte) : CtrlHelper<MBCtrlDyn, MBCtrlDyn.Flags>(data, Flags::class.java) {
    enum class Flags constructor(private val bit: Int) : FlagType {
        MB_ENABLED(0), // Enable mailbox
        HOST_PUT_MSG(1), // ON when a new message put from the host
        RF_PUT_MSG(2), // ON when a new message from the reader has been put
        /**
         * Bit 3 has no constant, so it is never named or printed by toString.
         */
        HOST_MISS_MSG(4), // ON when a new message has been missed by the host
        RF_MISS_MSG(5), // ON when a new message has been missed by the reader
        HOST_CURRENT_MSG(6), // this bit controls the host to send/get a new message
        RF_CURRENT_MSG(7);    // this bit controls the reader to send/get a new message

        override fun value(): Byte {
            // For RF_CURRENT_MSG(7), 1 shl 7 = 128 truncates to the negative byte 0x80, which is
            // still the correct mask.
            return (1.shl(bit)).toByte()
        }
    }
}
