package com.gartaria.android.device.device.impl.singlepacket

import com.gartaria.android.core.buffer.ByteArrayHelper
import com.gartaria.android.device.device.impl.model.SinglePacketChunk

import java.util.Arrays
import kotlin.math.ceil

open class SinglePacketSplitter(var chunkSize: Int = DEFAULT_CHUNK_SIZE, var sizeMultiplicator: Int = DEFAULT_BLOCK_SIZE) {

  companion object {
    @JvmStatic
    val DEFAULT_CHUNK_SIZE = 0xC0
    @JvmStatic
    val DEFAULT_BLOCK_SIZE = 0x10
  }

  /**
   * An empty packet yields an empty collection.
   */
  fun chunk(packet: ByteArray): Collection<SinglePacketChunk> {
    // Four-byte offsets are chosen once offsets in blocks can exceed 0xFFFF; every chunk in one
    // packet shares this format.
    val fmt = if (packet.size / sizeMultiplicator >0xFFFF) SinglePacketChunk.Format.OFFSET_ON_4_BYTES else SinglePacketChunk.Format.OFFSET_ON_2_BYTES
    val chunks = packet.toList().chunked(chunkSize)
    var currentOffset = 0
    val dest = mutableListOf<SinglePacketChunk>()
    for(list in chunks) {
      var chunk = list.toByteArray()
      val padding = ByteArrayHelper.computePadSize(chunk.size, chunkSize)
      // A short last chunk is sent padded to chunkSize, so its declared length matches its bytes
      if (padding>0) chunk = Arrays.copyOf(chunk, chunk.size + padding)
      // Length and offset are sent in units of sizeMultiplicator, rounded up: with 16, a 200-byte
      // chunk becomes 13 and offset 192 becomes 12.
      val chunk2send = SinglePacketChunk(fmt,
        (ceil((chunk.size).toDouble() / sizeMultiplicator).toLong()).toUInt(),
        (ceil((currentOffset).toDouble() / sizeMultiplicator).toLong()).toUInt(), chunk
      )
      // Offset advances by real bytes, so it stays block-aligned only while chunkSize is a
      // multiple of sizeMultiplicator.
      currentOffset += chunk.size
      dest += chunk2send
    }
    return dest
  }
}
