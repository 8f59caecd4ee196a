/*
 * Asks the package manager about another app by package name; both methods turn
 * NameNotFoundException into a plain answer instead of an exception.
 */
package com.braroria.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Other apps on the phone.
 */
public class AppUtil {

	public static boolean isAppInstalled(Context context, String pkg) {
		try {
			// Flag 0 asks for no extra details; only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException x) {
			return false;
		}
	}

	/**
	 * The version code, or -1 when the package is not installed.
	 */
	public static int getAppVersionCode(Context context, String pkg) {
		try {
			return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		} catch (PackageManager.NameNotFoundException x) {
			return -1;
		}
	}
}
