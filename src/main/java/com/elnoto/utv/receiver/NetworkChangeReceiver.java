/*
 * Re-broadcasts a system network change as the app's own broadcast only when the active network is
 * mobile; a change to WiFi, another type or no connection sends nothing.
 */
package com.elnoto.utv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoto.utv.utils.Debug;
import com.elnoto.utv.utils.NetworkUtil;

/**
 * 系统网络变化时，如果当前是移动网络，就发出应用的 com.elnoto.utv.network.change 广播（2G/3G提醒）。
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetworkUtil.getNetworkState(context) == NetworkUtil.NETWORK_MOBILE) {
			Debug.LOG("net change to mobile");
			context.sendBroadcast(new Intent("com.elnoto.utv.network.change"));
		}
	}
}
