/*
 * Serializable student row: id, name, gender, class, student number and avatar, all stored as
 * text. The getters return an empty string for null, so each field can be displayed without
 * checks.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 学员
 * {"userId":"21","userName":"李四","gender":"男","className":"一班","studNum":"2016001","userFace":"http://..."}
 */
public class StudentBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;// 用户 id
	private String userName;// 姓名
	/**
	 * Stored as the displayed word, for example 男, rather than as a code.
	 */
	private String gender;// 性别
	private String className;// 班级名
	/**
	 * Kept as text, so a number like 0016001 keeps its leading zeros; parsing it to int would drop
	 * them.
	 */
	private String studNum;// 学号
	private String userFace;// 头像

	public String getUserId() {
		return userId == null ? "" : userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName == null ? "" : userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGender() {
		return gender == null ? "" : gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getClassName() {
		return className == null ? "" : className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getStudNum() {
		return studNum == null ? "" : studNum;
	}

	public void setStudNum(String studNum) {
		this.studNum = studNum;
	}

	public String getUserFace() {
		return userFace == null ? "" : userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}
}
