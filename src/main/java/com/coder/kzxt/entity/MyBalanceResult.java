/*
 * Maps the reply of the balance request. Only the cash amount is kept from the data object.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 我的余额 getCoinAction
 * {"code":"1000","msg":"","data":{"cash":"100.00"}}
 */
public class MyBalanceResult {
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

	/**
	 * Never returns null. A missing data object becomes an empty DataBean whose getCash reads "".
	 */
	public DataBean getData() {
		if (data == null) {
			data = new DataBean();
		}
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	public static class DataBean implements Serializable {
		private static final long serialVersionUID = 1L;

		private String cash;// 余额

		/**
		 * The balance is text such as "100.00". Parse it as a decimal before comparing or
		 * computing.
		 */
		public String getCash() {
			return cash == null ? "" : cash;
		}

		public void setCash(String cash) {
			this.cash = cash;
		}
	}
}
