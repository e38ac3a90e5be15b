/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as hex text.
 */
package com.elnoto.utv.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	/**
	 * 32 lower-case hex digits of the MD5 of the UTF-8 bytes.
	 */
	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Setting bit 8 forces three hex digits and substring drops the leading 1 while
				// keeping the zero, e.g. 0x0a gives "10a" and then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
