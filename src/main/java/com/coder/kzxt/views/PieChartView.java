/*
 * Draws proportional wedges inside the largest square centered in the padded area, starting at the
 * top and going clockwise. Each item's color comes from its array index modulo the palette size,
 * so a skipped item still uses up a color slot.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 饼图：按各项数值占比画扇形（签到统计：已签到/未签到）
 */
public class PieChartView extends View {

	/** 扇形颜色，依次对应各项 */
	private static final int[] COLORS = { 0xFF55C47A, 0xFFFF7F50, 0xFF3BA4F0, 0xFFF0B43B, 0xFFB07FE0 };
	private static final int EMPTY_COLOR = 0xFFDDDDDD;

	private PieItemBean[] pieItems = new PieItemBean[0];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	/** 饼图的一项：数值与名称 */
	public static class PieItemBean {
		private final int itemValue;
		private final String itemType;

		public PieItemBean(int itemValue, String itemType) {
			this.itemValue = itemValue;
			this.itemType = itemType;
		}
	}

	public PieChartView(Context context) {
		super(context);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置各项数据并重画 */
	public void setPieItems(PieItemBean[] items) {
		pieItems = items != null ? items : new PieItemBean[0];
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(w, h);
		if (size <= 0) {
			return;
		}
		float left = getPaddingLeft() + (w - size) / 2f;
		float top = getPaddingTop() + (h - size) / 2f;
		oval.set(left, top, left + size, top + size);
		paint.setStyle(Paint.Style.FILL);

		// The sum is kept in a long so large int values can't overflow it. Null and non-positive
		// items are left out of both the total and the wedges.
		long total = 0;
		for (PieItemBean item : pieItems) {
			if (item != null && item.itemValue > 0) {
				total += item.itemValue;
			}
		}
		// When there is nothing positive to draw, a plain grey disc is drawn instead.
		if (total == 0) {
			paint.setColor(EMPTY_COLOR);
			canvas.drawOval(oval, paint);
			return;
		}
		float start = -90f;
		for (int i = 0; i < pieItems.length; i++) {
			PieItemBean item = pieItems[i];
			if (item == null || item.itemValue <= 0) {
				continue;
			}
			// For example, values 3 and 1 give total 4 and sweeps of 270 and 90 degrees, from −90
			// (the top) to 180 and then to 270.
			float sweep = 360f * item.itemValue / total;
			paint.setColor(COLORS[i % COLORS.length]);
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
