/*
 * Holds one answer to a question as text fields plus a list of image addresses, and implements
 * Serializable with a fixed serialVersionUID. Each String getter returns "" in place of null, and
 * getImgs swaps a null list for an empty one, so callers never need a null check.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 问题的一个回答
 * {"answerId":"5","questionId":"9","uid":21,"username":"李四","userface":"http://...","role":"student",
 * "content":"...","ctime":"1466000000","postNum":"0","score":"0","isBest":"0","imgs":["http://..."]}
 */
public class AnswerInfo implements Serializable {
	/**
	 * A fixed id keeps serialized instances readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	private String answerId;// 回答 id
	private String questionId;// 问题 id
	private String uid;// 回答者 id
	private String username;// 回答者
	private String userface;// 头像
	private String role;// student, teacher
	private String content;// 内容
	private String ctime;// 时间(秒)
	private String postNum;// 追问数
	private String score;// 老师回答的评分
	private String isBest;// "1" 最佳答案
	private String isShowAccept;// "0" 显示采纳按钮
	private ArrayList<String> imgs = new ArrayList<String>();// 图片

	/**
	 * Like every String getter here, this returns "" for an unset field, so display code can show
	 * the value directly.
	 */
	public String getAnswerId() {
		return answerId == null ? "" : answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public String getQuestionId() {
		return questionId == null ? "" : questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getUid() {
		return uid == null ? "" : uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public String getRole() {
		return role == null ? "" : role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getContent() {
		return content == null ? "" : content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime == null ? "" : ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getPostNum() {
		return postNum == null ? "" : postNum;
	}

	public void setPostNum(String postNum) {
		this.postNum = postNum;
	}

	public String getScore() {
		return score == null ? "" : score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getIsBest() {
		return isBest == null ? "" : isBest;
	}

	public void setIsBest(String isBest) {
		this.isBest = isBest;
	}

	public String getIsShowAccept() {
		return isShowAccept == null ? "" : isShowAccept;
	}

	public void setIsShowAccept(String isShowAccept) {
		this.isShowAccept = isShowAccept;
	}

	/**
	 * The new empty list is stored back in the field, so images added through the returned list
	 * stay with the object.
	 */
	public ArrayList<String> getImgs() {
		if (imgs == null) {
			imgs = new ArrayList<String>();
		}
		return imgs;
	}

	/**
	 * Accepts null; the next getImgs call replaces it with an empty list.
	 */
	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
	}
}
