/*
 * Checks Stat.statistics against known data: sixteen generated registrations, one leave row added
 * by hand and one car taken. Argument 3 is expected to fill every count, while 0, 1 and 2 are each
 * checked only for the counts of their own page.
 */
package com.braroria.vehicle.impls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.braroria.utils.MySqlite;
import com.braroria.vehicle.Phone;
import com.braroria.vehicle.models.StatInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatTest {

	@Test
	public void sampleDataIsCountedPerPage() throws Exception {
		Context context = Phone.activated();
		assertTrue(CreateData.create(context, 16));
		MySqlite db = MySqlite.getInstance("HDVehicle/database/vehicle.db3");
		db.open();
		assertEquals(2, db.query("T_ACCIDENT", null, null, null, null, null).size());
		assertEquals(2, db.query("T_SUSPECT", null, null, null, null, null).size());
		// The leave row is written straight into T_LEAVE so that leaveNoupload has exactly one row
		// to count.
		assertTrue(db.execSQL("INSERT INTO T_LEAVE VALUES('150428198408070001','20261201')"));
		db.close();
		String regId = new Undertake().getUndertakeList(null, null, 0, 1).get(0).get("F_REG_ID");
		assertTrue(new Take().takeCar(Phone.taker(regId)));

		StatInfo all = Stat.statistics(3);
		assertEquals("16", all.carNoupload);
		assertEquals("1", all.takeNoupload);
		// 16 registrations less the one taken above gives 15.
		assertEquals("15", all.noTake);
		assertEquals("16", all.workerNoupload);
		assertEquals("1", all.leaveNoupload);
		assertEquals("16", Stat.statistics(0).carNoupload);
		// Page 0 is expected to report no takes even though one take is pending, as page 1 shows.
		assertEquals("0", Stat.statistics(0).takeNoupload);
		assertEquals("1", Stat.statistics(1).takeNoupload);
		assertEquals("16", Stat.statistics(2).workerNoupload);
		assertEquals("1", Stat.statistics(2).leaveNoupload);
	}
}
