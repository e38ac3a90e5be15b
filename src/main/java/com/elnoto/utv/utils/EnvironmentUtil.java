/*
 * Reports the total and free bytes of external storage from StatFs block counts and block sizes,
 * and formats byte counts as short text with one decimal.
 */
package com.elnoto.utv.utils;

import android.os.Environment;
import android.os.StatFs;

import java.text.DecimalFormat;

public class EnvironmentUtil {

	/**
	 * 外部存储的总字节数
	 */
	public static long getTotalExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	/**
	 * 外部存储的可用字节数
	 */
	public static long getAvailableExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * 字节数转为 "1.2G"、"350.0M"、"20.0K"、"512B" 这样的文字
	 */
	public static String getMemoryString(long size) {
		DecimalFormat df = new DecimalFormat("0.0");
		if (size >= 1024L * 1024 * 1024) {
			// E.g. 1610612736 bytes gives "1.5G"; DecimalFormat rounds half-even and uses the
			// default locale's decimal mark.
			return df.format(size / (1024f * 1024 * 1024)) + "G";
		} else if (size >= 1024L * 1024) {
			return df.format(size / (1024f * 1024)) + "M";
		} else if (size >= 1024) {
			return df.format(size / 1024f) + "K";
		}
		// Below 1024 the exact count is printed without decimals.
		return size + "B";
	}
}
