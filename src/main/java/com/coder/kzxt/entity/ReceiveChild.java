/*
 * Serializable class entry in the notice recipient picker: an id and a name as text, plus a
 * checked flag that starts false.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 通知接收范围: 分类下的一个班级
 */
public class ReceiveChild implements Serializable {
	private static final long serialVersionUID = 1L;

	private String classId;// 班级 id
	private String title;// 班级名
	/**
	 * A plain boolean, so it is never null; its getter is named getChecked rather than isChecked.
	 */
	private boolean checked;// 是否选中

	public String getClassId() {
		return classId == null ? "" : classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
