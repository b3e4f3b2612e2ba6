package com.gartaria.android.communication.protocol.nfc

class EHCtrlDyn(data: Byte) : CtrlHelper<EHCtrlDyn, EHCtrlDyn.Flags>(data, Flags::class.java) {

    /**
     * Each constant is a bit index 0 to 7 within the register byte.
     */
    enum class Flags constructor(private val bit: Int) : FlagType {
        EH_EN(0), // Enable Energy Harvesting
        EH_ON(1), // ON when the transponder consumes the energy
        FIELD_ON(2), // ON when the reader field is detected  ("rf on")
        VCC_ON(3);    // ON when the supply from the host is detected ("host on")

        override fun value(): Byte {
            // Bit index to mask, e.g. VCC_ON(3) gives 1 shl 3 = 0x08.
            return (1.shl(bit)).toByte()
        }
    }
}
