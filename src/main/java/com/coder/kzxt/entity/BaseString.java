package com.coder.kzxt.entity;

/**
 * 列表选择对话框里的一项文字(范围, 价格, 举报原因, 分类标签...).
 */
public class BaseString {
	private String msg;// 显示的文字

	public BaseString(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg == null ? "" : msg;
	}
}
