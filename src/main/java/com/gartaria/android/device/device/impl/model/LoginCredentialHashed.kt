/*
 * Username with a password held as raw bytes; the string form renders the bytes through hexstr and
 * equality compares their contents.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.hexstr

open class LoginCredentialHashed(var username: String, var password: ByteArray) {
  override fun toString(): String {
    val sb = StringBuilder()
    sb.append("LoginCredentialHashed[ ")
    sb.append("username: ").append(username)
    sb.append(", ")
    sb.append("password: ").append(password.hexstr)
    sb.append(", ").append(" ]")
    return sb.toString()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other === null) return false
    if (this::class != other::class) return false
    if (username != (other as LoginCredentialHashed).username) return false
    // contentEquals compares byte by byte, whereas != on arrays compares references, so two
    // separate arrays holding the same bytes would count as different.
    if (!password.contentEquals(other.password)) return false

    return true
  }

  companion object {
  }
}
