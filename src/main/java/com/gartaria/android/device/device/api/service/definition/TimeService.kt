/*
 * Wraps the device's time endpoints: NTP server name, time zone and local time. Each call method
 * gets its TapRequest from the matching *Request method, which fills in parameters on a shared
 * definition in R, then passes that request to context.serviceCallRunner to get a TapCall. The
 * *Request methods can be used alone to build a request without running it. In both generic types
 * the first argument is the response type and the second the request body type, with Unit where
 * there is none.
 */
package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.model.LocalTime
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

class TimeService(val context: TapServiceContext) {

  /**
   * Calls time ntp-server get endpoint.
   * Gets ntp server
   */
  @RequiredTapVersion(min = "1.107")
  fun getNtpServer(): TapCall<String, Unit> {
    val request = getNtpServerRequest()
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates time ntp-server get endpoint request.
   */
  fun getNtpServerRequest(): TapRequest<String, Unit> {
    return R.getNtpServer.resolveParameters()
  }

  /**
   * Calls time ntp-server put endpoint.
   * Sets ntp server
   */
  @RequiredTapVersion(min = "1.107")
  fun putNtpServer(serverName: String): TapCall<Unit, String> {
    // serverName becomes the request body, encoded with ConverterMapping.ascii by the putNtpServer
    // definition; the definition expects an empty response, so the call yields Unit.
    val request = putNtpServerRequest(serverName)
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates time ntp-server put endpoint request.
   */
  fun putNtpServerRequest(serverName: String): TapRequest<Unit, String> {
    return R.putNtpServer.resolveParameters(
        serverName
    )
  }

  /**
   * Calls time time-zone get endpoint.
   * Gets time zone
   */
  @RequiredTapVersion(min = "1.107")
  fun getTimeZone(): TapCall<String, Unit> {
    val request = getTimeZoneRequest()
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates time time-zone get endpoint request.
   */
  fun getTimeZoneRequest(): TapRequest<String, Unit> {
    return R.getTimeZone.resolveParameters()
  }

  /**
   * Calls time time-zone put endpoint.
   * Sets time zone
   */
  @RequiredTapVersion(min = "1.107")
  fun putTimeZone(serverName: String): TapCall<Unit, String> {
    // Despite its name, serverName carries the time zone string sent to the time-zone endpoint.
    val request = putTimeZoneRequest(serverName)
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates time time-zone put endpoint request.
   */
  fun putTimeZoneRequest(serverName: String): TapRequest<Unit, String> {
    return R.putTimeZone.resolveParameters(
        serverName
    )
  }

  /**
   * Calls time local-time get endpoint.
   * Gets local time
   */
  @RequiredTapVersion(min = "1.107")
  fun getLocalTime(): TapCall<LocalTime, Unit> {
    // Local time can only be read here; R has no write definition for it.
    val request = getLocalTimeRequest()
    return context.serviceCallRunner.toCall(request)
  }

  /**
   * Creates time local-time get endpoint request.
   */
  fun getLocalTimeRequest(): TapRequest<LocalTime, Unit> {
    return R.getLocalTime.resolveParameters()
  }

  /**
   * Endpoint definitions used by this service.
   */
  object R {

    /**
     * getNtpServer and putNtpServer share both path strings, the ascii converter and the
     * "tap.time.ntpServer" key, so reads and writes reach the same setting; change them together.
     */
    @JvmField
    val getNtpServer: TapRequestDefinition<String, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET,
        "/1024//77",
        "/time/ntp-server",
        ConverterMapping.ascii,
        false,
        false,
        "tap.time.ntpServer"
    )

    @JvmField
    val putNtpServer: TapRequestDefinition<Unit, String> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.PUT,
        "/1024//77",
        "/time/ntp-server",
        ConverterMapping.ascii,
        false,
        false,
        "tap.time.ntpServer"
    )

    /**
     * Differs from getNtpServer only in its paths and its "tap.time.zone" key; putTimeZone reuses
     * those same values.
     */
    @JvmField
    val getTimeZone: TapRequestDefinition<String, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET,
        "/1024//78",
        "/time/time-zone",
        ConverterMapping.ascii,
        false,
        false,
        "tap.time.zone"
    )

    @JvmField
    val putTimeZone: TapRequestDefinition<Unit, String> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.PUT,
        "/1024//78",
        "/time/time-zone",
        ConverterMapping.ascii,
        false,
        false,
        "tap.time.zone"
    )

    /**
     * Unlike the other four definitions, its last argument is null, and it decodes the response
     * with ConverterMapping.localTime instead of ascii.
     */
    @JvmField
    val getLocalTime: TapRequestDefinition<LocalTime, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET,
        "/1024//79",
        "/time/local-time",
        ConverterMapping.localTime,
        false,
        false,
        null
    )

  }
}
