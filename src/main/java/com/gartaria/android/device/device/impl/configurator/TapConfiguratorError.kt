/*
 * Defines the exception raised by the Tap configuration code, tagged with a Code so callers can
 * tell failures apart without parsing the message text. Instances are built through the companion
 * factories, each of which fixes the code for its own case.
 */
package com.gartaria.android.device.device.impl.configurator

import com.gartaria.android.device.device.impl.model.FirmwareState

class TapConfiguratorError : Exception {
  val code: Code

  /**
   * The cause is typed Error?, so only an Error subclass can be attached; the factories that take
   * no cause leave it null.
   */
  constructor(code: Code, msg: String, cause: Error? = null) : super(msg, cause) {
    this.code = code
  }

  enum class Code(val text: String) {
    UnexpectedFirmwareState("TapConfiguratorErrorUnexpectedFirmwareState"),
    InvalidSchema("TapConfiguratorErrorInvalidSchema"),
    InternalError("TapConfiguratorErrorInternalError"),
  }

  companion object {
    fun internalError(msg: String, cause: Error?): TapConfiguratorError {
      return TapConfiguratorError(
        Code.InternalError,
        msg,
        cause
      )
    }

    fun unexpectedFirmwareState(state: FirmwareState): TapConfiguratorError {
      return TapConfiguratorError(
        Code.UnexpectedFirmwareState,
        "Firmware state is not in expected mode. It should be ${FirmwareState.NORMAL} but found $state"
      )
    }

    fun invalidConfiguration(message: String): TapConfiguratorError {
      return TapConfiguratorError(
        Code.InvalidSchema,
        message
      )
    }
  }
}
