/*
 * Static helpers over vehicle.db3 for the worker screens. query runs any read and closes the
 * database afterwards. add builds a worker id from the company, the date, the device and a
 * counter, inserts the row, and moves the photo to a path derived from that id. delete and leave
 * each change two tables in one transaction, and the commit is tried only when every step before
 * it succeeds.
 */
package com.braroria.vehicle.impls;

import android.content.Context;
import android.content.SharedPreferences;

import com.braroria.utils.MyConstant;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.util.List;
import java.util.Map;

/**
 * 从业人员: the workers (T_WORKER) and their departures waiting for upload (T_LEAVE), as the worker
 * screens write them and UploadWorker and UploadLeave read them.
 */
public class Worker {

	/**
	 * The rows of a query on vehicle.db3; null when it cannot be read.
	 */
	public static List<Map<String, String>> query(String table, String[] columns, String selection, String[] args,
			String orderBy, String limit) {
		MySqlite db = MySqlite.getInstance(MyConstant.DB_VEHICLE);
		if (!db.open()) {
			return null;
		}
		try {
			// Exceptions from the query are not caught here, but the finally block still closes
			// the database.
			return db.query(table, columns, selection, args, orderBy, limit);
		} finally {
			db.close();
		}
	}

	/**
	 * Where UploadWorker reads the photo: photo/<characters 13..21 of the id, the date>/W<id>.jpg.
	 */
	public static String photoPath(String workerId) {
		// substring(13, 21) takes eight characters, so an id shorter than 21 characters throws
		// StringIndexOutOfBoundsException.
		return MyFile.getSDPath() + MyConstant.PHOTO_NOW + workerId.substring(13, 21) + "/" + MyConstant.HEAD_PHOTO_PERSON
				+ workerId + ".jpg";
	}

	/**
	 * Inserts the worker under a new id (as Undertake.createRegId builds one, from the "personid"
	 * counter) and moves the photo, if any, to its place.
	 */
	public static boolean add(Context context, Map<String, String> row, String photo) {
		SharedPreferences sp = context.getSharedPreferences("personid", Context.MODE_PRIVATE);
		// The counter cycles 1..999, as the car counter does.
		int id = sp.getInt("id", 0) % 999 + 1;
		// The counter is saved before the insert, so a failed insert still uses up that number.
		sp.edit().putInt("id", id).commit();
		// %03d pads the counter, so 7 becomes "007" and the id always ends in three digits.
		String workerId = String.format("%s%s%s%03d", Settings.getCompanyId(context), MyDateTime.getNowShort(false),
				Settings.getDeviceNum(context), id);
		MySqlite db = MySqlite.getInstance(MyConstant.DB_VEHICLE);
		if (!db.open()) {
			return false;
		}
		boolean ok = false;
		try {
			db.clearValues();
			db.setValue("F_WORKER_ID", workerId);
			// Every map entry becomes a column of the same name, so the caller's keys must be
			// T_WORKER columns.
			for (Map.Entry<String, String> e : row.entrySet()) {
				db.setValue(e.getKey(), e.getValue());
			}
			ok = db.insert("T_WORKER");
		} finally {
			db.close();
		}
		// The photo is moved only after a successful insert.
		if (ok && photo != null) {
			MyFile.moveFile(photo, photoPath(workerId));
		}
		MyLog.v((ok ? "从业人员采集成功" : "从业人员采集失败") + ",编号:" + workerId);
		return ok;
	}

	/**
	 * Deletes the worker, any departure of theirs waiting for upload, and the photo.
	 */
	public static boolean delete(String workerId, String cardId) {
		MySqlite db = MySqlite.getInstance(MyConstant.DB_VEHICLE);
		if (!db.open()) {
			return false;
		}
		boolean ok = false;
		try {
			db.beginTransaction();
			// Exactly one worker row must be deleted, while deleting no departure is accepted
			// because a worker may have none queued.
			ok = db.delete("T_WORKER", "F_WORKER_ID=?", new String[] { workerId }) == 1
					&& db.delete("T_LEAVE", "F_CARD_ID=?", new String[] { cardId }) >= 0 && db.commitTransaction();
		} finally {
			db.endTransaction();
			db.close();
		}
		if (ok) {
			// The photo is removed only after the commit has succeeded.
			MyFile.deleteFile(photoPath(workerId));
		}
		MyLog.v((ok ? "删除从业人员成功" : "删除从业人员失败") + ",编号:" + workerId);
		return ok;
	}

	/**
	 * Registers the departure of the worker with that card number on date (yyyyMMdd): marks the
	 * worker as left, leave not uploaded, and queues the departure in T_LEAVE. False when no worker
	 * still at work has that number.
	 */
	public static boolean leave(String cardId, String date) {
		MySqlite db = MySqlite.getInstance(MyConstant.DB_VEHICLE);
		if (!db.open()) {
			return false;
		}
		boolean ok = false;
		try {
			db.beginTransaction();
			db.clearValues();
			db.setValue("F_IS_LEAVE", "1");
			db.setValue("F_LEAVE_DATE", date);
			db.setValue("F_LEAVE_UPLOAD", "0");
			// F_IS_LEAVE='0' in the where clause stops a departure from being registered twice,
			// and exactly one matching row is required.
			ok = db.update("T_WORKER", "F_CARD_ID=? AND F_IS_LEAVE='0'", new String[] { cardId }) == 1;
			db.clearValues();
			db.setValue("F_CARD_ID", cardId);
			db.setValue("F_DATE", date);
			// The T_LEAVE insert and the commit run only when the worker update has succeeded.
			ok = ok && db.insert("T_LEAVE") && db.commitTransaction();
		} finally {
			db.endTransaction();
			db.close();
		}
		MyLog.v((ok ? "离职登记成功" : "离职登记失败") + ",证件号码:" + cardId);
		return ok;
	}
}
