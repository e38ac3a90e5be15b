/*
 * Keeps the cache table and UDownloadManager in step: each public method first writes the row's
 * new state, then tells the manager by the row's download URL. The static block installs the
 * manager's listener when this class is first loaded, so reports are saved only after some member
 * here has been used. Reports arrive on the main thread, and rows are always found by download
 * URL.
 */
package com.elnoto.utv.global;

import android.text.TextUtils;

import com.elnoto.utv.database.CacheDao;
import com.elnoto.utv.database.DatabaseUtil;
import com.elnoto.utv.download.DownloadBean;
import com.elnoto.utv.download.DownloadListener;
import com.elnoto.utv.download.UDownloadManager;

import java.util.List;

/**
 * 缓存列表与下载管理之间的入口：改变任务，并把状态写入缓存表。
 * 每次任务报告也写回该行，任务完成后开始等待列表中的下一个。
 */
public class UDownloadUtil {

	static {
		// setDownloadListener replaces any earlier listener, so this is the one the manager uses.
		UDownloadManager.getInstance().setDownloadListener(new DownloadListener() {
			@Override
			public void finish(DownloadBean downloadBean) {
				save(downloadBean);
				// Only completion moves the queue on; a failed task leaves the waiting rows where
				// they are until something else starts one.
				if (downloadBean.getState() == DownloadBean.STATE_COMPLETE) {
					startDownloadFromWaitList();
				}
			}

			@Override
			public void running(DownloadBean downloadBean) {
				save(downloadBean);
			}
		});
	}

	/**
	 * 状态码对应的缓存状态，与CacheUNCompleteFragment的显示相同
	 */
	private static String getState(int state) {
		switch (state) {
		case DownloadBean.STATE_ADD:
		// A task that was only added is shown as waiting, the same as one that is queued.
		case DownloadBean.STATE_WAIT:
			return CacheDao.WAIT;
		case DownloadBean.STATE_PAUSE:
			return CacheDao.PAUSE;
		case DownloadBean.STATE_DOWNLOAD:
			return CacheDao.DOWNLOAD;
		case DownloadBean.STATE_FAIL:
			return CacheDao.FAIL;
		case DownloadBean.STATE_COMPLETE:
			return CacheDao.COMPLETE;
		default:
			// An unknown code gives null, and save then leaves the row untouched.
			return null;
		}
	}

	private static void save(DownloadBean bean) {
		// A report for a URL with no row, such as one just deleted, is dropped here.
		CacheDao cache = DatabaseUtil.getInstance().getCacheFormUrl(bean.getUrl());
		String state = getState(bean.getState());
		if (cache == null || state == null) {
			return;
		}
		cache.setState(state);
		cache.setPath(bean.getPath());
		cache.setCurPosition(bean.getCurLength());
		cache.setTotalLength(bean.getTotalLength());
		// Multiplies in long first, e.g. 3000000 of 6000000 bytes gives 300000000 / 6000000 = 50;
		// a zero total gives 0 instead of dividing by zero.
		cache.setPrecent(bean.getTotalLength() == 0 ? 0
				: bean.getCurLength() * 100L / bean.getTotalLength());
		DatabaseUtil.getInstance().updateCache(cache);
	}

	private static void setState(CacheDao cache, String state) {
		cache.setState(state);
		DatabaseUtil.getInstance().updateCache(cache);
	}

	/**
	 * 保存新的缓存记录；没有任务在下载时立即开始，否则等待
	 */
	public static void addDownload(CacheDao cache) {
		// -1 means the row was not inserted, and nothing is queued.
		long id = DatabaseUtil.getInstance().insertCache(cache);
		if (id == -1) {
			return;
		}
		// The new id is written back so later updates reach the inserted row.
		cache.setId((int) id);
		// 还没有下载地址的记录留在等待中，点击时先获取地址
		if (!TextUtils.isEmpty(cache.getDownUrl())) {
			UDownloadManager.getInstance().addDownload(cache.getDownUrl());
			waitOrStartDownload(cache);
		}
	}

	/**
	 * 立即下载；原来在下载的任务转为等待
	 */
	public static void startDonwload(CacheDao cache) {
		if (TextUtils.isEmpty(cache.getDownUrl())) {
			return;
		}
		// The row is marked downloading before the manager starts; the manager's reports then
		// overwrite it with the real state.
		setState(cache, CacheDao.DOWNLOAD);
		UDownloadManager.getInstance().startDownload(cache.getDownUrl());
	}

	public static void pauseDownload(CacheDao cache) {
		// The row is paused even without a URL, whereas start and continue do nothing in that
		// case.
		setState(cache, CacheDao.PAUSE);
		if (!TextUtils.isEmpty(cache.getDownUrl())) {
			UDownloadManager.getInstance().pauseDownload(cache.getDownUrl());
		}
	}

	/**
	 * 从已下载的部分继续
	 */
	public static void continueDownload(CacheDao cache) {
		if (TextUtils.isEmpty(cache.getDownUrl())) {
			return;
		}
		setState(cache, CacheDao.DOWNLOAD);
		UDownloadManager.getInstance().continueDownload(cache.getDownUrl());
	}

	/**
	 * 没有任务在下载时开始，否则等待
	 */
	public static void waitOrStartDownload(CacheDao cache) {
		// When another task runs, this one is also registered as waiting in the manager, so it
		// already has a task when its turn comes.
		if (UDownloadManager.getInstance().isDownloading()) {
			setState(cache, CacheDao.WAIT);
			UDownloadManager.getInstance().waitDownload(cache.getDownUrl());
		} else {
			startDonwload(cache);
		}
	}

	/**
	 * 没有任务在下载时，开始等待列表中第一个有下载地址的记录
	 */
	public static void startDownloadFromWaitList() {
		if (UDownloadManager.getInstance().isDownloading()) {
			return;
		}
		// Rows are taken in the order getCaches returns them; rows without a URL are passed over
		// and stay waiting.
		List<CacheDao> waiting = DatabaseUtil.getInstance().getCaches(CacheDao.WAIT);
		if (waiting == null) {
			return;
		}
		for (CacheDao cache : waiting) {
			if (!TextUtils.isEmpty(cache.getDownUrl())) {
				startDonwload(cache);
				return;
			}
		}
	}

	/**
	 * 停止任务，删除已下载的文件和缓存记录
	 */
	public static void deleteDownload(CacheDao cache) {
		// The manager stops the task and deletes its file before the row goes; a report already in
		// flight then finds no row and save drops it.
		if (!TextUtils.isEmpty(cache.getDownUrl())) {
			UDownloadManager.getInstance().deleteDownload(cache.getDownUrl());
		}
		DatabaseUtil.getInstance().deleteCache(cache);
	}
}
