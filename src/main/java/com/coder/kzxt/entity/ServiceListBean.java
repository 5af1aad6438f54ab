/*
 * Serializable service list entry: an id, title, cover, source, price, and flags for joined,
 * stand-alone purchase and linked course count. All fields are text, and the getters return an
 * empty string for null, so callers can bind them without null checks.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 服务 getServiceListAction
 * {"relId":"4","title":"...","coverImage":"http://...","source":"某大学","price":"0.00","joined":"0","isAlone":"1","relCourseNum":"0"}
 */
public class ServiceListBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String relId;// 服务 id
	private String title;// 名称
	private String coverImage;// 封面
	private String source;// 发布者/学校
	/**
	 * Free is written as "0.00"; new BigDecimal(price).compareTo(BigDecimal.ZERO) gives 0 for "0",
	 * "0.0" and "0.00" alike, while an empty string throws NumberFormatException.
	 */
	private String price;// 价格, "0.00" 免费
	private String joined;// "1" 已加入
	private String isAlone;// "1" 单独购买
	/**
	 * Count as text, "0" in the sample; parse it before comparing, since "10" sorts before "9" as
	 * a string.
	 */
	private String relCourseNum;// 关联课程数

	public String getRelId() {
		return relId == null ? "" : relId;
	}

	public void setRelId(String relId) {
		this.relId = relId;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCoverImage() {
		return coverImage == null ? "" : coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getSource() {
		return source == null ? "" : source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPrice() {
		return price == null ? "" : price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getJoined() {
		return joined == null ? "" : joined;
	}

	public void setJoined(String joined) {
		this.joined = joined;
	}

	public String getIsAlone() {
		return isAlone == null ? "" : isAlone;
	}

	public void setIsAlone(String isAlone) {
		this.isAlone = isAlone;
	}

	public String getRelCourseNum() {
		return relCourseNum == null ? "" : relCourseNum;
	}

	public void setRelCourseNum(String relCourseNum) {
		this.relCourseNum = relCourseNum;
	}
}
