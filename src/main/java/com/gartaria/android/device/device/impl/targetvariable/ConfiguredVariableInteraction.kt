/*
 * Reads and writes one device variable by id through VariableService, converting between raw bytes
 * and DataType with the optional converter. Without a converter, bytes are cast directly, so
 * DataType must then be ByteArray. The monitor is built once from this object and reused.
 */
package com.gartaria.android.device.device.impl.targetvariable

import com.gartaria.android.core.converter.EncoderDecoder
import com.gartaria.android.device.device.api.GetBodyConverter
import com.gartaria.android.device.device.api.monitor.MonitorEngine
import com.gartaria.android.device.device.api.service.definition.VariableService
import com.gartaria.android.device.device.api.targetvariable.VariableInteraction
import com.gartaria.android.device.device.impl.monitor.VariableMonitor

class ConfiguredVariableInteraction<DataType>(
    private val service: VariableService,
    private val variableId: UInt,
    private val converter: EncoderDecoder<DataType, ByteArray>?
) : VariableInteraction<DataType>, GetBodyConverter<DataType> {
  @Throws(Exception::class)
  override fun read(): DataType? {
    // execute() runs the call synchronously before decoding.
    val data: ByteArray = service.getValue(variableId).execute().body()
    return if (converter != null) converter.decode(data) else data as DataType
  }

  @Throws(Exception::class)
  override fun write(value: DataType?) {
    val data = if (converter != null) converter.encode(value) else value as ByteArray
    service.setValue(variableId, data)
        .execute()
        .successful()
  }

  private var monitor: MonitorEngine<DataType>? = null

  override fun getMonitor(): MonitorEngine<DataType> {
    if (monitor == null) {
      monitor = VariableMonitor.create(this)
    }
    return monitor!!
  }

  override fun getBodyConverter(): EncoderDecoder<DataType, ByteArray> {
    // Throws NullPointerException when the object was built without a converter.
    return converter!!
  }
}
