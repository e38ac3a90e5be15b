/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (a sign-in and sharing service that no
 * registry serves). It hands out the stand-in platforms, which answer from their own local account
 * and never connect anywhere.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

public class ShareSDK {

	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}

	public static void stopSDK(Context context) {
		sContext = null;
	}

	/** The platform of the given name, or null for a name the stand-in does not know. */
	public static Platform getPlatform(Context context, String name) {
		Context c = context != null ? context : sContext;
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(c);
		}
		if (QZone.NAME.equals(name)) {
			return new QZone(c);
		}
		return null;
	}
}
