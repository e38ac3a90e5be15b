package com.elnoto.utv.download;

import android.util.Log;

public class DownloadTestUnit {
	
	/**
	 * Logs at info level through Log.i, despite the short name.
	 */
	public static void d(String TAG, String text){
		Log.i(TAG, text);
	}

}
