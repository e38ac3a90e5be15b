/*
 * Plain data holder for one reminder record: an id, an index number, the programme's play name,
 * its play time and its source id. It is built either empty and filled through setters, or all at
 * once through the five-argument constructor.
 */
package com.elnoto.utv.database;

public class RemindDao {
	private int id;				// ID信息
	/**
	 * Only a stored int: getHashCode and setHashCode read and write it, and Object.hashCode() is
	 * not overridden.
	 */
	private int hashCode;		// hashCode方法返回的索引
	private String playName;	// 节目播放名称
	private String playTime;	// 播放的时间
	private String sourceId;	// 播放的节目源
	
	public RemindDao(){}
	public RemindDao(int id, int hashCode, String playName, String playTime, String sourceId) {
		this.id = id;
		this.hashCode = hashCode;
		this.playName = playName;
		this.playTime = playTime;
		this.sourceId = sourceId;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getHashCode() {
		return hashCode;
	}
	public void setHashCode(int hashCode) {
		this.hashCode = hashCode;
	}
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	public String getSourceId() {
		return sourceId;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	public String getPlayName() {
		return playName;
	}
	public void setPlayName(String playName) {
		this.playName = playName;
	}
	@Override
	public String toString(){
		// Joins play time, source id, play name and the stored hashCode field with " , ". The id
		// is left out.
		return playTime + " , " + sourceId + " , " + playName + " , " + hashCode;
	}
}
