/*
 * Drives COM's upload and sync calls against a local VehicleService that writes each received
 * record as JSON under the temporary folder. Each test builds one COM just to read the pending
 * lists and another with a Messages object whose await returns once the call has reported. It then
 * checks the reported text and state, the JSON held by the service and the flags left in
 * vehicle.db3. Every test sets the server field, and the server is stopped after each test.
 */
package com.braroria.vehicle.impls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.braroria.utils.MyApp;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MySqlite;
import com.braroria.vehicle.Phone;
import com.braroria.vehicle.Phone.Messages;
import com.braroria.vehicle.models.CarInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import platform.VehicleService;

@RunWith(RobolectricTestRunner.class)
public class COMTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private VehicleService server;

	@After
	public void stop() {
		// Every test must have assigned server before this runs.
		server.stop();
	}

	private static List<Map<String, String>> rows(String sql) {
		MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		db.open();
		try {
			// Wrapping the SQL in parentheses lets a whole SELECT stand as the table of the query,
			// so any statement can be checked by its row count.
			return db.query("(" + sql + ")", null, null, null, null, null);
		} finally {
			db.close();
		}
	}

	private String held(String kind, String key) throws Exception {
		// Reads the JSON the service stored for one record, for example car/<regId>.json.
		return new String(Files.readAllBytes(new File(data.getRoot(), kind + "/" + key + ".json").toPath()), "UTF-8");
	}

	@Test
	public void pendingCarsGoUpWithTheirPhotos() throws Exception {
		Context context = Phone.activated();
		server = Phone.serve(context, data.getRoot());
		CarInfo first = Phone.register(context, "蒙A00001");
		CarInfo second = Phone.register(context, "蒙A00002");
		COM com = new COM(context, new Messages());
		Messages messages = new Messages();
		// Two car records are sent; the report reads 2 uploaded, 2 succeeded and 0 failed, with
		// state 1 and rownum 2.
		new COM(context, messages).uploadCar(com.getCarList());
		messages.await();

		assertEquals("共上传 2 条承接车辆信息 ,成功 2 条,失败 0 条", messages.text);
		assertEquals(1, messages.state);
		assertEquals(2, messages.rownum);
		assertTrue(held("car", first.regId).contains("\"carId\":\"蒙A00001\""));
		assertTrue(held("car", second.regId).contains("\"sendName\":\"张三\""));
		// After success, no car is left unflagged or without an upload time.
		assertEquals(0, rows("SELECT * FROM T_CAR WHERE F_IS_UPLOAD='0' OR F_UPLOAD_TIME=''").size());
		String history = MyFile.getSDPath() + "HDVehicle/history/" + MyDateTime.getNowShort(false) + "/";
		// Photos of the uploaded cars end up in today's history folder: the C photo of the first
		// car and the A photo of the second.
		assertTrue(new File(history + "C" + first.regId + ".jpg").exists());
		assertTrue(new File(history + "A" + second.regId + ".jpg").exists());
		// With nothing pending, getCarList returns null rather than an empty list.
		assertNull(com.getCarList());
	}

	@Test
	public void workersTakesAndLeavesGoUp() throws Exception {
		Context context = Phone.activated();
		server = Phone.serve(context, data.getRoot());
		assertTrue(CreateData.create(context, 2));
		MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		db.open();
		// A departure is made directly in SQL: the worker is flagged as left and a T_LEAVE row
		// with the same date is added.
		db.execSQL("UPDATE T_WORKER SET F_IS_LEAVE='1', F_LEAVE_DATE='20261201' WHERE F_CARD_ID='150428198408070001'");
		db.execSQL("INSERT INTO T_LEAVE VALUES('150428198408070001','20261201')");
		db.close();
		// This COM, built with no Messages, is used only to read the pending lists.
		COM com = new COM(context, null);

		Messages messages = new Messages();
		new COM(context, messages).uploadLeave(com.getLeaveList());
		assertEquals("共上传 1 条离职信息 ,成功 1 条,失败 0 条", messages.await().text);
		assertTrue(held("leave", "150428198408070001").contains("\"leaveDate\":\"20261201\""));
		assertNull(com.getLeaveList());
		assertEquals(1, rows("SELECT * FROM T_WORKER WHERE F_LEAVE_UPLOAD='1'").size());

		messages = new Messages();
		new COM(context, messages).uploadWorker(com.getWorkerList());
		assertEquals(2, messages.await().rownum);
		assertNull(com.getWorkerList());

		List<Map<String, String>> cars = rows("SELECT F_REG_ID FROM T_CAR ORDER BY F_REG_ID");
		Take take = new Take();
		take.takeCar(Phone.taker(cars.get(0).get("F_REG_ID")));
		take.takeCar(Phone.taker(cars.get(1).get("F_REG_ID")));
		db.open();
		// Only the first car is flagged as uploaded, so the take list marks it U and the second N,
		// in F_REG_ID order.
		db.execSQL("UPDATE T_CAR SET F_IS_UPLOAD='1' WHERE F_REG_ID='" + cars.get(0).get("F_REG_ID") + "'");
		db.close();
		List<String> takes = com.getTakeList();
		assertEquals("U" + cars.get(0).get("F_REG_ID"), takes.get(0));
		assertEquals("N" + cars.get(1).get("F_REG_ID"), takes.get(1));
		messages = new Messages();
		new COM(context, messages).uploadTake(takes);
		assertEquals("共上传 2 条领取车辆信息 ,成功 2 条,失败 0 条", messages.await().text);
		assertTrue(held("take", cars.get(0).get("F_REG_ID")).contains("\"takeName\":\"李四\""));
		// A take for an uploaded car is stored under take/. A take for a car not yet uploaded goes
		// up under car/ as a car record that carries the taker.
		assertTrue(held("car", cars.get(1).get("F_REG_ID")).contains("\"takeName\":\"李四\""));
		assertNull(com.getTakeList());
	}

	@Test
	public void timeIsSyncedAndActivationRefused() throws Exception {
		Context context = Phone.start();
		server = Phone.serve(context, data.getRoot());
		// A first sync runs without its report being awaited.
		new COM(context, new Messages()).syncDateTime();
		Messages messages = new Messages();
		new COM(context, messages).syncDateTime();
		messages.await();
		assertEquals(1, messages.state);
		// The server time returned by the sync falls on today's date.
		assertEquals(MyDateTime.getNowShort(false), MyDateTime.toShort(MyApp.getInstance().ServerTime).substring(0, 8));

		messages = new Messages();
		new COM(context, messages).activeDevice();
		// A device that is not yet activated is refused with the unregistered message and state
		// -1, and no company id is stored.
		assertEquals("软件未注册", messages.await().text);
		assertEquals(-1, messages.state);
		assertEquals("", Settings.getCompanyId(context));
	}

	@Test
	public void anUnregisteredBatchStopsAndADownServerMarksNothing() throws Exception {
		Context context = Phone.activated();
		server = Phone.serve(context, data.getRoot());
		Phone.register(context, "蒙A00003");
		Phone.register(context, "蒙A00004");
		COM com = new COM(context, null);
		// Clearing company_id after the lists were read makes the whole batch stop with the
		// unregistered message.
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("company_id", "").commit();
		Messages messages = new Messages();
		new COM(context, messages).uploadCar(com.getCarList());
		assertEquals("软件未注册", messages.await().text);
		assertEquals(-1, messages.state);

		Phone.activated();
		server.stop();
		messages = new Messages();
		new COM(context, messages).uploadCar(com.getCarList());
		// With the server stopped, every car fails, both cars stay pending and the service folder
		// is still empty.
		assertEquals("共上传 2 条承接车辆信息 ,成功 0 条,失败 2 条", messages.await().text);
		assertEquals(2, com.getCarList().size());
		assertEquals(0, data.getRoot().list().length);
	}
}
