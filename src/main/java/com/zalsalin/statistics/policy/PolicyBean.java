/*
 * Holds the server-sent reporting policy as one process-wide instance that PolicyManage reads.
 * getInstance builds it lazily from the JSON cached by SettingUtility, or as an empty bean when
 * nothing is cached. jsonToBean, also called by PolicyDao after each fetch, replaces the instance
 * only when respCode is 0000. Most getters turn a field left at 0 or null into a PolicyConst
 * default and store it, so keys that are missing or zero in the JSON fall back to built-in values.
 */
package com.zalsalin.statistics.policy;

import android.content.Context;
import android.text.TextUtils;

import com.zalsalin.common.AppLogger;
import com.zalsalin.statistics.dao.SettingUtility;

import org.json.JSONObject;

public class PolicyBean {
	
	/**
	 * Null until getInstance or jsonToBean first assigns it.
	 */
	private static PolicyBean instance;
	/**
	 * jsonToBean never calls setRespCode, so this stays unset and getRespCode returns 0000.
	 */
	private String respCode;
	/* 
	   选择发送策略：按一定时间间隔发送数据(<code>1</code>，默认)；程序启动时发送(<code>2</code>)；仅在wifi下发送(<code>3</code>)；立即发送(<code>4</code>)
	 */
	private int report_policy;
	/*
	 wifi下发送上报日志的时间间隔
	 */
	private int report_interval_wifi;
	/*
	 3g下发送上报日志的时间间隔
	 */
	private int  report_interval_3g; 
	/*
	 4g下发送上报日志的时间间隔
	 */
	private int  report_interval_4g;
	/*
	 2g下发送上报日志的时间间隔
	 */
	private int report_interval_2g; 
	/*
	 未知网络下发送上报日志的时间间隔
	 */
	private int report_interval_default; 
	/*
	 SDK禁用开关：0（发送），-300(不发送)，-500(不存取，不发送)
	 */
	private int sdk_switch;
	/*
	 更新在线配置时间间隔
	 */
	private int update_config_interval;
	/*
	 上传日志时机点
	 */
	private String point_send;
	/*
	 Gps开关 : 0-close，1-open
	 */
	private int gps_switch;
	/*
	 上传日志发送请求超时的时间间隔
	 */
	private int timeout_interval;
	
	private PolicyBean() {}
	
	/**
	 * With no cached JSON an empty bean is used, and its getters return only defaults. Otherwise
	 * the cached reply is parsed through jsonToBean.
	 */
	public static PolicyBean getInstance(Context context) {
		if (instance == null) {
			String json = SettingUtility.getPolocyJson(context);
			if( TextUtils.isEmpty(json) ) {
				instance = new PolicyBean();
			}
			else {
				jsonToBean(context, json);
			}
		}		
		return instance;
	}
	
	/**
	 * Empty input only makes sure an instance exists. A non-0000 reply keeps any existing instance
	 * and fills a missing one with an empty bean, so a failed fetch does not wipe a good policy.
	 * Example: a reply with respCode 0000 and report_policy 3 replaces the instance, and
	 * getReport_policy then returns 3.
	 */
	public static PolicyBean jsonToBean(Context context, String json) {
		
		if(TextUtils.isEmpty(json)) {
			if (instance == null) {
				instance = new PolicyBean();
			}
		}
		else {
			try {
				PolicyBean bean = new PolicyBean();

				JSONObject jobj = new JSONObject(json);

				String sRespCode = jobj.optString("respCode");				
				if(!"0000".equals(sRespCode)) {
					if (instance == null) {
						instance = bean;
					}
				}
				else {
					bean.setPoint_send(sRespCode);
	
					// optInt returns 0 for absent keys, and the getters turn 0 into the
					// PolicyConst default, so these values cannot effectively be set to 0.
					bean.setReport_policy(jobj.optInt("report_policy"));
	
					bean.setReport_interval_wifi(jobj.optInt("report_interval_wifi"));
					bean.setReport_interval_4g(jobj.optInt("report_interval_4g"));
					bean.setReport_interval_3g(jobj.optInt("report_interval_3g"));
					bean.setReport_interval_2g(jobj.optInt("report_interval_2g"));
					bean.setSdk_switch(jobj.optInt("sdk_switch"));
					bean.setUpdate_config_interval(jobj.optInt("update_config_interval"));
					bean.setPoint_send(jobj.optString("point_send"));
					bean.setGps_switch(jobj.optInt("gps_switch"));
					bean.setTimeout_interval(jobj.optInt("timeout_interval"));
					
	
					// The instance is swapped only after every field of the new bean has been set.
					instance = bean;
				}
			} catch (Exception e) {
				AppLogger.e(e.getMessage());
			}
		}
		
		return instance;
	}
	
	public String getRespCode() {
		if(TextUtils.isEmpty(respCode)) {
			respCode = "0000";
		}
		return respCode;
	}
	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}
	public int getReport_policy() {
		// 0 means not set. For example, a reply without report_policy reads as BATCH_BY_INTERVAL,
		// which is 1.
		if(this.report_policy == 0) {
			this.report_policy = PolicyConst.DEFAULT_REPORT_POLICY;
		}
		return report_policy;
	}
	public void setReport_policy(int report_policy) {
		this.report_policy = report_policy;
	}
	public int getReport_interval_wifi() {
		
		// The value is in seconds and PolicyManage multiplies it by 1000, so an absent value
		// becomes 10 s, which is 10000 ms.
		if(this.report_interval_wifi == 0) {
			this.report_interval_wifi = PolicyConst.IReportInterval.REPORT_INTERVAL_WIFI;
		}
		
		return report_interval_wifi;
	}
	public void setReport_interval_wifi(int report_interval_wifi) {
		this.report_interval_wifi = report_interval_wifi;
	}
	public int getReport_interval_3g() {
		if(this.report_interval_3g == 0) {
			this.report_interval_3g = PolicyConst.IReportInterval.REPORT_INTERVAL_3g;
		}
		return report_interval_3g;
	}
	public void setReport_interval_3g(int report_interval_3g) {
		this.report_interval_3g = report_interval_3g;
	}
	public int getReport_interval_4g() {
		if(this.report_interval_4g == 0) {
			this.report_interval_4g = PolicyConst.IReportInterval.REPORT_INTERVAL_4g;
		}		
		return report_interval_4g;
	}
	public void setReport_interval_4g(int report_interval_4g) {
		this.report_interval_4g = report_interval_4g;
	}
	public int getReport_interval_2g() {
		if(this.report_interval_2g == 0) {
			this.report_interval_2g = PolicyConst.IReportInterval.REPORT_INTERVAL_2g;
		}		
		return report_interval_2g;
	}
	public void setReport_interval_2g(int report_interval_2g) {
		this.report_interval_2g = report_interval_2g;
	}
	/**
	 * There is no setter, and jsonToBean never reads this key, so this getter returns
	 * REPORT_INTERVAL_DEFAULT.
	 */
	public int getReport_interval_default() {
		
		if(this.report_interval_default == 0) {
			this.report_interval_default = PolicyConst.IReportInterval.REPORT_INTERVAL_DEFAULT;
		}
		
		return report_interval_default;
	}
	/**
	 * No default is applied. An absent sdk_switch reads as 0, which is SDK_ON, so reporting stays
	 * enabled.
	 */
	public int getSdk_switch() {
		return sdk_switch;
	}
	public void setSdk_switch(int sdk_switch) {
		this.sdk_switch = sdk_switch;
	}
	public int getUpdate_config_interval() {
		
		if(this.update_config_interval == 0) {
			this.update_config_interval = PolicyConst.IReportInterval.UPDATE_CONFIG_INTERVAL;
		}
		
		return update_config_interval;
	}
	public void setUpdate_config_interval(int update_config_interval) {
		this.update_config_interval = update_config_interval;
	}
	/**
	 * Only null triggers the default. optString gives an empty string for a missing key, so a 0000
	 * reply without point_send stores "" and then no point triggers a send.
	 */
	public String getPoint_send() {
		
		if(this.point_send == null) {
			this.point_send = PolicyConst.DEFAULT_REPORT_POINT;
		}
		
		return point_send;
	}
	public void setPoint_send(String point_send) {
		this.point_send = point_send;
	}
	/**
	 * Reads as 0, which is GPS_OFF, when the reply lacks gps_switch.
	 */
	public int getGps_switch() {
		return gps_switch;
	}
	public void setGps_switch(int gps_switch) {
		this.gps_switch = gps_switch;
	}
	public int getTimeout_interval() {
		
		// 0 becomes PolicyConst.TIMEOUT_INTERVAL, which is 30.
		if(this.timeout_interval == 0) {
			this.timeout_interval = PolicyConst.TIMEOUT_INTERVAL;
		}
		
		return timeout_interval;
	}
	public void setTimeout_interval(int timeout_interval) {
		this.timeout_interval = timeout_interval;
	}
	
	
}
