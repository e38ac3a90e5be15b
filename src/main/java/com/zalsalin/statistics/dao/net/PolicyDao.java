/*
 * Fetches the reporting policy from the statistics server on the calling thread, posting the
 * HeaderData header as jsonparam. On a 0000 respCode the raw reply is cached through
 * SettingUtility, parsed into the shared PolicyBean instance, and the fetch time is recorded. Any
 * other code or an exception leaves the cached policy as it was.
 */
package com.zalsalin.statistics.dao.net;

import android.content.Context;
import android.os.SystemClock;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.net.HttpClientUtility;
import com.zalsalin.statistics.dao.HeaderData;
import com.zalsalin.statistics.dao.SettingUtility;
import com.zalsalin.statistics.policy.PolicyBean;

import java.util.HashMap;

import org.json.JSONObject;

public class PolicyDao {

	public static void getNetPolicy(Context context) {
		try {
			String url = com.elnoto.utv.global.ServerSetting.statistics() + "/sdkria/logserver/getSendStrategy.do?";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("jsonparam", HeaderData.getInstance(context).getHeader().toString());

			String _data = HttpClientUtility.getResponseStr(context, url,
					params, "POST");
			JSONObject jobj = new JSONObject(_data);

			String respCode = jobj.optString("respCode");

			if ("0000".equals(respCode)) {
				// save string
				SettingUtility.setPolocyJson(context, _data);
				// save bean
				PolicyBean.jsonToBean(context, _data);
				
				// Stored as elapsedRealtime milliseconds; PolicyManage.updateOnlineConfig compares
				// it with the current elapsedRealtime to space later fetches.
				SettingUtility.setUpdateConfigTime(context, SystemClock.elapsedRealtime());
			}
			
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}
	
	
}
