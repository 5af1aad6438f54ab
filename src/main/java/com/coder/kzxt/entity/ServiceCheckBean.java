/*
 * Serializable certification exam entry of a service: its title, paper id and review status, all
 * stored as text, with nulls read back as empty.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 服务的一项认证考试 {"title":"...","testId":"3","status":"1"}
 */
public class ServiceCheckBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;// 考试名
	private String testId;// 试卷 id
	/**
	 * Only "1" and "2" are documented; an empty string or any other value falls outside both.
	 */
	private String status;// "1" 审核中, "2" 未通过

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTestId() {
		return testId == null ? "" : testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public String getStatus() {
		return status == null ? "" : status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
