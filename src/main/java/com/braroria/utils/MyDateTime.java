/*
 * Converts dates between the digit-only stored forms and the display forms. SHORT and LONG are
 * paired by index, and convert picks a pattern by the text's length, then parses it strictly
 * before reformatting.
 */
package com.braroria.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates are stored short (yyyyMMdd, yyyyMMddHHmmss) and shown long (yyyy-MM-dd,
 * yyyy-MM-dd HH:mm:ss). Text in neither form comes back unchanged.
 */
public class MyDateTime {

	/**
	 * Index 0 is date only and 1 is date and time; convert relies on SHORT[i] and LONG[i] meaning
	 * the same fields.
	 */
	private static final String[] SHORT = { "yyyyMMdd", "yyyyMMddHHmmss" };
	private static final String[] LONG = { "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss" };

	public static String getNowShort(boolean withTime) {
		return format(new Date(), SHORT[withTime ? 1 : 0]);
	}

	public static String getNowShort() {
		return getNowShort(false);
	}

	public static String toLong(String s) {
		return convert(s, SHORT, LONG);
	}

	public static String toShort(String s) {
		return convert(s, LONG, SHORT);
	}

	/**
	 * A value in 0..998 from the time of day, so that a counter seeded with it on a reinstall is
	 * unlikely to repeat an id of the same day.
	 */
	public static int getIntByTime() {
		Calendar now = Calendar.getInstance();
		// Seconds since midnight folded into 0..998, e.g. 10:00:00 is 36000 seconds and 36000 %
		// 999 = 36.
		return (now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)) % 999;
	}

	private static String convert(String s, String[] from, String[] to) {
		if (s == null) {
			// Null becomes an empty string, while unparseable text comes back trimmed.
			return "";
		}
		String t = s.trim();
		for (int i = 0; i < from.length; i++) {
			// A pattern is as long as the text it matches, so a 14-character text is only tried
			// against yyyyMMddHHmmss.
			if (t.length() == from[i].length()) {
				try {
					SimpleDateFormat in = new SimpleDateFormat(from[i], Locale.US);
					// Strict parsing rejects month 13 instead of rolling it into the next year, so
					// such text falls through unchanged.
					in.setLenient(false);
					return format(in.parse(t), to[i]);
				} catch (ParseException x) {
					// not this form
				}
			}
		}
		return t;
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
