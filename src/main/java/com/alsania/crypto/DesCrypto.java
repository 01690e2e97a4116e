/*
 * One-shot helpers that build a new DesCipher for each call. In both methods the first argument is
 * the text to process and the second is the key string.
 */
package com.alsania.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DesCrypto {
	public static String encrypt(String seedtext, String text)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		DesCipher obj = new DesCipher(text);
		// Returns the ciphertext as lowercase hex, two characters per byte.
		String encrypttext = obj.encryptToHex(seedtext);
		return encrypttext;
	}

	public static String decrypt(String seedtext, String text)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		DesCipher obj = new DesCipher(text);
		// Expects hex produced by encrypt with the same key string.
		String decrypttext = obj.decryptFromHex(seedtext);
		return decrypttext;
	}
}
