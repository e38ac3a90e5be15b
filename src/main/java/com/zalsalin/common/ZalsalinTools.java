/*
 * Reads a stream to its end in 1 KB chunks and returns all the bytes, closing the stream once the
 * end is reached.
 */
package com.zalsalin.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZalsalinTools {
	/**
	 * 读取整个输入流为字节数组
	 */
	public static byte[] inputStreamTobyte(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
