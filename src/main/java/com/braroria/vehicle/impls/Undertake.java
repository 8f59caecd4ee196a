/*
 * Stores and retrieves registration records keyed by a registration id: it issues ids, writes one
 * car row plus its exchange, accident and suspect rows to vehicle.db3 in a single transaction, and
 * reads, rewrites or deletes them. Photo files follow the database. After a successful commit,
 * captured images are moved into a folder chosen by characters 13 to 20 of the id, under photo/ or
 * history/. getSavePhotoPath is what rebuilds that folder for reads and deletes. Each database
 * method gets a MySqlite instance by path, opens it and closes it in its finally block. Brand
 * names and region names come from the separate dic.db3 and region.db3 databases.
 */
package com.braroria.vehicle.impls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.vehicle.models.AccidentInfo;
import com.braroria.vehicle.models.CarInfo;
import com.braroria.vehicle.models.ExchangeInfo;
import com.braroria.vehicle.models.SuspectInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so all state lives in SharedPreferences, the three SQLite files and the photo
 * folders, and any instance behaves the same.
 */
public class Undertake {
	/**
	 * Builds an id from the company id, the current short date string, the device number and a
	 * three-digit counter kept in the "carid" preferences. The counter is advanced and committed
	 * before the id is returned, so an id that is never saved still uses up a number.
	 */
	public String createRegId(Context context){
		SharedPreferences sp = context.getSharedPreferences("carid", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();		
		// A missing key reads as 0, so the first id on a fresh install gets counter 1.
		int id = sp.getInt("id", 0)+1;
		// Wraps the counter so it runs 1 to 999 and 0 is never issued: a stored 999 becomes 1000
		// and is reset to 1.
		if (id>=1000) id = 1;
		edit.putInt("id", id);
		// commit() writes synchronously, so two ids built one after another never reuse the same
		// counter value through a pending write.
		edit.commit();
		// %03d pads the counter, so 7 becomes "007". Other code slices characters 13 to 20 of this
		// id for the photo folder and requires at least 24 characters, so changing the width of
		// any part shifts that slice.
		return String.format("%s%s%s%03d", Settings.getCompanyId(context),MyDateTime.getNowShort(false),Settings.getDeviceNum(context),id);
	}
	/**
	 * 判断是否已存在此登记序号
	 * @param strRegId 要判断的登记序号
	 * @return 存在返回true,否则返回false
	 */
	public boolean isExistCar(String strRegId){
		// Stays false for a null or blank id, when the database cannot be opened, or when the
		// query throws, so a false result does not separate "absent" from "lookup failed".
		boolean bResult = false;
		if(strRegId!= null && strRegId.trim().length()>0){
			MySqlite mySqlite = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
			if(mySqlite.open()){
				try {
					bResult = mySqlite.isExist( "T_CAR", "F_REG_ID", "F_REG_ID=?", new String[]{strRegId});
				} catch (Exception ex) {
					MyLog.e("Undertake->isExistCar()"+ ex.getMessage());
				}finally{
					mySqlite.close();
				}
			}
		}
		return bResult;
	}
	/**
	 * 添加车辆品牌
	 * @param brand 车辆品牌
	 */
	public void addBrand(String brand) {
		if (brand != null && brand.trim().length() > 0) {
			MySqlite mySqlite = MySqlite.getInstance("HDVehicle/database/dic.db3");
			if (mySqlite.open()) {
				try {
					// Duplicate names are skipped, so calling this once per save keeps each brand
					// only once.
					if(!mySqlite.isExist("T_Brand", "F_NAME", "F_NAME=?", new String[]{brand})){
						int count = 0;
						// All names are read only to count them. The new row's F_ID is that count,
						// so with 5 brands stored the new one gets F_ID "5".
						List<Map<String, String>> mapList = mySqlite.query("T_Brand", new String[]{"F_NAME"}, null, null, "F_ID ASC", null);
						if(mapList != null){
							count = mapList.size();
						}
						mySqlite.clearValues();
						mySqlite.setValue("F_NAME", brand);
						mySqlite.setValue("F_ID", Integer.toString(count));
						mySqlite.insert("T_Brand");
					}
				} catch (Exception ex) {
					// Failures are logged only; callers get no result and the registration that
					// triggered the call is unaffected.
					MyLog.e("Undertake->addBrand()" + ex.getMessage());
				} finally {
					mySqlite.close();
				}
			}
		}
	}
	/**
	 * 获取区域地址
	 * @param regionId 区域编码
	 * @return 区域地址
	 */
	public String getAddress(String regionId) {
        List<Map<String, String>> mapList = null;
        // Stays null only when region.db3 cannot be opened. A valid-length code with no match
        // returns "" instead.
        String myretVal = null;
        // Only codes whose trimmed length is exactly 6 are looked up; other lengths fall to the
        // else branch and return "".
        if (regionId != null && regionId.trim().length()==6) {
	        MySqlite mySqlite = MySqlite.getInstance("HDVehicle/database/region.db3");
	        if (mySqlite.open()) {
	        	myretVal = "";	        	
	        	try {
	        		mapList = mySqlite.query("T_Region", new String[]{"F_NAME"}, "F_ID=?", new String[]{regionId},null,null);
	        		if(mapList != null && mapList.size() >0){
	        			myretVal = mapList.get(0).get("F_NAME");
	        		}else{
	        			// The fallback widens the code step by step. For "440305" it tries
	        			// "440305", then "440300", then "440000", and returns the first name
	        			// found.
	        			mapList = mySqlite.query("T_Region", new String[]{"F_NAME"}, "F_ID=?", new String[]{regionId.substring(0, 4)+"00"},null,null);
	        			if(mapList != null && mapList.size() >0){
	        				myretVal = mapList.get(0).get("F_NAME");
	        			}else{
	        				mapList = mySqlite.query("T_Region", new String[]{"F_NAME"}, "F_ID=?", new String[]{regionId.substring(0, 2)+"0000"},null,null);
	        				if(mapList != null && mapList.size() >0){
	        					myretVal = mapList.get(0).get("F_NAME");
	        				}
	        			}
	        		}
				} catch (Exception ex) {
					MyLog.e("Undertake->getAddress()" + ex.getMessage());
				} finally {
					mySqlite.close();
				}
			}
        }else{
        	myretVal = "";
        }
		return myretVal;
    }
	/**
	 * 添加车辆承接登记到数据库
	 * @param carInfo 车辆承接信息
	 * @param exchangeInfo　换领补发信息
	 * @param accidentInfo　事故信息
	 * @param suspectInfo　嫌疑信息
	 */
	public boolean addUndertake(CarInfo carInfo, ExchangeInfo exchangeInfo,AccidentInfo accidentInfo,SuspectInfo suspectInfo){
		boolean bResult = false;
		// accidentInfo and suspectInfo may be null when the matching flag in carInfo is not "1",
		// because they are only read under that flag.
		if(carInfo != null && exchangeInfo != null){
			// The SD root is read once and reused for every photo move below.
			String strSdPath = MyFile.getSDPath();
			MySqlite mySqlite = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
			if(mySqlite.open()){
				try {
					// All inserts share this transaction. Each later insert runs only while
					// bResult is still true, so the first failed insert skips the remaining
					// inserts and the commit.
					mySqlite.beginTransaction();	//事务开始
					//保存车辆基本信息
					mySqlite.clearValues();
					mySqlite.setValue("F_REG_ID", carInfo.regId);
					mySqlite.setValue("F_OWNER", carInfo.owner);
					mySqlite.setValue("F_CAR_ID", carInfo.carId);
					mySqlite.setValue("F_VIN", carInfo.vin);
					mySqlite.setValue("F_ENGINE_ID", carInfo.engineId);
					mySqlite.setValue("F_TYPE", carInfo.type);
					mySqlite.setValue("F_BRAND", carInfo.brand);
					mySqlite.setValue("F_COLOR", carInfo.color);					
					mySqlite.setValue("F_ACCIDENT", carInfo.accident);
					mySqlite.setValue("F_SUSPECT", carInfo.suspect);
					mySqlite.setValue("F_IS_TAKE", carInfo.isTake);
					mySqlite.setValue("F_TAKE_TIME", carInfo.takeTime);				
					mySqlite.setValue("F_IS_UPLOAD", carInfo.isUpload);
					mySqlite.setValue("F_UPLOAD_TIME", carInfo.uploadTime);
					bResult = mySqlite.insert("T_CAR");
					if(bResult){
						//保存换领补发信息
						mySqlite.clearValues();
						mySqlite.setValue("F_REG_ID", exchangeInfo.regId);
						mySqlite.setValue("F_SEND_CARD_TYPE", exchangeInfo.sendCardType);
						mySqlite.setValue("F_SEND_CARD_ID",exchangeInfo.sendCardId);
						mySqlite.setValue("F_SEND_SEX", exchangeInfo.sendSex);						
						mySqlite.setValue("F_SEND_TIME", exchangeInfo.sendTime);						
						mySqlite.setValue("F_SEND_OPERATOR", exchangeInfo.sendOperator);
						mySqlite.setValue("F_SEND_TYPE", exchangeInfo.sendType);					
						mySqlite.setValue("F_SEND_NATIONALITY", exchangeInfo.sendNationality);					
						mySqlite.setValue("F_SEND_TEL", exchangeInfo.sendTel);					
						mySqlite.setValue("F_SEND_RECEIVE_ORG", exchangeInfo.sendReceiveOrg);						
						mySqlite.setValue("F_SEND_BIRTHDAY", exchangeInfo.sendBirthday);
						// sendType must be non-null, since equals is called on it. For "0" the
						// local name, region and address are stored. For "1" the foreign-name,
						// visa and entry fields are stored. Any other value leaves every name
						// field unset.
						if(exchangeInfo.sendType.equals("0")){
							mySqlite.setValue("F_SEND_NAME", exchangeInfo.sendName);
							mySqlite.setValue("F_SEND_REGION", exchangeInfo.sendRegion);
							mySqlite.setValue("F_SEND_ADDRESS", exchangeInfo.sendAddress);
						}else if(exchangeInfo.sendType.equals("1")){
							// Surname and given name are joined with no separator, so "SMITH" and
							// "JOHN" become "SMITHJOHN".
							mySqlite.setValue("F_SEND_NAME", exchangeInfo.sendEnSurname+ exchangeInfo.sendEnName);
							mySqlite.setValue("F_SEND_EN_SURNAME", exchangeInfo.sendEnSurname);
							mySqlite.setValue("F_SEND_EN_NAME",exchangeInfo.sendEnName);							
							mySqlite.setValue("F_SEND_VISETYPE", exchangeInfo.sendViseType);
							mySqlite.setValue("F_SEND_VISENUM",exchangeInfo.sendVisenNum);
							mySqlite.setValue("F_SEND_STAYDATE", exchangeInfo.sendStayDate);
							mySqlite.setValue("F_SEND_ENTRYDATE", exchangeInfo.sendEntryDate);
							mySqlite.setValue("F_SEND_ENTRYPORT", exchangeInfo.sendEntryPort);
							mySqlite.setValue("F_SEND_STAYWHY", exchangeInfo.sendStayWhy);
						}
						bResult = mySqlite.insert("T_EXCHANGE");
					}
					// carInfo.accident and carInfo.suspect must be non-null; an exception here
					// lands in the catch block and the method returns false.
					if(bResult && carInfo.accident.equals("1")){
						//保存车辆事故信息						
						mySqlite.clearValues();
						mySqlite.setValue("F_REG_ID", accidentInfo.regId);
						mySqlite.setValue("F_ACCIDENT_ID", accidentInfo.accidentId);
						mySqlite.setValue("F_MANAGE_UNIT", accidentInfo.manageUnit);
						mySqlite.setValue("F_PART", accidentInfo.part);
						mySqlite.setValue("F_REPORTER", accidentInfo.reporter);
						mySqlite.setValue("F_REPORT_TIME", accidentInfo.reportTime);
						mySqlite.setValue("F_UPLOAD_TIME", accidentInfo.uploadTime);
						mySqlite.setValue("F_COMMENT", accidentInfo.comment);
						bResult = mySqlite.insert("T_ACCIDENT");
					}
					if(bResult && carInfo.suspect.equals("1")){
						//保存车辆嫌疑信息
						mySqlite.clearValues();
						mySqlite.setValue("F_REG_ID", suspectInfo.regId);
						mySqlite.setValue("F_TYPE", suspectInfo.type);
						mySqlite.setValue("F_REPORTER", suspectInfo.reporter);
						mySqlite.setValue("F_REPORT_TIME", suspectInfo.reportTime);
						mySqlite.setValue("F_UPLOAD_TIME", suspectInfo.uploadTime);
						mySqlite.setValue("F_COMMENT", suspectInfo.comment);
						bResult = mySqlite.insert("T_SUSPECT");
					}
					// The commit result becomes the return value, so true means every required row
					// was inserted and committed.
					if(bResult){
						bResult = mySqlite.commitTransaction();	//提交事务					
					}	
					// Files are moved only after the commit succeeds, so a failed save leaves the
					// captured images where they were and the same paths can be submitted again.
					if(bResult){	//如果车辆信息保存成功
						if(carInfo.photo != null && carInfo.photo.length() > 0){
							// The target folder is the SD root plus HDVehicle/photo/ plus
							// characters 13 to 20 of the id, created on demand. Each photo block
							// takes the id from its own object, so differing ids on carInfo,
							// exchangeInfo or accidentInfo would send files to different folders.
							String strPhotoPath = String.format("%s%s%s%s", strSdPath,"HDVehicle/photo/",carInfo.regId.subSequence(13, 21),File.separator);
							if (!MyFile.isExistPath(strPhotoPath)) {
								MyFile.createDirectory(strPhotoPath);
							}
							// A source path that no longer exists is skipped silently. The result
							// of moveFile is not checked, so a failed move does not change the
							// returned true.
							if (MyFile.isExistFile(carInfo.photo)) {								
								String strPhotoPath2 = String.format("%s%s.jpg", strPhotoPath, "C"+ carInfo.regId);
								MyFile.moveFile(carInfo.photo, strPhotoPath2);
							}
						}
						if(carInfo.photo1 != null && carInfo.photo1.length() > 0){
							String strPhotoPath = String.format("%s%s%s%s", strSdPath,"HDVehicle/photo/",carInfo.regId.subSequence(13, 21),File.separator);
							if (!MyFile.isExistPath(strPhotoPath)) {
								MyFile.createDirectory(strPhotoPath);
							}
							if (MyFile.isExistFile(carInfo.photo1)) {								
								// Extra car photos add a suffix after the id: C<regId>1.jpg here
								// and C<regId>2.jpg for the next one.
								String strPhotoPath2 = String.format("%s%s.jpg", strPhotoPath, "C"+ carInfo.regId +"1");
								MyFile.moveFile(carInfo.photo1, strPhotoPath2);
							}
						}
						if(carInfo.photo2 != null && carInfo.photo2.length() > 0){
							String strPhotoPath = String.format("%s%s%s%s", strSdPath,"HDVehicle/photo/",carInfo.regId.subSequence(13, 21),File.separator);
							if (!MyFile.isExistPath(strPhotoPath)) {
								MyFile.createDirectory(strPhotoPath);
							}
							if (MyFile.isExistFile(carInfo.photo2)) {								
								String strPhotoPath2 = String.format("%s%s.jpg", strPhotoPath, "C"+ carInfo.regId +"2");
								MyFile.moveFile(carInfo.photo2, strPhotoPath2);
							}
						}
						if(exchangeInfo.sendPhoto != null && exchangeInfo.sendPhoto.length() > 0){
							String strPhotoPath = String.format("%s%s%s%s", strSdPath,"HDVehicle/photo/",exchangeInfo.regId.subSequence(13, 21),File.separator);
							if (!MyFile.isExistPath(strPhotoPath)) {
								MyFile.createDirectory(strPhotoPath);
							}
							if (MyFile.isExistFile(exchangeInfo.sendPhoto)) {								
								// The person photo uses prefix O, which is one of the five names
								// deletePhoto removes.
								String strPhotoPath2 = String.format("%s%s.jpg", strPhotoPath, "O"+ exchangeInfo.regId);
								MyFile.moveFile(exchangeInfo.sendPhoto, strPhotoPath2);
							}
						}
						// The accident photo (prefix A) is moved only when the accident flag is
						// "1", matching the condition under which its row was inserted.
						if(carInfo.accident.equals("1") && accidentInfo.photo != null && accidentInfo.photo.length() > 0){
							String strPhotoPath = String.format("%s%s%s%s", strSdPath,"HDVehicle/photo/",accidentInfo.regId.subSequence(13, 21),File.separator);
							if (!MyFile.isExistPath(strPhotoPath)) {
								MyFile.createDirectory(strPhotoPath);
							}
							if (MyFile.isExistFile(accidentInfo.photo)) {								
								String strPhotoPath2 = String.format("%s%s.jpg", strPhotoPath, "A"+ accidentInfo.regId);
								MyFile.moveFile(accidentInfo.photo, strPhotoPath2);
							}
						}
						MyLog.v("车辆承接登记成功,登记序号:" + carInfo.regId+",车牌号码:"+ carInfo.carId);
					}else{
						MyLog.v("车辆承接登记失败,登记序号:" + carInfo.regId+",车牌号码:"+ carInfo.carId);
					}
				} catch (Exception ex) {
					// An exception thrown during the photo moves also returns false, even though
					// the rows were already committed at that point.
					bResult = false;
					MyLog.e("Undertake->addUndertake()" + ex.getMessage());
				} finally {
					// Runs on every path: after a commit, after a skipped commit, and after an
					// exception.
					mySqlite.endTransaction();	//事务结束
					mySqlite.close();
					// Runs after the database is closed, whether or not the save succeeded, and
					// opens dic.db3 itself. The brand dictionary can therefore gain a name from a
					// registration that failed.
					addBrand(carInfo.brand);
				}
			}
		}
		return bResult;
	}

	/**
	 * 删除车辆承接信息
	 * @param strRegId 要删除的记录登记序号
	 * @param isUploaded 是否已经上传
	 * @return 删除成功返回true,否则返回false
	 */
	public boolean deleteUndertake(String strRegId, boolean isUploaded){
		boolean bResult = false;
		// strRegId is not checked for null or length before it is bound into the deletes.
		MySqlite mySqlite = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		if(mySqlite.open()){
			try {
				// The four deletes share one transaction and run in order car, exchange, accident,
				// suspect, each only while the previous one succeeded.
				mySqlite.beginTransaction();
				int n = mySqlite.delete("T_CAR", "F_REG_ID=?", new String[]{strRegId});
				// n >= 0 counts zero matched rows as success, so an id with no accident or suspect
				// rows, or no rows at all, still commits and returns true.
				if(n >=0){
					bResult = true;
				}else{
					bResult = false;
				}			
				if(bResult){
					n = mySqlite.delete("T_EXCHANGE", "F_REG_ID=?", new String[]{strRegId});
					if(n >=0){
						bResult = true;
					}else{
						bResult = false;
					}	
				}
				if(bResult){
					n = mySqlite.delete("T_ACCIDENT", "F_REG_ID=?", new String[]{strRegId});
					if(n >=0){
						bResult = true;
					}else{
						bResult = false;
					}	
				}
				if(bResult){
					n = mySqlite.delete("T_SUSPECT", "F_REG_ID=?", new String[]{strRegId});
					if(n >=0){
						bResult = true;
					}else{
						bResult = false;
					}	
				}
				if(bResult){
					bResult = mySqlite.commitTransaction();
				}
				if(bResult){	//删除记录成功					
					// Photos are removed only after the commit. isUploaded chooses between the
					// history/ and photo/ folders, and deletePhoto ignores ids shorter than 24
					// characters.
					deletePhoto(strRegId, isUploaded);	//删除照片					
					MyLog.v("车辆承接信息删除成功,登记序号:" + strRegId);
				}else{
					MyLog.v("车辆承接信息删除失败,登记序号:" + strRegId);
				}					
			} catch (Exception ex) {
				// Unlike addUndertake, this catch block leaves bResult unchanged, so an exception
				// raised after a successful commit still returns true.
				MyLog.e("Undertake->deleteUndertake()" + ex.getMessage());
			}finally{
				mySqlite.endTransaction();
				mySqlite.close();
			}
		}
		return bResult;
	}

	/**
	 * 删除照片文件
	 * @param regId 车辆登记序号
	 */
	public void deletePhoto(String regId, boolean isUpload){
		// The 24-character minimum also covers getSavePhotoPath, which needs at least 21
		// characters for its slice. The five names deleted here match the ones the add and modify
		// methods create: C, C…1, C…2, O and A.
		if(regId != null && regId.trim().length() >=24){			
			//删除车辆
			String strPhoto = String.format("%s%s.jpg", getSavePhotoPath(regId, isUpload), "C"+regId);
			MyFile.deleteFile(strPhoto);
			//删除车辆1
			String strPhoto1 = String.format("%s%s.jpg", getSavePhotoPath(regId, isUpload), "C"+regId +"1");
			MyFile.deleteFile(strPhoto1);
			//删除车辆2
			String strPhoto2 = String.format("%s%s.jpg", getSavePhotoPath(regId, isUpload), "C"+regId +"2");
			MyFile.deleteFile(strPhoto2);
			//删除车主照片
			strPhoto = String.format("%s%s.jpg", getSavePhotoPath(regId, isUpload), "O"+regId);
			MyFile.deleteFile(strPhoto);
			//删除事故照片
			strPhoto = String.format("%s%s.jpg", getSavePhotoPath(regId, isUpload), "A"+regId);
			MyFile.deleteFile(strPhoto);
		}			
	}
	/**
	 * 获取车辆承接登记列表内容
	 * @param strWhereClause 查询条件
	 * @param strWhereArgs　参数
	 * @param startRowIndex　开始行号
	 * @param count　取回记录条数
	 * @return　符合查询条件的记录 
	 */
	public List<Map<String,String>> getUndertakeList(String strWhereClause,String[] strWhereArgs, int startRowIndex, int count){
		List<Map<String,String>> mapList = null;
		MySqlite mySqlite = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		if(mySqlite.open()){
			try {
				// The limit string is "start,count", so startRowIndex 20 and count 10 give
				// "20,10": ten rows after skipping twenty, ordered by F_REG_ID descending. Only
				// these seven columns are returned. The result is null when the database cannot be
				// opened or the query throws.
				mapList = mySqlite.query("T_CAR", new String[]{"F_REG_ID", "F_CAR_ID", "F_OWNER", "F_BRAND" ,"F_IS_TAKE", "F_ACCIDENT", "F_SUSPECT"}, strWhereClause, strWhereArgs, "F_REG_ID DESC", startRowIndex+","+count);
			} catch (Exception ex) {
				MyLog.e("Undertake->getUndertakeList()"+ ex.getMessage());
			}finally{
				mySqlite.close();
			}
		}
		return mapList;
	}
	/**
	 * 根据车牌号码获取车辆信息
	 */
	public CarInfo getHistoryDetails(String strPlate){
		CarInfo carInfo = null;
		if(strPlate != null && strPlate.trim().length() > 0){
			MySqlite mySqlite = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
			if(mySqlite.open()){
				try {
					// Only the first row with this plate is used; no order is given, so when
					// several rows share a plate, which one is used is up to the query.
					List<Map<String,String>> mapList = mySqlite.query("T_CAR", null, "F_CAR_ID=?", new String[]{strPlate}, null, null);
					if(mapList != null && mapList.size() > 0){
						carInfo = new CarInfo();
						carInfo.regId = mapList.get(0).get("F_REG_ID");
						carInfo.owner = mapList.get(0).get("F_OWNER");
						carInfo.carId = mapList.get(0).get("F_CAR_ID");
						carInfo.vin = mapList.get(0).get("F_VIN");
						carInfo.engineId = mapList.get(0).get("F_ENGINE_ID");
						carInfo.type = mapList.get(0).get("F_TYPE");
						carInfo.brand = mapList.get(0).get("F_BRAND");
						carInfo.color = mapList.get(0).get("F_COLOR");
						carInfo.accident = mapList.get(0).get("F_ACCIDENT");
						carInfo.suspect = mapList.get(0).get("F_SUSPECT");
						carInfo.isTake = mapList.get(0).get("F_IS_TAKE");
						carInfo.takeTime = mapList.get(0).get("F_TAKE_TIME");
						carInfo.isUpload = mapList.get(0).get("F_IS_UPLOAD");
						carInfo.uploadTime = mapList.get(0).get("F_UPLOAD_TIME");
						// F_IS_UPLOAD "0" selects photo/ and any other value selects history/. If
						// the value is null, or the id is shorter than 21 characters, the
						// exception is caught after carInfo was created, so a partly filled object
						// is returned with no photo paths.
						String strPath = getSavePhotoPath(carInfo.regId, !carInfo.isUpload.equals("0"));
						// The paths are built without checking that the files exist, so callers
						// must check before loading them.
						carInfo.photo =  String.format("%s%s.jpg", strPath,"C"+carInfo.regId);
						carInfo.photo1 =  String.format("%s%s.jpg", strPath,"C"+carInfo.regId + "1");
						carInfo.photo2 =  String.format("%s%s.jpg", strPath,"C"+carInfo.regId + "2");
					}
				} catch (Exception ex) {
					MyLog.e("Undertake->getHistoryDetails()"+ ex.getMessage());
				}finally{
					mySqlite.close();
				}
			}
		}
		return carInfo;
	}
	/**
	 * 获取车辆承接登记信息
	 * @param strRegId 要获取的记录登记序号
	 * @return	车辆承接登记信息
	 */
	public CarInfo getUndertakeCarDetail(String strRegId){
		CarInfo carInfo = null;
		MySqlite mySqlite = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		if(mySqlite.open()){
			try {		
				// Fills only the database columns and leaves the photo fields unset, unlike
				// getHistoryDetails; an unknown id returns null.
				List<Map<String,String>> mapList = mySqlite.query("T_CAR", null, "F_REG_ID=?", new String[]{strRegId}, null, null);
				if(mapList != null && mapList.size() > 0){
					carInfo = new CarInfo();
					carInfo.regId = mapList.get(0).get("F_REG_ID");
					carInfo.owner = mapList.get(0).get("F_OWNER");
					carInfo.carId = mapList.get(0).get("F_CAR_ID");
					carInfo.vin = mapList.get(0).get("F_VIN");
					carInfo.engineId = mapList.get(0).get("F_ENGINE_ID");
					carInfo.type = mapList.get(0).get("F_TYPE");
					carInfo.brand = mapList.get(0).get("F_BRAND");
					carInfo.color = mapList.get(0).get("F_COLOR");
					carInfo.accident = mapList.get(0).get("F_ACCIDENT");
					carInfo.suspect = mapList.get(0).get("F_SUSPECT");
					carInfo.isTake = mapList.get(0).get("F_IS_TAKE");
					carInfo.takeTime = mapList.get(0).get("F_TAKE_TIME");
					carInfo.isUpload = mapList.get(0).get("F_IS_UPLOAD");
					carInfo.uploadTime = mapList.get(0).get("F_UPLOAD_TIME");
				}
			} catch (Exception ex) {
				MyLog.e("Undertake->getUndertakeCarDetail()"+ ex.getMessage());
			}finally{
				mySqlite.close();
			}
		}
		return carInfo;
	}
	/**
	 * 获取车辆换领补发登记信息
	 * @param strRegId 要获取的记录登记序号
	 * @return	车辆换领补发登记信息
	 */
	public ExchangeInfo getUndertakeExchangeDetail(String strRegId){
		// The result is named ex, so the catch variable is named ex2 to avoid a clash.
		ExchangeInfo ex = null;
		MySqlite mySqlite = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		if(mySqlite.open()){
			try {
				List<Map<String,String>> mapList = mySqlite.query("T_EXCHANGE", null, "F_REG_ID=?", new String[]{strRegId}, null, null);
				if(mapList != null && mapList.size() > 0){
					ex = new ExchangeInfo();
					// "0" reads the local name and address fields; any other value reads the
					// foreign fields, not only "1". A null F_SEND_TYPE throws after ex was
					// created, so an empty ExchangeInfo is returned instead of null.
					if(mapList.get(0).get("F_SEND_TYPE").equals("0")){
						ex.sendName = mapList.get(0).get("F_SEND_NAME");	//姓名
						ex.sendRegion = mapList.get(0).get("F_SEND_REGION");	//区域地址
						ex.sendAddress = mapList.get(0).get("F_SEND_ADDRESS");	//详细地址
					}else{
						ex.sendEnSurname = mapList.get(0).get("F_SEND_EN_SURNAME");	//英文姓
						ex.sendEnName = mapList.get(0).get("F_SEND_EN_NAME");	//英文名
						ex.sendViseType = mapList.get(0).get("F_SEND_VISETYPE");	//签证类型
						ex.sendVisenNum = mapList.get(0).get("F_SEND_VISENUM");	//签证号
						ex.sendStayDate = mapList.get(0).get("F_SEND_STAYDATE");	//停留截止日期
						ex.sendEntryDate = mapList.get(0).get("F_SEND_ENTRYDATE");	//入境日期
						ex.sendEntryPort = mapList.get(0).get("F_SEND_ENTRYPORT");	//入境口岸
						ex.sendStayWhy = mapList.get(0).get("F_SEND_STAYWHY");	//停留事由
					}
					ex.sendBirthday = mapList.get(0).get("F_SEND_BIRTHDAY");	//出生日期
					ex.sendNationality = mapList.get(0).get("F_SEND_NATIONALITY");	//国籍
					
					ex.regId = mapList.get(0).get("F_REG_ID");	//登记序号
					ex.sendCardType = mapList.get(0).get("F_SEND_CARD_TYPE");	//证件类型
					ex.sendCardId = mapList.get(0).get("F_SEND_CARD_ID");	//证件号码
					ex.sendSex = mapList.get(0).get("F_SEND_SEX");	//性别
					
					ex.sendType = mapList.get(0).get("F_SEND_TYPE");	//交验人员类型			
					ex.sendTel = mapList.get(0).get("F_SEND_TEL");	//交验人电话
					
					ex.sendTime = mapList.get(0).get("F_SEND_TIME");	//经办时间
					ex.sendOperator = mapList.get(0).get("F_SEND_OPERATOR");	//经办人
				}
			} catch (Exception ex2) {
				MyLog.e("Undertake->getUndertakeExchangeDetail()"+ ex2.getMessage());
			}finally{
				mySqlite.close();
			}
		}
		return ex;
	}
	/**
	 * 获取车辆事故登记信息
	 * @param strRegId 要获取的记录登记序号
	 * @return	车辆事故登记信息
	 */
	public AccidentInfo getUndertakeAccidentDetail(String strRegId){
		AccidentInfo accident = null;
		MySqlite mySqlite = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		if(mySqlite.open()){
			try {
				// Only the first matching row is read. The result is null when there is no row,
				// the database cannot be opened, or the query throws; the photo field is never
				// filled here.
				List<Map<String,String>> mapList = mySqlite.query("T_ACCIDENT", null, "F_REG_ID=?", new String[]{strRegId}, null, null);
				if(mapList != null && mapList.size() > 0){
					accident = new AccidentInfo();
					accident.regId = mapList.get(0).get("F_REG_ID");	//登记序号
					accident.accidentId = mapList.get(0).get("F_ACCIDENT_ID");
					accident.manageUnit = mapList.get(0).get("F_MANAGE_UNIT");
					accident.part = mapList.get(0).get("F_PART");
					accident.reporter = mapList.get(0).get("F_REPORTER");
					accident.reportTime = mapList.get(0).get("F_REPORT_TIME");
					accident.uploadTime = mapList.get(0).get("F_UPLOAD_TIME");
					accident.comment = mapList.get(0).get("F_COMMENT");
				}
			} catch (Exception ex) {
				MyLog.e("Undertake->getUndertakeAccidentDetail()"+ ex.getMessage());
			}finally{
				mySqlite.close();
			}
		}
		return accident;
	}
	/**
	 * 获取车辆嫌疑信息
	 * @param strRegId 要获取的记录登记序号
	 * @return	车辆嫌疑登记信息
	 */
	public SuspectInfo getUndertakeSuspectDetail(String strRegId){
		SuspectInfo suspect= null;
		MySqlite mySqlite = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		if(mySqlite.open()){
			try {
				// Mirrors getUndertakeAccidentDetail: first matching row only, null when absent or
				// on failure.
				List<Map<String,String>> mapList = mySqlite.query("T_SUSPECT", null, "F_REG_ID=?", new String[]{strRegId}, null, null);
				if(mapList != null && mapList.size() > 0){
					suspect = new SuspectInfo();				
					suspect.regId = mapList.get(0).get("F_REG_ID");
					suspect.type = mapList.get(0).get("F_TYPE");
					suspect.reporter = mapList.get(0).get("F_REPORTER");
					suspect.reportTime = mapList.get(0).get("F_REPORT_TIME");
					suspect.uploadTime = mapList.get(0).get("F_UPLOAD_TIME");
					suspect.comment = mapList.get(0).get("F_COMMENT");
				}
			} catch (Exception ex) {
				MyLog.e("Undertake->getUndertakeSuspectDetail()"+ ex.getMessage());
			}finally{
				mySqlite.close();
			}
		}
		return suspect;
	}
	/**
	 * 修改车辆承接信息到数据库
	 * @param carInfo 车辆基本信息
	 * @param exchangeInfo 车辆交验信息
	 * @param suspectInfo 车辆嫌疑信息
	 */
	public boolean modifyUndertake(CarInfo carInfo, ExchangeInfo exchangeInfo, AccidentInfo accidentInfo,SuspectInfo suspectInfo){
		boolean bResult = false;
		// Like addUndertake, accidentInfo and suspectInfo are read only when their flags are "1",
		// so they may be null otherwise.
		if(carInfo != null && exchangeInfo != null){
			String strSdPath = MyFile.getSDPath();			
			MySqlite mySqlite = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
			if(mySqlite.open()){				
				try {
					mySqlite.beginTransaction();	//事务开始
					//保存车辆基本信息					
					mySqlite.clearValues();				
					// F_REG_ID and the take and upload columns are not set, so the update leaves
					// those stored values unchanged.
					mySqlite.setValue("F_OWNER", carInfo.owner);
					mySqlite.setValue("F_CAR_ID", carInfo.carId);
					mySqlite.setValue("F_VIN", carInfo.vin);
					mySqlite.setValue("F_ENGINE_ID", carInfo.engineId);
					mySqlite.setValue("F_TYPE", carInfo.type);
					mySqlite.setValue("F_BRAND", carInfo.brand);
					mySqlite.setValue("F_COLOR", carInfo.color);					
					mySqlite.setValue("F_ACCIDENT", carInfo.accident);
					mySqlite.setValue("F_SUSPECT", carInfo.suspect);
					// n >= 0 counts zero updated rows as success, so modifying an id that has no
					// car row still continues and can commit.
					int n = mySqlite.update("T_CAR", "F_REG_ID=?", new String[]{carInfo.regId});
					if(n >=0){
						bResult = true;
					}else{
						bResult = false;
					}
					if(bResult){
						//保存换领补发信息
						mySqlite.clearValues();						
						// Unlike the insert, every person field is written whatever the sendType
						// is, so switching the type overwrites both groups. F_SEND_TIME,
						// F_SEND_OPERATOR and F_SEND_RECEIVE_ORG are not part of the update.
						mySqlite.setValue("F_SEND_CARD_TYPE", exchangeInfo.sendCardType);
						mySqlite.setValue("F_SEND_CARD_ID",exchangeInfo.sendCardId);
						mySqlite.setValue("F_SEND_SEX", exchangeInfo.sendSex);
						mySqlite.setValue("F_SEND_TYPE", exchangeInfo.sendType);					
						mySqlite.setValue("F_SEND_NATIONALITY", exchangeInfo.sendNationality);					
						mySqlite.setValue("F_SEND_TEL", exchangeInfo.sendTel);						
						mySqlite.setValue("F_SEND_BIRTHDAY", exchangeInfo.sendBirthday);
						mySqlite.setValue("F_SEND_REGION", exchangeInfo.sendRegion);
						mySqlite.setValue("F_SEND_ADDRESS", exchangeInfo.sendAddress);
						mySqlite.setValue("F_SEND_EN_SURNAME", exchangeInfo.sendEnSurname);
						mySqlite.setValue("F_SEND_EN_NAME",exchangeInfo.sendEnName);							
						mySqlite.setValue("F_SEND_VISETYPE", exchangeInfo.sendViseType);
						mySqlite.setValue("F_SEND_VISENUM",exchangeInfo.sendVisenNum);
						mySqlite.setValue("F_SEND_STAYDATE", exchangeInfo.sendStayDate);
						mySqlite.setValue("F_SEND_ENTRYDATE", exchangeInfo.sendEntryDate);
						mySqlite.setValue("F_SEND_ENTRYPORT", exchangeInfo.sendEntryPort);
						mySqlite.setValue("F_SEND_STAYWHY", exchangeInfo.sendStayWhy);
						if(exchangeInfo.sendType.equals("0")){
							mySqlite.setValue("F_SEND_NAME", exchangeInfo.sendName);
						}else if(exchangeInfo.sendType.equals("1")){
							mySqlite.setValue("F_SEND_NAME", exchangeInfo.sendEnSurname+ exchangeInfo.sendEnName);
						}
						// The row is matched on carInfo.regId, not exchangeInfo.regId.
						n = mySqlite.update("T_EXCHANGE", "F_REG_ID=?", new String[]{carInfo.regId});
						if(n >=0){
							bResult = true;
						}else{
							bResult = false;
						}
					}
					if(bResult && carInfo.accident.equals("1")){
						//保存车辆事故信息						
						mySqlite.clearValues();						
						mySqlite.setValue("F_ACCIDENT_ID", accidentInfo.accidentId);
						mySqlite.setValue("F_MANAGE_UNIT", accidentInfo.manageUnit);
						mySqlite.setValue("F_PART", accidentInfo.part);
						mySqlite.setValue("F_COMMENT", accidentInfo.comment);
						// This is an insert-or-update. The four shared fields are set first. A new
						// row also receives the id, reporter, report time and upload time, while
						// an existing row keeps its stored values for those fields.
						if(!mySqlite.isExist("T_ACCIDENT", "F_REG_ID", "F_REG_ID=?", new String[]{carInfo.regId})){	//不存在
							mySqlite.setValue("F_REG_ID", accidentInfo.regId);
							mySqlite.setValue("F_REPORTER", accidentInfo.reporter);
							mySqlite.setValue("F_REPORT_TIME", accidentInfo.reportTime);
							mySqlite.setValue("F_UPLOAD_TIME", accidentInfo.uploadTime);							
							bResult = mySqlite.insert("T_ACCIDENT");
						}else{
							n = mySqlite.update("T_ACCIDENT", "F_REG_ID=?", new String[]{carInfo.regId});
							if(n >=0){
								bResult = true;
							}else{
								bResult = false;
							}
						}						
					}else if(bResult){
						// When the accident flag is not "1", any existing accident row is removed,
						// and its photo is deleted from the "photo" folder after the commit.
						if(mySqlite.isExist("T_ACCIDENT", "F_REG_ID", "F_REG_ID=?", new String[]{carInfo.regId})){
							n = mySqlite.delete("T_ACCIDENT", "F_REG_ID=?", new String[]{carInfo.regId});
							if(n >=0){
								bResult = true;
							}else{
								bResult = false;
							}	
						}
					}
					if(bResult && carInfo.suspect.equals("1")){
						//保存车辆嫌疑信息						
						mySqlite.clearValues();						
						mySqlite.setValue("F_TYPE", suspectInfo.type);
						mySqlite.setValue("F_COMMENT", suspectInfo.comment);
						// Follows the same pattern as the accident row: type and comment always
						// change, while id, reporter and times are written only when the row is
						// new.
						if(mySqlite.isExist("T_SUSPECT", "F_REG_ID", "F_REG_ID=?", new String[]{carInfo.regId})){
							n = mySqlite.update("T_SUSPECT", "F_REG_ID=?", new String[]{carInfo.regId});
							if(n >=0){
								bResult = true;
							}else{
								bResult = false;
							}
						}else{	//不存在
							mySqlite.setValue("F_REG_ID", suspectInfo.regId);
							mySqlite.setValue("F_REPORTER", suspectInfo.reporter);
							mySqlite.setValue("F_REPORT_TIME", suspectInfo.reportTime);
							mySqlite.setValue("F_UPLOAD_TIME", suspectInfo.uploadTime);
							bResult = mySqlite.insert("T_SUSPECT");
						}
					}else if(bResult){
						// Clearing the suspect flag removes any existing suspect row inside the
						// same transaction.
						if(mySqlite.isExist("T_SUSPECT", "F_REG_ID", "F_REG_ID=?", new String[]{carInfo.regId})){
							n = mySqlite.delete("T_SUSPECT", "F_REG_ID=?", new String[]{carInfo.regId});
							if(n >=0){
								bResult = true;	
							}else{
								bResult = false;
							}
						}
					}
					if(bResult){
						// As in addUndertake, the photo steps below run only when every row step
						// and the commit have succeeded.
						bResult = mySqlite.commitTransaction();	//提交事务						
					}
					if(bResult){	//如果车辆信息更新成功					
						if(carInfo.photo != null && carInfo.photo.length() > 0){
							String strPhotoPath = String.format("%s%s%s%s", strSdPath,"HDVehicle/photo/",carInfo.regId.subSequence(13, 21),File.separator);
							if (!MyFile.isExistPath(strPhotoPath)) {
								MyFile.createDirectory(strPhotoPath);
							}
							if (MyFile.isExistFile(carInfo.photo)) {								
								String strPhotoPath2 = String.format("%s%s.jpg", strPhotoPath, "C"+ carInfo.regId);
								MyFile.moveFile(carInfo.photo, strPhotoPath2);
							}
						}
						if(carInfo.photo1 != null && carInfo.photo1.length() > 0){
							String strPhotoPath = String.format("%s%s%s%s", strSdPath,"HDVehicle/photo/",carInfo.regId.subSequence(13, 21),File.separator);
							if (!MyFile.isExistPath(strPhotoPath)) {
								MyFile.createDirectory(strPhotoPath);
							}
							if (MyFile.isExistFile(carInfo.photo1)) {								
								String strPhotoPath2 = String.format("%s%s.jpg", strPhotoPath, "C"+ carInfo.regId +"1");
								MyFile.moveFile(carInfo.photo1, strPhotoPath2);
							}
						}
						if(carInfo.photo2 != null && carInfo.photo2.length() > 0){
							String strPhotoPath = String.format("%s%s%s%s", strSdPath,"HDVehicle/photo/",carInfo.regId.subSequence(13, 21),File.separator);
							if (!MyFile.isExistPath(strPhotoPath)) {
								MyFile.createDirectory(strPhotoPath);
							}
							if (MyFile.isExistFile(carInfo.photo2)) {								
								String strPhotoPath2 = String.format("%s%s.jpg", strPhotoPath, "C"+ carInfo.regId +"2");
								MyFile.moveFile(carInfo.photo2, strPhotoPath2);
							}
						}
						if(exchangeInfo.sendPhoto != null && exchangeInfo.sendPhoto.length() > 0){
							String strPhotoPath = String.format("%s%s%s%s", strSdPath,"HDVehicle/photo/",exchangeInfo.regId.subSequence(13, 21),File.separator);
							if (!MyFile.isExistPath(strPhotoPath)) {
								MyFile.createDirectory(strPhotoPath);
							}
							if (MyFile.isExistFile(exchangeInfo.sendPhoto)) {								
								String strPhotoPath2 = String.format("%s%s.jpg", strPhotoPath, "O"+ exchangeInfo.regId);
								MyFile.moveFile(exchangeInfo.sendPhoto, strPhotoPath2);
							}
						}
						if(carInfo.accident.equals("1") && accidentInfo.photo != null && accidentInfo.photo.length() > 0){
							String strPhotoPath = String.format("%s%s%s%s", strSdPath,"HDVehicle/photo/",accidentInfo.regId.subSequence(13, 21),File.separator);
							if (!MyFile.isExistPath(strPhotoPath)) {
								MyFile.createDirectory(strPhotoPath);
							}
							if (MyFile.isExistFile(accidentInfo.photo)) {								
								String strPhotoPath2 = String.format("%s%s.jpg", strPhotoPath, "A"+ accidentInfo.regId);
								// The accident photo is copied here rather than moved, so its
								// source file stays in place; the other photos are moved.
								MyFile.copyFile(accidentInfo.photo, strPhotoPath2);
							}
						}
						if(!carInfo.accident.equals("1")){
							String strPhoto = String.format("%s%s.jpg", getSavePhotoPath(carInfo.regId, false), "A"+carInfo.regId);
							MyFile.deleteFile(strPhoto);
						}
						MyLog.v("车辆承接信息修改成功,登记序号:" + carInfo.regId+",车牌号码:"+ carInfo.carId);
					}else{
						MyLog.v("车辆承接信息修改失败,登记序号:" + carInfo.regId+",车牌号码:"+ carInfo.carId);
					}
				} catch (Exception ex) {
					// Any exception returns false, including one raised during file handling after
					// the commit.
					bResult = false;
					MyLog.e("Undertake->modifyUndertake()" + ex.getMessage());
				} finally {
					mySqlite.endTransaction();	//事务结束
					mySqlite.close();
					// As in addUndertake, the brand is recorded after close whether or not the
					// update succeeded.
					addBrand(carInfo.brand);
				}
			}
		}
		return bResult;
	}
	/**
	 * 获取照片
	 */
	public Bitmap getPhoto(String regId, boolean isHistory, String head, String photoType){
		// Returns null when the id is shorter than 24 characters, the file is missing, decoding
		// fails, or an exception is thrown.
		Bitmap bitmap = null;
		if(regId != null && regId.length() >=24){
			try {
				String strPhoto = getSavePhotoPath(regId, isHistory);
				// The file name is head + id + photoType + ".jpg". For example, head "C" with
				// photoType "1" gives C<regId>1.jpg, and an empty photoType gives the main photo.
				strPhoto = String.format("%s%s.jpg", strPhoto, head+regId+photoType);
				if(MyFile.isExistFile(strPhoto)){
					// decodeFile loads the image at full size with no sampling options.
					bitmap = BitmapFactory.decodeFile(strPhoto);
				}
			} catch (Exception ex) {
				MyLog.e("Undertake->getPhoto()" + ex.getMessage());
			} 
		}
		return bitmap;
	}
	/**
	 * isHistory selects history/ instead of photo/. subSequence(13, 21) takes the 8 characters at
	 * indexes 13 to 20, so a null id or one shorter than 21 characters throws; callers that need
	 * to avoid this check the length first.
	 */
	public String getSavePhotoPath(String regId, boolean isHistory){
		String strSdPath = MyFile.getSDPath();	
		String strPath = String.format("%s%s%s%s",strSdPath, isHistory ? "HDVehicle/history/" : "HDVehicle/photo/", regId.subSequence(13, 21),File.separator);
		return strPath;
	}
}
