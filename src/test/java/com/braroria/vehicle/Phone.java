package com.braroria.vehicle;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.braroria.vehicle.impls.Login;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

import platform.VehicleService;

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

	/**
	 * Starts the server stand-in on a free port, keeping its data in dir, and points the config at
	 * it.
	 */
	public static VehicleService serve(Context context, File dir) throws IOException {
		VehicleService server = VehicleService.start(0, dir);
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("server_ip", "127.0.0.1")
				.putString("server_port", Integer.toString(server.port())).commit();
		return server;
	}

	/**
	 * What a web-service run tells its Handler: the last text, the state and the count.
	 */
	public static class Messages extends Handler {
		public String text;
		public int state;
		public int rownum;
		private boolean done;

		public Messages() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				state = msg.getData().getInt("state");
				rownum = msg.getData().getInt("rownum");
			} else {
				text = msg.getData().getString("msg");
				done = msg.what == 1;
			}
		}

		/**
		 * Runs the main looper until the final message comes.
		 */
		public Messages await() throws InterruptedException {
			for (int i = 0; i < 3000 && !done; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			return this;
		}
	}
}
