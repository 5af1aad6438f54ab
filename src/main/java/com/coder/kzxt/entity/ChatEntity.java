/*
 * Holds one row of a course chat room list. A row is either one element of an IM message, with its
 * sender, time and send state, or, when msgType is 1, a member enter/leave notice whose text is in
 * memberMsg. It is a plain holder filled by setters, and nothing is computed here.
 */
package com.coder.kzxt.entity;

import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

/**
 * 课程聊天室列表中的一行: 一条 IM 消息的一个元素, 或一条成员进出提示.
 */
public class ChatEntity {
	private TIMMessage message;// 消息
	/**
	 * A row stands for a single element, so elem picks which part of message this row shows.
	 */
	private TIMElem elem;// 消息中的一个元素
	private boolean isSelf;// 是否自己发的
	/**
	 * Seconds, not milliseconds: multiply by 1000 before passing it to java.util.Date or other
	 * millisecond clocks.
	 */
	private long time;// 时间戳(秒)
	private TIMConversationType type;// 会话类型
	private String senderId;// 发送者 id
	private TIMMessageStatus status;// 发送状态
	private String senderName;// 发送者昵称
	private int msgType;// 0 聊天消息, 1 成员进入/退出提示
	private String memberMsg;// 成员进入/退出提示文字

	public TIMMessage getMessage() {
		return message;
	}

	public void setMessage(TIMMessage message) {
		this.message = message;
	}

	public TIMElem getElem() {
		return elem;
	}

	public void setElem(TIMElem elem) {
		this.elem = elem;
	}

	public boolean getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(boolean isSelf) {
		this.isSelf = isSelf;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public TIMConversationType getType() {
		return type;
	}

	public void setType(TIMConversationType type) {
		this.type = type;
	}

	public String getSenderId() {
		// Returns "" instead of null, as getSenderName and getMemberMsg also do, so ids can be
		// compared without null checks. message, elem, type and status are returned as stored and
		// may be null.
		return senderId == null ? "" : senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public TIMMessageStatus getStatus() {
		return status;
	}

	public void setStatus(TIMMessageStatus status) {
		this.status = status;
	}

	public String getSenderName() {
		return senderName == null ? "" : senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getMemberMsg() {
		return memberMsg == null ? "" : memberMsg;
	}

	public void setMemberMsg(String memberMsg) {
		this.memberMsg = memberMsg;
	}
}
