/*
 * Unchecked error for the Kaitai byte buffer stream; bufferUnderflow builds one without throwing
 * it, giving the bytes requested and the bytes remaining.
 */
package com.gartaria.android.core.kaitai;

/**
 * RuntimeException thrown by ByteBufferKaitaiStream
 */
class ByteBufferKaitaiStreamError extends RuntimeException {
  public ByteBufferKaitaiStreamError(String msg) {
    super(msg);
  }

  public static RuntimeException bufferUnderflow(ByteBufferKaitaiStream buffer, long n) {
    return new ByteBufferKaitaiStreamError(
        "Requested " + n + " byte(s) in buffer but there is only " + buffer.remaining() + " byte(s) left.");
  }
}
