/*
 * Prebuilt Universal Image Loader display settings shared across screens, each built once when the
 * class loads by one of three factories. Plain options show one drawable while loading, for an
 * empty URI and on failure. Round options also draw rounded corners and can skip the loading
 * image. Color options use a solid color in all three states. All of them cache in memory and on
 * disk, follow EXIF orientation, and decode as RGB_565, which uses two bytes per pixel.
 */
package com.coder.kzxt.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 各处加载网络图片用的 Universal Image Loader 显示配置
 */
public class ImageLoaderOptions {

	/** 圆形头像 */
	public static DisplayImageOptions headerOptions = roundOptions(R.drawable.default_me_myimg, 100, true);

	/** 圆形头像，加载前不清空控件（列表刷新时头像不闪） */
	public static DisplayImageOptions noJumpHeaderOptions = roundOptions(R.drawable.default_me_myimg, 100, false);

	/** 课程封面 */
	public static DisplayImageOptions courseOptions = plainOptions(R.drawable.my_course_def);

	/** 圆角课程封面 */
	public static DisplayImageOptions courseRoundOptions = roundOptions(R.drawable.my_course_def, 10, true);

	/** 圆形班级头像 */
	public static DisplayImageOptions classRoundOptions = roundOptions(R.drawable.note_def_head, 100, true);

	/** 学校/院系图标 */
	public static DisplayImageOptions schoolDefaultOptions = plainOptions(R.drawable.my_course_def);

	/** 通知里的课程图片（地址为空时显示默认课程图） */
	public static DisplayImageOptions default_courseOptions = plainOptions(R.drawable.my_course_def);

	/** 通知里的直播课图片 */
	public static DisplayImageOptions default_liveLessonOptions = plainOptions(R.drawable.my_course_def);

	/** 通知详情图片 */
	public static DisplayImageOptions defaultNoticeOptions = plainOptions(R.drawable.my_course_def);

	/** 话题里的方形小图 */
	public static DisplayImageOptions topicSquare = colorOptions(0xFFE5E5E5);

	/** 海报瀑布流的占位色，按位置轮流使用 */
	public static DisplayImageOptions posterTemplate1 = colorOptions(0xFFF6D5D5);
	/**
	 * posterTemplate1 to posterTemplate8 differ only in their placeholder color.
	 */
	public static DisplayImageOptions posterTemplate2 = colorOptions(0xFFF8E3C8);
	public static DisplayImageOptions posterTemplate3 = colorOptions(0xFFF5F0C6);
	public static DisplayImageOptions posterTemplate4 = colorOptions(0xFFD7EFCF);
	public static DisplayImageOptions posterTemplate5 = colorOptions(0xFFCDEBEA);
	public static DisplayImageOptions posterTemplate6 = colorOptions(0xFFD0E0F5);
	public static DisplayImageOptions posterTemplate7 = colorOptions(0xFFE0D5F2);
	public static DisplayImageOptions posterTemplate8 = colorOptions(0xFFF2D3E6);

	/** 问答里的图片 */
	public static DisplayImageOptions posterTemplate9 = colorOptions(0xFFE5E5E5);

	/**
	 * IN_SAMPLE_INT lets the loader downsample by a whole-number factor when decoding.
	 */
	private static DisplayImageOptions plainOptions(int defaultRes) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes) // 下载期间显示的图片
				.showImageForEmptyUri(defaultRes) // Uri 为空或错误时显示的图片
				.showImageOnFail(defaultRes) // 加载或解码出错时显示的图片
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	private static DisplayImageOptions roundOptions(int defaultRes, int radius, boolean resetBeforeLoading) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// When resetBeforeLoading is false, neither the loading image nor the reset is set, so the
		// view keeps its current image until the new one arrives; noJumpHeaderOptions relies on
		// this.
		if (resetBeforeLoading) {
			builder.showImageOnLoading(defaultRes).resetViewBeforeLoading(true);
		}
		return builder
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.displayer(new RoundedBitmapDisplayer(radius)) // 圆角
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	private static DisplayImageOptions colorOptions(int color) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(new ColorDrawable(color))
				.showImageForEmptyUri(new ColorDrawable(color))
				.showImageOnFail(new ColorDrawable(color))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
