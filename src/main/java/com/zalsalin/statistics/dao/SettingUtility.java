/*
 * Keeps the SDK's settings in a private SharedPreferences file: the cached policy JSON and two
 * millisecond timestamps. Setters use commit, so the value is written before they return; getters
 * give "" or 0 for a key never set.
 */
package com.zalsalin.statistics.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 统计SDK保存的设置
 */
public class SettingUtility {
	private static final String PREFS_NAME = "zalsalin_setting";
	private static final String POLICY_JSON = "policy_json";
	private static final String REPORT_TIME = "report_time";
	private static final String UPDATE_CONFIG_TIME = "update_config_time";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getPolocyJson(Context context) {
		// "" means no policy has been saved yet.
		return getPrefs(context).getString(POLICY_JSON, "");
	}

	public static void setPolocyJson(Context context, String json) {
		getPrefs(context).edit().putString(POLICY_JSON, json).commit();
	}

	public static long getReportTime(Context context) {
		// 0 until setReportTime has been called once.
		return getPrefs(context).getLong(REPORT_TIME, 0);
	}

	public static void setReportTime(Context context, long time) {
		getPrefs(context).edit().putLong(REPORT_TIME, time).commit();
	}

	public static long getUpdateConfigTime(Context context) {
		// 0 until setUpdateConfigTime has been called once.
		return getPrefs(context).getLong(UPDATE_CONFIG_TIME, 0);
	}

	public static void setUpdateConfigTime(Context context, long time) {
		getPrefs(context).edit().putLong(UPDATE_CONFIG_TIME, time).commit();
	}
}
