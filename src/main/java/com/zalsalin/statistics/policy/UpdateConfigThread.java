/*
 * Runs PolicyDao.getNetPolicy on its own thread, so fetching the online sending policy stays off
 * the caller's thread.
 */
package com.zalsalin.statistics.policy;

import android.content.Context;

import com.zalsalin.statistics.dao.net.PolicyDao;

/**
 * 更新在线配置(发送策略)
 */
public class UpdateConfigThread extends Thread {
	private Context context;

	public UpdateConfigThread(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void run() {
		PolicyDao.getNetPolicy(context);
	}
}
