/*
 * Builds request parameters for the service API. GET calls get RequestParams that name the API
 * method in "method" and add its arguments, while POST calls get a JSON string body. The two EPG
 * builders share one private helper that turns a day into a date. The single-video builder extends
 * the video list parameters with a source id.
 */
package com.elnoto.utv.http.impl;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.RequestParams;
import com.elnoto.utv.utils.PhoneInfoUtile;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数：GET请求返回RequestParams，POST请求返回JSON字符串
 */
public class RequestParamImpl {

	/**
	 * Milliseconds in 24 hours, 86,400,000.
	 */
	private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

	/**
	 * 频道列表，pagesize为0时取全部
	 */
	public static RequestParams getProgramList(int page, int pagesize, String type) {
		RequestParams params = new RequestParams();
		params.put("method", "programList");
		// E.g. getProgramList(2, 0, null) sends method=programList, page=2 and pagesize=0, with no
		// type.
		params.put("page", page + "");
		params.put("pagesize", pagesize + "");
		if (type != null) {
			params.put("type", type);
		}
		return params;
	}

	/**
	 * 频道当天的节目单
	 */
	public static RequestParams getEpgList(String channelId) {
		return getEpgList(channelId, System.currentTimeMillis());
	}

	/**
	 * 频道昨天的节目单
	 */
	public static RequestParams getYestodayEpgList(String channelId) {
		// Subtracts exactly 24 hours from now; only the date part of the result is then used.
		return getEpgList(channelId, System.currentTimeMillis() - ONE_DAY);
	}

	private static RequestParams getEpgList(String channelId, long day) {
		RequestParams params = new RequestParams();
		params.put("method", "epgList");
		params.put("programid", channelId);
		// The date is taken in the default time zone and formatted as year-month-day, so the time
		// of day is dropped.
		params.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(day)));
		return params;
	}

	/**
	 * 视频列表
	 */
	public static RequestParams getVedioList() {
		RequestParams params = new RequestParams();
		params.put("method", "videoList");
		return params;
	}

	/**
	 * 视频列表中的一个视频
	 */
	public static RequestParams getVedioList(String sourceId) {
		// Keeps the list's "method" value and adds sourceid to select one video.
		RequestParams params = getVedioList();
		params.put("sourceid", sourceId);
		return params;
	}

	public static RequestParams getUpdateVersionPar(String version,
			String system, String productcode, String imei, String channelcode) {
		RequestParams params = new RequestParams();
		params.put("version", version);
		params.put("system", system);
		params.put("productcode", productcode);
		params.put("imei", imei);
		params.put("channelcode", channelcode);
		return params;
	}

	/**
	 * 注册、登录，passWord为MD5
	 */
	public static String getRegistParams(String userName, String passWord,
			String macId) {
		// Null arguments are left out, since org.json removes a key that is put with a null value.
		JSONObject json = new JSONObject();
		try {
			json.put("loginName", userName);
			json.put("passWord", passWord);
			json.put("macId", macId);
		} catch (JSONException e) {
		}
		return json.toString();
	}

	/**
	 * 第三方登录
	 */
	public static String getLoginOtherParams(String snsUID, String accessToken,
			String snsName, String snsType, String macId) {
		JSONObject json = new JSONObject();
		try {
			json.put("snsUid", snsUID);
			json.put("accessToken", accessToken);
			json.put("snsName", snsName);
			json.put("snsType", snsType);
			json.put("macId", macId);
		} catch (JSONException e) {
		}
		return json.toString();
	}

	/**
	 * 客户端启动，取得macId
	 */
	public static String getClientParams(Context context) {
		JSONObject json = new JSONObject();
		try {
			// The catch covers both JSON errors and a missing package; keys put before a failure
			// stay in the returned string.
			json.put("imei", PhoneInfoUtile.getPhoneImei(context));
			json.put("model", Build.MODEL);
			json.put("osVersion", Build.VERSION.RELEASE);
			json.put("appVersion", context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e) {
		}
		return json.toString();
	}
}
