/*
 * Parses one on-demand video object with its id, name, play or download address and poster
 * picture.
 */
package com.elnoto.utv.http.bean;

import com.elnoto.utv.utils.Debug;

import org.json.JSONObject;

/**
 * 点播视频：{"sourceid","name","url","pic"}
 */
public class VedioBean {

	private String sourceId;
	private String name;
	// 播放、下载地址
	private String url;
	// 海报
	private String pic;

	public VedioBean(String jsonString) {
		try {
			// Keys are read in order and the first missing one ends parsing, so "{}" yields a bean
			// whose fields are all null.
			JSONObject json = new JSONObject(jsonString);
			sourceId = json.getString("sourceid");
			name = json.getString("name");
			url = json.getString("url");
			pic = json.getString("pic");
		} catch (Exception e) {
			Debug.LOG("解析视频Bean出现异常：in " + this.getClass().getSimpleName());
		}
	}

	public String getSourceId() {
		return sourceId;
	}

	public String getUrl() {
		return url;
	}

	public String getPic() {
		return pic;
	}
}
