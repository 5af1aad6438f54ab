/*
 * Maps one page of the class list reply: a status code, a message, the total page count and the
 * classes on this page.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级列表 getClassListAction
 * {"code":"1000","msg":"","totalPage":2,"data":[MyClassBean...]}
 */
public class MyClassResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private int code;// 状态码
	private String msg;// 提示信息
	/**
	 * Written by setTotalPage and read through getTotalpage. Paging can stop once the requested
	 * page reaches this count.
	 */
	private int totalPage;// 总页数
	private List<MyClassBean> data;// 班级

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

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	/**
	 * Never returns null. A page without data yields a stored empty list.
	 */
	public List<MyClassBean> getData() {
		if (data == null) {
			data = new ArrayList<MyClassBean>();
		}
		return data;
	}

	public void setData(List<MyClassBean> data) {
		this.data = data;
	}

	/** 总页数 (JSON 键 totalPage) */
	public int getTotalpage() {
		return totalPage;
	}
}
