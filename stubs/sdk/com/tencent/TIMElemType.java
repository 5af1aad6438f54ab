/* Stand-in for the Tencent IM SDK's TIMElemType (the real SDK is not served by any registry):
 * the kinds of message element the app tells apart. */
package com.tencent;

public enum TIMElemType {
	Text, SNSTips, Image, File, Sound, GroupTips, Video
}
