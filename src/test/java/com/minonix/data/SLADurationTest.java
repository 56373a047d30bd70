package com.minonix.data;

import static com.minonix.TestDb.newTenant;
import static com.minonix.TestDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class SLADurationTest {

	private static final DateTimeZone UTC = DateTimeZone.forID("UTC");

	private static void workingHours(long tenant, int day, int startHour, int startMin, int endHour, int endMin) throws Exception {
		update("INSERT INTO tenantworkinghours (tenantId, day, startHour, startMin, endHour, endMin) VALUES (?, ?, ?, ?, ?, ?)",
				tenant, day, startHour, startMin, endHour, endMin);
	}

	private static long seconds(long tenant, DateTime from, DateTime to) {
		// The start's zone is passed as the working-hours zone.
		return new SLADuration(tenant).calculateElapsedTime(from, to, from.getZone()).getStandardSeconds();
	}

	@Test
	public void mainPrintsWorkingSecondsOfTenant7WithinOneDay() throws Exception {
		// Main uses tenant 7, so leftover rows are cleared first.
		update("DELETE FROM tenantworkinghours WHERE tenantId = 7");
		update("DELETE FROM tenantholidays WHERE tenantId = 7");
		// Main's two moments are Wednesday 2014-02-19 12:23:44 and 12:49:01 UTC
		workingHours(7, 3, 12, 30, 17, 0);

		PrintStream lvOut = System.out;
		ByteArrayOutputStream lvPrinted = new ByteArrayOutputStream();
		System.setOut(new PrintStream(lvPrinted, true));
		try {
			Main.main(new String[0]);
		} finally {
			// Restored in finally, even when main throws.
			System.setOut(lvOut);
		}
		// 1141 is 12:30:00 to 12:49:01; the part before the 12:30 opening counts nothing.
		assertTrue(lvPrinted.toString(), lvPrinted.toString().contains("seconds[1141]"));
	}

	@Test
	public void daysWithNoWorkingHoursAndHolidaysCountNothing() throws Exception {
		long lvTenant = newTenant();
		// Day 1 is Monday; Wednesday (3) gets no hours.
		workingHours(lvTenant, 1, 9, 0, 17, 0);
		workingHours(lvTenant, 2, 9, 0, 17, 0);
		workingHours(lvTenant, 4, 9, 0, 17, 0);
		// Epoch seconds of noon on the 18th, which is 07:00 in New York, the same date.
		update("INSERT INTO tenantholidays (tenantId, holidayTime) VALUES (?, ?)",
				lvTenant, new DateTime(2014, 2, 18, 12, 0, UTC).getMillis() / 1000);

		// Monday 16:00 to Thursday 10:00: an hour on Monday, Tuesday a holiday, no hours on Wednesday, an hour on Thursday
		assertEquals(7200, seconds(lvTenant, new DateTime(2014, 2, 17, 16, 0, UTC), new DateTime(2014, 2, 20, 10, 0, UTC)));
		// the same in New York's working hours: the holiday is a date, whatever the zone
		DateTimeZone lvNewYork = DateTimeZone.forID("America/New_York");
		assertEquals(7200, seconds(lvTenant, new DateTime(2014, 2, 17, 16, 0, lvNewYork), new DateTime(2014, 2, 20, 10, 0, lvNewYork)));
		// before and after the working hours of a day
		assertEquals(0, seconds(lvTenant, new DateTime(2014, 2, 17, 17, 30, UTC), new DateTime(2014, 2, 17, 20, 0, UTC)));
		// Only 09:00 to 10:00 counts.
		assertEquals(3600, seconds(lvTenant, new DateTime(2014, 2, 17, 6, 0, UTC), new DateTime(2014, 2, 17, 10, 0, UTC)));
	}

	/**
	 * 86340 seconds, a minute short of a day, as the default day ends at 23:59.
	 */
	@Test
	public void tenantWithNoWorkingHoursWorksAllDay() {
		// 00:00 to 23:59 every day: Monday 10:00 to 23:59, then Tuesday 00:00 to 10:00
		assertEquals(13 * 3600 + 59 * 60 + 10 * 3600,
				seconds(newTenant(), new DateTime(2014, 2, 17, 10, 0, UTC), new DateTime(2014, 2, 18, 10, 0, UTC)));
	}
}
