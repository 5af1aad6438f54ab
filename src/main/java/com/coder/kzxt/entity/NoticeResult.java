/*
 * Holds one page of a notification list response: a status code, a message, the total page count
 * and the notices. A null message reads back as an empty string, and a null list is replaced by an
 * empty one on read.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表 getNotificationListAction
 * {"code":"1000","msg":"","totalPages":3,"data":[NoticeBean...]}
 */
public class NoticeResult {
	private int code;// 状态码, 1000 成功
	private String msg;// 提示信息
	private int totalPages;// 总页数
	private List<NoticeBean> data;// 数据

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

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	/**
	 * The new empty list is stored in the field, so items added to the returned list stay in this
	 * object.
	 */
	public List<NoticeBean> getData() {
		if (data == null) {
			data = new ArrayList<NoticeBean>();
		}
		return data;
	}

	public void setData(List<NoticeBean> data) {
		this.data = data;
	}
}
