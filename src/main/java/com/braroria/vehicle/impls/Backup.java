/*
 * Copies the app's three .db3 databases and two photo folders between the SD card's HDVehicle tree
 * and a backup root, and lists what is under HDVehicle/BACKUP/. Every path is made by appending
 * "HDVehicle/..." to a root, so backupPath must end with a separator. Backup methods copy only
 * when the local source exists. Recover methods copy back over the local files.
 */
package com.braroria.vehicle.impls;

import com.braroria.utils.MyFile;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Backup {
	/**
	 * 备份车辆数据库
	 * @param backupPath
	 * @return
	 */
	public boolean backupVehicle(String backupPath) {
		// A missing source and a failed copy both return false, so callers cannot tell the two
		// apart.
		boolean ret = false;
		String sdPath = MyFile.getSDPath();
		if (MyFile.isExistFile(sdPath + "HDVehicle/database/vehicle.db3"))
			ret = MyFile.copyFile(sdPath + "HDVehicle/database/vehicle.db3", backupPath + "HDVehicle/database/vehicle.db3");
		return ret;
	}

	/**
	 * 备份日志数据库
	 * @param backupPath
	 * @return
	 */
	public boolean backupLog(String backupPath) {
		boolean ret = false;
		String sdPath = MyFile.getSDPath();
		if (MyFile.isExistFile(sdPath + "HDVehicle/database/log.db3"))
			ret = MyFile.copyFile(sdPath + "HDVehicle/database/log.db3", backupPath + "HDVehicle/database/log.db3");
		return ret;
	}

	/**
	 * 备份字典数据库
	 * @param backupPath
	 * @return
	 */
	public boolean backupDic(String backupPath) {
		boolean ret = false;
		String sdPath = MyFile.getSDPath();
		if (MyFile.isExistFile(sdPath + "HDVehicle/database/dic.db3"))
			ret = MyFile.copyFile(sdPath + "HDVehicle/database/dic.db3", backupPath + "HDVehicle/database/dic.db3");
		return ret;
	}

	/**
	 * 备份图片
	 * @param backupPath
	 * @return
	 */
	public boolean backupPhoto(String backupPath) {
		//是否存在
		boolean retNowPhoto = true;
		// Both flags start true, so a folder that does not exist counts as success; only a copy
		// that fails returns false.
		boolean retHistoryPhoto = true;
	
		String sdPath = MyFile.getSDPath();
		if (MyFile.isExistPath(sdPath + "HDVehicle/photo/"))
			retNowPhoto = MyFile.copyFolder(sdPath + "HDVehicle/photo/", backupPath + "HDVehicle/photo/");
		if (MyFile.isExistPath(sdPath + "HDVehicle/history/"))
			retHistoryPhoto = MyFile.copyFolder(sdPath + "HDVehicle/history/", backupPath + "HDVehicle/history/");
		return (retNowPhoto && retHistoryPhoto);
	}
	
	/**
	 * 恢复车辆数据库
	 * @param backupPath 完整路径名
	 * @return
	 */
	public boolean recoverVehicle(String backupPath) {
		boolean ret = false;
		String sdPath = MyFile.getSDPath();
		// The existence test is made on backupPath itself, not on the .db3 path that is then
		// copied.
		if (MyFile.isExistFile(backupPath))
			ret = MyFile.copyFile(backupPath + "HDVehicle/database/vehicle.db3",
					sdPath + "HDVehicle/database/vehicle.db3");
		return ret;
	}

	/**
	 * 恢复日志数据库
	 * @param backupPath
	 * @return
	 */
	public boolean recoverLog(String backupPath) {
		boolean ret = false;
		String sdPath = MyFile.getSDPath();
		if (MyFile.isExistFile(backupPath))
			ret = MyFile.copyFile(backupPath + "HDVehicle/database/log.db3", sdPath + "HDVehicle/database/log.db3");
		return ret;
	}

	/**
	 * 恢复字典数据库
	 * @param backupPath
	 * @return
	 */
	public boolean recoverDic(String backupPath) {
		boolean ret = false;
		String sdPath = MyFile.getSDPath();
		if (MyFile.isExistFile(backupPath))
			ret = MyFile.copyFile(backupPath + "HDVehicle/database/dic.db3", sdPath + "HDVehicle/database/dic.db3");
		return ret;
	}

	/**
	 * 恢复图片
	 * @param backupPath
	 * @return
	 */
	public boolean recoverPhoto(String backupPath) {
		boolean retNowPhoto = true;
		boolean retHistoryPhoto = true;
		
		String sdPath = MyFile.getSDPath();
		if (MyFile.isExistPath(backupPath + "HDVehicle/photo/")) {
			// The local folder is deleted before the copy, so a copy that fails partway leaves
			// only what was copied. The delete runs only when the backup holds that folder, so a
			// backup without photos keeps the current ones.
			MyFile.deleteFolder(sdPath + "HDVehicle/photo/");
			retNowPhoto = MyFile.copyFolder(backupPath + "HDVehicle/photo/", sdPath + "HDVehicle/photo/");
		}
		if (MyFile.isExistPath(backupPath + "HDVehicle/history/")) {
			MyFile.deleteFolder(sdPath + "HDVehicle/history/");
			retHistoryPhoto = MyFile.copyFolder(backupPath + "HDVehicle/history/", sdPath + "HDVehicle/history/");
		}
		return (retNowPhoto && retHistoryPhoto);
	}
	
	/**
	 * 返回备份文件夹列表
	 * @return
	 */
	public List<String> getBackupFiles(){
		List<String> backups = new ArrayList<String>();
		String path = MyFile.getSDPath() + "HDVehicle/BACKUP/";
		if (!MyFile.isExistPath(path)){
			// The BACKUP folder is missing, so an empty, modifiable list is returned.
			return backups;
		}else{
			File file = new File(path); 
			// The filter accepts every entry, so both files and folders are listed, in whatever
			// order File.list gives.
			String[] list = file.list(
					new FilenameFilter(){
						@Override
						public boolean accept(File dir, String filename) {
							return true;
						}  
			});  
			if (list != null){
				// Arrays.asList wraps the array in a fixed-size list, so callers cannot add to it
				// or remove from it.
				backups = Arrays.asList(list);
			}
			return backups;
		}
	}
}
