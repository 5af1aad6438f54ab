/*
 * One section of the home list. Its int type chooses how the section is shown, and its rows are
 * string maps.
 */
package com.coder.kzxt.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页(RoleFragment)列表的一个区块: 类型 + 该区块的数据行
 */
public class MainEntity {
	private int type;// 首页区块类型
	private ArrayList<HashMap<String, String>> arrayList;// 区块的各项

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Creates and keeps an empty list when none was set, so sections without rows are iterated
	 * safely.
	 */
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
