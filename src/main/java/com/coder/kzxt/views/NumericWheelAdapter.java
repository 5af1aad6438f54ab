/*
 * Maps an index to the text of minValue + index, passed through a String.format pattern when one
 * is given.
 */
package com.coder.kzxt.views;

/**
 * 滚轮的数字适配器：依次给出 minValue..maxValue 的数字
 */
public class NumericWheelAdapter {

	private int minValue;
	private int maxValue;
	/** 格式，如"%02d"；为空时直接显示数字 */
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/** 第index项的文字，越界返回null */
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	/**
	 * The range is inclusive, e.g. 1..12 gives 12 items, and a maxValue below minValue gives 0
	 * rather than a negative count.
	 */
	public int getItemsCount() {
		return Math.max(0, maxValue - minValue + 1);
	}
}
