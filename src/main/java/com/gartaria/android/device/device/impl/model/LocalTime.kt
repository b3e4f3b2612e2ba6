/*
 * Mutable date and time holder whose nine unsigned fields all default to zero, with a
 * field-by-field string form and equality.
 */
package com.gartaria.android.device.device.impl.model

open class LocalTime(
  var seconds: UInt = 0u,
  var minutes: UInt = 0u,
  var hours: UInt = 0u,
  var dayOfMonth: UInt = 0u,
  var month: UInt = 0u,
  var year: UInt = 0u,
  var dayOfWeek: UInt = 0u,
  var dayOfYear: UInt = 0u,
  var isdst: UInt = 0u
) {
  /**
   * Fields are listed in declaration order from seconds to isdst.
   */
  override fun toString(): String {
    var sb = StringBuilder()
    sb.append("LocalTime[ ")
    sb.append("seconds: ").append(seconds)
    sb.append(", ")
    sb.append("minutes: ").append(minutes)
    sb.append(", ")
    sb.append("hours: ").append(hours)
    sb.append(", ")
    sb.append("dayOfMonth: ").append(dayOfMonth)
    sb.append(", ")
    sb.append("month: ").append(month)
    sb.append(", ")
    sb.append("year: ").append(year)
    sb.append(", ")
    sb.append("dayOfWeek: ").append(dayOfWeek)
    sb.append(", ")
    sb.append("dayOfYear: ").append(dayOfYear)
    sb.append(", ")
    sb.append("isdst: ").append(isdst)
    // A separator precedes the closing bracket, so the text ends with ",  ]", e.g. "isdst: 0,  ]"
    // for a default instance.
    sb.append(", ").append(" ]")
    return sb.toString()
  }

  /**
   * Equality needs the exact same runtime class, so an instance of a subclass never equals a plain
   * LocalTime even when all nine fields match.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other === null) return false
    if (this::class != other::class) return false
    // The cast cannot fail after the class check, and Kotlin then smart-casts other, so the
    // following lines read its fields directly.
    if (seconds != (other as LocalTime).seconds) return false

    if (minutes != other.minutes) return false
    if (hours != other.hours) return false
    if (dayOfMonth != other.dayOfMonth) return false
    if (month != other.month) return false
    if (year != other.year) return false
    if (dayOfWeek != other.dayOfWeek) return false
    if (dayOfYear != other.dayOfYear) return false
    if (isdst != other.isdst) return false

    return true
  }

  companion object {
  }
}
