package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.communication.client.impl.model.TapRequestFrame.MethodType
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

/*
 * The other forms in which the service definitions call TapRequestDefinition's factories: both
 * body types given, and the parameters under other names. Each maps by position onto the written
 * (method, path, pathAlias, converter(s), rebootRequired, configModeRequired, configKey). Being
 * extensions, they are only reached where no written factory applies. The callers of the
 * pathTemplate and id forms name every argument; there the key (dbPath, crcType) stands out of
 * place only so that the overloads' signatures differ.
 */

fun <ResponseBodyType, RequestBodyType> TapRequestDefinition.Companion.create(
    method: MethodType, path: String, uri: String? = null, bodyConverter: BodyConverter<ResponseBodyType>? = null,
    saveMetadata: Boolean = false, sendMetadata: Boolean = false, jsonKey: String? = null
) = TapRequestDefinition<ResponseBodyType, RequestBodyType>(method, path, uri, bodyConverter, null, saveMetadata, jsonKey, sendMetadata)

/**
 * The key dbPath is fourth here, but it goes seventh in the constructor, after updateDB and before
 * submitLocal. The receive converter goes fourth and the send converter fifth.
 */
fun <ResponseBodyType, RequestBodyType> TapRequestDefinition.Companion.create(
    method: MethodType, pathTemplate: String, path: String? = null,
    dbPath: String? = null, receiveBodyConverter: BodyConverter<ResponseBodyType>? = null,
    sendBodyConverter: BodyConverter<RequestBodyType>? = null, updateDB: Boolean = false, submitLocal: Boolean = false
) = TapRequestDefinition(method, pathTemplate, path, receiveBodyConverter, sendBodyConverter, updateDB, dbPath, submitLocal)

/**
 * crcType is last here but goes seventh, between the two flags. The input converter is the
 * response converter and the output converter the request one.
 */
fun <ResponseBodyType, RequestBodyType> TapRequestDefinition.Companion.create(
    methodType: MethodType, id: String, name: String? = null,
    inputConverter: BodyConverter<ResponseBodyType>? = null, outputConverter: BodyConverter<RequestBodyType>? = null,
    areHeadersEnabled: Boolean = false, isCryptoEnabled: Boolean = false, crcType: String? = null
) = TapRequestDefinition(methodType, id, name, inputConverter, outputConverter, areHeadersEnabled, crcType, isCryptoEnabled)

/**
 * The response converter is null and the single converter goes to the request slot. As in the
 * first form, jsonKey goes seventh, ahead of sendMetadata.
 */
fun <ResponseBodyType, RequestBodyType> TapRequestDefinition.Companion.createWithEmptyResponse(
    method: MethodType, path: String, uri: String? = null, bodyConverter: BodyConverter<RequestBodyType>? = null,
    saveMetadata: Boolean = false, sendMetadata: Boolean = false, jsonKey: String? = null
) = TapRequestDefinition<ResponseBodyType, RequestBodyType>(method, path, uri, null, bodyConverter, saveMetadata, jsonKey, sendMetadata)

/**
 * The response converter is null here. dbPath is fourth in the parameters but is passed seventh,
 * after updateDB.
 */
fun <ResponseBodyType, RequestBodyType> TapRequestDefinition.Companion.createWithEmptyResponse(
    method: MethodType, pathTemplate: String, path: String? = null, dbPath: String? = null,
    sendBodyConverter: BodyConverter<RequestBodyType>? = null, updateDB: Boolean = false, submitLocal: Boolean = false
) = TapRequestDefinition<ResponseBodyType, RequestBodyType>(method, pathTemplate, path, null, sendBodyConverter, updateDB, dbPath, submitLocal)

/**
 * Here inputConverter is the request converter, unlike in the id form of create. It is given last
 * but passed fifth.
 */
fun <ResponseBodyType, RequestBodyType> TapRequestDefinition.Companion.createWithEmptyResponse(
    methodType: MethodType, id: String, name: String? = null, areHeadersEnabled: Boolean = false,
    isCryptoEnabled: Boolean = false, crcType: String? = null, inputConverter: BodyConverter<RequestBodyType>? = null
) = TapRequestDefinition<ResponseBodyType, RequestBodyType>(methodType, id, name, null, inputConverter, areHeadersEnabled, crcType, isCryptoEnabled)

/** resolveParameters as called with (data =, params =), or with pathVariables =. */
fun <ResponseBodyType, RequestBodyType> TapRequestDefinition<ResponseBodyType, RequestBodyType>.resolveParameters(
    data: RequestBodyType? = null, params: Map<String, UInt> = emptyMap(), pathVariables: Map<String, UInt> = params
): TapRequest<ResponseBodyType, RequestBodyType> = resolveParameters(data, pathVariables)
