/*
 * Answers connectivity questions from the active network that ConnectivityManager reports; a null
 * context or a missing service counts as no network.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断
 */
public class NetworkUtil {

	/**
	 * 是否有可用的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络是否是WiFi
	 */
	public static boolean isWifiNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Being connected is not enough: the active network's type must be TYPE_WIFI, so a
		// connected mobile-data network returns false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		// The service is looked up through the application context, whatever context is passed in.
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}
}
