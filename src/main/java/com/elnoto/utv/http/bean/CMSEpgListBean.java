/*
 * Parses a channel's schedule reply into its live URL and a list of programmes, each built by
 * CMSEpgBean from the text of one element. The list exists before parsing, so a failed reply
 * leaves it empty rather than null.
 */
package com.elnoto.utv.http.bean;

import com.elnoto.utv.utils.Debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CMS频道当天的节目单：{"status":1,"resultObj":{"playUrl":"直播地址","epgList":[节目...]}}
 */
public class CMSEpgListBean {

	// 频道直播地址
	private String playUrl;
	private ArrayList<CMSEpgBean> epgList;

	public CMSEpgListBean(String jsonString) {
		epgList = new ArrayList<CMSEpgBean>();
		try {
			JSONObject json = new JSONObject(jsonString).getJSONObject("resultObj");
			// Read before the list, so a missing playUrl throws here and no programmes are parsed.
			playUrl = json.getString("playUrl");
			JSONArray items = json.getJSONArray("epgList");
			for (int i = 0; i < items.length(); i++) {
				epgList.add(new CMSEpgBean(items.get(i).toString()));
			}
		} catch (JSONException e) {
			Debug.LOG("解析节目单Bean出现异常：in " + this.getClass().getSimpleName());
		}
	}

	public String getPlayUrl() {
		return playUrl;
	}

	/**
	 * Returns the internal list, not a copy, so a caller's changes are seen by every holder of
	 * this bean.
	 */
	public List<CMSEpgBean> getEpgList() {
		return epgList;
	}
}
