/*
 * Contract for a model codec that reads a T from a TapStreamReader and writes one into a
 * TapStreamWriter, which it returns so calls can chain.
 */
package com.gartaria.android.core.kaitai

interface StreamConverter<T> {
  fun decode(stream: TapStreamReader): T
  fun encode(model: T, stream: TapStreamWriter = TapStreamWriter()): TapStreamWriter
}
