/*
 * Holds one class-interaction message: who sent it and when, whether it is a chat line or a
 * question, and its content as a list of string maps. Every String getter turns a null field into
 * "", and getList_msg creates an empty list the first time it is read, so readers never get null.
 * The setters store whatever they are given, null included.
 */
package com.coder.wyzc.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 班级互动的一条消息
 */
public class ClassMsgsHd implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;// 消息 id
	private String uid;// 发送者 id
	private String uname;// 发送者
	private String photo;// 头像
	private String ctm;// 时间(秒)
	private String source_type;// "0" 自己发的
	private String type;// "0" 聊天, "1" 提问
	private String qid;// 提问 id
	private String msgTitle;// 提问标题
	private ArrayList<HashMap<String, String>> list_msg;// 消息内容 {type_msg, content}

	public String getId() {
		// An unset id and an empty one look the same to callers; every other String getter here
		// behaves the same way.
		return id == null ? "" : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid == null ? "" : uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname == null ? "" : uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getPhoto() {
		return photo == null ? "" : photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getCtm() {
		return ctm == null ? "" : ctm;
	}

	public void setCtm(String ctm) {
		this.ctm = ctm;
	}

	public String getSource_type() {
		return source_type == null ? "" : source_type;
	}

	public void setSource_type(String source_type) {
		this.source_type = source_type;
	}

	public String getType() {
		return type == null ? "" : type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getQid() {
		return qid == null ? "" : qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getMsgTitle() {
		return msgTitle == null ? "" : msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	/**
	 * Creates the list on first read and keeps it, so items added to the returned list stay in
	 * this message. After setList_msg(null), the next read makes a fresh empty list.
	 */
	public ArrayList<HashMap<String, String>> getList_msg() {
		if (list_msg == null) {
			list_msg = new ArrayList<HashMap<String, String>>();
		}
		return list_msg;
	}

	public void setList_msg(ArrayList<HashMap<String, String>> list_msg) {
		this.list_msg = list_msg;
	}
}
