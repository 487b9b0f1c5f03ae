/*
 * Checks Procrastinator.getOffset. Offsets lie in [0, 15) minutes, separate instances agree, and a
 * null time gives 0. Minutes between whole hours are interpolated linearly, and true as the second
 * argument gives the next hour's value. A change of month gives that month's offsets.
 */
package com.raltetia.wimm.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProcrastinatorTest {
	static Time at(int month, int day, int hour, int minute) {
		Time t = new Time("UTC");
		// The month index goes to Time.set unchanged, so 2 and 1 are consecutive months.
		t.set(0, minute, hour, day, month, 2026);
		return t;
	}

	@Test
	public void offsetsStayUnderFifteenMinutesAndRepeatForTheMonth() {
		Procrastinator procrastinator = new Procrastinator();
		Procrastinator other = new Procrastinator();
		for (int day = 1; day <= 31; day++) {
			for (int hour = 0; hour < 24; hour++) {
				// Minute 20 of every hour on days 1 to 31.
				double offset = procrastinator.getOffset(at(2, day, hour, 20), false);
				assertTrue(offset >= 0 && offset < 15);
				assertEquals(offset, other.getOffset(at(2, day, hour, 20), false), 0);
			}
		}
		assertEquals(0, procrastinator.getOffset(null, false), 0);
	}

	@Test
	public void offsetsJoinTheHoursLinearlyOrStepToTheNextHour() {
		Procrastinator procrastinator = new Procrastinator();
		double ten = procrastinator.getOffset(at(2, 10, 10, 0), false);
		double eleven = procrastinator.getOffset(at(2, 10, 11, 0), false);
		assertNotEquals(ten, eleven, 0.001);
		// At :30 the offset lies halfway between the hours, and at :15 a quarter of the way. For
		// example, ten = 4 and eleven = 8 give 6 and 5.
		assertEquals((ten + eleven) / 2, procrastinator.getOffset(at(2, 10, 10, 30), false), 1e-9);
		assertEquals(ten + (eleven - ten) / 4, procrastinator.getOffset(at(2, 10, 10, 15), false), 1e-9);
		assertEquals(eleven, procrastinator.getOffset(at(2, 10, 10, 30), true), 0);
		// the last hour of a month joins the next month's first hour
		double april = procrastinator.getOffset(at(3, 1, 0, 0), false);
		// The final minute of the month, with true, takes the first offset of the next month.
		assertEquals(april, procrastinator.getOffset(at(2, 31, 23, 59), true), 0);
	}

	@Test
	public void anotherMonthRebuildsTheTable() {
		Procrastinator procrastinator = new Procrastinator();
		double march = procrastinator.getOffset(at(2, 10, 10, 30), false);
		double february = procrastinator.getOffset(at(1, 10, 10, 30), false);
		assertNotEquals(march, february, 0.001);
		assertEquals(february, new Procrastinator().getOffset(at(1, 10, 10, 30), false), 0);
		// After moving to another month and back, the first month's values come back unchanged.
		assertEquals(march, procrastinator.getOffset(at(2, 10, 10, 30), false), 0);
	}
}
