/*
 * Shows a short Toast with the given text.
 */
package com.elnoto.utv.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showToast(String string,Context context){
		Toast.makeText(context, string,Toast.LENGTH_SHORT).show();
	}
}
