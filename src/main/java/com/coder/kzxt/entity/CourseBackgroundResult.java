/*
 * Maps the reply of the course background image request: a status code, a message and the image
 * list.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程背景图列表 getCourseBgImageAction
 * {"code":"1000","msg":"","data":[CourseBackgroundBean...]}
 */
public class CourseBackgroundResult {
	private int code;// 状态码, 1000 成功
	private String msg;// 提示信息
	private List<CourseBackgroundBean> data;// 数据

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
	 * Creates and keeps an empty list when the reply had no data, so a caller that checks code
	 * 1000 and then iterates never meets null.
	 */
	public List<CourseBackgroundBean> getData() {
		if (data == null) {
			data = new ArrayList<CourseBackgroundBean>();
		}
		return data;
	}

	public void setData(List<CourseBackgroundBean> data) {
		this.data = data;
	}
}
