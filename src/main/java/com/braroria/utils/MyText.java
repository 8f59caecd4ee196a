/*
 * Splits "code name" strings around a separator and measures text where non-ASCII characters take
 * two bytes.
 */
package com.braroria.utils;

/**
 * Dictionary values are "code name"; these split them.
 */
public class MyText {

	/**
	 * The text before the first sep; s whole when there is none. Null stays null.
	 */
	public static String getBeforeStr(String s, String sep) {
		if (s == null) {
			return null;
		}
		int i = s.indexOf(sep);
		return i < 0 ? s : s.substring(0, i);
	}

	/**
	 * The text after the first sep, trimmed; s whole when there is none.
	 */
	public static String getAfterStr(String s, String sep) {
		if (s == null) {
			// Null gives "" here, but getBeforeStr returns null.
			return "";
		}
		int i = s.indexOf(sep);
		// E.g. "01 Car" split on " " gives "Car"; without the separator the text comes back
		// untrimmed.
		return i < 0 ? s : s.substring(i + sep.length()).trim();
	}

	/**
	 * The length in GBK bytes: a Chinese character counts 2.
	 */
	public static int length(String s) {
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			// Every char at or above 0x80 counts 2, e.g. "A车" is 3.
			n += s.charAt(i) < 0x80 ? 1 : 2;
		}
		return n;
	}
}
