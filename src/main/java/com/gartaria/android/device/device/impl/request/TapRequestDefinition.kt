/*
 * Describes one kind of device request: its method, its path, an optional alias, optional body
 * converters for each direction, and flags for reboot, config mode and a config key. A definition
 * is built once through a companion factory. resolveParameters then turns it into a concrete
 * TapRequest by pairing it with a body and path parameters. The factories set whichever body type
 * has no converter to Unit, so the generic types show which sides carry a body.
 */
package com.gartaria.android.device.device.impl.request

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.TapRequestFrame.MethodType

open class TapRequestDefinition<ResponseBodyType, RequestBodyType>(
    var method: TapRequestFrame.MethodType,
    var path: String,
    var pathAlias: String? = null,
    var responseBodyConverter: BodyConverter<ResponseBodyType>? = null,
    var requestBodyConverter: BodyConverter<RequestBodyType>? = null,
    var rebootRequired: Boolean = false,
    var configKey: String? = null,
    var configModeRequired: Boolean = false
) {
    /**
     * Passes this definition, the body and the parameters to a new TapRequest on each call; the
     * defaults give a null body and an empty parameter map.
     */
    fun resolveParameters(
        body: RequestBodyType? = null,
        pathParameters: Map<String, UInt> = emptyMap()
    ): TapRequest<ResponseBodyType, RequestBodyType> {
        return TapRequest<ResponseBodyType, RequestBodyType>(this, body, pathParameters)
    }

    companion object {
        fun create(
            method: MethodType,
            path: String,
            pathAlias: String? = null,
            rebootRequired: Boolean = false,
            configModeRequired: Boolean = false,
            configKey: String? = null
        ): TapRequestDefinition<Unit, Unit> {
            // The constructor takes configKey before configModeRequired, which is the opposite of
            // this factory's parameter order, so the last two positional arguments are listed in
            // constructor order.
            return TapRequestDefinition(method, path, pathAlias, null, null, rebootRequired, configKey, configModeRequired)
        }

        fun <ResponseBodyType> create(
            method: MethodType,
            path: String,
            pathAlias: String? = null,
            responseBodyConverter: BodyConverter<ResponseBodyType>? = null,
            rebootRequired: Boolean = false,
            configModeRequired: Boolean = false,
            configKey: String? = null
        ): TapRequestDefinition<ResponseBodyType, Unit> {
            return TapRequestDefinition(method, path, pathAlias, responseBodyConverter, null, rebootRequired, configKey, configModeRequired)
        }

        /**
         * For requests that send a body but expect none back; the response type is fixed to Unit.
         */
        fun <RequestBodyType> createWithEmptyResponse(
            method: MethodType,
            path: String,
            pathAlias: String? = null,
            requestBodyConverter: BodyConverter<RequestBodyType>? = null,
            rebootRequired: Boolean = false,
            configModeRequired: Boolean = false,
            configKey: String? = null
        ): TapRequestDefinition<Unit, RequestBodyType> {
            return TapRequestDefinition(method, path, pathAlias, null, requestBodyConverter, rebootRequired, configKey, configModeRequired)
        }

        /**
         * Unlike the other factories, this one requires both converters, and neither may be null.
         */
        fun <ResponseBodyType, RequestBodyType> create(
            method: MethodType,
            path: String,
            pathAlias: String? = null,
            responseBodyConverter: BodyConverter<ResponseBodyType>,
            requestBodyConverter: BodyConverter<RequestBodyType>,
            rebootRequired: Boolean = false,
            configModeRequired: Boolean = false,
            configKey: String? = null
        ): TapRequestDefinition<ResponseBodyType, RequestBodyType> {
            return TapRequestDefinition(method, path, pathAlias, responseBodyConverter, requestBodyConverter, rebootRequired, configKey, configModeRequired)
        }
    }
}
