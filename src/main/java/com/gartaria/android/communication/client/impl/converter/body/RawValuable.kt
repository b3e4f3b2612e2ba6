/*
 * Exposes an unsigned raw value that EnumListConverter treats as bit flags.
 */
package com.gartaria.android.communication.client.impl.converter.body

interface RawValuable {
  fun asRawValue(): UInt
}
