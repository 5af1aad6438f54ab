/*
 * Static helpers for external storage: the mount state, a write probe for a directory, total and
 * free space in bytes or whole megabytes, and saving a Bitmap as a JPEG under
 * Constants.POST_PHOTO.
 */
package com.coder.kzxt.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

/**
 * sd 卡工具：是否可用、是否可写、空间大小，保存压缩后的图片
 */
public class SdcardUtils {

	/** 外部存储是否已挂载 */
	public static boolean isExistSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 目录是否可写：建好目录后试着建一个临时文件
	 */
	public static boolean checkFsWritable(String dirPath) {
		if (dirPath == null) {
			return false;
		}
		File dir = new File(dirPath);
		// A missing directory is created first; a path that is neither a directory nor creatable
		// returns false.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		// The probe file is removed both before and after creation, so a file left over from an
		// earlier probe does not make createNewFile return false.
		File probe = new File(dir, ".probe");
		try {
			if (probe.exists()) {
				probe.delete();
			}
			if (!probe.createNewFile()) {
				return false;
			}
			probe.delete();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** 总空间（MB） */
	public static long getSDAllSize(String path) {
		// Integer division truncates: 1,572,864 bytes is 1.5 MB and returns 1.
		return getSDAllSizeByte(path) / 1024 / 1024;
	}

	/** 可用空间（MB） */
	public static long getSDFreeSize(String path) {
		return getSDFreeSizeByte(path) / 1024 / 1024;
	}

	/** 总空间（字节） */
	public static long getSDAllSizeByte(String path) {
		try {
			// StatFs throws for a path it cannot stat. The catch then falls back to File's total
			// space, which is 0 for a path that does not exist.
			StatFs sf = new StatFs(path);
			return sf.getBlockCountLong() * sf.getBlockSizeLong();
		} catch (Exception e) {
			return new File(path).getTotalSpace();
		}
	}

	/** 可用空间（字节） */
	public static long getSDFreeSizeByte(String path) {
		try {
			StatFs sf = new StatFs(path);
			return sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
		} catch (Exception e) {
			return new File(path).getUsableSpace();
		}
	}

	/**
	 * 把图片以 JPEG 存到 Constants.POST_PHOTO 目录，文件名为 picName.JPEG
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		if (bm == null) {
			return;
		}
		File dir = new File(Constants.POST_PHOTO);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = new File(dir, picName + ".JPEG");
		FileOutputStream out = null;
		try {
			// An existing file with the same name is deleted and rewritten, at JPEG quality 90.
			if (f.exists()) {
				f.delete();
			}
			out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
