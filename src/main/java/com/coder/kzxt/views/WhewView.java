/*
 * Animates rings spreading from the view's center. Each onDraw paints every radius in widthList
 * with alpha falling toward zero at the radius limit, grows each by step, and schedules the next
 * frame 30 ms later while isStarting holds. start resets to one ring at radius 0 and begins the
 * loop; stop makes the next frame draw nothing and schedule nothing.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到时的水波纹扩散动画：从中心不断扩散出逐渐变淡的圆圈
 */
public class WhewView extends View {

	private static final long FRAME_DELAY = 30;
	private Paint paint;
	/** 最大扩散半径 */
	private int maxWidth = 255;
	/** 每帧扩散的步长 */
	private int step = 1;
	private boolean isStarting = false;
	private List<Integer> widthList = new ArrayList<Integer>();

	public WhewView(Context context) {
		super(context);
		init();
	}

	public WhewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(0x3b, 0xa4, 0xf0));
		resetCircles();
	}

	private void resetCircles() {
		widthList.clear();
		widthList.add(0);
	}

	/** 设置最大扩散半径(像素) */
	public void setMaxWidth(int maxWidth) {
		// Non-positive values become 1, so the limit in onDraw stays above zero for the alpha
		// division.
		this.maxWidth = maxWidth > 0 ? maxWidth : 1;
	}

	/** 设置每帧扩散的步长 */
	public void setIasd(int step) {
		this.step = step > 0 ? step : 1;
	}

	public void start() {
		// A second start while running does nothing, so only one frame loop is kicked off.
		if (!isStarting) {
			isStarting = true;
			resetCircles();
			invalidate();
		}
	}

	public void stop() {
		isStarting = false;
		invalidate();
	}

	public boolean isStarting() {
		return isStarting;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isStarting) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// 半径不超过视图能容纳的范围
		int limit = Math.min(maxWidth, (int) Math.max(cx, cy));
		if (limit <= 0) {
			limit = maxWidth;
		}
		for (int i = 0; i < widthList.size(); i++) {
			int width = widthList.get(i);
			// With limit 90, a ring of radius 45 gets 255 - 127 = 128, painted at 128 * 2 / 3 =
			// 85.
			int alpha = 255 - width * 255 / limit;
			if (alpha < 0) {
				alpha = 0;
			}
			paint.setAlpha(alpha * 2 / 3);
			canvas.drawCircle(cx, cy, width, paint);
			widthList.set(i, width + step);
		}
		// 最后一圈扩散到三分之一时再放出一圈
		if (widthList.get(widthList.size() - 1) >= limit / 3) {
				widthList.add(0);
		}
		// 扩散到最大的圈移除
		if (widthList.get(0) >= limit) {
			// The add check runs first, so a lone ring reaching the limit already has a successor
			// when it is removed, and widthList never becomes empty for the get calls.
			widthList.remove(0);
		}
		postInvalidateDelayed(FRAME_DELAY);
	}
}
