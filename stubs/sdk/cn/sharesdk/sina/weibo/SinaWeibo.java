/* Stand-in for ShareSDK's Sina Weibo platform (the real SDK is not served by any registry). */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";
}
