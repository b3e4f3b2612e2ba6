/*
 * Bundles several request frames, each wrapped in a RequestItem that carries a length and an
 * expected response status next to the frame itself. Two bundles are equal when their request
 * lists are equal, which compares each pair with RequestItem.equals. ExpectedResponseStatus gives
 * names to the raw status values 127 and 255.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import com.gartaria.android.communication.client.impl.model.TapRequestFrame

open class MultiRequestFrame (
	var requests: kotlin.collections.List<RequestItem>
){

	override fun toString(): String {
		return "MultiRequestFrame[ requests: ${requests.toString()},  ]"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as MultiRequestFrame

		// List equality checks size and then each element pair in order, so the same items in a
		// different order are not equal.
		if (requests != other.requests) return false

		return true
	}

	/**
	 * expectedResponseStatus is stored as a plain UInt rather than the enum, so values other than
	 * 127 and 255 also fit.
	 */
	open class RequestItem (
		var requestLen: UInt = 0u,
		var request: TapRequestFrame,
		var expectedResponseStatus: UInt = 0u
	){

		override fun toString(): String {
			return "RequestItem[ requestLen: ${requestLen}, request: ${request.toString()}, expectedResponseStatus: ${expectedResponseStatus},  ]"
		}

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (javaClass != other?.javaClass) return false

			other as RequestItem

			if (requestLen != other.requestLen) return false
			if (request != other.request) return false
			if (expectedResponseStatus != other.expectedResponseStatus) return false

			return true
		}

		companion object
	}

	enum class ExpectedResponseStatus (var rawValue: UInt) : RawValuable{
		SUCCESS(127u),
		ANYTHING(255u),

		;

		override fun asRawValue(): UInt {
			return rawValue
		}

		companion object {
			@JvmStatic
			fun from(rawValue: Long): ExpectedResponseStatus {
				return from(rawValue.toUInt())
			}

			@JvmStatic
			fun from(rawValue: UInt): ExpectedResponseStatus {
				return EnumHelper.fromRawValue(rawValue, ExpectedResponseStatus::class)
			}
		}
	}

	companion object
}
