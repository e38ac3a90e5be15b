/*
 * Parses a related-programme reply into CMSProgramBeans in array order; a missing resultObj is
 * logged and leaves an empty list.
 */
package com.elnoto.utv.http.bean;

import com.elnoto.utv.utils.Debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CMS相关节目列表：{"status":1,"resultObj":[节目...]}
 */
public class CMSProgramListBean {

	private ArrayList<CMSProgramBean> programs;

	public CMSProgramListBean(String jsonString) {
		programs = new ArrayList<CMSProgramBean>();
		try {
			JSONArray items = new JSONObject(jsonString).getJSONArray("resultObj");
			for (int i = 0; i < items.length(); i++) {
				programs.add(new CMSProgramBean(items.get(i).toString()));
			}
		} catch (JSONException e) {
			Debug.LOG("解析Bean出现异常：in " + this.getClass().getSimpleName());
		}
	}

	/**
	 * Returns the internal list itself, which is never null.
	 */
	public List<CMSProgramBean> getPrograms() {
		return programs;
	}
}
