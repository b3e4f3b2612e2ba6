/*
 * Reads and writes the ReadWriteRights record field by field in the same order, so both functions
 * must change together.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.core.kaitai.toInt
import com.gartaria.android.device.device.impl.model.ReadWriteRights

fun TapStreamReader.readReadWriteRights(): ReadWriteRights {
  val _header = readUnsigned1()
  // The header picks the group id width: 0x61 gives a two-byte id and any other header a one-byte
  // id, so a 0x61 record spans the header, two id bytes and the flag byte.
  val _groupId = readUnsigned(if (_header.toInt() == 0x61) 2 else 1)
  // reserved bits
  readBits(6)
  val _write = readBoolean(1)
  val _read = readBoolean(1)
  return ReadWriteRights(_header, _groupId, _write, _read)
}

fun TapStreamWriter.writeReadWriteRights(model: ReadWriteRights): TapStreamWriter {
  writeUnsigned1(model.header)
  writeUnsigned(model.groupId, if (model.header.toInt() == 0x61) 2 else 1)
  forwardBits(6)
  writeBoolean(model.write, 1)
  writeBoolean(model.read, 1)
  return this
}
