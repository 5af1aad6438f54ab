/*
 * Serves banner pages, one image per entry, to a pager and reuses ImageView pages. Each page loads
 * its image with shared display options and opens the entry's link in TextView_Link_Activity when
 * tapped. setInfiniteLoop switches between a finite page count and an effectively endless one
 * mapped back onto the list.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coder.kzxt.activity.TextView_Link_Activity;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;

/**
 * 轮播图适配器：每页一张图（"img"），点击打开其链接（"url"，标题 "title"）。
 * setInfiniteLoop(true) 时页数无限，位置对图片数取模。
 */
public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private List<HashMap<String, String>> imageList;
	private boolean isInfiniteLoop;
	private DisplayImageOptions options;

	public ImagePagerAdapter(Context context, List<HashMap<String, String>> imageList) {
		this.context = context;
		this.imageList = imageList;
		this.isInfiniteLoop = false;
		// One placeholder shows while loading, for an empty address and on failure. Images are
		// downsampled, cached in memory and on disk, and decoded as RGB_565, which uses half the
		// memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.my_course_def)
				.showImageForEmptyUri(R.drawable.my_course_def)
				.showImageOnFail(R.drawable.my_course_def)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * @param handler 主界面的 Handler（发现页传入；点击轮播图直接打开链接，不需要经过它）
	 */
	public ImagePagerAdapter(Context context, List<HashMap<String, String>> imageList, Handler handler) {
		this(context, imageList);
	}

	@Override
	public int getCount() {
		if (imageList == null || imageList.size() == 0) {
			return 0;
		}
		// With looping on, an empty list still gives 0 pages, which keeps getPosition from
		// dividing by zero.
		return isInfiniteLoop ? Integer.MAX_VALUE : imageList.size();
	}

	/**
	 * 真实位置
	 */
	private int getPosition(int position) {
		// For example, with 3 images page 7 maps to 7 % 3 = 1, the second image.
		return isInfiniteLoop ? position % imageList.size() : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ImageView imageView;
		if (view == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			imageView = (ImageView) view;
		}
		final HashMap<String, String> map = imageList.get(getPosition(position));
		ImageLoader.getInstance().displayImage(map.get("img"), imageView, options);
		// A new listener is set on every bind because a recycled ImageView still holds the
		// previous entry's listener.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = map.get("url");
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent(context, TextView_Link_Activity.class);
					intent.putExtra("web_url", url);
					intent.putExtra("title", map.get("title"));
					// Starting an activity from a context that is not an Activity needs
					// FLAG_ACTIVITY_NEW_TASK.
					if (!(context instanceof android.app.Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
				}
			}
		});
		return imageView;
	}

	/**
	 * 是否无限循环
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		// Returns this so the call can be chained onto the constructor.
		return this;
	}
}
