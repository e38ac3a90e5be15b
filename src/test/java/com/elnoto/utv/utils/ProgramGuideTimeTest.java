package com.elnoto.utv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.os.SystemClock;

/**
 * The guide rules HomeVideoFragment and HomeProgramAdapter build on: each program lasts until the
 * next one's start, the last one by the server's duration, and the live one is found by the time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elnoto.utv.utils")
public class ProgramGuideTimeTest {

	private static long today(int h, int m, int s) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, s);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void guideDurationsEndTimesAndLiveProgram() {
		// starts as the server sends them, with or without the date
		String[] starts = { "2026-12-15 08:00:00", "08:45:00", "2026-12-15 10:00:00" };
		String[] ends = new String[3];
		int first = DateUtil.getDurationFromTime(starts[1], starts[0]);
		assertEquals(45 * 60, first);
		ends[0] = DateUtil.getTimeOfDay(starts[0], first);
		ends[1] = DateUtil.getTimeOfDay(starts[1], DateUtil.getDurationFromTime(starts[2], starts[1]));
		ends[2] = DateUtil.getTimeOfDay(starts[2], "5400");
		assertEquals("08:45:00", ends[0]);
		assertEquals("10:00:00", ends[1]);
		assertEquals("11:30:00", ends[2]);
		assertEquals("00:15:00", DateUtil.getTimeOfDay("23:45:00", 1800));
		assertEquals(30 * 60, DateUtil.getDurationFromTime("00:10:00", "23:40:00"));

		// 1 finished, 2 live, 0 not started; a start is live from its first second
		long t = today(8, 45, 0);
		assertEquals(1, DateUtil.inTheTime(starts[0], ends[0], t));
		assertEquals(2, DateUtil.inTheTime(starts[1], ends[1], t));
		assertEquals(0, DateUtil.inTheTime(starts[2], ends[2], t));
		assertTrue(DateUtil.isBeforeTheTime(ends[0], today(8, 44, 59)));
		assertFalse(DateUtil.isBeforeTheTime(ends[0], t));

		// elapsed seconds since a start, negative before it (HomeProgramAdapter's alarm delay)
		SystemClock.setCurrentTimeMillis(today(9, 0, 0));
		assertEquals(15 * 60, DateUtil.getLastTime(starts[1]));
		assertEquals(-3600, DateUtil.getLastTime(starts[2]));

		// player text: the position takes the width of the duration text
		assertEquals("01:02:03", DateUtil.getFormatTime(3723000));
		assertEquals("00:00:05", DateUtil.getFormatTime(5000, 8));
		assertEquals("02:05", DateUtil.getFormatTime(125000, 5));
	}
}
