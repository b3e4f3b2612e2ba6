/*
 * Sends a prepared collection of chunks to the device one at a time through SinglePacketService
 * and reports each success on an RxJava emitter. load walks the chunks in order and passes each
 * one to writeChunkWithRetry. That method blocks on the call, retries certain statuses after a
 * delay, and otherwise ends the stream with onError.
 */
package com.gartaria.android.device.device.impl.singlepacket

import android.util.Log

import com.gartaria.android.communication.client.impl.TapClientError
import com.gartaria.android.device.api.client.exceptions.DeviceClientException
import com.gartaria.android.device.device.api.service.definition.SinglePacketService
import com.gartaria.android.device.device.impl.model.SinglePacketChunk

import io.reactivex.ObservableEmitter

class SinglePacketStoreLoader(
    private val packets: Collection<SinglePacketChunk>,
    private val singlePacketService: SinglePacketService,
    private val options: Options = Options()
) {

  companion object {
    const val TAG = "SinglePacketStoreLoader"
  }

  /**
   * maxRetry counts the retries allowed after the first write, and retryDelay is the value passed
   * to Thread.sleep between attempts.
   */
  data class Options(val maxRetry: Int = 3, val retryDelay: Long = 500) // 500 ms

  @Throws(TapClientError::class, DeviceClientException::class, InterruptedException::class)
  fun load(observer: ObservableEmitter<SinglePacketProgress>) {

    /**
     * Zero-based index of the chunk being sent; progress reports it plus one.
     */
    var current = 0
    for(packet in packets) {
      Log.d("SinglePacketStoreLoader", "sendSinglePacket ${(current + 1)}/${packets.size} $packet")
      // Checked before each chunk, so an emitter disposed by the subscriber or by an earlier
      // onError stops the load before any further write.
      if (observer.isDisposed) {
        return
      }

      // When retries run out the error ends the load, as the emitter is then disposed.
      writeChunkWithRetry(current, packet, observer)

      Log.d("SinglePacketStoreLoader", "Packet ${(current + 1)}/${packets.size} SENT!")
      current++
    }
  }

  @Throws(TapClientError::class, DeviceClientException::class, InterruptedException::class)
  private fun writeChunkWithRetry(currentPacket: Int, chunk: SinglePacketChunk, observer: ObservableEmitter<SinglePacketProgress>) {
    val total = packets.size
    // The range is inclusive, so the default maxRetry of 3 allows four writes and at most three
    // sleeps.
    for (attempt in 0..options.maxRetry) {
      val res = singlePacketService.writeChunk(chunk).execute()
      when {
        res.isSuccessful -> {
          // The disposal check and the emission run under the emitter's lock, so other code
          // locking the same emitter cannot interleave with them.
          synchronized(observer) {
            if (!observer.isDisposed) {
              // Progress emitted here always has done set to false; for chunk index 0 of 5 chunks
              // it reports 1/5.
              observer.onNext(SinglePacketProgress(currentPacket + 1, total, false))
            }
          }
          return
        }
        // Only statuses 0xA3 and 0xA4 are retried, after sleeping retryDelay milliseconds; any
        // other failure, or the last attempt's, ends the load via onError.
        (res.status == 0xA3u || res.status == 0xA4u) && attempt < options.maxRetry -> {
          Log.d("SinglePacketStoreLoader", "Attempt ${(attempt + 1)}/${options.maxRetry} failed with error ${res.toError()}")
          Thread.sleep(options.retryDelay)
          continue
        }
        else -> {
          // not recoverable need to stop
          synchronized(observer) {
            if (!observer.isDisposed) {
              observer.onError(res.toError())
            }
          }
          return
        }
      }
    }
  }
}
