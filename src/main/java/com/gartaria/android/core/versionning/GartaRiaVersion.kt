/*
 * Holds a major.minor version with an optional date label. It is parsed from text of the form
 * major.minor, optionally followed by a space and free text that is kept as the date. Ordering
 * checks look only at the two numbers, while equals and hashCode also compare the date. The safe
 * parser logs the error and falls back to 1.0 instead of throwing, and the String overload of
 * isGreaterOrEqual goes through it.
 */
package com.gartaria.android.core.versionning

import android.util.Log

class GartaRiaVersion @JvmOverloads constructor(
  val major: Int,
  var minor: Int,
  private val date: String? = null
) {
  val isBeta: Boolean
    get() = 0 != minor and  0x1

  fun isGreaterOrEqual(version: GartaRiaVersion): Boolean {
    // Major decides the result first, and minor counts only when the majors are equal; 2.0 is
    // greater than 1.9, and the date is never compared.
    return major > version.major || major == version.major && minor >= version.minor
  }

  fun isGreaterOrEqual(version: String): Boolean {
    // Compares numbers, as the other overload does; a malformed string reads as 1.0.
    return isGreaterOrEqual(fromStringSafe(version))
  }

  override fun toString(): String {
    var res = "$major.$minor"
    if (date != null) {
      res += " ($date)"
    }
    return res
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false

    val that = other as GartaRiaVersion

    if (major != that.major) return false
    if (minor != that.minor) return false
    // Because the date takes part in equality, 1.2 and 1.2 with a date are not equal, even though
    // each is greater than or equal to the other.
    if (date != null) {
      if (date != that.date) return false
    } else if (that.date != null) return false
    return true
  }

  override fun hashCode(): Int {
    var result = major
    result = 31 * result + minor
    result = 31 * result + (date?.hashCode() ?: 0)
    return result
  }

  companion object {
    private val TAG = "GartaRiaVersion"
    @JvmStatic
    @Throws(InvalidGartaRiaVersionFormat::class)
    fun fromString(versionAndDateString: String?): GartaRiaVersion {
      if (versionAndDateString == null) {
        throw InvalidGartaRiaVersionFormat()
      }
      val versionAndDateStringParts =
        versionAndDateString.split(" ".toRegex(), 2).toTypedArray()
      val versionString = versionAndDateStringParts[0]
      // Trailing empty parts are dropped, so "1." fails the size check; parts after the second are
      // ignored, so "1.2.3" reads as 1.2.
      val versionParts = versionString.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
      if (versionParts.size < 2) {
        throw InvalidGartaRiaVersionFormat(versionAndDateString)
      }
      try {
        val major = Integer.valueOf(versionParts[0])
        val minor = Integer.valueOf(versionParts[1])
        var date: String? = null
        if (versionAndDateStringParts.size == 2) {
          date = versionAndDateStringParts[1]
        }
        return GartaRiaVersion(major, minor, date)
      } catch (n: NumberFormatException) {
        throw InvalidGartaRiaVersionFormat(versionAndDateString)
      }

    }

    @JvmStatic
    fun fromStringSafe(gartaRiaFirmwareVersion: String?): GartaRiaVersion {
      return try {
        GartaRiaVersion.fromString(gartaRiaFirmwareVersion)
      } catch (err: InvalidGartaRiaVersionFormat) {
        Log.e(TAG, "InvalidGartaRiaVersionFormat ", err)
        // Null input lands here too, because fromString throws for it.
        GartaRiaVersion(1, 0)
      }
    }
  }
}
