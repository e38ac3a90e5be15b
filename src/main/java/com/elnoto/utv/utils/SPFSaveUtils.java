/*
 * Stores user details as strings in the private "userInfo" preferences and reminder switches as
 * booleans in the private "setting" preferences. Every write uses commit(), which saves to disk
 * before returning. Reads of a missing key give "" for user details and true for the reminder
 * switches.
 */
package com.elnoto.utv.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPFSaveUtils {

	public static final String SPF_USERINFO_NAME = "userInfo";
	public static final String SPF_SETTING_NAME = "setting";

	public static final String SPF_KEY_USERNAME = "userName";
	public static final String SPF_KEY_PASSWORD = "password";
	public static final String SPF_KEY_USERICON = "userIcon";

	public static final String SPF_KEY_USERID = "userId";
	public static final String SPF_KEY_MACID = "macId";

	// setting
	public static final String SETTING_NETWORK_REMIND = "network_remind";
	public static final String SETTING_CACHE_REMIND = "cache_remind";
	public static final String SETTING_PLAYER_REMIND = "player_remind";

	/**
	 * Writes any key into the user file. The SPF_KEY_ constants name the keys that the rest of
	 * this class reads and clears.
	 */
	public static void putUser(Context c, String key, String value) {
		SharedPreferences spf = c.getSharedPreferences(SPF_USERINFO_NAME, Context.MODE_PRIVATE);
		spf.edit().putString(key, value).commit();
	}

	/**
	 * Returns "" both for a missing key and for a stored empty value, so the two cannot be told
	 * apart.
	 */
	public static String getUserInfo(Context c, String key) {
		SharedPreferences spf = c.getSharedPreferences(SPF_USERINFO_NAME, Context.MODE_PRIVATE);
		return spf.getString(key, "");
	}

	/**
	 * Removes the name, password, icon and userId; macId is kept.
	 */
	public static void clearUserInfo(Context c) {
		SharedPreferences spf = c.getSharedPreferences(SPF_USERINFO_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = spf.edit();
		edt.remove(SPF_KEY_USERNAME);
		edt.remove(SPF_KEY_PASSWORD);
		edt.remove(SPF_KEY_USERICON);
		edt.remove(SPF_KEY_USERID);
		edt.commit();
	}

	/**
	 * Same effect as putUser with SPF_KEY_USERID.
	 */
	public static void saveUserId(Context c, String userId) {
		SharedPreferences spf = c.getSharedPreferences(SPF_USERINFO_NAME, Context.MODE_PRIVATE);
		spf.edit().putString(SPF_KEY_USERID, userId).commit();
	}

	public static String getUserId(Context c) {
		return getSPF(c, SPF_USERINFO_NAME).getString(SPF_KEY_USERID, "");
	}

	/**
	 * Opens either file by name; getUserId reads through it.
	 */
	public static SharedPreferences getSPF(Context c, String name) {
		return c.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	

	public static void putSettingInfo(Context c, String key, boolean value) {
		SharedPreferences spf = c.getSharedPreferences(SPF_SETTING_NAME, Context.MODE_PRIVATE);
		spf.edit().putBoolean(key, value).commit();
	}
	
	public static boolean getSettingNetworkRemind(Context c) {
		SharedPreferences spf = c.getSharedPreferences(SPF_SETTING_NAME, Context.MODE_PRIVATE);
		return spf.getBoolean(SETTING_NETWORK_REMIND, true);
	}
	
	public static boolean getSettingCacheRemind(Context c) {
		SharedPreferences spf = c.getSharedPreferences(SPF_SETTING_NAME, Context.MODE_PRIVATE);
		return spf.getBoolean(SETTING_CACHE_REMIND, true);
	}
	
	public static boolean getSettingPlayerRemind(Context c) {
		SharedPreferences spf = c.getSharedPreferences(SPF_SETTING_NAME, Context.MODE_PRIVATE);
		return spf.getBoolean(SETTING_PLAYER_REMIND, true);
	}
	
	/**
	 * Turns the cache and player reminders back on; the network reminder keeps its stored value.
	 */
	public static void resetRemind(Context c) {
		putSettingInfo(c, SETTING_CACHE_REMIND, true);
		putSettingInfo(c, SETTING_PLAYER_REMIND, true);
	}

}
