package com.braroria.vehicle;

import android.content.Context;
import android.os.Environment;

import com.braroria.vehicle.impls.Login;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone of the tests: an SD card mounted, and the first run's config and databases.
 */
public class Phone {

	public static Context start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		new Login().initConfig(context);
		new Login().initDatabase(context);
		return context;
	}

	/**
	 * Writes the config as a successful activation would.
	 */
	public static Context activated() {
		Context context = start();
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("company_id", "C021501020001")
				.putString("company_name", "测试修理厂").putString("device_num", "007").commit();
		return context;
	}
}
