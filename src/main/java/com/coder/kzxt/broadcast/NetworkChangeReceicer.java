/*
 * Reacts to connectivity-change broadcasts: when the active, available network is mobile (not
 * Wi-Fi or Ethernet) and the download flag reads "0", it sets the currently downloading course to
 * status 0 in the database, broadcasts a download-failure intent carrying that course id, and
 * stops the download service.
 */
package com.coder.kzxt.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.download.DownloadService;
import com.coder.kzxt.utils.PublicUtils;

/**
 * 网络状态变化监听的广播类
 *
 */
public class NetworkChangeReceicer extends BroadcastReceiver{

	/**
	 * These fields are reassigned on every broadcast and only read within onReceive.
	 */
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;
	private PublicUtils publicUtils;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		publicUtils=new PublicUtils(context);
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns null when no network is active, which the next check handles.
			netInfo = mConnectivityManager.getActiveNetworkInfo();
			// 网络连接状态变化改变的广播
			if (netInfo != null && netInfo.isAvailable())
			{
				/* 判断当前的网络(Wi-fi/MOBILE), */
				if (netInfo.getType() != ConnectivityManager.TYPE_WIFI
						&& netInfo.getType() != ConnectivityManager.TYPE_ETHERNET)
				{
					if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
					{
						// Only the flag value "0" stops downloading on mobile data; any other
						// value lets it continue.
						if(publicUtils.getDownloadFlag().equals("0"))
						{

							/*数据库中查出正在下载的课程id*/
							String id_Downing=(String) DataBaseDao.getInstance(context).query_Downing_Download().get("id");
							DataBaseDao.getInstance(context).updata_DownStatus(id_Downing,0);
							// The failure broadcast carries the same id under the extra "id" and
							// is sent before the service stops.
							Intent intent_fail=new Intent();
							intent_fail.setAction("android.intent.action.C_DOWNLOAD_FAIL");
							intent_fail.putExtra("id", id_Downing);
							context.sendBroadcast(intent_fail);
							// 关闭下载服务
							DownloadService.stopService(context);
						}

					}
				}
			}
		}
	}
}
