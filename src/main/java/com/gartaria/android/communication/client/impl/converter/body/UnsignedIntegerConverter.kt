/*
 * Reads and writes an unsigned integer of size bytes through TapStreamReader and TapStreamWriter,
 * with cached shared converters for 4, 2 and 1 bytes.
 */
package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import kotlin.jvm.JvmStatic

class UnsignedIntegerConverter
constructor(
  val size: Int
) : BodyConverter<UInt> {


  override fun decode(data: ByteArray?): UInt {
    // A null body decodes as zero instead of failing.
    if (data == null) return 0u
    val stream = TapStreamReader(data);
    return stream.readUnsigned(size);
  }

  override fun encode(value: UInt): ByteArray {
    val stream = TapStreamWriter(4)
    stream.writeUnsigned(value, size)
    return stream.toBytes();
  }

  companion object {
    /**
     * Each cache is filled on the first call to its factory and reused afterwards.
     */
    private var _uint32 : UnsignedIntegerConverter? = null;
    private var _uint16 : UnsignedIntegerConverter? = null;
    private var _uint8 : UnsignedIntegerConverter? = null;

    @JvmStatic
    fun uint32(): UnsignedIntegerConverter {
        if (_uint32 == null) {
          _uint32 =
            UnsignedIntegerConverter(4)
        }
        return _uint32!!;
      }

    fun uint16(): UnsignedIntegerConverter {
        if (_uint16 == null) {
          _uint16 =
            UnsignedIntegerConverter(2)
        }
        return _uint16!!;
      }
    fun uint8(): UnsignedIntegerConverter {
        if (_uint8 == null) {
          _uint8 =
            UnsignedIntegerConverter(1)
        }
        return _uint8!!;
      }
  }
}
