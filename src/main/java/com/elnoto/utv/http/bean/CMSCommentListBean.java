/*
 * Builds the comment list from resultObj in array order; the list is created before parsing, so a
 * malformed reply still yields an empty list and never null.
 */
package com.elnoto.utv.http.bean;

import com.elnoto.utv.utils.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CMS评论列表：{"status":1,"resultObj":[评论...]}，没有评论时为空列表
 */
public class CMSCommentListBean {

	private ArrayList<CMSCommentBean> commentList;

	public CMSCommentListBean(String jsonString) {
		commentList = new ArrayList<CMSCommentBean>();
		try {
			JSONArray items = new JSONObject(jsonString).getJSONArray("resultObj");
			for (int i = 0; i < items.length(); i++) {
				// Each element is parsed again from its text, so a malformed element becomes a
				// bean of nulls instead of ending the loop.
				commentList.add(new CMSCommentBean(items.get(i).toString()));
			}
		} catch (JSONException e) {
			Debug.LOG("解析Bean出现异常：in " + this.getClass().getSimpleName());
		}
	}

	public ArrayList<CMSCommentBean> getCommentList() {
		return commentList;
	}
}
