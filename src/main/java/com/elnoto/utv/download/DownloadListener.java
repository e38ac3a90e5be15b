package com.elnoto.utv.download;

/**
 * 名称：DownloadListener.java
 * 描述：下载任务监听接口
 */
public interface DownloadListener {
	/** 任务停止 */
	public void finish(DownloadBean downloadBean);
	/** 任务进展情况 */
	public void running(DownloadBean downloadBean);
}
