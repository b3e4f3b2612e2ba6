/*
 * Exposes a device's wifi settings as typed read and write calls over the Tap request layer. Each
 * setting has a static definition in the nested R object. A definition fixes the method type, a
 * numeric path and a named path, a value converter, two flags and a dotted key. A `...Request`
 * method resolves one definition into a TapRequest, and the method of the same name without that
 * suffix passes that request to the context's serviceCallRunner to get a TapCall. In both generic
 * types the first argument is the response value and the second is the parameter, so getters are
 * <T, Unit> and setters are <Unit, T>.
 */
package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.model.WifiKeyVisibility
import com.gartaria.android.device.device.impl.model.WifiMode
import com.gartaria.android.device.device.impl.model.WifiProtocol
import com.gartaria.android.device.device.impl.model.WifiSSIDVisibility
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

/** //>wifi {wireless.protocols.wifi} */
class WifiService(val context: TapServiceContext) {
  /** Get wifi mode */
  //>mode =1024/15/ rw {wireless.protocols.wifi.mode}
  @RequiredTapVersion(min = "1.0")
  fun getMode(): TapCall<WifiMode, Unit> {
    // Builds the request through getModeRequest rather than reading R directly, so the call and
    // the bare request always come from one definition; every call method below has this shape.
    return context.serviceCallRunner.toCall(getModeRequest())
  }

  /**
   * GET definitions take no parameter, so resolveParameters is called empty and the parameter type
   * stays Unit; the result is decoded by the wifiMode converter set in R.getMode.
   */
  fun getModeRequest(): TapRequest<WifiMode, Unit> = R.getMode.resolveParameters()

  /** Put wifi mode */
  //>mode =1024/15/ rw {wireless.protocols.wifi.mode}
  @RequiredTapVersion(min = "1.0")
  fun putMode(mode: WifiMode): TapCall<Unit, WifiMode> {
    return context.serviceCallRunner.toCall(putModeRequest(mode))
  }

  /**
   * The WifiMode value goes into resolveParameters and is encoded with the same wifiMode converter
   * that getMode decodes with.
   */
  fun putModeRequest(mode: WifiMode): TapRequest<Unit, WifiMode> = R.putMode.resolveParameters(mode)

  /** Get wifi key */
  //>key =1024/16/ rw {wireless.protocols.wifi.key}
  @RequiredTapVersion(min = "1.0")
  fun getKey(): TapCall<String, Unit> {
    return context.serviceCallRunner.toCall(getKeyRequest())
  }

  /**
   * The key is read as a String through the ascii converter, the same converter putKey encodes
   * with.
   */
  fun getKeyRequest(): TapRequest<String, Unit> = R.getKey.resolveParameters()

  /** Put wifi key */
  //>key =1024/16/ rw {wireless.protocols.wifi.key}
  @RequiredTapVersion(min = "1.0")
  fun putKey(key: String): TapCall<Unit, String> {
    return context.serviceCallRunner.toCall(putKeyRequest(key))
  }

  fun putKeyRequest(key: String): TapRequest<Unit, String> = R.putKey.resolveParameters(key)

  /** Get wifi hostname */
  //>hostname =1024/35/
  @RequiredTapVersion(min = "1.0")
  fun getHostname(): TapCall<String, Unit> {
    // Hostname is read-only: R has no PUT definition for it, so there is no putHostname to pair
    // with this.
    return context.serviceCallRunner.toCall(getHostnameRequest())
  }

  fun getHostnameRequest(): TapRequest<String, Unit> = R.getHostname.resolveParameters()

  /** Get IP */
  //>ip =1024/30/ rw {wireless.protocols.wifi.ip}
  @RequiredTapVersion(min = "1.0")
  fun getIp(): TapCall<String, Unit> {
    return context.serviceCallRunner.toCall(getIpRequest())
  }

  /**
   * The IP comes back as a String through the stringIpv4 converter.
   */
  fun getIpRequest(): TapRequest<String, Unit> = R.getIp.resolveParameters()

  /** Set IP */
  //>ip =1024/30/ rw {wireless.protocols.wifi.ip}
  @RequiredTapVersion(min = "1.0")
  fun putIp(key: String): TapCall<Unit, String> {
    return context.serviceCallRunner.toCall(putIpRequest(key))
  }

  /**
   * The parameter named key carries the IP string, which R.putIp encodes with the same stringIpv4
   * converter that getIp reads with.
   */
  fun putIpRequest(key: String): TapRequest<Unit, String> = R.putIp.resolveParameters(key)

  /** Get gateway IP */
  //>gateway-ip =1024/31/ rw {wireless.protocols.wifi.gatewayIp}
  @RequiredTapVersion(min = "1.0")
  fun getGatewayIp(): TapCall<String, Unit> {
    return context.serviceCallRunner.toCall(getGatewayIpRequest())
  }

  /**
   * Shares the stringIpv4 converter with the ip pair and differs from it only in paths and dotted
   * key.
   */
  fun getGatewayIpRequest(): TapRequest<String, Unit> = R.getGatewayIp.resolveParameters()

  /** Set gateway IP */
  //>gateway-ip =1024/31/ rw {wireless.protocols.wifi.gatewayIp}
  @RequiredTapVersion(min = "1.0")
  fun putGatewayIp(key: String): TapCall<Unit, String> {
    return context.serviceCallRunner.toCall(putGatewayIpRequest(key))
  }

  fun putGatewayIpRequest(key: String): TapRequest<Unit, String> = R.putGatewayIp.resolveParameters(key)

  /** Get mask */
  //>ip-mask =1024/32/ rw {wireless.protocols.wifi.mask}
  @RequiredTapVersion(min = "1.0")
  fun getIpMask(): TapCall<String, Unit> {
    return context.serviceCallRunner.toCall(getIpMaskRequest())
  }

  /**
   * The mask has its own converter, stringIpv4mask, rather than the stringIpv4 converter of ip and
   * gateway, although all three are Strings here.
   */
  fun getIpMaskRequest(): TapRequest<String, Unit> = R.getIpMask.resolveParameters()

  /** Set ip mask */
  //>ip-mask =1024/32/ rw {wireless.protocols.wifi.mask}
  @RequiredTapVersion(min = "1.0")
  fun putIpMask(key: String): TapCall<Unit, String> {
    return context.serviceCallRunner.toCall(putIpMaskRequest(key))
  }

  /**
   * As with putIp, the parameter named key holds the mask string, encoded by stringIpv4mask.
   */
  fun putIpMaskRequest(key: String): TapRequest<Unit, String> = R.putIpMask.resolveParameters(key)

  /** Get SSID */
  //>ssid =1024/25/ rw {wireless.protocols.wifi.ssid}
  @RequiredTapVersion(min = "1.0")
  fun getSSID(): TapCall<String, Unit> {
    return context.serviceCallRunner.toCall(getSSIDRequest())
  }

  /**
   * The SSID is read as a String through the ascii converter.
   */
  fun getSSIDRequest(): TapRequest<String, Unit> = R.getSSID.resolveParameters()

  /** Set SSID */
  //>ssid =1024/25/ rw {wireless.protocols.wifi.ssid}
  @RequiredTapVersion(min = "1.0")
  fun putSSID(key: String): TapCall<Unit, String> {
    return context.serviceCallRunner.toCall(putSSIDRequest(key))
  }

  fun putSSIDRequest(key: String): TapRequest<Unit, String> = R.putSSID.resolveParameters(key)

  /**
   * Get country code (since 1.88)
   *
   * 16 bits
   *
   */
  //>country-code =1024/95/ rw {wireless.protocols.wifi.countryCode}
  @RequiredTapVersion(min = "1.88")
  fun getCountryCode(): TapCall<UInt, Unit> {
    // Its annotation asks for TAP 1.88, not 1.0 as for the settings above. The value is typed
    // UInt, but the definition uses the uint16 converter, so read values lie in 0..65535.
    return context.serviceCallRunner.toCall(getCountryCodeRequest())
  }

  fun getCountryCodeRequest(): TapRequest<UInt, Unit> = R.getCountryCode.resolveParameters()

  /**
   * Set country code (since 1.88)
   *
   * 16 bits
   *
   */
  //>country-code =1024/95/ rw {wireless.protocols.wifi.countryCode}
  @RequiredTapVersion(min = "1.88")
  fun putCountryCode(countryCode: UInt): TapCall<Unit, UInt> {
    return context.serviceCallRunner.toCall(putCountryCodeRequest(countryCode))
  }

  /**
   * Encoded with uint16, so only 0..65535 fits in 16 bits. The UInt parameter allows wider values
   * such as 70000, and this method passes them on unchecked.
   */
  fun putCountryCodeRequest(countryCode: UInt): TapRequest<Unit, UInt> = R.putCountryCode.resolveParameters(countryCode)

  /**
   * Get protocol (since 1.88)
   *
   */
  //>protocol =1024/96/ rw {wireless.protocols.wifi.protocol}
  @RequiredTapVersion(min = "1.88")
  fun getProtocol(): TapCall<WifiProtocol, Unit> {
    return context.serviceCallRunner.toCall(getProtocolRequest())
  }

  /**
   * Reads one WifiProtocol through the wifiProtocol converter, whereas putProtocol writes a list.
   */
  fun getProtocolRequest(): TapRequest<WifiProtocol, Unit> = R.getProtocol.resolveParameters()

  /**
   * Set protocol (since 1.88)
   *
   */
  //>protocol =1024/96/ rw {wireless.protocols.wifi.protocol}
  @RequiredTapVersion(min = "1.88")
  fun putProtocol(protocol: List<WifiProtocol>): TapCall<Unit, List<WifiProtocol>> {
    return context.serviceCallRunner.toCall(putProtocolRequest(protocol))
  }

  /**
   * Takes a List that R.putProtocol encodes with wifiProtocolArray, a different converter from the
   * single-value one getProtocol reads with.
   */
  fun putProtocolRequest(protocol: List<WifiProtocol>): TapRequest<Unit, List<WifiProtocol>> = R.putProtocol.resolveParameters(protocol)

  /**
   * Get TX power (since 1.88)
   *
   * Tx power value limitation
   *
   */
  //>tx-power =1024/97/ rw {wireless.protocols.wifi.txPower}
  @RequiredTapVersion(min = "1.88")
  fun getTxPower(): TapCall<Int, Unit> {
    return context.serviceCallRunner.toCall(getTxPowerRequest())
  }

  /**
   * TX power is an Int in Kotlin but uses the int8 converter, so read values lie in -128..127.
   */
  fun getTxPowerRequest(): TapRequest<Int, Unit> = R.getTxPower.resolveParameters()

  /**
   * Set TX power (since 1.88)
   *
   * Tx power value limitation
   *
   */
  //>tx-power =1024/97/ rw {wireless.protocols.wifi.txPower}
  @RequiredTapVersion(min = "1.88")
  fun putTxPower(maxPower: Int): TapCall<Unit, Int> {
    return context.serviceCallRunner.toCall(putTxPowerRequest(maxPower))
  }

  /**
   * maxPower is encoded with int8, so only -128..127 fits. The Int parameter accepts wider values
   * such as 200, and this method passes them on unchecked.
   */
  fun putTxPowerRequest(maxPower: Int): TapRequest<Unit, Int> = R.putTxPower.resolveParameters(maxPower)

  /**
   * Get SSID visibility (since 1.88)
   *
   */
  //>ssid-visibility =1024/98/ rw {wireless.protocols.wifi.ssidVisibility}
  @RequiredTapVersion(min = "1.88")
  fun getSSIDVisibility(): TapCall<WifiSSIDVisibility, Unit> {
    return context.serviceCallRunner.toCall(getSSIDVisibilityRequest())
  }

  /**
   * Decoded by the wifiSSIDVisibility converter into the WifiSSIDVisibility type.
   */
  fun getSSIDVisibilityRequest(): TapRequest<WifiSSIDVisibility, Unit> = R.getSSIDVisibility.resolveParameters()

  /**
   * Set SSID visibility (since 1.88)
   *
   */
  //>ssid-visibility =1024/98/ rw {wireless.protocols.wifi.ssidVisibility}
  @RequiredTapVersion(min = "1.88")
  fun putSSIDVisibility(visibility: WifiSSIDVisibility): TapCall<Unit, WifiSSIDVisibility> {
    return context.serviceCallRunner.toCall(putSSIDVisibilityRequest(visibility))
  }

  /**
   * Encoded with the same wifiSSIDVisibility converter that the getter decodes with.
   */
  fun putSSIDVisibilityRequest(visibility: WifiSSIDVisibility): TapRequest<Unit, WifiSSIDVisibility> = R.putSSIDVisibility.resolveParameters(visibility)

  /**
   * Get Key visibility (since 1.88)
   *
   */
  //>key-visibility =1024/99/ rw {wireless.protocols.wifi.keyVisibility}
  @RequiredTapVersion(min = "1.88")
  fun getKeyVisibility(): TapCall<WifiKeyVisibility, Unit> {
    return context.serviceCallRunner.toCall(getKeyVisibilityRequest())
  }

  /**
   * Decoded by the wifiKeyVisibility converter into the WifiKeyVisibility type.
   */
  fun getKeyVisibilityRequest(): TapRequest<WifiKeyVisibility, Unit> = R.getKeyVisibility.resolveParameters()

  /**
   * Set Key visibility (since 1.88)
   *
   */
  //>key-visibility =1024/99/ rw {wireless.protocols.wifi.keyVisibility}
  @RequiredTapVersion(min = "1.88")
  fun putKeyVisibility(visibility: WifiKeyVisibility): TapCall<Unit, WifiKeyVisibility> {
    return context.serviceCallRunner.toCall(putKeyVisibilityRequest(visibility))
  }

  /**
   * Last setter; it needs TAP 1.88 like every setting from country code onward.
   */
  fun putKeyVisibilityRequest(visibility: WifiKeyVisibility): TapRequest<Unit, WifiKeyVisibility> = R.putKeyVisibility.resolveParameters(visibility)

  object R {
    // Arguments in order: method type, numeric path, named path, converter, two flags and dotted
    // key; the path strings must match for getter and setter of one setting.
    @JvmField val getMode = TapRequestDefinition.create(TapRequestFrame.MethodType.GET, "/1024//15", "/wifi/mode", ConverterMapping.wifiMode, false, false, "wireless.protocols.wifi.mode")

    // putMode passes true as the first flag, where getMode passes false.
    @JvmField val putMode = TapRequestDefinition.createWithEmptyResponse(TapRequestFrame.MethodType.PUT, "/1024//15", "/wifi/mode", ConverterMapping.wifiMode, true, false, "wireless.protocols.wifi.mode")

    @JvmField val getKey = TapRequestDefinition.create(TapRequestFrame.MethodType.GET, "/1024//16", "/wifi/key", ConverterMapping.ascii, false, false, "wireless.protocols.wifi.key")

    // Like putMode and putSSID, this passes true as the first flag, while every other PUT
    // definition in R passes false.
    @JvmField val putKey = TapRequestDefinition.createWithEmptyResponse(TapRequestFrame.MethodType.PUT, "/1024//16", "/wifi/key", ConverterMapping.ascii, true, false, "wireless.protocols.wifi.key")

    // The only definition in R whose dotted key is null.
    @JvmField val getHostname = TapRequestDefinition.create(TapRequestFrame.MethodType.GET, "/1024//35", "/wifi/hostname", ConverterMapping.ascii, false, false, null)

    @JvmField val getIp = TapRequestDefinition.create(TapRequestFrame.MethodType.GET, "/1024//30", "/wifi/ip", ConverterMapping.stringIpv4, false, false, "wireless.protocols.wifi.ip")

    // Unlike putKey and putSSID, this PUT passes false as the first flag.
    @JvmField val putIp = TapRequestDefinition.createWithEmptyResponse(TapRequestFrame.MethodType.PUT, "/1024//30", "/wifi/ip", ConverterMapping.stringIpv4, false, false, "wireless.protocols.wifi.ip")

    @JvmField val getGatewayIp = TapRequestDefinition.create(TapRequestFrame.MethodType.GET, "/1024//31", "/wifi/gateway-ip", ConverterMapping.stringIpv4, false, false, "wireless.protocols.wifi.gatewayIp")

    @JvmField val putGatewayIp = TapRequestDefinition.createWithEmptyResponse(TapRequestFrame.MethodType.PUT, "/1024//31", "/wifi/gateway-ip", ConverterMapping.stringIpv4, false, false, "wireless.protocols.wifi.gatewayIp")

    @JvmField val getIpMask = TapRequestDefinition.create(TapRequestFrame.MethodType.GET, "/1024//32", "/wifi/ip-mask", ConverterMapping.stringIpv4mask, false, false, "wireless.protocols.wifi.mask")

    @JvmField val putIpMask = TapRequestDefinition.createWithEmptyResponse(TapRequestFrame.MethodType.PUT, "/1024//32", "/wifi/ip-mask", ConverterMapping.stringIpv4mask, false, false, "wireless.protocols.wifi.mask")

    @JvmField val getSSID = TapRequestDefinition.create(TapRequestFrame.MethodType.GET, "/1024//25", "/wifi/ssid", ConverterMapping.ascii, false, false, "wireless.protocols.wifi.ssid")

    // The third and last definition in R with true as the first flag.
    @JvmField val putSSID = TapRequestDefinition.createWithEmptyResponse(TapRequestFrame.MethodType.PUT, "/1024//25", "/wifi/ssid", ConverterMapping.ascii, true, false, "wireless.protocols.wifi.ssid")

    // The uint16 converter here sets the 16-bit range noted on getCountryCode.
    @JvmField val getCountryCode = TapRequestDefinition.create(TapRequestFrame.MethodType.GET, "/1024//95", "/wifi/country-code", ConverterMapping.uint16, false, false, "wireless.protocols.wifi.countryCode")

    @JvmField val putCountryCode = TapRequestDefinition.createWithEmptyResponse(TapRequestFrame.MethodType.PUT, "/1024//95", "/wifi/country-code", ConverterMapping.uint16, false, false, "wireless.protocols.wifi.countryCode")

    @JvmField val getProtocol = TapRequestDefinition.create(TapRequestFrame.MethodType.GET, "/1024//96", "/wifi/protocol", ConverterMapping.wifiProtocol, false, false, "wireless.protocols.wifi.protocol")

    // Uses wifiProtocolArray, not the wifiProtocol converter of getProtocol, to match the List
    // parameter of putProtocol.
    @JvmField val putProtocol = TapRequestDefinition.createWithEmptyResponse(TapRequestFrame.MethodType.PUT, "/1024//96", "/wifi/protocol", ConverterMapping.wifiProtocolArray, false, false, "wireless.protocols.wifi.protocol")

    // The int8 converter here sets the -128..127 range of getTxPower.
    @JvmField val getTxPower = TapRequestDefinition.create(TapRequestFrame.MethodType.GET, "/1024//97", "/wifi/tx-power", ConverterMapping.int8, false, false, "wireless.protocols.wifi.txPower")

    // Same int8 converter as getTxPower, so written values share that range.
    @JvmField val putTxPower = TapRequestDefinition.createWithEmptyResponse(TapRequestFrame.MethodType.PUT, "/1024//97", "/wifi/tx-power", ConverterMapping.int8, false, false, "wireless.protocols.wifi.txPower")

    @JvmField val getSSIDVisibility = TapRequestDefinition.create(TapRequestFrame.MethodType.GET, "/1024//98", "/wifi/ssid-visibility", ConverterMapping.wifiSSIDVisibility, false, false, "wireless.protocols.wifi.ssidVisibility")

    // Shares both paths, the converter and the dotted key with getSSIDVisibility.
    @JvmField val putSSIDVisibility = TapRequestDefinition.createWithEmptyResponse(TapRequestFrame.MethodType.PUT, "/1024//98", "/wifi/ssid-visibility", ConverterMapping.wifiSSIDVisibility, false, false, "wireless.protocols.wifi.ssidVisibility")

    @JvmField val getKeyVisibility = TapRequestDefinition.create(TapRequestFrame.MethodType.GET, "/1024//99", "/wifi/key-visibility", ConverterMapping.wifiKeyVisibility, false, false, "wireless.protocols.wifi.keyVisibility")

    // Shares both paths, the converter and the dotted key with getKeyVisibility, and differs only
    // in method type and factory.
    @JvmField val putKeyVisibility = TapRequestDefinition.createWithEmptyResponse(TapRequestFrame.MethodType.PUT, "/1024//99", "/wifi/key-visibility", ConverterMapping.wifiKeyVisibility, false, false, "wireless.protocols.wifi.keyVisibility")
  }
}
