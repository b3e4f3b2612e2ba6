/*
 * Reads a configured bundle from the device, decodes it into BundleData and exposes a monitor that
 * polls that same read. read fetches the bundle's values by id and decodes them as TLVs. It then
 * turns each child of the single top-level TLV into a variable, decoded by that variable's
 * converter when the config supplies one.
 */
package com.gartaria.android.device.device.impl.targetvariable

import com.gartaria.android.communication.client.impl.converter.body.TlvConverter
import com.gartaria.android.device.device.api.monitor.MonitorEngine
import com.gartaria.android.device.device.api.service.definition.BundleService
import com.gartaria.android.device.device.api.targetvariable.Monitorable
import com.gartaria.android.device.device.impl.config.Bundle
import com.gartaria.android.device.device.impl.model.BundleData
import com.gartaria.android.device.device.impl.model.VariableData
import com.gartaria.android.device.device.impl.monitor.GenericMonitorEngine

import java.util.concurrent.Callable

import com.gartaria.android.device.device.api.targetvariable.Readable

class BundleInteraction(private val bundleConfig: Bundle,
                        private val bundleService: BundleService
) : Readable<BundleData>, Monitorable<BundleData> {
  @Throws(Exception::class)
  override fun read(): BundleData {
    val tlvs = TlvConverter.instance().decode(bundleService.getValues(bundleConfig.id).get())
    // An empty result or one with several top-level TLVs fails here with IllegalArgumentException.
    require(tlvs.size==1) {"Should not be multiple TLVs"}
    val topLevelTlv = tlvs[0]
    val bundleData = BundleData(bundleConfig)
    for(tlv in topLevelTlv.children) {
      val variableId = tlv.identifier
      val variableTlv = tlv.value
      // A child whose id has no config, or whose config has no converter, keeps its raw TLV value.
      val variableConfig = bundleConfig.getVariableById(variableId.toUInt())

      val bodyConverter = variableConfig?.bodyConverter
      val variableData = if (bodyConverter != null)
        VariableData(variableId, bodyConverter.decode(variableTlv))
      else
        VariableData(variableId, tlv.value)
      bundleData.addVariable(variableData)
    }
    return bundleData
  }

  private var monitor: GenericMonitorEngine<BundleData>? = null

  override fun getMonitor(): MonitorEngine<BundleData> {
    // The engine is created on the first call only, and later calls return the same engine, which
    // runs read as its Callable.
    if (monitor == null) {
      monitor = GenericMonitorEngine<BundleData>(
        Callable { this.read() }
      )
    }
    return monitor!!
  }
}
