/*
 * Drives the app's sign-in, roll-call record, homework and account screens end to end under
 * Robolectric, against a StubServer whose store tables the tests read directly to check what the
 * app sent. Each test starts a fresh server and usually sets the device clock, then builds screens
 * through the same taps a user makes, with Ui.next following each started activity and
 * Ui.waitUntil polling until background requests have landed. The teacher side is reached either
 * through the UI or through asTeacher, which calls the server's HTTP actions directly. The helpers
 * record and session look up rows by class 1 and session number, and device and network fake the
 * phone's location, sound and connectivity.
 */
package com.coder.kzxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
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
import com.coder.kzxt.activity.MapLocationAct;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.utils.DateUtil;
import org.robolectric.android.controller.ActivityController;
import android.app.AlertDialog;
import android.widget.ExpandableListView;
import com.coder.kzxt.activity.AddWorkActivity;
import com.coder.kzxt.activity.SignManageActivityNew;
import com.coder.kzxt.activity.WorkManageActivity;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import java.io.File;
import java.io.FileOutputStream;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.ListAdapter;
import android.widget.HeaderViewListAdapter;
import com.coder.kzxt.utils.Cache;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.libra.sinvoice.SinVoiceRecognition;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import java.util.concurrent.Callable;

import stub.StubServer;

/**
 * Class 1's seeded sessions take numbers 1 and 2, so the first session a test opens for it is
 * number 3, which is why the student-side tests look for record "3".
 */
@RunWith(RobolectricTestRunner.class)
public class SignTaskJobsTest {

	/**
	 * Set by each test before anything touches the server; JUnit builds a new instance per test
	 * method, so neither field carries over between tests.
	 */
	private StubServer server;
	/** What happens between the student's login and opening the notice (e.g. the login used up on another phone). */
	private Runnable afterLogin;

	/** A call to the server as the seed teacher (mid 1), e.g. opening a sign-in session as the teacher's phone does. */
	private static void asTeacher(String action, String params) throws Exception {
		// The tokens and mid are fixed in the query, so only the action and its params vary
		// between calls.
		try (InputStream in = new URL("http://c.school.example/Mobile/Index/" + action
				+ "?mid=1&oauth_token=tok-teacher&oauth_token_secret=sec-teacher&deviceId=t&" + params).openStream()) {
			// The body is read to its end so the request has completed, and its effects are in the
			// store, before the test goes on; the reply itself is ignored.
			in.readAllBytes();
		}
	}

	/** The device: location allowed, GPS on, and the success sound playable. */
	private static void device() {
		// Nothing here is undone, so a test calls this once, before the tap that needs a location
		// or the success sound.
		Application app = RuntimeEnvironment.getApplication();
		// Both the fine and the coarse permission are granted.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// GPS is the provider waitAt feeds its fixes through, so it must be enabled first.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// the manifest declares no AMap location service, so on a device the location client's bind fails and it locates
		// in-process; Robolectric would connect it with no binder, and the client then drops its GPS fixes
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, "com.amap.api.location.APSService"));
		// The raw sound is registered with a 500 ms duration and no preparation delay, so the
		// success sound can be prepared and played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.ok),
				new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** Like Ui.waitUntil, while the device's GPS keeps reporting where the user stands. */
	private static void waitAt(final double lat, final double lng, final Callable<Boolean> condition) throws Exception {
		// The location manager is looked up once; the fix is rebuilt on each poll.
		final LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The lambda is re-run on every check, so a fresh fix is sent before each test of the
		// condition instead of once at the start.
		Ui.waitUntil(() -> {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(lat);
			l.setLongitude(lng);
			// An accuracy of 5 m and the current time make the fix look fresh and exact to a
			// client that filters stale or coarse fixes.
			l.setAccuracy(5);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(l);
			return condition.call();
		});
	}

	/** Main screen -> bell -> log in as the student -> inbox; the student's newest notice of this method opened there: the screen it starts. */
	private Activity openNotice(String method) throws Exception {
		// setup() drives the activity through create, start and resume, so the home fragment's
		// view exists by the next line.
		Activity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup().get();
		// The tag is the one a FragmentPagerAdapter gives the page at position 0 of
		// R.id.viewpager, here the home page.
		View home = ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
		// Tapping the bell while logged out opens the login screen, which Ui.next picks up.
		home.findViewById(R.id.notification_ly).performClick();
		final Activity login = Ui.next(main);
		((EditText) login.findViewById(R.id.et_login_email)).setText("student");
		((EditText) login.findViewById(R.id.et_login_password)).setText("student123");
		// Submitting logs in and opens the inbox, the screen the bell leads to.
		login.findViewById(R.id.btn_login_submit).performClick();
		Activity inbox = Ui.next(login);
		// The hook runs after login but before the notice is opened, so the app holds a token the
		// server may no longer accept.
		if (afterLogin != null) {
			afterLogin.run();
		}
		// Every notice for mid 2 with this method is scanned and the last one in table order is
		// kept, so later notices replace earlier ones.
		JsonObject last = null;
		for (JsonObject n : server.store.table("notifications")) {
			if ("2".equals(n.get("mid").getAsString()) && method.equals(n.get("method").getAsString())) {
				last = n;
			}
		}
		// The row is built from the chosen notice by a fresh NotifiAdapter rather than taken from
		// the inbox list, so its position there does not matter.
		List<NoticeBean> list = new ArrayList<NoticeBean>();
		list.add(new Gson().fromJson(last, NoticeBean.class));
		View row = new NotifiAdapter(inbox, list).getView(0, null, new FrameLayout(inbox));
		// The click on the row's content area starts the screen for that notice's method, which
		// Ui.next returns.
		row.findViewById(R.id.notifi_content_ry).performClick();
		return Ui.next(inbox);
	}

	/**
	 * Throws if the view with that id is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Finds the sign record of user mid in class 1's session with that number, or null if the user
	 * has none.
	 */
	private JsonObject record(String number, String mid) {
		// The last matching session wins; session() below returns the first match instead.
		JsonObject session = null;
		for (JsonObject s : server.store.table("sign_sessions")) {
			if (s.get("classId").getAsString().equals("1") && s.get("number").getAsString().equals(number)) {
				session = s;
			}
		}
		for (JsonObject r : server.store.table("sign_records")) {
			// Expects a session with that number to exist in the store.
			if (r.get("sessionId").getAsString().equals(session.get("id").getAsString()) && r.get("mid").getAsString().equals(mid)) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void studentSignsInToAnOpenSession() throws Exception {
		// Each test starts its own server, so the store begins from its seeded rows.
		server = StubServer.start();
		clock();
		// The session is placed at the coordinates waitAt later reports, with range=1000 so the
		// student's fix falls inside it.
		asTeacher("startSignAction", "courseId=1&classId=1&publicCourse=0&time=10&range=1000&latitude=39.9042&longitude=116.4074");
		final Activity sign = openNotice("onLineSign");
		assertTrue(sign instanceof Sign_Student_Activity_New);
		// the countdown of the open session runs
		Ui.waitUntil(() -> text(sign, R.id.time_tx).matches("00:0\\d:\\d\\d") && !text(sign, R.id.time_tx).equals("00:00:00"));
		Ui.assertOverHttps(server, "getSignNumberAction", "getSignInTimeAction");
		// Location and sound are only needed from here, for the sign tap.
		device();
		sign.findViewById(R.id.sign_begin_iv).performClick();
		// The polled fix sits exactly on the session's place, so the record appears with inRange 1
		// as asserted below.
		waitAt(39.9042, 116.4074, () -> record("3", "2") != null);
		Ui.waitUntil(() -> text(sign, R.id.sign_status_text).equals(sign.getString(R.string.sign_complete)));
		assertEquals("1", record("3", "2").get("online").getAsString());
		assertEquals("1", record("3", "2").get("inRange").getAsString());
		// Once signed, the countdown is reset to zero.
		assertEquals("00:00:00", text(sign, R.id.time_tx));
	}

	/** The device's clock set to the real time (the sign screen reads it through the host). */
	private static void clock() {
		// Sets Robolectric's SystemClock to the host's wall-clock time, so times the screen
		// derives from it agree with the times the server writes.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/** The teacher opens session 3 of class 1 (no place), and the student opens its notice: the sign screen, once it shows the countdown. */
	private Activity studentOnSignScreen() throws Exception {
		// range=0 and no coordinates: a session with no place, so the sign tap needs no location
		// check.
		asTeacher("startSignAction", "courseId=1&classId=1&publicCourse=0&time=10&range=0");
		final Activity sign = openNotice("onLineSign");
		// Same countdown check as in studentSignsInToAnOpenSession.
		Ui.waitUntil(() -> text(sign, R.id.time_tx).matches("00:0\\d:\\d\\d") && !text(sign, R.id.time_tx).equals("00:00:00"));
		return sign;
	}

	/**
	 * With on false the active network is null, which the app reads as offline; with on true a
	 * connected Wi-Fi network is reported.
	 */
	private static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The list's own adapter (without the header and footer rows). */
	private static ListAdapter adapter(ListView list) {
		// Lists with header or footer rows wrap their adapter in a HeaderViewListAdapter;
		// unwrapping it makes index 0 the first data row.
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The rows a list's adapter holds, each as its text. */
	private static List<String> rows(ListView list) {
		// getView is called with a null convertView, so each row is built fresh from the adapter's
		// data, not read from the screen.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter(list).getCount(); i++) {
			out.add(Ui.describe(adapter(list).getView(i, null, list), ""));
		}
		return out;
	}

	@Test
	public void studentSignsOfflineAndTheSignIsSentWhenTheNetworkIsBack() throws Exception {
		server = StubServer.start();
		clock();
		final Activity sign = studentOnSignScreen();
		device();
		// Cutting the network before the tap makes the sign go to the local cache instead of the
		// server.
		network(false);
		sign.findViewById(R.id.sign_begin_iv).performClick();
		// The dialog that shows after an offline sign is checked only for being shown.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The offline sign is queued in the cache under the "2normal" key.
		assertTrue(Cache.get(sign).getAsJSONArray("2normal") != null);
		// Once the network is back the app sends the queued sign; the wait below ends when the
		// record exists and the key has been cleared.
		network(true);
		Ui.waitUntil(() -> record("3", "2") != null && Cache.get(sign).getAsJSONArray("2normal") == null);
		// online "0" marks a record that came from the offline queue, against "1" for one sent
		// directly.
		assertEquals("0", record("3", "2").get("online").getAsString());
		// the student's own record shows it signed, with the offline label
		sign.findViewById(R.id.rightText).performClick();
		Activity mine = Ui.next(sign);
		final ListView list = (ListView) mine.findViewById(R.id.mySignRecord_listview);
		// The screen loads its list in the background, so the wait ends once three rows are there.
		Ui.waitUntil(() -> adapter(list).getCount() == 3);
		// The test takes row 0 as the newest, the session just signed.
		View newest = adapter(list).getView(0, null, list);
		assertEquals(mine.getString(R.string.signed), ((TextView) newest.findViewById(R.id.mySignRecord_type)).getText().toString());
		assertEquals(View.VISIBLE, newest.findViewById(R.id.mySignRecord_isOffline).getVisibility());
	}

	@Test
	public void studentSignsByVoice() throws Exception {
		server = StubServer.start();
		clock();
		final Activity sign = studentOnSignScreen();
		// the teacher's phone plays the session number "3" and the end mark
		assertTrue(SinVoiceRecognition.hear("30"));
		// The toast text is the one the screen shows on a successful voice sign.
		Ui.waitUntil(() -> record("3", "2") != null && "签到成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(sign.getString(R.string.sign_complete), text(sign, R.id.sign_status_text));
		// The voice path leaves nothing behind under the "2voice" cache key.
		assertTrue(Cache.get(sign).getAsJSONArray("2voice") == null);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void studentSignsByScanningTheTeachersCode() throws Exception {
		server = StubServer.start();
		clock();
		final Activity sign = studentOnSignScreen();
		// The signing layout opens the scan screen.
		sign.findViewById(R.id.sgin_ing_ly).performClick();
		final Activity scan = Ui.next(sign);
		// the picture of the teacher's code, taken from the album
		BitMatrix m = new QRCodeWriter().encode("kzxt-sign:1#1#3#0", BarcodeFormat.QR_CODE, 300, 300);
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				// Each set module of the matrix becomes a black pixel and each unset one white,
				// giving a plain black-on-white code.
				b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		// The image is written into the scan screen's cache directory so a file URI can point at
		// it.
		File f = new File(scan.getCacheDir(), "code.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The right-hand button asks for a picture; the started intent is checked to be
		// ACTION_PICK.
		scan.findViewById(R.id.rightText).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Returning RESULT_OK with the file's URI plays the part of the album, and the scan screen
		// decodes that file.
		shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// The scan screen finishes once the sign is done, after which the record is checked.
		Ui.waitUntil(() -> scan.isFinishing());
		assertEquals("1", record("3", "2").get("online").getAsString());
		Ui.assertOverHttps(server, "courseSignInAction");
		Ui.waitUntil(() -> text(sign, R.id.sign_status_text).equals(sign.getString(R.string.sign_complete)));
	}

	@Test
	public void studentSeesTheTeachersChangeInTheirRecord() throws Exception {
		server = StubServer.start();
		clock();
		// The teacher cancels the student's sign in session 1, which sends the student a
		// revertSignStatus notice.
		asTeacher("courseSignInAction", "courseId=1&classId=1&number=1&userId=2&status=cancelSignIn&userType=teacher&publicCourse=0");
		Activity mine = openNotice("revertSignStatus");
		final ListView list = (ListView) mine.findViewById(R.id.mySignRecord_listview);
		// Two rows are awaited, one for each seeded session of the student.
		Ui.waitUntil(() -> adapter(list).getCount() == 2);
		List<String> shown = rows(list);
		// The first row must show signed and not signed_not; the second shows signed_not with the
		// teacher's cancel note, the message the assertion prints on failure being the row's text.
		assertTrue(shown.get(0), shown.get(0).contains(mine.getString(R.string.signed)) && !shown.get(0).contains(mine.getString(R.string.signed_not)));
		assertTrue(shown.get(1), shown.get(1).contains(mine.getString(R.string.signed_not)) && shown.get(1).contains("王老师取消了李同学的签到"));
	}

	/**
	 * Returns the first session of class 1 with that number, or null when none is stored, as after
	 * a delete.
	 */
	private JsonObject session(String number) {
		for (JsonObject s : server.store.table("sign_sessions")) {
			if (s.get("classId").getAsString().equals("1") && s.get("number").getAsString().equals(number)) {
				return s;
			}
		}
		return null;
	}

	/** Main screen -> log in as the teacher -> home: the class row "Java程序设计1班" -> its sign-in screen, once it has asked the server. */
	private Activity teacherSignScreen() throws Exception {
		// The first main screen exists only so Ui.logIn has a running app to log in with.
		ActivityController<MainBottomTabPagerActivity> first = Robolectric.buildActivity(MainBottomTabPagerActivity.class,
				new Intent().putExtra("from", "main")).setup();
		Ui.logIn("teacher", "teacher123");
		// The first screen is paused and stopped so that a second main screen, built after the
		// login, loads the home list as the teacher.
		first.pause().stop();
		ActivityController<MainBottomTabPagerActivity> mainController = Robolectric.buildActivity(MainBottomTabPagerActivity.class,
				new Intent().putExtra("from", "main")).setup();
		Activity main = mainController.get();
		View home = ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
		final ExpandableListView courses = Ui.find(home, ExpandableListView.class);
		// Waits until the course list has a group with at least one class row, which shows the
		// server's answer has been applied.
		Ui.waitUntil(() -> courses.getExpandableListAdapter().getGroupCount() > 0
				&& courses.getExpandableListAdapter().getChildrenCount(0) > 0);
		// The class row is built from the adapter, its text checked, and its click view tapped to
		// open the sign-in screen.
		View row = courses.getExpandableListAdapter().getChildView(0, 0, true, null, courses);
		assertTrue(Ui.describe(row, "").contains("Java程序设计1班"));
		row.findViewById(R.id.click_tx).performClick();
		Activity manage = Ui.next(main);
		mainController.pause().stop().destroy(); // the main screen, covered by the sign-in screen, is left out of layout
		first.destroy();
		assertTrue(manage instanceof SignManageActivityNew);
		// isSigning is a static flag of the sign-in screen; waiting for false means its first
		// request has returned and no session is running.
		Ui.waitUntil(() -> !SignManageActivityNew.isSigning);
		return manage;
	}

	@Test
	public void teacherRunsASignInSession() throws Exception {
		server = StubServer.start();
		clock();
		final Activity manage = teacherSignScreen();
		// The same view starts a session here and stops it again further down.
		manage.findViewById(R.id.rl_sign).performClick();
		// Both the new session in the store and the screen's isSigning flag are awaited, since the
		// screen sets its flag only after the server replies.
		Ui.waitUntil(() -> session("3") != null && SignManageActivityNew.isSigning);
		assertEquals("open", session("3").get("status").getAsString());
		// the student gets the notice, signs, and shows among the signed
		JsonObject notice = null;
		for (JsonObject n : server.store.table("notifications")) {
			if ("2".equals(n.get("mid").getAsString()) && "onLineSign".equals(n.get("method").getAsString())) {
				notice = n;
			}
		}
		// The notice the student would open carries the new session's number.
		assertEquals("3", notice.getAsJsonObject("data").get("signId").getAsString());
		// The student's sign is sent straight to the server with empty coordinates, fitting a
		// session opened without a place.
		try (InputStream in = new URL("http://c.school.example/Mobile/Index/courseSignInAction?mid=2&oauth_token=tok-student&courseId=1&classId=1&number=3"
				+ "&userId=2&status=signIn&userType=student&latitude=&longitude=").openStream()) {
			in.readAllBytes();
		}
		// The teacher's screen picks the new sign up and shows one signed student.
		Ui.waitUntil(() -> text(manage, R.id.signed_num_tx).equals("已签到 1 人"));
		// stop: the session is over on the server, and the home list is asked to refresh
		manage.findViewById(R.id.rl_sign).performClick();
		Ui.waitUntil(() -> "closed".equals(session("3").get("status").getAsString()));
		Ui.waitUntil(() -> !SignManageActivityNew.isSigning);
		// On stop the screen sets result code 1000, the code its caller reads as a request to
		// refresh the home list.
		assertEquals(1000, shadowOf(manage).getResultCode());
	}

	/** The teacher's sign-in screen -> 点名记录, once loaded. */
	private Activity signRecords() throws Exception {
		Activity manage = teacherSignScreen();
		// The right-hand button opens the roll-call records.
		manage.findViewById(R.id.rightText).performClick();
		final Activity records = Ui.next(manage);
		// Both conditions are needed: the loading layout hidden and an adapter set on the inner
		// list.
		Ui.waitUntil(() -> records.findViewById(R.id.jiazai_layout).getVisibility() == View.GONE
				&& ((PullToRefreshListView) records.findViewById(R.id.pullListView)).getRefreshableView().getAdapter() != null);
		return records;
	}

	@Test
	public void teacherViewsRollCallRecordsByDateRange() throws Exception {
		server = StubServer.start();
		clock();
		final Activity records = signRecords();
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.pullListView)).getRefreshableView();
		// two days, one session each, as the server holds them
		assertEquals(4, adapter(list).getCount());
		// Rows 1 and 3 are session rows; each must show its session's end time, formatted the way
		// the screen formats it.
		assertTrue(rows(list).get(1).contains(DateUtil.getHour_Second(Long.valueOf(session("2").get("etm").getAsString()))));
		assertTrue(rows(list).get(3).contains(DateUtil.getHour_Second(Long.valueOf(session("1").get("etm").getAsString()))));
		assertEquals("总次数   2", text(records, R.id.signRecod_totalNum));
		// the last month holds none of them
		records.findViewById(R.id.signTime_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.nearOneMouth).performClick();
		// No seeded session falls in the last month, so the empty layout appears with its message.
		Ui.waitUntil(() -> records.findViewById(R.id.no_info_layout).getVisibility() == View.VISIBLE);
		assertEquals("没有点名记录", text(records, R.id.no_info_text));
		Ui.assertOverHttps(server, "getSignRecordListInTeacherAction");
	}

	@Test
	public void teacherDeletesARollCallRecord() throws Exception {
		server = StubServer.start();
		clock();
		final Activity records = signRecords();
		final ListView list = ((PullToRefreshListView) records.findViewById(R.id.pullListView)).getRefreshableView();
		// Row 1 is session 2; a long press on it asks for confirmation to delete.
		adapter(list).getView(1, null, list).findViewById(R.id.signRecord_numLay).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The count drops from 4 to 2 because the day's date row goes together with its only
		// session.
		Ui.waitUntil(() -> adapter(list).getCount() == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The session is gone from the store, not just from the list.
		assertEquals(null, session("2"));
		assertEquals("总次数   1", text(records, R.id.signRecod_totalNum));
	}

	@Test
	public void teacherTogglesAStudentAndTheLogShowsIt() throws Exception {
		server = StubServer.start();
		clock();
		final Activity records = signRecords();
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.pullListView)).getRefreshableView();
		// Row 3 is session 1, whose detail lists the one signed student.
		adapter(list).getView(3, null, list).findViewById(R.id.signRecord_numLay).performClick();
		final Activity detail = Ui.next(records);
		final ListView students = ((PullToRefreshListView) detail.findViewById(R.id.pullListView)).getRefreshableView();
		Ui.waitUntil(() -> students.getAdapter() != null && adapter(students).getCount() == 1);
		assertTrue(rows(students).get(0).contains("李同学"));
		// the signed student is taken off
		adapter(students).getView(0, null, students).findViewById(R.id.signDetails_type).performClick();
		Ui.waitUntil(() -> record("1", "2") == null && adapter(students).getCount() == 0);
		assertEquals(detail.getString(R.string.changed_sign_info), ShadowToast.getTextOfLatestToast());
		// the session's log shows the change
		detail.findViewById(R.id.rightText).performClick();
		Activity log = Ui.next(detail);
		final ListView logs = ((PullToRefreshListView) log.findViewById(R.id.pullListView)).getRefreshableView();
		// Two log rows are awaited; row 0 holds the cancel just made.
		Ui.waitUntil(() -> logs.getAdapter() != null && adapter(logs).getCount() == 2);
		assertTrue(rows(logs).get(0), rows(logs).get(0).contains("王老师取消了李同学的签到"));
		Ui.assertOverHttps(server, "getOperationDetaiListInTeacherAction", "getSignInMemberListAction");
	}

	@Test
	public void teacherPublishesHomeworkAndItsAnswers() throws Exception {
		server = StubServer.start();
		clock();
		// A main screen must exist for Ui.logIn to log the teacher in.
		Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup();
		Ui.logIn("teacher", "teacher123");
		// as the home screen's class row opens it (long press -> 作业)
		final Activity work = Robolectric.buildActivity(WorkManageActivity.class, new Intent().putExtra("courseId", 1)
				.putExtra("classId", 1).putExtra("publicCourse", "0")).setup().get();
		final ListView list = (ListView) work.findViewById(R.id.course_listview);
		Ui.waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, adapter(list).getCount());
		assertTrue(rows(list).get(0).contains("开学摸底作业") && rows(list).get(1).contains("第二章课后作业"));
		// the published one shows its answer and score buttons, not the publish button; the other the reverse
		assertTrue(rows(list).get(0).contains("公布答案") && !rows(list).get(0).contains("发布作业"));
		assertTrue(rows(list).get(1).contains("发布作业") && !rows(list).get(1).contains("查看成绩"));
		// Publishing test 2 sets its release flag in the store; the next tap sets test 1's show
		// flag.
		adapter(list).getView(1, null, list).findViewById(R.id.public_item).performClick();
		Ui.waitUntil(() -> "1".equals(server.store.find("class_tests", "id", "2").get("release").getAsString()));
		adapter(list).getView(0, null, list).findViewById(R.id.public_answer).performClick();
		Ui.waitUntil(() -> "1".equals(server.store.find("class_tests", "id", "1").get("show").getAsString()));
		// a paper added to the class shows in the list, not yet published
		work.findViewById(R.id.rightText).performClick();
		// The add screen is built from the intent work started, since Robolectric starts no
		// activity by itself.
		ShadowActivity.IntentForResult open = shadowOf(work).getNextStartedActivityForResult();
		final Activity add = Robolectric.buildActivity(AddWorkActivity.class, open.intent).setup().get();
		final ListView papers = (ListView) add.findViewById(R.id.course_listview);
		Ui.waitUntil(() -> papers.getAdapter() != null);
		assertTrue(rows(papers).get(0).contains("第一章课后作业"));
		adapter(papers).getView(0, null, papers).findViewById(R.id.add_work).performClick();
		// the row turns "already added" when the app has the server's answer (a later toast may come from the publish above)
		Ui.waitUntil(() -> !adapter(papers).getView(0, null, papers).findViewById(R.id.add_work).isEnabled());
		// One paper added makes five class tests in the store.
		assertEquals(5, server.store.table("class_tests").size());
		add.findViewById(R.id.leftImage).performClick();
		// The add screen's result code is handed back to the work screen by hand, which then
		// reloads and shows three rows.
		shadowOf(work).receiveResult(open.intent, shadowOf(add).getResultCode(), null);
		Ui.waitUntil(() -> adapter(list).getCount() == 3);
		assertTrue(rows(list).get(2).contains("第一章课后作业"));
		Ui.assertOverHttps(server, "selectTestPaperAction");
	}

	@Test
	public void aCloudAccountGetsItsOwnLocalAccount() throws Exception {
		server = StubServer.start();
		clock();
		Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup();
		// The login screen is built directly, with a main screen behind it.
		Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("from", "mainActivity")).setup().get();
		login.findViewById(R.id.yun_login).performClick();
		final Activity yun = Ui.next(login);
		((EditText) yun.findViewById(R.id.et_yun_account)).setText("newcomer@yun");
		((EditText) yun.findViewById(R.id.et_yun_password)).setText("yun-new");
		yun.findViewById(R.id.btn_yun_login).performClick();
		final Activity create = Ui.next(yun);
		// The new local account is created through the confirm dialog that follows the submit tap.
		create.findViewById(R.id.btn_login_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.make_sure).performClick();
		Ui.waitUntil(() -> create.isFinishing());
		// Result code 2 is what the create screen sets once the account is made and bound.
		assertEquals(2, shadowOf(create).getResultCode());
		// The cloud user with id 103 is the one just used; its mid leads to the local user it is
		// bound to.
		JsonObject bound = server.store.find("center_users", "id", "103");
		JsonObject local = server.store.find("users", "mid", bound.get("mid").getAsString());
		assertEquals("新同学", local.get("nickname").getAsString());
		// The app's stored uid is the new local user's mid, so that user is now logged in.
		assertEquals(Integer.parseInt(local.get("mid").getAsString()), new PublicUtils(create).getUid());
	}

	@Test
	public void teacherPicksTheSignPlaceOnTheMap() throws Exception {
		server = StubServer.start();
		clock();
		final Activity manage = teacherSignScreen();
		device();
		manage.findViewById(R.id.sign_location_tx).performClick();
		ShadowActivity.IntentForResult open = shadowOf(manage).getNextStartedActivityForResult();
		// The map screen is built from the intent the sign-in screen started, and its result
		// handed back by hand further down.
		final Activity map = Robolectric.buildActivity(MapLocationAct.class, open.intent).setup().get();
		// the screen gets the device's fix and the places around it: the address first, then the places within 200 m, nearest first
		final ListView list = (ListView) map.findViewById(R.id.list);
		// The list stays hidden until a fix and the places around it are in, so its visibility is
		// polled while fixes are sent.
		waitAt(39.9042, 116.4074, () -> list.getVisibility() == View.VISIBLE);
		List<String> places = rows(list);
		assertEquals(3, places.size());
		assertTrue(places.get(0).contains("北京市东城区正义路2号"));
		assertTrue(places.get(1).contains("第一教学楼"));
		assertTrue(places.get(2).contains("图书馆"));
		// the teacher picks the library
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(MapLocationAct.RESULTCODE_SIGNMANAGE, shadowOf(map).getResultCode());
		shadowOf(manage).receiveResult(open.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		// The place label shows the chosen place's address.
		assertEquals("签到地点: 北京市东城区东交民巷27号", text(manage, R.id.sign_location_tx));
		// the session started now holds that place
		manage.findViewById(R.id.rl_sign).performClick();
		Ui.waitUntil(() -> session("3") != null);
		// The session records the library's coordinates, not the device's fix.
		assertEquals("39.9048", session("3").get("latitude").getAsString());
		assertEquals("116.415", session("3").get("longitude").getAsString());
	}

	// ---- error paths and rules the jobs rest on ----

	@Test
	public void aFixFarFromEveryPlaceFindsNoSignPlace() throws Exception {
		server = StubServer.start();
		// No clock() call here; only the map screen and the fix matter.
		device();
		final Activity map = Robolectric.buildActivity(MapLocationAct.class).setup().get();
		// The fix is far from every seeded place, so the screen shows its failure toast and keeps
		// the list hidden.
		waitAt(31.2304, 121.4737, () -> ShadowToast.showedToast(map.getString(R.string.get_location_fail)));
		assertEquals(View.GONE, map.findViewById(R.id.list).getVisibility());
	}

	@Test
	public void studentSeesThatTheTeacherHasNotStartedASession() throws Exception {
		server = StubServer.start();
		clock();
		Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup();
		Ui.logIn("student", "student123");
		// class 2 has never had a sign-in session
		final Activity sign = Robolectric.buildActivity(Sign_Student_Activity_New.class, new Intent().putExtra("courseId", "2")
				.putExtra("classId", "2").putExtra("status", "signIn").putExtra("publicCourse", "0")).setup().get();
		Ui.waitUntil(() -> text(sign, R.id.sign_status_text).equals(sign.getString(R.string.no_start_sign)));
		// a tap signs nothing
		device();
		sign.findViewById(R.id.sign_begin_iv).performClick();
		// An always-true wait gives work started by the tap one pass before the store is counted.
		Ui.waitUntil(() -> true);
		// The records table still holds its two seeded rows, so the tap sent nothing.
		assertEquals(2, server.store.table("sign_records").size());
	}

	@Test
	public void aSoundThatIsNoSessionNumberIsRefused() throws Exception {
		server = StubServer.start();
		clock();
		final Activity sign = studentOnSignScreen();
		// The heard string holds a character that is no digit, so no session number can be read
		// from it.
		SinVoiceRecognition.hear("3a");
		Ui.waitUntil(() -> sign.getString(R.string.sign_ilegal).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, record("3", "2"));
	}

	@Test
	public void anExpiredLoginOnTheSignScreenLeadsBackToLogin() throws Exception {
		server = StubServer.start();
		clock();
		asTeacher("startSignAction", "courseId=1&classId=1&publicCourse=0&time=10&range=0");
		// Replacing the student's token on the server makes the token the app holds stale, as when
		// the login is used on another phone.
		afterLogin = () -> server.store.find("users", "mid", "2").addProperty("oauth_token", "tok-other-phone");
		final Activity sign = openNotice("onLineSign");
		// A one-element array lets the polling lambda hand back the dialog it finds.
		final AlertDialog[] relogin = new AlertDialog[1];
		Ui.waitUntil(() -> {
			// Every shown dialog is scanned and the last one still showing kept, since other
			// dialogs may have been shown earlier.
			for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing()) {
					relogin[0] = (AlertDialog) d;
				}
			}
			return relogin[0] != null;
		});
		relogin[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The tap posts its work to the main looper, which must run before the started activity
		// can be checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPaperAlreadyInTheClassIsNotAddedTwice() throws Exception {
		server = StubServer.start();
		clock();
		Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup();
		Ui.logIn("teacher", "teacher123");
		// Test 2 is added to the class through the server first, so the app's list already holds
		// it when it loads.
		asTeacher("addClassTestAction", "classId=1&courseId=1&testId=2&type=1&publicCourse=0");
		final Activity add = Robolectric.buildActivity(AddWorkActivity.class, new Intent().putExtra("courseId", 1)
				.putExtra("classId", 1).putExtra("publicCourse", "0")).setup().get();
		final ListView papers = (ListView) add.findViewById(R.id.course_listview);
		Ui.waitUntil(() -> papers.getAdapter() != null);
		adapter(papers).getView(0, null, papers).findViewById(R.id.add_work).performClick();
		// The add is refused with the toast for a paper already in the class.
		Ui.waitUntil(() -> "该试卷已在班级中".equals(ShadowToast.getTextOfLatestToast()));
		// Five rows, as after the single server-side add: the tap added nothing.
		assertEquals(5, server.store.table("class_tests").size());
	}
}
