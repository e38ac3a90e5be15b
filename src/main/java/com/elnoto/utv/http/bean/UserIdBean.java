/*
 * Pulls resultObj.userId out of a JSON response; when the key or object is missing, userId stays
 * null, and loginByOther treats that as failure.
 */
package com.elnoto.utv.http.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIdBean {

	private String userId;
	
	public UserIdBean(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject jObj = jsonObject.getJSONObject("resultObj");
			userId = jObj.getString("userId");
		} catch (JSONException e) {
		}
	}
	
	public String getUserId(){
		return userId;
	}
}
