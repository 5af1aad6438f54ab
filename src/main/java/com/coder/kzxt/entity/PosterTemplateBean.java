/*
 * Serializable pair of a template id and its image address; both getters return an empty string
 * instead of null, so callers need no null checks.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 海报背景模板 {"id":"1","src":"http://..."}
 */
public class PosterTemplateBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;// 模板 id
	private String src;// 模板图片

	public String getId() {
		return id == null ? "" : id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSrc() {
		return src == null ? "" : src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}
