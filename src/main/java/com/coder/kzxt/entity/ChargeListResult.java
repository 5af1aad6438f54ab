/*
 * Holds one page of recharge orders together with the reply's int code, message and server time.
 * totalPage stays text and getData never returns null.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的充值记录 myRechargeOrdersAction
 * {"code":"1000","msg":"","serverTime":"1466000000","totalPage":"3","data":[ChargeBean...]}
 */
public class ChargeListResult {
	private int code;// 状态码, 1000 成功
	private String msg;// 提示信息
	private String serverTime;// 服务器时间(秒)
	private String totalPage;// 总页数
	private List<ChargeBean> data;// 数据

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

	public String getServerTime() {
		return serverTime == null ? "" : serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public String getTotalPage() {
		// Returns "" when absent, which Integer.parseInt rejects, so check the value before
		// converting it.
		return totalPage == null ? "" : totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	public List<ChargeBean> getData() {
		// A missing data array is replaced by an empty list that is stored back, so an empty page
		// can be iterated without a null check.
		if (data == null) {
			data = new ArrayList<ChargeBean>();
		}
		return data;
	}

	public void setData(List<ChargeBean> data) {
		this.data = data;
	}
}
