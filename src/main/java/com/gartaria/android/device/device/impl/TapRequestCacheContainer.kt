/*
 * Caches tap responses in a map keyed by each request's id string. ServiceCallRunner writes to it
 * after each request and reads from it when caching is requested. Only GET requests are stored,
 * and a later response for the same id replaces the earlier one.
 */
package com.gartaria.android.device.device.impl

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.response.TapResponse

import java.util.NoSuchElementException

class TapRequestCacheContainer {
    private val _cache: HashMap<String, TapResponse<*>> =
        hashMapOf()

    /**
     * Returns the live map, not a copy, so changes made through it affect the cache directly.
     */
    fun getEntries(): HashMap<String, TapResponse<*>> {
        return _cache
    }

    fun <ResponseType, BodyType> add(
        request: TapRequest<ResponseType, BodyType>,
        response: TapResponse<ResponseType>
    ) {
        // Requests with any other method are never stored, so a cached lookup for them always
        // misses.
        if (request.definition.method == TapRequestFrame.MethodType.GET) {
            _cache[request.id] = response
        }
    }

    @Throws(NoSuchElementException::class)
    fun <ResponseType, BodyType> get(request: TapRequest<ResponseType, BodyType>): TapResponse<ResponseType> {
        // Because of generic erasure, the cast checks only that the entry is a TapResponse, not
        // its ResponseType. A mismatched type would surface later, where the data is used.
        return _cache[request.id] as? TapResponse<ResponseType>
            ?: throw NoSuchElementException("Tap request $request is not available in cache")
    }

    @Throws(NoSuchElementException::class)
    fun <ResponseType, BodyType> getOrNull(request: TapRequest<ResponseType, BodyType>): TapResponse<ResponseType>? {
        // Returns null when the id is absent, instead of throwing like get.
        return _cache[request.id] as? TapResponse<ResponseType>
    }

    fun <ResponseType, BodyType> has(request: TapRequest<ResponseType, BodyType>): Boolean {
        // True only when an entry exists for this request's id.
        return (_cache[request.id] != null)
    }

    fun clear() {
        _cache.clear()
    }
}
