/*
 * Extends MemoryInfo by forwarding address, nb and dataType in that order, with defaults 0, 1 and
 * _32_BITS, and adds a mutable acqFreq that defaults to 100.
 */
package com.gartaria.android.device.device.impl.config

import com.gartaria.android.device.device.impl.model.MemoryInfo
import com.gartaria.android.device.device.impl.model.VariableFormat

open class GenericVariable constructor(
        address: UInt = 0u,
        dataType: VariableFormat = VariableFormat._32_BITS,
        nb: UInt = 1u,
        freq: Int = 100
) : MemoryInfo(address, nb, dataType) {
    var acqFreq: Int = freq

    /**
     * Labels address as info and length as nbVar.
     */
    override fun toString(): String {
        return "Variable{" +
                "info=" + address +
                ", format=" + format +
                ", nbVar=" + length +
                ", acqFreq=" + acqFreq +
                '}'.toString()
    }
}
