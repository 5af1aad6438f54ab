/*
 * Holds, in static fields, the pictures picked for a post, and decodes an image file shrunk so
 * that neither side exceeds MAX_SIDE. revitionImageSize reads the file twice: once for its
 * dimensions only, then to decode at a power-of-two inSampleSize. Nothing in this class writes the
 * static lists or max.
 */
package com.coder.kzxt.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 发帖时选中的图片：drr 是原图路径，bmp 是压缩后的缩略图，
 * thumbnail_drr 是保存到 sd 卡上的缩略图路径，max 是已经压缩了几张
 */
public class Bimp {

	/** 已压缩（加载到 bmp 中）的图片张数 */
	public static int max = 0;

	/** 压缩后的图片 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	/** 选中图片的原图路径 */
	public static List<String> drr = new ArrayList<String>();

	/** 压缩后保存的图片路径 */
	public static List<String> thumbnail_drr = new ArrayList<String>();

	/** 压缩后图片的最大边长 */
	private static final int MAX_SIDE = 1000;

	/**
	 * 按比例压缩图片，使宽高都不超过 MAX_SIDE
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			throw new IOException("file not found: " + path);
		}
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		// Finds the smallest shift that brings both sides within MAX_SIDE: 4000x3000 gives i = 2
		// (1000x750).
		int i = 0;
		while (true) {
			if ((options.outWidth >> i <= MAX_SIDE) && (options.outHeight >> i <= MAX_SIDE)) {
				break;
			}
			i += 1;
		}
		in = new BufferedInputStream(new FileInputStream(file));
		// The stream was reopened because the bounds pass consumed the first one. Shift i becomes
		// sample size 2^i, so i = 2 decodes at 4.
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		// If the file is not a decodable image the decoder returns null, which is reported here as
		// an IOException.
		if (bitmap == null) {
			throw new IOException("can not decode image: " + path);
		}
		return bitmap;
	}
}
