package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for javabase64, which is not served here: standard Base64 without line breaks, text in
 * UTF-8, handed on to java.util.Base64.
 */
public class Base64 {

	public static byte[] encode(byte[] bytes) {
		return java.util.Base64.getEncoder().encode(bytes);
	}

	public static String encode(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String text) {
		return new String(java.util.Base64.getDecoder().decode(text.replace("\r", "").replace("\n", "")), StandardCharsets.UTF_8);
	}
}
