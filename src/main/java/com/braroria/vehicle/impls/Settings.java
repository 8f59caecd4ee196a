/*
 * Reads and writes keys of the private "config" shared preferences. Every call fetches the
 * preferences again from the Context, so a value written through a setter is seen by the next
 * getter. Each getter returns a fixed fallback when its key is absent.
 */
package com.braroria.vehicle.impls;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "config" preferences that Login.initConfig writes; each getter falls back to the same
 * default.
 */
public class Settings {

	private static SharedPreferences config(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private static void put(Context context, String key, String value) {
		// commit writes synchronously, and its boolean result is not passed back to the setters'
		// callers.
		config(context).edit().putString(key, value).commit();
	}

	public static String getCompanyId(Context context) {
		// company_id falls back to an empty string. Worker.add puts this value at the front of
		// every worker id, so an unset company makes ids shorter.
		return config(context).getString("company_id", "");
	}

	public static void setCompanyId(Context context, String value) {
		put(context, "company_id", value);
	}

	public static String getCompanyName(Context context) {
		return config(context).getString("company_name", "");
	}

	public static void setCompanyName(Context context, String value) {
		put(context, "company_name", value);
	}

	public static String getDeviceNum(Context context) {
		// The device number forms the part of each worker id that follows the date in Worker.add.
		return config(context).getString("device_num", "001");
	}

	public static void setDeviceNum(Context context, String value) {
		put(context, "device_num", value);
	}

	public static String getPassword(Context context) {
		return config(context).getString("user_pwd", "1");
	}

	/**
	 * The int getters expect their keys to be stored as ints; SharedPreferences throws
	 * ClassCastException if such a key holds a string.
	 */
	public static int getMaxLogNum(Context context) {
		return config(context).getInt("log_max_num", 5000);
	}

	public static int getBatchUploadRowNum(Context context) {
		return config(context).getInt("upload_max_num", 10);
	}

	public static int getNetTimeout(Context context) {
		return config(context).getInt("server_timeout", 20);
	}

	/**
	 * server_ip:server_port, or the address alone when no port is set.
	 */
	public static String getServerUrl(Context context) {
		String ip = config(context).getString("server_ip", "server.example");
		String port = config(context).getString("server_port", "7026");
		return port.length() > 0 ? ip + ":" + port : ip;
	}

	public static String getCarIdRegion(Context context) {
		return config(context).getString("prefix_region", "");
	}

	public static String getCarIdLetter(Context context) {
		return config(context).getString("prefix_letter", "");
	}

	public static String getOperator(Context context) {
		return config(context).getString("operator", "");
	}

	public static String getNationality(Context context) {
		return config(context).getString("nationality", "");
	}

	public static String getEntryPort(Context context) {
		return config(context).getString("entry_port", "");
	}

	/**
	 * The phone number entered for activation; the device id of the xam build.
	 */
	public static String getActivePhone(Context context) {
		return config(context).getString("active_phone", "");
	}
}
