package com.elnoto.utv.download;

import android.util.Log;

public class DownloadTestUnit {
	
	/**
	 * Logs at info level through Log.i.
	 */
	public static void i(String TAG, String text){
		Log.i(TAG, text);
	}

}
