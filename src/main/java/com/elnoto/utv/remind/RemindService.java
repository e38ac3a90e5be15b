/*
 * Started service that, when given its reminder action, keeps the start time and player name from
 * the intent extras and runs a timer task eight seconds later. The task posts a message to a
 * handler on the thread that created it. That handler shows a toast, stops the service, cancels
 * the timer and logs the player name.
 */
package com.elnoto.utv.remind;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.elnoto.utv.global.UTVGlobal;
import com.elnoto.utv.utils.DateUtil;
import com.elnoto.utv.utils.Debug;

import java.util.Timer;
import java.util.TimerTask;

public class RemindService extends Service {

	private TimerTask mTask;
	private Timer mTimer;
	private static final int MINUTE = 60;
	private String startTime;
	private String playerName;
	private RemindHandler mHandler;
	private Intent mIntent;
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent == null){
			return super.onStartCommand(intent, flags, startId);
		}
		String action = intent.getAction();
		if(!action.equals(UTVGlobal.getInstance().REMIND_SERVICE)){
			return super.onStartCommand(intent, flags, startId);
		}
		startTime = intent.getStringExtra("startTime");
		playerName = intent.getStringExtra("playerName");
		mIntent = intent;
		// Built in onStartCommand, which runs on the main thread, so its messages are handled
		// there, where the toast may be shown.
		mHandler = new RemindHandler();
		// A later intent replaces the pending reminder, so its timer stops first.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTask = new PlayerTask();
		// First run after 8000 ms, then every 1000 ms until the handler cancels the timer.
		mTimer.schedule(mTask, 8 * 1000, 1000);
		return super.onStartCommand(intent, flags, startId);
	}
	
	private class PlayerTask extends TimerTask {
		@Override
		public void run() {
			DateUtil.getLastTime(startTime);
			mHandler.sendEmptyMessage(0);
		}
	}

	class RemindHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(RemindService.this, "闹钟服务", Toast.LENGTH_LONG).show();
			
			stopService(mIntent);
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
			Debug.LOG("停止闹钟 : "+playerName);
		}
	}
}
