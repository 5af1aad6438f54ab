/*
 * Shows one image per ViewPager page, loading each path through Universal Image Loader into a
 * full-size ImageView that the recycling base class reuses. Local paths are turned into file URIs
 * first, and an optional loop mode wraps positions over the list.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 大图浏览：每页显示一张图片（本地路径或网络地址）
 */
public class ViewPagePicAdapter extends RecyclingPagerAdapter {

	private Context context;
	private ArrayList<String> pathList;
	/**
	 * When true, getCount reports Integer.MAX_VALUE and getView takes the position modulo the list
	 * size, e.g. position 5 with 2 paths shows path 1.
	 */
	private boolean isInfiniteLoop;
	private DisplayImageOptions options;

	public ViewPagePicAdapter(Context context, ArrayList<String> pathList) {
		this.context = context;
		this.pathList = pathList;
		this.isInfiniteLoop = false;
		// Failed loads and empty URIs show the same placeholder. IN_SAMPLE_INT downsamples by an
		// integer factor, EXIF orientation is applied, and RGB_565 stores 2 bytes per pixel
		// instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default_question_clalss)
				.showImageForEmptyUri(R.drawable.default_question_clalss)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		if (pathList == null || pathList.size() == 0) {
			return 0;
		}
		return isInfiniteLoop ? Integer.MAX_VALUE : pathList.size();
	}

	/**
	 * 数据删除后要让 ViewPager 重新取页面
	 */
	@Override
	public int getItemPosition(Object object) {
		// The pager discards and rebuilds every page on notifyDataSetChanged, so a page never
		// keeps showing a path that was removed.
		return POSITION_NONE;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ImageView imageView;
		if (view == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			imageView = (ImageView) view;
		}
		String path = pathList.get(isInfiniteLoop ? position % pathList.size() : position);
		// 本地图片要加 file:// 前缀
		String uri = path.contains("://") ? path : "file://" + path;
		ImageLoader.getInstance().displayImage(uri, imageView, options);
		return imageView;
	}

	/**
	 * 是否无限循环
	 */
	public ViewPagePicAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}
}
