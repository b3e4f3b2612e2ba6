/*
 * Supplies key bytes for AES by passing a width of 256, two fixed strings and two counts of 100 to
 * KeoComCrypto.GartaRia_Generic_Hash.
 */
package com.gartaria.android.core.algo.aes;

import com.gartaria.android.core.util.KeoComCrypto;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

/**
 * AESUtil class for AES algorithm utils
 */
public class AESUtil {

    public static byte[] generateKey() throws InvalidKeySpecException, NoSuchAlgorithmException {
        return KeoComCrypto.GartaRia_Generic_Hash(256, "test", "mysalt", 100, 100);
    }

}
