/*
 * Turns an EPG list response into a list of EpgBean objects. If the response carries an "errors"
 * key, parsing stops with an empty list and success left false. Otherwise the first array under
 * the "epg" object is split item by item into beans, keeping only those that parsed whole and
 * whose source id is not "empty".
 */
package com.elnoto.utv.http.bean;

import com.elnoto.utv.utils.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpgListBean {
	/**
	 * date and response are never filled from JSON; only their setters change them.
	 */
	private String date;
	private String response;

	private ArrayList<EpgBean> epgList;
	private String errors;
	private boolean success;
	
	/**
	 * The list is created before any parsing, so after this constructor getEpgList never returns
	 * null, even when the JSON is invalid.
	 */
	public EpgListBean(String jsonString) {
		try {
			epgList = new ArrayList<EpgBean>();
			JSONObject json = new JSONObject(jsonString);
			// getString throws when "errors" is absent, and that exception is swallowed, so a
			// missing key means carry on parsing. If the key is present, the early return leaves
			// success false and the list empty.
			try {
				errors = json.getString("errors");
				if(errors != null){
					return;
				}
			} catch (Exception e) {
			}
			
			success = json.getBoolean("success");
			JSONObject epgs = json.getJSONObject("epg");
			// A channel without programs has an empty schedule: the list stays empty.
			if (epgs.names() == null) {
				return;
			}

			// Only the first name returned by names() is used. If "epg" held arrays under several
			// keys, every other array would be ignored.
			String timeKey = (String) epgs.names().get(0);

			JSONArray epgItems = epgs.getJSONArray(timeKey);
			if (epgItems != null) {
				for (int i = 0; i < epgItems.length(); i++) {
					JSONObject epg = (JSONObject) epgItems.get(i);
					// Each element is turned back into text so that EpgBean's string constructor
					// can parse it on its own.
					EpgBean bean = new EpgBean(epg.toString());
					// A bean that did not parse whole has no source id and is left out.
					if (bean.getSourceid() != null && !bean.getSourceid().equals("empty")) {
						epgList.add(bean);
					}
				}
			}
		} catch (JSONException e) {
			Debug.LOG("解析频道Bean出现异常：in " + this.getClass().getSimpleName());
		}
	}
	
	/**
	 * Leaves epgList null, unlike the parsing constructor.
	 */
	public EpgListBean() {
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public ArrayList<EpgBean> getEpgList() {
		return epgList;
	}

	public void setEpgList(ArrayList<EpgBean> epgList) {
		this.epgList = epgList;
	}
}
