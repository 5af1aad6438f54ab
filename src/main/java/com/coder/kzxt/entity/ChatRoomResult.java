/*
 * Maps the reply of the enter-chat-room request into a status code, a message and the room details
 * in a ChatRoomBean.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 进入聊天室 getChatRoomAction
 * {"code":"1000","msg":"","data":{"chatRoomId":"@TGS#...","identifier":"u12","userSig":"...","accountType":"...","sdkAppID":"...","visitor":0}}
 */
public class ChatRoomResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private int code;// 状态码
	private String msg;// 提示信息
	private ChatRoomBean data;// 聊天室

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg == null ? "" : msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Unlike the list results, data is returned as stored and is null when the reply has no data
	 * object.
	 */
	public ChatRoomBean getData() {
		return data;
	}

	public void setData(ChatRoomBean data) {
		this.data = data;
	}
}
