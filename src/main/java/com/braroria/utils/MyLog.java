/*
 * Writes one row into the "Log" table of the DB_LOG database. The row holds a level letter, the
 * text, and the user ID and name from MyApp. Each call opens its own MySqlite and closes it in
 * finally. If openLog returns false, the message is dropped.
 */
package com.braroria.utils;

import android.app.Activity;

public class MyLog extends Activity {

	public static void v(String log) {
		MySqlite logDb = new MySqlite(MyConstant.DB_LOG);
		if (logDb.openLog()) {
			try {
				logDb.clearValues();
				logDb.setValue("Level", "V");
				logDb.setValue("Content", log);
				// Reads the MyApp singleton, which is set only once MyApp.onCreate has run.
				logDb.setValue("UserId", MyApp.getInstance().UserId);
				logDb.setValue("UserName", MyApp.getInstance().UserName);

				logDb.insert("Log");
			} finally {
				logDb.close();
			}
		}
	}

	public static void e(String log) {
		MySqlite logDb = new MySqlite(MyConstant.DB_LOG);
		if (logDb.openLog()) {
			try {
				logDb.clearValues();
				logDb.setValue("Level", "E");
				logDb.setValue("Content", log);
				logDb.setValue("UserId", MyApp.getInstance().UserId);
				logDb.setValue("UserName", MyApp.getInstance().UserName);

				logDb.insert("Log");
			} finally {
				logDb.close();
			}
		}
	}

}
