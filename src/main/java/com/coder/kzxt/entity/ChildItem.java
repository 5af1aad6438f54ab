/*
 * One playback video in the live replay list. Every field but click is fixed by the constructor
 * and read back with null turned into "".
 */
package com.coder.kzxt.entity;

/**
 * 直播回放列表的一项(一段回放视频)
 */
public class ChildItem {
	private String title;// 标题
	private String friendTm;// 时长
	private String mediaUri;// 视频地址
	private String id;// 视频 id
	private int click;// 1 当前选中

	public ChildItem(String title, String friendTm, String mediaUri, String id, int click) {
		this.title = title;
		this.friendTm = friendTm;
		this.mediaUri = mediaUri;
		this.id = id;
		this.click = click;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public String getFriendTm() {
		return friendTm == null ? "" : friendTm;
	}

	public String getMediaUri() {
		return mediaUri == null ? "" : mediaUri;
	}

	public String getId() {
		return id == null ? "" : id;
	}

	public int getClick() {
		return click;
	}

	/**
	 * click is the only field with a setter, so the selection can change while the other fields
	 * stay as constructed.
	 */
	public void setClick(int click) {
		this.click = click;
	}
}
