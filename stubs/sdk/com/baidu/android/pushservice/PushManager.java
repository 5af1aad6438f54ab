/* Stand-in for Baidu Cloud Push's PushManager (the real SDK is not served by any registry).
 * The real one binds the device to Baidu's push server and later delivers notices; there is no push
 * server here, so starting and stopping do nothing and no push message ever arrives. */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	private PushManager() {
	}

	/** 启动推送服务（loginType 0 = API Key 方式） */
	public static void startWork(Context context, int loginType, String apiKey) {
	}

	/** 停止推送服务 */
	public static void stopWork(Context context) {
	}
}
