/*
 * Serves the pick-up screens from vehicle.db3. It finds an untaken car from its plate, VIN or
 * engine number, reads the car's details and sending data through Undertake, and reads or writes
 * the taker in T_EXCHANGE. takeCar, updateTakeInfo and deleteTakeInfo all go through save, whose
 * isTake argument decides whether T_CAR's take state is written as well. Each method opens and
 * closes the database itself.
 */
package com.braroria.vehicle.impls;

import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.braroria.vehicle.models.CarInfo;
import com.braroria.vehicle.models.ExchangeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 车辆领取: finding a car that is not yet fetched and recording who fetches it.
 */
public class Take {

	/**
	 * Every lookup of car details, sending data and region names is delegated to this instance.
	 */
	private Undertake undertake = new Undertake();

	/**
	 * The first car not yet taken whose plate, VIN or engine number equals one of the non-empty
	 * inputs; null when there is none.
	 */
	public CarInfo getCarInfo(String carId, String vin, String engineId) {
		List<String> keys = new ArrayList<String>();
		StringBuilder selection = new StringBuilder();
		String[] columns = { "F_CAR_ID", "F_VIN", "F_ENGINE_ID" };
		String[] values = { carId, vin, engineId };
		// Only non-empty inputs become terms. For example, carId "A1", an empty vin and engineId
		// "E9" give "F_CAR_ID=? OR F_ENGINE_ID=?" with the arguments A1 and E9.
		for (int i = 0; i < columns.length; i++) {
			if (values[i] != null && values[i].length() > 0) {
				selection.append(keys.isEmpty() ? "" : " OR ").append(columns[i]).append("=?");
				keys.add(values[i]);
			}
		}
		// With no usable input, no query runs.
		if (keys.isEmpty()) {
			return null;
		}
		CarInfo carInfo = null;
		MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		if (db.open()) {
			try {
				// The OR terms are bracketed so that F_IS_TAKE='0' applies to all of them. When
				// several cars match, the one with the highest F_REG_ID wins.
				List<Map<String, String>> list = db.query("T_CAR", new String[] { "F_REG_ID" },
						"F_IS_TAKE='0' AND (" + selection + ")", keys.toArray(new String[0]), "F_REG_ID DESC", "1");
				if (list != null && list.size() > 0) {
					carInfo = new CarInfo();
					carInfo.regId = list.get(0).get("F_REG_ID");
				}
			} catch (Exception x) {
				MyLog.e("Take->getCarInfo()" + x.getMessage());
			} finally {
				db.close();
			}
		}
		// Only the reg id comes from this query; the full CarInfo is read again through Undertake.
		return carInfo == null ? null : getCarInfo(carInfo.regId);
	}

	public CarInfo getCarInfo(String regId) {
		return undertake.getUndertakeCarDetail(regId);
	}

	public ExchangeInfo getSendInfo(String regId) {
		return undertake.getUndertakeExchangeDetail(regId);
	}

	/**
	 * The taker of a car; null when the car has no exchange row.
	 */
	public ExchangeInfo getTakeInfo(String regId) {
		ExchangeInfo ex = null;
		MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		if (db.open()) {
			try {
				// All columns are read, and only the first row with that reg id is used.
				List<Map<String, String>> list = db.query("T_EXCHANGE", null, "F_REG_ID=?", new String[] { regId }, null, null);
				if (list != null && list.size() > 0) {
					Map<String, String> row = list.get(0);
					ex = new ExchangeInfo();
					ex.regId = row.get("F_REG_ID");
					ex.takeType = row.get("F_TAKE_TYPE");
					ex.takeCardType = row.get("F_TAKE_CARD_TYPE");
					ex.takeCardId = row.get("F_TAKE_CARD_ID");
					ex.takeName = row.get("F_TAKE_NAME");
					ex.takeEnSurname = row.get("F_TAKE_EN_SURNAME");
					ex.takeEnName = row.get("F_TAKE_EN_NAME");
					ex.takeSex = row.get("F_TAKE_SEX");
					ex.takeNationality = row.get("F_TAKE_NATIONALITY");
					ex.takeBirthday = row.get("F_TAKE_BIRTHDAY");
					ex.takeRegion = row.get("F_TAKE_REGION");
					ex.takeAddress = row.get("F_TAKE_ADDRESS");
					ex.takeTel = row.get("F_TAKE_TEL");
					ex.takeViseType = row.get("F_TAKE_VISETYPE");
					ex.takeVisenNum = row.get("F_TAKE_VISENUM");
					ex.takeStayDate = row.get("F_TAKE_STAYDATE");
					ex.takeEntryDate = row.get("F_TAKE_ENTRYDATE");
					ex.takeEntryPort = row.get("F_TAKE_ENTRYPORT");
					ex.takeReceiveOrg = row.get("F_TAKE_RECEIVE_ORG");
					ex.takeStayWhy = row.get("F_TAKE_STAYWHY");
					ex.takeTime = row.get("F_TAKE_TIME");
					ex.takeOperator = row.get("F_TAKE_OPERATOR");
				}
			} catch (Exception x) {
				MyLog.e("Take->getTakeInfo()" + x.getMessage());
			} finally {
				db.close();
			}
		}
		return ex;
	}

	/**
	 * The name of a region code, or "" when it is not known.
	 */
	public String getRegionNameById(String regionId) {
		String name = undertake.getAddress(regionId);
		// A null from Undertake becomes "", so callers can put it straight into text.
		return name == null ? "" : name;
	}

	/**
	 * Records the taker and marks the car taken and its take not yet uploaded, in one transaction.
	 */
	public boolean takeCar(ExchangeInfo e) {
		boolean ret = save(e, "1");
		MyLog.v((ret ? "车辆领取登记成功" : "车辆领取登记失败") + ",登记序号:" + e.regId);
		return ret;
	}

	/**
	 * Changes the taker; the take time, operator and receiving company stay.
	 */
	public boolean updateTakeInfo(ExchangeInfo e) {
		// With a null isTake, only T_EXCHANGE's taker columns and take type change; T_CAR keeps
		// its take state and its upload flag.
		boolean ret = save(e, null);
		MyLog.v((ret ? "车辆领取信息修改成功" : "车辆领取信息修改失败") + ",登记序号:" + e.regId);
		return ret;
	}

	/**
	 * Undoes a take: the car is not taken again and the taker is cleared.
	 */
	public boolean deleteTakeInfo(String regId) {
		ExchangeInfo e = new ExchangeInfo();
		e.regId = regId;
		e.takeType = "0";
		// Because every taker field here is null, save with "0" writes empty strings to all of
		// them. It also writes take type "0", an empty take time, operator and receiving company,
		// F_IS_TAKE '0' and F_TAKE_UPLOAD '0'.
		boolean ret = save(e, "0");
		MyLog.v((ret ? "删除车辆领取信息成功" : "删除车辆领取信息失败") + ",登记序号:" + regId);
		return ret;
	}

	/**
	 * Taken cars with their taker, newest take first. The selection may name columns of T_CAR and
	 * of T_EXCHANGE; count is the number of rows from start.
	 */
	public List<Map<String, String>> getTakeList(String selection, String[] selectionArgs, int start, int count) {
		List<Map<String, String>> list = null;
		MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		if (db.open()) {
			try {
				// The join is wrapped as a subquery so the caller's selection and the F_TAKE_TIME
				// ordering can use columns of both tables without prefixes. Only cars with
				// F_IS_TAKE='1' appear.
				String table = "(SELECT C.F_REG_ID, C.F_CAR_ID, C.F_OWNER, C.F_VIN, C.F_TAKE_TIME, C.F_TAKE_UPLOAD,"
						+ " C.F_IS_UPLOAD, E.F_TAKE_NAME, E.F_TAKE_CARD_ID FROM T_CAR C JOIN T_EXCHANGE E"
						+ " ON C.F_REG_ID=E.F_REG_ID WHERE C.F_IS_TAKE='1')";
				// The limit is "start,count", so start 0 and count 20 give the first 20 rows. The
				// list is null when the database cannot be opened or the query throws.
				list = db.query(table, null, selection, selectionArgs, "F_TAKE_TIME DESC", start + "," + count);
			} catch (Exception x) {
				MyLog.e("Take->getTakeList()" + x.getMessage());
			} finally {
				db.close();
			}
		}
		return list;
	}

	/**
	 * These columns are paired index by index with the values array built in save, so both must
	 * keep the same order and length.
	 */
	private static final String[] TAKE_COLUMNS = { "F_TAKE_CARD_TYPE", "F_TAKE_CARD_ID", "F_TAKE_NAME",
			"F_TAKE_EN_SURNAME", "F_TAKE_EN_NAME", "F_TAKE_SEX", "F_TAKE_NATIONALITY", "F_TAKE_BIRTHDAY",
			"F_TAKE_REGION", "F_TAKE_ADDRESS", "F_TAKE_TEL", "F_TAKE_VISETYPE", "F_TAKE_VISENUM", "F_TAKE_STAYDATE",
			"F_TAKE_ENTRYDATE", "F_TAKE_ENTRYPORT", "F_TAKE_STAYWHY" };

	/**
	 * Writes the taker; with isTake also the take time, operator and receiving company, and the
	 * car's take state.
	 */
	private boolean save(ExchangeInfo e, String isTake) {
		boolean ret = false;
		MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		if (db.open()) {
			try {
				String[] values = { e.takeCardType, e.takeCardId, e.takeName, e.takeEnSurname, e.takeEnName, e.takeSex,
						e.takeNationality, e.takeBirthday, e.takeRegion, e.takeAddress, e.takeTel, e.takeViseType,
						e.takeVisenNum, e.takeStayDate, e.takeEntryDate, e.takeEntryPort, e.takeStayWhy };
				db.beginTransaction();
				db.clearValues();
				for (int i = 0; i < TAKE_COLUMNS.length; i++) {
					// Null fields are written as empty strings.
					db.setValue(TAKE_COLUMNS[i], text(values[i]));
				}
				// The take type is written as given, without the null-to-empty step.
				db.setValue("F_TAKE_TYPE", e.takeType);
				if (isTake != null) {
					db.setValue("F_TAKE_RECEIVE_ORG", text(e.takeReceiveOrg));
					db.setValue("F_TAKE_TIME", text(e.takeTime));
					db.setValue("F_TAKE_OPERATOR", text(e.takeOperator));
				}
				// An update that touches no row, meaning the car has no exchange row, fails the
				// save before T_CAR is touched.
				ret = db.update("T_EXCHANGE", "F_REG_ID=?", new String[] { e.regId }) > 0;
				if (ret && isTake != null) {
					db.clearValues();
					db.setValue("F_IS_TAKE", isTake);
					// The car's take time is kept equal to the exchange row's, and both a take and
					// an undo mark the take as not yet uploaded.
					db.setValue("F_TAKE_TIME", text(e.takeTime));
					db.setValue("F_TAKE_UPLOAD", "0");
					ret = db.update("T_CAR", "F_REG_ID=?", new String[] { e.regId }) > 0;
				}
				// The commit is tried only when every update succeeded; otherwise endTransaction
				// in the finally block ends the transaction without a commit.
				ret = ret && db.commitTransaction();
			} catch (Exception x) {
				MyLog.e("Take->save()" + x.getMessage());
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		return ret;
	}

	/**
	 * Maps null to "" and returns other strings as they are.
	 */
	private static String text(String value) {
		return value == null ? "" : value;
	}
}
