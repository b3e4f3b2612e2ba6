/*
 * Packs RawValuable entries into a size-byte bit mask and unpacks a mask into each mapping entry
 * whose bits are all set, in mapping order.
 */
package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.util.Helper
import java.util.LinkedList

class EnumListConverter<T : RawValuable>(
  var size: Int,
  var mapping: Array<T>
) : BodyConverter<List<T>> {


  override fun encode(values: List<T>): ByteArray {
    var value = 0u
    // Entries are ORed together, so a duplicate in the list adds nothing to the mask.
    values.forEach { value = value or it.asRawValue() }
    return Helper.IntToOpaque(value.toInt(), size)
  }

  override fun decode(data: ByteArray?): List<T> {
    val value = Helper.OpaqueToInt(data)
    val listDecoded: MutableList<T> = LinkedList()
    mapping.forEach {
      val rawValue: UInt = it.asRawValue()
      // An entry with a zero raw value only matches when no bit is set
      if (rawValue == 0u) {
        if (value == 0) listDecoded.add(it)
      } else if ((value.toUInt() and rawValue) == rawValue) {
        listDecoded.add(it)
      }
    }
    return listDecoded
  }
}
