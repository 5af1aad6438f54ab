/*
 * Serializable record for one test paper a teacher can add to a class, with id, title, question
 * count and total score all kept as strings. Every getter turns a null field into an empty string,
 * so a field missing from the JSON reads as "".
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 老师可加入班级的试卷 selectTestPaperAction
 * {"id":"3","title":"第一章测验","itemCount":"10","score":"100.0"}
 */
public class TestPageBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;// 试卷 id
	private String title;// 试卷名
	private String itemCount;// 题数
	private String score;// 总分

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

	public String getItemCount() {
		return itemCount == null ? "" : itemCount;
	}

	public void setItemCount(String itemCount) {
		this.itemCount = itemCount;
	}

	public String getScore() {
		return score == null ? "" : score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
