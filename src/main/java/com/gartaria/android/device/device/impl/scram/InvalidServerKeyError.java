/*
 * AuthError for a server proof from the device that differs from the expected one; it always uses
 * code INVALID_SERVER_PROOF and a fixed message.
 */
package com.gartaria.android.device.device.impl.scram;

public class InvalidServerKeyError extends AuthError {



    public InvalidServerKeyError(
            byte[]  expectedServerProof,
            byte[]  deviceServerProof
    ) {
        super(
                Code.INVALID_SERVER_PROOF,
                "Server proof provided is not the one expected");
    }
}
