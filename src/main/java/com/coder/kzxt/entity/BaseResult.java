package com.coder.kzxt.entity;

/**
 * 服务器回复的公共部分: 由 PublicUtils.getJsonString(密文) 解密解析得到.
 * {"code":"1000","msg":"成功","serverTime":"1466000000","data":...}
 * code, msg, serverTime 是 JSON 的键; allMsg 保存整段 JSON.
 */
public class BaseResult {
	private int code;// 状态码, 1000 成功, 2001 未登录
	private String msg;// 提示信息
	private String serverTime;// 服务器时间(秒)
	private String allMsg;// 解密后的完整 JSON 文本, 供 JsonToBean 再解析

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

	public String getAllMsg() {
		return allMsg == null ? "" : allMsg;
	}

	public void setAllMsg(String allMsg) {
		this.allMsg = allMsg;
	}
}
