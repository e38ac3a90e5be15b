/*
 * Decides when collected logs are uploaded and when the policy is refreshed, using the shared
 * PolicyBean. Lifecycle hooks call checkATLaunch, checkPolicyOnResume, checkOnEvent or checkPoint.
 * Each one picks a check, and a passing check reaches send, which honours the SDK switch and the
 * network type and starts at most one ReportLogThread at a time. Last-upload and last-fetch times
 * come from SettingUtility as elapsedRealtime milliseconds and are compared with intervals given
 * in seconds.
 */
package com.zalsalin.statistics.policy;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.net.NetworkTypeUtility;
import com.zalsalin.statistics.dao.SettingUtility;

public class PolicyManage {
	/**
	 * A one-slot holder for the running upload thread. send fills it and ReportLogThread clears it
	 * when run ends, so while it is non-null no new upload starts.
	 */
	public static ReportLogThread[] reportArr = new ReportLogThread[1];
	/**
	 * Only the interval and wifi-only policies are checked here, so the launch and immediate
	 * policies send nothing on resume or on events.
	 */
	public static void checkPolicyOnResume(Context context) {
		PolicyBean bean = PolicyBean.getInstance(context);
		int ipolicy = bean.getReport_policy();
		
		if(ipolicy == PolicyConst.IReportPolicy.BATCH_BY_INTERVAL 
				|| ipolicy == PolicyConst.IReportPolicy.BATCH_AT_WIFIONLY) {
			checkPolicyReport(context, ipolicy);
		}
		
	}
	
	public static void checkATLaunch(Context context) {
		PolicyBean bean = PolicyBean.getInstance(context);
		int ipolicy = bean.getReport_policy();
		// A launch policy sends without conditions. Any other policy sends at launch only if point
		// 2 is listed in point_send.
		if(ipolicy == PolicyConst.IReportPolicy.BATCH_AT_LAUNCH) {
			checkPolicyReport(context, ipolicy);
		}
		
		else { // 如果不是程序启动发送策略，就检测point
			checkPoint(context, PolicyConst.IReportPoint.POINT_LAUNCH);
		}
		
		// Runs after the send decision whatever the policy is.
		updateOnlineConfig(context); // 在线配置
	}
	
	public static void checkOnEvent(Context context) {
		checkPolicyOnResume(context);
	}
	
	/**
	 * 检查上报日志策略
	 * @param context
	 * @param policy
	 */
	public static void checkPolicyReport(Context context, int policy) {
		
		// An unrecognised policy code keeps this true and sends.
		boolean toSend = true;
		
		switch (policy) {
			case PolicyConst.IReportPolicy.BATCH_BY_INTERVAL:
				toSend = checkInterval(context);
				break;
			case PolicyConst.IReportPolicy.BATCH_AT_LAUNCH:
				toSend = true;
				break;
			case PolicyConst.IReportPolicy.BATCH_AT_WIFIONLY:
				toSend = checkWifiOnly(context);
				break;
			case PolicyConst.IReportPolicy.BATCH_AT_NOW:
				toSend = true;
				break;
		}		
		
		AppLogger.i(" --> check policy Report interval and policy = "+policy+" , toSend = "+toSend);
		
		if(toSend) {
			send(context);
		}

	}
	
	/**
	 * 根据sdk switch 执行发送操作
	 * @param context
	 */
	private static void send(Context context) {
		// 判断SDK开关
		
		PolicyBean bean = PolicyBean.getInstance(context);
		int sdkSwitch = bean.getSdk_switch();
		// Any value other than -300 and -500 counts as on, for example 0 or an unexpected 1.
		if (PolicyConst.ISdkSwitch.SDK_OFF != sdkSwitch
				&& PolicyConst.ISdkSwitch.SDK_OFF_NO_RECORD != sdkSwitch) { // sdk
																			// switch
																			// on

			String net = NetworkTypeUtility.getNetwork(context);
			if (!"UNKNOWN".equals(net)) {
				// A non-null slot means an upload is still running, so this request is dropped
				// rather than queued.
				if (reportArr[0] == null) {
					ReportLogThread reportThread = new ReportLogThread(
							context);
					reportArr[0] = reportThread;
					reportThread.start();
				} else {
					AppLogger.d(" other report log thread is running...");
				}
			} else {
				AppLogger
						.d(" log not to send , because net is unknown.. ");
			}
		} else { // sdk switch off
			AppLogger.d("Sdk_Switch - SDK OFF , no send ");
		}
	
	}
	
	/**
	 * 判断wifi时间间隔
	 * @param context
	 * @return
	 */
	private static boolean checkWifiOnly(Context context) {
		
		boolean toSend = false;
		boolean _isWifi = NetworkTypeUtility.isWifi(context);
		
		if(_isWifi) {
			long time = SettingUtility.getReportTime(context);
			// Converts seconds to milliseconds. With the default 10 s, a send happens once 10000
			// ms have passed since the last report time.
			long interval = PolicyBean.getInstance(context).getReport_interval_wifi()*1000;
			// Math.abs makes a stored time later than now count by its distance as well.
			if(Math.abs(SystemClock.elapsedRealtime() - time) >= interval) {
				toSend = true;
			}
		}
		
		return toSend;
	}
	
	/**
	 * 判断当前日志发送时间是否同意
	 * @param context
	 * @return
	 */
	private static boolean checkInterval(Context context) {

		boolean toSend = false;

		String net = NetworkTypeUtility.getNetwork(context);
		long time = SettingUtility.getReportTime(context);
		long interval;
		// Example: on 3g with no server value, the interval is 15 * 1000 = 15000 ms. Network names
		// other than wifi, 3g, 2g, 4g and UNKNOWN use the default interval.
		if ("wifi".equalsIgnoreCase(net)) {
			interval = PolicyBean.getInstance(context)
					.getReport_interval_wifi() * 1000;
		} else if ("3g".equalsIgnoreCase(net)) {
			interval = PolicyBean.getInstance(context).getReport_interval_3g()*1000;
		} else if ("2g".equalsIgnoreCase(net)) {
			interval = PolicyBean.getInstance(context).getReport_interval_2g()*1000;
		} else if ("4g".equalsIgnoreCase(net)) {
			interval = PolicyBean.getInstance(context).getReport_interval_4g()*1000;
		} else if ("UNKNOWN".equalsIgnoreCase(net)) {
			// An unknown network never passes, so nothing is sent.
			return toSend;
		} else { // 其他网络
			interval = PolicyBean.getInstance(context).getReport_interval_default()*1000;
		}
		if (Math.abs(SystemClock.elapsedRealtime() - time) >= interval) {
			toSend = true;
		}

		return toSend;
	}
	
	/**
	 * 检查在线更新策略
	 * @param context
	 */
    private static void updateOnlineConfig(Context context) {
		
		long uTime = SettingUtility.getUpdateConfigTime(context);
		
		// A stored time of 0 is treated as never fetched, so a fetch starts at once.
		if(uTime == 0) { // 第一次
			new UpdateConfigThread(context).start();
		}
		else {
			long curr = SystemClock.elapsedRealtime();
			long interval = PolicyBean.getInstance(context).getUpdate_config_interval();
			
			// The comparison is strict. With the default 120 s, a fetch starts only after more
			// than 120000 ms.
			if(Math.abs(curr - uTime) > interval * 1000) {
				new UpdateConfigThread(context).start();
			}
			else {
				AppLogger.d("donot need update online config , interval < 30 ");
			}
		}
		
	}
	
    /**
	 * 检查点击发送策略
	 * @param context
	 * @param sPoint
	 */
	public static void checkPoint(Context context, String sPoint) {
		if (!TextUtils.isEmpty(sPoint)) {
			String points = PolicyBean.getInstance(context).getPoint_send();
			// This is a substring match. With the default "1,2,3", points 1, 2 and 3 all send.
			if (points.contains(sPoint)) {
				AppLogger.d(" point = " + sPoint + " , need send");
				send(context);
			}
		}
	}
	
}
