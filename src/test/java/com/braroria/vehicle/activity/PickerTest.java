/*
 * Robolectric tests of the picker screens for dictionary values, regions, car types, dates and ID
 * numbers. Each test starts a screen with its intent extras, drives its list, keys or date picker,
 * and reads the string the screen returns in its RESULT_OK intent. setUp runs Phone.start before
 * every test, so the tables these lists load from exist.
 */
package com.braroria.vehicle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.braroria.utils.MyDateTime;
import com.braroria.vehicle.Phone;
import com.braroria.vehicle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	@Before
	public void setUp() {
		Phone.start();
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setClass points the given intent at the screen class and keeps its extras.
		return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	private static void tap(Activity activity, int list, String text) {
		// Clicks the first row whose text contains the string, so "女" finds the "2 女" row.
		shadowOf((ListView) activity.findViewById(list)).clickFirstItemContainingText(text);
	}

	private static String result(Activity activity, String key) {
		// RESULT_OK is asserted first, so a screen that returned nothing fails here rather than on
		// a null intent.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent().getStringExtra(key);
	}

	@Test
	public void aDictionaryValueIsPickedAfterFiltering() {
		DicListActivity activity = start(DicListActivity.class, new Intent().putExtra("title", "性别").putExtra("table", "T_Sex"));
		((EditText) activity.findViewById(R.id.editTextFindDic)).setText("女");
		// The filter text narrows the list to a single row before the tap.
		assertEquals(1, ((ListView) activity.findViewById(R.id.listDic)).getAdapter().getCount());
		tap(activity, R.id.listDic, "女");
		// The value returned is the code followed by the label.
		assertEquals("2 女", result(activity, "value"));
	}

	@Test
	public void aRegionIsPickedDownToACounty() {
		RegionListActivity activity = start(RegionListActivity.class, new Intent().putExtra("region", "").putExtra("level", 0));
		tap(activity, R.id.listViewRegion, "北京市");
		// buttonBack undoes the 北京市 step, so the next tap starts again at the province level.
		activity.findViewById(R.id.buttonBack).performClick();
		tap(activity, R.id.listViewRegion, "内蒙古自治区");
		tap(activity, R.id.listViewRegion, "赤峰市");
		tap(activity, R.id.listViewRegion, "喀喇沁旗");
		// Province, city and county taps end at code 150428, with the three level names joined.
		assertEquals("150428", result(activity, "region_id"));
		assertEquals("内蒙古自治区赤峰市喀喇沁旗", result(activity, "region_name"));

		// Starting from region "1501", the list opens below that code, so one tap picks 150105.
		activity = start(RegionListActivity.class, new Intent().putExtra("region", "1501").putExtra("level", 0));
		tap(activity, R.id.listViewRegion, "赛罕区");
		assertEquals("150105", result(activity, "region_id"));
	}

	@Test
	public void aCarTypeIsPicked() {
		CarTypeActivity activity = start(CarTypeActivity.class, new Intent());
		tap(activity, R.id.listDic, "轿车");
		assertEquals("K33 轿车", result(activity, "value"));
	}

	@Test
	public void aDateIsPicked() {
		DateTimeActivity activity = start(DateTimeActivity.class, new Intent());
		((DatePicker) activity.findViewById(R.id.datePickerDate)).updateDate(2024, 1, 29);
		activity.findViewById(R.id.buttonOK).performClick();
		assertEquals("20240229", MyDateTime.toShort(result(activity, "date")));
	}

	private static CardIdActivity type(String cardId) {
		// The field starts as "1" and delete is pressed once, so typing begins on an empty field.
		CardIdActivity activity = start(CardIdActivity.class, new Intent().putExtra("cardid", "1"));
		activity.findViewById(R.id.buttonDel).performClick();
		int[] keys = { R.id.buttonNum0, R.id.buttonNum1, R.id.buttonNum2, R.id.buttonNum3, R.id.buttonNum4,
				R.id.buttonNum5, R.id.buttonNum6, R.id.buttonNum7, R.id.buttonNum8, R.id.buttonNum9 };
		for (char c : cardId.toCharArray()) {
			// Digits map to keys through c - '0' and 'X' has its own button; any other character
			// would index outside keys.
			activity.findViewById(c == 'X' ? R.id.buttonX : keys[c - '0']).performClick();
		}
		activity.findViewById(R.id.buttonOK).performClick();
		return activity;
	}

	@Test
	public void theKeypadReturnsAValidNumber() {
		assertEquals("150428198408070019", result(type("150428198408070019"), "cardid"));
	}

	@Test
	public void theKeypadRefusesAnInvalidNumber() {
		// Month 13 in the birthday makes the number invalid, so the screen stays open, sets no
		// result and shows an alert.
		CardIdActivity activity = type("15042819841307001X");
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getResultIntent());
		assertEquals("身份证号码不正确", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
