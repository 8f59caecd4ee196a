/*
 * Hashes text with MD5 and keeps the middle half of the hex digest.
 */
package com.braroria.utils;

import java.security.MessageDigest;

public class MD5Utils {

	/**
	 * The 16-character MD5: hex digits 8 to 23 of the digest of s in UTF-8, lower case.
	 */
	public static String encrypt16(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// %02x keeps leading zeros, so the string is always 32 characters and substring(8, 24)
			// cannot fail.
			hex.append(String.format("%02x", b));
		}
		return hex.substring(8, 24);
	}
}
