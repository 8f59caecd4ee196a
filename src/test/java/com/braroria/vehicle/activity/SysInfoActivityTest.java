/*
 * Checks the system-information screen and the about screen's version label. The
 * system-information screen lists title/value rows chosen by the integer "type" extra. value()
 * builds a fresh screen for one type, walks its list adapter and returns the value of the first
 * row whose title matches. The test seeds the active-phone preference and the shadow SIM serial
 * before building any screen, so every screen built afterwards sees them.
 */
package com.braroria.vehicle.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.vehicle.Phone;
import com.braroria.vehicle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SysInfoActivityTest {

	/**
	 * Adapter items are cast unchecked to string maps. Returns null when no row has the title, so
	 * the caller's assertEquals fails showing null instead of throwing.
	 */
	@SuppressWarnings("unchecked")
	private static String value(Context context, int type, String title) {
		SysInfoActivity activity = Robolectric
				.buildActivity(SysInfoActivity.class, new Intent(context, SysInfoActivity.class).putExtra("type", type)).setup().get();
		ListAdapter rows = ((ListView) activity.findViewById(R.id.listViewSysInfo)).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Map<String, String> row = (Map<String, String>) rows.getItem(i);
			if (title.equals(row.get("title"))) {
				return row.get("value");
			}
		}
		return null;
	}

	@Test
	public void userAndDeviceInformationShow() {
		Context context = Phone.activated();
		// commit() writes synchronously, so the value is stored before the screens below read it.
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("active_phone", "13900000000").commit();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("89860000000000000001");
		// Type 1 gives the company and user rows and type 2 the device rows, matching the "type"
		// extras the home page's user-info and device items send.
		assertEquals("测试修理厂", value(context, 1, "企业名称"));
		assertEquals("admin", value(context, 1, "用户名"));
		assertEquals("13900000000", value(context, 2, "设备编号"));
		assertEquals("89860000000000000001", value(context, 2, "SIM卡序列号"));
		assertEquals("1.0", value(context, 2, "软件版本"));
	}

	@Test
	public void aboutShowsTheVersion() {
		Phone.start();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The label joins a fixed prefix with the version string that the device rows also show.
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.textViewBuild)).getText().toString());
	}
}
