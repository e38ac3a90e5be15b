/*
 * Holds one programme entry of a channel's EPG schedule and persists it as an ORMLite table row,
 * with every value kept as a String. A bean is built either empty, so ORMLite can fill it from a
 * stored row, or from the JSON text of one schedule item. The JSON constructor reads twelve keys
 * in a fixed order, and any parse failure clears sourceid. EpgListBean then drops every bean whose
 * source id is null.
 */
package com.elnoto.utv.http.bean;

import com.elnoto.utv.utils.Debug;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

@DatabaseTable
public class EpgBean {

	/**
	 * Primary key assigned by the database on insert; nothing here reads or writes it, so only
	 * ORMLite uses it.
	 */
	@DatabaseField(generatedId = true)
	private int _id;
	@DatabaseField
	private String sourceid;
	// 频道id
	@DatabaseField
	private String channelId;
	@DatabaseField
	private String name;
	@DatabaseField
	private String status;
	// 持续时间
	@DatabaseField
	private String duration;
	@DatabaseField
	private String increased;
	@DatabaseField
	private String interday;
	// 第n个节目
	@DatabaseField
	private String epgindex;
	@DatabaseField
	private String play;
	@DatabaseField
	private String locked;
	@DatabaseField
	private String dimension;
	@DatabaseField
	private String playtime;

	/**
	 * ORMLite creates rows through this no-argument constructor and then sets the annotated fields
	 * itself.
	 */
	public EpgBean() {
	}

	public String getSourceid() {
		return sourceid;
	}

	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}

	public String getChannelId() {
		return channelId;
	}

	/**
	 * The parameter is named programid because the server's "programid" key is what ends up stored
	 * as the channel id.
	 */
	public void setChannelId(String programid) {
		this.channelId = programid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getIncreased() {
		return increased;
	}

	public void setIncreased(String increased) {
		this.increased = increased;
	}

	public String getInterday() {
		return interday;
	}

	public void setInterday(String interday) {
		this.interday = interday;
	}

	public String getEpgindex() {
		return epgindex;
	}

	public void setEpgindex(String epgindex) {
		this.epgindex = epgindex;
	}

	public String getPlay() {
		return play;
	}

	public void setPlay(String play) {
		this.play = play;
	}

	public String getLocked() {
		return locked;
	}

	public void setLocked(String locked) {
		this.locked = locked;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getPlaytime() {
		return playtime;
	}

	public void setPlaytime(String playtime) {
		this.playtime = playtime;
	}

	/**
	 * Each key is read with getString, which throws on a missing key, and malformed JSON throws as
	 * well. Every one of the twelve keys must be present for the bean to survive.
	 */
	public EpgBean(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			sourceid = json.getString("sourceid");
			// The JSON key is "programid" but its value is stored in channelId, so lookups by
			// channel match this server field.
			channelId = json.getString("programid");
			name = json.getString("name");
			status = json.getString("status");
			duration = json.getString("duration");
			increased = json.getString("increased");
			interday = json.getString("interday");
			epgindex = json.getString("epgindex");
			play = json.getString("play");
			locked = json.getString("locked");
			dimension = json.getString("dimension");
			playtime = json.getString("playtime");
		} catch (Exception e) {
			// Logs only the class name. The exception text is dropped, so the failing key cannot
			// be seen in the log.
			Debug.LOG("解析频道Bean出现异常：in " + this.getClass().getSimpleName());
			// A missing key leaves the fields after it unset: no source id marks the bean unusable.
			sourceid = null;
		}
	}
}
