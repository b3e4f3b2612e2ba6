/*
 * Signals a malformed APDU, holding either a plain message or the offending frame. When a frame is
 * held, getMessage prints it and its status word in hex; getStatusCode gives an empty array for a
 * frame under two bytes.
 */
package com.gartaria.android.core.algo.apdu.exception;

import com.gartaria.android.core.algo.apdu.APDUHelper;
import com.gartaria.android.core.util.Helper;

public class InvalidAPDUException extends Exception {

    private byte[] apdu;

    public InvalidAPDUException(String message) {
        super(message);
    }

    public InvalidAPDUException(byte[] apdu) {
        this.apdu = apdu;
    }

    @Override
    public String getMessage() {
        if(apdu != null) return "This APDU is not valid: 0x" + Helper.ByteArrayToHexString(this.apdu) + " (status=" + Helper.ByteArrayToHexString(this.getStatusCode()) + ")";
        else return super.getMessage();
    }

    public byte[] getStatusCode() {
        try {
            return APDUHelper.getStatusWord(this.apdu);
        } catch (InvalidAPDUException e) {
            return new byte[0];
        }
    }

}
