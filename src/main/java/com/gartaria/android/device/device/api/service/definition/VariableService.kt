/*
 * Exposes the device's variable operations as typed request builders and calls. Object R holds one
 * shared, immutable TapRequestDefinition per operation. Each pairs a method type with a numeric
 * path and a readable path, both carrying a {variableId} placeholder except in readProfile, and
 * adds a converter for the payload. Every operation comes as a pair: the ...Request method takes
 * its definition from R and resolves it with the variableId path parameter and, for writes, the
 * body value. The same-named method without the suffix passes that request to
 * context.serviceCallRunner.toCall and returns the resulting TapCall. No mutable state is kept;
 * each instance holds only the context given at construction.
 */
package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.model.ModbusVariableAddress
import com.gartaria.android.device.device.impl.model.ReadWriteRights
import com.gartaria.android.device.device.impl.model.VariableMeta
import com.gartaria.android.device.device.impl.model.VariableType
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

/**
 * Each instance adds only the context; the definitions it resolves live in R and are shared by
 * every instance.
 */
class VariableService
constructor(
    val context: TapServiceContext
) {
  // @JvmField on each property of this object exposes it to Java as a static field instead of
  // through a getter. Reads are built with create and have Unit as the second type argument.
  // Writes are built with createWithEmptyResponse and have Unit first, so the non-Unit argument
  // shows which direction carries a converted payload.
  object R {
    /**
     * Address read and write share both paths and the uint32 converter. Only the method type and
     * the factory differ, and most get/put pairs below follow the same pattern.
     */
    @JvmField
    val getVariableAddress: TapRequestDefinition<UInt, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET, "/1029/{variableId}/0", "/variable/{variableId}/variable-address",
        ConverterMapping.uint32, false, false, "data.variables[].address")
    @JvmField
    val putVariableAddress: TapRequestDefinition<Unit, UInt> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.PUT, "/1029/{variableId}/0", "/variable/{variableId}/variable-address",
        ConverterMapping.uint32, false, false, "data.variables[].address")
    /**
     * Writes through the same numeric path as putVariableAddress, /1029/{variableId}/0, but has
     * its own readable path and uses the modbusVariableAddress converter. R holds no matching
     * getter.
     */
    @JvmField
    val putModbusVariableAddress: TapRequestDefinition<Unit, ModbusVariableAddress> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.PUT, "/1029/{variableId}/0", "/variable/{variableId}/modbus-variable-address",
        ConverterMapping.modbusVariableAddress, false, false, "data.variables[].modbusAddress")
    @JvmField
    val getType: TapRequestDefinition<VariableType, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET, "/1029/{variableId}/1", "/variable/{variableId}/type",
        ConverterMapping.variableType, false, false, "data.variables[].type")
    @JvmField
    val putType: TapRequestDefinition<Unit, VariableType> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.PUT, "/1029/{variableId}/1", "/variable/{variableId}/type",
        ConverterMapping.variableType, false, false, "data.variables[].type")
    /**
     * getRawMeta and getMeta share the numeric path /1029/{variableId}/8 and differ in converter
     * and readable path. Here the bytes converter types the reply as ByteArray, while getMeta's
     * variableMeta converter types it as VariableMeta. putRawMeta and putMeta split the same way.
     */
    @JvmField
    val getRawMeta: TapRequestDefinition<ByteArray, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET, "/1029/{variableId}/8", "/variable/{variableId}/raw-meta",
        ConverterMapping.bytes, false, false, "data.variables[].rawMeta")
    @JvmField
    val putRawMeta: TapRequestDefinition<Unit, ByteArray> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.PUT, "/1029/{variableId}/8", "/variable/{variableId}/raw-meta",
        ConverterMapping.bytes, false, false, "data.variables[].rawMeta")
    @JvmField
    val getMeta: TapRequestDefinition<VariableMeta, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET, "/1029/{variableId}/8", "/variable/{variableId}/meta",
        ConverterMapping.variableMeta, false, false, "data.variables[].meta")
    @JvmField
    val putMeta: TapRequestDefinition<Unit, VariableMeta> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.PUT, "/1029/{variableId}/8", "/variable/{variableId}/meta",
        ConverterMapping.variableMeta, false, false, "data.variables[].meta")
    /**
     * The unit pair, like several definitions below, passes null as the last argument, where
     * others give a data.variables[] string.
     */
    @JvmField
    val getUnit: TapRequestDefinition<String, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET, "/1029/{variableId}/9", "/variable/{variableId}/unit",
        ConverterMapping.ascii, false, false, null)
    @JvmField
    val putUnit: TapRequestDefinition<Unit, String> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.PUT, "/1029/{variableId}/9", "/variable/{variableId}/unit",
        ConverterMapping.ascii, false, false, null)
    /**
     * Length uses the uint8 converter, while addresses use uint32 and bundle ids use uint16, even
     * though all of them are typed UInt.
     */
    @JvmField
    val getNumberOfElements: TapRequestDefinition<UInt, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET, "/1029/{variableId}/2", "/variable/{variableId}/number-of-elements",
        ConverterMapping.uint8, false, false, "data.variables[].length")
    @JvmField
    val putNumberOfElements: TapRequestDefinition<Unit, UInt> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.PUT, "/1029/{variableId}/2", "/variable/{variableId}/number-of-elements",
        ConverterMapping.uint8, false, false, "data.variables[].length")
    /**
     * Read-only: R has no definition that writes access rights.
     */
    @JvmField
    val getCurrentAccess: TapRequestDefinition<ReadWriteRights, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET, "/1029/{variableId}/3", "/variable/{variableId}/current-access",
        ConverterMapping.readWriteRights, false, false, null)
    /**
     * The only definition without a {variableId} placeholder, so readProfileRequest resolves it
     * with no path parameters at all.
     */
    @JvmField
    val readProfile: TapRequestDefinition<ByteArray, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET, "/1029//4", "/variable/read-profile",
        ConverterMapping.bytes, false, false, null)
    @JvmField
    val getValue: TapRequestDefinition<ByteArray, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET, "/1029/{variableId}/4", "/variable/{variableId}/value",
        ConverterMapping.bytes, false, false, null)
    /**
     * setValue and putValue name the same readable path, /variable/{variableId}/value, but differ
     * in method type and numeric path. Here it is POST on .../5; putValue uses PUT on .../4, the
     * numeric path it shares with getValue. Only setValue gives data.variables[].value as its last
     * argument.
     */
    @JvmField
    val setValue: TapRequestDefinition<Unit, ByteArray> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.POST, "/1029/{variableId}/5", "/variable/{variableId}/value",
        ConverterMapping.bytes, false, false, "data.variables[].value")
    @JvmField
    val putValue: TapRequestDefinition<Unit, ByteArray> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.PUT, "/1029/{variableId}/4", "/variable/{variableId}/value",
        ConverterMapping.bytes, false, false, null)
    @JvmField
    val getBundleId: TapRequestDefinition<UInt, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET, "/1029/{variableId}/6", "/variable/{variableId}/bundle/id",
        ConverterMapping.uint16, false, false, "data.variables[].bundleId")
    @JvmField
    val putBundleId: TapRequestDefinition<Unit, UInt> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.PUT, "/1029/{variableId}/6", "/variable/{variableId}/bundle/id",
        ConverterMapping.uint16, false, false, "data.variables[].bundleId")
    @JvmField
    val getBundleValues: TapRequestDefinition<ByteArray, Unit> = TapRequestDefinition.create(
        TapRequestFrame.MethodType.GET, "/1029/{variableId}/7", "/variable/{variableId}/bundle/values",
        ConverterMapping.bytes, false, false, null)
    /**
     * The only definition whose second boolean is true; its body goes through the uint8 converter
     * and it is sent as a POST.
     */
    @JvmField
    val create: TapRequestDefinition<Unit, UInt> = TapRequestDefinition.createWithEmptyResponse(
        TapRequestFrame.MethodType.POST, "/1029/{variableId}/65535", "/variable/{variableId}/create",
        ConverterMapping.uint8, false, true, "data.variables[]")
  }

  /**
   *  Gets variable address.  
   *  Get variable address.
   *
   */
  @RequiredTapVersion(min = "1.0")
  public fun getVariableAddress(variableId: UInt): TapCall<UInt, Unit> {
    // The request comes from getVariableAddressRequest, so both public entry points resolve the
    // same definition. toCall then wraps it into the returned TapCall.
    val request = getVariableAddressRequest(variableId)
    return context.serviceCallRunner.toCall(request)
  }

  public fun getVariableAddressRequest(variableId: UInt): TapRequest<UInt, Unit> {
    // Reads carry no body, so only pathParameters is passed, by name. Its key "variableId" must
    // match the {variableId} placeholder found in both paths of the definition.
    return R
        .getVariableAddress
        .resolveParameters(pathParameters = mapOf("variableId" to variableId))
  }

  /**
   *  Sets variable address.  
   *  Set variable address.
   *
   */
  @RequiredTapVersion(min = "1.0")
  public fun putVariableAddress(variableId: UInt, address: UInt): TapCall<Unit, UInt> {
    val request = putVariableAddressRequest(variableId, address)
    return context.serviceCallRunner.toCall(request)
  }

  public fun putVariableAddressRequest(variableId: UInt, address: UInt): TapRequest<Unit, UInt> {
    // For writes the body comes first, positionally, followed by the path-parameter map. The body
    // type is fixed by the definition's second type argument, here UInt through the uint32
    // converter.
    return R
        .putVariableAddress
        .resolveParameters(address, mapOf("variableId" to variableId))
  }

  /**
   *  Sets variable Modbus address.  
   *  Set variable Modbus address.
   *
   */
  @RequiredTapVersion(min = "1.0")
  public fun putModbusVariableAddress(variableId: UInt, address: ModbusVariableAddress):
      TapCall<Unit, ModbusVariableAddress> {
    // Builds through putModbusVariableAddressRequest and wraps the result like every other call
    // method in this class.
    val request = putModbusVariableAddressRequest(variableId, address)
    return context.serviceCallRunner.toCall(request)
  }

  // Resolves like putVariableAddressRequest; the ModbusVariableAddress becomes the body of the
  // shared numeric path /1029/{variableId}/0.
  public fun putModbusVariableAddressRequest(variableId: UInt, address: ModbusVariableAddress):
      TapRequest<Unit, ModbusVariableAddress> {
    return R
        .putModbusVariableAddress
        .resolveParameters(address, mapOf("variableId" to variableId))
  }

  /**
   *  Gets variable type.  
   *  Get variable type.
   *
   */
  @RequiredTapVersion(min = "1.0")
  public fun getType(variableId: UInt): TapCall<VariableType, Unit> {
    val request = getTypeRequest(variableId)
    return context.serviceCallRunner.toCall(request)
  }

  // Resolves R.getType, whose variableType converter is the same one putTypeRequest uses to write.
  public fun getTypeRequest(variableId: UInt): TapRequest<VariableType, Unit> {
    return R
        .getType
        .resolveParameters(pathParameters = mapOf("variableId" to variableId))
  }

  /**
   *  Sets variable type.  
   *  Set variable type.
   *
   */
  @RequiredTapVersion(min = "1.0")
  public fun putType(variableId: UInt, type: VariableType): TapCall<Unit, VariableType> {
    val request = putTypeRequest(variableId, type)
    return context.serviceCallRunner.toCall(request)
  }

  // The VariableType is passed as the body and converted by ConverterMapping.variableType, so a
  // value read by getType can be written back unchanged.
  public fun putTypeRequest(variableId: UInt, type: VariableType): TapRequest<Unit,
      VariableType> {
    return R
        .putType
        .resolveParameters(type, mapOf("variableId" to variableId))
  }

  /**
   *  Gets variable metadata.  
   *  Read variable metadata. For last generation variables only.
   *
   */
  @RequiredTapVersion(min = "1.73")
  public fun getRawMeta(variableId: UInt): TapCall<ByteArray, Unit> {
    // Annotated with a minimum TAP version of 1.73, like every meta call, while most other calls
    // here require only 1.0.
    val request = getRawMetaRequest(variableId)
    return context.serviceCallRunner.toCall(request)
  }

  public fun getRawMetaRequest(variableId: UInt): TapRequest<ByteArray, Unit> {
    return R
        .getRawMeta
        .resolveParameters(pathParameters = mapOf("variableId" to variableId))
  }

  /**
   *  Sets variable raw metadata.  
   *  Write variable metadata (as a ByteString). For last generation variables only.
   *
   */
  @RequiredTapVersion(min = "1.73")
  public fun putRawMeta(variableId: UInt, meta: ByteArray): TapCall<Unit, ByteArray> {
    val request = putRawMetaRequest(variableId, meta)
    return context.serviceCallRunner.toCall(request)
  }

  // The bytes become the body of numeric path /1029/{variableId}/8. putMetaRequest targets that
  // same numeric path but with a typed VariableMeta instead.
  public fun putRawMetaRequest(variableId: UInt, meta: ByteArray): TapRequest<Unit, ByteArray> {
    return R
        .putRawMeta
        .resolveParameters(meta, mapOf("variableId" to variableId))
  }

  /**
   *  Gets variable metadata.  
   *  Get variable metadata. For last generation variables only.
   *
   */
  @RequiredTapVersion(min = "1.73")
  public fun getMeta(variableId: UInt): TapCall<VariableMeta, Unit> {
    val request = getMetaRequest(variableId)
    return context.serviceCallRunner.toCall(request)
  }

  // Resolves R.getMeta, whose reply is typed VariableMeta, whereas getRawMetaRequest on the same
  // numeric path yields a ByteArray.
  public fun getMetaRequest(variableId: UInt): TapRequest<VariableMeta, Unit> {
    return R
        .getMeta
        .resolveParameters(pathParameters = mapOf("variableId" to variableId))
  }

  /**
   *  Set metadata.  
   *  Set variable metadata. Only last generation variables.
   *
   */
  @RequiredTapVersion(min = "1.73")
  public fun putMeta(variableId: UInt, meta: VariableMeta): TapCall<Unit, VariableMeta> {
    val request = putMetaRequest(variableId, meta)
    return context.serviceCallRunner.toCall(request)
  }

  public fun putMetaRequest(variableId: UInt, meta: VariableMeta): TapRequest<Unit, VariableMeta> {
    return R
        .putMeta
        .resolveParameters(meta, mapOf("variableId" to variableId))
  }

  /**
   * @deprecated getUnit is deprecated 
   *  Gets variable unit.  
   *  Get variable unit.
   *
   */
  @RequiredTapVersion(min = "1.60")
  @Deprecated("getUnit is deprecated")
  public fun getUnit(variableId: UInt): TapCall<String, Unit> {
    // Marked @Deprecated and annotated with a minimum TAP version of 1.60.
    val request = getUnitRequest(variableId)
    return context.serviceCallRunner.toCall(request)
  }

  public fun getUnitRequest(variableId: UInt): TapRequest<String, Unit> {
    return R
        .getUnit
        .resolveParameters(pathParameters = mapOf("variableId" to variableId))
  }

  /**
   * @deprecated putUnit is deprecated 
   *  Sets variable unit.  
   *  Set variable unit. Only Rx variables, with last getFirmwareGeneration number.
   *
   */
  @RequiredTapVersion(min = "1.60")
  @Deprecated("putUnit is deprecated")
  public fun putUnit(variableId: UInt, address: String): TapCall<Unit, String> {
    val request = putUnitRequest(variableId, address)
    return context.serviceCallRunner.toCall(request)
  }

  // The parameter named address carries the unit text. It becomes the body and goes through the
  // ascii converter shared with getUnitRequest.
  public fun putUnitRequest(variableId: UInt, address: String): TapRequest<Unit, String> {
    return R
        .putUnit
        .resolveParameters(address, mapOf("variableId" to variableId))
  }

  /**
   *  Gets variable length.  
   *  Get variable length.
   *
   */
  @RequiredTapVersion(min = "1.0")
  public fun getNumberOfElements(variableId: UInt): TapCall<UInt, Unit> {
    val request = getNumberOfElementsRequest(variableId)
    return context.serviceCallRunner.toCall(request)
  }

  // Resolves the uint8 read on numeric path /1029/{variableId}/2.
  public fun getNumberOfElementsRequest(variableId: UInt): TapRequest<UInt, Unit> {
    return R
        .getNumberOfElements
        .resolveParameters(pathParameters = mapOf("variableId" to variableId))
  }

  /**
   *  Sets variable length.  
   *  Set variable length.
   *
   */
  @RequiredTapVersion(min = "1.0")
  public fun putNumberOfElements(variableId: UInt, value: UInt): TapCall<Unit, UInt> {
    val request = putNumberOfElementsRequest(variableId, value)
    return context.serviceCallRunner.toCall(request)
  }

  // value is the body, resolved against the uint8 definition that shares both paths with
  // getNumberOfElements.
  public fun putNumberOfElementsRequest(variableId: UInt, value: UInt):
      TapRequest<Unit, UInt> {
    return R
        .putNumberOfElements
        .resolveParameters(value, mapOf("variableId" to variableId))
  }

  /**
   *  Tests variable access.  
   *  Test variable access rights.
   *
   */
  @RequiredTapVersion(min = "1.0")
  public fun getCurrentAccess(variableId: UInt): TapCall<ReadWriteRights, Unit> {
    val request = getCurrentAccessRequest(variableId)
    return context.serviceCallRunner.toCall(request)
  }

  // Resolves a read of ReadWriteRights on numeric path /1029/{variableId}/3, which no write
  // definition in R uses.
  public fun getCurrentAccessRequest(variableId: UInt): TapRequest<ReadWriteRights, Unit> {
    return R
        .getCurrentAccess
        .resolveParameters(pathParameters = mapOf("variableId" to variableId))
  }

  /**
   *  Reads variable profile.  
   *  Read variables profile.
   *
   */
  @RequiredTapVersion(min = "1.0")
  public fun readProfile(): TapCall<ByteArray, Unit> {
    val request = readProfileRequest()
    return context.serviceCallRunner.toCall(request)
  }

  // Called with no arguments, so there is no body and no path parameters, matching the
  // placeholder-free path of R.readProfile.
  public fun readProfileRequest(): TapRequest<ByteArray, Unit> {
    return R
        .readProfile
        .resolveParameters()
  }

  /**
   * Get request for method getValue 
   *   
   *  Gets variable value.
   *
   */
  @RequiredTapVersion(min = "1.0")
  public fun getValue(variableId: UInt): TapCall<ByteArray, Unit> {
    val request = getValueRequest(variableId)
    return context.serviceCallRunner.toCall(request)
  }

  // Resolves the GET on /1029/{variableId}/4. The reply stays a ByteArray, so interpreting it by
  // variable type is up to the caller.
  public fun getValueRequest(variableId: UInt): TapRequest<ByteArray, Unit> {
    return R
        .getValue
        .resolveParameters(pathParameters = mapOf("variableId" to variableId))
  }

  /**
   * Set variable value.
   *
   */
  @RequiredTapVersion(min = "1.0")
  public fun setValue(variableId: UInt, value: ByteArray): TapCall<Unit, ByteArray> {
    val request = setValueRequest(variableId, value)
    return context.serviceCallRunner.toCall(request)
  }

  // Resolves the POST definition on numeric path /1029/{variableId}/5, unlike putValueRequest,
  // which resolves PUT on .../4.
  public fun setValueRequest(variableId: UInt, value: ByteArray): TapRequest<Unit, ByteArray> {
    return R
        .setValue
        .resolveParameters(value, mapOf("variableId" to variableId))
  }

  /**
   * Put request for method putValue 
   *  Put variable value.  
   *
   */
  @RequiredTapVersion(min = "1.0")
  public fun putValue(variableId: UInt, value: ByteArray): TapCall<Unit, ByteArray> {
    val request = putValueRequest(variableId, value)
    return context.serviceCallRunner.toCall(request)
  }

  // Takes the same arguments and types as setValueRequest but resolves R.putValue. Choosing
  // between the two therefore changes only the method type, the numeric path and the definition's
  // last argument.
  public fun putValueRequest(variableId: UInt, value: ByteArray): TapRequest<Unit, ByteArray> {
    return R
        .putValue
        .resolveParameters(value, mapOf("variableId" to variableId))
  }

  /**
   *  Gets bundle id.  
   *  Get variable bundle identifier. Only for Bundle variables.
   *
   */
  @RequiredTapVersion(min = "1.0")
  public fun getBundleId(variableId: UInt): TapCall<UInt, Unit> {
    val request = getBundleIdRequest(variableId)
    return context.serviceCallRunner.toCall(request)
  }

  // The bundle id goes through the uint16 converter in both directions; putBundleIdRequest uses
  // the same paths.
  public fun getBundleIdRequest(variableId: UInt): TapRequest<UInt, Unit> {
    return R
        .getBundleId
        .resolveParameters(pathParameters = mapOf("variableId" to variableId))
  }

  /**
   *  Puts bundle id.  
   *  Set variable bundle id.
   *
   */
  @RequiredTapVersion(min = "1.0")
  public fun putBundleId(variableId: UInt, value: UInt): TapCall<Unit, UInt> {
    val request = putBundleIdRequest(variableId, value)
    return context.serviceCallRunner.toCall(request)
  }

  // value is the body, sent with PUT to the numeric path /1029/{variableId}/6 that
  // getBundleIdRequest reads.
  public fun putBundleIdRequest(variableId: UInt, value: UInt): TapRequest<Unit, UInt> {
    return R
        .putBundleId
        .resolveParameters(value, mapOf("variableId" to variableId))
  }

  /**
   *  Gets bundle values.  
   *  Read a bundle variable. Only for Bundle variables.
   *
   */
  @RequiredTapVersion(min = "1.0")
  public fun getBundleValues(variableId: UInt): TapCall<ByteArray, Unit> {
    val request = getBundleValuesRequest(variableId)
    return context.serviceCallRunner.toCall(request)
  }

  // Resolves the GET on /1029/{variableId}/7 and, like getValueRequest, returns the payload typed
  // as ByteArray.
  public fun getBundleValuesRequest(variableId: UInt): TapRequest<ByteArray, Unit> {
    return R
        .getBundleValues
        .resolveParameters(pathParameters = mapOf("variableId" to variableId))
  }

  /**
   * Create variable.  
   *
   */
  @RequiredTapVersion(min = "1.0")
  public fun create(variableId: UInt, extraSize: UInt): TapCall<Unit, UInt> {
    // variableId fills the path and extraSize becomes the body; both are UInt, but only extraSize
    // passes through the uint8 converter.
    val request = createRequest(variableId, extraSize)
    return context.serviceCallRunner.toCall(request)
  }

  // Resolves R.create, the only POST besides setValue and the only definition whose second flag is
  // true.
  public fun createRequest(variableId: UInt, extraSize: UInt): TapRequest<Unit, UInt> {
    return R
        .create
        .resolveParameters(extraSize, mapOf("variableId" to variableId))
  }
}
