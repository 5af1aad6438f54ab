/* Stand-in for the Tencent IM SDK's TIMCallBack (the real SDK is not served by any registry):
 * result of an IM operation without a value, called on the main thread. */
package com.tencent;

public interface TIMCallBack {
	void onError(int code, String desc);

	void onSuccess();
}
