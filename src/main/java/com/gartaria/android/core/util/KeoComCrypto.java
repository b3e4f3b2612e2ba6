/*
 * Derives keys from passwords with PBKDF2 and computes HMAC-SHA256 tags. The generic hash uses the
 * JCE PBKDF2WithHmacSHA1 factory for type 1 or a SpongyCastle PKCS#5 v2 generator over SHA-256 for
 * type 256. The session password hash fixes type 1, the class salt, 4096 iterations and a 16-byte
 * output. Callers give derived lengths in bytes, and both branches turn them into bits before
 * calling their backend.
 */
package com.gartaria.android.core.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.PBEParametersGenerator;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;

public final class KeoComCrypto {

    /**
     * A single fixed salt serves every session password hash, so the same password always gives
     * the same result.
     */
    private static final String FIRST_PASSWORD_HASH_PBKDF2_SALT_STRING = "n0 salt in 1oTi2e";
    public static final int ITERATIONS_SESSION_PWD = 4096;
    public static final int OUTPUT_KEY_LENGTH_SESSION_PWD = 16;

// PBKDF2 with HmacSHA1 (type 1) or HmacSHA256 (type 256), null for any other type
    public static byte[] GartaRia_Generic_Hash(  final int HashType,
                                        final String Password,
                                        String Salt,
                                        final int Iterations,
                                        final int cbDerivedKey)
    throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Encodes the salt with the platform default charset, while the SHA-256 branch encodes the
        // password as UTF-8 through PKCS5PasswordToUTF8Bytes.
        byte[] SaltBin = Salt.getBytes();
        char[] pbPassword = Password.toCharArray();
        if (HashType == 1) {
            // PKCS#5 PBKDF2 With Hmac SHA1
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // PBEKeySpec takes the key length in bits, hence cbDerivedKey * 8: 16 bytes become 128
            // bits.
            KeySpec keySpec = new PBEKeySpec(pbPassword, SaltBin,
                    Iterations, cbDerivedKey * 8);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            return secretKey.getEncoded();
        }
        else if (HashType == 256) {
            return  PBKDF2WithHmacSHA256(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(pbPassword),
                                         SaltBin,
                                         Iterations,
                                         cbDerivedKey * 8 );
        }

        // Any HashType other than 1 or 256 yields null, so callers must check the result.
        return  null;
    }


    //-----------------------------------------------------------------------------
    // @brief  Compute the session password
    //-----------------------------------------------------------------------------
    public static byte[] GartaRia_Session_Password_Hash(final String Password)
    throws NoSuchAlgorithmException, InvalidKeySpecException {
    // SHA1 & 4096 Iterations & OUTPUT_KEY_LENGTH_SESSION_PWD (16) bytes
        byte[] secretKey = GartaRia_Generic_Hash(1,
                                                Password,
                                                FIRST_PASSWORD_HASH_PBKDF2_SALT_STRING,
                                                ITERATIONS_SESSION_PWD,
                                                OUTPUT_KEY_LENGTH_SESSION_PWD);

        // The result is OUTPUT_KEY_LENGTH_SESSION_PWD bytes long, the 128 bits asked of the
        // factory.
        return  secretKey;
    }

    /**
     *
     * Hash algorithm: PBKDF2 with Sha256
     *
     * @param password The password
     * @param salt A salt
     * @param iterations Iteration count
     * @param keySizeInBits Resulting key size in bits
     *
     * @return bytes resulted
     */
    public static byte[] PBKDF2WithHmacSHA256(final byte[] password, final byte[] salt,
                                       final int iterations, final int keySizeInBits) {
        // Runs PBKDF2 with HMAC-SHA-256 through SpongyCastle, which takes the password as raw
        // bytes rather than chars.
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
        generator.init(password, salt, iterations);
        // The KeyParameter holds keySizeInBits / 8 bytes of derived key, and getKey returns them.
        KeyParameter key = (KeyParameter)generator
                .generateDerivedMacParameters(keySizeInBits);
        return key.getKey();
    }


    /**
     * Password serves as the HMAC key and DataToEncrypt as the message; the result is an
     * authentication tag, not ciphertext.
     */
    public static byte[]  HmacSHA256(   final byte[] DataToEncrypt, final byte[] Password) throws NoSuchAlgorithmException, InvalidKeyException {
        final String KEY_ALGORITHM = "HmacSHA256";
        SecretKey key = new SecretKeySpec(Password, KEY_ALGORITHM);
        Mac mac = Mac.getInstance(KEY_ALGORITHM);
        mac.init(key);
        //  update the mac with the data...
        mac.update(DataToEncrypt);
        // Compute the mac, should be 32 bytes.
        return mac.doFinal();
    }

}
