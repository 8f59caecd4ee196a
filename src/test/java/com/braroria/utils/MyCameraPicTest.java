/*
 * Robolectric tests of the photo screen MyCameraPic. Each test starts the screen with an "src"
 * extra naming a file under the SD path, presses its shoot, save or cancel control, and checks the
 * file written or the result set. start performs the waiting the screen needs before a click
 * counts, so every test goes through it.
 */
package com.braroria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.braroria.vehicle.Phone;
import com.braroria.vehicle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyCameraPicTest {

	/**
	 * The screen opens the camera 100 ms after it starts, and drops a click within a second of
	 * the last one by the wall clock, which Robolectric does not fake for app classes.
	 */
	private static ActivityController<MyCameraPic> start(String name) throws InterruptedException {
		// Phone.start mounts the SD card and writes the first-run config and databases before the
		// screen opens.
		Phone.start();
		String src = MyFile.getSDPath() + name;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCameraPic.class).putExtra("src", src);
		ActivityController<MyCameraPic> controller = Robolectric.buildActivity(MyCameraPic.class, intent).setup();
		// Advances the main looper's fake clock by the 100 ms delay, so the camera is open before
		// any click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A real one-second sleep, because the click guard reads the wall clock; without it the
		// first click of the test could be dropped.
		Thread.sleep(1000);
		return controller;
	}

	private static MyCameraPic start() throws InterruptedException {
		return start("photo.jpg").get();
	}

	@Test
	public void aShotIsSaved() throws Exception {
		MyCameraPic activity = start();
		String src = MyFile.getSDPath() + "photo.jpg";
		activity.findViewById(R.id.tvShoot).performClick();
		// The file is already written by the shot itself, before save is pressed.
		assertTrue(new File(src).length() > 0);
		// Sleeps again so the save click comes more than a second after the shoot click and is not
		// dropped.
		Thread.sleep(1000);
		activity.findViewById(R.id.tvSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(src, shadowOf(activity).getResultIntent().getStringExtra("src"));
	}

	@Test
	public void aShotIsSavedAfterTheScreenComesBack() throws Exception {
		ActivityController<MyCameraPic> controller = start("again.jpg");
		MyCameraPic activity = controller.get();
		// The holder is fetched before pausing, so its callbacks can be fired by hand to mimic the
		// surface being destroyed on stop and created again on resume.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.mSurfaceView)).getFakeSurfaceHolder();
		controller.pause().stop();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		controller.restart().resume();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		activity.findViewById(R.id.tvShoot).performClick();
		assertTrue(new File(MyFile.getSDPath() + "again.jpg").length() > 0);
	}

	@Test
	public void aShotThatCannotBeWrittenIsReported() throws Exception {
		// The path points into a folder that is not there, so writing the shot fails and the
		// screen shows its failure toast.
		MyCameraPic activity = start("missing/photo.jpg").get();
		activity.findViewById(R.id.tvShoot).performClick();
		assertEquals("照片保存失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelReturnsNothing() throws Exception {
		MyCameraPic activity = start();
		activity.findViewById(R.id.tvCancel).performClick();
		// Cancel finishes the screen with RESULT_CANCELED and sets no result path.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
