/*
 * Turns response strings into beans by handing each one to that bean's parsing constructor; only
 * the single-video case has logic of its own.
 */
package com.elnoto.utv.http.impl;

import android.content.Context;

import com.elnoto.utv.http.bean.BaseNetJsonBean;
import com.elnoto.utv.http.bean.ChannelListBean;
import com.elnoto.utv.http.bean.EpgListBean;
import com.elnoto.utv.http.bean.UserBean;
import com.elnoto.utv.http.bean.VedioBean;
import com.elnoto.utv.http.bean.VedioListBean;
import com.elnoto.utv.utils.Debug;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把服务器返回的字符串解析为Bean。解析出错时返回空的Bean，不会返回null
 */
public class ResponseParser {

	public static BaseNetJsonBean getBaseBean(String json) {
		return new BaseNetJsonBean(json);
	}

	public static UserBean getUserBean(String json, Context context) {
		return new UserBean(json);
	}

	public static ChannelListBean getChannelListBean(String json) {
		return new ChannelListBean(json);
	}

	public static EpgListBean getEpgListBean(String json) {
		return new EpgListBean(json);
	}

	public static VedioListBean getVedioListBean(String json) {
		return new VedioListBean(json);
	}

	/**
	 * 单个视频与视频列表同样返回{"record":[...]}，取第一条；没有时返回空地址的视频
	 */
	public static VedioBean getVedioBean(String json) {
		try {
			JSONArray record = new JSONObject(json).getJSONArray("record");
			// An empty array skips to the fallback below, as does any parse error caught here.
			if (record.length() > 0) {
				return new VedioBean(record.get(0).toString());
			}
		} catch (Exception e) {
			Debug.LOG("解析视频Bean出现异常：in ResponseParser");
		}
		// Parsed from "{}", so every field of the returned bean is null and getUrl returns null;
		// callers get a bean, never null.
		return new VedioBean("{}");
	}
}
