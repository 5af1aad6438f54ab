/*
 * Serializable wrapper for a poster list response: a status code, a message, a total page count
 * and one Data payload. A null message reads back as an empty string.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 海报列表
 * {"code":"1000","msg":"","totalPage":3,"data":{"posterType":[...],"posterTemplate":[...],"list":[PostersBean...]}}
 */
public class PostersBeanResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private int code;// 状态码
	private String msg;// 提示信息
	/**
	 * Singular totalPage here, while NoticeResult and ServiceListResult use totalPages, each
	 * matching its own sample response.
	 */
	private int totalPage;// 总页数
	private Data data;// 分类, 模板, 海报列表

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

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	/**
	 * Creates and keeps an empty Data on the first read when none was set, so this getter never
	 * returns null.
	 */
	public Data getData() {
		if (data == null) {
			data = new Data();
		}
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
