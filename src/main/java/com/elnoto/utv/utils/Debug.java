/*
 * Logging helpers: a short toast, an info log under the fixed tag "UTV======>", or an info log
 * under the caller's tag.
 */
package com.elnoto.utv.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Debug {

	public static void Toast(Context c, String showInfo) {
		Toast.makeText(c, showInfo, Toast.LENGTH_SHORT).show();
	}

	public static void LOG(String showInfo) {
		Log.i("UTV======>", showInfo);
	}
	
	public static void LogInfo(String tag, String showInfo) {
		Log.i(tag, showInfo);
	}
}
