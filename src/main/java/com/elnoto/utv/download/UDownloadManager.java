/*
 * Runs downloads on a background Worker thread, keeping every task in a URL-keyed map for the life
 * of the process. The public methods are synchronized on the manager; they set task states and
 * swap mCurrent and mWorker, and each worker checks under the same lock that it is still mWorker
 * before every write and report, so replacing or nulling mWorker is how a running download is
 * stopped. Every change goes out as a snapshot copy posted to the main looper. Partial files are
 * resumed with an HTTP Range request.
 */
package com.elnoto.utv.download;

import android.os.Handler;
import android.os.Looper;

import com.elnoto.utv.utils.StorageUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载管理：以下载地址为key，同一时间只下载一个任务，保存到StorageUtils的目录。
 * 每次状态变化和进度都在主线程先交给DownloadListener，再交给DownloadCallback。
 */
public class UDownloadManager implements DownloadInterface {

	private static final String TAG = "UDownloadManager";
	/**
	 * Created lazily under the class lock held by getInstance.
	 */
	private static UDownloadManager mInstance;

	/**
	 * URL to task; getTask adds entries, only deleteDownload removes them, and the beans are read
	 * and changed only under the manager's lock.
	 */
	private final Map<String, DownloadBean> mTasks = new HashMap<String, DownloadBean>();
	/**
	 * Bound to the main looper, so reports reach listeners on the main thread whichever thread
	 * calls report.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** 正在下载的任务及其线程；线程被换下后不再报告，自行退出 */
	private DownloadBean mCurrent;
	/**
	 * Compared by identity in Worker; setting it to null or to another thread is the only stop
	 * signal, as the old thread is never interrupted.
	 */
	private Thread mWorker;
	/**
	 * Read when the posted runnable runs, so a callback cleared between posting and running is
	 * skipped.
	 */
	private DownloadCallback mDownloadCallback;
	private DownloadListener mDownloadListener;

	private UDownloadManager() {
	}

	public static synchronized UDownloadManager getInstance() {
		if (mInstance == null) {
			mInstance = new UDownloadManager();
		}
		return mInstance;
	}

	public void setDownloadCallback(DownloadCallback callback) {
		mDownloadCallback = callback;
	}

	public void clearDownloadCallback() {
		mDownloadCallback = null;
	}

	public void setDownloadListener(DownloadListener listener) {
		mDownloadListener = listener;
	}

	/**
	 * True from startDownload until the worker ends or the running task is stopped or deleted.
	 */
	public synchronized boolean isDownloading() {
		return mCurrent != null;
	}

	/**
	 * 下载文件的本地路径：地址的散列值加上原文件的扩展名
	 */
	public static String getPath(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		// "a.mp4" gives ".mp4"; a name with no dot gives no extension at all.
		int dot = name.lastIndexOf('.');
		String ext = dot >= 0 ? name.substring(dot) : "";
		// The name is the hex of String.hashCode, so one URL always maps to one file, which is
		// what lets a restarted task resume from what is on disk.
		return StorageUtils.FILE_ROOT + Integer.toHexString(url.hashCode()) + ext;
	}

	/**
	 * Returns the known task or creates one in STATE_ADD with zero lengths; callers already hold
	 * the lock.
	 */
	private DownloadBean getTask(String key) {
		DownloadBean bean = mTasks.get(key);
		if (bean == null) {
			bean = new DownloadBean(key, getPath(key), DownloadBean.STATE_ADD, 0, 0);
			mTasks.put(key, bean);
		}
		return bean;
	}

	@Override
	public synchronized void addDownload(String key) {
		// Only registers the task and reports its present state, which is STATE_ADD only for a new
		// key; nothing starts.
		report(getTask(key));
	}

	/**
	 * 立即开始；另一个任务正在下载时，它转为等待
	 */
	@Override
	public synchronized void startDownload(String key) {
		DownloadBean bean = getTask(key);
		// Already running: no restart and no report.
		if (bean == mCurrent) {
			return;
		}
		if (mCurrent != null) {
			DownloadBean old = mCurrent;
			// Nulling mWorker before anything else makes the old thread give up at its next lock
			// check without writing again.
			mWorker = null;
			old.setState(DownloadBean.STATE_WAIT);
			report(old);
		}
		mCurrent = bean;
		bean.setState(DownloadBean.STATE_DOWNLOAD);
		report(bean);
		// A new thread on every start; it reads the file length on disk to decide where to resume.
		mWorker = new Worker(bean);
		mWorker.start();
	}

	@Override
	public synchronized void waitDownload(String key) {
		// Marks the task waiting and, if it was running, stops it; no other task is started.
		stop(key, DownloadBean.STATE_WAIT);
	}

	/**
	 * 从已下载的长度继续，与startDownload相同
	 */
	@Override
	public void continueDownload(String key) {
		// Not synchronized itself, but startDownload is, so the work still runs under the lock.
		startDownload(key);
	}

	@Override
	public synchronized void pauseDownload(String key) {
		stop(key, DownloadBean.STATE_PAUSE);
	}

	/**
	 * 停止任务并删除已下载的文件，不再报告
	 */
	@Override
	public synchronized void deleteDownload(String key) {
		// Removing the bean first means a later call with the same key creates a fresh task in
		// STATE_ADD.
		DownloadBean bean = mTasks.remove(key);
		if (bean != null && bean == mCurrent) {
			mCurrent = null;
			mWorker = null;
		}
		// This runs under the lock, and the old worker writes only under the lock after seeing it
		// is no longer mWorker, so it cannot write to the file after this delete.
		new File(getPath(key)).delete();
	}

	/**
	 * Shared by wait and pause; it clears current only when the key is the running task, so
	 * stopping a queued task leaves the running one alone, and an unknown key gets a new task.
	 */
	private void stop(String key, int state) {
		DownloadBean bean = getTask(key);
		if (bean == mCurrent) {
			mCurrent = null;
			mWorker = null;
		}
		bean.setState(state);
		report(bean);
	}

	/**
	 * 把任务此刻的副本交给主线程
	 */
	private void report(DownloadBean bean) {
		// The copy is made under the caller's lock, so the main thread never reads the bean while
		// the worker changes it.
		final DownloadBean info = new DownloadBean(bean.getUrl(), bean.getPath(),
				bean.getState(), bean.getCurLength(), bean.getTotalLength());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DownloadListener listener = mDownloadListener;
				if (listener != null) {
					// Only STATE_DOWNLOAD counts as running; every other state, ADD and WAIT
					// included, goes to finish.
					if (info.getState() == DownloadBean.STATE_DOWNLOAD) {
						listener.running(info);
					} else {
						listener.finish(info);
					}
				}
				DownloadCallback callback = mDownloadCallback;
				if (callback != null) {
					callback.onReceive(info);
				}
			}
		});
	}

	private class Worker extends Thread {

		private final DownloadBean bean;

		Worker(DownloadBean bean) {
			this.bean = bean;
		}

		@Override
		public void run() {
			// Stays FAIL unless the read loop ends normally; an early return skips the final
			// report entirely.
			int state = DownloadBean.STATE_FAIL;
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				File file = new File(bean.getPath());
				file.getParentFile().mkdirs();
				// 已有部分文件时只请求剩下的部分
				long start = file.length();
				conn = (HttpURLConnection) new URL(bean.getUrl()).openConnection();
				// E.g. 1000 bytes already on disk sends "Range: bytes=1000-".
				if (start > 0) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				// 200 means the server sent the whole file and ignored the range, so start goes
				// back to 0 and the file is truncated below.
				if (code == HttpURLConnection.HTTP_OK) {
					start = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					// Any other status ends in the catch and the task finishes as FAIL.
					throw new IOException("HTTP " + code);
				}
				int length = conn.getContentLength();
				// For a 206 the length is what remains, so total is start plus it, e.g. 1000 +
				// 4000 = 5000; an unknown length (-1) gives 0.
				int total = length < 0 ? 0 : (int) start + length;
				int cur = (int) start;
				in = conn.getInputStream();
				// Appends only when resuming; otherwise the file starts over.
				out = new FileOutputStream(file, start > 0);
				// Checked after connecting because the connection can take long and the task may
				// have been stopped or replaced meanwhile.
				synchronized (UDownloadManager.this) {
					if (mWorker != this) {
						return;
					}
					bean.setTotalLength(total);
					bean.setCurLength(cur);
				}
				byte[] buffer = new byte[8192];
				int lastStep = -1;
				int len;
				while ((len = in.read(buffer)) != -1) {
					// 写入也在锁内，被换下的线程不会再写文件，继续下载时文件长度就是已下载的长度
					synchronized (UDownloadManager.this) {
						if (mWorker != this) {
							return;
						}
						out.write(buffer, 0, len);
						cur += len;
						bean.setCurLength(cur);
						// 每变化1%报告一次，总长未知时每64K报告一次
						int step = total > 0 ? (int) (cur * 100L / total) : cur >> 16;
						if (step != lastStep) {
							lastStep = step;
							report(bean);
						}
					}
				}
				// Only reached once read returns -1.
				out.flush();
				state = DownloadBean.STATE_COMPLETE;
			} catch (IOException e) {
				// Any IOException, the status check's included, lands here and leaves state FAIL.
				DownloadTestUnit.i(TAG, "download failed " + bean.getUrl() + " : " + e);
			} finally {
				close(in);
				close(out);
				if (conn != null) {
					conn.disconnect();
				}
			}
			// A replaced or stopped worker ends silently, because the manager has already reported
			// the state it set.
			synchronized (UDownloadManager.this) {
				if (mWorker != this) {
					return;
				}
				mWorker = null;
				mCurrent = null;
				// With an unknown total, a finished download takes its final length as total, so
				// progress computed from the two comes out at 100%.
				if (state == DownloadBean.STATE_COMPLETE && bean.getTotalLength() == 0) {
					bean.setTotalLength(bean.getCurLength());
				}
				bean.setState(state);
				report(bean);
			}
		}

		/**
		 * Close errors are ignored; the outcome is already decided by the read loop.
		 */
		private void close(Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
