/*
 * Describes one node in a department tree: id, name, level, the ischild and isgroup flags, an icon
 * url, and its direct children as DepartmentChild objects. The flags are kept as strings, and
 * isLeafNode uses 0 for no and 1 for yes. Getters return fields unchanged, with no null defaults.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Department implements Serializable{

	/**
	 * 院、学、系、级、班 信息
	 */
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String name;
	private String level;
	private String ischild;
	private String iconurl;
	private String isgroup;
	private String isLeafNode;  //是否是叶子节点 0：否， 1：是
	
	
	/**
	 * Null until setDeChilds is called; getDeChilds returns the stored list itself, not a copy.
	 */
	private ArrayList<DepartmentChild> deChilds;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getIschild() {
		return ischild;
	}
	public void setIschild(String ischild) {
		this.ischild = ischild;
	}
	public String getIconurl() {
		return iconurl;
	}
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	public ArrayList<DepartmentChild> getDeChilds() {
		return deChilds;
	}
	public void setDeChilds(ArrayList<DepartmentChild> deChilds) {
		this.deChilds = deChilds;
	}
	public String getIsgroup() {
		return isgroup;
	}
	public void setIsgroup(String isgroup) {
		this.isgroup = isgroup;
	}
	/**
	 * Static, so it reports the serialization version shared by every instance rather than a
	 * per-object value.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getIsLeafNode() {
		return isLeafNode;
	}
	public void setIsLeafNode(String isLeafNode) {
		this.isLeafNode = isLeafNode;
		
	}



	
	
	
}
