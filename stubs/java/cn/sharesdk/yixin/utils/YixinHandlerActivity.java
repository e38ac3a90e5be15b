/*
 * Stand-in for ShareSDK's cn.sharesdk.yixin.utils.YixinHandlerActivity (no registry serves
 * ShareSDK): the screen the Yixin app starts to hand over a message. It passes the message of the
 * starting intent, if any, to onReceiveMessageFromYX and closes.
 */
package cn.sharesdk.yixin.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class YixinHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			onReceiveMessageFromYX(new YXMessage(intent.getExtras()));
		}
		finish();
	}

	public void onReceiveMessageFromYX(YXMessage msg) {
	}
}
