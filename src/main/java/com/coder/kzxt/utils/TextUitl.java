/*
 * Flags text that contains emoji-like characters by testing each UTF-16 unit; null and empty
 * strings give false.
 */
package com.coder.kzxt.utils;

/**
 * 文本检查
 */
public class TextUitl {

	/**
	 * 是否含有表情符号（emoji 等输入框不接受的字符）
	 */
	public static boolean containsEmoji(String source) {
		if (source == null) {
			return false;
		}
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char c = source.charAt(i);
			if (!isNormalChar(c)) {
				return true;
			}
		}
		return false;
	}

	/** 非 emoji 的字符（不在代理对、杂项符号、装饰符号等区间） */
	private static boolean isNormalChar(char c) {
		// Any surrogate unit means a character outside the Basic Multilingual Plane, so every such
		// character counts, not only emoji.
		if (Character.isHighSurrogate(c) || Character.isLowSurrogate(c)) {
			return false;
		}
		if (c >= 0x2600 && c <= 0x27BF) { // 杂项符号、装饰符号
			return false;
		}
		if (c >= 0x2B00 && c <= 0x2BFF) { // 箭头、星形等符号
			return false;
		}
		if (c == 0x200D || (c >= 0xFE00 && c <= 0xFE0F) || c == 0x20E3) { // 连接符、变体选择符
			return false;
		}
		return true;
	}
}
