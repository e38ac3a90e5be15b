/*
 * Records app launches, per-screen display times and session ends in the local statistics
 * database, driven by screens calling onResume, onPause and onStop. SessionManage decides when a
 * session begins or ends, and rows are written only when it reports so. Every row goes through
 * record, which honours the SDK switch and serialises inserts on the DatabaseHelper class lock
 * that GenerLogJson and RecordLogThread also take. After writing, each path asks PolicyManage
 * whether to send.
 */
package com.zalsalin.statistics;

import android.content.ContentValues;
import android.content.Context;

import com.zalsalin.statistics.database.DatabaseHelper;
import com.zalsalin.statistics.database.table.TerminateTable;
import com.zalsalin.statistics.policy.PolicyBean;
import com.zalsalin.statistics.policy.PolicyConst;
import com.zalsalin.statistics.policy.PolicyManage;
import com.zalsalin.statistics.session.SessionManage;
import com.zalsalin.uninstall.UninstallObserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 统计入口：页面的 onResume/onPause/onStop 调用
 */
public class ZalsalinClickAgent {
	/**
	 * Process-wide flag so UninstallObserver.startWork runs once per process, on the first new
	 * session, even though later sessions also reach this branch.
	 */
	private static boolean uninstallStarted = false;

	/**
	 * 页面开始显示：开始或继续会话，检查发送策略
	 */
	public static void onResume(Context context) {
		SessionManage session = SessionManage.getInstance();
		// True only when no session existed, i.e. the first resume after a session ended; resumes
		// within the same session go to checkPolicyOnResume instead.
		if (session.onResume(context)) {
			// 新的会话：记录启动
			String sid = session.onEventGetSessionValue(context);
			Date now = new Date();
			ContentValues values = new ContentValues();
			values.put("session_id", sid);
			values.put("date", date(now));
			values.put("time", time(now));
			record(context, "launch", values);

			if (!uninstallStarted) {
				uninstallStarted = true;
				UninstallObserver.startWork(context);
			}
			PolicyManage.checkATLaunch(context);
		} else {
			PolicyManage.checkPolicyOnResume(context);
		}
	}

	/**
	 * 页面结束显示：记录页面和显示的时间
	 */
	public static void onPause(Context context) {
		SessionManage session = SessionManage.getInstance();
		// -1 means no screen was resumed, for example a second pause without a resume in between,
		// so nothing is logged or sent.
		long duration = session.onPause(context);
		if (duration < 0) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("actv_name", context.getClass().getName());
		values.put("session_id", session.onEventGetSessionValue(context));
		values.put("duration", String.valueOf(duration));
		record(context, "activities", values);
		// Sends only under BATCH_AT_NOW; other policies leave the row for a later batch.
		sendNow(context);
	}

	/**
	 * 页面停止：应用到了后台时结束会话
	 */
	public static void onStop(Context context) {
		SessionManage session = SessionManage.getInstance();
		// Read before onStop because onStop clears the session id; read afterwards, the terminate
		// row would get "".
		String sid = session.onEventGetSessionValue(context);
		// -1 while a screen is still resumed, as when the next screen resumed before this one
		// stopped, so only the stop that leaves the app without a shown screen ends the session.
		long duration = session.onStop(context);
		if (duration < 0) {
			return;
		}
		Date now = new Date();
		TerminateTable terminate = new TerminateTable();
		ContentValues values = new ContentValues();
		values.put(TerminateTable.SESSION_ID, sid);
		values.put(TerminateTable.DURATION, String.valueOf(duration));
		values.put(TerminateTable.DATE, date(now));
		values.put(TerminateTable.TIME, time(now));
		values.put(TerminateTable.DNTR, terminate.getDntr());
		values.put(TerminateTable.UPTR, terminate.getUptr());
		values.put(TerminateTable.ISOVER, 1);
		record(context, TerminateTable.TABLE_NAME, values);

		// 客户端到后台
		PolicyManage.checkPoint(context, PolicyConst.IReportPoint.POINT_BACKGROUD);
	}

	// 立即发送策略下，每记录一条就发送
	private static void sendNow(Context context) {
		if (PolicyBean.getInstance(context).getReport_policy() == PolicyConst.IReportPolicy.BATCH_AT_NOW) {
			PolicyManage.checkPolicyReport(context, PolicyConst.IReportPolicy.BATCH_AT_NOW);
		}
	}

	// SDK_OFF_NO_RECORD: 不存取，不发送
	private static void record(Context context, String table, ContentValues values) {
		// Read for each row, so a change of the switch applies from the next record on.
		if (PolicyBean.getInstance(context).getSdk_switch() == PolicyConst.ISdkSwitch.SDK_OFF_NO_RECORD) {
			return;
		}
		synchronized (DatabaseHelper.class) {
			DatabaseHelper.getInstance(context).getWritableDatabase()
					.insert(table, null, values);
		}
	}

	private static String date(Date d) {
		// A new formatter on each call, since SimpleDateFormat is not safe to share between
		// threads; Locale.US keeps the digits ASCII whatever the device language.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
	}

	private static String time(Date d) {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(d);
	}
}
