package com.coder.kzxt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Drives screens as a user does: runs the main looper while the app's background work and the server answer. */
public class Ui {

	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the app's background tasks have ended and their results have reached the screens. */
	public static void waitForTasks() throws Exception {
		final java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) com.coder.kzxt.utils.Constants.exec;
		waitUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
	}

	/** Fails if one of these actions got the user's token over plain http, not https. */
	public static void assertOverHttps(stub.StubServer server, String... actions) {
		for (String action : actions) {
			org.junit.Assert.assertFalse(action + " got the token over http", server.cleartext.contains(action));
		}
	}

	/** For each receiver registered for this action: RECEIVER_NOT_EXPORTED where it takes the app's own broadcasts only, else 0. */
	public static java.util.List<Integer> notExportedFlags(String action) {
		java.util.List<Integer> flags = new java.util.ArrayList<Integer>();
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction(action)) {
				flags.add(w.flags & android.content.Context.RECEIVER_NOT_EXPORTED);
			}
		}
		return flags;
	}

	/** Waits for the screen that the activity opens next and starts it. */
	public static Activity next(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, next[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Logs in on the login screen as a user does (account and password, then the button). */
	public static void logIn(String account, String password) throws Exception {
		final Activity login = Robolectric.buildActivity(com.coder.kzxt.activity.LoginActivity.class,
				new Intent().putExtra("from", "mainActivity")).setup().get();
		((android.widget.EditText) login.findViewById(com.coder.wyzc_formal_c.activity.R.id.et_login_email)).setText(account);
		((android.widget.EditText) login.findViewById(com.coder.wyzc_formal_c.activity.R.id.et_login_password)).setText(password);
		login.findViewById(com.coder.wyzc_formal_c.activity.R.id.btn_login_submit).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	/** The first view of this type on the screen, or null. */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The screen as text: each view's class, and its text where it shows one. */
	public static String describe(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder(indent + v.getClass().getSimpleName());
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" \"").append(((TextView) v).getText()).append('"');
		}
		sb.append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(describe(((ViewGroup) v).getChildAt(i), indent + "  "));
			}
		}
		return sb.toString();
	}
}
