/*
 * Uploads the pending log batch once per run. GenerLogJson builds the payload and UploadDao posts
 * it. On success the sent records are deleted, and otherwise GenerLogJson.cleanIdsMap is called.
 * Runs are serialised by a lock on the class, and each run clears PolicyManage.reportArr at the
 * end so that send can start another.
 */
package com.zalsalin.statistics.policy;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalsalin.common.AppLogger;
import com.zalsalin.statistics.dao.GenerLogJson;
import com.zalsalin.statistics.dao.HeaderData;
import com.zalsalin.statistics.dao.SettingUtility;
import com.zalsalin.statistics.dao.net.UploadDao;

public class ReportLogThread extends Thread {
	private Context context; 
	public ReportLogThread(Context context) {
		super();	
		this.context = context;
	}
	@Override
	public void run() {
		// The class-wide lock stops two runs from building and deleting the same batch at the same
		// time.
		synchronized(ReportLogThread.class)
		{
			String data = GenerLogJson.getLogData(context);
			AppLogger.d(" send log = " + data);
			if(!TextUtils.isEmpty(data)) {
				
				long begin = SystemClock.elapsedRealtime();
				
				boolean isSend = UploadDao.uploadLog(context, data);
				if(isSend) {
					// 有发送成功的请求
					// 在上传日志成功时删除
					GenerLogJson.delLogMap(context);
				} 
				else {
					GenerLogJson.cleanIdsMap();
				}
				
				// 更新发送数据的时间 
				SettingUtility.setReportTime(context, SystemClock.elapsedRealtime());
					
				long end = SystemClock.elapsedRealtime();
				// The upload duration in milliseconds is stored in HeaderData as req_time.
				HeaderData.getInstance(context).setReq_time(""+(end-begin));
				AppLogger.d(" send log times = "+(end-begin));
			}
			// The slot is cleared even when there was no data, so the next check can start a new
			// thread.
			PolicyManage.reportArr[0] = null;
		}
	}

}
