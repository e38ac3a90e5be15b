/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener: how a platform answers a
 * sign-in or a share. The stand-in platforms call it from a thread of their own.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
