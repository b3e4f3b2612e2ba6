package com.gartaria.android.communication.client.impl.protocol;

import android.content.Context;
import android.os.Parcelable;

/**
 * Creates a protocol of one type; parcelable so that it can be handed to another component.
 */
public interface ProtocolFactory<T extends ComProtocol> extends Parcelable {

    T create(Context context) throws Exception;

    HostProtocol getType();
}
