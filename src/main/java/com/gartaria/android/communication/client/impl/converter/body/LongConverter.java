/*
 * Decodes a body into a Long through Helper.OpaqueToULong.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.communication.client.api.converter.body.BodyConverter;
import com.gartaria.android.core.util.Helper;

public class LongConverter implements BodyConverter<Long> {
    @Override
    public Long decode(byte[] body) {
        // A null body decodes to 0 and never reaches the helper.
        if(body == null) {
            return Long.valueOf(0);
        }
        return Helper.OpaqueToULong(body);
    }

    @Override
    public byte[] encode(Long aLong) throws Exception {
        throw new java.lang.Error("Not implemented yet");
    }

}
