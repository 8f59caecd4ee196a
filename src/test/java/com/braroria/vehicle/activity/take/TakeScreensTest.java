/*
 * Exercises taking a car: finding a registered car and filling the taker form; listing, filtering,
 * editing, deleting and uploading takes; read-only details; and a card-recognition failure. setUp
 * activates the device and makes AsyncTasks run their background work inline, so the helpers only
 * need to idle the main looper for results to land. answer() stands in for a started picker by
 * returning a result to the activity. taken() writes a complete take directly through Take, so
 * list tests skip the form. The upload test runs a local VehicleService, and the uploaded JSON is
 * read back from its folder.
 */
package com.braroria.vehicle.activity.take;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.utils.MyDateTime;
import com.braroria.utils.MySqlite;
import com.braroria.vehicle.Phone;
import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.ComActivity;
import com.braroria.vehicle.impls.Take;
import com.braroria.vehicle.models.ExchangeInfo;
import com.braroria.vehicle.models.IDCard;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import platform.VehicleService;

@RunWith(RobolectricTestRunner.class)
public class TakeScreensTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	/**
	 * Reads and writes takes directly, so the tests can check what the screens stored.
	 */
	private final Take take = new Take();
	private Context context;

	@Before
	public void setUp() {
		context = Phone.activated();
		// AsyncTasks run their background part at once; their results wait for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		T activity = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Answers the screen the activity started last with the given result. */
	private static Intent answer(Activity activity, Intent result) {
		// getNextStartedActivityForResult removes the request it returns. The intent is handed
		// back so callers can inspect what was started.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
		idle();
		return started;
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void search(TakeCarActivity find, String plate, String vin) {
		type(find, R.id.editTextFindCarNum, plate);
		type(find, R.id.editTextFindVin, vin);
		tap(find, R.id.buttonFindCar);
	}

	@Test
	public void aCarFoundByPlateOrVinIsTakenOnceByALocalPerson() throws Exception {
		String regId = Phone.register(context, "蒙A55555").regId;
		TakeCarActivity find = start(TakeCarActivity.class, new Intent(context, TakeCarActivity.class));
		// A lower-case VIN alone finds the car and fills in its plate. The later check shows the
		// VIN in upper case.
		search(find, "", "vina55555");
		assertEquals("蒙A55555", text(find, R.id.editTextCarNum));
		// Cancelling returns to the search before the plate-only search.
		tap(find, R.id.buttonTakeCancel);
		search(find, "蒙A55555", "");
		assertEquals(View.VISIBLE, find.findViewById(R.id.scrollViewCarInfo).getVisibility());
		assertEquals("红旗H9", text(find, R.id.editTextBrand));
		assertEquals("VINA55555", text(find, R.id.editTextCarVin));

		tap(find, R.id.buttonTake);
		Intent takeIntent = shadowOf(find).getNextStartedActivityForResult().intent;
		TakeAddActivity add = start(TakeAddActivity.class, takeIntent);
		type(add, R.id.editTextLname, "李四");
		// textViewMore saves. Without a card number the save is refused with a toast and the form
		// stays open.
		tap(add, R.id.textViewMore);
		assertEquals("请输入证件号码", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		tap(add, R.id.editTextCardType);
		answer(add, new Intent().putExtra("value", "11 身份证"));
		tap(add, R.id.editTextCardId);
		// The picked card number fills the region from its first six digits, 110101.
		answer(add, new Intent().putExtra("cardid", "110101199003072834"));
		assertEquals("110101 北京市东城区", text(add, R.id.editTextLregion));
		type(add, R.id.editTextLtel, "13700000000");
		tap(add, R.id.textViewMore);
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		ExchangeInfo taker = take.getTakeInfo(regId);
		assertEquals("李四", taker.takeName);
		assertEquals("11 身份证", taker.takeCardType);
		assertEquals("110101199003072834", taker.takeCardId);
		// The birthday is the eight digits after the six-digit region prefix of the card number:
		// 19900307.
		assertEquals("19900307", taker.takeBirthday);
		assertEquals("1", take.getCarInfo(regId).isTake);
		// The new take is the only row whose F_TAKE_UPLOAD is '0'.
		assertEquals(1, take.getTakeList("F_TAKE_UPLOAD='0'", null, 0, 50).size());

		// An OK result puts the finder back on its search view. Searching for the same plate again
		// gives the not-found-or-taken message, so a car can be taken only once.
		shadowOf(find).receiveResult(takeIntent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, find.findViewById(R.id.scrollViewFind).getVisibility());
		search(find, "蒙A55555", "");
		assertEquals("车辆信息不存在或已被领取", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Takes the car with a complete local taker at the given time. */
	private String taken(String plate, String time) throws Exception {
		// Completes the taker from Phone.taker with nationality, birthday, address and the given
		// time. takeCar must report success.
		ExchangeInfo taker = Phone.taker(Phone.register(context, plate).regId);
		taker.takeNationality = "01 汉";
		taker.takeBirthday = "19900307";
		taker.takeAddress = "北京市东城区";
		taker.takeTime = time;
		assertTrue(take.takeCar(taker));
		return taker.regId;
	}

	private TakeListActivity list(boolean uploaded) {
		return start(TakeListActivity.class, new Intent(context, TakeListActivity.class).putExtra("is_upload", uploaded));
	}

	/** Long-presses row position and picks a menu entry. */
	private static void menu(TakeListActivity list, int position, int entry) {
		ListView view = (ListView) list.findViewById(R.id.listViewTake);
		// Calls the long-press listener directly, passing position as both position and id. The
		// menu entry is then clicked in the dialog it opens.
		view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(position), position, position);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(entry).performClick();
		idle();
	}

	@Test
	public void theNotUploadedListQueriesEditsDeletesAndUploads() throws Exception {
		VehicleService server = Phone.serve(context, data.getRoot());
		try {
			// getNowShort(false) gives today's date, to which a six-digit time is appended.
			String today = MyDateTime.getNowShort(false);
			String first = taken("蒙A11111", today + "120000");
			String second = taken("蒙A22222", today + "110000");
			// This take uses a fixed timestamp instead of today's, so the today-only query below
			// drops it and 3 rows become 2.
			taken("蒙A33333", "20240115120000");
			TakeListActivity list = list(false);
			assertEquals("当前共计：3条记录", text(list, R.id.textViewHeader));

			tap(list, R.id.textViewMore);
			AlertDialog query = ShadowAlertDialog.getLatestAlertDialog();
			query.findViewById(R.id.editTextStartDate).performClick();
			// Both ends of the range are answered with today's date as a long.
			answer(list, new Intent().putExtra("date", MyDateTime.toLong(today)));
			query.findViewById(R.id.editTextEndDate).performClick();
			answer(list, new Intent().putExtra("date", MyDateTime.toLong(today)));
			// In this dialog the negative button runs the query.
			query.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertEquals("当前共计：2条记录", text(list, R.id.textViewHeader));

			// Position 1 is the 12:00 take, listed before the 11:00 one, so the edit screen shows
			// the first plate.
			menu(list, 1, R.id.menu_edit);
			Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
			TakeUpdateActivity edit = start(TakeUpdateActivity.class, editIntent);
			assertEquals("蒙A11111", text(edit, R.id.editTextCarNum));
			type(edit, R.id.editTextLtel, "13611111111");
			tap(edit, R.id.textViewMore);
			confirm();
			assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
			assertEquals("13611111111", take.getTakeInfo(first).takeTel);
			// Feeding OK back to the list refreshes it before the next menu action.
			shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, null);
			idle();

			// Position 2 is the 11:00 take. Deleting it sets the car's isTake back to "0" and
			// leaves one row.
			menu(list, 2, R.id.menu_del);
			confirm();
			assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
			assertEquals("0", take.getCarInfo(second).isTake);
			assertEquals("当前共计：1条记录", text(list, R.id.textViewHeader));

			menu(list, 1, R.id.menu_upload);
			Intent uploadIntent = shadowOf(list).getNextStartedActivityForResult().intent;
			ComActivity com = start(ComActivity.class, uploadIntent);
			View finish = com.findViewById(R.id.linearLayoutFinish);
			// The upload runs inside ComActivity. Polls up to 3000 times at 10 ms until its finish
			// layout shows.
			for (int i = 0; i < 3000 && finish.getVisibility() != View.VISIBLE; i++) {
				idle();
				Thread.sleep(10);
			}
			// The server stored the car's JSON with the edited phone number, so the upload sent
			// the edited take.
			String held = new String(Files.readAllBytes(new File(data.getRoot(), "car/" + first + ".json").toPath()), "UTF-8");
			assertTrue(held.contains("\"takeTel\":\"13611111111\""));
			// Passes ComActivity's result back to the list. The uploaded take then drops out of
			// the not-uploaded list.
			shadowOf(list).receiveResult(uploadIntent, shadowOf(com).getResultCode(), shadowOf(com).getResultIntent());
			idle();
			assertEquals("当前共计：0条记录", text(list, R.id.textViewHeader));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aDeleteThatEndsAfterItsListIsGoneStillDeletes() throws Exception {
		String regId = taken("蒙A66666", MyDateTime.getNowShort(true));
		Intent intent = new Intent(context, TakeListActivity.class).putExtra("is_upload", false);
		ActivityController<TakeListActivity> controller = Robolectric.buildActivity(TakeListActivity.class, intent).setup();
		idle();
		menu(controller.get(), 1, R.id.menu_del);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs only the first queued task. The list is then destroyed before the rest runs, and
		// the later idle lets the delete finish without its screen.
		shadowOf(Looper.getMainLooper()).runOneTask();
		controller.destroy();
		idle();
		assertEquals("0", take.getCarInfo(regId).isTake);
	}

	@Test
	public void aRecognizedCardThatCannotBeDecryptedIsReported() throws Exception {
		Phone.recognizer();
		IDCard card = new IDCard();
		card.id = "110101199003072834";
		card.name = "李四";
		// Both screens get the same card result, built as plain JSON.
		Intent result = new Intent().putExtra("idcard", new Gson().toJson(card));
		String regId = taken("蒙A66666", MyDateTime.getNowShort(true));
		Intent intent = new Intent(context, TakeUpdateActivity.class).putExtra("reg_id", regId).putExtra("is_details", false);
		TakeUpdateActivity edit = start(TakeUpdateActivity.class, intent);
		tap(edit, R.id.buttonRecognizeReader);
		answer(edit, result);
		assertEquals("证件识别失败", ShadowToast.getTextOfLatestToast());

		intent = new Intent(context, TakeAddActivity.class).putExtra("regId", Phone.register(context, "蒙A77777").regId);
		TakeAddActivity add = start(TakeAddActivity.class, intent);
		tap(add, R.id.buttonRecognizeReader);
		answer(add, result);
		assertEquals("", text(add, R.id.editTextCardId));
		// Exactly two toasts in the whole test means the add screen reported the failure once as
		// well, leaving the card number empty.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void theUploadedListOpensATakeReadOnly() throws Exception {
		String regId = taken("蒙A44444", MyDateTime.getNowShort(true));
		MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		db.open();
		// Marks every car as uploaded directly in T_CAR, so the take appears in the uploaded list.
		db.execSQL("UPDATE T_CAR SET F_TAKE_UPLOAD='1'");
		db.close();
		TakeListActivity list = list(true);
		assertEquals("当前共计：1条记录", text(list, R.id.textViewHeader));

		ListView view = (ListView) list.findViewById(R.id.listViewTake);
		// Row 1 is the take. Tapping it starts details with its reg_id, where saving is hidden and
		// the phone field is disabled.
		view.performItemClick(view.getChildAt(1), 1, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(regId, intent.getStringExtra("reg_id"));
		TakeUpdateActivity details = start(TakeUpdateActivity.class, intent);
		assertEquals("李四", text(details, R.id.editTextLname));
		assertEquals(View.GONE, details.findViewById(R.id.textViewMore).getVisibility());
		assertFalse(details.findViewById(R.id.editTextLtel).isEnabled());
	}
}
