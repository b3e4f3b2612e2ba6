package com.gartaria.android.device.device.impl.configurator

import com.gartaria.android.communication.client.impl.converter.body.UnsignedIntegerConverter
import com.gartaria.android.device.device.api.TapExtensionContext
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.android.device.device.impl.model.FirmwareState

/**
 * Tap configurator
 */
class TapConfigurator {
  val context: TapExtensionContext

  /**
   * constructor
   * @param {TapExtensionContext} context : dependent services
   */
  constructor(context: TapExtensionContext) {
    this.context = context
  }

  /**
   * Tap instance
   */
  val tap: GartaRiaDevice
    get() = context.tap

  /**
   * Put Tap in First configuration Mode
   */
  fun setupConfigState() {
    // Configuration mode may only be entered from NORMAL firmware; any other state throws before
    // anything is written to the Tap.
    val state = tap.service.firmware.getState().get()
    if (FirmwareState.NORMAL != state) {
      throw TapConfiguratorError
        .unexpectedFirmwareState(state)
    }
    tap
      .service
      .gartaria
      .putConfigVersion("255.255.65535")
      .execute()
      .successful()
  }

  /**
   * Set Tap in functional mode and reload config
   * @param {string} newVersion : version of the configuration
   */
  fun applyConfig(newVersion: String = "1.0.0") {
    tap
      .service
      .gartaria
      .putConfigVersion(newVersion)
      .execute()
      .successful()
    // The version write and the reload are two separate requests; this 400 ms pause sits between
    // them, so the reload is only sent after the write has returned.
    Thread.sleep(400)
    tap
      .service
      .gartaria
      .reloadConfig()
      .execute()
      .successful()
  }

  /**
   * Check if Tap is in functional mode
   */
  fun isConfigured(cache: Boolean = false): Boolean {
    // With cache set, the request may be answered from a cached value instead of asking the Tap
    // again.
    val version = tap
      .service
      .gartaria
      .getConfigVersion()
      .execute(cache)
      .body(UnsignedIntegerConverter.uint32())
    // The version is read as a uint32; zero and the setup value "255.255.65535" (all bits set)
    // count as unconfigured, every other value returns true.
    return version != 0u && version != UInt.MAX_VALUE
  }
}
