/*
 * Mutable record of one download: the URL that keys it, its local path, a state code from the
 * constants below, and bytes done and total; UDownloadManager changes it under its lock and hands
 * copies to listeners.
 */
package com.elnoto.utv.download;

/**
 * 一个下载任务的状态和进度，以下载地址为任务的key
 */
public class DownloadBean {

	/** 已加入 */
	public static final int STATE_ADD = 0;
	/** 等待中 */
	public static final int STATE_WAIT = 1;
	/** 已暂停 */
	public static final int STATE_PAUSE = 2;
	/** 下载中 */
	public static final int STATE_DOWNLOAD = 3;
	/** 下载失败 */
	public static final int STATE_FAIL = 4;
	/** 完成 */
	public static final int STATE_COMPLETE = 5;

	/**
	 * Fixed once built, like path; it is the key in the manager's task map.
	 */
	private String url;
	private String path;
	/**
	 * One of the STATE_ constants; the setter does not check the range.
	 */
	private int state;
	private int curLength;
	/**
	 * 0 while the total is unknown; progress code treats 0 as unknown, not as an empty file.
	 */
	private int totalLength;

	public DownloadBean(String url, String path, int state, int curLength, int totalLength) {
		this.url = url;
		this.path = path;
		this.state = state;
		this.curLength = curLength;
		this.totalLength = totalLength;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getCurLength() {
		return curLength;
	}

	public void setCurLength(int curLength) {
		this.curLength = curLength;
	}

	public int getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(int totalLength) {
		this.totalLength = totalLength;
	}
}
