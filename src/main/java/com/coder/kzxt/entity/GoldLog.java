/*
 * Holds coin history in two shapes that share one class. The first is a single record with a
 * description, time and amount. The second is a date group with its list of entries. For a group,
 * getItemCount and getItem map a flat row position onto the date header and its entries, so a list
 * can show each group as consecutive rows.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 金币记录.
 * 一条记录(My_Coin_Activity): {"desc":"观看视频","create_time":"1466000000","amount":"-10"}
 * 按日期分组(My_Consume_Fragment): {"date":"2016-06-15","log":[{"content":"观看视频","delta":"-10"}]};
 * 分组在列表中占 getItemCount() 行: 第 0 行是日期头(本对象), 其后每行是 list 中的一条.
 */
public class GoldLog implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Used by the single-record shape. true puts a date header above this record.
	 */
	private boolean dateType;// 是否显示日期头(与上一条不是同一天)
	private String desc;// 说明
	private String create_time;// 时间(秒)
	/**
	 * Signed text such as "-10". Parse it before summing.
	 */
	private String amount;// 金币变化
	private String date;// 分组日期
	private ArrayList<HashMap<String, String>> list;// 该日期下的记录 {content, delta}

	public boolean getDateType() {
		return dateType;
	}

	public void setDateType(boolean dateType) {
		this.dateType = dateType;
	}

	public String getDesc() {
		return desc == null ? "" : desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCreate_time() {
		return create_time == null ? "" : create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getAmount() {
		return amount == null ? "" : amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDate() {
		return date == null ? "" : date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ArrayList<HashMap<String, String>> getList() {
		if (list == null) {
			list = new ArrayList<HashMap<String, String>>();
		}
		return list;
	}

	public void setList(ArrayList<HashMap<String, String>> list) {
		this.list = list;
	}

	/** 分组在列表中占的行数: 日期头 + 记录数 */
	public int getItemCount() {
		// A group with 3 entries takes 4 rows. An empty or missing list still takes 1 row, for the
		// header.
		return getList().size() + 1;
	}

	/** 第 0 行返回本对象(日期头), 第 i 行返回 list 中第 i-1 条记录 */
	public Object getItem(int position) {
		if (position == 0) {
			return this;
		}
		// Positions run from 0 to getItemCount()-1, so position 2 returns entry 1. A position past
		// the end makes the list throw IndexOutOfBoundsException. Callers can tell a header from
		// an entry by checking whether the result is a GoldLog or a HashMap.
		return getList().get(position - 1);
	}
}
