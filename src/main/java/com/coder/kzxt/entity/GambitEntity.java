/*
 * One class topic post: its author and avatar, title, pin and like state, creation time, an
 * optional voice clip and a list of image addresses. Flags and counts are strings, so "1" means
 * set and counts need parsing.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 班级话题
 */
public class GambitEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;// 话题 id
	private String userName;// 发布者
	private String userFace;// 头像
	private String title;// 标题
	/**
	 * isTop and isLiked are compared with "1". A missing value reads "", which counts as not set.
	 */
	private String isTop;// "1" 置顶
	private String isLiked;// "1" 我已点赞
	/**
	 * Stored as text. To change it locally after a like, parse it, adjust it and store it back as
	 * a string.
	 */
	private String likeNum;// 点赞数
	/**
	 * Seconds as text: parse it and multiply by 1000 for java.util.Date, which takes milliseconds.
	 */
	private String createdTime;// 时间(秒)
	/**
	 * Reads "" when the topic has no clip, which callers can test with isEmpty.
	 */
	private String audioUrl;// 语音地址
	private String audioDuration;// 语音时长
	/**
	 * Starts as an empty list, and getImgs recreates one if setImgs(null) cleared it, so the
	 * getter never returns null.
	 */
	private ArrayList<String> imgs = new ArrayList<String>();// 图片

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

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIsTop() {
		return isTop == null ? "" : isTop;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public String getIsLiked() {
		return isLiked == null ? "" : isLiked;
	}

	public void setIsLiked(String isLiked) {
		this.isLiked = isLiked;
	}

	public String getLikeNum() {
		return likeNum == null ? "" : likeNum;
	}

	public void setLikeNum(String likeNum) {
		this.likeNum = likeNum;
	}

	public String getCreatedTime() {
		return createdTime == null ? "" : createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getAudioUrl() {
		return audioUrl == null ? "" : audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getAudioDuration() {
		return audioDuration == null ? "" : audioDuration;
	}

	public void setAudioDuration(String audioDuration) {
		this.audioDuration = audioDuration;
	}

	public ArrayList<String> getImgs() {
		if (imgs == null) {
			imgs = new ArrayList<String>();
		}
		return imgs;
	}

	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
	}
}
