/*
 * Fills the vehicle database with generated sample records, rownum rows per call, inside one
 * transaction. Each row gets a car record, a sender record and a worker record; every 10th row
 * also gets an accident and every 15th a suspect. The get methods build each INSERT as a string of
 * positional values, so values must stay in table column order. create returns true only when the
 * database opens, the inserts of the last loop pass succeed and the commit succeeds.
 */
package com.braroria.vehicle.impls;

import android.content.Context;

import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

public class CreateData {

	public static boolean create(Context context, int rownum) {
		boolean ret = false;

		MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		// An unopened database returns false before any transaction starts.
		if (!db.open()) {
			return ret;
		}

		String companyId = Settings.getCompanyId(context);
		try {
			// 开始事务
			db.beginTransaction();

			for (int i = 0; i < rownum; i++) {
				// The id is companyId, then the short date, then "001", then i padded to three
				// digits; for example, i = 7 ends in 001007.
				String regId = String.format("%s%s001%03d", companyId, MyDateTime.getNowShort(false), i);
				// Car
				ret = db.execSQL(getSql4Car(regId, i));
				// Send
				if (ret) {
					ret = db.execSQL(getSql4Send(context, regId, i));
				}
				// Accident
				if (ret && i % 10 == 0) {
					ret = db.execSQL(getSql4Accident(regId, i));
				}
				// Suspect
				if (ret && i % 15 == 0) {
					ret = db.execSQL(getSql4Suspect(regId, i));
				}
				// Worker
				if (ret) {
					// ret is reassigned by each car insert, so later stages of a row are skipped
					// only after a failure in that same row.
					ret = db.execSQL(getSql4Worker(companyId, i));
				}
			}

			// Short-circuit: commit is attempted only when ret is still true.
			ret = ret && db.commitTransaction();
		} catch (Exception x) {
			ret = false;
			MyLog.e("CreateData->create()" + x.getMessage());
		} finally {
			// This runs whether or not the commit was reached, and the connection is closed after
			// it.
			db.endTransaction();
			db.close();
		}

		return ret;
	}

	/**
	 * 车辆信息
	 */
	private static String getSql4Car(String regId, int id) {
		String sql = "insert into T_CAR values(";
		sql += String.format("'%s',", regId);
		sql += String.format("'车主%d',", id);
		// For example, id 42 yields '蒙A00042', 'VIN00000000000042' and '000042'.
		sql += String.format("'蒙A%05d',", id);
		sql += String.format("'VIN%014d',", id);
		sql += String.format("'%06d',", id);
		sql += "'K33 轿车','宝马X6','J 黑','0','0','0','','0','0','')";
		return sql;
	}

	/**
	 * 送车人员
	 */
	private static String getSql4Send(Context context, String regId, int id) {
		String sql = "insert into T_EXCHANGE values('" + regId + "',";
		// Even ids take the first document layout and odd ids the second, so the two kinds of
		// sender alternate.
		if (id % 2 == 0) {
			sql += "'72 驾驶证',";
			// The id fills the last four digits; for example, id 4 gives '150428198408070004'.
			sql += String.format("'15042819840807%04d',", id);
			sql += String.format("'送车人%d','','',", id);
			// Multiples of 5 get '2 女' in both branches; for example, 10 is even and 5 is odd.
			if (id % 5 == 0) {
				sql += "'2 女',";
			} else {
				sql += "'1 男',";
			}
			sql += "'01 汉','19840807','150428','内蒙古赤峰市喀喇沁旗',";
			sql += "'13800000001','','','','','','','',";
			sql += String.format("'%s',", MyDateTime.getNowShort(true));
			sql += "'张三','0',";
			sql += "'','','','','','','','','','','',";
			sql += "'','','','','','','','','','0','')";
		} else {
			sql += "'60 边境通行证',";
			sql += String.format("'C%07d',", id);
			sql += String.format("'VAN ANDSEN%d',", id);
			sql += "'VAN',";
			sql += String.format("'ANDSEN%d',", id);
			if (id % 5 == 0) {
				sql += "'2 女',";
			} else {
				sql += "'1 男',";
			}
			sql += "'MNG 蒙古','19840807','','','13800000001',";
			sql += "'Z 【Z】职业签证',";
			sql += String.format("'QZ%06d',", id);
			sql += "'20200101','20100203', 'F132021 秦皇岛',";
			// 单引号转义，防止破坏SQL语句
			String companyName = Settings.getCompanyName(context);
			if (companyName != null) {
				companyName = companyName.replace("'", "''");
			}
			// A null company name is formatted as the text null.
			sql += String.format("'%s',", companyName);
			sql += "'03 商务',";
			sql += String.format("'%s',", MyDateTime.getNowShort(true));
			sql += "'张三','1',";
			sql += "'','','','','','','','','','','',";
			sql += "'','','','','','','','','','0','')";
		}
		return sql;
	}

	/**
	 * 交通事故
	 */
	private static String getSql4Accident(String regId, int id) {
		String sql = "insert into T_ACCIDENT values(";
		sql += String.format("'%s',", regId);
		sql += String.format("'蒙公交证字[2013]第%06d号',", id);
		sql += "'内蒙古呼和浩特交警队','04 保险杠、防撞杆','张三',";
		sql += String.format("'%s',", MyDateTime.getNowShort(true));
		sql += "'','车辆事故信息测试用例')";
		return sql;
	}

	/**
	 * 违法嫌疑
	 */
	private static String getSql4Suspect(String regId, int id) {
		String sql = "insert into T_SUSPECT values(";
		sql += String.format("'%s',", regId);
		sql += "'6 交通肇事逃逸嫌疑车辆','张三',";
		sql += String.format("'%s',", MyDateTime.getNowShort(true));
		sql += "'','车辆可疑信息测试用例')";
		return sql;
	}

	/**
	 * 员工信息
	 */
	private static String getSql4Worker(String companyId, int id) {
		// This uses four-digit padding where regId uses three, so for id 7 the id ends in 0010007.
		String workerId = String.format("%s%s001%04d", companyId, MyDateTime.getNowShort(false), id);
		String sql = "insert into T_Worker values(";
		sql += String.format("'%s',", workerId);
		sql += String.format("'15042819840807%04d',", id);
		sql += String.format("'员工%d',", id);
		if (id % 5 == 0) {
			sql += "'2 女',";
		} else {
			sql += "'1 男',";
		}
		sql += "'01 汉','19840807','150428','内蒙古赤峰市喀喇沁旗',";
		sql += "'150102','内蒙古呼和浩特市新城区',";
		sql += "'20 大学本科','10 未婚','170','1 A型','13  群众',";
		sql += "'13800000002','1000000001','20020125','0','','0','0','')";
		return sql;
	}
}
