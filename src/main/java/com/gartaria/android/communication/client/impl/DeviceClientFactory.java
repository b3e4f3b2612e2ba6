/*
 * Builds TapClient instances around a communication protocol, which is either passed in directly
 * or produced by a ProtocolFactory from an Android Context.
 */
package com.gartaria.android.communication.client.impl;

import android.content.Context;

import com.gartaria.android.communication.client.impl.protocol.ComProtocol;
import com.gartaria.android.communication.client.impl.protocol.ProtocolFactory;

public class DeviceClientFactory {
	public static TapClient create(ComProtocol protocol){
		return new TapClient(protocol);
	}
	/**
	 * Any exception thrown by the factory's create reaches the caller unchanged.
	 */
	public static TapClient create(Context context, ProtocolFactory<?> protocolFactory) throws Exception {
		return create(protocolFactory.create(context));
	}
}
