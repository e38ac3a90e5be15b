/*
 * Rebuilds program guide rows in the test and checks the DateUtil and Program time rules on them.
 * guide() gives each row a duration up to the next start and an end time derived from it, the last
 * row the server's duration, then sets the play state against a chosen now. The remaining checks
 * cover the end-of-live comparison, elapsed seconds from the system clock and the player's time
 * text.
 */
package com.elnoto.utv.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.os.SystemClock;

import com.elnoto.utv.adapter.HomeProgramAdapter.Program;
import com.elnoto.utv.utils.DateUtil;

/**
 * The guide rules HomeVideoFragment builds its rows by: each program lasts until the next one's
 * start, the last one by the server's duration, and the row's state comes from the time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elnoto.utv.utils")
public class ProgramGuideTimeTest {

	/**
	 * Epoch milliseconds for a wall-clock time today in the default time zone; the date part comes
	 * from Calendar.getInstance().
	 */
	static long today(int h, int m, int s) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, s);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Rows as HomeVideoFragment makes them from the EPG starts and the last entry's duration. */
	private static Program[] guide(String[] starts, String lastDuration, long now) {
		Program[] rows = new Program[starts.length];
		for (int i = 0; i < starts.length; i++) {
			Program p = new Program();
			p.setStartTime(starts[i]);
			if (i < starts.length - 1) {
				// Seconds from this start to the next; 08:00:00 to 08:45:00 gives 2700.
				int duration = DateUtil.getDurationFromTime(starts[i + 1], starts[i]);
				p.setTotalTime(duration + "");
				p.setEndTime(DateUtil.getTimeOfDay(starts[i], duration));
			} else {
				// The last row's end is its start plus the server's duration string.
				p.setEndTime(DateUtil.getTimeOfDay(starts[i], lastDuration));
				p.setTotalTime(lastDuration);
			}
			p.setPlayStateFromTime(now);
			rows[i] = p;
		}
		return rows;
	}

	@Test
	public void guideDurationsEndTimesAndLiveProgram() {
		// Starts mix a full date-time and a bare time; only the time of day counts, so rows[1]
		// ends at 08:45 + 4500 s = 10:00 and rows[2] at 10:00 + 5400 s = 11:30.
		String[] starts = { "2026-12-15 08:00:00", "08:45:00", "2026-12-15 10:00:00" };
		// Now sits exactly on the boundary between rows 0 and 1, so the state checks pin which
		// side of it each row falls on.
		Program[] rows = guide(starts, "5400", today(8, 45, 0));
		assertEquals("2700", rows[0].getTotalTime());
		assertEquals("08:45:00", rows[0].getEndTime());
		assertEquals("10:00:00", rows[1].getEndTime());
		assertEquals("11:30:00", rows[2].getEndTime());
		// a program is live from its first second to its end
		assertEquals(Program.PROGRAM_BACK, rows[0].getPlayState());
		assertEquals(Program.PROGRAM_LIVE, rows[1].getPlayState());
		assertEquals(Program.PROGRAM_READY, rows[2].getPlayState());
		// the timer switches once the live program's end has come
		assertTrue(DateUtil.isBeforeTheTime(rows[0].getEndTime(), today(8, 44, 59)));
		assertFalse(DateUtil.isBeforeTheTime(rows[0].getEndTime(), today(8, 45, 0)));

		// a night program runs past midnight
		rows = guide(new String[] { "23:40:00", "00:10:00" }, "1800", today(23, 50, 0));
		assertEquals("1800", rows[0].getTotalTime());
		assertEquals("00:10:00", rows[0].getEndTime());
		assertEquals(Program.PROGRAM_LIVE, rows[0].getPlayState());

		// elapsed seconds of the live row, negative before a start (progress bar, alarm delay)
		SystemClock.setCurrentTimeMillis(today(9, 0, 0));
		// 09:00 minus 08:45 is 900 s; 09:00 minus 10:00 is -3600 s.
		assertEquals(15 * 60, DateUtil.getLastTime(starts[1]));
		assertEquals(-3600, DateUtil.getLastTime(starts[2]));

		// player text: the position takes the width of the duration text
		assertEquals("01:02:03", DateUtil.getFormatTime(3723000));
		// The second argument is the width of the duration text: 8 gives hh:mm:ss and 5 gives
		// mm:ss, so 125 s shows as 02:05.
		assertEquals("00:00:05", DateUtil.getFormatTime(5000, 8));
		assertEquals("02:05", DateUtil.getFormatTime(125000, 5));
	}
}
