/*
 * A facade that starts each upload or service task on its own new Thread with the shared Context
 * and Handler. It also reads vehicle.db3 for the next batch of record keys to pass to those tasks.
 * Each get*List method opens the database, reads at most Settings.getBatchUploadRowNum rows, and
 * closes it in finally. It returns null, never an empty list, when no rows match, the database
 * will not open, or the query fails before any row is added.
 */
package com.braroria.vehicle.impls;

import android.content.Context;
import android.os.Handler;

import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 信息采集外观类
 */
public class COM {

	private Context context = null;
	private Handler handler = null; 
	
	public COM(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 激活设备线程
	 */
	public void activeDevice(){
		(new Thread(new ActiveDevice(context,handler))).start();
	}
	
	/**
	 * 同步时间线程
	 */
	public void syncDateTime(){
		(new Thread(new SyncTime(context,handler))).start();
	}
	
	/**
	 * 上传计酬工上班记录
	 * @param uploadList
	 */
	public void uploadWorker(List<String> uploadList){
		(new Thread(new UploadWorker(context,handler,uploadList))).start();
	}
	
	/**
	 * 上传计酬工离场记录
	 * @param uploadList
	 */
	public void uploadLeave(List<String> uploadList){
		(new Thread(new UploadLeave(context,handler,uploadList))).start();
	}
	
	/**
	 * 上传进场车辆记录
	 * @param uploadList
	 */
	public void uploadCar(List<String> uploadList){
		(new Thread(new UploadCar(context,handler,uploadList))).start();
	}
	
	/**
	 * 上传连续抓拍记录
	 * @param uploadList
	 */
	public void uploadTake(List<String> uploadList){
		(new Thread(new UploadTake(context,handler,uploadList))).start();
	}
	
	/**
	 * 批量获得待上传计酬工信息路径名
	 * @return
	 */
	public List<String> getWorkerList(){
		List<String> uploadList=null;
		MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		if (db.open()) {
			try {
				// The batch size is passed as the LIMIT text, so a setting of 50 becomes "50" and
				// at most 50 keys come back.
				String limit = Integer.toString(Settings.getBatchUploadRowNum(context));
				// Only workers not yet uploaded (F_IS_UPLOAD "0") are read, lowest F_WORKER_ID
				// first.
				List<Map<String, String>> ret = db.query("T_WORKER", new String[] { "F_WORKER_ID" }, "F_IS_UPLOAD=?" , new String[] { "0" }, "F_WORKER_ID ASC", limit);
				if ((ret != null) && (ret.size() > 0)){
					uploadList = new ArrayList<String>();
					for(Map<String, String> map : ret){
						uploadList.add(map.get("F_WORKER_ID"));
					}
				}
			}catch(Exception x){ 
				MyLog.e("COM->getWorkerList()"+x.getMessage());
			}finally{
				db.close();
			}
		}
		return uploadList;
	}
	
	/**
	 * 批量获得待上传离场信息ID
	 * @return
	 */
	public List<String> getLeaveList(){
		List<String> uploadList=null;
		MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		if (db.open()) {
			try {
				String limit = Integer.toString(Settings.getBatchUploadRowNum(context));
				// There is no filter on T_LEAVE, so every row qualifies and the earliest F_DATE
				// rows come first.
				List<Map<String, String>> ret = db.query("T_LEAVE", new String[] { "F_CARD_ID" }, null, null, "F_DATE ASC", limit);
				if ((ret != null) && (ret .size() > 0)){
					uploadList = new ArrayList<String>();
					for(Map<String, String> map : ret){
						uploadList.add(map.get("F_CARD_ID"));
					}
				}
			}catch(Exception x){ 
				MyLog.e("COM->getLeaveList()"+x.getMessage());
			}finally{
				db.close();
			}
		}
		return uploadList;
	}
	
	/**
	 * 批量获得待上传进场车辆信息ID
	 * @return
	 */
	public List<String> getCarList(){
		List<String> uploadList=null;
		MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		if (db.open()) {
			try {
				String limit = Integer.toString(Settings.getBatchUploadRowNum(context));
				// Only car records not yet uploaded are read, lowest F_REG_ID first.
				List<Map<String, String>> ret = db.query("T_CAR", new String[] { "F_REG_ID" }, "F_IS_UPLOAD=?", new String[] { "0" }, "F_REG_ID ASC", limit);
				if ((ret != null) && (ret.size() > 0)){
					uploadList = new ArrayList<String>();
					for(Map<String, String> map : ret){
						uploadList.add(map.get("F_REG_ID"));
					}
				}
				
			}catch(Exception x){ 
				MyLog.e("COM->getCarList()"+x.getMessage());
			}finally{
				db.close();
			}
		}
		return uploadList;
	}
		
	/**
	 * 批量获得待上传连续抓拍记录
	 * @return
	 */
	public List<String> getTakeList(){
		List<String> uploadList=null;
		MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		if (db.open()) {
			try {
				String limit = Integer.toString(Settings.getBatchUploadRowNum(context));
				// Selects cars with a capture (F_IS_TAKE "1") whose capture is not yet uploaded
				// (F_TAKE_UPLOAD "0"), oldest capture first.
				List<Map<String, String>> ret = db.query("T_CAR", new String[] { "F_REG_ID", "F_IS_UPLOAD" }, "F_IS_TAKE=? AND F_TAKE_UPLOAD=?", new String[] { "1", "0" }, "F_TAKE_TIME ASC", limit);
				if ((ret != null) && (ret.size() > 0)){
					uploadList = new ArrayList<String>();
					for(Map<String, String> map : ret){
						// The key is prefixed "U" when the car record itself is already uploaded
						// and "N" otherwise; for example, F_REG_ID 17 with F_IS_UPLOAD "0" becomes
						// "N17". A null F_IS_UPLOAD throws here, and the list built so far is
						// still returned.
						if (map.get("F_IS_UPLOAD").equals("1")){
							uploadList.add("U" + map.get("F_REG_ID"));
						}else{
							uploadList.add("N" + map.get("F_REG_ID"));
						}
					}
				}
				
			}catch(Exception x){ 
				MyLog.e("COM->getTakeList()"+x.getMessage());
			}finally{
				db.close();
			}
		}
		return uploadList;
	}
}
