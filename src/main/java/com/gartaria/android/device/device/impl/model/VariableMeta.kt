/*
 * Pairs a variable's name with its unit; equality requires the same runtime class and compares
 * both strings by content.
 */
package com.gartaria.android.device.device.impl.model

open class VariableMeta(var name: String,
                        var unit: String) {

  override fun toString(): String {
    return "VariableMeta[ name: ${name}, unit: ${unit},  ]"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as VariableMeta
    if (name != other.name) return false
    return unit == other.unit
  }

  companion object
}
