/*
 * Maps the reply of the create-coin-order request. Of the order data only id is kept, because
 * DataBean declares no other field.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 创建充值订单 createCoinOrderAction
 * {"code":"1000","msg":"","data":{"id":"12","sn":"C201606151200001","amount":"50","status":"created","createdTime":"1466000000"}}
 */
public class CreateCoinOrderResult {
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
	 * Never returns null: it creates and keeps an empty DataBean, whose getId then yields "", so a
	 * missing order reads as an empty id.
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

		private String id;// 订单 id

		public String getId() {
			return id == null ? "" : id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
