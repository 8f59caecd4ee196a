/*
 * Exercises Take on a car made by Phone.register: lookup, taking the car, listing, changing and
 * deleting the take, plus two edge cases. Once a car is taken it drops out of the plate lookup,
 * and deleting the take must bring it back.
 */
package com.braroria.vehicle.impls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.braroria.utils.MyDateTime;
import com.braroria.vehicle.Phone;
import com.braroria.vehicle.models.CarInfo;
import com.braroria.vehicle.models.ExchangeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TakeTest {

	private final Take take = new Take();

	@Test
	public void findTakeListChangeAndUndoATake() throws Exception {
		Context context = Phone.activated();
		CarInfo car = Phone.register(context, "蒙A55555");
		// Each of the three lookups finds the car through a different argument; the prefix "蒙A"
		// with both other arguments blank finds nothing.
		assertEquals(car.regId, take.getCarInfo("蒙A55555", "", "").regId);
		assertEquals(car.regId, take.getCarInfo("蒙A", "VINA55555", "").regId);
		assertEquals(car.regId, take.getCarInfo("蒙A", "", "EA55555").regId);
		assertNull(take.getCarInfo("蒙A", "", ""));
		assertEquals("张三", take.getSendInfo(car.regId).sendName);

		assertTrue(take.takeCar(Phone.taker(car.regId)));
		assertNull(take.getCarInfo("蒙A55555", "", ""));
		String today = MyDateTime.getNowShort(false);
		// The window runs from today+"000000" to today+"235959", so take times are compared as
		// 14-digit strings of date then time.
		List<Map<String, String>> list = take.getTakeList("F_TAKE_UPLOAD='0' AND F_TAKE_NAME LIKE '%李%' AND (F_TAKE_TIME BETWEEN '"
				+ today + "000000' AND '" + today + "235959')", null, 0, 50);
		assertEquals(1, list.size());
		assertEquals("蒙A55555", list.get(0).get("F_CAR_ID"));
		assertEquals("0", list.get(0).get("F_IS_UPLOAD"));

		ExchangeInfo change = Phone.taker(car.regId);
		change.takeTel = "13611111111";
		// With time and operator left null, the update is expected to keep the operator 赵六 and
		// store a 14-character time.
		change.takeTime = null;
		change.takeOperator = null;
		assertTrue(take.updateTakeInfo(change));
		ExchangeInfo stored = take.getTakeInfo(car.regId);
		assertEquals("13611111111", stored.takeTel);
		assertEquals("赵六", stored.takeOperator);
		assertEquals(14, stored.takeTime.length());

		assertTrue(take.deleteTakeInfo(car.regId));
		assertEquals("0", take.getCarInfo(car.regId).isTake);
		assertEquals("", take.getTakeInfo(car.regId).takeName);
		assertEquals(0, take.getTakeList("F_TAKE_UPLOAD='0'", null, 0, 50).size());
		assertEquals(car.regId, take.getCarInfo("蒙A55555", "", "").regId);
	}

	@Test
	public void aCarWithoutExchangeIsNotTaken() {
		Phone.activated();
		// No car is registered in this test, so taking this id must fail.
		assertFalse(take.takeCar(Phone.taker("C0215010200012026121500799")));
	}

	@Test
	public void regionNamesOfUnknownCodesAreBlank() {
		Phone.start();
		assertEquals("北京市东城区", take.getRegionNameById("110101"));
		assertEquals("", take.getRegionNameById(null));
	}
}
