/*
 * Classifies the device's active connection as a short label for the statistics header and for
 * isWifi. A missing or unconnected network gives "UNKNOWN", wifi gives "wifi", a mobile connection
 * is mapped by its subtype to "2g", "3g" or "4g", and any other case falls back to the platform's
 * type name.
 */
package com.zalsalin.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络类型
 */
public class NetworkTypeUtility {

	/**
	 * @return "wifi", "2g", "3g", "4g", the type name of another network, or "UNKNOWN" when there
	 *         is no connected network
	 */
	public static String getNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Checked before getType, so a null NetworkInfo is never dereferenced; a network that
		// exists but is still connecting also counts as UNKNOWN.
		if (info == null || !info.isConnected()) {
			return "UNKNOWN";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// Only mobile connections are split by subtype; a subtype not listed in any case
			// leaves the switch and falls through to the type name below.
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2g";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "3g";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4g";
			}
		}
		// Reached for unlisted mobile subtypes and for connection types other than wifi and
		// mobile, so the result is whatever getTypeName reports rather than one of the fixed
		// labels.
		return info.getTypeName();
	}

	public static boolean isWifi(Context context) {
		// Compares against the literal, so the "wifi" label in getNetwork and this check must
		// change together.
		return "wifi".equals(getNetwork(context));
	}
}
