/*
 * One class that can be switched to from the course contents. Its getters return "" for missing
 * values.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 课程目录里可切换的班级 {"classId":"3","className":"一班","isCurrent":"1"}
 */
public class ClassList implements Serializable {
	private static final long serialVersionUID = 1L;

	private String classId;// 班级 id
	private String className;// 班级名
	/**
	 * This is a string flag, so compare it with "1". A missing value reads as "" through the
	 * getter, which never matches.
	 */
	private String isCurrent;// "1" 当前所在班级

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

	public String getIsCurrent() {
		return isCurrent == null ? "" : isCurrent;
	}

	public void setIsCurrent(String isCurrent) {
		this.isCurrent = isCurrent;
	}
}
