/*
 * Plain data holder for one watch-history entry: the same fields as a favourite plus a play time,
 * with setters for the text fields only.
 */
package com.elnoto.utv.database;

/**
 * 观看历史表数据模型 (one row of CMS_HISTORY_TABLE)
 */
public class HistoryDao {
	
	/**
	 * Only the full constructor sets it; 0 after the empty constructor.
	 */
	private int id;
	private String sourceid;
	private String name;
	private String pic;
	private String playUrl;
	private String downUrl;
	private String listenUrl;
	/**
	 * Read-only after construction, like id; the empty constructor leaves it 0.
	 */
	private int playTime;
	
	public HistoryDao() {
	}
	
	public HistoryDao(int id, String sourceid, String name, String pic, String playUrl, String downUrl, String listenUrl, int playTime) {
		this.id = id;
		this.sourceid = sourceid;
		this.name = name;
		this.pic = pic;
		this.playUrl = playUrl;
		this.downUrl = downUrl;
		this.listenUrl = listenUrl;
		this.playTime = playTime;
	}
	
	public int getId() {
		return id;
	}
	
	public String getSourceid() {
		return sourceid;
	}
	
	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getPic() {
		return pic;
	}
	
	public void setPic(String pic) {
		this.pic = pic;
	}
	
	public String getPlayUrl() {
		return playUrl;
	}
	
	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
	
	public String getDownUrl() {
		return downUrl;
	}
	
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
	
	public String getListenUrl() {
		return listenUrl;
	}
	
	public void setListenUrl(String listenUrl) {
		this.listenUrl = listenUrl;
	}
	
	public int getPlayTime() {
		return playTime;
	}
}
