/*
 * Reads a text file from the app's assets into one string.
 */
package com.elnoto.utv.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AssetsFileUtil {

	public static String getFromAssets(String fileName, Context context) {
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;
		String Result = "";
		try {
			inputReader = new InputStreamReader(context.getResources()
					.getAssets().open(fileName));
			bufReader = new BufferedReader(inputReader);
			String line = "";
			// readLine drops line endings and each line gets "\n" back, so "a\r\nb" yields
			// "a\nb\n". On any failure the text read so far is returned, possibly empty.
			while ((line = bufReader.readLine()) != null) {
				Result += line + "\n";
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufReader != null)
					bufReader.close();
				if (inputReader != null)
					inputReader.close();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return Result;
	}
}
