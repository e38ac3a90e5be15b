/*
 * Parses a channel list reply into CMSChannelBeans, each built from the text of one array element;
 * a missing or malformed resultObj is logged and leaves an empty list, never null.
 */
package com.elnoto.utv.http.bean;

import com.elnoto.utv.utils.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CMS频道列表：{"status":1,"resultObj":[频道...]}
 */
public class CMSChannelListBean {

	private ArrayList<CMSChannelBean> channels;

	public CMSChannelListBean(String jsonString) {
		channels = new ArrayList<CMSChannelBean>();
		try {
			JSONArray items = new JSONObject(jsonString).getJSONArray("resultObj");
			for (int i = 0; i < items.length(); i++) {
				// The element is turned back into text for CMSChannelBean to parse, so an element
				// that is not an object yields a bean with null fields instead of stopping the
				// loop.
				channels.add(new CMSChannelBean(items.get(i).toString()));
			}
		} catch (JSONException e) {
			Debug.LOG("解析Bean出现异常：in " + this.getClass().getSimpleName());
		}
	}

	public ArrayList<CMSChannelBean> getChannels() {
		return channels;
	}
}
