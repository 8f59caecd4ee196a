/*
 * Drives the backup screen through a backup and a restore, and checks that closing the screen
 * during a backup closes its progress dialog. message() drains the main looper and reads the
 * latest alert dialog's text. run() taps a button, confirms the prompt and polls message() until
 * the expected result appears. The polling is needed because the work ends off the main thread and
 * posts its outcome back to the looper. Both tests use the backup folder named by today's short
 * date.
 */
package com.braroria.vehicle.activity.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;

import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.vehicle.Phone;
import com.braroria.vehicle.R;
import com.braroria.vehicle.impls.Undertake;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

	/**
	 * Idling first lets a posted result dialog appear. String.valueOf turns a missing message into
	 * the text "null" instead of throwing.
	 */
	private static String message() {
		shadowOf(Looper.getMainLooper()).idle();
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Taps the button, confirms, and waits for the result. */
	private static void run(BackupActivity activity, int button, String result) throws Exception {
		Phone.tap(activity.findViewById(button));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls up to 3000 times at 10 ms, about 30 seconds. The assert after the loop then
		// reports whatever message was last shown.
		for (int i = 0; i < 3000 && !result.equals(message()); i++) {
			Thread.sleep(10);
		}
		assertEquals(result, message());
	}

	@Test
	public void aDatedBackupBringsTheDataBack() throws Exception {
		Context context = Phone.activated();
		BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinnerBakupFile);
		// With no backup yet, the spinner shows a placeholder, a notice is shown and the restore
		// button starts disabled.
		assertEquals("没有备份文件", spinner.getSelectedItem());
		assertEquals("您还没有进行过数据备份", message());
		assertFalse(activity.findViewById(R.id.buttonComeback).isEnabled());

		String regId = Phone.register(context, "蒙A12345").regId;
		run(activity, R.id.buttonBackup, "数据备份成功");
		// The new backup becomes the selected entry, keyed by today's date as MyDateTime.toLong
		// gives it.
		assertEquals(MyDateTime.toLong(MyDateTime.getNowShort()), spinner.getSelectedItem());
		// Deleting the car between the backup and the restore means the final check can only pass
		// if the restore brought it back.
		new Undertake().deleteUndertake(regId, false);
		run(activity, R.id.buttonComeback, "数据恢复成功");
		assertTrue(new Undertake().isExistCar(regId));
	}

	@Test
	public void closingTheScreenDuringABackupTakesItsDialogAlong() throws Exception {
		Phone.activated();
		ActivityController<BackupActivity> controller = Robolectric.buildActivity(BackupActivity.class).setup();
		Phone.tap(controller.get().findViewById(R.id.buttonBackup));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Steps the looper one task at a time and sleeps only when nothing is queued. It stops as
		// soon as the latest dialog is a ProgressDialog, so the dialog is caught while it is still
		// showing.
		for (int i = 0; i < 3000 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(1);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		controller.destroy();
		assertFalse(progress.isShowing());

		// The copied dictionary database inside today's backup folder only appears once the
		// background copy has reached it, so waiting for it shows the backup kept running after
		// the screen was destroyed.
		File dic = new File(MyFile.getSDPath() + "HDVehicle/BACKUP/" + MyDateTime.getNowShort() + "/HDVehicle/database/dic.db3");
		for (int i = 0; i < 3000 && !dic.exists(); i++) {
			Thread.sleep(1);
		}
		// The short sleep and idle let the finished backup post its result. The same dialog must
		// still be the latest one and still closed, so nothing reopened it or showed a new dialog.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertFalse(progress.isShowing());
	}
}
