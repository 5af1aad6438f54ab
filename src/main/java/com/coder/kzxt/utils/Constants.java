/*
 * Holds app-wide constants and a few shared mutable values. These are an executor for parallel
 * background tasks, list-load mode codes, the server success code, storage paths and messaging SDK
 * identifiers. There is also a static message slot and a map of chat user names. The storage paths
 * are built once, from the external storage root at the time the class is initialised.
 */
package com.coder.kzxt.utils;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import android.os.Build;
import android.os.Environment;

import com.tencent.TIMMessage;

/**
 * 全局常量
 */
public class Constants {

	/** 系统版本是否在3.0(API 11)以上，可以用AsyncTask.executeOnExecutor */
	public static final boolean API_LEVEL_11 = Build.VERSION.SDK_INT >= 11;

	/** AsyncTask并行执行用的线程池：忙时另开线程 (最多64个)，不让一直在跑的任务把后来的挤在队列里 */
	public static final Executor exec = new ThreadPoolExecutor(5, 64, 30, TimeUnit.SECONDS,
			new SynchronousQueue<Runnable>(), new ThreadFactory() {
				// The SynchronousQueue holds no tasks, so once the 5 core threads are busy each
				// new task starts an extra thread, up to 64; past that, execute rejects the task.
				// The counter starts at 1, so threads are named "AsyncTask #1", "AsyncTask #2" and
				// so on.
				private final AtomicInteger count = new AtomicInteger(1);

				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "AsyncTask #" + count.getAndIncrement());
					// Daemon threads do not keep the JVM from exiting.
					thread.setDaemon(true);
					return thread;
				}
			});

	/** 列表加载方式：首次加载、下拉刷新、加载更多 */
	public static final int LOADINIT = 0;
	public static final int LOADREFRESH = 1;
	public static final int LOADMORE = 2;

	/** 服务器返回成功的code */
	public static final Integer ASYNCTASK_SUCCESS = 1000;

	/** 缓存用的SharedPreferences文件名 */
	public static final String CACHE_FLAG = "cache_flag";

	/** 应用在存储卡上的目录 */
	private static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/yunketang/";
	/** 头像 */
	public static final String HEAD_PIC_URL = BASE_PATH + "head/";
	/** 个人中心背景图 */
	public static final String BG_PIC_URL = BASE_PATH + "bg/";
	/** 班级图片 */
	public static final String CLASS_PIC_URL = BASE_PATH + "class/";
	/** 发表海报时拍照、选图的原图 */
	public static final String POST_ORIGINAL_PHOTO = BASE_PATH + "original/";
	/** 发表海报时压缩后的图片 */
	public static final String POST_PHOTO = BASE_PATH + "photo/";

	/** 腾讯云通信 */
	public static final int SDK_APPID = 1400012345;
	public static final int ACCOUNT_TYPE = 6666;
	/** 最近收到的一条IM消息（RoleFragment收到后广播，聊天列表处理） */
	public static TIMMessage TIMMessage;
	/** 聊天室里用户id对应的昵称 */
	public static final HashMap<String, String> Chat_Users_Hash_Map = new HashMap<String, String>();
}
