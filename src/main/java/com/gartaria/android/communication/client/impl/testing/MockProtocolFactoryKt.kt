/*
 * Exposes one shared StringConverter instance as the top-level value ascii, reachable from Java
 * through MockProtocolFactoryKt.
 */
@file:JvmName("MockProtocolFactoryKt")

package com.gartaria.android.communication.client.impl.testing

import com.gartaria.android.communication.client.impl.converter.body.StringConverter

val ascii: StringConverter = StringConverter.instance()
