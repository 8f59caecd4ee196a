/*
 * Exercises worker registration, the pending and uploaded worker lists and departure registration
 * through their activities under Robolectric. The form and save helpers fill in and submit a
 * WorkerAddActivity, and pick answers every picker screen a field opens. uploadFirst runs the
 * upload path that the worker and departure lists share, against a local VehicleService. Results
 * are checked in the T_WORKER and T_LEAVE tables, in the list headers and in the JSON files the
 * service writes into the temporary folder.
 */
package com.braroria.vehicle.activity.worker;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.vehicle.Phone;
import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.ComActivity;
import com.braroria.vehicle.activity.RecordListActivity;
import com.braroria.vehicle.impls.Stat;
import com.braroria.vehicle.impls.Worker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import platform.VehicleService;

@RunWith(RobolectricTestRunner.class)
public class WorkerTest {
	/**
	 * Two ID numbers reused across tests; ZHANG's digits reappear in the first test as the
	 * expected region 150428 and birthday 19840807.
	 */
	private static final String ZHANG = "150428198408070019";
	private static final String LI = "110101199003072834";

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	/** Clicks the field and answers the screen it opens with result. */
	private static void pick(Activity activity, View field, Intent result) {
		field.performClick();
		// Needs the click to have started an activity for result, or there is no intent to answer;
		// the answer always has RESULT_OK.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
	}

	/** The form with a name, an ID number and, unless null, a photo; not yet saved. */
	private static WorkerAddActivity form(String name, String cardId, String photo) {
		WorkerAddActivity add = Robolectric.buildActivity(WorkerAddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.etName)).setText(name);
		pick(add, add.findViewById(R.id.etCardId), new Intent().putExtra("cardid", cardId));
		if (photo != null) {
			pick(add, add.findViewById(R.id.imgPhoto), new Intent().putExtra("src", photo));
		}
		return add;
	}

	private static WorkerAddActivity save(WorkerAddActivity add) {
		// textViewMore is the save action here; whether the activity is finishing afterwards tells
		// the caller if the save was accepted.
		add.findViewById(R.id.textViewMore).performClick();
		return add;
	}

	private static List<Map<String, String>> rows(String table) {
		// Passing null for every other argument returns the whole table, which the row counts in
		// the tests rely on.
		return Worker.query(table, null, null, null, null, null);
	}

	private static String header(RecordListActivity list) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) list.findViewById(R.id.textViewHeader)).getText().toString();
	}

	/** Long-presses the first row, uploads it through ComActivity and returns the upload intent. */
	private Intent uploadFirst(Context context, RecordListActivity list) throws Exception {
		ListView rows = (ListView) list.findViewById(R.id.listViewTake);
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.menu_upload).performClick();
		Intent upload = shadowOf(list).getNextStartedActivityForResult().intent;
		// The service runs only around the ComActivity run and is stopped in finally, even when
		// the upload throws.
		VehicleService server = Phone.serve(context, data.getRoot());
		try {
			ComActivity com = Phone.runCom(upload);
			shadowOf(list).receiveResult(upload, shadowOf(com).getResultCode(), shadowOf(com).getResultIntent());
		} finally {
			server.stop();
		}
		return upload;
	}

	@Test
	public void workersAreRegisteredWithPhotosOnceEachAndNamed() throws Exception {
		Phone.activated();
		WorkerAddActivity add = form("张三", ZHANG, Phone.photo("w1.jpg"));
		pick(add, add.findViewById(R.id.etCulture), new Intent().putExtra("value", "20 大学本科"));
		pick(add, add.findViewById(R.id.etNowRegion), new Intent().putExtra("region_id", "150105").putExtra("region_name", "赛罕区"));
		pick(add, add.findViewById(R.id.etInDate), new Intent().putExtra("date", "2026-03-02"));
		assertTrue(save(add).isFinishing());
		assertTrue(save(form("李四", LI, Phone.photo("w2.jpg"))).isFinishing());

		List<Map<String, String>> workers = rows("T_WORKER");
		assertEquals(2, workers.size());
		Map<String, String> w = Worker.query("T_WORKER", null, "F_CARD_ID=?", new String[] { ZHANG }, null, null).get(0);
		// A worker id starts with the 13-character prefix, then today's short date, then 007, 24
		// characters in all; any characters after these are not checked.
		assertEquals("C021501020001" + MyDateTime.getNowShort() + "007", w.get("F_WORKER_ID").substring(0, 24));
		// The fields are joined with | so one assertion shows every mismatch at once. The picked
		// in date 2026-03-02 is stored as 20260302 and the region pick as id and name. The three
		// upload and leave flags start at 0.
		assertEquals(ZHANG + "|张三|1 男|01 汉|19840807|150428|内蒙古自治区赤峰市喀喇沁旗|150105 赛罕区|20 大学本科|20260302|0|0|0",
				String.join("|", w.get("F_CARD_ID"), w.get("F_NAME"), w.get("F_SEX"), w.get("F_NATION"), w.get("F_BIRTHDAY"),
						w.get("F_REGION"), w.get("F_ADDRESS"), w.get("F_NOW_REGION"), w.get("F_CULTURE"), w.get("F_IN_DATE"),
						w.get("F_IS_UPLOAD"), w.get("F_IS_LEAVE"), w.get("F_LEAVE_UPLOAD")));
		for (Map<String, String> worker : workers) {
			// Characters 13 to 21 of the id are the date that follows the prefix, so each photo
			// lands in that day's folder as W plus the worker id.
			String photo = MyFile.getSDPath() + "HDVehicle/photo/" + worker.get("F_WORKER_ID").substring(13, 21) + "/W"
					+ worker.get("F_WORKER_ID") + ".jpg";
			assertTrue(photo, new File(photo).exists());
		}

		// A blank name keeps the activity open and raises an alert asking for a name.
		assertFalse(save(form("", "130102199001011236", null)).isFinishing());
		assertEquals("请输入姓名", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Reusing ZHANG's ID is refused with an alert naming the person who already holds it, and
		// neither refusal adds a row.
		assertFalse(save(form("王五", ZHANG, null)).isFinishing());
		assertEquals("该证件号码已登记：张三", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(2, rows("T_WORKER").size());
	}

	@Test
	public void aPendingWorkerIsUploadedOrDeletedFromTheList() throws Exception {
		Context context = Phone.activated();
		save(form("张三", ZHANG, Phone.photo("w1.jpg")));
		save(form("李四", LI, Phone.photo("w2.jpg")));
		WorkerNoUploadActivity list = Robolectric.buildActivity(WorkerNoUploadActivity.class).setup().get();
		assertEquals("当前共计：2条记录", header(list));

		Intent upload = uploadFirst(context, list);
		// Worker uploads carry type 5 and the worker id as key, and the service stores each one as
		// worker/<id>.json.
		assertEquals(5, upload.getIntExtra("type", 0));
		String workerId = upload.getStringExtra("key");
		assertTrue(new File(data.getRoot(), "worker/" + workerId + ".json").exists());
		assertEquals("当前共计：1条记录", header(list));
		assertEquals("当前共计：1条记录", header(Robolectric.buildActivity(WorkerUploadActivity.class).setup().get()));

		ListView rows = (ListView) list.findViewById(R.id.listViewTake);
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.menu_del).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("当前共计：0条记录", header(list));
		// Deleting the remaining pending worker empties the list but leaves the uploaded worker in
		// T_WORKER.
		assertEquals(1, rows("T_WORKER").size());
	}

	@Test
	public void aDepartureIsRegisteredAndUploaded() throws Exception {
		Context context = Phone.activated();
		save(form("张三", ZHANG, null));
		WorkerLogoutActivity logout = Robolectric.buildActivity(WorkerLogoutActivity.class).setup().get();
		logout.findViewById(R.id.textViewMore).performClick();
		AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		pick(logout, form.findViewById(R.id.etCardId), new Intent().putExtra("cardid", ZHANG));
		// Picking the ID fills in the name from the stored worker record.
		assertEquals("张三", ((EditText) form.findViewById(R.id.etName)).getText().toString());
		pick(logout, form.findViewById(R.id.etLogoutDate), new Intent().putExtra("date", "2026-03-02"));
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idled so the work started by the confirm button has finished before the tables are read.
		shadowOf(Looper.getMainLooper()).idle();

		Map<String, String> w = rows("T_WORKER").get(0);
		// Leaving sets F_IS_LEAVE, stores the date without dashes and keeps F_LEAVE_UPLOAD at 0
		// until the departure is sent.
		assertEquals("1|20260302|0", w.get("F_IS_LEAVE") + "|" + w.get("F_LEAVE_DATE") + "|" + w.get("F_LEAVE_UPLOAD"));
		Map<String, String> leave = rows("T_LEAVE").get(0);
		assertEquals(ZHANG + "|20260302", leave.get("F_CARD_ID") + "|" + leave.get("F_DATE"));
		// The pending-departure count from Stat goes to 1 here and back to 0 after the upload.
		assertEquals("1", Stat.statistics(2).leaveNoupload);
		assertEquals("当前共计：1条记录", header(logout));

		Intent upload = uploadFirst(context, logout);
		assertEquals(6, upload.getIntExtra("type", 0));
		assertEquals(ZHANG, upload.getStringExtra("key"));
		// Departures use type 6 and the card ID as key. Once the service has stored the departure,
		// its T_LEAVE row is gone.
		assertTrue(new File(data.getRoot(), "leave/" + ZHANG + ".json").exists());
		assertEquals(0, rows("T_LEAVE").size());
		assertEquals("0", Stat.statistics(2).leaveNoupload);
		assertEquals("当前共计：0条记录", header(logout));
	}
}
