/*
 * Turns a drawable into a round-cornered bitmap drawable, and saves a share image as JPEG under
 * the app's storage root.
 */
package com.elnoto.utv.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * 圆角头像：图片画成以短边一半为半径的圆角
	 */
	public static Drawable getRoundedCornerDrawable(Drawable drawable) {
		// Drawables without a fixed size, such as a plain colour, report -1, and a bitmap needs at
		// least 1×1, hence the floor of 1.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap src = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(src);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);

		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// Half the short side turns a square into a circle and a 100×60 image into a pill with
		// 30-pixel ends.
		float radius = Math.min(w, h) / 2f;
		new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		return new BitmapDrawable(null, out);
	}

	/**
	 * 把分享图片存到应用目录，返回文件的绝对路径；写失败时返回null
	 */
	public static String saveShareBitmap(Context context, Bitmap bitmap) {
		// Every call overwrites the same share.jpg; reading FILE_ROOT runs StorageUtils' static
		// block, which creates the directory.
		File file = new File(StorageUtils.FILE_ROOT, "share.jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
