/*
 * Top-level helper that returns a RawValuable entry's raw value unchanged.
 */
package com.gartaria.android.communication.client.impl.converter.body

fun enumRawValue(enum: RawValuable) = enum.asRawValue()
