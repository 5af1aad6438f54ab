/* Stand-in for the Tencent IM SDK's TIMConversation (the real SDK is not served by any registry):
 * a one-to-one (C2C) or group conversation of the logged-in user with a peer. Its messages, unread
 * count and read mark are kept in memory by TIMManager, for whoever is logged in when asked. */
package com.tencent;

import java.util.List;

public class TIMConversation {

	private final TIMConversationType type;
	private final String peer;

	TIMConversation(TIMConversationType type, String peer) {
		this.type = type;
		this.peer = peer;
	}

	public TIMConversationType getType() {
		return type;
	}

	public String getPeer() {
		return peer;
	}

	/**
	 * 取消息：lastMsg 之前（为 null 时从最新开始）的至多 count 条，新的在前
	 */
	public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callBack) {
		TIMManager.getInstance().getMessages(this, count, lastMsg, callBack);
	}

	/** 把 msg 及更早的消息记为已读，msg 为 null 时全部已读 */
	public void setReadMessage(TIMMessage msg) {
		TIMManager.getInstance().setReadMessage(this, msg);
	}

	public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
		TIMManager.getInstance().sendMessage(this, msg, callBack);
	}

	/** 当前登录用户在该会话中的未读消息数 */
	public long getUnreadMessageNum() {
		return TIMManager.getInstance().getUnreadMessageNum(this);
	}
}
