/*
 * Runs video downloads one after another. A shared static DownloadManager does the transfers, and
 * this service, while it runs, listens for the manager's success broadcast and then hands it the
 * next waiting video from DataBaseDao. getDownloadManager creates the manager on first use and
 * starts the service on every call, so the chaining receiver gets put in place. stopService halts
 * the manager's downloads and stops the service, whose onDestroy unregisters the receiver.
 */
package com.coder.kzxt.download;

import java.util.HashMap;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.coder.kzxt.db.DataBaseDao;
import com.coder.wyzc.download.DownloadManager;

/**
 * 视频下载服务：持有下载管理器（真正的下载在DownloadManager里逐个进行），
 * 一个视频下载完成后，接着下载数据库里下一个等待中的视频。
 */
public class DownloadService extends Service {

	private static final String TAG = "DownloadService";

	/**
	 * The manager is static, so it outlives this service; stopService stops its downloads but
	 * keeps the instance.
	 */
	private static DownloadManager downloadManager;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DownloadManager.ACTION_DOWNLOAD_SUCCESS.equals(intent.getAction())) {
				startNext(context);
			}
		}
	};

	/**
	 * 取得下载管理器（并确保下载服务在运行）
	 */
	public static synchronized DownloadManager getDownloadManager(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (downloadManager == null) {
			downloadManager = new DownloadManager(appContext);
		}
		// Calling startService while the service is running only delivers another onStartCommand;
		// it never creates a second service.
		appContext.startService(new Intent(appContext, DownloadService.class));
		return downloadManager;
	}

	/**
	 * 停止全部下载并关闭下载服务
	 */
	public static synchronized void stopService(Context context) {
		if (downloadManager != null) {
			downloadManager.stopAllDownload();
		}
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		appContext.stopService(new Intent(appContext, DownloadService.class));
	}

	/**
	 * 把下一个等待中的视频交给下载管理器
	 */
	private static void startNext(Context context) {
		HashMap<String, String> next = DataBaseDao.getInstance(context).query_Wait_Download();
		String id = next.get("id");
		String url = next.get("url");
		// query_Wait_Download returns an empty map when nothing waits, so get gives null and the
		// chain ends here.
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url)) {
			Log.v(TAG, "没有等待下载的视频");
			return;
		}
		// next was read before this update, so the size passed to the manager below is the value
		// stored earlier, not the one updata_DownStatus measures now.
		DataBaseDao.getInstance(context).updata_DownStatus(id, DownloadManager.STATUS_DOWNLOADING);
		long downloadedSize = 0;
		int percent = 0;
		try {
			// toList turns null cells into "", which fails to parse, so the defaults of 0 remain.
			// If downloadedSize fails to parse, percent is not read either.
			downloadedSize = Long.parseLong(next.get("downloadedSize"));
			percent = Integer.parseInt(next.get("percent"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		getDownloadManager(context).addNewDownload(url, next.get("treeid"), next.get("tid"), id, percent,
				next.get("name"), downloadedSize);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_SUCCESS);
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
		// other apps do not reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the system kills the service, it is not restarted until getDownloadManager starts it
		// again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
