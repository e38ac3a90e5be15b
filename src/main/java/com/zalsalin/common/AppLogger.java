/*
 * Writes log lines at debug, info and error level under one fixed tag.
 */
package com.zalsalin.common;

import android.util.Log;

/**
 * 统计SDK的日志输出
 */
public class AppLogger {
	private static final String TAG = "Zalsalin";

	// msg is often e.getMessage(), which may be null
	public static void d(String msg) {
		// String.valueOf prints a null message as "null".
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
