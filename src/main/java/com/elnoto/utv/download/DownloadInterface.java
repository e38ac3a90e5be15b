/*
 * A contract for controlling download tasks, each named by a string key: add, start, wait,
 * continue, pause and delete.
 */
package com.elnoto.utv.download;

public interface DownloadInterface {
	void addDownload(String key);
	void startDownload(String key);
	void waitDownload(String key);
	void continueDownload(String key);
	void pauseDownload(String key);
	void deleteDownload(String key);
}
