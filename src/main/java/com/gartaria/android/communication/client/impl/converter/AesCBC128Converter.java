/*
 * Encrypts and decrypts byte arrays with AES in CBC mode without padding. The key and IV live in a
 * mutable Options object that the setters and getOptions share. Each encode or decode builds a new
 * Cipher from the current values, so a change takes effect on the next call.
 */
package com.gartaria.android.communication.client.impl.converter;

import com.gartaria.android.communication.client.impl.EncryptionAlgo;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCBC128Converter implements EncryptionAlgo {
	/**
	 * With NoPadding, doFinal throws IllegalBlockSizeException unless the input length is a
	 * multiple of the 16-byte AES block, so callers must pad the input themselves.
	 */
	private final static String CIPHER_INSTANCE_ID = "AES/CBC/NoPadding";

	public static class Options {
		private byte[] key;
		private	byte[] iv;

		public Options(byte[] key) {
			this.key = key;
			this.iv = new byte[16]; // Zero IV of one AES block
		}

		public byte[] getKey() { return key; }
		public void setKey(byte[] key) { this.key = key; }

		public byte[] getIv() { return iv; }
		public void setIv(byte[] iv) { this.iv = iv; }
	}

	private final Options options;

	public AesCBC128Converter() {
		// A 16-byte key means AES-128 until setKey replaces it; Cipher.init rejects keys that are
		// not 16, 24 or 32 bytes long.
		this.options = new Options(new byte[16]);
	}

	public void setKey(byte[] sessionKey) {
		this.options.setKey(sessionKey);
	}

	public byte[] getKey() {
		return this.options.getKey();
	}

	public byte[] getInitializationVector() {
		return this.options.getIv();
	}

	public void setInitializationVector(byte[] iv) {
		this.options.setIv(iv);
	}

	public Options getOptions() {
		return options;
	}

	@Override
	public byte[] decode(byte[] bytes) throws Exception {
		Cipher cipher = buildCipher(Cipher.DECRYPT_MODE);
		return cipher.doFinal(bytes);
	}

	@Override
	public byte[] encode(byte[] bytes) throws Exception {
		Cipher cipher = buildCipher(Cipher.ENCRYPT_MODE);
		return cipher.doFinal(bytes);
	}

	/**
	 * The IV must be 16 bytes long, or init throws InvalidAlgorithmParameterException.
	 */
	protected  Cipher buildCipher(int cipherMode) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {
		IvParameterSpec iv = new IvParameterSpec(this.options.getIv());
		SecretKeySpec skeySpec = new SecretKeySpec(this.options.getKey(), "AES");

		Cipher cipher = Cipher.getInstance(CIPHER_INSTANCE_ID);
		cipher.init(cipherMode, skeySpec, iv);
		return cipher;
	}
}
