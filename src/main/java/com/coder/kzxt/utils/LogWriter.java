/*
 * Writes debug messages both to logcat and to log.txt in the current Application's cache
 * directory, one timestamped line per call. d() logs to logcat first and then calls write().
 * write() is synchronized on the class, so lines from different threads are written one at a time.
 * Once the file reaches 1 MB, the next write truncates it and starts over.
 */
package com.coder.kzxt.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.app.Application;
import android.util.Log;

/**
 * 调试日志：写到 logcat，同时追加到应用缓存目录下的 log.txt（超过 1M 时清空重写）
 */
public class LogWriter {

	private static final String TAG = "LogWriter";
	private static final String FILE_NAME = "log.txt";
	private static final long MAX_SIZE = 1024 * 1024;

	public static void d(String msg) {
		Log.d(TAG, msg);
		write("D", msg);
	}

	private static synchronized void write(String level, String msg) {
		Application app = MyActivityManager.currentApplication();
		// There is no Application yet (see MyActivityManager.currentApplication), so only the
		// logcat line is kept.
		if (app == null) {
			return;
		}
		File file = new File(app.getCacheDir(), FILE_NAME);
		// The file is appended to while it is missing or under MAX_SIZE; at 1,048,576 bytes or
		// more it is opened without append, which drops the old contents.
		boolean append = !file.exists() || file.length() < MAX_SIZE;
		Writer out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
			out.write(time + " " + level + "/" + TAG + ": " + msg + "\n");
		} catch (IOException e) {
			Log.w(TAG, "write log file failed", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
