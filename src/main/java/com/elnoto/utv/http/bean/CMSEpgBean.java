/*
 * Parses one programme of a channel's schedule, keeping every value as the string sent, start time
 * and duration included; turning them into numbers or times is left to callers.
 */
package com.elnoto.utv.http.bean;

import com.elnoto.utv.utils.Debug;

import org.json.JSONObject;

/**
 * CMS节目单中的一个节目。starttime为当天的"HH:mm:ss"，duration为秒数
 */
public class CMSEpgBean {

	private String programName;
	private String starttime;
	private String sourceid;
	private String programPic;
	private String playgqUrl;
	private String downUrl;
	private String listenUrl;
	private String duration;

	/**
	 * Keys are read in order and the first missing one ends parsing, e.g. no "downUrl" leaves
	 * downUrl, listenUrl and duration null while the earlier fields stay set.
	 */
	public CMSEpgBean(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			programName = json.getString("programName");
			starttime = json.getString("starttime");
			sourceid = json.getString("sourceid");
			programPic = json.getString("programPic");
			playgqUrl = json.getString("playgqUrl");
			downUrl = json.getString("downUrl");
			listenUrl = json.getString("listenUrl");
			duration = json.getString("duration");
		} catch (Exception e) {
			Debug.LOG("解析Bean出现异常：in " + this.getClass().getSimpleName());
		}
	}

	public String getProgramName() {
		return programName;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getSourceid() {
		return sourceid;
	}

	public String getProgramPic() {
		return programPic;
	}

	public String getPlaygqUrl() {
		return playgqUrl;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public String getListenUrl() {
		return listenUrl;
	}

	public String getDuration() {
		return duration;
	}
}
