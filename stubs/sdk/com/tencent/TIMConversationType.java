/* Stand-in for the Tencent IM SDK's TIMConversationType (the real SDK is not served by any registry). */
package com.tencent;

/**
 * Only C2C and Group here; the SDK's enum also has Invalid and System.
 */
public enum TIMConversationType {
	/** 单聊 */
	C2C,
	/** 群聊（课程/直播聊天室） */
	Group
}
