/*
 * One live session heading in the replay list. The constructor fixes the title and start and end
 * times, and null reads back as "".
 */
package com.coder.kzxt.entity;

/**
 * 直播回放列表的一组(一场直播)
 */
public class GroupItem {
	private String title;// 标题
	private String start;// 开始时间(秒)
	private String end;// 结束时间(秒)

	public GroupItem(String title, String start, String end) {
		this.title = title;
		this.start = start;
		this.end = end;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public String getStart() {
		return start == null ? "" : start;
	}

	public String getEnd() {
		return end == null ? "" : end;
	}
}
