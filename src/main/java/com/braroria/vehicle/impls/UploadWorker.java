/*
 * Uploads a list of worker records from the local SQLite database to a web service and reports
 * progress and the outcome through CallWebservice. run walks the id list and calls upload for each
 * id. upload calls getJson to build a Base64-encoded JSON record and sends it. When the service
 * accepts it, upload marks the row uploaded in a transaction and moves the worker's photo to a
 * history folder. getJson also stores the card id in workerCardId, which upload reads afterwards,
 * so getJson must run before the database update for the same worker.
 */
package com.braroria.vehicle.impls;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.utils.MyText;
import com.braroria.vehicle.models.WorkerInfo;

import it.sauronsoftware.base64.Base64;

import java.util.List;
import java.util.Map;

public class UploadWorker implements Runnable {

	private Context context = null;
	private CallWebservice ws = null;
	private List<String> uploadList = null;
	/**
	 * Card id of the worker last read by getJson; it is replaced for each worker and read by
	 * upload when deleting from T_LEAVE.
	 */
	private String workerCardId = "";

	/**
	 * The handler is passed only to CallWebservice, which uses it to deliver state changes and
	 * messages.
	 */
	public UploadWorker(Context context, Handler handler, List<String> uploadList) {
		super();
		this.context = context;
		this.uploadList = uploadList;
		ws = new CallWebservice(context, handler);
	}

	public void run() {
		// State 0 signals start; each path below ends with stateChanged(-1) or stateChanged(1,
		// count), followed by stopMessage.
		ws.stateChanged(0);
		if (uploadList != null && uploadList.size() > 0) {
			ws.runMessage("正在连接网络...");
			if (ws.connect()) {
				ws.runMessage("开始上传...");
				int wsRet = 0; // 云平台特殊返回状态，为3、4和5时表示不能上传了，需要停止上传
				int workerCount = uploadList.size();
				int uploadCount = 0;
				try {
					for (int i = 0; i < workerCount; i++) {
						ws.runMessage(String.format("正在上传从业人员信息(%d/%d)...", i + 1, workerCount));
						wsRet = upload(context, uploadList.get(i));
						// Codes 1, 2, 6 and 9 from upload count as failures, but the loop
						// continues; for example, 5 ids with one code 6 give 4 successes and 1
						// failure.
						if (wsRet == 0) {
							uploadCount++;
						} else if (wsRet == 3) {
							ws.stateChanged(-1);
							ws.stopMessage("软件未注册");
							break;
						} else if (wsRet == 4) {
							ws.stateChanged(-1);
							ws.stopMessage("软件已停用");
							break;
						} else if (wsRet == 5) {
							ws.stateChanged(-1);
							ws.stopMessage("SIM卡未注册");
							break;
						}
					}
					// The summary is skipped only when the loop broke on code 3, 4 or 5, because
					// stopMessage has already been sent for that case.
					if(wsRet != 3 && wsRet != 4 && wsRet != 5){
						String msg = String.format("共上传 %s 条从业人员信息 ,成功 %s 条,失败 %s 条", workerCount, uploadCount, workerCount - uploadCount);
						MyLog.v(msg);
						ws.stateChanged(1, uploadCount);
						ws.stopMessage(msg);
					}
				} catch (Exception e) {
					MyLog.e("UploadWorker->run()" + e.getMessage());
					ws.stateChanged(-1);
					ws.stopMessage(e.getMessage());
				} finally {
					// Clearing the list means a second run on this instance reports that nothing
					// is waiting to upload.
					uploadList = null;
				}
			} else {
				ws.stateChanged(-1);
				ws.stopMessage("网络连接超时,请检查您的网络设置");
			}
		} else {
			ws.stateChanged(-1);
			ws.stopMessage("没有待上传的从业人员信息");
		}
	}

	private int upload(Context context, String workerId) {
		// 9 covers unexpected server replies and exceptions; 1 is an empty record, 2 an unopenable
		// database, 3 to 5 map server replies 2 to 4, 6 maps server reply 1, and 0 is success.
		int ret = 9;
		MySqlite db = null;
		try {
			String jsonWorker = getJson(workerId);
			if (jsonWorker != null && jsonWorker.trim().length() > 0) {
				// NODB is the marker getJson returns when it cannot open the database.
				if (jsonWorker.equals("NODB")) {
					MyLog.e("UploadWorker->upload()上传失败,未能打开数据库");
					ret = 2;
				} else {
					// 调用上传webservice进行上传
					String result = ws.call("uploadWorker", "jsonWorker", jsonWorker);
					db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
					// If the server returns 0 but the database fails to open, no later branch
					// matches and ret stays 9.
					if (result.equals("0") && db.open()) {
						// 如果上传返回成功,将本地数据库该从业人员信息中的已上传标志更新为1
						boolean execRet = true;
						db.beginTransaction();
						// 更新F_IS_UPLOAD和F_UPLOAD_TIME字段值
						execRet = db.execSQL("UPDATE T_WORKER SET F_IS_UPLOAD='1',F_UPLOAD_TIME='" + MyDateTime.getNowShort(true) + "' WHERE F_WORKER_ID='" + escapeSql(workerId)
								+ "'");
						// Each step runs only if the previous one succeeded, so the commit happens
						// only when all three statements did.
						if (execRet) {
							// 删除T_LEAVE表中离场信息
							execRet = db.execSQL("DELETE FROM T_LEAVE WHERE F_CARD_ID='" + escapeSql(workerCardId) + "'");
						}
						if (execRet) {
							// 更新F_LEAVE_UPLOAD字段值
							execRet = db.execSQL("UPDATE T_WORKER SET F_LEAVE_UPLOAD='1' WHERE F_IS_LEAVE='1' AND F_LEAVE_UPLOAD='0' AND F_WORKER_ID='" + escapeSql(workerId) + "'");
						}
						if (execRet) {
							execRet = db.commitTransaction();
						}
						if (execRet) {
							// 从业人员历史画面
							String sdpath = MyFile.getSDPath();
							// Characters 13 to 20 of the id name the photo subfolder, so ids
							// shorter than 21 characters throw; getJson already throws on such ids
							// before anything is sent, which yields ret 9.
							String folder = workerId.substring(13, 21);
							String photoPath = sdpath + "HDVehicle/photo/" + folder + "/"; // 照片路径
							// 将照片移至历史文件夹
							String historyPhotoPath = sdpath + "HDVehicle/history/"; // 如果路径不存在则创建
							if (!MyFile.isExistPath(historyPhotoPath)) {
								MyFile.createDirectory(historyPhotoPath);
							}
							historyPhotoPath += folder + "/"; // 如果路径不存在则创建
							if (!MyFile.isExistPath(historyPhotoPath)) {
								MyFile.createDirectory(historyPhotoPath);
							}
							String photoName = "W" + workerId + ".jpg";
							if (MyFile.isExistFile(photoPath + photoName)) {
								MyFile.moveFile(photoPath + photoName, historyPhotoPath + photoName); // 将从业人员照片移至历史文件夹
							}
						}
						// An exception while moving the photo goes to the catch, leaving ret at 9
						// even though the commit has succeeded.
						if (execRet) {
							ret = 0;
							MyLog.v("从业人员信息上传成功,编号:" + workerId);
						} else {
							MyLog.v("从业人员信息上传失败,编号:" + workerId);
						}
					} else if (result.equals("2")) {
						ret = 3;
					} else if (result.equals("3")) {
						ret = 4;
					} else if (result.equals("4")) {
						ret = 5;
					} else if (result.equals("1")) {
						ret = 6;
						MyLog.v("从业人员信息格式错误,编号:" + workerId);
					} else {
						MyLog.v("从业人员信息上传失败,编号:" + workerId);
					}
				}
			} else {
				ret = 1;
				MyLog.e("UploadWorker->upload()上传失败,从业人员信息为空");
			}
		} catch (Exception e) {
			MyLog.e("UploadWorker->upload()" + e.getMessage());
			ws.runMessage(e.getMessage());
		} finally {
			// 数据库只在调用webservice之后才获取
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

		return ret;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// String.valueOf turns null into the text null; for example, O'Neil becomes O''Neil.
		return String.valueOf(value).replace("'", "''");
	}

	// 获取json格式的从业人员信息
	private String getJson(String workerId) throws Exception {
		String jsonWorker = "";
		// A null or blank id returns the empty string, as does an id with no matching row, and
		// upload treats both as code 1.
		if (workerId != null && workerId.trim().length() > 0) {
			MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
			if (!db.open()) {
				// 打开数据库失败
				jsonWorker = "NODB";
			} else {
				Gson gons = new Gson();
				try {
					// Only the first matching row is used.
					List<Map<String, String>> listWorker = db.query("T_WORKER", null, "F_WORKER_ID=?", new String[] { workerId }, null, null);
					if (listWorker != null && listWorker.size() > 0) {
						WorkerInfo workerInfo = new WorkerInfo();
						workerInfo.workerId = listWorker.get(0).get("F_WORKER_ID");
						workerInfo.companyId = Settings.getCompanyId(context);
						workerInfo.cardId = listWorker.get(0).get("F_CARD_ID");
						workerCardId = workerInfo.cardId; // 用于删除T_LEAVE数据的标记
						workerInfo.name = listWorker.get(0).get("F_NAME");
						// Coded fields such as sex, nation and rank are passed through
						// MyText.getBeforeStr with a space separator before sending.
						workerInfo.sex = MyText.getBeforeStr(listWorker.get(0).get("F_SEX"), " ");
						workerInfo.nation = MyText.getBeforeStr(listWorker.get(0).get("F_NATION"), " ");
						workerInfo.birthday = listWorker.get(0).get("F_BIRTHDAY");
						workerInfo.region = listWorker.get(0).get("F_REGION");
						workerInfo.address = listWorker.get(0).get("F_ADDRESS");
						workerInfo.nowRegion = MyText.getBeforeStr(listWorker.get(0).get("F_NOW_REGION"), " ");
						workerInfo.nowAddress = listWorker.get(0).get("F_NOW_ADDRESS");
						workerInfo.culture = MyText.getBeforeStr(listWorker.get(0).get("F_CULTURE"), " ");
						workerInfo.marriage = MyText.getBeforeStr(listWorker.get(0).get("F_MARRIAGE"), " ");
						workerInfo.stature = listWorker.get(0).get("F_STATURE");
						workerInfo.bloodType = MyText.getBeforeStr(listWorker.get(0).get("F_BLOOD_TYPE"), " ");
						workerInfo.rank = MyText.getBeforeStr(listWorker.get(0).get("F_RANK"), " ");
						workerInfo.linkTel = listWorker.get(0).get("F_LINK_TEL");
						workerInfo.qq = listWorker.get(0).get("F_QQ");
						workerInfo.inDate = listWorker.get(0).get("F_IN_DATE");
						workerInfo.isLeave = listWorker.get(0).get("F_IS_LEAVE");
						workerInfo.leaveDate = listWorker.get(0).get("F_LEAVE_DATE");
						// 获取从业人员照片base64
						String photoFileName = String.format("%s%s%s/W%s.jpg", MyFile.getSDPath(), "HDVehicle/photo/", workerId.substring(13, 21), workerId);
						if (MyFile.isExistFile(photoFileName)) {
							// The photo bytes are Base64-encoded inside the record, and the whole
							// JSON is then Base64-encoded again below.
							workerInfo.photo = new String(Base64.encode(MyFile.readFile(photoFileName)));
						}
						// 获取json格式从业人员信息BASE64
						jsonWorker = Base64.encode(gons.toJson(workerInfo));
					}
				} finally {
					// The database is closed even when the query or file read throws; the
					// exception still propagates to upload, which returns 9.
					db.close();
				}
			}
		}

		return jsonWorker;
	}

}
