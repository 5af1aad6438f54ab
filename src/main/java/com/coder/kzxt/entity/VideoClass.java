/*
 * Immutable description of one live session, set once through the constructor and read through
 * getters; the string getters return "" for null.
 */
package com.coder.kzxt.entity;

/**
 * 直播课一场
 */
public class VideoClass {
	private String liveTitle;// 直播标题
	private String readyStartTime;// 开始时间(秒)
	private String readyEndTime;// 结束时间(秒)
	private int liveStatus;// 1 直播中
	private int aboutBegin;// 1 即将开始
	private String isFree;// viewRange, "1" 收费

	/**
	 * The start and end times stay as the strings passed in, and nothing here parses them, so an
	 * unparsable value only fails where a caller converts it.
	 */
	public VideoClass(String liveTitle, String readyStartTime, String readyEndTime, int liveStatus, int aboutBegin, String isFree) {
		this.liveTitle = liveTitle;
		this.readyStartTime = readyStartTime;
		this.readyEndTime = readyEndTime;
		this.liveStatus = liveStatus;
		this.aboutBegin = aboutBegin;
		this.isFree = isFree;
	}

	public String getLiveTitle() {
		return liveTitle == null ? "" : liveTitle;
	}

	public String getReadyStartTime() {
		return readyStartTime == null ? "" : readyStartTime;
	}

	public String getReadyEndTime() {
		return readyEndTime == null ? "" : readyEndTime;
	}

	public int getLiveStatus() {
		return liveStatus;
	}

	public int getAboutBegin() {
		return aboutBegin;
	}

	public String getIsFree() {
		return isFree == null ? "" : isFree;
	}
}
