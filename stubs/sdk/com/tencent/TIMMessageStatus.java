/* Stand-in for the Tencent IM SDK's TIMMessageStatus (the real SDK is not served by any registry). */
package com.tencent;

public enum TIMMessageStatus {
	/** 尚未发出 */
	Sending,
	/** 发送成功 */
	SendSucc,
	/** 发送失败 */
	SendFail,
	/** 已删除 */
	HasDeleted
}
