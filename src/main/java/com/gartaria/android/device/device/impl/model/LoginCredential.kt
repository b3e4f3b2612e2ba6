/*
 * Username and password pair held as mutable strings, with a string form and equality over both
 * fields.
 */
package com.gartaria.android.device.device.impl.model

open class LoginCredential(
  var username: String,
  var password: String
) {
  override fun toString(): String {
    var sb = StringBuilder()
    sb.append("LoginCredential[ ")
    sb.append("username: ").append(username)
    sb.append(", ")
    sb.append("password: ").append(password)
    sb.append(", ").append(" ]")
    return sb.toString()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other === null) return false
    // Runtime classes must match exactly, so a subclass instance never equals a base
    // LoginCredential with the same strings.
    if (this::class != other::class) return false
    // The cast cannot fail after the class check and lets the next line read other.password
    // directly.
    if (username != (other as LoginCredential).username) return false
    if (password != other.password) return false

    return true
  }

  companion object {
  }
}
