/*
 * Constants for the reporting policy: the codes for when logs are sent, default send and refresh
 * intervals in seconds, the launch, background and network-reconnect points as one-digit strings,
 * and the SDK and GPS switch values. PolicyBean falls back to these when server values are missing
 * or zero, and PolicyManage compares against them.
 */
package com.zalsalin.statistics.policy;

/**
 * 策略常量
 */
public class PolicyConst {
	//报告日志的策略
	public interface IReportPolicy
	{
		public static final int BATCH_BY_INTERVAL = 1;// 按一定时间间隔发送数据
		public static final int BATCH_AT_LAUNCH = 2;// 程序启动时发送
		public static final int BATCH_AT_WIFIONLY = 3;// 仅在wifi下发送
		public static final int BATCH_AT_NOW = 4;// 立即发送
	}
	//在线更新的时间间隔
	public interface IReportInterval
	{
		public static final int REPORT_INTERVAL_WIFI = 10;// 10秒
		public static final int REPORT_INTERVAL_3g = 15;// 15秒
		public static final int REPORT_INTERVAL_4g = 15;// 15秒
		public static final int REPORT_INTERVAL_2g = 15;// 15秒
		public static final int REPORT_INTERVAL_DEFAULT = 15;// 15秒
		/**
		 * In seconds, like the report intervals; PolicyManage multiplies it by 1000 before
		 * comparing it with elapsed milliseconds.
		 */
		public static final int UPDATE_CONFIG_INTERVAL = 120;// 2分钟
	}	
	//在线更新的点击发送策略
	public interface IReportPoint
	{
		/**
		 * Points are matched with String.contains against point_send, so each code must stay a
		 * distinct single digit.
		 */
		public static final String POINT_BACKGROUD = "1";// 客户端到后台
		public static final String POINT_LAUNCH = "2";// 客户端启动
		public static final String POINT_RENEW_NET = "3";// 重新连接网络
	}
	//sdk开关
	public interface ISdkSwitch
	{
		public static final int SDK_ON = 0; // SDK 开启 
		public static final int SDK_OFF = -300; // SDK关闭 ，存储不发送
		public static final int SDK_OFF_NO_RECORD = -500; // SDK关闭，不存取，不发送
		
	}
	//gps开关
	public interface IGpsSwitch
	{
		public static final int GPS_ON = 1;	// Gps开启
		public static final int GPS_OFF = 0;	// Gps关闭	
	}
	
	/**
	 * A comma-separated list of all three point codes, so by default every point triggers a send.
	 */
	public static String DEFAULT_REPORT_POINT = "1,2,3";
	public static int DEFAULT_REPORT_POLICY = IReportPolicy.BATCH_BY_INTERVAL ;
	public static int TIMEOUT_INTERVAL =30;

}
