/*
 * Process-wide crash logger. instance() creates one shared handler and init() installs it as the
 * default uncaught-exception handler. On a crash it appends a timestamp line and the stack trace
 * to utv_log.txt under StorageUtils.FILE_ROOT, then kills the process.
 */
package com.elnoto.utv.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	private static MyCrashHandler crashHandler;

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (crashHandler != null) {
			try {
				File file = new File(StorageUtils.FILE_ROOT + "utv_log.txt");
				// Append mode keeps earlier crash reports in the same file.
				FileOutputStream fileoutputStream = new FileOutputStream(file,
						true);
				PrintStream print = new PrintStream(fileoutputStream);
				byte[] bytes = getDateBytes();
				print.write(bytes);
				ex.printStackTrace(print);
				print.flush();
				print.close();
				fileoutputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs even if writing the log failed, so the process is killed whether or not the
				// log was written.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	public void init() {
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private MyCrashHandler() {

	}

	public static MyCrashHandler instance() {
		if (crashHandler == null) {
			crashHandler = new MyCrashHandler();
		}
		return crashHandler;
	}
	private byte[] getDateBytes() { 
		byte[] bytes = null;
		Date date = new Date(System.currentTimeMillis());
		String dateString = "utv===> " + date.toLocaleString() + "\n";
		try {
			bytes = dateString.getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
		}	
		return bytes;
	}
}
