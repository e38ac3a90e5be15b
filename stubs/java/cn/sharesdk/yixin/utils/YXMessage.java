/*
 * Stand-in for ShareSDK's cn.sharesdk.yixin.utils.YXMessage: a message handed over by the Yixin app
 * (no registry serves ShareSDK). It holds the extras of the intent that brought it.
 */
package cn.sharesdk.yixin.utils;

import android.os.Bundle;

public class YXMessage {

	final Bundle extras;

	YXMessage(Bundle extras) {
		this.extras = extras;
	}
}
