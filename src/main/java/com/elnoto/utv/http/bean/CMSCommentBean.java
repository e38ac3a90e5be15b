/*
 * Parses one comment, keeping all three values as strings, createTime included; a missing key is
 * logged and leaves that field and the later ones null.
 */
package com.elnoto.utv.http.bean;

import com.elnoto.utv.utils.Debug;

import org.json.JSONObject;

/**
 * CMS评论。createTime为毫秒数
 */
public class CMSCommentBean {

	private String nickName;
	private String content;
	private String createTime;

	public CMSCommentBean(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			nickName = json.getString("nickName");
			content = json.getString("content");
			createTime = json.getString("createTime");
		} catch (Exception e) {
			Debug.LOG("解析Bean出现异常：in " + this.getClass().getSimpleName());
		}
	}

	public String getNickName() {
		return nickName;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}
}
