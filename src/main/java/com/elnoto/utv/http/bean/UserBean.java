/*
 * Reads the user fields from the nested "resultObj" object of a register or login response.
 */
package com.elnoto.utv.http.bean;

import com.elnoto.utv.utils.Debug;

import org.json.JSONObject;

/**
 * 注册、登录返回的用户：resultObj {"id","loginName","passWord"}
 */
public class UserBean {

	private String id;
	private String loginName;
	private String passWord;

	public UserBean(String jsonString) {
		try {
			// A missing key stops parsing there: without "loginName", id is set but loginName and
			// passWord stay null.
			JSONObject json = new JSONObject(jsonString).getJSONObject("resultObj");
			id = json.getString("id");
			loginName = json.getString("loginName");
			passWord = json.getString("passWord");
		} catch (Exception e) {
			Debug.LOG("解析用户Bean出现异常：in " + this.getClass().getSimpleName());
		}
	}

	public String getId() {
		return id;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getPassWord() {
		return passWord;
	}
}
