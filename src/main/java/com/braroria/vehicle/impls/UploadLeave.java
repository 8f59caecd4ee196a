/*
 * Uploads queued departures by card number. getJson builds a WorkerInfo from the T_WORKER row with
 * that card and encodes its Gson JSON as Base64, send posts it to uploadLeave, and mark removes
 * the T_LEAVE entry and flags the worker's leave as uploaded.
 */
package com.braroria.vehicle.impls;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.braroria.utils.MySqlite;
import com.braroria.vehicle.models.WorkerInfo;

import it.sauronsoftware.base64.Base64;

import java.util.List;
import java.util.Map;

/**
 * 离职信息上传类: items are the card numbers of T_LEAVE.
 */
public class UploadLeave extends Upload {

	public UploadLeave(Context context, Handler handler, List<String> uploadList) {
		super(context, handler, uploadList, "离职信息");
	}

	@Override
	protected int upload(String cardId) {
		return send("uploadLeave", "jsonLeave", getJson(cardId), cardId);
	}

	@Override
	protected boolean mark(MySqlite db, String cardId) {
		// Using ">= 0" accepts a delete that matched no row, so a departure that is already gone
		// does not fail the mark.
		boolean ret = db.delete("T_LEAVE", "F_CARD_ID=?", new String[] { cardId }) >= 0;
		db.clearValues();
		db.setValue("F_LEAVE_UPLOAD", "1");
		// Only a worker marked as left whose leave is still not uploaded gets F_LEAVE_UPLOAD '1'.
		return ret && db.update("T_WORKER", "F_IS_LEAVE='1' AND F_LEAVE_UPLOAD='0' AND F_CARD_ID=?", new String[] { cardId }) >= 0;
	}

	/**
	 * The departing worker, Base64 of the JSON; null when no worker has that card number.
	 */
	private String getJson(String cardId) {
		MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		if (!db.open()) {
			return null;
		}
		try {
			List<Map<String, String>> list = db.query("T_WORKER", null, "F_CARD_ID=?", new String[] { cardId }, null, null);
			if (list == null || list.size() == 0) {
				return null;
			}
			WorkerInfo worker = new WorkerInfo();
			worker.workerId = list.get(0).get("F_WORKER_ID");
			worker.companyId = Settings.getCompanyId(context);
			worker.cardId = cardId;
			worker.name = list.get(0).get("F_NAME");
			// The leave flag is sent as "1" whatever the row holds; the leave date comes from the
			// column that Worker.leave writes.
			worker.isLeave = "1";
			worker.leaveDate = list.get(0).get("F_LEAVE_DATE");
			return Base64.encode(new Gson().toJson(worker));
		} finally {
			db.close();
		}
	}
}
