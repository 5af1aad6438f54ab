/* Stand-in for Baidu Mobile Statistics' StatService (the real SDK is not served by any registry).
 * It is an analytics service: page views and events would be sent to Baidu's servers; here they are
 * dropped, and nothing in the app reads them back. */
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

public class StatService {

	private StatService() {
	}

	/** 页面开始（Activity） */
	public static void onResume(Context context) {
	}

	/** 页面结束（Activity） */
	public static void onPause(Context context) {
	}

	/** 页面开始（Fragment 手动调用） */
	public static void onResume(Fragment fragment) {
	}

	/** 页面结束（Fragment 手动调用） */
	public static void onPause(Fragment fragment) {
	}

	/** 自定义事件 */
	public static void onEvent(Context context, String eventId, String label, int acc) {
	}
}
