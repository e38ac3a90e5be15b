/*
 * Logs a message at error level under the given tag.
 */
package com.elnoto.utv.utils;

import android.util.Log;

public class TestUnit {

	public static void e(String TAG,String infor){
		Log.e(TAG, infor);
	}
}
