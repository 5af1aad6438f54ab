/*
 * Application subclass that sets up process-wide services at startup and holds state shared by the
 * rest of the app. onCreate() publishes the instance first, which
 * MyActivityManager.currentApplication() falls back to. It then configures ImageLoader and builds
 * a MapView whose AMap is exposed through static fields. The class also keeps a Handler slot and a
 * list of open activities that exit() finishes together.
 */
package com.coder.kzxt.utils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 应用的Application：初始化图片加载器、地图，保存全局的Handler和打开过的Activity
 */
public class UILApplication extends Application {

	private static final String TAG = "UILApplication";

	private static UILApplication instance;

	/** 选择位置时用的地图（MapLocationAct取用） */
	public static MapView mapView;
	public static AMap aMap;

	/** 首页的Handler（RoleFragment设置，登录、创建课程等完成后通知首页刷新） */
	private Handler handler;

	/** 打开过的Activity，退出应用时一起关闭 */
	private List<Activity> activityList = new LinkedList<Activity>();

	public static UILApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is set before any init work, so getInstance() is non-null for code that
		// runs during the initializers.
		instance = this;
		initImageLoader();
		initMap();
	}

	private void initImageLoader() {
		// Three loader threads, one cached size per image in memory, a 50 MB disk cache with MD5
		// file names, and LIFO order so the most recently requested image loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so any earlier configuration is destroyed
		// before init() applies this one.
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(config);
	}

	private void initMap() {
		// Any failure, including errors thrown by the map library, is only logged; mapView and
		// aMap then stay null, and callers must check for that.
		try {
			mapView = new MapView(getApplicationContext());
			aMap = mapView.getMap();
		} catch (Throwable e) {
			Log.e(TAG, "地图初始化失败", e);
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 记录打开的Activity
	 */
	public void addActivity(Activity activity) {
		// 已关闭的不再保留
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			// Finishing or destroyed activities are pruned on each add, so the list holds only
			// live pages; a null or already listed activity is not added.
			Activity a = it.next();
			if (a.isFinishing() || a.isDestroyed()) {
				it.remove();
			}
		}
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 退出应用：关闭所有记录的Activity
	 */
	public void exit() {
		for (Activity activity : activityList) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
