/*
 * Maps the reply of the course class request: a status code, a message and the classes as
 * CourseClassBean items.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程班级列表 getCourseClassAction
 * {"code":"1000","msg":"","data":[CourseClassBean...]}
 */
public class CourseClassResult {
	private int code;// 状态码, 1000 成功
	private String msg;// 提示信息
	private List<CourseClassBean> data;// 数据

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
	 * Never returns null. A reply without data yields a stored empty list.
	 */
	public List<CourseClassBean> getData() {
		if (data == null) {
			data = new ArrayList<CourseClassBean>();
		}
		return data;
	}

	public void setData(List<CourseClassBean> data) {
		this.data = data;
	}
}
