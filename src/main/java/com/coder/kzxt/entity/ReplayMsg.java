/*
 * Holds one reply group: the answer id it belongs to, when it was posted, the replier's name and
 * face image, and the reply rows as string maps. Fields are stored and returned unchanged, with no
 * null defaults.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ReplayMsg implements Serializable {

	/**
	 *注释：回复消息列表
	 */
	private static final long serialVersionUID = 1L;
	
	private String replay_answer_id;  // 问题ID   
	private String replay_ctime;      // 回复发表的时间                
	private String replay_username;   // 回复者名称
	private String replay_userface;   // 回复者头像
	/**
	 * Each map is one reply row. The list given to setArrayList is kept by reference, so later
	 * edits to it show through getArrayList.
	 */
	private ArrayList<HashMap<String, String>> arrayList;  // 回复的消息列表
	
	public String getReplay_answer_id() {
		return replay_answer_id;
	}
	public void setReplay_answer_id(String replay_answer_id) {
		this.replay_answer_id = replay_answer_id;
	}
	public String getReplay_ctime() {
		return replay_ctime;
	}
	public void setReplay_ctime(String replay_ctime) {
		this.replay_ctime = replay_ctime;
	}
	public String getReplay_username() {
		return replay_username;
	}
	public void setReplay_username(String replay_username) {
		this.replay_username = replay_username;
	}
	public String getReplay_userface() {
		return replay_userface;
	}
	public void setReplay_userface(String replay_userface) {
		this.replay_userface = replay_userface;
	}
	public ArrayList<HashMap<String, String>> getArrayList() {
		return arrayList;
	}
	public void setArrayList(ArrayList<HashMap<String, String>> arrayList) {
		this.arrayList = arrayList;
	}
}
