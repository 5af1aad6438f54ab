/*
 * Serializable category in the notice recipient picker, holding its id, its name, a select-all
 * flag and its ReceiveChild classes. Nothing here links checked to the flags of the children, so a
 * caller that changes one must update the other itself.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通知接收范围: 一个分类及其班级
 */
public class ReceiveGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private String categoryId;// 分类 id
	private String title;// 分类名
	private boolean checked;// 是否全选
	private ArrayList<ReceiveChild> childs = new ArrayList<ReceiveChild>();// 班级

	public String getCategoryId() {
		return categoryId == null ? "" : categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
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

	public ArrayList<ReceiveChild> getChilds() {
		if (childs == null) {
			childs = new ArrayList<ReceiveChild>();
		}
		return childs;
	}

	public void setChilds(ArrayList<ReceiveChild> childs) {
		this.childs = childs;
	}

	/**
	 * Reads through getChilds, so a null list is replaced first; a position outside 0..size-1
	 * throws IndexOutOfBoundsException.
	 */
	public ReceiveChild getChildItem(int position) {
		return getChilds().get(position);
	}
}
