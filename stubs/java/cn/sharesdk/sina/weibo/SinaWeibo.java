/*
 * Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo platform (no registry serves ShareSDK).
 * Its user fields are those of the stand-in's own local account; it has no picture, so avatar_hd is
 * empty.
 */
package cn.sharesdk.sina.weibo;

import java.util.HashMap;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}

	public SinaWeibo(Context context) {
		super(context, NAME);
	}

	@Override
	protected HashMap<String, Object> userFields(String userId) {
		// Only three fields are given, where the Weibo user answer has many more.
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", userId);
		res.put("screen_name", "weibo_" + userId);
		res.put("avatar_hd", "");
		return res;
	}
}
