/*
 * Debounces clicks with one timestamp shared by every caller.
 */
package com.braroria.utils;

/**
 * Drops a second click within a second of the last accepted one, app-wide.
 */
public class MyClickUtils {

	private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A gap of zero or less counts as a fresh click, and a rejected click does not move the
		// timestamp.
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
