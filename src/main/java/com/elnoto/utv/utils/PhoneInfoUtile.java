/*
 * Returns the device id from TelephonyManager, or an empty string when any exception is thrown,
 * such as a SecurityException without phone-state permission.
 */
package com.elnoto.utv.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class PhoneInfoUtile {
	public static String getPhoneImei(Context context) {
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			PackageManager pm = context.getPackageManager();
			 pm.getPackageInfo(context.getPackageName(), 0);
			imei = tm.getDeviceId();
		} catch (Exception e) {

		}
		return imei;
	}
}
