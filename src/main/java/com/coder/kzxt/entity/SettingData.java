/*
 * Serializable class settings: ids, name, logo, description, notice text, category, join mode,
 * year and topic permission, all held as strings. Each getter turns null into an empty string, so
 * an unset field cannot be told apart from one that was sent as empty.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 班级设置
 */
public class SettingData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Text id, so compare it with equals rather than ==.
	 */
	private String classId;// 班级 id
	private String className;// 班级名
	private String logo;// 班级图标
	private String about;// 简介
	private String announcement;// 公告
	private String categoryId;// 分类 id
	private String categoryName;// 分类名
	/**
	 * Three documented codes as text; the empty string returned for null matches none of "0", "1"
	 * or "2", so a switch on it needs a default branch.
	 */
	private String joinStatus;// 加入方式 0 需申请, 1 直接加入, 2 不允许
	/**
	 * Year as text; Integer.parseInt fails on the empty string returned for null.
	 */
	private String year;// 入学年份
	/**
	 * Its values are opaque codes to this class, which only stores and returns them.
	 */
	private String topicStatus;// 话题发布权限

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

	public String getLogo() {
		return logo == null ? "" : logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getAbout() {
		return about == null ? "" : about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getAnnouncement() {
		return announcement == null ? "" : announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public String getCategoryId() {
		return categoryId == null ? "" : categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName == null ? "" : categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getJoinStatus() {
		return joinStatus == null ? "" : joinStatus;
	}

	public void setJoinStatus(String joinStatus) {
		this.joinStatus = joinStatus;
	}

	public String getYear() {
		return year == null ? "" : year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getTopicStatus() {
		return topicStatus == null ? "" : topicStatus;
	}

	public void setTopicStatus(String topicStatus) {
		this.topicStatus = topicStatus;
	}
}
