/*
 * Builds the "header" object attached to every upload: app key and channel from manifest
 * meta-data, package name and version, device id, OS release, brand, model, network label and the
 * last request time. The singleton holds only the application context and req_time; everything
 * else is read fresh on each getHeader call, so the network label reflects the moment of upload.
 */
package com.zalsalin.statistics.dao;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.net.NetworkTypeUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报数据的头部：设备与应用的信息
 */
public class HeaderData {
	private static HeaderData instance;

	private Context context;
	/**
	 * "" until setReq_time is called, so the first upload of a process sends an empty req_time.
	 */
	private String req_time = "";

	private HeaderData(Context context) {
		// The application context is kept so the singleton never holds on to the screen that first
		// asked for it.
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the first caller's context is used; later arguments are ignored once the instance
	 * exists.
	 */
	public static synchronized HeaderData getInstance(Context context) {
		if (instance == null) {
			instance = new HeaderData(context);
		}
		return instance;
	}

	/**
	 * 上一次上传日志所用的时间(毫秒)
	 */
	public void setReq_time(String req_time) {
		this.req_time = req_time;
	}

	public JSONObject getHeader() throws JSONException {
		JSONObject header = new JSONObject();
		String appkey = "";
		String channel = "";
		String version = "";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (app.metaData != null) {
				Object appkeyValue = app.metaData.get("ZALSALIN_APPKEY");
				// Android stores numeric meta-data values as numbers, so String.valueOf turns them
				// back into text; a missing key gives "".
				appkey = appkeyValue == null ? "" : String.valueOf(appkeyValue);
				Object channelValue = app.metaData.get("ZALSALIN_CHANNEL");
				channel = channelValue == null ? "" : String.valueOf(channelValue);
			}
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AppLogger.e(e.getMessage());
		}
		String imei = "";
		// getDeviceId can throw a SecurityException without the phone-state permission; catching
		// it still yields a header with an empty id.
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
		header.put("appkey", appkey);
		header.put("channel", channel);
		header.put("package", context.getPackageName());
		header.put("app_version", version);
		// getDeviceId may also return null, for example on a device without telephony.
		header.put("imei", imei == null ? "" : imei);
		header.put("os", "andr_" + Build.VERSION.RELEASE);
		header.put("brand", Build.BRAND);
		header.put("model", Build.MODEL);
		header.put("network", NetworkTypeUtility.getNetwork(context));
		header.put("req_time", req_time);
		return header;
	}
}
