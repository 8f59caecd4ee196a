/*
 * Exercises login and the home screen's five tabs: the pending-count statistics, the screen each
 * item launches, and what is refused before activation. home() builds the home activity with
 * AsyncTasks run inline and idles the looper so the counts are filled in. page() taps a tab,
 * checks that the pager and the tab agree, and finds that tab's child view by its left offset.
 * opens() taps items on a page and checks each started intent. Each test first calls
 * Phone.activated() or Phone.start(), and the expected company name shows which state each leaves.
 */
package com.braroria.vehicle.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braroria.utils.MyFile;
import com.braroria.vehicle.Phone;
import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.ComActivity;
import com.braroria.vehicle.activity.SysInfoActivity;
import com.braroria.vehicle.activity.backup.BackupActivity;
import com.braroria.vehicle.activity.log.LogActivity;
import com.braroria.vehicle.activity.login.LoginActivity;
import com.braroria.vehicle.activity.settings.SettingsActivity;
import com.braroria.vehicle.activity.take.TakeCarActivity;
import com.braroria.vehicle.activity.take.TakeListActivity;
import com.braroria.vehicle.activity.undertake.UndertakeActivity;
import com.braroria.vehicle.activity.undertake.UndertakeNoUploadActivity;
import com.braroria.vehicle.activity.undertake.UndertakeUploadActivity;
import com.braroria.vehicle.activity.worker.WorkerAddActivity;
import com.braroria.vehicle.activity.worker.WorkerLogoutActivity;
import com.braroria.vehicle.activity.worker.WorkerNoUploadActivity;
import com.braroria.vehicle.activity.worker.WorkerUploadActivity;
import com.braroria.vehicle.impls.Take;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Index order matters: tapping TABS[i] must select pager page i, which page() asserts.
	 */
	private static final int[] TABS = { R.id.textViewHome, R.id.textViewReceive, R.id.textViewTake, R.id.textViewWorker,
			R.id.textViewSystem };

	@Test
	public void theDefaultPasswordLogsIn() throws Exception {
		// Mounted external storage lets the login screen create its database under the SD path,
		// which the next line checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(new File(MyFile.getSDPath() + "HDVehicle/database/vehicle.db3").exists());
		EditText password = (EditText) login.findViewById(R.id.edtPwd);
		// Tries an empty password, then a wrong one, then "1". Each failure leaves a toast, and
		// only "1" starts the home screen.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		password.setText("2");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("登录密码错误", ShadowToast.getTextOfLatestToast());
		password.setText("1");
		login.findViewById(R.id.btnLogin).performClick();
		// A successful login both starts HomeActivity and finishes the login screen.
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	/**
	 * Each call builds a new HomeActivity. The one-second idle lets the delayed posts from setup
	 * run before the pages are read.
	 */
	private static HomeActivity home() {
		// The pages count in AsyncTasks: run them at once, so the counts are there when the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return home;
	}

	/** Shows the tab's page and returns it. */
	private static View page(HomeActivity home, int tab) throws Exception {
		Phone.tap(home.findViewById(TABS[tab]));
		// Advancing one second lets the pager finish switching before its current item is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		assertEquals(tab, pager.getCurrentItem());
		assertTrue(home.findViewById(TABS[tab]).isSelected());
		// The pager lays its pages side by side, each a pager wide.
		for (int i = 0; i < pager.getChildCount(); i++) {
			// For example, with a 480-pixel-wide pager, tab 2's page has left 960. If no child
			// matches, null is returned and the caller's findViewById throws.
			if (pager.getChildAt(i).getLeft() == tab * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void theStatisticsAndEachTabShowThePendingCounts() throws Exception {
		Context context = Phone.activated();
		Phone.register(context, "蒙A00001");
		String taken = Phone.register(context, "蒙A00002").regId;
		// Two registrations count as two undertakings not yet uploaded. Taking one gives one take
		// not yet uploaded and leaves one car not taken, hence 2, 1 and 1 below.
		new Take().takeCar(Phone.taker(taken));
		HomeActivity home = home();
		View stat = page(home, 0);
		assertEquals("测试修理厂", text(stat, R.id.textViewCompanyName));
		assertEquals("未上传承接车辆【2】", text(stat, R.id.textViewUndertakeStat));
		assertEquals("未上传领取车辆【1】", text(stat, R.id.textViewTakeStat));
		assertEquals("未领取车辆总数【1】", text(stat, R.id.textViewNoTakeStat));
		assertEquals("未上传从业人员【0】", text(stat, R.id.textViewWorkerStat));
		assertEquals("未上传离职信息【0】", text(stat, R.id.textViewLeaveStat));
		assertEquals("2", text(page(home, 1), R.id.text_stat_noupload));
		assertEquals("1", text(page(home, 2), R.id.text_stat_noupload));
		assertEquals("0", text(page(home, 3), R.id.text_stat_noupload));
		assertEquals("0", text(page(home, 3), R.id.text_stat_leave));
		assertEquals(View.VISIBLE, page(home, 4).findViewById(R.id.linearLayoutBody).getVisibility());

		// A blank company_name makes a freshly built home page show the not-activated label
		// instead of a company.
		Phone.start();
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("company_name", "").commit();
		assertEquals("未激活", text(page(home(), 0), R.id.textViewCompanyName));
	}

	/** Taps each item of the page and checks the screen it starts, with its type or is_upload. */
	private static void opens(HomeActivity home, int tab, Object... items) throws Exception {
		View page = page(home, tab);
		// items come in triples: view id, expected activity class, and an extra check. An Integer
		// is compared with "type", a Boolean with "is_upload", and null checks nothing.
		for (int i = 0; i < items.length; i += 3) {
			Phone.tap(page.findViewById((Integer) items[i]));
			// getNextStartedActivity removes the intent it returns, so each tap is checked against
			// only its own start.
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(((Class<?>) items[i + 1]).getName(), started.getComponent().getClassName());
			if (items[i + 2] instanceof Integer) {
				assertEquals(items[i + 2], started.getIntExtra("type", 0));
			} else if (items[i + 2] instanceof Boolean) {
				// The default is the opposite of the expected value, so a missing extra fails
				// instead of matching by chance.
				assertEquals(items[i + 2], started.getBooleanExtra("is_upload", !(Boolean) items[i + 2]));
			}
		}
	}

	@Test
	public void eachItemOpensItsScreenOnceActivated() throws Exception {
		Phone.activated();
		HomeActivity home = home();
		// The four pending-count buttons open ComActivity with types 7 to 10. The not-taken button
		// opens TakeCarActivity.
		opens(home, 0, R.id.btnUndertake, ComActivity.class, 7, R.id.btnTake, ComActivity.class, 8, R.id.btnWorker,
				ComActivity.class, 9, R.id.btnLeave, ComActivity.class, 10, R.id.btnNoTake, TakeCarActivity.class, null);
		opens(home, 1, R.id.rlCollect, UndertakeActivity.class, null, R.id.rlNoUpload, UndertakeNoUploadActivity.class, null,
				R.id.rlUpload, UndertakeUploadActivity.class, null, R.id.rlBatch, ComActivity.class, 7);
		opens(home, 2, R.id.rlCollect, TakeCarActivity.class, null, R.id.rlNoUpload, TakeListActivity.class, false,
				R.id.rlUpload, TakeListActivity.class, true, R.id.rlBatch, ComActivity.class, 8);
		opens(home, 3, R.id.rlAddNew, WorkerAddActivity.class, null, R.id.rlNoUpload, WorkerNoUploadActivity.class, null,
				R.id.rlUpload, WorkerUploadActivity.class, null, R.id.rlLogout, WorkerLogoutActivity.class, null, R.id.rlBatch,
				ComActivity.class, 9);
		opens(home, 4, R.id.rlSettings, SettingsActivity.class, null, R.id.rlUserInfo, SysInfoActivity.class, 1,
				R.id.rlBackup, BackupActivity.class, null, R.id.rlLog, LogActivity.class, null, R.id.rlSync, ComActivity.class, 2,
				R.id.rlDevice, SysInfoActivity.class, 2);
	}

	@Test
	public void beforeActivationOnlyTheSystemPageOpens() throws Exception {
		Phone.start();
		HomeActivity home = home();
		// One item on each of the first four pages must be refused: nothing starts and the
		// not-activated toast shows.
		for (int tab = 0; tab < 4; tab++) {
			View page = page(home, tab);
			Phone.tap(page.findViewById(tab == 0 ? R.id.btnNoTake : R.id.rlBatch));
			assertNull(shadowOf(home).getNextStartedActivity());
			assertEquals("设备未激活,请在系统设置中激活", ShadowToast.getTextOfLatestToast());
		}
		// Settings must stay reachable before activation, since activation is done from there.
		opens(home, 4, R.id.rlSettings, SettingsActivity.class, null);

		// Back asks for confirmation and leaves the screen open until answered.
		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出系统吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(!home.isFinishing());
	}
}
