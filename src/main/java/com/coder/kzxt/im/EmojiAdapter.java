/*
 * Grid adapter for one emoji page: each cell is an ImageView whose image EmojiUtil looks up by the
 * emoji's name, and getItem returns the name itself.
 */
package com.coder.kzxt.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 表情面板一页的表格：每格一个表情图片，getItem 返回表情名称（删除键为 "EMOJI_DELETE_NAME"）
 */
public class EmojiAdapter extends BaseAdapter {

	private Context context;
	private List<String> emojis;
	private int size;

	public EmojiAdapter(Context context, List<String> emojis) {
		this.context = context;
		this.emojis = emojis;
		// This converts 32 dp to pixels, rounded: at density 2.0 it gives 32*2+0.5 = 64.5, cast to
		// 64.
		this.size = (int) (32 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public int getCount() {
		return emojis.size();
	}

	@Override
	public Object getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// New cells get the fixed square size, centered scaling and 4-pixel padding; recycled
		// cells keep those settings, and only their image changes.
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(4, 4, 4, 4);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(EmojiUtil.getInstace().getEmojiResId(emojis.get(position)));
		return imageView;
	}
}
