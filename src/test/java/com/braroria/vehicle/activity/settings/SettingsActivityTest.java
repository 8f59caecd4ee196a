/*
 * Checks the settings list. Port, batch-size and password changes go through their dialogs and are
 * read back through Settings and Login. The activation item hands off to ComActivity, which a
 * local VehicleService refuses. tap() clicks the first row containing a title and returns the
 * dialog it opened. type() fills fields in order, confirms, and idles the looper so the change is
 * stored before it is read back.
 */
package com.braroria.vehicle.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import com.braroria.vehicle.impls.Login;
import com.braroria.vehicle.impls.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import platform.VehicleService;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private static AlertDialog tap(SettingsActivity activity, String title) {
		shadowOf((ListView) activity.findViewById(R.id.listViewSysInfo)).clickFirstItemContainingText(title);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * fields and texts pair by index, so texts needs at least as many entries as fields.
	 */
	private static void type(AlertDialog dialog, int[] fields, String... texts) {
		for (int i = 0; i < fields.length; i++) {
			((EditText) dialog.findViewById(fields[i])).setText(texts[i]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theServerPortBatchSizeAndPasswordChange() {
		Context context = Phone.start();
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		type(tap(activity, "端口"), new int[] { R.id.edit_text }, "8080");
		type(tap(activity, "批量上传条数"), new int[] { R.id.edit_text }, "20");
		// The new port shows up in the server URL, and the batch size reads back as the int 20.
		assertEquals("server.example:8080", Settings.getServerUrl(context));
		assertEquals(20, Settings.getBatchUploadRowNum(context));

		int[] pwd = { R.id.edit_user_old_pwd, R.id.edit_user_new_pwd1, R.id.edit_user_new_pwd2 };
		// A wrong old password shows a toast and leaves the stored password alone, so "abc" is
		// still rejected. With the old password "1" the change is accepted.
		type(tap(activity, "登录密码"), pwd, "9", "abc", "abc");
		assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(Login.checkPwd("abc", context));
		type(tap(activity, "登录密码"), pwd, "1", "abc", "abc");
		assertTrue(Login.checkPwd("abc", context));
	}

	@Test
	public void theActivationIsRefusedAndTheCompanyStaysBlank() throws Exception {
		Context context = Phone.start();
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		tap(activity, "激活设备");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ComActivity.class.getName(), intent.getComponent().getClassName());
		// Activation goes through ComActivity with type 1.
		assertEquals(1, intent.getIntExtra("type", 0));
		// The server runs only for the ComActivity run. Stopping it in finally means a failed
		// assertion does not leave it running.
		VehicleService server = Phone.serve(context, data.getRoot());
		try {
			ComActivity com = Phone.runCom(intent);
			assertEquals("软件未注册", ((TextView) com.findViewById(R.id.textViewMessage)).getText().toString());
		} finally {
			server.stop();
		}
		// After the refusal no company id is stored.
		assertEquals("", Settings.getCompanyId(context));
	}
}
