/*
 * Wraps the service overview response: a status code, a message and a DataBean whose only field is
 * the joined flag. getData creates and keeps a DataBean when none is set, so getData().getJoined()
 * returns an empty string rather than throwing when the data is missing.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 服务概况 getServiceBriefAction
 * {"code":"1000","msg":"","data":{"joined":"1"}}
 */
public class ServiceBriefResult {
	private int code;// 状态码, 1000 成功
	private String msg;// 提示信息
	private DataBean data;// 数据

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

	public DataBean getData() {
		if (data == null) {
			data = new DataBean();
		}
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	/**
	 * Static nested class, so it can be created without an outer instance.
	 */
	public static class DataBean implements Serializable {
		private static final long serialVersionUID = 1L;

		private String joined;// "1" 已加入

		public String getJoined() {
			return joined == null ? "" : joined;
		}

		public void setJoined(String joined) {
			this.joined = joined;
		}
	}
}
