/*
 * Carries one recharge order as text fields, each getter returning "" instead of null. The amount
 * stays a string such as "50.00", so any arithmetic has to parse it first.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 充值订单
 * {"id":"12","sn":"C201606151200001","status":"created","createdTime":"1466000000","paidTime":"0","amount":"50.00"}
 */
public class ChargeBean implements Serializable {
	/**
	 * A fixed id keeps serialized orders readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;// 订单 id
	private String sn;// 订单号
	private String status;// created 待付款, 其他为已付款
	private String createdTime;// 创建时间(秒)
	private String paidTime;// 付款时间(秒)
	private String amount;// 金额

	public String getId() {
		return id == null ? "" : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSn() {
		return sn == null ? "" : sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getStatus() {
		return status == null ? "" : status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreatedTime() {
		return createdTime == null ? "" : createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getPaidTime() {
		return paidTime == null ? "" : paidTime;
	}

	public void setPaidTime(String paidTime) {
		this.paidTime = paidTime;
	}

	/**
	 * No parsing or rounding happens here; the amount is returned exactly as it was set.
	 */
	public String getAmount() {
		return amount == null ? "" : amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
