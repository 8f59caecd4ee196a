/*
 * Writes three log entries and checks that Log lists them newest first, filters them by level and
 * returns one entry's details. When the log is cleared down to a count, the oldest entries are
 * dropped.
 */
package com.braroria.vehicle.impls;

import static org.junit.Assert.assertEquals;

import com.braroria.utils.MyLog;
import com.braroria.vehicle.Phone;
import com.braroria.vehicle.models.LogInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

	@Test
	public void entriesAreListedNewestFirstAndClearedOldestFirst() {
		Phone.start();
		MyLog.v("一");
		MyLog.e("二");
		MyLog.v("三");
		Log log = new Log();
		List<Map<String, String>> list = log.getLogList(null, null, 0, 50);
		assertEquals("三", list.get(0).get("Content"));
		assertEquals(1, log.getLogList("Level=?", new String[] { "E" }, 0, 50).size());
		// list.get(1) is the second newest entry, 二, written with level E by MyLog.e.
		LogInfo info = log.getLogDetails(list.get(1).get("LogId"));
		assertEquals("E", info.level);
		assertEquals("二", info.content);
		assertEquals("admin", info.userName);

		// With three entries, keeping three removes nothing; keeping two removes only the oldest,
		// 一.
		assertEquals(0, log.clearup(3));
		assertEquals(1, log.clearup(2));
		list = log.getLogList(null, null, 0, 50);
		// The two newest stay, with clearup's own entry on top.
		assertEquals("三", list.get(1).get("Content"));
		assertEquals("二", list.get(2).get("Content"));
	}
}
