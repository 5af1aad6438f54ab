/*
 * Serializable holder for one chat peer: account, nickname and avatar URL, plus, for
 * recent-conversation rows, the last message, a group flag and an unread count. getHeader derives
 * the text shown on the avatar.
 */
package com.coder.kzxt.im;

import com.tencent.TIMMessage;

import java.io.Serializable;

/**
 * 聊天用户：IM 帐号（name）、昵称、头像；在最近会话列表中还带着最后一条消息和未读数。
 * 老师列表会放进 Intent 传递，所以可序列化（消息不随之传递）。
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;// IM 帐号（identifier）
	private String nick;// 昵称
	private String userFace;// 头像地址
	/**
	 * This field is transient, so a deserialized copy always has a null message.
	 */
	private transient TIMMessage message;// 会话的最后一条消息
	private boolean isGroupMsg;// 是否群消息
	private long count;// 未读消息数

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public TIMMessage getMessage() {
		return message;
	}

	public void setMessage(TIMMessage message) {
		this.message = message;
	}

	public boolean getIsGroupMsg() {
		return isGroupMsg;
	}

	public void setIsGroupMsg(boolean isGroupMsg) {
		this.isGroupMsg = isGroupMsg;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	/**
	 * 头像上显示的字：昵称（没有昵称时用帐号）的第一个字
	 */
	public String getHeader() {
		// A nickname that is only whitespace counts as missing and falls back to name. The name
		// itself is not trimmed.
		String text = (nick != null && nick.trim().length() > 0) ? nick.trim() : name;
		if (text == null || text.length() == 0) {
			return "";
		}
		// offsetByCodePoints takes one whole code point, so a character outside the BMP is not
		// split. For example, "Tom" gives "T".
		return text.substring(0, text.offsetByCodePoints(0, 1));
	}
}
