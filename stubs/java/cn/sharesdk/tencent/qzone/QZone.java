/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone platform (no registry serves ShareSDK).
 * Its user fields are those of the stand-in's own local account; it has no picture, so
 * figureurl_qq_2 is empty.
 */
package cn.sharesdk.tencent.qzone;

import java.util.HashMap;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context, NAME);
	}

	@Override
	protected HashMap<String, Object> userFields(String userId) {
		// Only two fields are given, where the QQ user answer has many more.
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", "qq_" + userId);
		res.put("figureurl_qq_2", "");
		return res;
	}
}
