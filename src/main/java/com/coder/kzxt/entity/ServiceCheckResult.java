/*
 * Wraps the certification exam response: a status code, a message and a ServiceCheckData payload
 * that getData creates on the first read if it is absent.
 */
package com.coder.kzxt.entity;

/**
 * 服务认证考试 getServiceCheckAction
 * {"code":"1000","msg":"","data":ServiceCheckData}
 */
public class ServiceCheckResult {
	private int code;// 状态码, 1000 成功
	private String msg;// 提示信息
	private ServiceCheckData data;// 数据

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
	 * Keeps the created object, so later reads return the same instance.
	 */
	public ServiceCheckData getData() {
		if (data == null) {
			data = new ServiceCheckData();
		}
		return data;
	}

	public void setData(ServiceCheckData data) {
		this.data = data;
	}
}
