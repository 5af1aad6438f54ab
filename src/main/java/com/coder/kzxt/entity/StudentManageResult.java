/*
 * Holds one page of course class members: a code, a message, the total page count and StudentBean
 * items. getData substitutes and stores an empty list for null.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程班级学员 getCourseClassMemberAction
 * {"code":"1000","msg":"","totalPage":2,"data":[StudentBean...]}
 */
public class StudentManageResult {
	private int code;// 状态码, 1000 成功
	private String msg;// 提示信息
	/**
	 * Singular totalPage, matching its sample response, while the service and notice lists use
	 * totalPages.
	 */
	private int totalPage;// 总页数
	private List<StudentBean> data;// 数据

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

	public List<StudentBean> getData() {
		if (data == null) {
			data = new ArrayList<StudentBean>();
		}
		return data;
	}

	public void setData(List<StudentBean> data) {
		this.data = data;
	}
}
