/*
 * Serializable poster category with an id, a name, an icon and a selection flag. The string
 * getters map null to an empty string, while the id and the flag default to 0 and false until set.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 海报分类 {"id":1,"name":"活动","icon":"http://..."}
 */
public class PosterTypeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;// 分类 id
	private String name;// 分类名
	private String icon;// 图标
	/**
	 * Local state that starts false and changes only through setIsSelect; it is the only field
	 * missing from the sample JSON.
	 */
	private boolean isSelect;// 是否为当前分类

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon == null ? "" : icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
