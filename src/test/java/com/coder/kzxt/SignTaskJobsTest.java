package com.coder.kzxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.Sign_Student_Activity_New;
import com.coder.kzxt.adapter.NotifiAdapter;
import com.coder.kzxt.entity.NoticeBean;
import com.coder.wyzc_formal_c.activity.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignTaskJobsTest {

	private StubServer server;

	/** A call to the server as the seed teacher (mid 1), e.g. opening a sign-in session as the teacher's phone does. */
	private static void asTeacher(String action, String params) throws Exception {
		try (InputStream in = new URL("http://c.school.example/Mobile/Index/" + action
				+ "?mid=1&oauth_token=tok-teacher&oauth_token_secret=sec-teacher&deviceId=t&" + params).openStream()) {
			in.readAllBytes();
		}
	}

	/** The device: location allowed, GPS on, and the success sound playable. */
	private static void device() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.ok),
				new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** Like Ui.waitUntil, while the device's GPS keeps reporting where the user stands. */
	private static void waitAt(final double lat, final double lng, final Callable<Boolean> condition) throws Exception {
		final LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Ui.waitUntil(() -> {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(lat);
			l.setLongitude(lng);
			l.setAccuracy(5);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(l);
			return condition.call();
		});
	}

	/** Main screen -> bell -> log in as the student -> inbox; the student's newest notice of this method opened there: the screen it starts. */
	private Activity openNotice(String method) throws Exception {
		Activity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup().get();
		View home = ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
		home.findViewById(R.id.notification_ly).performClick();
		final Activity login = Ui.next(main);
		((EditText) login.findViewById(R.id.et_login_email)).setText("student");
		((EditText) login.findViewById(R.id.et_login_password)).setText("student123");
		login.findViewById(R.id.btn_login_submit).performClick();
		Activity inbox = Ui.next(login);
		JsonObject last = null;
		for (JsonObject n : server.store.table("notifications")) {
			if ("2".equals(n.get("mid").getAsString()) && method.equals(n.get("method").getAsString())) {
				last = n;
			}
		}
		List<NoticeBean> list = new ArrayList<NoticeBean>();
		list.add(new Gson().fromJson(last, NoticeBean.class));
		View row = new NotifiAdapter(inbox, list).getView(0, null, new FrameLayout(inbox));
		row.findViewById(R.id.notifi_content_ry).performClick();
		return Ui.next(inbox);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private JsonObject record(String number, String mid) {
		JsonObject session = null;
		for (JsonObject s : server.store.table("sign_sessions")) {
			if (s.get("classId").getAsString().equals("1") && s.get("number").getAsString().equals(number)) {
				session = s;
			}
		}
		for (JsonObject r : server.store.table("sign_records")) {
			if (r.get("sessionId").getAsString().equals(session.get("id").getAsString()) && r.get("mid").getAsString().equals(mid)) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void studentSignsInToAnOpenSession() throws Exception {
		server = StubServer.start();
		asTeacher("startSignAction", "courseId=1&classId=1&publicCourse=0&time=10&range=1000&latitude=39.9042&longitude=116.4074");
		final Activity sign = openNotice("onLineSign");
		assertTrue(sign instanceof Sign_Student_Activity_New);
		// the countdown of the open session runs
		Ui.waitUntil(() -> text(sign, R.id.time_tx).matches("00:0\\d:\\d\\d") && !text(sign, R.id.time_tx).equals("00:00:00"));
		device();
		sign.findViewById(R.id.sign_begin_iv).performClick();
		waitAt(39.9042, 116.4074, () -> record("3", "2") != null);
		Ui.waitUntil(() -> text(sign, R.id.sign_status_text).equals(sign.getString(R.string.sign_complete)));
		assertEquals("1", record("3", "2").get("online").getAsString());
		assertEquals("1", record("3", "2").get("inRange").getAsString());
		assertEquals("00:00:00", text(sign, R.id.time_tx));
	}
}
