/*
 * Five mutable flags, all false by default, with a field-by-field string form and equality.
 */
package com.gartaria.android.device.device.impl.model

/**
 * The three class flags are independent Booleans, so nothing here stops more than one from being
 * true at once.
 */
open class LoraConfig(
  var classA: Boolean = false,
  var classB: Boolean = false,
  var classC: Boolean = false,
  var dataLoggingEnabled: Boolean = false,
  var singlePacketEnabled: Boolean = false
) {
  override fun toString(): String {
    var sb = StringBuilder()
    sb.append("LoraConfig[ ")
    sb.append("classA: ").append(classA)
    sb.append(", ")
    sb.append("classB: ").append(classB)
    sb.append(", ")
    sb.append("classC: ").append(classC)
    sb.append(", ")
    sb.append("dataLoggingEnabled: ").append(dataLoggingEnabled)
    sb.append(", ")
    sb.append("singlePacketEnabled: ").append(singlePacketEnabled)
    // A default instance prints "LoraConfig[ classA: false, classB: false, classC: false,
    // dataLoggingEnabled: false, singlePacketEnabled: false,  ]".
    sb.append(", ").append(" ]")
    return sb.toString()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other === null) return false
    // Runtime classes must match exactly, so a subclass instance never equals a base LoraConfig
    // with the same flags.
    if (this::class != other::class) return false
    if (classA != (other as LoraConfig).classA) return false

    if (classB != other.classB) return false
    if (classC != other.classC) return false
    if (dataLoggingEnabled != other.dataLoggingEnabled) return false
    if (singlePacketEnabled != other.singlePacketEnabled) return false

    return true
  }

  companion object {
  }
}
