/*
 * Plain JUnit tests of how MyIDCard parses and checks ID numbers, with no Android runtime needed.
 */
package com.braroria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MyIDCardTest {

	@Test
	public void parserReadsRegionBirthdayAndSex() {
		MyIDCard.ParseResult r = MyIDCard.parser("150428198408070019");
		assertEquals("150428", r.region);
		assertEquals("19840807", r.birthday);
		assertEquals("1", r.sex);
		// Sex comes from the 17th character: "001" ends in odd 1 and gives "1", while "002" ends
		// in even 2 and gives "2".
		assertEquals("2", MyIDCard.parser("150102197512200026").sex);
		MyIDCard.ParseResult old = MyIDCard.parser("150428840807002");
		// A 15-digit number gets "19" put before its six-digit birthday, 840807 → 19840807, and
		// takes its sex from its last digit, where 2 gives "2".
		assertEquals("19840807", old.birthday);
		assertEquals("2", old.sex);
		// February 30 yields null, as do a 17-digit number and null input.
		assertNull(MyIDCard.parser("150428198402300019"));
		assertNull(MyIDCard.parser("15042819840807001"));
		assertNull(MyIDCard.parser(null));
	}

	@Test
	public void checkAtLevelThreeWantsTheCheckDigit() {
		assertTrue(MyIDCard.check("150428198408070019", 3));
		// Level 3 also checks the final digit, so 9 passes and 8 fails; at level 2 the wrong final
		// digit still passes.
		assertFalse(MyIDCard.check("150428198408070018", 3));
		assertTrue(MyIDCard.check("150428198408070018", 2));
		assertTrue(MyIDCard.check("150428840807002", 3));
		// A ten-digit string fails even at level 1.
		assertFalse(MyIDCard.check("1504281984", 1));
	}
}
