/*
 * Supplies the bit mask a control-register flag occupies within one byte.
 */
package com.gartaria.android.communication.protocol.nfc

interface FlagType {

    fun value(): Byte

}
