/*
 * Response wrapper for a class's homework and exam list: a status code, a message and the WorkBean
 * entries.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业/考试列表 getCourseTestListAction
 * {"code":"1000","msg":"","data":[WorkBean...]}
 */
public class WorkManageResult {
	private int code;// 状态码, 1000 成功
	private String msg;// 提示信息
	private List<WorkBean> data;// 数据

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

	public List<WorkBean> getData() {
		// An absent list is replaced by an empty one kept in the field, so callers never get null.
		if (data == null) {
			data = new ArrayList<WorkBean>();
		}
		return data;
	}

	public void setData(List<WorkBean> data) {
		this.data = data;
	}
}
