/*
 * Uploads the takes of cars, each keyed by a one-letter prefix followed by the reg id. For "N"
 * keys a new UploadCar sends the whole car. For other keys, getJson builds an UploadInfo holding
 * the car's take state and the full taker from T_EXCHANGE, encodes its Gson JSON as Base64, and
 * send posts it to uploadTake. On success, mark sets T_CAR's F_TAKE_UPLOAD and stamps T_EXCHANGE's
 * F_UPLOAD_TIME.
 */
package com.braroria.vehicle.impls;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MySqlite;
import com.braroria.utils.MyText;
import com.braroria.vehicle.models.UploadInfo;

import it.sauronsoftware.base64.Base64;

import java.util.List;
import java.util.Map;

/**
 * 领取车辆上传类: items are "N"+regId for a car not yet uploaded, which goes up whole as UploadCar
 * sends it, and "U"+regId for an uploaded car, whose take alone goes up.
 */
public class UploadTake extends Upload {

	public UploadTake(Context context, Handler handler, List<String> uploadList) {
		super(context, handler, uploadList, "领取车辆信息");
	}

	@Override
	protected int upload(String key) {
		// A key needs at least one character, or substring throws. "N123" gives reg id "123" and
		// goes to UploadCar, while "U123" or any other first letter takes the uploadTake path.
		String regId = key.substring(1);
		if (key.startsWith("N")) {
			// This UploadCar is built with no list and used only for its single-car upload, whose
			// return code feeds run's count directly.
			return new UploadCar(context, handler, null).upload(context, regId);
		}
		return send("uploadTake", "jsonTake", getJson(regId), regId);
	}

	@Override
	protected boolean mark(MySqlite db, String regId) {
		db.clearValues();
		db.setValue("F_TAKE_UPLOAD", "1");
		// Only a row still marked as taken gets the flag, and zero matched rows is accepted as
		// success.
		boolean ret = db.update("T_CAR", "F_IS_TAKE='1' AND F_REG_ID=?", new String[] { regId }) >= 0;
		db.clearValues();
		db.setValue("F_UPLOAD_TIME", MyDateTime.getNowShort(true));
		return ret && db.update("T_EXCHANGE", "F_REG_ID=?", new String[] { regId }) >= 0;
	}

	/**
	 * The car's take and its taker, Base64 of the JSON; null when the car or its exchange row is
	 * missing.
	 */
	private String getJson(String regId) {
		MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		if (!db.open()) {
			return null;
		}
		try {
			List<Map<String, String>> cars = db.query("T_CAR", null, "F_REG_ID=?", new String[] { regId }, null, null);
			List<Map<String, String>> exchanges = db.query("T_EXCHANGE", null, "F_REG_ID=?", new String[] { regId }, null, null);
			// Both rows are needed; if either is missing, send returns 1 without calling the
			// server.
			if (cars == null || cars.size() == 0 || exchanges == null || exchanges.size() == 0) {
				return null;
			}
			Map<String, String> car = cars.get(0);
			Map<String, String> ex = exchanges.get(0);
			UploadInfo info = new UploadInfo();
			// Only these car fields are filled here: reg id, company, take state, take time and
			// app version.
			info.car.regId = regId;
			info.car.companyId = Settings.getCompanyId(context);
			info.car.isTake = car.get("F_IS_TAKE");
			info.car.takeTime = car.get("F_TAKE_TIME");
			info.car.terminalVersion = MyApp.getVersion(context);
			info.exchange.regId = regId;
			// The exchange part carries the same company id as the car part.
			info.exchange.companyId = info.car.companyId;
			// Coded fields such as card type, sex, nationality, visa type, entry port and stay
			// reason pass through MyText.getBeforeStr with a space, while free-text fields go as
			// stored.
			info.exchange.takeCardType = MyText.getBeforeStr(ex.get("F_TAKE_CARD_TYPE"), " ");
			info.exchange.takeCardId = ex.get("F_TAKE_CARD_ID");
			info.exchange.takeName = ex.get("F_TAKE_NAME");
			info.exchange.takeEnSurname = ex.get("F_TAKE_EN_SURNAME");
			info.exchange.takeEnName = ex.get("F_TAKE_EN_NAME");
			info.exchange.takeSex = MyText.getBeforeStr(ex.get("F_TAKE_SEX"), " ");
			info.exchange.takeNationality = MyText.getBeforeStr(ex.get("F_TAKE_NATIONALITY"), " ");
			info.exchange.takeBirthday = ex.get("F_TAKE_BIRTHDAY");
			info.exchange.takeRegion = ex.get("F_TAKE_REGION");
			info.exchange.takeAddress = ex.get("F_TAKE_ADDRESS");
			info.exchange.takeTel = ex.get("F_TAKE_TEL");
			info.exchange.takeViseType = MyText.getBeforeStr(ex.get("F_TAKE_VISETYPE"), " ");
			info.exchange.takeVisenNum = ex.get("F_TAKE_VISENUM");
			info.exchange.takeStayDate = ex.get("F_TAKE_STAYDATE");
			info.exchange.takeEntryDate = ex.get("F_TAKE_ENTRYDATE");
			info.exchange.takeEntryPort = MyText.getBeforeStr(ex.get("F_TAKE_ENTRYPORT"), " ");
			info.exchange.takeReceiveOrg = ex.get("F_TAKE_RECEIVE_ORG");
			info.exchange.takeStayWhy = MyText.getBeforeStr(ex.get("F_TAKE_STAYWHY"), " ");
			info.exchange.takeTime = ex.get("F_TAKE_TIME");
			info.exchange.takeOperator = ex.get("F_TAKE_OPERATOR");
			info.exchange.takeType = ex.get("F_TAKE_TYPE");
			return Base64.encode(new Gson().toJson(info));
		} finally {
			db.close();
		}
	}
}
