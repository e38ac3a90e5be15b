/*
 * Posts pending log JSON to the statistics server as the jsonparam form field through a gzip-aware
 * HTTP helper and reports success only when the reply's respCode is "0000".
 */
package com.zalsalin.statistics.dao.net;

import android.content.Context;

import com.elnoto.utv.global.ServerSetting;
import com.zalsalin.common.AppLogger;
import com.zalsalin.common.net.HttpClientUtility;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadDao {
	/**
	 * 上传日志
	 * @return true when the server answered respCode "0000"
	 */
	public static boolean uploadLog(Context context, String data) {
		try {
			String url = ServerSetting.statistics() + "/sdkria/logserver/uploadLog.do?";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("jsonparam", data);

			String _data = HttpClientUtility.getGzipResponseStr(context, url,
					params, "POST");
			JSONObject jobj = new JSONObject(_data);

			// optString gives "" for a missing respCode, so a reply without one counts as a
			// failure.
			return "0000".equals(jobj.optString("respCode"));
		} catch (Exception e) {
			// Network errors and replies that are not JSON end here as false, so the caller keeps
			// the logs.
			AppLogger.e(e.getMessage());
			return false;
		}
	}
}
