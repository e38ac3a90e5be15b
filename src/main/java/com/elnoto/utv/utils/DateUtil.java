/*
 * Converts every time to seconds since local midnight and does the arithmetic on those values.
 * Where a span crosses midnight it adds or wraps a day of 86,400 seconds. Results go back out as
 * zero-padded text.
 */
package com.elnoto.utv.utils;

import java.util.Calendar;

/**
 * Time-of-day arithmetic of the program guide and the player's time text. Guide times are
 * "HH:mm:ss" strings; a longer string ("yyyy-MM-dd HH:mm:ss") is read by its last eight
 * characters, as HomeProgramAdapter.Program keeps them. Durations are in seconds, player positions
 * in milliseconds.
 */
public class DateUtil {

	private static final int DAY = 24 * 60 * 60;

	/**
	 * Seconds of the day of a "HH:mm:ss" (or "HH:mm") time.
	 */
	private static int toSeconds(String time) {
		time = time.trim();
		if (time.length() > 8) {
			// Keeps the time part of a date-time; when the hour has one digit, the last eight
			// characters begin with a space, e.g. " 9:30:00", hence the trim on the hour.
			time = time.substring(time.length() - 8);
		}
		String[] parts = time.split(":");
		int seconds = Integer.parseInt(parts[0].trim()) * 3600 + Integer.parseInt(parts[1]) * 60;
		// "HH:mm" has only two parts and counts as zero seconds, e.g. "20:30" gives 73800.
		if (parts.length > 2) {
			seconds += Integer.parseInt(parts[2]);
		}
		return seconds;
	}

	private static int toSeconds(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}

	private static String twoDigits(int n) {
		return n < 10 ? "0" + n : "" + n;
	}

	/**
	 * 两个开始时间之间的秒数，后一个节目的开始时间在前。A later start before the earlier one
	 * lies after midnight.
	 */
	public static int getDurationFromTime(String laterTime, String earlierTime) {
		int duration = toSeconds(laterTime) - toSeconds(earlierTime);
		if (duration < 0) {
			// E.g. later "00:30:00" and earlier "23:00:00": 1800 - 82800 = -81000, plus 86400
			// gives 5400.
			duration += DAY;
		}
		return duration;
	}

	/**
	 * 开始时间加上时长（秒）得到结束时间 "HH:mm:ss"，过了午夜从00:00:00重新计。
	 */
	public static String getTimeOfDay(String startTime, int duration) {
		// E.g. "23:30:00" plus 3600: 88200 % 86400 = 1800, which gives "00:30:00".
		int end = (toSeconds(startTime) + duration) % DAY;
		return twoDigits(end / 3600) + ":" + twoDigits(end % 3600 / 60) + ":" + twoDigits(end % 60);
	}

	public static String getTimeOfDay(String startTime, String duration) {
		return getTimeOfDay(startTime, Integer.parseInt(duration.trim()));
	}

	/**
	 * 从开始时间到现在流逝的秒数，还没开始时为负数。
	 */
	public static int getLastTime(String startTime) {
		// Compares times of day only, with no midnight adjustment, so the result lies between
		// -86399 and 86399.
		return toSeconds(System.currentTimeMillis()) - toSeconds(startTime);
	}

	/**
	 * True while the given time has not yet come today.
	 */
	public static boolean isBeforeTheTime(String time, long currentTime) {
		return toSeconds(currentTime) < toSeconds(time);
	}

	/**
	 * 1：已播完，2：正在直播，0：未开播。An end before the start lies after midnight.
	 */
	public static int inTheTime(String startTime, String endTime, long currentTime) {
		int start = toSeconds(startTime);
		int end = toSeconds(endTime);
		int now = toSeconds(currentTime);
		if (end < start) {
			// E.g. 23:00 to 01:00 becomes 82800 to 90000, so 23:30 (84600) is live; now equal to
			// start counts as live and now equal to end as finished.
			end += DAY;
		}
		if (now < start) {
			return 0;
		}
		if (now < end) {
			return 2;
		}
		return 1;
	}

	/**
	 * 播放时长（毫秒）转为 "mm:ss"，一小时以上为 "HH:mm:ss"。
	 */
	public static String getFormatTime(int time) {
		int seconds = time / 1000;
		if (seconds >= 3600) {
			return twoDigits(seconds / 3600) + ":" + twoDigits(seconds % 3600 / 60) + ":" + twoDigits(seconds % 60);
		}
		return twoDigits(seconds / 60) + ":" + twoDigits(seconds % 60);
	}

	/**
	 * 当前位置（毫秒），与时长文字同样宽度：length是时长文字的长度。
	 */
	public static String getFormatTime(int time, int length) {
		int seconds = time / 1000;
		// A duration text longer than five characters is "HH:mm:ss", so the position gets hours
		// too, e.g. 65000 ms with length 8 gives "00:01:05".
		if (length > 5) {
			return twoDigits(seconds / 3600) + ":" + twoDigits(seconds % 3600 / 60) + ":" + twoDigits(seconds % 60);
		}
		return twoDigits(seconds / 60) + ":" + twoDigits(seconds % 60);
	}
}
