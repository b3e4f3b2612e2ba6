/*
 * Defines the device's interface service as pairs of methods that share one shape: a builder fills
 * in a fixed definition from the nested R object through resolveParameters and returns a
 * TapRequest without running it, and a wrapper passes that request to
 * context.serviceCallRunner.toCall to get a TapCall. R holds one TapRequestDefinition per
 * operation. Each definition combines a method, a numeric pathTemplate starting with the class's
 * service code 1024, a readable path, optional send and receive converters, and the updateDB,
 * submitLocal and optional dbPath settings. The three special-feature builders also pass a
 * featureId map for the {featureId} placeholder in both templates, and every other builder passes
 * only its body. Wrappers carry a RequiredTapVersion minimum, while the builders carry none.
 */
package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.model.HostProtocol
import com.gartaria.android.device.device.impl.model.LoginCredential
import com.gartaria.android.device.device.impl.model.LoginCredentialHashed
import com.gartaria.android.device.device.impl.model.LowPowerOptimizationLevel
import com.gartaria.android.device.device.impl.model.MultiRequestFrame
import com.gartaria.android.device.device.impl.model.MultiResponseFrame
import com.gartaria.android.device.device.impl.model.NfcConnectionPriority
import com.gartaria.android.device.device.impl.model.NfcPairingMode
import com.gartaria.android.device.device.impl.model.ProtocolMaxFrameSize
import com.gartaria.android.device.device.impl.model.SecurityOptions
import com.gartaria.android.device.device.impl.model.ServiceCode
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

/**
 * Service code: 1024
 */
class InterfaceService(val context: TapServiceContext) {

  /**
   * Login as regular user with the LoginCredential structure encoded as hexadecimal value
   *
   * @param credential
   */
  @RequiredTapVersion(min = "1.0")
  fun login(
    credential: LoginCredential,
  ): TapCall<Unit, LoginCredential> = context.serviceCallRunner.toCall(loginRequest(credential))

  /**
   * Builds the login request without running it, and login wraps the result. The credential
   * becomes the body, encoded by the loginCredential converter in R.login. The Unit response type
   * means nothing is decoded back.
   */
  fun loginRequest(
    credential: LoginCredential,
  ): TapRequest<Unit, LoginCredential> = R.login.resolveParameters(credential)

  /**
   * Login with the hashed password.
   *
   * @param credential
   */
  @RequiredTapVersion(min = "1.0")
  fun loginWithHash(
    credential: LoginCredentialHashed,
  ): TapCall<Unit, LoginCredentialHashed> =
      context.serviceCallRunner.toCall(loginWithHashRequest(credential))

  /**
   * Has the same shape as loginRequest but takes the hashed credential and uses R.loginWithHash.
   * That definition reuses pathTemplate "/1024//0", so both logins share one numeric address and
   * differ only in readable path and body converter.
   */
  fun loginWithHashRequest(
    credential: LoginCredentialHashed,
  ): TapRequest<Unit, LoginCredentialHashed> = R.loginWithHash.resolveParameters(credential)

  /**
   * User logout
   */
  @RequiredTapVersion(min = "1.0")
  fun logout(): TapCall<Unit, Unit> = context.serviceCallRunner.toCall(logoutRequest())

  /**
   * Resolves no arguments. R.logout is created with neither converter, so the request carries no
   * body and decodes no reply.
   */
  fun logoutRequest(): TapRequest<Unit, Unit> = R.logout.resolveParameters()

  /**
   * Get the current connected profile ID
   */
  @RequiredTapVersion(min = "1.0")
  fun getCurrentProfileId(): TapCall<UInt, Unit> = context.serviceCallRunner.toCall(getCurrentProfileIdRequest())

  /**
   * The reply is decoded with the uint16 converter, so the UInt result lies in the 16-bit range
   * even though its Kotlin type is wider.
   */
  fun getCurrentProfileIdRequest(): TapRequest<UInt, Unit> = R.getCurrentProfileId.resolveParameters()

  /**
   * Get the current host protocol
   */
  @RequiredTapVersion(min = "1.0")
  fun getCurrentHostProtocol(): TapCall<HostProtocol, Unit> =
      context.serviceCallRunner.toCall(getCurrentHostProtocolRequest())

  /**
   * Reads "/1024//3". putCurrentHostProtocolRequest writes the same address with PUT and the same
   * hostProtocol converter, so reads and writes use one mapping.
   */
  fun getCurrentHostProtocolRequest(): TapRequest<HostProtocol, Unit> =
      R.getCurrentHostProtocol.resolveParameters()

  /**
   * Change the current connection host protocol
   *
   * @param hostProtocol
   */
  @RequiredTapVersion(min = "1.0")
  fun putCurrentHostProtocol(
    hostProtocol: HostProtocol,
  ): TapCall<Unit, HostProtocol> =
      context.serviceCallRunner.toCall(putCurrentHostProtocolRequest(hostProtocol))

  /**
   * The HostProtocol argument is the whole body. The Unit response type means no value is decoded
   * from the reply.
   */
  fun putCurrentHostProtocolRequest(
    hostProtocol: HostProtocol,
  ): TapRequest<Unit, HostProtocol> = R.putCurrentHostProtocol.resolveParameters(hostProtocol)

  /**
   * Get the NFC UID
   */
  @RequiredTapVersion(min = "1.0")
  fun getUID(): TapCall<ByteArray, Unit> = context.serviceCallRunner.toCall(getUIDRequest())

  /**
   * Returns the UID as raw bytes. It shares "/1024//5" and "/interface/uid" with
   * loginWithUIDRequest, and only the GET method in R tells the two apart.
   */
  fun getUIDRequest(): TapRequest<ByteArray, Unit> = R.getUID.resolveParameters()

  /**
   * Perform the login with the associated uid (for qr-code, nfc tags, etc)
   *
   * @param uid
   */
  @RequiredTapVersion(min = "1.0")
  fun loginWithUID(
    uid: ByteArray,
  ): TapCall<Unit, ByteArray> = context.serviceCallRunner.toCall(loginWithUIDRequest(uid))

  /**
   * Sends the uid bytes through the bytes converter with POST to the address getUIDRequest reads,
   * so the method alone selects login rather than read.
   */
  fun loginWithUIDRequest(
    uid: ByteArray,
  ): TapRequest<Unit, ByteArray> = R.loginWithUID.resolveParameters(uid)

  /**
   * Keep alive service
   */
  @RequiredTapVersion(min = "1.0")
  fun keepAlive(): TapCall<UInt, Unit> = context.serviceCallRunner.toCall(keepAliveRequest())

  /**
   * Unlike the other UInt reads in this service, the keep-alive reply is decoded with uint32, so
   * its result is not limited to 16 bits.
   */
  fun keepAliveRequest(): TapRequest<UInt, Unit> = R.keepAlive.resolveParameters()

  /**
   * Get all the security options
   */
  @RequiredTapVersion(min = "1.0")
  fun getSecurityOptions(): TapCall<SecurityOptions, Unit> =
      context.serviceCallRunner.toCall(getSecurityOptionsRequest())

  /**
   * Decodes the whole SecurityOptions structure in one reply. The definition names dbPath
   * "tap.security", which the put definition shares.
   */
  fun getSecurityOptionsRequest(): TapRequest<SecurityOptions, Unit> =
      R.getSecurityOptions.resolveParameters()

  /**
   * Configure all security options
   *
   * @param infos
   */
  @RequiredTapVersion(min = "1.0")
  fun putSecurityOptions(
    infos: SecurityOptions,
  ): TapCall<Unit, SecurityOptions> =
      context.serviceCallRunner.toCall(putSecurityOptionsRequest(infos))

  /**
   * Replaces the complete options structure in one body. No per-field write exists here, so
   * changing a single option still means sending a full SecurityOptions.
   */
  fun putSecurityOptionsRequest(
    infos: SecurityOptions,
  ): TapRequest<Unit, SecurityOptions> = R.putSecurityOptions.resolveParameters(infos)

  /**
   * Get the current connected group ID
   */
  @RequiredTapVersion(min = "1.0")
  fun getCurrentGroupId(): TapCall<UInt, Unit> = context.serviceCallRunner.toCall(getCurrentGroupIdRequest())

  /**
   * Decodes the group ID with uint16, as the profile ID is decoded, from address "/1024//7".
   */
  fun getCurrentGroupIdRequest(): TapRequest<UInt, Unit> = R.getCurrentGroupId.resolveParameters()

  /**
   * Get config format version
   */
  @RequiredTapVersion(min = "1.0")
  fun getConfigFormatVersion(): TapCall<UInt, Unit> =
      context.serviceCallRunner.toCall(getConfigFormatVersionRequest())

  /**
   * Reads this config format version as uint16 from "/1024//8".
   * getConfigFormatFirmwareVersionRequest reads a separate address, "/1024//18".
   */
  fun getConfigFormatVersionRequest(): TapRequest<UInt, Unit> =
      R.getConfigFormatVersion.resolveParameters()

  /**
   * Set config format version
   *
   * @param configFormat
   */
  @RequiredTapVersion(min = "1.0")
  fun putConfigFormatVersion(
    configFormat: UInt,
  ): TapCall<Unit, UInt> = context.serviceCallRunner.toCall(putConfigFormatVersionRequest(configFormat))

  /**
   * configFormat is written with the uint16 converter, so pass a value within 0..65535. Unlike the
   * GET definition for this address, R.putConfigFormatVersion names no dbPath.
   */
  fun putConfigFormatVersionRequest(
    configFormat: UInt,
  ): TapRequest<Unit, UInt> = R.putConfigFormatVersion.resolveParameters(configFormat)

  /**
   * Get Application Name
   */
  @RequiredTapVersion(min = "1.0")
  fun getAppName(): TapCall<String, Unit> = context.serviceCallRunner.toCall(getAppNameRequest())

  /**
   * Decodes the name with the ascii converter. The put side uses the same converter and the same
   * dbPath "application.name".
   */
  fun getAppNameRequest(): TapRequest<String, Unit> = R.getAppName.resolveParameters()

  /**
   * Set Application Name
   *
   * @param appName application name
   */
  @RequiredTapVersion(min = "1.0")
  fun putAppName(
    appName: String,
  ): TapCall<Unit, String> = context.serviceCallRunner.toCall(putAppNameRequest(appName))

  /**
   * appName is encoded with the ascii converter, so pass text that converter can represent.
   * R.putAppName is the only definition in R that sets updateDB = true.
   */
  fun putAppNameRequest(
    appName: String,
  ): TapRequest<Unit, String> = R.putAppName.resolveParameters(appName)

  /**
   * Get the configuration version
   */
  @RequiredTapVersion(min = "1.0")
  fun getConfigVersion(): TapCall<String, Unit> = context.serviceCallRunner.toCall(getConfigVersionRequest())

  /**
   * Decodes through stringVersion rather than ascii, so the result takes whatever string form that
   * converter yields.
   */
  fun getConfigVersionRequest(): TapRequest<String, Unit> = R.getConfigVersion.resolveParameters()

  /**
   * Set the configuration version
   *
   * @param version
   */
  @RequiredTapVersion(min = "1.0")
  fun putConfigVersion(
    version: String,
  ): TapCall<Unit, String> = context.serviceCallRunner.toCall(putConfigVersionRequest(version))

  /**
   * Writes through the same stringVersion converter the read uses. The target "/1024//10" is
   * shared with reloadConfigRequest, which differs only by using POST with no body.
   */
  fun putConfigVersionRequest(
    version: String,
  ): TapRequest<Unit, String> = R.putConfigVersion.resolveParameters(version)

  /**
   * reload the embedded device configuration
   */
  @RequiredTapVersion(min = "1.0")
  fun reloadConfig(): TapCall<Unit, Unit> = context.serviceCallRunner.toCall(reloadConfigRequest())

  /**
   * Sends a bodiless POST to the same pathTemplate and path as the config-version get and put.
   * Changing that address in R means editing all three definitions.
   */
  fun reloadConfigRequest(): TapRequest<Unit, Unit> = R.reloadConfig.resolveParameters()

  /**
   * Get application uri
   */
  @RequiredTapVersion(min = "1.0")
  fun getAppPath(): TapCall<String, Unit> = context.serviceCallRunner.toCall(getAppPathRequest())

  /**
   * Reads the app path as ascii from "/1024//11". Its dbPath "application.uri" is shared with
   * putAppPathRequest.
   */
  fun getAppPathRequest(): TapRequest<String, Unit> = R.getAppPath.resolveParameters()

  /**
   * Configure application uri
   *
   * @param value string
   */
  @RequiredTapVersion(min = "1.0")
  fun putAppPath(
    value: String,
  ): TapCall<Unit, String> = context.serviceCallRunner.toCall(putAppPathRequest(value))

  /**
   * Encodes value as ascii and sends it as the PUT body to "/1024//11".
   */
  fun putAppPathRequest(
    value: String,
  ): TapRequest<Unit, String> = R.putAppPath.resolveParameters(value)

  /**
   * Get the NFC pairing mode
   */
  @RequiredTapVersion(min = "1.0")
  fun getNfcPairingMode(): TapCall<NfcPairingMode, Unit> =
      context.serviceCallRunner.toCall(getNfcPairingModeRequest())

  /**
   * Decodes a single NfcPairingMode through the nfcPairingMode converter. The read and the write
   * share "/1024//13" and dbPath "wireless.protocols.nfc.pairingMode".
   */
  fun getNfcPairingModeRequest(): TapRequest<NfcPairingMode, Unit> =
      R.getNfcPairingMode.resolveParameters()

  /**
   * Configure NFC pairing mode
   *
   * @param mode nfcPairingMode
   */
  @RequiredTapVersion(min = "1.0")
  fun putNfcPairingMode(
    mode: NfcPairingMode,
  ): TapCall<Unit, NfcPairingMode> =
      context.serviceCallRunner.toCall(putNfcPairingModeRequest(mode))

  /**
   * Encodes mode with the same nfcPairingMode converter the read uses, so both directions go
   * through one mapping.
   */
  fun putNfcPairingModeRequest(
    mode: NfcPairingMode,
  ): TapRequest<Unit, NfcPairingMode> = R.putNfcPairingMode.resolveParameters(mode)

  /**
   * Returns the profile level for power optimisation
   */
  @RequiredTapVersion(min = "1.0")
  fun getPowerOptimisationLevel(): TapCall<LowPowerOptimizationLevel, Unit> =
      context.serviceCallRunner.toCall(getPowerOptimisationLevelRequest())

  /**
   * Reads "/1024//14" through the lowPowerOptimizationLevel converter. The get and put definitions
   * share dbPath "tap.powerOptimization".
   */
  fun getPowerOptimisationLevelRequest(): TapRequest<LowPowerOptimizationLevel, Unit> =
      R.getPowerOptimisationLevel.resolveParameters()

  /**
   * Configure the profile level for power optimisation
   */
  @RequiredTapVersion(min = "1.0")
  fun putPowerOptimisationLevel(
    mode: LowPowerOptimizationLevel,
  ): TapCall<Unit, LowPowerOptimizationLevel> =
      context.serviceCallRunner.toCall(putPowerOptimisationLevelRequest(mode))

  fun putPowerOptimisationLevelRequest(
    mode: LowPowerOptimizationLevel,
  ): TapRequest<Unit, LowPowerOptimizationLevel> =
      R.putPowerOptimisationLevel.resolveParameters(mode)

  /**
   * Get host protocols list: list of allowed host protocols
   */
  @RequiredTapVersion(min = "1.0")
  fun getAuthorizedHostProtocol(): TapCall<List<HostProtocol>, Unit> =
      context.serviceCallRunner.toCall(getAuthorizedHostProtocolRequest())

  /**
   * Returns the allowed protocols as a list decoded by hostProtocolArray.
   * getAvailableHostProtocolsRequest uses the same converter on a different address, "/1024//21".
   */
  fun getAuthorizedHostProtocolRequest(): TapRequest<List<HostProtocol>, Unit> =
      R.getAuthorizedHostProtocol.resolveParameters()

  /**
   * Configure allowed host protocols
   *
   * @param mode array of hostProtocol: list of allowed host protocols
   */
  @RequiredTapVersion(min = "1.0")
  fun putAuthorizedHostProtocol(
    mode: List<HostProtocol>,
  ): TapCall<Unit, List<HostProtocol>> =
      context.serviceCallRunner.toCall(putAuthorizedHostProtocolRequest(mode))

  /**
   * Replaces the whole list in one write. Nothing here checks that the list is non-empty or
   * limited to the available protocols, and an empty list goes to hostProtocolArray as is.
   */
  fun putAuthorizedHostProtocolRequest(
    mode: List<HostProtocol>,
  ): TapRequest<Unit, List<HostProtocol>> =
      R.putAuthorizedHostProtocol.resolveParameters(mode)

  /**
   * Get firmware (platform) config format version
   */
  @RequiredTapVersion(min = "1.0")
  fun getConfigFormatFirmwareVersion(): TapCall<UInt, Unit> =
      context.serviceCallRunner.toCall(getConfigFormatFirmwareVersionRequest())

  /**
   * Has no write counterpart in R. The value at "/1024//18" is decoded as uint16.
   */
  fun getConfigFormatFirmwareVersionRequest(): TapRequest<UInt, Unit> =
      R.getConfigFormatFirmwareVersion.resolveParameters()

  /**
   * Get the universal link
   */
  @RequiredTapVersion(min = "1.0")
  fun getUniversalLink(): TapCall<String, Unit> =
      context.serviceCallRunner.toCall(getUniversalLinkRequest())

  /**
   * Decodes the link as ascii from "/1024//19", using dbPath "application.universalLink".
   */
  fun getUniversalLinkRequest(): TapRequest<String, Unit> =
      R.getUniversalLink.resolveParameters()

  /**
   * Put the universal link
   *
   * @param url
   */
  @RequiredTapVersion(min = "1.0")
  fun putUniversalLink(
    url: String,
  ): TapCall<Unit, String> = context.serviceCallRunner.toCall(putUniversalLinkRequest(url))

  /**
   * Does not validate url here. It is encoded with ascii and sent as the body.
   */
  fun putUniversalLinkRequest(
    url: String,
  ): TapRequest<Unit, String> = R.putUniversalLink.resolveParameters(url)

  /**
   * Get available host protocols
   */
  @RequiredTapVersion(min = "1.0")
  fun getAvailableHostProtocols(): TapCall<List<HostProtocol>, Unit> =
      context.serviceCallRunner.toCall(getAvailableHostProtocolsRequest())

  /**
   * Returns a read-only list that uses the same converter as the authorized list. Unlike that
   * list, its definition names no dbPath.
   */
  fun getAvailableHostProtocolsRequest(): TapRequest<List<HostProtocol>, Unit> =
      R.getAvailableHostProtocols.resolveParameters()

  /**
   * List of disabled services
   */
  @RequiredTapVersion(min = "1.107")
  fun getDisabledServices(): TapCall<List<ServiceCode>, Unit> =
      context.serviceCallRunner.toCall(getDisabledServicesRequest())

  /**
   * Decodes a list of ServiceCode with serviceCodeArray from "/1024//75". The wrapper requires
   * version 1.107 or later.
   */
  fun getDisabledServicesRequest(): TapRequest<List<ServiceCode>, Unit> =
      R.getDisabledServices.resolveParameters()

  /**
   * Set list of disabled services
   *
   * @param serviceCodes array of service code
   */
  @RequiredTapVersion(min = "1.107")
  fun postDisabledServices(
    serviceCodes: List<ServiceCode>,
  ): TapCall<Unit, List<ServiceCode>> =
      context.serviceCallRunner.toCall(postDisabledServicesRequest(serviceCodes))

  /**
   * Writes with POST rather than PUT. The body is the complete list given, and an empty list is
   * sent as is.
   */
  fun postDisabledServicesRequest(
    serviceCodes: List<ServiceCode>,
  ): TapRequest<Unit, List<ServiceCode>> = R.postDisabledServices.resolveParameters(serviceCodes)

  /**
   * Get the NFC connection priority
   */
  @RequiredTapVersion(min = "1.85")
  fun getNfcConnectionPriority(): TapCall<NfcConnectionPriority, Unit> =
      context.serviceCallRunner.toCall(getNfcConnectionPriorityRequest())

  /**
   * Reads "/1024//24" through nfcConnectionPriority, with dbPath
   * "wireless.protocols.nfc.connectionPriority".
   */
  fun getNfcConnectionPriorityRequest(): TapRequest<NfcConnectionPriority, Unit> =
      R.getNfcConnectionPriority.resolveParameters()

  /**
   * Set the NFC Connection Priority
   *
   * @param key connection priority
   */
  @RequiredTapVersion(min = "1.85")
  fun postNfcConnectionPriority(
    key: NfcConnectionPriority,
  ): TapCall<Unit, NfcConnectionPriority> =
      context.serviceCallRunner.toCall(postNfcConnectionPriorityRequest(key))

  /**
   * POSTs key to "/1024//24". This builder and putNfcConnectionPriorityRequest use the same
   * converter and address, but only the PUT definition names a dbPath.
   */
  fun postNfcConnectionPriorityRequest(
    key: NfcConnectionPriority,
  ): TapRequest<Unit, NfcConnectionPriority> =
      R.postNfcConnectionPriority.resolveParameters(key)

  /**
   * Set the NFC Connection Priority
   *
   * @param key connection priority
   */
  @RequiredTapVersion(min = "1.85")
  fun putNfcConnectionPriority(
    key: NfcConnectionPriority,
  ): TapCall<Unit, NfcConnectionPriority> =
      context.serviceCallRunner.toCall(putNfcConnectionPriorityRequest(key))

  /**
   * Sends key as the PUT body through the same converter as the POST variant.
   * R.putNfcConnectionPriority carries the dbPath the POST definition lacks.
   */
  fun putNfcConnectionPriorityRequest(
    key: NfcConnectionPriority,
  ): TapRequest<Unit, NfcConnectionPriority> =
      R.putNfcConnectionPriority.resolveParameters(key)

  /**
   * Get the NFC auto-login profile ID
   */
  @RequiredTapVersion(min = "1.55")
  fun getNfcAutologProfileId(): TapCall<UInt, Unit> =
      context.serviceCallRunner.toCall(getNfcAutologProfileIdRequest())

  /**
   * Reads the auto-login profile ID as uint16 from "/1024//43". The wrapper requires version 1.55.
   */
  fun getNfcAutologProfileIdRequest(): TapRequest<UInt, Unit> =
      R.getNfcAutologProfileId.resolveParameters()

  /**
   * Put the NFC auto-login profile ID
   *
   * @param value
   */
  @RequiredTapVersion(min = "1.55")
  fun putNfcAutologProfileId(
    value: UInt,
  ): TapCall<Unit, UInt> = context.serviceCallRunner.toCall(putNfcAutologProfileIdRequest(value))

  /**
   * value is written with uint16, so keep it within 0..65535.
   */
  fun putNfcAutologProfileIdRequest(
    value: UInt,
  ): TapRequest<Unit, UInt> = R.putNfcAutologProfileId.resolveParameters(value)

  /**
   * Get host session inactivity period
   */
  @RequiredTapVersion(min = "1.0")
  fun getHostInactivityPeriod(): TapCall<UInt, Unit> =
      context.serviceCallRunner.toCall(getHostInactivityPeriodRequest())

  /**
   * Reads the period as uint16 from "/1024//34", using dbPath
   * "wireless.options.inactivityTimeout".
   */
  fun getHostInactivityPeriodRequest(): TapRequest<UInt, Unit> =
      R.getHostInactivityPeriod.resolveParameters()

  /**
   * Set host session inactivity period
   */
  @RequiredTapVersion(min = "1.0")
  fun putHostInactivityPeriod(
    key: UInt,
  ): TapCall<Unit, UInt> = context.serviceCallRunner.toCall(putHostInactivityPeriodRequest(key))

  /**
   * Sends the parameter as the PUT body. It has to fit the 16-bit range used for both directions.
   */
  fun putHostInactivityPeriodRequest(
    key: UInt,
  ): TapRequest<Unit, UInt> = R.putHostInactivityPeriod.resolveParameters(key)

  /**
   * get application data
   */
  @RequiredTapVersion(min = "1.0")
  fun getApplicationData(): TapCall<ByteArray, Unit> =
      context.serviceCallRunner.toCall(getApplicationDataRequest())

  /**
   * Returns application data as raw bytes decoded by the bytes converter from "/1024//36", with no
   * structure imposed here.
   */
  fun getApplicationDataRequest(): TapRequest<ByteArray, Unit> =
      R.getApplicationData.resolveParameters()

  /**
   * set application data
   *
   * @param value application data
   */
  @RequiredTapVersion(min = "1.0")
  fun putApplicationData(
    value: ByteArray,
  ): TapCall<Unit, ByteArray> =
      context.serviceCallRunner.toCall(putApplicationDataRequest(value))

  /**
   * Sends value as raw bytes. An empty array is handed to the bytes converter unchanged.
   */
  fun putApplicationDataRequest(
    value: ByteArray,
  ): TapRequest<Unit, ByteArray> = R.putApplicationData.resolveParameters(value)

  /**
   * get product key
   */
  @RequiredTapVersion(min = "1.0")
  fun getProductKey(): TapCall<String, Unit> = context.serviceCallRunner.toCall(getProductKeyRequest())

  /**
   * Decodes the key as ascii from "/1024//60". R defines no write for this address.
   */
  fun getProductKeyRequest(): TapRequest<String, Unit> = R.getProductKey.resolveParameters()

  /**
   * get current host protocol max frame size
   */
  @RequiredTapVersion(min = "1.88")
  fun getCurrentHostProtocolMaxFrameSize(): TapCall<ProtocolMaxFrameSize, Unit> =
      context.serviceCallRunner.toCall(getCurrentHostProtocolMaxFrameSizeRequest())

  /**
   * Decodes the reply with protocolMaxFrameSize. The wrapper requires version 1.88.
   */
  fun getCurrentHostProtocolMaxFrameSizeRequest(): TapRequest<ProtocolMaxFrameSize, Unit> =
      R.getCurrentHostProtocolMaxFrameSize.resolveParameters()

  /**
   * execute multi request frame
   */
  @RequiredTapVersion(min = "1.13")
  fun executeMultiRequestFrame(
    data: MultiRequestFrame,
  ): TapCall<MultiResponseFrame, MultiRequestFrame> =
      context.serviceCallRunner.toCall(executeMultiRequestFrameRequest(data))

  /**
   * Is the only builder whose definition has both converters: data is encoded with
   * multiRequestFrame and the reply decoded with multiResponseFrame. R declares the method as GET.
   */
  fun executeMultiRequestFrameRequest(
    data: MultiRequestFrame,
  ): TapRequest<MultiResponseFrame, MultiRequestFrame> =
      R.executeMultiRequestFrame.resolveParameters(data)

  /**
   * Set public key
   *
   * @param value public key bytes
   */
  @RequiredTapVersion(min = "1.86")
  fun putCertificatePublicKey(
    value: ByteArray,
  ): TapCall<Unit, ByteArray> =
      context.serviceCallRunner.toCall(putCertificatePublicKeyRequest(value))

  /**
   * Sends the public key bytes unchanged via the bytes converter to "/1024//37". R has no read for
   * this address.
   */
  fun putCertificatePublicKeyRequest(
    value: ByteArray,
  ): TapRequest<Unit, ByteArray> = R.putCertificatePublicKey.resolveParameters(value)

  /**
   * Set private key
   *
   * @param value private key bytes
   */
  @RequiredTapVersion(min = "1.86")
  fun putCertificatePrivateKey(
    value: ByteArray,
  ): TapCall<Unit, ByteArray> =
      context.serviceCallRunner.toCall(putCertificatePrivateKeyRequest(value))

  /**
   * Sends the private key bytes unchanged to "/1024//38", an address separate from the public
   * key's. R defines no read for either key.
   */
  fun putCertificatePrivateKeyRequest(
    value: ByteArray,
  ): TapRequest<Unit, ByteArray> = R.putCertificatePrivateKey.resolveParameters(value)

  /**
   * Request path template: /interface/special-feature/{featureId}
   *
   * @param featureId feature unique id
   * @return value uint16
   */
  @RequiredTapVersion(min = "1.23")
  fun getSpecialFeatureProfile(
    featureId: UInt,
  ): TapCall<UInt, Unit> =
      context.serviceCallRunner.toCall(getSpecialFeatureProfileRequest(featureId))

  /**
   * Passes null as the body because this definition sends Unit. The map key "featureId" must match
   * the {featureId} placeholder in both R templates. For example, featureId 3u yields the map
   * {"featureId" to 3u}, and the reply is decoded as uint16.
   */
  fun getSpecialFeatureProfileRequest(
    featureId: UInt,
  ): TapRequest<UInt, Unit> = R.getSpecialFeatureProfile.resolveParameters(null,
      mapOf(
      "featureId" to featureId
  ))

  /**
   * Request path template: /interface/special-feature/{featureId}
   *
   * @param featureId feature unique id
   * @param value uint16
   */
  @RequiredTapVersion(min = "1.23")
  fun setSpecialFeatureProfile(
    featureId: UInt,
    value: UInt,
  ): TapCall<Unit, UInt> =
      context.serviceCallRunner.toCall(setSpecialFeatureProfileRequest(featureId, value))

  /**
   * Sends value as the uint16 body while featureId fills the placeholder. Its definition uses POST
   * and names dbPath "data.features[].bundleId".
   */
  fun setSpecialFeatureProfileRequest(
    featureId: UInt,
    value: UInt,
  ): TapRequest<Unit, UInt> = R.setSpecialFeatureProfile.resolveParameters(value,
      mapOf(
      "featureId" to featureId
  ))

  /**
   * Request path template: /interface/special-feature/{featureId}
   *
   * @param featureId feature unique id
   * @param value uint16
   */
  @RequiredTapVersion(min = "1.23")
  fun putSpecialFeatureProfile(
    featureId: UInt,
    value: UInt,
  ): TapCall<Unit, UInt> =
      context.serviceCallRunner.toCall(putSpecialFeatureProfileRequest(featureId, value))

  /**
   * Builds the same body and map as setSpecialFeatureProfileRequest but uses PUT. Its definition
   * has submitLocal = true and no dbPath.
   */
  fun putSpecialFeatureProfileRequest(
    featureId: UInt,
    value: UInt,
  ): TapRequest<Unit, UInt> = R.putSpecialFeatureProfile.resolveParameters(value,
      mapOf(
      "featureId" to featureId
  ))

  /**
   * Holds the fixed definitions that every builder resolves. As a Kotlin object it is initialized
   * once, on first access, and shared by all InterfaceService instances.
   */
  object R {
    // @JvmField exposes each definition as a static field of R without a getter. This one POSTs a
    // loginCredential body to "/1024//0" and expects an empty reply.
    @JvmField
    val login = TapRequestDefinition.createWithEmptyResponse<Unit, LoginCredential>(
        method = TapRequestFrame.MethodType.POST,
        pathTemplate = "/1024//0",
        path = "/interface/login",
        sendBodyConverter = ConverterMapping.loginCredential,
        updateDB = false,
        submitLocal = false
        
    )

    // Shares "/1024//0" with login. Only the readable path and the send converter differ.
    @JvmField
    val loginWithHash = TapRequestDefinition.createWithEmptyResponse<Unit,
        LoginCredentialHashed>(
        method = TapRequestFrame.MethodType.POST,
        pathTemplate = "/1024//0",
        path = "/interface/login-with-hash",
        sendBodyConverter = ConverterMapping.loginCredentialHashed,
        updateDB = false,
        submitLocal = false
        
    )

    // Uses create with no converters, so neither direction has a body, at address "/1024//1".
    @JvmField
    val logout = TapRequestDefinition.create<Unit, Unit>(
        method = TapRequestFrame.MethodType.POST,
        pathTemplate = "/1024//1",
        path = "/interface/logout",
        updateDB = false,
        submitLocal = false
        
    )

    // The first type argument of create is the decoded reply type and the second is the sent body
    // type. Here the reply is UInt via uint16.
    @JvmField
    val getCurrentProfileId = TapRequestDefinition.create<UInt, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//2",
        path = "/interface/current-profile/id",
        receiveBodyConverter = ConverterMapping.uint16,
        updateDB = false,
        submitLocal = false
        
    )

    // Shares its address and converter with putCurrentHostProtocol. GET versus PUT selects between
    // them.
    @JvmField
    val getCurrentHostProtocol = TapRequestDefinition.create<HostProtocol, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//3",
        path = "/interface/current-host-protocol",
        receiveBodyConverter = ConverterMapping.hostProtocol,
        updateDB = false,
        submitLocal = false
        
    )

    // Uses createWithEmptyResponse, as every definition here that sends a body but decodes no
    // reply does. The sent type is HostProtocol.
    @JvmField
    val putCurrentHostProtocol = TapRequestDefinition.createWithEmptyResponse<Unit, HostProtocol>(
        method = TapRequestFrame.MethodType.PUT,
        pathTemplate = "/1024//3",
        path = "/interface/current-host-protocol",
        sendBodyConverter = ConverterMapping.hostProtocol,
        updateDB = false,
        submitLocal = false
        
    )

    // GETs "/1024//5", the address loginWithUID POSTs to.
    @JvmField
    val getUID = TapRequestDefinition.create<ByteArray, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//5",
        path = "/interface/uid",
        receiveBodyConverter = ConverterMapping.bytes,
        updateDB = false,
        submitLocal = false
        
    )

    // POSTs the uid bytes to the same pathTemplate and path as getUID.
    @JvmField
    val loginWithUID = TapRequestDefinition.createWithEmptyResponse<Unit, ByteArray>(
        method = TapRequestFrame.MethodType.POST,
        pathTemplate = "/1024//5",
        path = "/interface/uid",
        sendBodyConverter = ConverterMapping.bytes,
        updateDB = false,
        submitLocal = false
        
    )

    // Decodes with uint32, while the other UInt reads in R use uint16. Its number 4 sits between
    // entries 5 and 6 in declaration order.
    @JvmField
    val keepAlive = TapRequestDefinition.create<UInt, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//4",
        path = "/interface/keep-alive",
        receiveBodyConverter = ConverterMapping.uint32,
        updateDB = false,
        submitLocal = false
        
    )

    // Names dbPath "tap.security", the same dbPath as the put definition.
    @JvmField
    val getSecurityOptions = TapRequestDefinition.create<SecurityOptions, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//6",
        path = "/interface/security-options",
        receiveBodyConverter = ConverterMapping.securityOptions,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "tap.security"
    )

    // Is one of two definitions in R with submitLocal = true. The other is
    // putSpecialFeatureProfile.
    @JvmField
    val putSecurityOptions = TapRequestDefinition.createWithEmptyResponse<Unit,
        SecurityOptions>(
        method = TapRequestFrame.MethodType.PUT,
        pathTemplate = "/1024//6",
        path = "/interface/security-options",
        sendBodyConverter = ConverterMapping.securityOptions,
        updateDB = false,
        submitLocal = true
        ,
        dbPath = "tap.security"
    )

    // GETs "/1024//7" with uint16 and no dbPath.
    @JvmField
    val getCurrentGroupId = TapRequestDefinition.create<UInt, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//7",
        path = "/interface/current-group-id",
        receiveBodyConverter = ConverterMapping.uint16,
        updateDB = false,
        submitLocal = false
        
    )

    // Names dbPath "configFormatVersion", which the put definition for this address does not.
    @JvmField
    val getConfigFormatVersion = TapRequestDefinition.create<UInt, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//8",
        path = "/interface/config-format-version",
        receiveBodyConverter = ConverterMapping.uint16,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "configFormatVersion"
    )

    // PUTs a uint16 body to "/1024//8" without a dbPath.
    @JvmField
    val putConfigFormatVersion = TapRequestDefinition.createWithEmptyResponse<Unit, UInt>(
        method = TapRequestFrame.MethodType.PUT,
        pathTemplate = "/1024//8",
        path = "/interface/config-format-version",
        sendBodyConverter = ConverterMapping.uint16,
        updateDB = false,
        submitLocal = false
        
    )

    // Decodes ascii from "/1024//9" with dbPath "application.name".
    @JvmField
    val getAppName = TapRequestDefinition.create<String, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//9",
        path = "/interface/app-name",
        receiveBodyConverter = ConverterMapping.ascii,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "application.name"
    )

    // Is the only definition in R with updateDB = true. Its converter and dbPath match getAppName.
    @JvmField
    val putAppName = TapRequestDefinition.createWithEmptyResponse<Unit, String>(
        method = TapRequestFrame.MethodType.PUT,
        pathTemplate = "/1024//9",
        path = "/interface/app-name",
        sendBodyConverter = ConverterMapping.ascii,
        updateDB = true,
        submitLocal = false
        ,
        dbPath = "application.name"
    )

    // Decodes with stringVersion from "/1024//10", using dbPath "version".
    @JvmField
    val getConfigVersion = TapRequestDefinition.create<String, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//10",
        path = "/interface/config-version",
        receiveBodyConverter = ConverterMapping.stringVersion,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "version"
    )

    // Encodes with stringVersion to the same address and dbPath as the read.
    @JvmField
    val putConfigVersion = TapRequestDefinition.createWithEmptyResponse<Unit, String>(
        method = TapRequestFrame.MethodType.PUT,
        pathTemplate = "/1024//10",
        path = "/interface/config-version",
        sendBodyConverter = ConverterMapping.stringVersion,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "version"
    )

    // POSTs to the config-version address with no converters and no dbPath. It uses create, not
    // createWithEmptyResponse, because nothing is sent.
    @JvmField
    val reloadConfig = TapRequestDefinition.create<Unit, Unit>(
        method = TapRequestFrame.MethodType.POST,
        pathTemplate = "/1024//10",
        path = "/interface/config-version",
        updateDB = false,
        submitLocal = false
        
    )

    // Decodes ascii from "/1024//11", using dbPath "application.uri".
    @JvmField
    val getAppPath = TapRequestDefinition.create<String, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//11",
        path = "/interface/app-path",
        receiveBodyConverter = ConverterMapping.ascii,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "application.uri"
    )

    // PUTs ascii to "/1024//11", matching the read's dbPath.
    @JvmField
    val putAppPath = TapRequestDefinition.createWithEmptyResponse<Unit, String>(
        method = TapRequestFrame.MethodType.PUT,
        pathTemplate = "/1024//11",
        path = "/interface/app-path",
        sendBodyConverter = ConverterMapping.ascii,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "application.uri"
    )

    // Uses the nfcPairingMode converter on "/1024//13" with a dbPath under
    // "wireless.protocols.nfc".
    @JvmField
    val getNfcPairingMode = TapRequestDefinition.create<NfcPairingMode, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//13",
        path = "/interface/nfc/pairing-mode",
        receiveBodyConverter = ConverterMapping.nfcPairingMode,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "wireless.protocols.nfc.pairingMode"
    )

    // Writes with the same converter and dbPath as the read.
    @JvmField
    val putNfcPairingMode = TapRequestDefinition.createWithEmptyResponse<Unit, NfcPairingMode>(
        method = TapRequestFrame.MethodType.PUT,
        pathTemplate = "/1024//13",
        path = "/interface/nfc/pairing-mode",
        sendBodyConverter = ConverterMapping.nfcPairingMode,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "wireless.protocols.nfc.pairingMode"
    )

    // Uses the lowPowerOptimizationLevel converter on "/1024//14".
    @JvmField
    val getPowerOptimisationLevel = TapRequestDefinition.create<LowPowerOptimizationLevel,
        Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//14",
        path = "/interface/power-optimisation-level",
        receiveBodyConverter = ConverterMapping.lowPowerOptimizationLevel,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "tap.powerOptimization"
    )

    // PUTs with the same converter and dbPath "tap.powerOptimization".
    @JvmField
    val putPowerOptimisationLevel = TapRequestDefinition.createWithEmptyResponse<Unit,
        LowPowerOptimizationLevel>(
        method = TapRequestFrame.MethodType.PUT,
        pathTemplate = "/1024//14",
        path = "/interface/power-optimisation-level",
        sendBodyConverter = ConverterMapping.lowPowerOptimizationLevel,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "tap.powerOptimization"
    )

    // Uses hostProtocolArray on "/1024//17" with dbPath "wireless.options.authorizedProtocols".
    @JvmField
    val getAuthorizedHostProtocol = TapRequestDefinition.create<List<HostProtocol>, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//17",
        path = "/interface/authorized-host-protocol",
        receiveBodyConverter = ConverterMapping.hostProtocolArray,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "wireless.options.authorizedProtocols"
    )

    // PUTs the list with the same converter and dbPath as the read.
    @JvmField
    val putAuthorizedHostProtocol = TapRequestDefinition.createWithEmptyResponse<Unit,
        List<HostProtocol>>(
        method = TapRequestFrame.MethodType.PUT,
        pathTemplate = "/1024//17",
        path = "/interface/authorized-host-protocol",
        sendBodyConverter = ConverterMapping.hostProtocolArray,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "wireless.options.authorizedProtocols"
    )

    // Is a read-only uint16 at "/1024//18" with no dbPath.
    @JvmField
    val getConfigFormatFirmwareVersion = TapRequestDefinition.create<UInt, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//18",
        path = "/interface/config-format-firmware-version",
        receiveBodyConverter = ConverterMapping.uint16,
        updateDB = false,
        submitLocal = false
        
    )

    // Decodes ascii from "/1024//19" with dbPath "application.universalLink".
    @JvmField
    val getUniversalLink = TapRequestDefinition.create<String, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//19",
        path = "/interface/universal-link",
        receiveBodyConverter = ConverterMapping.ascii,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "application.universalLink"
    )

    // PUTs ascii to the same address and dbPath.
    @JvmField
    val putUniversalLink = TapRequestDefinition.createWithEmptyResponse<Unit, String>(
        method = TapRequestFrame.MethodType.PUT,
        pathTemplate = "/1024//19",
        path = "/interface/universal-link",
        sendBodyConverter = ConverterMapping.ascii,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "application.universalLink"
    )

    // Uses hostProtocolArray on "/1024//21" with no dbPath and no write counterpart.
    @JvmField
    val getAvailableHostProtocols = TapRequestDefinition.create<List<HostProtocol>, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//21",
        path = "/interface/available-host-protocols",
        receiveBodyConverter = ConverterMapping.hostProtocolArray,
        updateDB = false,
        submitLocal = false
        
    )

    // Uses serviceCodeArray on "/1024//75" with no dbPath.
    @JvmField
    val getDisabledServices = TapRequestDefinition.create<List<ServiceCode>, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//75",
        path = "/interface/disabled-services",
        receiveBodyConverter = ConverterMapping.serviceCodeArray,
        updateDB = false,
        submitLocal = false
        
    )

    // POSTs the ServiceCode list with serviceCodeArray and no dbPath.
    @JvmField
    val postDisabledServices = TapRequestDefinition.createWithEmptyResponse<Unit,
        List<ServiceCode>>(
        method = TapRequestFrame.MethodType.POST,
        pathTemplate = "/1024//75",
        path = "/interface/disabled-services",
        sendBodyConverter = ConverterMapping.serviceCodeArray,
        updateDB = false,
        submitLocal = false
        
    )

    // Its path uses underscores, "/interface/nfc_connection_priority", where other paths here use
    // hyphens. Keep the exact text when matching paths.
    @JvmField
    val getNfcConnectionPriority = TapRequestDefinition.create<NfcConnectionPriority, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//24",
        path = "/interface/nfc_connection_priority",
        receiveBodyConverter = ConverterMapping.nfcConnectionPriority,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "wireless.protocols.nfc.connectionPriority"
    )

    // POSTs to "/1024//24" with no dbPath.
    @JvmField
    val postNfcConnectionPriority = TapRequestDefinition.createWithEmptyResponse<Unit,
        NfcConnectionPriority>(
        method = TapRequestFrame.MethodType.POST,
        pathTemplate = "/1024//24",
        path = "/interface/nfc_connection_priority",
        sendBodyConverter = ConverterMapping.nfcConnectionPriority,
        updateDB = false,
        submitLocal = false
        
    )

    // PUTs to "/1024//24" with dbPath "wireless.protocols.nfc.connectionPriority".
    @JvmField
    val putNfcConnectionPriority = TapRequestDefinition.createWithEmptyResponse<Unit,
        NfcConnectionPriority>(
        method = TapRequestFrame.MethodType.PUT,
        pathTemplate = "/1024//24",
        path = "/interface/nfc_connection_priority",
        sendBodyConverter = ConverterMapping.nfcConnectionPriority,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "wireless.protocols.nfc.connectionPriority"
    )

    // Uses uint16 on "/1024//43" with dbPath "wireless.protocols.nfc.autoLogProfileId".
    @JvmField
    val getNfcAutologProfileId = TapRequestDefinition.create<UInt, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//43",
        path = "/interface/nfc-autolog-profile-id",
        receiveBodyConverter = ConverterMapping.uint16,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "wireless.protocols.nfc.autoLogProfileId"
    )

    // PUTs a uint16 body to the same address and dbPath.
    @JvmField
    val putNfcAutologProfileId = TapRequestDefinition.createWithEmptyResponse<Unit, UInt>(
        method = TapRequestFrame.MethodType.PUT,
        pathTemplate = "/1024//43",
        path = "/interface/nfc-autolog-profile-id",
        sendBodyConverter = ConverterMapping.uint16,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "wireless.protocols.nfc.autoLogProfileId"
    )

    // Decodes uint16 from "/1024//34" with dbPath "wireless.options.inactivityTimeout".
    @JvmField
    val getHostInactivityPeriod = TapRequestDefinition.create<UInt, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//34",
        path = "/interface/host-inactivity-period",
        receiveBodyConverter = ConverterMapping.uint16,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "wireless.options.inactivityTimeout"
    )

    // Sends the value with the uint16 converter that getHostInactivityPeriod reads it back with.
    @JvmField
    val putHostInactivityPeriod = TapRequestDefinition.createWithEmptyResponse<Unit, UInt>(
        method = TapRequestFrame.MethodType.PUT,
        pathTemplate = "/1024//34",
        path = "/interface/host-inactivity-period",
        sendBodyConverter = ConverterMapping.uint16,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "wireless.options.inactivityTimeout"
    )

    // Uses the bytes converter on "/1024//36" with dbPath "application.data".
    @JvmField
    val getApplicationData = TapRequestDefinition.create<ByteArray, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//36",
        path = "/interface/application-data",
        receiveBodyConverter = ConverterMapping.bytes,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "application.data"
    )

    // PUTs raw bytes to the same address and dbPath.
    @JvmField
    val putApplicationData = TapRequestDefinition.createWithEmptyResponse<Unit, ByteArray>(
        method = TapRequestFrame.MethodType.PUT,
        pathTemplate = "/1024//36",
        path = "/interface/application-data",
        sendBodyConverter = ConverterMapping.bytes,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "application.data"
    )

    // Decodes ascii from "/1024//60" with no dbPath and no write.
    @JvmField
    val getProductKey = TapRequestDefinition.create<String, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//60",
        path = "/interface/product-key",
        receiveBodyConverter = ConverterMapping.ascii,
        updateDB = false,
        submitLocal = false
        
    )

    // Uses the protocolMaxFrameSize converter on "/1024//88". Read only.
    @JvmField
    val getCurrentHostProtocolMaxFrameSize = TapRequestDefinition.create<ProtocolMaxFrameSize,
        Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//88",
        path = "/interface/current-host-protocol-max-frame-size",
        receiveBodyConverter = ConverterMapping.protocolMaxFrameSize,
        updateDB = false,
        submitLocal = false
        
    )

    // Is the only definition in R with both receiveBodyConverter and sendBodyConverter, and it
    // uses the GET method with a body.
    @JvmField
    val executeMultiRequestFrame = TapRequestDefinition.create<MultiResponseFrame,
        MultiRequestFrame>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//89",
        path = "/interface/multi-request-frame",
        receiveBodyConverter = ConverterMapping.multiResponseFrame,
        sendBodyConverter = ConverterMapping.multiRequestFrame,
        updateDB = false,
        submitLocal = false
        
    )

    // PUTs bytes to "/1024//37" with dbPath "tap.certificate.publicKey".
    @JvmField
    val putCertificatePublicKey = TapRequestDefinition.createWithEmptyResponse<Unit,
        ByteArray>(
        method = TapRequestFrame.MethodType.PUT,
        pathTemplate = "/1024//37",
        path = "/interface/certificate/public-key",
        sendBodyConverter = ConverterMapping.bytes,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "tap.certificate.publicKey"
    )

    // PUTs bytes to "/1024//38" with dbPath "tap.certificate.privateKey".
    @JvmField
    val putCertificatePrivateKey = TapRequestDefinition.createWithEmptyResponse<Unit,
        ByteArray>(
        method = TapRequestFrame.MethodType.PUT,
        pathTemplate = "/1024//38",
        path = "/interface/certificate/private-key",
        sendBodyConverter = ConverterMapping.bytes,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "tap.certificate.privateKey"
    )

    // Both templates contain the {featureId} placeholder, which the builders fill from their map.
    // The reply is decoded as uint16.
    @JvmField
    val getSpecialFeatureProfile = TapRequestDefinition.create<UInt, Unit>(
        method = TapRequestFrame.MethodType.GET,
        pathTemplate = "/1024//{featureId}",
        path = "/interface/special-feature/{featureId}",
        receiveBodyConverter = ConverterMapping.uint16,
        updateDB = false,
        submitLocal = false
        
    )

    // POSTs a uint16 body. Its dbPath "data.features[].bundleId" contains an empty index, "[]",
    // written exactly as shown.
    @JvmField
    val setSpecialFeatureProfile = TapRequestDefinition.createWithEmptyResponse<Unit, UInt>(
        method = TapRequestFrame.MethodType.POST,
        pathTemplate = "/1024//{featureId}",
        path = "/interface/special-feature/{featureId}",
        sendBodyConverter = ConverterMapping.uint16,
        updateDB = false,
        submitLocal = false
        ,
        dbPath = "data.features[].bundleId"
    )

    // PUTs to the same placeholder templates with submitLocal = true and no dbPath.
    @JvmField
    val putSpecialFeatureProfile = TapRequestDefinition.createWithEmptyResponse<Unit, UInt>(
        method = TapRequestFrame.MethodType.PUT,
        pathTemplate = "/1024//{featureId}",
        path = "/interface/special-feature/{featureId}",
        sendBodyConverter = ConverterMapping.uint16,
        updateDB = false,
        submitLocal = true
        
    )

  }
}
