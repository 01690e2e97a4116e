/*
 * Holds a DES encrypt/decrypt Cipher pair built once from a key string, and converts between byte
 * arrays and lowercase hex. The key is the first 8 bytes of the key string in the platform
 * charset, zero-padded if shorter. encryptToHex encrypts text bytes and hex-encodes them, and
 * decryptFromHex reverses both steps. Cipher objects keep state, so one instance should not be
 * used from several threads at once.
 */
package com.alsania.crypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class DesCipher {
	private final String seed;
	private Cipher encryptor;
	private Cipher decryptor;

	public DesCipher(String seed) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		this.encryptor = null;
		this.decryptor = null;

		this.seed = "speed";
		// The key bytes come from the constructor argument.
		final Key k = buildKey(seed.getBytes());
		this.encryptor = Cipher.getInstance("DES");
		// Mode 1 is Cipher.ENCRYPT_MODE; the decryptor below uses 2, Cipher.DECRYPT_MODE, with the
		// same key.
		this.encryptor.init(1, k);
		this.decryptor = Cipher.getInstance("DES");
		this.decryptor.init(2, k);
	}

	private Key buildKey(byte[] keyseed) {
		byte[] key = new byte[8];
		// Copies at most 8 bytes: "abc" gives 61 62 63 followed by five zero bytes, and longer
		// seeds are cut off after the eighth byte.
		for (int i = 0; (i < keyseed.length) && (i < key.length); i++) {
			key[i] = keyseed[i];
		}
		return new SecretKeySpec(key, "DES");
	}

	public String toHex(byte[] input) {
		int len = input.length;
		StringBuffer buf = new StringBuffer(len * 2);
		for (int i = 0; i < len; i++) {
			int ch = input[i];
			// Maps a signed byte to 0..255: -1 becomes 255, written "ff". Values below 16 get a
			// leading zero, so 10 becomes "0a" and every byte takes two characters.
			while (ch < 0) {
				ch = ch + 256;
			}
			if (ch < 16) {
				buf.append("0");
			}

			buf.append(Integer.toString(ch, 16));
		}
		return buf.toString();
	}

	public byte[] fromHex(String str) {
		byte[] barray = str.getBytes();
		int len = barray.length;
		byte[] target = new byte[len / 2];
		// Reads two characters at a time, so "0aff" gives {10, -1}. Odd-length input makes the
		// last pair run past the end and throws IndexOutOfBoundsException.
		for (int i = 0; i < len; i += 2) {
			String s = new String(barray, i, 2);
			target[(i / 2)] = (byte) Integer.parseInt(s, 16);
		}
		return target;
	}

	public String encryptToHex(String plainText) throws BadPaddingException,
			IllegalBlockSizeException {
		byte[] data = encrypt(plainText.getBytes());
		return toHex(data);
	}

	public byte[] encrypt(byte[] plainText) throws BadPaddingException,
			IllegalBlockSizeException {
		return this.encryptor.doFinal(plainText);
	}

	public String decryptFromHex(String encryptedText)
			throws BadPaddingException, IllegalBlockSizeException {
		byte[] data = fromHex(encryptedText);
		byte[] bt = decrypt(data);
		// Decrypted bytes are decoded with the platform default charset, mirroring getBytes in
		// encryptToHex.
		return new String(bt);
	}

	public byte[] decrypt(byte[] encryptedText) throws BadPaddingException,
			IllegalBlockSizeException {
		return this.decryptor.doFinal(encryptedText);
	}
}
