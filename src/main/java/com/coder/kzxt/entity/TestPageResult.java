/*
 * Response wrapper for the test paper list: a numeric status code, a message and the list of
 * papers.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷列表 selectTestPaperAction
 * {"code":"1000","msg":"","data":[TestPageBean...]}
 */
public class TestPageResult {
	private int code;// 状态码, 1000 成功
	private String msg;// 提示信息
	private List<TestPageBean> data;// 数据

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

	public List<TestPageBean> getData() {
		// An absent list becomes an empty list kept in the field, so callers can iterate without a
		// null check and repeated calls share one list.
		if (data == null) {
			data = new ArrayList<TestPageBean>();
		}
		return data;
	}

	public void setData(List<TestPageBean> data) {
		this.data = data;
	}
}
