/*
 * Tracks one session and the screen currently shown, as a process-wide singleton whose methods are
 * all synchronized so calls from any thread see one consistent state. A session id is created on
 * the first resume, survives moves between screens and ends on a stop while no screen is resumed.
 */
package com.zalsalin.statistics.session;

import android.content.Context;

import java.util.UUID;

/**
 * 会话管理：一个会话从应用进入前台开始，到应用离开前台结束
 */
public class SessionManage {
	private static SessionManage instance;

	private String sessionId;
	private long sessionStart;
	// the screen shown now, null when none is resumed
	private String resumedName;
	private long resumeTime;

	private SessionManage() {
	}

	public static synchronized SessionManage getInstance() {
		if (instance == null) {
			instance = new SessionManage();
		}
		return instance;
	}

	/**
	 * 当前会话的id，没有会话时为""
	 */
	public synchronized String onEventGetSessionValue(Context context) {
		return sessionId == null ? "" : sessionId;
	}

	/**
	 * 页面开始显示，没有会话时开始新的会话
	 * @return true when a new session started
	 */
	public synchronized boolean onResume(Context context) {
		boolean isNew = false;
		if (sessionId == null) {
			// A random UUID gives each session its own id, which ZalsalinClickAgent stores with
			// every launch, activity and terminate row.
			sessionId = UUID.randomUUID().toString();
			sessionStart = System.currentTimeMillis();
			isNew = true;
		}
		// Only the latest resume counts: if screen B resumes before A pauses, A's pause ends B's
		// timing and B's own pause then returns -1.
		resumedName = context.getClass().getName();
		resumeTime = System.currentTimeMillis();
		return isNew;
	}

	/**
	 * 页面结束显示
	 * @return how long the screen was shown in ms, -1 when it was not resumed
	 */
	public synchronized long onPause(Context context) {
		if (resumedName == null) {
			return -1;
		}
		resumedName = null;
		// For example, resumed at 1000 ms and paused at 4500 ms gives 3500.
		return System.currentTimeMillis() - resumeTime;
	}

	/**
	 * 应用离开前台(没有页面在显示)时结束会话
	 * @return the session's length in ms, -1 when the session goes on
	 */
	public synchronized long onStop(Context context) {
		// In the usual order A pauses, B resumes, A stops, resumedName is B at A's stop, so the
		// session goes on.
		if (sessionId == null || resumedName != null) {
			return -1;
		}
		sessionId = null;
		return System.currentTimeMillis() - sessionStart;
	}
}
