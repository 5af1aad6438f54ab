/*
 * Estimates the physical screen diagonal in inches from the pixel counts and the per-axis dpi,
 * using densityDpi when a reported dpi is not positive.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具
 */
public class DensityUtil {

	/**
	 * 屏幕对角线的物理尺寸（英寸）
	 */
	public static double getScreenSizeOfDevice(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float xdpi = dm.xdpi > 0 ? dm.xdpi : dm.densityDpi;
		float ydpi = dm.ydpi > 0 ? dm.ydpi : dm.densityDpi;
		double width = dm.widthPixels / (double) xdpi;
		double height = dm.heightPixels / (double) ydpi;
		// For example, 1080×1920 at 480 dpi on both axes gives 2.25 and 4.0 inches, for a diagonal
		// of about 4.59.
		return Math.sqrt(width * width + height * height);
	}
}
