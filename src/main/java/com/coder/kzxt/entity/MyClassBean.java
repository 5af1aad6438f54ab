/*
 * One class in a category's class list, with its creator, member count and logo address. Each
 * getter returns "" instead of null.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 分类下的班级 getClassListAction
 * {"classId":"3","className":"一班","createName":"张老师","memberNum":"30","logo":"http://..."}
 */
public class MyClassBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String classId;// 班级 id
	private String className;// 班级名
	private String createName;// 创建者
	/**
	 * A count kept as text. Parse it before arithmetic, and expect "" when absent.
	 */
	private String memberNum;// 人数
	private String logo;// 班级图标

	public String getClassId() {
		return classId == null ? "" : classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className == null ? "" : className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getCreateName() {
		return createName == null ? "" : createName;
	}

	public void setCreateName(String createName) {
		this.createName = createName;
	}

	public String getMemberNum() {
		return memberNum == null ? "" : memberNum;
	}

	public void setMemberNum(String memberNum) {
		this.memberNum = memberNum;
	}

	/**
	 * "" means the class has no logo address, so callers can test isEmpty before loading an image.
	 */
	public String getLogo() {
		return logo == null ? "" : logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
