/*
 * Counts pending rows in vehicle.db3 for the home pages, filling only the StatInfo fields that the
 * requested page needs; type 3 fills all five. The counts come back as strings.
 */
package com.braroria.vehicle.impls;

import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.vehicle.models.StatInfo;

import java.util.List;
import java.util.Map;

/**
 * 统计: the pending counts of the home pages.
 */
public class Stat {

	/**
	 * Type 0 the intake page, 1 the pick-up page, 2 the worker page, 3 the statistics page: all.
	 */
	public static StatInfo statistics(int type) {
		StatInfo stat = new StatInfo();
		MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		if (!db.open()) {
			// The result is null only when the database cannot be opened. A query failure is
			// logged, and the StatInfo comes back holding only the fields counted before it.
			return null;
		}
		try {
			if (type == 0 || type == 3) {
				stat.carNoupload = count(db, "T_CAR", "F_IS_UPLOAD='0'");
			}
			if (type == 1 || type == 3) {
				stat.takeNoupload = count(db, "T_CAR", "F_IS_TAKE='1' AND F_TAKE_UPLOAD='0'");
			}
			if (type == 3) {
				stat.noTake = count(db, "T_CAR", "F_IS_TAKE='0'");
			}
			if (type == 2 || type == 3) {
				stat.workerNoupload = count(db, "T_WORKER", "F_IS_UPLOAD='0'");
				// Every T_LEAVE row counts, because UploadLeave.mark deletes a departure once it
				// is uploaded.
				stat.leaveNoupload = count(db, "T_LEAVE", null);
			}
		} catch (Exception x) {
			MyLog.e("Stat->statistics()" + x.getMessage());
		} finally {
			db.close();
		}
		return stat;
	}

	private static String count(MySqlite db, String table, String selection) {
		// COUNT(1) returns one row, so the first row holds the number.
		List<Map<String, String>> list = db.query(table, new String[] { "COUNT(1) AS NUM" }, selection, null, null, null);
		return list.get(0).get("NUM");
	}
}
