/* Stand-in for the Tencent IM SDK's TIMMessageListener (the real SDK is not served by any registry):
 * told on the main thread of new messages that other users sent to the logged-in user; returning
 * true stops the remaining listeners from being told. */
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
	boolean onNewMessages(List<TIMMessage> msgs);
}
