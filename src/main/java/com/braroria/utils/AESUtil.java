/*
 * Turns Base64 AES ciphertext back into UTF-8 text; the one static method keeps no state.
 */
package com.braroria.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

	/**
	 * Decrypts Base64 AES/ECB/PKCS5Padding text with a 16-character key; throws on failure.
	 */
	public static String Decrypt(String cipherText, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 bytes are the AES key itself, so their count must be 16, 24 or 32, or
		// init throws.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), "UTF-8");
	}
}
