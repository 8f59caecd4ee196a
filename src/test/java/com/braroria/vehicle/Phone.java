/*
 * Builds the simulated device the Robolectric tests run on, and the records they need. start must
 * come first: it mounts external storage and runs Login's first-run config and database setup, and
 * the other helpers write into that same "config" preferences file and those databases. register
 * goes through Undertake.addUndertake, so a car is stored the way the screens store it, and serve
 * points server_ip and server_port at a local VehicleService. tap, runCom and Messages idle the
 * main looper by hand, because posted work runs only when a test does so.
 */
package com.braroria.vehicle;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.vehicle.activity.ComActivity;
import com.braroria.vehicle.impls.Login;
import com.braroria.vehicle.impls.Undertake;
import com.braroria.vehicle.models.AccidentInfo;
import com.braroria.vehicle.models.CarInfo;
import com.braroria.vehicle.models.ExchangeInfo;
import com.braroria.vehicle.models.SuspectInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import platform.VehicleService;

/**
 * The phone of the tests: an SD card mounted, and the first run's config and databases.
 */
public class Phone {

	public static Context start() {
		// Mounted before the Login setup runs, so that setup sees an available card.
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

	public static String photo(String name) throws IOException {
		// Photos go under HDVehicle/temp/ on the SD path, and the parent folders are made first so
		// the write succeeds on a fresh card.
		String path = MyFile.getSDPath() + "HDVehicle/temp/" + name;
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		// The content is the name's bytes: non-empty and different for each file, but not image
		// data.
		out.write(name.getBytes());
		out.close();
		return path;
	}

	/** A car handed over by a local sender, with an accident and a suspicion and its photos. */
	public static CarInfo register(Context context, String plate) throws IOException {
		CarInfo car = new CarInfo();
		// createRegId gives the car, exchange, accident and suspicion records their one shared
		// key.
		car.regId = new Undertake().createRegId(context);
		car.owner = "王五";
		car.carId = plate;
		// vin and engineId reuse the plate without its first character, so each plate yields its
		// own values; the plate must be at least one character long.
		car.vin = "VIN" + plate.substring(1);
		car.engineId = "E" + plate.substring(1);
		car.type = "K33 轿车";
		car.brand = "红旗H9";
		car.color = "J 黑";
		// accident and suspect are "1" to match the AccidentInfo and SuspectInfo passed along;
		// isTake and isUpload "0" leave the car uncollected and not yet uploaded.
		car.accident = "1";
		car.suspect = "1";
		car.isTake = "0";
		car.isUpload = "0";
		car.photo = photo("photoCar.jpg");
		// photo2 is left null, so the car has two of its three photos.
		car.photo1 = photo("photoCar1.jpg");
		ExchangeInfo ex = new ExchangeInfo();
		ex.regId = car.regId;
		ex.sendType = "0";
		ex.sendCardType = "11 身份证";
		ex.sendCardId = "150428198408070019";
		ex.sendName = "张三";
		ex.sendSex = "1 男";
		ex.sendNationality = "01 汉";
		ex.sendBirthday = "19840807";
		ex.sendRegion = "150428";
		ex.sendAddress = "内蒙古自治区赤峰市喀喇沁旗";
		ex.sendTel = "13800000001";
		ex.sendTime = MyDateTime.getNowShort(true);
		ex.sendPhoto = photo("photoSend.jpg");
		AccidentInfo accident = new AccidentInfo();
		accident.regId = car.regId;
		accident.accidentId = "蒙公交证字[2026]第000001号";
		accident.part = "04 保险杠、防撞杆";
		accident.photo = photo("photoAccident.jpg");
		SuspectInfo suspect = new SuspectInfo();
		suspect.regId = car.regId;
		suspect.type = "6 交通肇事逃逸嫌疑车辆";
		// Throws instead of returning false, so a failed insert stops the test right at its cause.
		if (!new Undertake().addUndertake(car, ex, accident, suspect)) {
			throw new IllegalStateException("not registered: " + plate);
		}
		return car;
	}

	/** A local taker of the car. */
	public static ExchangeInfo taker(String regId) {
		// Only the take half is filled; regId ties it to a car made by register.
		ExchangeInfo e = new ExchangeInfo();
		e.regId = regId;
		e.takeType = "0";
		e.takeCardType = "11 身份证";
		e.takeCardId = "110101199003072834";
		e.takeName = "李四";
		e.takeSex = "1 男";
		e.takeRegion = "110101 北京市东城区";
		e.takeTel = "13700000000";
		e.takeTime = MyDateTime.getNowShort(true);
		e.takeOperator = "赵六";
		return e;
	}

	/**
	 * Starts the server stand-in on a free port, keeping its data in dir, and points the config at
	 * it.
	 */
	public static VehicleService serve(Context context, File dir) throws IOException {
		// Port 0 lets the server choose a free port, and port() reports the one it got, which is
		// written into the config.
		VehicleService server = VehicleService.start(0, dir);
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("server_ip", "127.0.0.1")
				.putString("server_port", Integer.toString(server.port())).commit();
		return server;
	}

	/**
	 * Installs the certificate-recognition app in a version that sends name and id encrypted.
	 */
	public static void recognizer() throws Exception {
		PackageInfo app = new PackageInfo();
		app.packageName = "com.hdic.ci.v2.extend";
		app.versionCode = 11;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(app);
		ComponentName main = new ComponentName(app.packageName, app.packageName + ".Main");
		// A launcher activity with a MAIN/LAUNCHER filter makes the package show up as an
		// installed app that can be launched.
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	/**
	 * A tap as if a second had passed since the last one, which the screens would otherwise drop.
	 */
	public static void tap(View view) throws Exception {
		// Sets the static lastClickTime to 0 by reflection, so the click guard sees plenty of time
		// since the last tap without a real sleep.
		Field last = MyClickUtils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		view.performClick();
		// Idles the main looper so any work the click posted has run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the upload screen of the intent until it shows its final message.
	 */
	public static ComActivity runCom(Intent intent) throws InterruptedException {
		ComActivity com = Robolectric.buildActivity(ComActivity.class, intent).setup().get();
		View finish = com.findViewById(R.id.linearLayoutFinish);
		// Polls up to 3000 times at 10 ms, about 30 seconds, idling the looper each time so
		// results reach the screen; it returns even if the finish panel never appears, which
		// leaves that check to the caller.
		for (int i = 0; i < 3000 && finish.getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return com;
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
			// what 2 carries state and rownum; any other what carries a text, and what 1 marks the
			// final message, which ends await.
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
			// The same bound of about 30 seconds; if done never comes, this returns with whatever
			// arrived.
			for (int i = 0; i < 3000 && !done; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			return this;
		}
	}
}
