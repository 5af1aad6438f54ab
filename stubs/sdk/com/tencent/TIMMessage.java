/* Stand-in for the Tencent IM SDK's TIMMessage (the real SDK is not served by any registry):
 * a message made of elements. Sending it through a TIMConversation stamps it with the sender (the
 * logged-in user), the time in seconds and its conversation; isSelf() and getConversation() are
 * answered for whoever is logged in when they are asked, as on that user's phone. */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {

	private final List<TIMElem> elements = new ArrayList<TIMElem>();

	TIMMessageStatus status = TIMMessageStatus.Sending;
	/** 发送者 */
	String sender;
	/** 单聊的接收者，或群 ID */
	String receiver;
	TIMConversationType conversationType;
	/** 发送时间（秒） */
	long timestamp;
	/** 存储中的序号（越大越新） */
	long seq;

	public TIMMessage() {
	}

	/** 添加元素，0 表示成功 */
	public int addElement(TIMElem elem) {
		if (elem == null) {
			return 1;
		}
		elements.add(elem);
		return 0;
	}

	public long getElementCount() {
		return elements.size();
	}

	public TIMElem getElement(int i) {
		if (i < 0 || i >= elements.size()) {
			return null;
		}
		return elements.get(i);
	}

	public TIMMessageStatus status() {
		return status;
	}

	public boolean isSelf() {
		return sender != null && sender.equals(TIMManager.getInstance().getLoginUser());
	}

	public long timestamp() {
		return timestamp;
	}

	public String getSender() {
		return sender;
	}

	/** 消息所在的会话（从当前登录用户看），尚未发出的消息为 null */
	public TIMConversation getConversation() {
		if (conversationType == null) {
			return null;
		}
		if (conversationType == TIMConversationType.Group) {
			return new TIMConversation(TIMConversationType.Group, receiver);
		}
		String me = TIMManager.getInstance().getLoginUser();
		String peer = receiver.equals(me) ? sender : receiver;
		return new TIMConversation(TIMConversationType.C2C, peer);
	}

	/** 群消息发送者的群成员资料，单聊消息为 null */
	public TIMGroupMemberInfo getSenderGroupMemberProfile() {
		if (conversationType != TIMConversationType.Group) {
			return null;
		}
		return new TIMGroupMemberInfo(TIMGroupMemberRoleType.Normal);
	}
}
