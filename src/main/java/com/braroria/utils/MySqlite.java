/*
 * Wraps one SQLiteDatabase handle to an existing file under MyFile.getSDPath(). A caller opens it,
 * sets column values with clearValues and setValue, calls insert or update, which both read those
 * values, and then closes it. Queries return lists of string maps. The data methods catch their
 * exceptions and report failure as false, -1 or null, so callers check return values instead of
 * catching.
 */
package com.braroria.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One connection to a database file under the SD path, with the values of the next insert or
 * update. Failures are logged with android.util.Log, never with MyLog, which writes through this
 * class.
 */
public class MySqlite {

	private static final String TAG = "MySqlite";
	/**
	 * Relative to the SD root; open adds the prefix.
	 */
	private String path;
	private SQLiteDatabase db = null;
	/**
	 * Kept between calls: values set for one insert remain for the next unless clearValues runs.
	 */
	private ContentValues values = new ContentValues();

	public MySqlite(String path) {
		this.path = path;
	}

	/**
	 * Each call has its own connection, so threads that use the same file do not close each
	 * other's work.
	 */
	public static MySqlite getInstance(String path) {
		return new MySqlite(path);
	}

	/**
	 * Opens an existing file for reading and writing; a missing file is not created.
	 */
	public boolean open() {
		try {
			// OPEN_READWRITE without CREATE_IF_NECESSARY makes a missing file an error, which is
			// caught below.
			db = SQLiteDatabase.openDatabase(MyFile.getSDPath() + path, null, SQLiteDatabase.OPEN_READWRITE);
			return true;
		} catch (Exception x) {
			Log.e(TAG, "open " + path + ": " + x.getMessage());
			// Reset so that later calls see no connection.
			db = null;
			return false;
		}
	}

	public boolean openLog() {
		return open();
	}

	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		// Cleared even when the handle was already closed, so close can be called twice and open
		// can follow.
		db = null;
	}

	public void clearValues() {
		values.clear();
	}

	public void setValue(String column, String value) {
		values.put(column, value);
	}

	public boolean insert(String table) {
		try {
			// insertOrThrow raises constraint errors instead of returning -1, so the catch sees
			// them and logs the message.
			return db.insertOrThrow(table, null, values) != -1;
		} catch (Exception x) {
			Log.e(TAG, "insert " + table + ": " + x.getMessage());
			return false;
		}
	}

	public int update(String table, String whereClause, String[] whereArgs) {
		try {
			// Returns the number of rows changed; -1 marks an error, which is different from 0
			// rows matched.
			return db.update(table, values, whereClause, whereArgs);
		} catch (Exception x) {
			Log.e(TAG, "update " + table + ": " + x.getMessage());
			return -1;
		}
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		try {
			return db.delete(table, whereClause, whereArgs);
		} catch (Exception x) {
			Log.e(TAG, "delete " + table + ": " + x.getMessage());
			return -1;
		}
	}

	public boolean isExist(String table, String column, String selection, String[] selectionArgs) {
		// Limit "1" stops at the first match; a null list from a failed query counts as not
		// existing.
		List<Map<String, String>> list = query(table, new String[] { column }, selection, selectionArgs, null, "1");
		return list != null && list.size() > 0;
	}

	/**
	 * One map a row, keyed by column name or alias; SQL NULL is read as "". Null on an SQL error.
	 */
	public List<Map<String, String>> query(String table, String[] columns, String selection, String[] selectionArgs,
			String orderBy, String limit) {
		Cursor cursor = null;
		try {
			// groupBy and having are always null here.
			cursor = db.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			while (cursor.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Numeric columns come back as text, so every value in a map is a string.
					String value = cursor.getString(i);
					row.put(cursor.getColumnName(i), value == null ? "" : value);
				}
				list.add(row);
			}
			return list;
		} catch (Exception x) {
			Log.e(TAG, "query " + table + ": " + x.getMessage());
			return null;
		} finally {
			// The cursor is closed on success and failure alike; the returned list does not depend
			// on it.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public boolean execSQL(String sql) {
		try {
			db.execSQL(sql);
			return true;
		} catch (Exception x) {
			Log.e(TAG, "execSQL: " + x.getMessage());
			return false;
		}
	}

	public void beginTransaction() {
		// Requires a successful open first; unlike the data methods, an exception here is not
		// caught.
		db.beginTransaction();
	}

	/**
	 * Commits the open transaction; the endTransaction that follows then has nothing to do.
	 */
	public boolean commitTransaction() {
		try {
			// Returns false when nothing is open or no transaction is running.
			if (db == null || !db.inTransaction()) {
				return false;
			}
			db.setTransactionSuccessful();
			// Ending with success set commits; inTransaction is then false, which is how
			// endTransaction knows to do nothing.
			db.endTransaction();
			return true;
		} catch (Exception x) {
			Log.e(TAG, "commit: " + x.getMessage());
			return false;
		}
	}

	/**
	 * Rolls back a transaction that was not committed; without one it does nothing.
	 */
	public void endTransaction() {
		// Because of these checks it can sit in a finally block whether or not commitTransaction
		// ran.
		if (db != null && db.isOpen() && db.inTransaction()) {
			db.endTransaction();
		}
	}
}
