/*
 * Reads the status and message common to every CMS reply; a parse failure is only logged, leaving
 * status 0 so isSuccess returns false.
 */
package com.elnoto.utv.http.bean;

import com.elnoto.utv.utils.Debug;

import org.json.JSONObject;

/**
 * CMS接口返回的公共部分：{"status":1,"message":"...","resultObj":...}
 */
public class BaseNetJsonBean {

	private int status;
	private String message;

	public BaseNetJsonBean(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			status = json.getInt("status");
			// Read after status, so a missing message leaves status set but message null.
			message = json.getString("message");
		} catch (Exception e) {
			Debug.LOG("解析Bean出现异常：in " + this.getClass().getSimpleName());
		}
	}

	/**
	 * 请求是否成功：status为1时返回true
	 */
	public boolean isSuccess() {
		return status == 1;
	}

	public String getMessage() {
		return message;
	}
}
