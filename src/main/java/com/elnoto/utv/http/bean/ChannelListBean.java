/*
 * Parses a channel list response, turning each entry of its "record" array into a ChannelBean.
 */
package com.elnoto.utv.http.bean;

import com.elnoto.utv.utils.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道列表（service/api）：{"record":[频道...],"success":true}
 */
public class ChannelListBean {

	private ArrayList<ChannelBean> channels;

	public ChannelListBean(String jsonString) {
		// Created before parsing, so getChannels never returns null; a missing or malformed
		// "record" leaves the list empty.
		channels = new ArrayList<ChannelBean>();
		try {
			JSONObject json = new JSONObject(jsonString);
			JSONArray items = json.getJSONArray("record");
			for (int i = 0; i < items.length(); i++) {
				// An entry with missing keys is still added, with null fields.
				channels.add(new ChannelBean(items.get(i).toString()));
			}
		} catch (JSONException e) {
			Debug.LOG("解析频道Bean出现异常：in " + this.getClass().getSimpleName());
		}
	}

	public ArrayList<ChannelBean> getChannels() {
		return channels;
	}
}
