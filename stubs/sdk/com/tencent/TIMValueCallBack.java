/* Stand-in for the Tencent IM SDK's TIMValueCallBack (the real SDK is not served by any registry):
 * result of an IM operation with a value, called on the main thread. */
package com.tencent;

public interface TIMValueCallBack<T> {
	void onError(int code, String desc);

	void onSuccess(T t);
}
