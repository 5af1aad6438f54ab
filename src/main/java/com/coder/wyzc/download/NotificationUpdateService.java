/*
 * Downloads the apkUrl extra of a start command to update.apk in a cache directory on its own
 * thread, keeps one notification showing progress and then completion or failure, and on success
 * opens the package installer. onCreate sets up the NotificationManager, a main-thread Handler
 * and, on API 26 or later, the low-importance channel that newBuilder uses. The download thread
 * hands its outcome to that Handler, which clears the downloading flag, notifies and stops the
 * service. A start with no URL is dropped, and a start during a download only shows a toast.
 */
package com.coder.wyzc.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.coder.wyzc_formal_c.activity.R;

/**
 * 后台下载新版本安装包（Intent 参数 apkUrl），在通知栏显示进度，下载完成后打开安装界面
 */
public class NotificationUpdateService extends Service {

	private static final String CHANNEL_ID = "app_update";
	private static final int NOTIFY_ID = 200;

	private NotificationManager manager;
	private Handler handler;
	/**
	 * Set when a download starts and cleared on the main thread when it ends; a start while it is
	 * set leaves the running download alone.
	 */
	private volatile boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		handler = new Handler(Looper.getMainLooper());
		if (Build.VERSION.SDK_INT >= 26 && manager != null) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
					NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String apkUrl = intent != null ? intent.getStringExtra("apkUrl") : null;
		if (TextUtils.isEmpty(apkUrl)) {
			// stopSelf(startId) stops the service only if no later start has arrived.
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		if (downloading) {
			Toast.makeText(this, "正在下载新版本，请稍候", Toast.LENGTH_SHORT).show();
			return START_NOT_STICKY;
		}
		downloading = true;
		// The ongoing notification appears at 0% before the thread starts.
		notifyProgress(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(apkUrl);
			}
		}, "NotificationUpdateService").start();
		return START_NOT_STICKY;
	}

	private void download(String apkUrl) {
		// Uses the external cache when available, else the internal one; every download overwrites
		// the same update.apk.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		final File apk = new File(dir, "update.apk");
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		boolean ok = false;
		try {
			conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// A non-200 answer becomes an IOException and takes the failure path.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(apk);
			byte[] buf = new byte[32 * 1024];
			long done = 0;
			int lastPercent = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// getContentLength is -1 when the length is unknown, and then no progress is
				// posted. Otherwise updates come every 5 percent at most: a 1,000,000-byte file
				// first reports 5 after 50,000 bytes.
				if (total > 0) {
					int percent = (int) (done * 100 / total);
					if (percent >= lastPercent + 5) {
						lastPercent = percent;
						notifyProgress(percent);
					}
				}
			}
			out.flush();
			ok = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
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
		final boolean success = ok;
		// The outcome is handled on the main thread; stopSelf without an id ends the service
		// whatever starts came in.
		handler.post(new Runnable() {
			@Override
			public void run() {
				downloading = false;
				if (success) {
					notifyFinished(apk);
					install(apk);
				} else {
					notifyFailed();
				}
				stopSelf();
			}
		});
	}

	private Notification.Builder newBuilder() {
		Notification.Builder builder;
		// From API 26 a notification needs the channel created in onCreate.
		if (Build.VERSION.SDK_INT >= 26) {
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		return builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name))
				.setWhen(System.currentTimeMillis());
	}

	private void notifyProgress(int percent) {
		if (manager == null) {
			return;
		}
		Notification.Builder builder = newBuilder().setContentText("正在下载新版本 " + percent + "%")
				.setProgress(100, percent, false).setOngoing(true);
		// All notifications share NOTIFY_ID, so each one replaces the last.
		manager.notify(NOTIFY_ID, builder.build());
	}

	private void notifyFinished(File apk) {
		if (manager == null) {
			return;
		}
		PendingIntent pendingIntent = null;
		try {
			// FLAG_UPDATE_CURRENT puts this file's intent into any earlier pending intent with
			// request code 0.
			pendingIntent = PendingIntent.getActivity(this, 0, installIntent(apk),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} catch (RuntimeException e) {
			// 系统不允许把文件交给其他应用时，只显示下载完成的通知
			e.printStackTrace();
		}
		Notification.Builder builder = newBuilder().setContentText("下载完成，点击安装").setAutoCancel(true)
				.setContentIntent(pendingIntent);
		manager.notify(NOTIFY_ID, builder.build());
	}

	private void notifyFailed() {
		if (manager != null) {
			Notification.Builder builder = newBuilder().setContentText("新版本下载失败，请稍后重试").setAutoCancel(true);
			manager.notify(NOTIFY_ID, builder.build());
		}
		// The toast shows even when no NotificationManager was found.
		Toast.makeText(this, "新版本下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	private Intent installIntent(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/** 打开系统安装界面 */
	private void install(File apk) {
		try {
			startActivity(installIntent(apk));
		} catch (RuntimeException e) {
			// 系统不允许直接打开文件（或没有安装器）时，留在通知栏让用户点击
			Toast.makeText(this, "新版本已下载到 " + apk.getPath(), Toast.LENGTH_LONG).show();
		}
	}
}
