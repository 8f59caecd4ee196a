/*
 * Uploads vehicle handover records, each named by a registration id, to a web service, then marks
 * them uploaded in the local SQLite database and moves their photos into a history folder. run()
 * walks the id list on a worker thread and reports progress and final state through
 * CallWebservice. It calls upload() once per id. upload() gets a Base64-encoded JSON payload from
 * getJson(), which reads T_CAR, T_EXCHANGE and, when flagged, T_ACCIDENT and T_SUSPECT plus photo
 * files. It sends the payload and turns the server's reply into a numeric result code.
 * ws.connect() must succeed before any upload, because upload() sends through the same ws
 * instance.
 */
package com.braroria.vehicle.impls;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.utils.MyText;
import com.braroria.vehicle.models.UploadInfo;

import it.sauronsoftware.base64.Base64;

import java.util.List;
import java.util.Map;

/**
 * 承接车辆上传类
 */
public class UploadCar implements Runnable {
	/**
	 * Used by getJson for the company id and the app version put into the payload.
	 */
	private Context context = null;
	/**
	 * The single channel for state changes, progress text and the web service call, shared by
	 * run() and upload().
	 */
	private CallWebservice ws = null;
	/**
	 * Set to null in run()'s finally block, so a second run() on the same instance takes the
	 * "nothing to upload" branch.
	 */
	private List<String> uploadList = null;

	/**
	 * 承接车辆上传类
	 * @param context 上下文
	 * @param handler 消息回传
	 * @param uploadList 上传车辆登记序号列表
	 */
	public UploadCar(Context context,Handler handler,List<String> uploadList) {
		this.context = context;
		this.uploadList = uploadList;
		
		// Built here with the caller's handler, so every message from run() and upload() reaches
		// that handler.
		ws = new CallWebservice(context,handler);
	}

	@Override
	public void run() {
		// State 0 is reported before any check, so every run sends 0 first and then either -1 or
		// 1.
		ws.stateChanged(0);
		
		// wsRet keeps the last record's result; after the loop it shows whether the loop stopped
		// on a registration code.
		int carCount, uploadCount, wsRet = 0;
		// A null or empty list ends the run at once with state -1 and no network access.
		if(uploadList != null && uploadList.size() > 0){
			ws.runMessage("正在连接网络...");
			// If the connection fails, no record is tried and the run ends with state -1 and a
			// timeout message.
			if(ws.connect()){
				ws.runMessage("开始上传...");
				carCount = uploadList.size();
				uploadCount = 0;
				try{
					for (int i = 0; i < carCount; i++) {
						ws.runMessage(String.format("正在上传承接车辆信息(%d/%d)...",i+1,carCount));
						wsRet = upload(context, uploadList.get(i));
						// Code 0 counts as a success. Codes 1, 2, 6 and 9 leave the count
						// unchanged, and the loop goes on with the next id. Codes 3, 4 and 5
						// concern the installation rather than one record, so they end the whole
						// batch.
						if(wsRet == 0){
							uploadCount++;
							continue;
						}
						if(wsRet == 3){
							ws.stateChanged(-1);
							ws.stopMessage("软件未注册");
							break;
						}
						if(wsRet == 4){
							ws.stateChanged(-1);
							ws.stopMessage("软件已停用");
							break;
						}
						if(wsRet == 5){
							ws.stateChanged(-1);
							ws.stopMessage("SIM卡未注册");
							break;
						}
					}
					// The summary is sent only when no break happened. Example: 5 ids, 3 return 0
					// and 2 return 9, so the message reads 5 total, 3 succeeded, 2 failed, and
					// stateChanged(1,3) is called.
					if(wsRet != 3 && wsRet != 4 && wsRet != 5){
						String msg = String.format("共上传 %s 条承接车辆信息 ,成功 %s 条,失败 %s 条",carCount,uploadCount,(carCount-uploadCount));
						MyLog.v(msg);
						ws.stateChanged(1,uploadCount);
						ws.stopMessage(msg);
					}
				}catch (Exception e) {
					// Any exception that escapes the loop ends the batch with state -1, and its
					// message becomes the stop text.
					MyLog.e("UploadCar->run()"+e.getMessage());
					ws.stateChanged(-1);
					ws.stopMessage(e.getMessage());
				}finally{
					uploadList = null;
				}
				
			}else{
				ws.stateChanged(-1);
				ws.stopMessage("网络连接超时,请检查您的网络设置");
			}
		}else{
			ws.stateChanged(-1);
			ws.stopMessage("没有待上传的承接车辆信息");
		}

	}
	
	/**
	 * 上传
	 * @param context 上下文
	 * @param regId 车辆登记序号
	 * @return 0:成功,1:承接车辆信息为空,2:数据库打开失败 3:软件未注册 4:软件已停用 5:SIM卡未注册 6:承接车辆信息错误 9:失败
	 */
	int upload(Context context,String regId){
		// The result starts at 9 and changes only on a recognised outcome, so a caught exception
		// returns 9.
		int ret = 9;
		String json = null;
		String result = "";
		MySqlite db = null;
		try {
			json = getJson(regId);
			// getJson returns an empty string for a blank id, a missing T_CAR row or a missing
			// T_EXCHANGE row; all three give result 1.
			if(json == null || json.trim().length() <= 0){
				MyLog.e("UploadCar->upload()上传失败,承接车辆信息为空");
				ret = 1;
				return ret;
			}
			// "NODB" is getJson's marker for a database that would not open.
			if(json.equals("NODB")){
				MyLog.e("UploadCar->upload()上传失败,未能打开数据库");
				ret = 2;
				return ret;
			}
			// The payload is sent as parameter jsonCar of operation uploadCar; a reply of "0"
			// means the server accepted it.
			result = ws.call("uploadCar", "jsonCar", json);
			
			// The database is opened only after the server replies. If the reply is "0" but open()
			// fails, the else branch matches no code, and the result stays 9.
			db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
			
			boolean execRet;
			if(result.equals("0") && db.open()){
				db.beginTransaction();
				
				// 转义单引号,防止拼接SQL时被注入
				String sqlRegId = regId.replace("'", "''");
				
				// Each update runs only if the one before it returned true. The upload time is
				// read again for every statement.
				execRet = db.execSQL("UPDATE T_CAR SET F_IS_UPLOAD='1',F_UPLOAD_TIME='"+ MyDateTime.getNowShort(true)+"' WHERE F_REG_ID='"+sqlRegId+"'");
				
				if(execRet){
					// F_TAKE_UPLOAD is set only on rows whose F_IS_TAKE is '1'.
					execRet = db.execSQL("UPDATE T_CAR SET F_TAKE_UPLOAD='1' WHERE F_IS_TAKE='1' AND F_REG_ID='"+sqlRegId+"'");
				}
				
				if(execRet){
					execRet = db.execSQL("UPDATE T_EXCHANGE SET F_UPLOAD_TIME='"+ MyDateTime.getNowShort(true)+"' WHERE F_REG_ID='"+sqlRegId+"'");
				}
				if(execRet){
					execRet = db.execSQL("UPDATE T_ACCIDENT SET F_UPLOAD_TIME='"+ MyDateTime.getNowShort(true)+"' WHERE F_REG_ID='"+sqlRegId+"'");
				}
				if(execRet){
					execRet = db.execSQL("UPDATE T_SUSPECT SET F_UPLOAD_TIME='"+ MyDateTime.getNowShort(true)+"' WHERE F_REG_ID='"+sqlRegId+"'");
				}
				
				if(execRet){
					// Commit is reached only when all five updates returned true; endTransaction
					// in the finally block runs either way.
					execRet = db.commitTransaction();
				}
				
				if(execRet){
					String photoDir = MyFile.getSDPath();
					// Characters 13 to 20 of the id, eight in all, name the photo subfolder, the
					// same slice getJson uses. The id therefore needs at least 21 characters.
					String subDir = regId.substring(13,21);
					String fromPath = photoDir+"HDVehicle/photo/"+subDir+"/";
					String toPath = photoDir+"HDVehicle/history/";
					// The history folder and its subfolder are created one level at a time, each
					// only if it is absent.
					if(!MyFile.isExistPath(toPath))
						MyFile.createDirectory(toPath);
					toPath = toPath+subDir+"/";
					if(!MyFile.isExistPath(toPath))
						MyFile.createDirectory(toPath);
					
					// These five names match the photos getJson reads (C, C1, C2, O, A). Any that
					// are absent are skipped.
					String filename = "C"+regId+".jpg";
					if(MyFile.isExistFile(fromPath+filename)){
						MyFile.moveFile(fromPath+filename, toPath+filename);
					}
					filename = "C"+regId+"1.jpg";
					if(MyFile.isExistFile(fromPath+filename)){
						MyFile.moveFile(fromPath+filename, toPath+filename);
					}
					filename = "C"+regId+"2.jpg";
					if(MyFile.isExistFile(fromPath+filename)){
						MyFile.moveFile(fromPath+filename, toPath+filename);
					}
					filename = "A"+regId+".jpg";
					if(MyFile.isExistFile(fromPath+filename)){
						MyFile.moveFile(fromPath+filename, toPath+filename);
					}
					filename = "O"+regId+".jpg";
					if(MyFile.isExistFile(fromPath+filename)){
						MyFile.moveFile(fromPath+filename, toPath+filename);
					}
					
					
					// Success needs the commit. File moves happen after the commit, and their
					// results do not affect ret.
					ret = 0;
					MyLog.v("承接车辆信息上传成功,登记序号:"+regId);
				}else
					MyLog.v("承接车辆信息上传失败,登记序号:"+regId);
				
			}else{
				// Server reply "2" maps to 3, "3" to 4, "4" to 5 and "1" to 6. Any other reply
				// leaves 9.
				if(result.equals("2"))
					ret = 3;
				else if(result.equals("3"))
					ret = 4;
				else if(result.equals("4"))
					ret = 5;
				else if(result.equals("1")){
					ret = 6;
					MyLog.v("承接车辆信息格式错误,登记序号:"+regId);
				}else
					MyLog.v("承接车辆信息上传失败,登记序号:"+regId);
				
			}

		} catch (Exception e) {
			MyLog.e("UploadCar->upload()"+e.getMessage());
			// The error text is also shown as progress. The result stays 9, so run() carries on
			// with the next id.
			ws.runMessage(e.getMessage());
		}finally{
			// Early returns also pass through here, but db is still null then, so only a database
			// obtained after the call is ended and closed.
			if(db != null){
				db.endTransaction();
				db.close();
			}
		}
		return ret;
	}
	
	/**
	 * 承接车辆及相关信息转化为json格式的base64字符串
	 * @param regId 车辆登记序号
	 * @return 承接车辆信息的json字符串(base64编码),数据库打开失败时为NODB,无数据时为空串
	 * @throws Exception
	 */
	private String getJson(String regId) throws Exception{
		// The empty string is returned for a blank id and whenever a needed row is missing.
		String r = "";
		MySqlite db = null;
		if(regId == null || regId.trim().length() <= 0)
			return r;
		
		db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		// Returned before the try, so the finally block's close() only runs for a database that
		// opened.
		if(!db.open())
			return "NODB";
		Gson gons = new Gson();

		try{
			// The id is bound as a query parameter, and only the first matching row is used.
			List<Map<String,String>> list = db.query("T_CAR", null, "F_REG_ID=?", new String[]{regId}, null, null);
			if(list != null && list.size() > 0){
				//承接车辆
				UploadInfo uploadInfo = new UploadInfo();
				uploadInfo.car.regId = list.get(0).get("F_REG_ID");
				uploadInfo.car.companyId = Settings.getCompanyId(context);
				uploadInfo.car.owner = list.get(0).get("F_OWNER");
				uploadInfo.car.carId = list.get(0).get("F_CAR_ID");
				uploadInfo.car.vin = list.get(0).get("F_VIN");
				uploadInfo.car.engineId = list.get(0).get("F_ENGINE_ID");
				uploadInfo.car.type = MyText.getBeforeStr(list.get(0).get("F_TYPE")," ");
				uploadInfo.car.brand = list.get(0).get("F_BRAND");
				uploadInfo.car.color = MyText.getBeforeStr(list.get(0).get("F_COLOR")," ");
				uploadInfo.car.accident = list.get(0).get("F_ACCIDENT");
				uploadInfo.car.suspect = list.get(0).get("F_SUSPECT");
				uploadInfo.car.isTake = list.get(0).get("F_IS_TAKE");
				uploadInfo.car.takeTime = list.get(0).get("F_TAKE_TIME");
				uploadInfo.car.terminalVersion = MyApp.getVersion(context);
				
				//承接车辆照片
				String photoPath = String.format("%s%s%s/",MyFile.getSDPath(),"HDVehicle/photo/",regId.substring(13,21));
				String photoName = photoPath+"C"+regId+".jpg";
				if(MyFile.isExistFile(photoName)){
					byte[] photo = MyFile.readFile(photoName);
					// Each photo present is embedded as Base64 text; a missing file leaves its
					// field unset.
					uploadInfo.car.photo = new String(Base64.encode(photo));
				}
				photoName = photoPath+"C"+regId+"1.jpg";
				if(MyFile.isExistFile(photoName)){
					byte[] photo1 = MyFile.readFile(photoName);
					uploadInfo.car.photo1 = new String(Base64.encode(photo1));
				}
				photoName = photoPath+"C"+regId+"2.jpg";
				if(MyFile.isExistFile(photoName)){
					byte[] photo2 = MyFile.readFile(photoName);
					uploadInfo.car.photo2 = new String(Base64.encode(photo2));
				}
				
				if(list != null)
					list.clear();
				//移交信息
				list = db.query("T_EXCHANGE", null, "F_REG_ID=?", new String[]{regId}, null, null);
			
				// The payload is returned only when an exchange row exists. Otherwise control
				// falls through to the empty result, which upload() reports as 1.
				if(list != null && list.size() > 0){
					uploadInfo.exchange.regId = list.get(0).get("F_REG_ID");
					uploadInfo.exchange.companyId = uploadInfo.car.companyId;
					
					uploadInfo.exchange.sendCardType = MyText.getBeforeStr(list.get(0).get("F_SEND_CARD_TYPE")," ");
					uploadInfo.exchange.sendCardId = list.get(0).get("F_SEND_CARD_ID");
					uploadInfo.exchange.sendName = list.get(0).get("F_SEND_NAME");
					uploadInfo.exchange.sendEnSurname = list.get(0).get("F_SEND_EN_SURNAME");
					uploadInfo.exchange.sendEnName = list.get(0).get("F_SEND_EN_NAME");
					uploadInfo.exchange.sendSex = MyText.getBeforeStr(list.get(0).get("F_SEND_SEX")," ");
					uploadInfo.exchange.sendNationality = MyText.getBeforeStr(list.get(0).get("F_SEND_NATIONALITY")," ");
					uploadInfo.exchange.sendBirthday = list.get(0).get("F_SEND_BIRTHDAY");
					uploadInfo.exchange.sendRegion = list.get(0).get("F_SEND_REGION");
					uploadInfo.exchange.sendAddress = list.get(0).get("F_SEND_ADDRESS");
					uploadInfo.exchange.sendTel = list.get(0).get("F_SEND_TEL");
					uploadInfo.exchange.sendViseType = MyText.getBeforeStr(list.get(0).get("F_SEND_VISETYPE")," ");
					uploadInfo.exchange.sendVisenNum = list.get(0).get("F_SEND_VISENUM");
					uploadInfo.exchange.sendStayDate = list.get(0).get("F_SEND_STAYDATE");
					uploadInfo.exchange.sendEntryDate = list.get(0).get("F_SEND_ENTRYDATE");
					uploadInfo.exchange.sendEntryPort = MyText.getBeforeStr(list.get(0).get("F_SEND_ENTRYPORT")," ");
					uploadInfo.exchange.sendReceiveOrg = list.get(0).get("F_SEND_RECEIVE_ORG");
					uploadInfo.exchange.sendStayWhy = MyText.getBeforeStr(list.get(0).get("F_SEND_STAYWHY")," ");
					uploadInfo.exchange.sendTime = list.get(0).get("F_SEND_TIME");
					uploadInfo.exchange.sendOperator = list.get(0).get("F_SEND_OPERATOR");
					uploadInfo.exchange.sendType = list.get(0).get("F_SEND_TYPE");

					uploadInfo.exchange.takeCardType = MyText.getBeforeStr(list.get(0).get("F_TAKE_CARD_TYPE")," ");
					uploadInfo.exchange.takeCardId = list.get(0).get("F_TAKE_CARD_ID");
					uploadInfo.exchange.takeName = list.get(0).get("F_TAKE_NAME");
					uploadInfo.exchange.takeEnSurname = list.get(0).get("F_TAKE_EN_SURNAME");
					uploadInfo.exchange.takeEnName = list.get(0).get("F_TAKE_EN_NAME");
					uploadInfo.exchange.takeSex = MyText.getBeforeStr(list.get(0).get("F_TAKE_SEX")," ");
					uploadInfo.exchange.takeNationality = MyText.getBeforeStr(list.get(0).get("F_TAKE_NATIONALITY")," ");
					uploadInfo.exchange.takeBirthday = list.get(0).get("F_TAKE_BIRTHDAY");
					uploadInfo.exchange.takeRegion = list.get(0).get("F_TAKE_REGION");
					uploadInfo.exchange.takeAddress = list.get(0).get("F_TAKE_ADDRESS");
					uploadInfo.exchange.takeTel = list.get(0).get("F_TAKE_TEL");
					uploadInfo.exchange.takeViseType = MyText.getBeforeStr(list.get(0).get("F_TAKE_VISETYPE")," ");
					uploadInfo.exchange.takeVisenNum = list.get(0).get("F_TAKE_VISENUM");
					uploadInfo.exchange.takeStayDate = list.get(0).get("F_TAKE_STAYDATE");
					uploadInfo.exchange.takeEntryDate = list.get(0).get("F_TAKE_ENTRYDATE");
					uploadInfo.exchange.takeEntryPort = MyText.getBeforeStr(list.get(0).get("F_TAKE_ENTRYPORT")," ");
					uploadInfo.exchange.takeReceiveOrg = list.get(0).get("F_TAKE_RECEIVE_ORG");
					uploadInfo.exchange.takeStayWhy = MyText.getBeforeStr(list.get(0).get("F_TAKE_STAYWHY")," ");
					uploadInfo.exchange.takeTime = list.get(0).get("F_TAKE_TIME");
					uploadInfo.exchange.takeOperator = list.get(0).get("F_TAKE_OPERATOR");
					uploadInfo.exchange.takeType = list.get(0).get("F_TAKE_TYPE");
					
					//移交照片
					photoName = photoPath+"O"+regId+".jpg";
					if(MyFile.isExistFile(photoName)){
						byte[] photo = MyFile.readFile(photoName);
						uploadInfo.exchange.sendPhoto = new String(Base64.encode(photo));
					}
					
					//事故信息
					if(uploadInfo.car.accident.equals("1")){
						if(list != null)
							list.clear();
						list = db.query("T_ACCIDENT", null, "F_REG_ID=?", new String[]{regId}, null, null);
						if(list != null && list.size() > 0){
							uploadInfo.accident.regId = list.get(0).get("F_REG_ID");
							uploadInfo.accident.companyId = uploadInfo.car.companyId;
							uploadInfo.accident.accidentId = list.get(0).get("F_ACCIDENT_ID");
							uploadInfo.accident.manageUnit = list.get(0).get("F_MANAGE_UNIT");
							uploadInfo.accident.part = MyText.getBeforeStr(list.get(0).get("F_PART")," ");
							uploadInfo.accident.reporter = list.get(0).get("F_REPORTER");
							uploadInfo.accident.reportTime = list.get(0).get("F_REPORT_TIME");
							uploadInfo.accident.uploadTime = list.get(0).get("F_UPLOAD_TIME");
							uploadInfo.accident.comment = list.get(0).get("F_COMMENT");
							
							//事故信息照片
							photoName = photoPath+"A"+regId+".jpg";
							if(MyFile.isExistFile(photoName)){
								byte[] photo = MyFile.readFile(photoName);
								uploadInfo.accident.photo = new String(Base64.encode(photo));
							}
						}
					}
					
					//查控信息
					if(uploadInfo.car.suspect.equals("1")){
						if(list != null)
							list.clear();
						list = db.query("T_SUSPECT", null, "F_REG_ID=?", new String[]{regId}, null, null);
						if(list != null && list.size() > 0){
							uploadInfo.suspect.regId = list.get(0).get("F_REG_ID");
							uploadInfo.suspect.companyId = uploadInfo.car.companyId;
							uploadInfo.suspect.type = MyText.getBeforeStr(list.get(0).get("F_TYPE")," ");
							uploadInfo.suspect.reporter = list.get(0).get("F_REPORTER");
							uploadInfo.suspect.reportTime = list.get(0).get("F_REPORT_TIME");
							uploadInfo.suspect.uploadTime = list.get(0).get("F_UPLOAD_TIME");
							uploadInfo.suspect.comment = list.get(0).get("F_COMMENT");
						}
					}
					
					// The whole Gson JSON is Base64-encoded as one string. Returning from inside
					// try still runs the finally close.
					return Base64.encode(gons.toJson(uploadInfo));
				}
				
			}
			
		}finally{
			
			// Closes the database on every path after a successful open, including exceptions,
			// which then reach upload()'s catch.
			db.close();
		}

		return r;
	}

}
