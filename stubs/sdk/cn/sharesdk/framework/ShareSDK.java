/* Stand-in for ShareSDK's ShareSDK entry class (the real SDK is not served by any registry):
 * hands out one Platform object per platform name, as the real one does. */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	private ShareSDK() {
	}

	/** 按名称取平台，未知名称返回 null */
	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (QZone.NAME.equals(name)) {
				platform = new QZone();
			} else if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo();
			} else {
				return null;
			}
			platforms.put(name, platform);
		}
		return platform;
	}
}
