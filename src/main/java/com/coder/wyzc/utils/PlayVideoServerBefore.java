/*
 * Chooses the download folder under the storage root that is not currently selected and hands it,
 * with a fixed port, to the PlayVideoServer constructor.
 */
package com.coder.wyzc.utils;

import java.io.File;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.coder.kzxt.utils.PlayVideoServer;
import com.coder.kzxt.utils.PublicUtils;

/**
 * 旧版本地视频服务：把切换存储位置之前下载到另一个存储位置的视频
 * 提供给播放器（http://127.0.0.1:PORT/课程id/视频id.mp4）
 */
public class PlayVideoServerBefore extends PlayVideoServer {

	/** 旧下载位置的本地视频服务端口 */
	public static final int PORT = 12581;

	public PlayVideoServerBefore(Context context) {
		super(PORT, getBeforeDownloadDir(context));
	}

	/** 当前没有选中的那个存储位置下的下载目录 */
	private static File getBeforeDownloadDir(Context context) {
		PublicUtils pu = new PublicUtils(context);
		String root;
		// Flag 1, or no recorded second card path, means the primary external storage; otherwise
		// the second card path is used, giving for example
		// <second>/Android/data/<package>/download.
		if (pu.getSelectFlag() == 1 || TextUtils.isEmpty(pu.getSecondSdcard())) {
			root = Environment.getExternalStorageDirectory().getPath();
		} else {
			root = pu.getSecondSdcard();
		}
		return new File(root + "/Android/data/" + context.getPackageName() + "/download");
	}
}
