/*
 * Serializable holder for a class teacher's id and nickname; both getters return an empty string
 * instead of null, so callers need no null checks.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 班级的老师 {"nickname":"张老师","id":"5"}
 */
public class TeacherBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;// 老师 id
	private String nickname;// 昵称

	public String getId() {
		return id == null ? "" : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname == null ? "" : nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
