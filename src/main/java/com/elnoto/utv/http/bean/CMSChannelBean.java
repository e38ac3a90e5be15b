/*
 * Parses one channel object from its JSON text; a missing key is logged instead of thrown, leaving
 * that field and any after it null.
 */
package com.elnoto.utv.http.bean;

import com.elnoto.utv.utils.Debug;

import org.json.JSONObject;

/**
 * CMS频道：{"channelId","channelName"}
 */
public class CMSChannelBean {

	private String channelId;
	private String channelName;

	public CMSChannelBean(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			channelId = json.getString("channelId");
			channelName = json.getString("channelName");
		} catch (Exception e) {
			Debug.LOG("解析Bean出现异常：in " + this.getClass().getSimpleName());
		}
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChannelName() {
		return channelName;
	}
}
