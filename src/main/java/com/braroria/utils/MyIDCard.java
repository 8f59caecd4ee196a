/*
 * Validates and takes apart Chinese resident ID numbers. parser checks the digit pattern and a
 * real birth date, then pulls out region, birthday and sex. check layers its levels on top of
 * parser, ending with the weighted check digit of 18-character numbers.
 */
package com.braroria.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Chinese resident ID numbers, 15 or 18 characters.
 */
public class MyIDCard {

	/**
	 * One weight for each of the first 17 digits; CHECK maps the weighted sum modulo 11 to the
	 * expected 18th character.
	 */
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK = "10X98765432";

	public static class ParseResult {
		/** 6-digit region code */
		public String region;
		/** yyyyMMdd */
		public String birthday;
		/** "1" male, "2" female */
		public String sex;
	}

	/**
	 * Region, birthday and sex of a number of 15 or 18 digits (the last may be X) with a real
	 * birth date; null for anything else.
	 */
	public static ParseResult parser(String id) {
		// The regex runs on the trimmed text, so surrounding spaces are accepted; a 15-digit
		// number cannot end in X.
		if (id == null || !id.trim().matches("\\d{15}|\\d{17}[\\dXx]")) {
			return null;
		}
		id = id.trim();
		ParseResult r = new ParseResult();
		r.region = id.substring(0, 6);
		// A 15-digit number holds a 6-digit yyMMdd birthday, which is read as 19yy; an 18-digit
		// number holds all eight digits.
		r.birthday = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
		// The sex digit is the second last of 18 characters and the last of 15; an odd digit means
		// male.
		int sexDigit = id.charAt(id.length() == 18 ? 16 : 14) - '0';
		r.sex = sexDigit % 2 == 1 ? "1" : "2";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
			// Strict parsing rejects impossible days, such as a 30th of February.
			format.setLenient(false);
			format.parse(r.birthday);
		} catch (ParseException x) {
			return null;
		}
		return r;
	}

	/**
	 * Level 1 asks for 15 or 18 characters, level 2 also a number that parses, level 3 also the
	 * check digit of an 18-character number.
	 */
	public static boolean check(String id, int level) {
		if (id == null || (id.trim().length() != 15 && id.trim().length() != 18)) {
			return false;
		}
		id = id.trim();
		if (level >= 2 && parser(id) == null) {
			return false;
		}
		if (level >= 3 && id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				// X can only be the 18th character, so once parser has passed at level 2 all 17
				// weighted characters are digits.
				sum += (id.charAt(i) - '0') * WEIGHT[i];
			}
			// E.g. a sum of 13 leaves 2, so the 18th character must be X; a lower-case x is
			// accepted too.
			return CHECK.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
		}
		return true;
	}
}
