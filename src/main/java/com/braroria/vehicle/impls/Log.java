/*
 * Reads and trims the Log table of log.db3. Each method opens its own MySqlite with openLog and
 * closes it in finally, so no connection is shared between calls. getLogList pages rows newest
 * first, getLogDetails maps one row to a LogInfo, and clearup deletes the oldest rows beyond a
 * limit.
 */
package com.braroria.vehicle.impls;

import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.vehicle.models.LogInfo;

import java.util.List;
import java.util.Map;

/**
 * 日志
 */
public class Log {

	public List<Map<String, String>> getLogList(String selection, String[] selectionArgs, int start, int count) {
		List<Map<String, String>> list = null;

		MySqlite db = new MySqlite("HDVehicle/database/log.db3");
		// A failed open returns null, which is the same result as a failed query.
		if (!db.openLog())
			return list;

		try {
			// The limit string follows SQLite offset,count form; start 20 and count 10 returns
			// rows 21–30 ordered by descending LogId.
			list = db.query("Log", null, selection, selectionArgs, "LogId DESC", start + "," + count);
		} catch (Exception x) {
			MyLog.e("Log->getLogList()" + x.getMessage());
			list = null;
		} finally {
			db.close();
		}

		return list;
	}

	public LogInfo getLogDetails(String logId) {
		LogInfo model = null;

		MySqlite db = new MySqlite("HDVehicle/database/log.db3");
		if (!db.openLog())
			return model;

		try {
			List<Map<String, String>> list = db.query("Log", null, "LogId=?", new String[] { logId },
					null, null);
			// When no row matches, or the query throws, the method returns null.
			if (list != null && list.size() > 0) {
				model = new LogInfo();
				model.logId = list.get(0).get("LogId");
				model.level = list.get(0).get("Level");
				model.content = list.get(0).get("Content");
				model.userId = list.get(0).get("UserId");
				model.userName = list.get(0).get("UserName");
			}
		} catch (Exception x) {
			MyLog.e("Log->getLogDetails()" + x.getMessage());
		} finally {
			db.close();
		}

		return model;
	}

	public int clearup(int maxRowNum) {
		// A result of -1 means failure, 0 means nothing was deleted, and a positive value is the
		// number of rows removed.
		int delNum = -1;

		MySqlite db = new MySqlite("HDVehicle/database/log.db3");
		if (!db.openLog())
			return delNum;

		try {
			int logNum = 0;

			List<Map<String, String>> list = db.query("Log", new String[] { "COUNT(1) AS NUM" }, null,
					null, null, null);
			if (list != null && list.size() > 0) {
				logNum = Integer.parseInt(list.get(0).get("NUM"));
			}

			if (logNum > maxRowNum) {
				// The subquery picks the lowest LogIds; 5200 rows with a maximum of 5000 delete
				// the 200 oldest.
				String sql = "DELETE FROM Log WHERE LogId IN ";
				sql += "(SELECT LogId FROM Log ORDER BY LogId LIMIT " + (logNum - maxRowNum)
						+ " )";
				if (db.execSQL(sql)) {
					delNum = logNum - maxRowNum;
					MyLog.v("清理日志成功,共清理" + delNum + "条");
				} else {
					MyLog.v("清理日志失败");
				}
			} else {
				delNum = 0;
			}
		} catch (Exception x) {
			delNum = -1;
			MyLog.e("Log->clearup()" + x.getMessage());
		} finally {
			db.close();
		}

		return delNum;
	}
}
