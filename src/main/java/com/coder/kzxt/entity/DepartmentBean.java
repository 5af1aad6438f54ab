/*
 * An unchangeable course category (department). The constructor fixes the id and name, there are
 * no setters, and null arguments read back as "".
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 课程所属分类(院系)
 */
public class DepartmentBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String categoryId;// 分类 id
	private String categoryName;// 分类名

	public DepartmentBean(String categoryId, String categoryName) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
	}

	public String getCategoryId() {
		return categoryId == null ? "" : categoryId;
	}

	public String getCategoryName() {
		return categoryName == null ? "" : categoryName;
	}
}
