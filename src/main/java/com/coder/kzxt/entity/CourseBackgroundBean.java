/*
 * One course background image: its address and the key that names it. Both getters return "" for
 * missing values.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 课程背景图 {"imageUrl":"http://...","imgKey":"bg1"}
 */
public class CourseBackgroundBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String imageUrl;// 图片地址
	private String imgKey;// 图片 key

	public String getImageUrl() {
		return imageUrl == null ? "" : imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImgKey() {
		return imgKey == null ? "" : imgKey;
	}

	public void setImgKey(String imgKey) {
		this.imgKey = imgKey;
	}
}
