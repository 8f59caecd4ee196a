/*
 * Exercises Undertake: registration ids, the life of one registration with its photos and detail
 * records, saves that must fail leaving nothing behind, the brand dictionary and address lookup.
 * Phone.register is relied on to store a car with sender 张三, owner 王五, accident and suspect
 * records and four photos in today's photo folder.
 */
package com.braroria.vehicle.impls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MySqlite;
import com.braroria.vehicle.Phone;
import com.braroria.vehicle.models.CarInfo;
import com.braroria.vehicle.models.ExchangeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UndertakeTest {

	private final Undertake undertake = new Undertake();

	@Test
	public void createRegIdCountsUpAfterCompanyDateAndDevice() {
		Context context = Phone.activated();
		String first = undertake.createRegId(context);
		String second = undertake.createRegId(context);
		assertEquals(27, first.length());
		// 13 characters of prefix, the 8-digit date and "007" make 13 + 8 + 3 = 24; the 3 digits
		// after them are the counter.
		assertEquals("C021501020001" + MyDateTime.getNowShort(false) + "007", first.substring(0, 24));
		// The counter steps by one and wraps after 999: 5 is followed by 6, and 999 by 999 % 999 +
		// 1 = 1.
		assertEquals(Integer.parseInt(first.substring(24)) % 999 + 1, Integer.parseInt(second.substring(24)));
	}

	@Test
	public void addModifyAndDeleteARegistration() throws IOException {
		Context context = Phone.activated();
		CarInfo car = Phone.register(context, "蒙A12345");
		String folder = MyFile.getSDPath() + "HDVehicle/photo/" + MyDateTime.getNowShort(false) + "/";
		// The patterns are filled with the id, so an id X expects CX.jpg, CX1.jpg, OX.jpg and
		// AX.jpg.
		for (String name : new String[] { "C%s.jpg", "C%s1.jpg", "O%s.jpg", "A%s.jpg" }) {
			assertTrue(name, new File(folder + String.format(name, car.regId)).exists());
		}
		// The source photo is expected to be gone once its copy is in the dated folder.
		assertFalse(new File(car.photo).exists());
		assertTrue(undertake.isExistCar(car.regId));
		assertEquals("蒙A12345", undertake.getUndertakeCarDetail(car.regId).carId);
		assertEquals("张三", undertake.getUndertakeExchangeDetail(car.regId).sendName);
		assertEquals("04 保险杠、防撞杆", undertake.getUndertakeAccidentDetail(car.regId).part);
		assertEquals("6 交通肇事逃逸嫌疑车辆", undertake.getUndertakeSuspectDetail(car.regId).type);
		assertEquals(1, undertake.getUndertakeList("F_CAR_ID LIKE '%12345%'", null, 0, 50).size());

		ExchangeInfo ex = undertake.getUndertakeExchangeDetail(car.regId);
		ex.sendTel = "13900000009";
		// Setting the accident flag to "0" and passing null accident details is expected to drop
		// the accident record and its A photo.
		car.accident = "0";
		car.photo = null;
		car.photo1 = null;
		assertTrue(undertake.modifyUndertake(car, ex, null, undertake.getUndertakeSuspectDetail(car.regId)));
		assertEquals("13900000009", undertake.getUndertakeExchangeDetail(car.regId).sendTel);
		assertNull(undertake.getUndertakeAccidentDetail(car.regId));
		assertFalse(new File(folder + "A" + car.regId + ".jpg").exists());

		assertTrue(undertake.deleteUndertake(car.regId, false));
		assertFalse(undertake.isExistCar(car.regId));
		assertNull(undertake.getUndertakeExchangeDetail(car.regId));
		assertFalse(new File(folder + "C" + car.regId + ".jpg").exists());
	}

	@Test
	public void aSaveThatBreaksOffIsReportedAsFailed() throws IOException {
		Context context = Phone.activated();
		CarInfo car = new CarInfo();
		car.regId = undertake.createRegId(context);
		car.accident = "0";
		ExchangeInfo ex = new ExchangeInfo();
		ex.regId = car.regId;
		ex.sendType = "0";
		assertFalse(undertake.addUndertake(car, ex, null, null));
		assertFalse(undertake.isExistCar(car.regId));

		car = Phone.register(context, "蒙A12346");
		// The update fails on the null suspect with no suspect details; the owner must still read
		// 王五, so the owner change may not survive.
		car.owner = "赵六";
		car.suspect = null;
		assertFalse(undertake.modifyUndertake(car, undertake.getUndertakeExchangeDetail(car.regId), undertake.getUndertakeAccidentDetail(car.regId), null));
		assertEquals("王五", undertake.getUndertakeCarDetail(car.regId).owner);
	}

	@Test
	public void aBrandIsAddedOnce() throws IOException {
		Phone.activated();
		undertake.addBrand("红旗H9");
		undertake.addBrand("红旗H9");
		MySqlite dic = MySqlite.getInstance("HDVehicle/database/dic.db3");
		dic.open();
		assertEquals(1, dic.query("T_Brand", null, "F_NAME=?", new String[] { "红旗H9" }, null, null).size());
		assertEquals("3", dic.query("T_Brand", null, "F_NAME=?", new String[] { "红旗H9" }, null, null).get(0).get("F_ID"));
		dic.close();
	}

	@Test
	public void getAddressFallsBackToCityThenProvince() {
		Phone.start();
		// Codes are six digits: an unknown code such as 150499 falls back to the city name, 159999
		// falls back to the province, and 990000 or a code shorter than six digits gives an empty
		// string.
		assertEquals("内蒙古自治区赤峰市喀喇沁旗", undertake.getAddress("150428"));
		assertEquals("内蒙古自治区赤峰市", undertake.getAddress("150499"));
		assertEquals("内蒙古自治区", undertake.getAddress("159999"));
		assertEquals("", undertake.getAddress("990000"));
		assertEquals("", undertake.getAddress("1504"));
	}
}
