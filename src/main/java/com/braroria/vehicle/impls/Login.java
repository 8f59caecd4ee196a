/*
 * Startup helpers. checkPwd compares a password with the stored setting. clearLog trims the log to
 * the configured maximum. initConfig writes the default SharedPreferences files only when they do
 * not exist yet. initDatabase copies database assets to the SD path only when the files are
 * missing. Each init method starts its step flags at true, so a skipped step counts as success and
 * the result is false only when some step fails.
 */
package com.braroria.vehicle.impls;

import android.content.Context;
import android.content.SharedPreferences;

import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;

public class Login {

	public static boolean checkPwd(String password, Context context) {
		// password must be non-null because equals is called on it; a null stored password
		// compares as false.
		return password.equals(Settings.getPassword(context));
	}

	/**
	 * 清理日志
	 */
	public boolean clearLog(Context context) {
		Log log = new Log();
		// clearup returns -1 only on failure, so both "deleted rows" and "nothing to delete" count
		// as success.
		return log.clearup(Settings.getMaxLogNum(context)) >= 0;
	}

	/**
	 * 初始化配置文件
	 */
	public boolean initConfig(Context context) {
		boolean ret = false;
		boolean retPersonId = true;
		boolean retCarId = true;
		boolean retConfig = true;

		// 初始化操作员Id
		if (!MyFile.isExistConfig(context, "personid")) {
			SharedPreferences spPersonId = context.getSharedPreferences("personid", Context.MODE_PRIVATE);
			SharedPreferences.Editor editPersonId = spPersonId.edit();
			// The stored id is seeded from MyDateTime.getIntByTime.
			editPersonId.putInt("id", MyDateTime.getIntByTime());
			// commit writes synchronously and reports whether the write succeeded, and that result
			// feeds the return value.
			retPersonId = editPersonId.commit();
		}

		// 初始化车辆Id
		if (!MyFile.isExistConfig(context, "carid")) {
			SharedPreferences spCarId = context.getSharedPreferences("carid", Context.MODE_PRIVATE);
			SharedPreferences.Editor editCarId = spCarId.edit();
			editCarId.putInt("id", MyDateTime.getIntByTime());
			retCarId = editCarId.commit();
		}

		// 初始化系统配置
		if (!MyFile.isExistConfig(context, "config")) {
			SharedPreferences spConfig = context.getSharedPreferences("config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editConfig = spConfig.edit();

			// The defaults are written only on first creation, so values edited later are never
			// reset here.
			editConfig.putString("company_id", "");
			editConfig.putString("device_num", "001");
			editConfig.putString("company_name", "");
			editConfig.putString("company_type", "C02");
			editConfig.putString("user_pwd", "1");

			editConfig.putString("server_ip", "server.example");
			editConfig.putString("server_port", "7026");
			editConfig.putInt("server_timeout", 20);

			editConfig.putInt("log_max_num", 5000);
			editConfig.putInt("upload_max_num", 10);
			editConfig.putInt("cardId_check_level", 3);

			editConfig.putString("prefix_region", "");
			editConfig.putString("prefix_letter", "");
			editConfig.putString("operator", "");
			editConfig.putString("nationality", "");
			editConfig.putString("entry_port", "");

			retConfig = editConfig.commit();
		}

		ret = retPersonId && retCarId && retConfig;
		return ret;
	}

	/**
	 * 初始化数据库
	 */
	public boolean initDatabase(Context context) {
		boolean ret = true;
		boolean retDic = true;
		boolean retFPC = true;
		boolean retLog = true;
		boolean retRegion = true;
		boolean retVehicle = true;

		// Each target path is sdPath joined directly with the relative path.
		String sdPath = MyFile.getSDPath();
		try {
			// 词典
			if (!MyFile.isExistFile(sdPath + "HDVehicle/database/dic.db3")) {
				retDic = MyFile.copyAssets(context, "dic.db3", sdPath + "HDVehicle/database/");
			}

			// 词典
			if (!MyFile.isExistFile(sdPath + "HDVehicle/database/dic.db3")) {
				retFPC = MyFile.copyAssets(context, "dic.db3", sdPath + "HDVehicle/database/");
			}

			// 日志
			if (!MyFile.isExistFile(sdPath + "HDVehicle/database/log.db3")) {
				retLog = MyFile.copyAssets(context, "log.db3", sdPath + "HDVehicle/database/");
			}

			// 行政区域
			if (!MyFile.isExistFile(sdPath + "HDVehicle/database/region.db3")) {
				retRegion = MyFile.copyAssets(context, "region.db3", sdPath + "HDVehicle/database/");
			}

			// 人员车辆
			if (!MyFile.isExistFile(sdPath + "HDVehicle/database/vehicle.db3")) {
				retVehicle = MyFile.copyAssets(context, "vehicle.db3", sdPath + "HDVehicle/database/");
			}

			// Any failed copy, or any exception during a check or copy, makes the result false.
			ret = retDic && retFPC && retLog && retRegion && retVehicle;
		} catch (Exception e) {
			ret = false;
			MyLog.e("Login->initDatabase()" + e.getMessage());
		}

		return ret;
	}
}
