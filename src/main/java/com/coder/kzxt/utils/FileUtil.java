/*
 * Finds downloaded videos and measures, formats and deletes files. getDownloadDir builds the
 * download root from the storage choice held in PublicUtils, and getVideoFile builds on it.
 * isCheckSdVideoExists first checks the offline path stored in the database, then falls back to
 * the computed file.
 */
package com.coder.kzxt.utils;

import java.io.File;
import java.text.DecimalFormat;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.coder.kzxt.db.DataBaseDao;

/**
 * 文件工具：大小格式化、删除、统计目录大小，以及下载视频的存放位置
 * （下载目录：所选存储位置下的 Android/data/包名/download/课程或服务id/视频id.mp4）
 */
public class FileUtil {

	private Context context;

	public FileUtil(Context context) {
		this.context = context;
	}

	/**
	 * 服务的视频是否已经下载到本地
	 */
	public boolean isCheckSdVideoExists(String serviceId, String videoId) {
		String offlineUrl = DataBaseDao.getInstance(context).quaryServiceOfflineUrl(serviceId, videoId);
		if (!TextUtils.isEmpty(offlineUrl)) {
			String path = offlineUrl.startsWith("file://") ? offlineUrl.substring("file://".length()) : offlineUrl;
			if (path.startsWith("/") && new File(path).isFile()) {
				return true;
			}
		}
		File file = getVideoFile(context, serviceId, videoId);
		// A zero-length file counts as not downloaded.
		return file.isFile() && file.length() > 0;
	}

	/**
	 * 下载根目录：设置里选的存储位置（0 手机存储，1 外置 sd 卡）
	 */
	public static File getDownloadDir(Context context) {
		PublicUtils pu = new PublicUtils(context);
		String root;
		// The second card is used only when it is selected and its path is non-empty; otherwise
		// the primary external storage is used.
		if (pu.getSelectFlag() == 1 && !TextUtils.isEmpty(pu.getSecondSdcard())) {
			root = pu.getSecondSdcard();
		} else {
			root = Environment.getExternalStorageDirectory().getPath();
		}
		return new File(root + "/Android/data/" + context.getPackageName() + "/download");
	}

	/**
	 * 某个课程（或服务）下某个视频的本地文件
	 */
	public static File getVideoFile(Context context, String parentId, String videoId) {
		// For example, parent "12" and video "34" give <download root>/12/34.mp4.
		return new File(new File(getDownloadDir(context), parentId), videoId + ".mp4");
	}

	/**
	 * 字节数转成 B/K/M/G 文本，如 512B、1.5K、12.34M
	 */
	public static String FormetFileSize(long size) {
		// "0.##" keeps up to two decimals and drops trailing zeros: 1536 gives "1.5K" and 1024
		// gives "1K". Anything of 1024³ bytes or more is shown in G.
		DecimalFormat df = new DecimalFormat("0.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024d) + "K";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "M";
		}
		return df.format(size / (1024d * 1024 * 1024)) + "G";
	}

	/**
	 * 文件或目录（递归）的总字节数
	 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for a directory it cannot read; that directory adds 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * 删除文件（目录时连同其中内容）
	 */
	public static boolean deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return deleteFile(new File(path));
	}

	private static boolean deleteFile(File file) {
		if (!file.exists()) {
			return false;
		}
		// The contents must be deleted first because File.delete fails on a non-empty directory;
		// the return value reflects only the top entry.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}
}
