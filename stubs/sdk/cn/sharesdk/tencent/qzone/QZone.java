/* Stand-in for ShareSDK's QQ zone platform (the real SDK is not served by any registry). */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";
}
