/*
 * Parses one related programme into name, source id, picture and the play, download and listen
 * URLs, all kept as strings; like a schedule item but with no start time or duration.
 */
package com.elnoto.utv.http.bean;

import com.elnoto.utv.utils.Debug;

import org.json.JSONObject;

/**
 * CMS相关节目
 */
public class CMSProgramBean {

	private String programName;
	private String sourceid;
	private String programPic;
	private String playgqUrl;
	private String downUrl;
	private String listenUrl;

	/**
	 * A missing key ends parsing and is only logged, e.g. no "programPic" leaves it and the three
	 * URLs after it null.
	 */
	public CMSProgramBean(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			programName = json.getString("programName");
			sourceid = json.getString("sourceid");
			programPic = json.getString("programPic");
			playgqUrl = json.getString("playgqUrl");
			downUrl = json.getString("downUrl");
			listenUrl = json.getString("listenUrl");
		} catch (Exception e) {
			Debug.LOG("解析Bean出现异常：in " + this.getClass().getSimpleName());
		}
	}

	public String getProgramName() {
		return programName;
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
}
