/*
 * A class the user belongs to, as an id and a name that both read back as "" when missing.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 我所在的班级
 */
public class MyClass implements Serializable {
	private static final long serialVersionUID = 1L;

	private String classId;// 班级 id
	private String className;// 班级名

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
}
