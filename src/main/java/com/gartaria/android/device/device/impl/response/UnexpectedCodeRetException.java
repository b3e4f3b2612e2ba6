/*
 * DeviceClientException for a return code other than the expected one; only the actual code is
 * kept in a field.
 */
package com.gartaria.android.device.device.impl.response;

import com.gartaria.android.device.api.client.exceptions.DeviceClientException;

public class UnexpectedCodeRetException extends DeviceClientException {
    public final int codeRet;

    public UnexpectedCodeRetException(int codeRet, int expectedCodeRet) {
        super("Not successful code ret: " + codeRet + " but " + expectedCodeRet + " was expected");
        this.codeRet = codeRet;
    }

    /**
     * The expected code defaults to 0, so code 3 gives "Not successful code ret: 3 but 0 was
     * expected".
     */
    public UnexpectedCodeRetException(int codeRet) {
        this(codeRet, 0);
    }
}
