/*
 * Reads and writes a signed integer of size bytes through TapStreamReader and TapStreamWriter, and
 * caches one shared converter each for 4, 2 and 1 bytes.
 */
package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import kotlin.jvm.JvmStatic

class SignedIntegerConverter
 constructor(
  val size: Int
) : BodyConverter<Int> {


  override fun decode(data: ByteArray): Int {
    // A new reader per call means no read position carries over between calls.
    val stream = TapStreamReader(data);
      return stream.readSigned(size);
  }

  override fun encode(value: Int): ByteArray {
    val stream = TapStreamWriter(size)
    stream.writeSigned(value, size)
    return stream.toBytes();
  }

  companion object {
    /**
     * Filled lazily by the factory methods below; each converter is created on its first request
     * and returned on later ones.
     */
    var _int32 : SignedIntegerConverter? = null;
    var _int16 : SignedIntegerConverter? = null;
    var _int8 : SignedIntegerConverter? = null;

    @JvmStatic
    fun int32(): SignedIntegerConverter {
        if (_int32 == null) {
          _int32 =
            SignedIntegerConverter(4)
        }

        return _int32!!;
      }

    @JvmStatic
    fun int16(): SignedIntegerConverter {
        if (_int16 == null) {
          _int16 =
            SignedIntegerConverter(2)
        }

        return _int16!!;
      }

    @JvmStatic
    fun int8(): SignedIntegerConverter {
        if (_int8 == null) {
          _int8 =
            SignedIntegerConverter(1)
        }

        return _int8!!;
      }
  }
}
