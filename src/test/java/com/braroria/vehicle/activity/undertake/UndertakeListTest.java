/*
 * Drives the pending-car list screen end to end under Robolectric. Two cars are registered and the
 * list is filtered by a car number. One car is uploaded through ComActivity against a local
 * VehicleService, and the other is deleted. Each step is checked by the record count in the list
 * header and, at the end, by the car table itself.
 */
package com.braroria.vehicle.activity.undertake;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.vehicle.Phone;
import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.ComActivity;
import com.braroria.vehicle.impls.Undertake;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import platform.VehicleService;

@RunWith(RobolectricTestRunner.class)
public class UndertakeListTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	/**
	 * Idles the main looper first, so work queued on it has run before the header text is read.
	 */
	private static String header(UndertakeUploadActivity list) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) list.findViewById(R.id.textViewHeader)).getText().toString();
	}

	@Test
	public void pendingCarsAreQueriedUploadedAndDeleted() throws Exception {
		Context context = Phone.activated();
		// Only the first car's registration id is kept, because that car is the one the filter
		// below selects and the upload intent must carry.
		String regId = Phone.register(context, "蒙A10001").regId;
		Phone.register(context, "蒙A20002");
		UndertakeNoUploadActivity list = Robolectric.buildActivity(UndertakeNoUploadActivity.class).setup().get();
		assertEquals("当前共计：2条记录", header(list));

		list.findViewById(R.id.textViewMore).performClick();
		AlertDialog query = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) query.findViewById(R.id.editCarId)).setText("10001");
		// Filtering on 10001 leaves only 蒙A10001, so the header drops from 2 to 1.
		query.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("当前共计：1条记录", header(list));

		ListView rows = (ListView) list.findViewById(R.id.listViewTake);
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.menu_upload).performClick();
		// The upload menu item starts ComActivity for a result; the intent is captured so it can
		// be checked and then run.
		Intent upload = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(ComActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(3, upload.getIntExtra("type", 0));
		assertEquals(regId, upload.getStringExtra("key"));

		// The service writes into the temporary folder and is stopped in finally, so it does not
		// outlive a failing run.
		VehicleService server = Phone.serve(context, data.getRoot());
		try {
			ComActivity com = Phone.runCom(upload);
			// Robolectric does not pass results between activities, so ComActivity's result is
			// handed to the list by hand. Afterwards the header reads 0, because the only car
			// matching the filter is now uploaded.
			shadowOf(list).receiveResult(upload, shadowOf(com).getResultCode(), shadowOf(com).getResultIntent());
		} finally {
			server.stop();
		}
		assertEquals("当前共计：0条记录", header(list));
		UndertakeUploadActivity uploaded = Robolectric.buildActivity(UndertakeUploadActivity.class).setup().get();
		assertEquals("当前共计：1条记录", header(uploaded));

		// The neutral button of the same query dialog is pressed. The header then counts 蒙A20002
		// alone, the one car still pending, so the filter no longer applies.
		query.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals("当前共计：1条记录", header(list));
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.menu_del).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("当前共计：0条记录", header(list));
		// Deleting from the pending list removed only 蒙A20002; the uploaded car is still in the
		// table.
		assertEquals(1, new Undertake().getUndertakeList(null, null, 0, 50).size());
	}
}
