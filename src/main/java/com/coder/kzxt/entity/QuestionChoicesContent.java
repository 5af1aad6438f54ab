/*
 * Serializable option of a question: its key, a selected flag and the option body as a list of
 * string maps. Null strings read back as empty, and the list is created and stored on the first
 * read.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 题目的一个选项
 */
public class QuestionChoicesContent implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;// 选项 A, B, ... (判断题为 对/错)
	private String isChoices;// "1" 已选
	/**
	 * Each map is one piece of the option body with type_msg and content keys, so one option can
	 * hold several pieces.
	 */
	private ArrayList<HashMap<String, String>> arrayList;// 选项内容 {type_msg, content}

	public String getKey() {
		return key == null ? "" : key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getIsChoices() {
		return isChoices == null ? "" : isChoices;
	}

	public void setIsChoices(String isChoices) {
		this.isChoices = isChoices;
	}

	public ArrayList<HashMap<String, String>> getArrayList() {
		if (arrayList == null) {
			arrayList = new ArrayList<HashMap<String, String>>();
		}
		return arrayList;
	}

	public void setArrayList(ArrayList<HashMap<String, String>> arrayList) {
		this.arrayList = arrayList;
	}
}
