/*
 * Turns UTF-8 bytes into a String and back, optionally cutting the decoded text at the first zero
 * byte.
 */
package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import kotlin.text.Charsets

class StringConverter @JvmOverloads constructor(val options: Options = Options()) : BodyConverter<String> {
  data class Options (
    @Suppress("KDocMissingDocumentation")
    val stripEndOfStringCharacter: Boolean = true
  );

  override fun decode(body: ByteArray): String {
    if (options.stripEndOfStringCharacter) {
      // With bytes 'A','B',0,'C' the index is 2, so only "AB" is decoded; with no zero byte the
      // whole array is used.
      val endOfStringIndex: Int = body.indexOf(0.toByte())
      if (endOfStringIndex >= 0) {
        return String(body.copyOfRange(0, endOfStringIndex), charset = Charsets.UTF_8)
      }
    }
    return String(body, charset = Charsets.UTF_8)
  }

  override fun encode(s: String): ByteArray {
    // No terminating zero byte is added.
    return s
      .toByteArray(charset = Charsets.UTF_8)
  }


  companion object {
    private var _instance : StringConverter? = null

    fun instance(): StringConverter {
          if (_instance == null) {
            _instance = StringConverter()
          }
          return _instance!!
        }
  }
}
