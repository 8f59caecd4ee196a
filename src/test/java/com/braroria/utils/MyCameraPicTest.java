package com.braroria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.braroria.vehicle.Phone;
import com.braroria.vehicle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyCameraPicTest {

	/**
	 * The screen opens the camera 100 ms after it starts, and drops a click within a second of
	 * the last one by the wall clock, which Robolectric does not fake for app classes.
	 */
	private static MyCameraPic start() throws InterruptedException {
		Phone.start();
		String src = MyFile.getSDPath() + "photo.jpg";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCameraPic.class).putExtra("src", src);
		MyCameraPic activity = Robolectric.buildActivity(MyCameraPic.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(1000);
		return activity;
	}

	@Test
	public void aShotIsSaved() throws Exception {
		MyCameraPic activity = start();
		String src = MyFile.getSDPath() + "photo.jpg";
		activity.findViewById(R.id.tvShoot).performClick();
		assertTrue(new File(src).length() > 0);
		Thread.sleep(1000);
		activity.findViewById(R.id.tvSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(src, shadowOf(activity).getResultIntent().getStringExtra("src"));
	}

	@Test
	public void cancelReturnsNothing() throws Exception {
		MyCameraPic activity = start();
		activity.findViewById(R.id.tvCancel).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
