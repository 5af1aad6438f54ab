/*
 * Serializable record of one poster in a list: its publisher, counts, like state, type, text,
 * picture size and background. Every field is a String, including the counts, the sizes and the
 * time, and every getter returns an empty string for null. Numeric fields must therefore be parsed
 * by the caller, and an absent value arrives as an empty string rather than as null.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 海报
 * {"id":"8","userName":"李四","userFace":"http://...","ctm":"1466000000","pv":"10","comment":"2","like":"3","likePoster":"0",
 * "type":"image","desc":"...","picture":"http://...","picWidth":"480","picHeight":"640","bgColor":"#FF8800","bgColorId":"1"}
 */
public class PostersBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;// 海报 id
	private String userName;// 发布者
	private String userFace;// 头像
	/**
	 * Seconds since the epoch as text, for example 1466000000; multiply by 1000 before passing it
	 * to APIs such as java.util.Date that take milliseconds.
	 */
	private String ctm;// 时间(秒)
	private String pv;// 浏览数
	private String comment;// 评论数
	private String like;// 点赞数
	/**
	 * Only "1" is documented; when the value is missing, getLikePoster returns an empty string,
	 * which differs from both "1" and "0".
	 */
	private String likePoster;// "1" 我已点赞
	private String type;// text 文字海报, image 图片海报
	private String desc;// 文字
	private String picture;// 图片地址
	/**
	 * Width and height arrive as text, for example "480" and "640", so both must be parsed; the
	 * empty string returned for a null field makes Integer.parseInt throw NumberFormatException.
	 */
	private String picWidth;// 图片宽
	private String picHeight;// 图片高
	/**
	 * Kept as text such as #FF8800; the empty string returned for null is not a valid colour, so
	 * check it before parsing.
	 */
	private String bgColor;// 背景色 #RRGGBB
	private String bgColorId;// 背景模板 id

	public String getId() {
		return id == null ? "" : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName == null ? "" : userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserFace() {
		return userFace == null ? "" : userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public String getCtm() {
		return ctm == null ? "" : ctm;
	}

	public void setCtm(String ctm) {
		this.ctm = ctm;
	}

	public String getPv() {
		return pv == null ? "" : pv;
	}

	public void setPv(String pv) {
		this.pv = pv;
	}

	public String getComment() {
		return comment == null ? "" : comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getLike() {
		return like == null ? "" : like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public String getLikePoster() {
		return likePoster == null ? "" : likePoster;
	}

	public void setLikePoster(String likePoster) {
		this.likePoster = likePoster;
	}

	public String getType() {
		return type == null ? "" : type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesc() {
		return desc == null ? "" : desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPicture() {
		return picture == null ? "" : picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getPicWidth() {
		return picWidth == null ? "" : picWidth;
	}

	public void setPicWidth(String picWidth) {
		this.picWidth = picWidth;
	}

	public String getPicHeight() {
		return picHeight == null ? "" : picHeight;
	}

	public void setPicHeight(String picHeight) {
		this.picHeight = picHeight;
	}

	public String getBgColor() {
		return bgColor == null ? "" : bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getBgColorId() {
		return bgColorId == null ? "" : bgColorId;
	}

	public void setBgColorId(String bgColorId) {
		this.bgColorId = bgColorId;
	}
}
