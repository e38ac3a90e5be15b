package com.elnoto.utv.download;

/**
 * Takes the DownloadBean of a task once that task stops.
 */
public interface DownloadCallback {
	/**
	 * 下载任务停止回调事件
	 * @param info 综合对象信息
	 */
	public void onReceive(DownloadBean info);
}
