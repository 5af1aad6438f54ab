/*
 * Holds one child entry under a Department: its id, name and level, the ischild and isgroup flags,
 * whether it is a leaf, and a list of string maps for its own rows. All fields are strings or that
 * list, and they are stored and returned unchanged with no null defaults.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class DepartmentChild implements Serializable{
	
	/**
	 * 叶子节点（院、系、级、班 信息）的一维数组
	 */
	private static final long serialVersionUID = 1L;
    
	
	private String childId;
	private String childName;
	private String childLevel;
	private String ischild;
	private String isgroup;
	
	/**
	 * Each map is one row of string keys to string values. The list reference passed to the setter
	 * is kept, not copied.
	 */
	private ArrayList<HashMap<String, String>> childArrayList;
	private String isLeafNode; //是否是叶子节点 0：否， 1：是
	
	
	public String getChildId() {
		return childId;
	}
	public void setChildId(String childId) {
		this.childId = childId;
	}
	public String getChildName() {
		return childName;
	}
	public void setChildName(String childName) {
		this.childName = childName;
	}
	public String getChildLevel() {
		return childLevel;
	}
	public void setChildLevel(String childLevel) {
		this.childLevel = childLevel;
	}
	public String getIschild() {
		return ischild;
	}
	public void setIschild(String ischild) {
		this.ischild = ischild;
	}
	public String getIsgroup() {
		return isgroup;
	}
	public void setIsgroup(String isgroup) {
		this.isgroup = isgroup;
	}
	public ArrayList<HashMap<String, String>> getChildArrayList() {
		return childArrayList;
	}
	public void setChildArrayList(ArrayList<HashMap<String, String>> childArrayList) {
		this.childArrayList = childArrayList;
	}
	public String getIsLeafNode() {
		return isLeafNode;
	}
	public void setIsLeafNode(String isLeafNode) {
		this.isLeafNode = isLeafNode;
	}
	
	
	
}
