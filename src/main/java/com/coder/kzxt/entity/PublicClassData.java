/*
 * Serializable list item for public classes; it declares no fields beyond serialVersionUID.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * 公开课列表中的一项 (PublicClassResult.data)
 */
public class PublicClassData implements Serializable {
	private static final long serialVersionUID = 1L;
}
