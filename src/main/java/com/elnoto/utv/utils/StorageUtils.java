/*
 * Fixes the app's root directory on external storage and creates it when the class is initialized.
 */
package com.elnoto.utv.utils;

import android.os.Environment;

import java.io.File;

public class StorageUtils {

	/** 应用在外部存储上的目录（崩溃日志、下载），以分隔符结尾，用到前已建好 */
	public static final String FILE_ROOT = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "utv" + File.separator;

	static {
		// Must come after the field, because static initializers run in source order.
		new File(FILE_ROOT).mkdirs();
	}
}
