/*
 * Holds one question from the question list: id, title, time, answer count, course name, asker,
 * avatar, an optional voice clip with its duration, and a list of image entries. Every String
 * getter returns "" for a null field, and getImgsList creates an empty list on first read, so
 * callers never get null. The setters store values as given. audioPlaying is a flag kept next to
 * the data and can be flipped with its setter.
 */
package com.coder.wyzc.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 问答列表的一个问题(老版本)
 */
public class QuestionMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;// 问题 id
	private String title;// 标题
	private String ctime;// 时间
	private String ans_count;// 回答数
	private String treename;// 课程名
	private String username;// 提问者
	private String userface;// 头像
	private String audioUrl;// 语音地址
	private String audioDuration;// 语音时长
	private String audioPlaying;// "1" 正在播放
	private ArrayList<String> imgsList;// 图片

	public String getId() {
		return id == null ? "" : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCtime() {
		return ctime == null ? "" : ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	/**
	 * The count stays a String and reads as "" when unset, so Integer.parseInt on it would throw
	 * NumberFormatException for that case.
	 */
	public String getAns_count() {
		return ans_count == null ? "" : ans_count;
	}

	public void setAns_count(String ans_count) {
		this.ans_count = ans_count;
	}

	public String getTreename() {
		return treename == null ? "" : treename;
	}

	public void setTreename(String treename) {
		this.treename = treename;
	}

	public String getUsername() {
		return username == null ? "" : username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserface() {
		return userface == null ? "" : userface;
	}

	public void setUserface(String userface) {
		this.userface = userface;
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

	/**
	 * An unset flag comes back as "", which is not equal to "1", so it reads as not playing.
	 */
	public String getAudioPlaying() {
		return audioPlaying == null ? "" : audioPlaying;
	}

	public void setAudioPlaying(String audioPlaying) {
		this.audioPlaying = audioPlaying;
	}

	/**
	 * The returned list is the one stored here, so adding to it changes this question. After
	 * setImgsList(null), the next call makes a new empty list.
	 */
	public ArrayList<String> getImgsList() {
		if (imgsList == null) {
			imgsList = new ArrayList<String>();
		}
		return imgsList;
	}

	public void setImgsList(ArrayList<String> imgsList) {
		this.imgsList = imgsList;
	}
}
