/*
 * Scatters keywords at random spots in a frame with a fade-and-grow entrance. addKeyWord queues
 * words without duplicates. show() turns each queued word into a TextView with random size and
 * color, stores two random 0..1 fractions in its tag, and empties the queue. onLayout turns those
 * fractions into coordinates inside the padded area, and words may overlap.
 */
package com.coder.kzxt.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 在区域内随机位置显示一组关键字（如已签到学生的名字），带淡入放大动画
 */
public class RandomTextView extends FrameLayout {

	private static final int[] COLORS = { 0xFF3BA4F0, 0xFFFF8A50, 0xFF55C47A, 0xFFB07FE0, 0xFFF0B43B };
	private final List<String> keyWords = new ArrayList<String>();
	private final Random random = new Random();

	public RandomTextView(Context context) {
		super(context);
	}

	public RandomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 加入一个待显示的关键字 */
	public void addKeyWord(String keyWord) {
		// Duplicates are checked only against words queued since the last show, not against words
		// already on screen.
		if (keyWord != null && !keyWords.contains(keyWord)) {
			keyWords.add(keyWord);
		}
	}

	/** 显示已加入的关键字（替换上一次显示的），显示后清空待显示列表 */
	public void show() {
		removeAllViews();
		for (int i = 0; i < keyWords.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setText(keyWords.get(i));
			// The text size is random between 12 and 16 sp inclusive.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 + random.nextInt(5));
			tv.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			tv.setShadowLayer(1, 0, 0, Color.WHITE);
			// 记录随机位置比例，布局时换算成坐标
			tv.setTag(new float[] { random.nextFloat(), random.nextFloat() });
			addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tv.startAnimation(createAnimation(i));
		}
		keyWords.clear();
	}

	private Animation createAnimation(int index) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.addAnimation(new ScaleAnimation(0.3f, 1f, 0.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.setDuration(600);
		// Each word starts 80 ms after the one before, so the tenth begins at 720 ms.
		set.setStartOffset(index * 80L);
		return set;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left - getPaddingLeft() - getPaddingRight();
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			int x = getPaddingLeft();
			int y = getPaddingTop();
			if (child.getTag() instanceof float[]) {
				float[] pos = (float[]) child.getTag();
				// The fractions scale the free space rather than the full size, which keeps each
				// word inside. For example, width 500, a word 100 wide and fraction 0.5 give x =
				// padding + 200. A word wider than the area gets 0 and sits at the left padding.
				x += (int) (Math.max(0, width - cw) * pos[0]);
				y += (int) (Math.max(0, height - ch) * pos[1]);
			}
			child.layout(x, y, x + cw, y + ch);
		}
	}
}
