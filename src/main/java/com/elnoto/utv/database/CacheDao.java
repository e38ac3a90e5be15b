package com.elnoto.utv.database;

/**
 * 缓存管理表数据模型
 */
public class CacheDao {
	
	private int id;
	private String name;
	private String downUrl;
	private String path;
	private String state;
	private long curPosition;
	private long totalLength;
	/**
	 * percent is stored as given; this class never computes it from curPosition and totalLength.
	 */
	private long percent;
	private String pic;
	private String sourceid;
	
	/**
	 * State is stored as this display text, so a saved value matches these constants only if the
	 * strings are identical.
	 */
	public static final String DOWNLOAD = "缓存中";
	public static final String WAIT = "等待中";
	public static final String PAUSE = "已暂停";
	public static final String COMPLETE = "完成";
	public static final String FAIL = "下载失败";
	
	/**
	 * Leaves the numeric fields at 0 and every string, including state, null.
	 */
	public CacheDao() {
	}
	
	/**
	 * Argument order is path before downUrl, the reverse of the field order; swapping them still
	 * compiles because both are strings.
	 */
	public CacheDao(int id, String name, String path, String downUrl, String state) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.downUrl = downUrl;
		this.state = state;
	}
	
	public CacheDao(int id, String name, String path, String downUrl, String state, long curPosition, long totalLength, long percent) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.downUrl = downUrl;
		this.state = state;
		this.curPosition = curPosition;
		this.totalLength = totalLength;
		this.percent = percent;
	}
	
	/**
	 * pic comes before name here, unlike the shorter constructors.
	 */
	public CacheDao(int id, String pic, String name, String path, String downUrl, String state, long curPosition, long totalLength, long percent) {
		this.id = id;
		this.pic = pic;
		this.name = name;
		this.path = path;
		this.downUrl = downUrl;
		this.state = state;
		this.curPosition = curPosition;
		this.totalLength = totalLength;
		this.percent = percent;
	}
	
	/**
	 * sourceid sits between state and the three long values; the other arguments keep the
	 * nine-argument order.
	 */
	public CacheDao(int id, String pic, String name, String path, String downUrl, String state, String sourceid, long curPosition, long totalLength, long percent) {
		this.id = id;
		this.pic = pic;
		this.name = name;
		this.path = path;
		this.downUrl = downUrl;
		this.state = state;
		this.sourceid = sourceid;
		this.curPosition = curPosition;
		this.totalLength = totalLength;
		this.percent = percent;
	}
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * @return the downUrl
	 */
	public String getDownUrl() {
		return downUrl;
	}
	
	/**
	 * @param downUrl the downUrl to set
	 */
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
	
	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}
	
	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}
	
	/**
	 * @return the curPosition
	 */
	public long getCurPosition() {
		return curPosition;
	}
	
	/**
	 * @param curPosition the curPosition to set
	 */
	public void setCurPosition(long curPosition) {
		this.curPosition = curPosition;
	}
	
	/**
	 * @return the totalLength
	 */
	public long getTotalLength() {
		return totalLength;
	}
	
	/**
	 * @param totalLength the totalLength to set
	 */
	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}
	
	/**
	 * @return the percent
	 */
	public long getPercent() {
		return percent;
	}
	
	/**
	 * @param percent the percent to set
	 */
	public void setPrecent(long percent) {
		this.percent = percent;
	}
	
	public String getPic() {
		return pic;
	}
	
	public void setPic(String pic) {
		this.pic = pic;
	}
	
	public String getSourceid() {
		return sourceid;
	}
	
	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}
	
}
