/*
 * Builds the bundle operations, each addressed by a UInt bundleId: reading the values, name and
 * data-log period, writing the access rights, name and period, and creating a bundle. Each
 * operation comes as a pair of methods. The ...Request method resolves a shared definition from R
 * with an optional body and the bundleId path parameter. The unsuffixed method hands that
 * TapRequest to context.serviceCallRunner to get a TapCall. The first type argument is the
 * response and the second the body, so writes read as TapCall<Unit, T> and reads as TapCall<T,
 * Unit>.
 */
package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.model.ReadWriteRights
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

/**
 * Holds no state besides the context; the request definitions it resolves live in the shared R
 * object.
 */
class BundleService(
    val context: TapServiceContext
) {

    @RequiredTapVersion(min="1.0")
    fun putAcl(bundleId: UInt, rights: ReadWriteRights): TapCall<Unit, ReadWriteRights> {
        return context.serviceCallRunner.toCall(this.putAclRequest(bundleId, rights));
    }
    fun putAclRequest(bundleId: UInt, rights: ReadWriteRights): TapRequest<Unit, ReadWriteRights> {
        // The map key "bundleId" is spelled like the {bundleId} placeholder in both path strings
        // of the definition, so the two must change together.
        return R.putAcl.resolveParameters(rights, mapOf("bundleId" to bundleId));
    }

    @RequiredTapVersion(min="1.0")
    fun getValues(bundleId: UInt): TapCall<ByteArray, Unit> {
        return context.serviceCallRunner.toCall(this.getValuesRequest(bundleId));
    }
    fun getValuesRequest(bundleId: UInt): TapRequest<ByteArray, Unit> {
        // Passes null as the body because a GET sends none; the bundleId map is still needed to
        // fill both paths.
        return R.getValues.resolveParameters(null, mapOf("bundleId" to bundleId));
    }

    @RequiredTapVersion(min="1.0")
    fun getDataLogPeriod(bundleId: UInt): TapCall<UInt, Unit> {
        return context.serviceCallRunner.toCall(this.getDataLogPeriodRequest(bundleId));
    }
    fun getDataLogPeriodRequest(bundleId: UInt): TapRequest<UInt, Unit> {
        return R.getDataLogPeriod.resolveParameters(null, mapOf("bundleId" to bundleId));
    }

    @RequiredTapVersion(min="1.0")
    fun putDataLogPeriod(bundleId: UInt, value: UInt): TapCall<Unit, UInt> {
        return context.serviceCallRunner.toCall(this.putDataLogPeriodRequest(bundleId, value));
    }
    fun putDataLogPeriodRequest(bundleId: UInt, value: UInt): TapRequest<Unit, UInt> {
        // The UInt value becomes the request body and is converted through the definition's uint32
        // mapping.
        return R.putDataLogPeriod.resolveParameters(value, mapOf("bundleId" to bundleId));
    }

    @RequiredTapVersion(min="1.0")
    fun create(bundleId: UInt): TapCall<Unit, Unit> {
        return context.serviceCallRunner.toCall(this.createRequest(bundleId));
    }
    fun createRequest(bundleId: UInt): TapRequest<Unit, Unit> {
        return R.create.resolveParameters(null, mapOf("bundleId" to bundleId));
    }

    @RequiredTapVersion(min="1.0")
    fun getName(bundleId: UInt): TapCall<String, Unit> {
        return context.serviceCallRunner.toCall(this.getNameRequest(bundleId));
    }
    fun getNameRequest(bundleId: UInt): TapRequest<String, Unit> {
        return R.getName.resolveParameters(null, mapOf("bundleId" to bundleId));
    }

    @RequiredTapVersion(min="1.0")
    fun putName(bundleId: UInt, name: String): TapCall<Unit, String> {
        return context.serviceCallRunner.toCall(this.putNameRequest(bundleId, name));
    }
    fun putNameRequest(bundleId: UInt, name: String): TapRequest<Unit, String> {
        return R.putName.resolveParameters(name, mapOf("bundleId" to bundleId));
    }

    /**
     * As a Kotlin object, R is built once on first access, and its definitions are shared by every
     * BundleService instance.
     */
    object R {
        val putAcl : TapRequestDefinition<Unit, ReadWriteRights> = TapRequestDefinition.createWithEmptyResponse(
            TapRequestFrame.MethodType.PUT, "/1028/{bundleId}/0",
            "/bundle/{bundleId}/acl", 
            ConverterMapping.readWriteRights, false, false,
            "data.bundles[].acl[].$");
        /**
         * Returns the raw ByteArray through the bytes converter. Unlike the other definitions
         * here, it gives null instead of a dotted path as its last argument.
         */
        val getValues : TapRequestDefinition<ByteArray, Unit> = TapRequestDefinition.create(
            TapRequestFrame.MethodType.GET, "/1028/{bundleId}/1",
            "/bundle/{bundleId}/values", 
            ConverterMapping.bytes, false, false,
            null);
        /**
         * The read and the write of the period share both path strings, the uint32 converter and
         * the dotted path; only the method type and the factory differ.
         */
        val getDataLogPeriod : TapRequestDefinition<UInt, Unit> = TapRequestDefinition.create(
            TapRequestFrame.MethodType.GET, "/1028/{bundleId}/2",
            "/bundle/{bundleId}/data-log-period", 
            ConverterMapping.uint32, false, false,
            "data.bundles[].dataLog.period");
        val putDataLogPeriod : TapRequestDefinition<Unit, UInt> = TapRequestDefinition.createWithEmptyResponse(
            TapRequestFrame.MethodType.PUT, "/1028/{bundleId}/2",
            "/bundle/{bundleId}/data-log-period", 
            ConverterMapping.uint32, false, false,
            "data.bundles[].dataLog.period");
        /**
         * Uses the create overload without a converter, since both response and body are Unit, and
         * sends a POST instead of a GET or PUT.
         */
        val create : TapRequestDefinition<Unit, Unit> = TapRequestDefinition.create(
            TapRequestFrame.MethodType.POST, "/1028/{bundleId}/65535",
            "/bundle/{bundleId}/create", 
            false, true,
            "data.bundles[]");
        val getName : TapRequestDefinition<String, Unit> = TapRequestDefinition.create(
            TapRequestFrame.MethodType.GET, "/1028/{bundleId}/4",
            "/bundle/{bundleId}/name", 
            ConverterMapping.ascii, false, true,
            "data.bundles[].name");
        val putName : TapRequestDefinition<Unit, String> = TapRequestDefinition.createWithEmptyResponse(
            TapRequestFrame.MethodType.PUT, "/1028/{bundleId}/4",
            "/bundle/{bundleId}/name", 
            ConverterMapping.ascii, false, true,
            "data.bundles[].name");
    }
}
