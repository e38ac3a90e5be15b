/*
 * Shows a long toast for a program reminder alarm, with the text chosen by the intent action.
 */
package com.elnoto.utv.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elnoto.utv.utils.Debug;

/**
 * 节目预约的闹钟：out 是开播前remindTime分钟的提醒，in 是开播时的提醒。
 */
public class RemindReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String playerName = intent.getStringExtra("playerName");
		String notice;
		if ("com.elnoto.utv.remind.brodcast.out".equals(intent.getAction())) {
			// Without a "remindTime" extra the lead time reads as 10 minutes.
			notice = "离节目《" + playerName + "》开始还有" + intent.getIntExtra("remindTime", 10) + "分钟";
		} else {
			// Any action other than the "out" one gets the starting-now text.
			notice = "节目《" + playerName + "》马上就要开播了";
		}
		Debug.LOG("闹钟提醒 : " + notice);
		Toast.makeText(context, notice, Toast.LENGTH_LONG).show();
	}
}
