/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.platformtools.Util (no registry serves it):
 * the helper that turns a thumbnail bitmap into bytes.
 */
package com.tencent.mm.sdk.platformtools;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

public class Util {

	/** The bitmap compressed as PNG; needRecycle recycles it afterwards. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
