/*
 * Holds one page of the service list response: a code, a message, the total page count and
 * ServiceListBean items. getData replaces a null list with a stored empty one, so a page with no
 * data iterates as empty.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务列表 getServiceListAction
 * {"code":"1000","msg":"","totalPages":2,"data":[ServiceListBean...]}
 */
public class ServiceListResult {
	private int code;// 状态码, 1000 成功
	private String msg;// 提示信息
	/**
	 * An int that stays 0 when the response leaves it out.
	 */
	private int totalPages;// 总页数
	private List<ServiceListBean> data;// 数据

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

	public List<ServiceListBean> getData() {
		if (data == null) {
			data = new ArrayList<ServiceListBean>();
		}
		return data;
	}

	public void setData(List<ServiceListBean> data) {
		this.data = data;
	}
}
