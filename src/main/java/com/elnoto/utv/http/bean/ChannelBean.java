/*
 * Holds one channel parsed from a JSON object string and also serves as an ORMLite table row; a
 * failed parse is only logged, and the fields it did not reach stay null.
 */
package com.elnoto.utv.http.bean;

import com.elnoto.utv.utils.Debug;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * 频道（service/api）：{"programid","name"}，同时缓存在频道数据库中
 */
@DatabaseTable
public class ChannelBean {

	/**
	 * Assigned by the database on insert, so it stays null for beans built from JSON.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	// 频道id
	@DatabaseField
	private String programId;
	@DatabaseField
	private String name;

	public ChannelBean() {
	}

	public ChannelBean(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			programId = json.getString("programid");
			name = json.getString("name");
		} catch (Exception e) {
			Debug.LOG("解析频道Bean出现异常：in " + this.getClass().getSimpleName());
		}
	}

	public String getProgramId() {
		return programId;
	}

	public String getName() {
		return name;
	}
}
