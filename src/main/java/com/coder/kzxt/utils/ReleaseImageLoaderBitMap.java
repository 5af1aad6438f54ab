/*
 * Image-loading listener that reacts only to out-of-memory failures: it empties ImageLoader's
 * memory cache and requests garbage collection so later loads have room. Other failures and all
 * other callbacks do nothing.
 */
package com.coder.kzxt.utils;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * ImageLoader 的默认加载监听：图片因内存不足加载失败时释放内存缓存中的图片
 */
public class ReleaseImageLoaderBitMap extends SimpleImageLoadingListener {

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		if (failReason != null && failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
			ImageLoader.getInstance().clearMemoryCache();
			System.gc();
		}
	}
}
