/*
 * Tracks the activity most recently created or resumed, held as a weak reference so callers can
 * reach the foreground page without keeping it alive. getInstance() builds the single instance and
 * registers it for the Application's lifecycle callbacks. onActivityCreated and onActivityResumed
 * record the activity, and onActivityDestroyed clears it if it is the recorded one. When nothing
 * is recorded, getCurrentActivity() reads ActivityThread's activity records through reflection.
 * currentApplication() is also used by LogWriter and falls back to UILApplication.getInstance().
 */
package com.coder.kzxt.utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 记录当前在前台的 Activity（通过 Application 的生命周期回调）
 */
public class MyActivityManager implements Application.ActivityLifecycleCallbacks {

	private static MyActivityManager instance;

	private WeakReference<Activity> currentActivity;

	private MyActivityManager() {
	}

	public static synchronized MyActivityManager getInstance() {
		// Registration happens only when the instance is first created; if no Application is found
		// then, the instance is returned without callbacks. Later calls do not retry, so
		// getCurrentActivity() relies on the reflective lookup.
		if (instance == null) {
			instance = new MyActivityManager();
			Application app = currentApplication();
			if (app != null) {
				app.registerActivityLifecycleCallbacks(instance);
			}
		}
		return instance;
	}

	/**
	 * 当前（最近一个进入前台）的 Activity
	 */
	public Activity getCurrentActivity() {
		// The reference may be null (never set, or cleared on destroy) or its activity may have
		// been collected; both cases fall through to the lookup.
		Activity activity = currentActivity != null ? currentActivity.get() : null;
		if (activity == null) {
			// 回调注册之前就已打开的页面：从 ActivityThread 里找
			activity = findResumedActivity();
			if (activity != null) {
				currentActivity = new WeakReference<Activity>(activity);
			}
		}
		return activity;
	}

	private void setCurrentActivity(Activity activity) {
		currentActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		setCurrentActivity(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		setCurrentActivity(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Only the recorded activity is cleared, so destroying a background page keeps the
		// foreground reference.
		if (currentActivity != null && currentActivity.get() == activity) {
			currentActivity = null;
		}
	}

	/** 当前进程的 Application */
	static Application currentApplication() {
		try {
			Class<?> activityThread = Class.forName("android.app.ActivityThread");
			// currentApplication is a static no-argument method, hence invoke(null); any failure,
			// including a missing class or method, is caught below.
			Application app = (Application) activityThread.getMethod("currentApplication").invoke(null);
			if (app != null) {
				return app;
			}
		} catch (Throwable e) {
			// 取不到时用 UILApplication
		}
		// This may still be null before UILApplication.onCreate has run.
		return UILApplication.getInstance();
	}

	/** ActivityThread 中记录的、未暂停的 Activity */
	private static Activity findResumedActivity() {
		try {
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
			if (activityThread == null) {
				return null;
			}
			Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
			Activity found = null;
			// Returns the first record whose paused flag is false. If every record is paused, it
			// returns the last one seen with a non-null activity, and an empty map gives null. Map
			// iteration order decides which record wins when several qualify, and any reflection
			// failure returns null.
			for (Object record : activities.values()) {
				Class<?> recordClass = record.getClass();
				Field activityField = recordClass.getDeclaredField("activity");
				activityField.setAccessible(true);
				Activity activity = (Activity) activityField.get(record);
				if (activity == null) {
					continue;
				}
				Field pausedField = recordClass.getDeclaredField("paused");
				pausedField.setAccessible(true);
				if (!pausedField.getBoolean(record)) {
					return activity;
				}
				found = activity;
			}
			return found;
		} catch (Throwable e) {
			return null;
		}
	}
}
