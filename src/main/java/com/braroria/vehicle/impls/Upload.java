/*
 * Base for the upload threads. run walks the list of keys, calls the subclass's upload for each
 * and counts the successes, while CallWebservice reports state and progress text. Subclasses build
 * the record's payload and usually call send, which turns the server's reply into a code and, on
 * "0", calls the subclass's mark inside a transaction.
 */
package com.braroria.vehicle.impls;

import android.content.Context;
import android.os.Handler;

import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.util.List;

/**
 * 上传线程: uploads each item of a list and reports as UploadCar and UploadWorker do.
 */
public abstract class Upload implements Runnable {

	protected Context context = null;
	protected Handler handler = null;
	protected CallWebservice ws = null;
	/**
	 * Once run reaches the upload loop, this is set to null, so a second run reports that there is
	 * nothing to upload.
	 */
	private List<String> uploadList = null;
	private String name;

	/**
	 * @param name what is uploaded, e.g. 领取车辆信息, for the messages
	 */
	protected Upload(Context context, Handler handler, List<String> uploadList, String name) {
		this.context = context;
		this.handler = handler;
		this.uploadList = uploadList;
		this.name = name;
		ws = new CallWebservice(context, handler);
	}

	@Override
	public void run() {
		ws.stateChanged(0);
		if (uploadList == null || uploadList.size() <= 0) {
			ws.stateChanged(-1);
			ws.stopMessage("没有待上传的" + name);
			return;
		}
		ws.runMessage("正在连接网络...");
		if (!ws.connect()) {
			ws.stateChanged(-1);
			ws.stopMessage("网络连接超时,请检查您的网络设置");
			return;
		}
		ws.runMessage("开始上传...");
		int count = uploadList.size();
		int uploadCount = 0;
		try {
			for (int i = 0; i < count; i++) {
				ws.runMessage(String.format("正在上传%s(%d/%d)...", name, i + 1, count));
				int ret = upload(uploadList.get(i));
				// Codes 1, 6, 9 and any other value outside 0 and 3 to 5 count as failures, and
				// the loop moves on to the next item.
				if (ret == 0) {
					uploadCount++;
				} else if (ret >= 3 && ret <= 5) {
					// The server refuses every further upload: 3 not registered, 4 stopped, 5 SIM.
					ws.stateChanged(-1);
					// Code 4, for example, picks index 1 of the messages, and the remaining items
					// are not tried.
					ws.stopMessage(new String[] { "软件未注册", "软件已停用", "SIM卡未注册" }[ret - 3]);
					return;
				}
			}
			// With 10 items and 7 successes, the message reports 10 in all, 7 succeeded and 3
			// failed, and stateChanged receives state 1 with 7.
			String msg = String.format("共上传 %s 条%s ,成功 %s 条,失败 %s 条", count, name, uploadCount, count - uploadCount);
			MyLog.v(msg);
			ws.stateChanged(1, uploadCount);
			ws.stopMessage(msg);
		} catch (Exception e) {
			MyLog.e("Upload->run()" + e.getMessage());
			ws.stateChanged(-1);
			ws.stopMessage(e.getMessage());
		} finally {
			uploadList = null;
		}
	}

	/**
	 * @return 0 success, 1 no record, 3/4/5 the server refuses all (replies "2"/"3"/"4"), 6 bad
	 *         record (reply "1"), another value a failure of this item
	 */
	protected abstract int upload(String key);

	/**
	 * Marks the record uploaded, inside the transaction that send opens.
	 */
	protected abstract boolean mark(MySqlite db, String key);

	/**
	 * Sends the Base64 JSON of the record as parameter param of the web method, and on reply "0"
	 * marks it.
	 */
	protected int send(String method, String param, String json, String key) {
		if (json == null) {
			MyLog.e(name + "上传失败,记录为空:" + key);
			return 1;
		}
		String result = ws.call(method, param, json);
		if (result.equals("2"))
			return 3;
		if (result.equals("3"))
			return 4;
		if (result.equals("4"))
			return 5;
		if (result.equals("1")) {
			MyLog.v(name + "格式错误:" + key);
			return 6;
		}
		boolean ret = false;
		MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		// A reply other than "0", or a database that will not open, ends in code 9 without
		// marking.
		if (result.equals("0") && db.open()) {
			try {
				db.beginTransaction();
				// ret is true only when mark succeeds and the commit that follows it succeeds too.
				ret = mark(db, key) && db.commitTransaction();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		MyLog.v(name + (ret ? "上传成功:" : "上传失败:") + key);
		return ret ? 0 : 9;
	}
}
