/*
 * Keeps the running application object in a static field, set in onCreate, so that static code can
 * reach it through getInstance, which returns null until then. It also holds mutable session
 * fields that MyLog reads for each log row.
 */
package com.braroria.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class MyApp extends Application {

	private static MyApp instance = null;
	public static String VERSION_XAM = "xam";
	public static String VERSION_GENERAL = "general";
	/**
	 * MyDevice.getDeviceId compares this with VERSION_XAM to decide where the device ID comes
	 * from.
	 */
	public static String VERSION_NAME = VERSION_XAM;
	public static int LIST_DIALOG_MIN_VERSION = 23;
	public String UserId = "admin";
	public String UserName = "admin";
	public String Password = "";
	public String ServerTime = "";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApp getInstance() {
		return instance;
	}

	/**
	 * Reads the versionName of the fixed package "com.braroria.vehicle", not of the context's own
	 * package. If that package is not found, it logs the error and returns an empty string.
	 */
	public static String getVersion(Context context) {
		String version = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo("com.braroria.vehicle", 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException x) {
			MyLog.e("MyApp->getVersion()" + x.getMessage());
		}

		return version;
	}

}
