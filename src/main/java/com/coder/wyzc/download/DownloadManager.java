/*
 * Downloads course videos one at a time on a single daemon thread. Each file resumes from the
 * length already on disk. addNewDownload queues a task, recreating the executor if a stop happened
 * earlier. stopAllDownload sets a flag and interrupts the worker. download records each state
 * change in the database with the STATUS_* values and broadcasts success or failure with the video
 * id.
 */
package com.coder.wyzc.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.utils.FileUtil;

/**
 * 课程视频下载：加入的视频按顺序逐个下载到
 * FileUtil.getVideoFile(课程id, 视频id)，已下载一部分时断点续传。
 * 数据库下载状态：0 等待/暂停/失败，1 下载中，2 已完成
 */
public class DownloadManager {

	private static final String TAG = "DownloadManager";

	public static final int STATUS_WAIT = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_FINISHED = 2;

	/**
	 * Both broadcasts carry the video id in the "id" extra.
	 */
	public static final String ACTION_DOWNLOAD_SUCCESS = "android.intent.action.C_DOWNLOAD_SUCCESS";
	public static final String ACTION_DOWNLOAD_FAIL = "android.intent.action.C_DOWNLOAD_FAIL";

	private Context context;
	private ExecutorService executor;
	/**
	 * Written under the lock by callers and read without it by the worker, hence volatile.
	 */
	private volatile boolean stopped = false;

	public DownloadManager(Context context) {
		// The application context is kept when available, so the manager does not hold an
		// activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.executor = newExecutor();
	}

	/**
	 * A single thread means queued videos download strictly one after another. Daemon threads do
	 * not keep the process alive.
	 */
	private static ExecutorService newExecutor() {
		return Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, TAG);
				t.setDaemon(true);
				return t;
			}
		});
	}

	/**
	 * 加入下载队列
	 * 
	 * @param url 视频下载地址
	 * @param treeid 课程id
	 * @param tid 章id
	 * @param id 视频id
	 * @param progress 已下载的百分比（用于日志）
	 * @param name 视频名字
	 * @param downloadedSize 记录的已下载字节数（续传以本地文件实际长度为准）
	 */
	public void addNewDownload(final String url, final String treeid, final String tid, final String id,
			final int progress, final String name, final long downloadedSize) {
		// After a stop, the next add clears the flag and starts a new executor, because a
		// shut-down executor rejects new tasks.
		synchronized (this) {
			if (stopped || executor.isShutdown()) {
				stopped = false;
				executor = newExecutor();
			}
			Log.v(TAG, "add " + name + " (" + treeid + "/" + tid + "/" + id + ") " + progress + "%");
			executor.execute(new Runnable() {
				@Override
				public void run() {
					download(url, treeid, id, name, downloadedSize);
				}
			});
		}
	}

	/**
	 * 停止所有下载（正在下载的记为暂停）
	 */
	public void stopAllDownload() {
		synchronized (this) {
			stopped = true;
			// shutdownNow interrupts the running task and discards tasks still waiting in the
			// queue.
			executor.shutdownNow();
		}
	}

	private void download(String url, String treeid, String id, String name, long downloadedSize) {
		// Covers a task that starts after a stop was requested.
		if (stopped) {
			return;
		}
		DataBaseDao dao = DataBaseDao.getInstance(context);
		dao.updata_DownStatus(id, STATUS_DOWNLOADING);
		File file = FileUtil.getVideoFile(context, treeid, id);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// 断点续传：从本地文件已有的长度接着下
		long offset = file.exists() ? file.length() : 0;
		// A mismatch between the recorded size and the file length is only logged; the file length
		// decides where to resume.
		if (downloadedSize > 0 && downloadedSize != offset) {
			Log.v(TAG, name + ": recorded " + downloadedSize + " bytes, local file has " + offset);
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (offset > 0) {
				conn.setRequestProperty("Range", "bytes=" + offset + "-");
			}
			int code = conn.getResponseCode();
			// A 416 response to a range request is treated as "file already complete" and marked
			// finished.
			if (code == 416) { // 已经下载完
				finish(dao, id);
				return;
			}
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			// Only a 206 response appends to the file. A 200 response rewrites it from the start
			// even if offset was non-zero. For example, with offset 5000, a 206 reply continues at
			// byte 5000.
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			in = conn.getInputStream();
			out = new FileOutputStream(file, append);
			byte[] buf = new byte[32 * 1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				// Checked once per 32 KB chunk. A stopped download is marked STATUS_WAIT and sends
				// no broadcast.
				if (stopped || Thread.currentThread().isInterrupted()) {
					dao.updata_DownStatus(id, STATUS_WAIT);
					return;
				}
				out.write(buf, 0, n);
			}
			out.flush();
			finish(dao, id);
			Log.v(TAG, "finished " + name + " -> " + file);
		} catch (IOException e) {
			Log.v(TAG, "failed " + name + ": " + e);
			// Any I/O error, including a bad HTTP status, returns the video to STATUS_WAIT and
			// broadcasts the failure.
			dao.updata_DownStatus(id, STATUS_WAIT);
			Intent intent = new Intent(ACTION_DOWNLOAD_FAIL);
			intent.putExtra("id", id);
			context.sendBroadcast(intent);
		} finally {
			// The input stream, output stream and connection are each closed here, whichever path
			// was taken.
			closeQuietly(in);
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Marks the video STATUS_FINISHED and broadcasts success.
	 */
	private void finish(DataBaseDao dao, String id) {
		dao.updata_DownStatus(id, STATUS_FINISHED);
		Intent intent = new Intent(ACTION_DOWNLOAD_SUCCESS);
		intent.putExtra("id", id);
		context.sendBroadcast(intent);
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
