/*
 * Robolectric tests that drive the account screens of the app, including registration, password
 * reset, cloud login, profile, balance and recharge, orders, downloads and settings, by building
 * activities, typing into and clicking their views, and then checking both what the screens show
 * and what the StubServer's store holds. Each test starts its own server. The helpers do what
 * Android would do between screens: open builds the activity that was started for a result from
 * its recorded intent, back hands the child's result code and intent to the opener, and loggedIn
 * chains these through the login screen. Clicks idle the main looper so work the app posts runs
 * before the next check.
 */
package com.coder.kzxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;

import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.StubServer;

/** The jobs of the start/account area, each run through the app's screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Started afresh by each test; its store is read to check what the app changed on the server
	 * and to find codes it sent.
	 */
	private StubServer server;

	// ---- helpers ----

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void type(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	/**
	 * The main looper is idled after the click so anything the listener posted has run before the
	 * test looks at the screen.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void until(Callable<Boolean> c) throws Exception {
		Ui.waitUntil(c);
	}

	/** The screen the activity opened for a result, started with that intent. */
	private static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
		// A one-element array lets the lambda store the intent it finds.
		final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		until(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		// Fails early when a different screen than expected was started.
		assertEquals(cls.getName(), next[0].intent.getComponent().getClassName());
		// The child is built with the recorded intent so its extras reach it; setup takes it
		// through create, start and resume.
		T a = Robolectric.buildActivity(cls, next[0].intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Callers read this right after open, before another open overwrites it, and later pass it
		// to back.
		lastIntent = next[0].intent;
		return a;
	}

	private static Intent lastIntent;

	/** Hands the finished child's result back to its opener, as Android does. */
	private static void back(Activity from, Intent opened, Activity child) {
		// Robolectric matches the intent to the opener's request and calls its onActivityResult
		// with the child's code and data.
		shadowOf(from).receiveResult(opened, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main screen on its "me" tab, as the start opens it. */
	private static Activity meTab() {
		// The "from" extra is the one the app's start passes; tab_rb_4 selects the me tab.
		Activity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup().get();
		click(main, R.id.tab_rb_4);
		return main;
	}

	private static View me(Activity main) {
		// "android:switcher:<pager id>:<index>" is the tag FragmentPagerAdapter gives its pages,
		// and index 3 is the fourth page, the one tab_rb_4 shows.
		return ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":3").getView();
	}

	/** The login screen, opened from the me tab's login text. */
	private static Activity loginScreen() throws Exception {
		Activity main = meTab();
		me(main).findViewById(R.id.me_my_loginId).performClick();
		return open(main, LoginActivity.class);
	}

	/** The main screen on its me tab, logged in there as the given user (login screen opened from the tab). */
	private Activity loggedIn(String account, String password) throws Exception {
		Activity main = meTab();
		me(main).findViewById(R.id.me_my_loginId).performClick();
		final Activity login = open(main, LoginActivity.class);
		// Saved before anything else is opened, because the next open would replace it.
		Intent opened = lastIntent;
		type(login, R.id.et_login_email, account);
		type(login, R.id.et_login_password, password);
		click(login, R.id.btn_login_submit);
		// The result is handed back only once login has finished, so the code and data it set are
		// final.
		until(() -> login.isFinishing());
		back(main, opened, login);
		return main;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Finishes a screen with its back arrow and hands its result to the opener. */
	private static void leave(Activity from, Intent opened, Activity child, int backId) {
		click(child, backId);
		back(from, opened, child);
	}

	/** Clicks the view showing exactly this text (buttons of dialogs built in code). */
	private static void clickText(View root, String label) {
		View v = withText(root, label);
		assertNotNull("no view shows " + label, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View withText(View v, String label) {
		// Depth-first search that returns the root itself if it matches, and otherwise the first
		// match in child order, or null.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = withText(((android.view.ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The user scrolls the list to its end (the list's scroll listener sees it come to rest there). */
	private static void scrollToEnd(android.widget.AbsListView list) throws Exception {
		// Robolectric does no real layout, so after selecting the last row the list is measured
		// and laid out at 480 by 800 for getLastVisiblePosition to reflect the selection.
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		// setSelection does not report a scroll state, so the list's private listener field is
		// read by reflection and told the scroll came to rest at the end, which is what starts
		// loading the next page.
		java.lang.reflect.Field f = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((android.widget.AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list,
				android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** What the payment service does after a real payment: it tells the server (the callbackUrl). */
	private static void paymentServiceNotifies(String sn) throws Exception {
		// A plain HTTP request to the server's notify action, carrying a success status and the
		// order number; the server must answer 200.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://api.example/Mobile/Index/alipayNotifyAction?trade_status=TRADE_SUCCESS&out_trade_no=" + sn).openConnection();
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	private static android.app.Dialog dialog() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	private PublicUtils pu() {
		return new PublicUtils(RuntimeEnvironment.getApplication());
	}

	/** The code the server sent to a phone or mailbox (the user reads it from the message). */
	private String codeFor(String target) throws Exception {
		// Waits until the server has stored a code for this target, then returns that record's
		// "code" value.
		until(() -> server.store.find("codes", "target", target) != null);
		return server.store.find("codes", "target", target).get("code").getAsString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// ---- the phone and the download code ----

	/** The phone: storage mounted with room to spare, on wifi or on mobile data. */
	private static void phone(int networkType) throws Exception {
		// a fresh process: no download manager left from an earlier test's application
		java.lang.reflect.Field manager = com.coder.kzxt.download.DownloadService.class.getDeclaredField("downloadManager");
		// The static field outlives a test in the same JVM, so it is cleared before each use.
		manager.setAccessible(true);
		manager.set(null, null);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// External storage gets 1000000 blocks, 500000 of them free and available.
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		network(networkType);
	}

	private static void network(int type) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Makes the given network type the active, connected network.
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true, android.net.NetworkInfo.State.CONNECTED));
	}

	/** What the course catalogue hands the batch download screen: the course's chapters and their videos from the server. */
	private Intent batchDownloadOf(String courseId) {
		// These static lists are shared by every test, so they are emptied before being filled for
		// this course.
		com.coder.kzxt.utils.DownloadData.groupList.clear();
		com.coder.kzxt.utils.DownloadData.childList.clear();
		// Each chapter of the course adds one group map and, at the same index in childList, the
		// list of its video lessons; lessons of any other type are left out.
		for (JsonObject ch : server.store.table("chapters")) {
			if (!ch.get("courseId").getAsString().equals(courseId)) {
				continue;
			}
			java.util.HashMap<String, String> group = new java.util.HashMap<String, String>();
			group.put("tid", ch.get("id").getAsString());
			group.put("taskname", ch.get("title").getAsString());
			java.util.ArrayList<java.util.HashMap<String, String>> videos = new java.util.ArrayList<java.util.HashMap<String, String>>();
			for (JsonObject l : server.store.table("lessons")) {
				if (l.get("chapterId").getAsString().equals(group.get("tid")) && l.get("type").getAsString().equals("video")) {
					java.util.HashMap<String, String> v = new java.util.HashMap<String, String>();
					v.put("id", l.get("id").getAsString());
					v.put("tid", group.get("tid"));
					// tid and randid both carry the chapter id, and the media address serves as
					// both the play and download address.
					v.put("randid", group.get("tid"));
					v.put("sort", l.get("number").getAsString());
					v.put("pic", "");
					v.put("taskname", group.get("taskname"));
					v.put("name", l.get("title").getAsString());
					v.put("url_content", l.get("mediaUri").getAsString());
					v.put("downUrl", l.get("mediaUri").getAsString());
					videos.add(v);
				}
			}
			com.coder.kzxt.utils.DownloadData.groupList.add(group);
			com.coder.kzxt.utils.DownloadData.childList.add(videos);
		}
		JsonObject course = server.store.find("courses", "id", courseId);
		// The course id, its title from the store and a picture path built from the id are the
		// extras the batch screen reads.
		return new Intent(RuntimeEnvironment.getApplication(), com.coder.wyzc.activity.VideoView_Download_Activity.class)
				.putExtra("treeid", courseId).putExtra("tree_name", course.get("title").getAsString())
				.putExtra("treepicture", "img/" + courseId + ".jpg");
	}

	/** Android creates the service the app started (Robolectric only records the start). */
	private static void androidCreatesStartedService() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(started);
		// The service is built with the recorded intent and taken through create and
		// onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(com.coder.kzxt.download.DownloadService.class, started).create().startCommand(0, 1);
	}

	/** The download records the app's download code keeps (DataBaseDao), by video id. */
	private static java.util.Map<String, java.util.HashMap<String, String>> downloads(String courseId) {
		// A TreeMap keyed by video id lets tests look a record up by id; two rows with the same id
		// would leave only the last.
		java.util.Map<String, java.util.HashMap<String, String>> m = new java.util.TreeMap<String, java.util.HashMap<String, String>>();
		for (java.util.HashMap<String, String> row : com.coder.kzxt.db.DataBaseDao.getInstance(RuntimeEnvironment.getApplication()).query_All_videoId(courseId)) {
			m.put(row.get("id"), row);
		}
		return m;
	}

	/** A plain screen holding one fragment, as the old gold centre held its pages (its host screen is not in the build). */
	private static <F extends android.support.v4.app.Fragment> F hosted(F fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment goes into the host's content view; idling runs the commit so getView is
		// ready on return.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment;
	}

	/** The rows of a list without its header and footer views. */
	private static android.widget.ListAdapter rows(android.widget.ListView list) {
		android.widget.ListAdapter a = list.getAdapter();
		// Unwraps a header-and-footer adapter so positions count only the data rows.
		return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int countOfType(android.widget.ListAdapter a, int type) {
		int n = 0;
		for (int i = 0; i < a.getCount(); i++) {
			// Counts the rows whose view type equals the given type.
			n += a.getItemViewType(i) == type ? 1 : 0;
		}
		return n;
	}

	// ---- register ----

	@Test
	public void registerWithPhoneCodeCreatesTheAccountAndLogsIn() throws Exception {
		server = StubServer.start();
		Activity login = loginScreen();
		click(login, R.id.register);
		final Activity reg = open(login, com.coder.kzxt.activity.RegisterPhoneActivity.class);
		Intent regIntent = lastIntent;
		type(reg, R.id.register_getphonetext_inputphonenumber, "13900000009");
		click(reg, R.id.register_getphonetext_button);
		// The code is read from the server's store, as the user would read it from the message.
		type(reg, R.id.register_getphonetextnumber_inputnumber, codeFor("13900000009"));
		type(reg, R.id.register_getphoneperson_inputname, "新来的同学");
		type(reg, R.id.register_getphonepassword_inputpassword, "secret99");
		((CheckBox) reg.findViewById(R.id.cb_register_agree)).setChecked(true);
		click(reg, R.id.btn_register_submit);
		until(() -> reg.isFinishing());
		back(login, regIntent, reg);
		assertTrue(login.isFinishing());
		// Registration closes the login screen as well, with result code 2.
		assertEquals(2, shadowOf(login).getResultCode());

		JsonObject u = server.store.find("users", "mobile", "13900000009");
		assertEquals("新来的同学", u.get("nickname").getAsString());
		assertEquals("secret99", u.get("password").getAsString());
		assertEquals("新来的同学", pu().getUname());
		assertFalse(pu().getIsLogin().isEmpty());
	}

	// ---- forgot password ----

	@Test
	public void forgotPasswordByPhoneSetsANewPassword() throws Exception {
		server = StubServer.start();
		Activity login = loginScreen();
		// A wrong password is typed first so the test can check the field is emptied on return.
		type(login, R.id.et_login_password, "wrong");
		click(login, R.id.forget_password);
		final Activity forgot = open(login, com.coder.kzxt.activity.LoginPhoneFirstActivity.class);
		Intent forgotIntent = lastIntent;
		type(forgot, R.id.forgot_account, "13800000002");
		click(forgot, R.id.forgot_get_code);
		type(forgot, R.id.forgot_code, codeFor("13800000002"));
		type(forgot, R.id.forgot_password, "newpass1");
		type(forgot, R.id.forgot_password_again, "newpass1");
		click(forgot, R.id.forgot_submit);
		until(() -> forgot.isFinishing());
		back(login, forgotIntent, forgot);
		// Coming back from the reset screen clears the login screen's password field.
		assertEquals("", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
		assertEquals("newpass1", server.store.find("users", "mid", "2").get("password").getAsString());

		Ui.logIn("student", "newpass1");
		assertEquals("李同学", pu().getUname());
	}

	// ---- cloud login ----

	@Test
	public void cloudLoginOfALinkedAccountLogsInAsThatUser() throws Exception {
		server = StubServer.start();
		Activity login = loginScreen();
		click(login, R.id.yun_login);
		final Activity yun = open(login, com.coder.kzxt.activity.YunLoginActivity.class);
		Intent yunIntent = lastIntent;
		type(yun, R.id.et_yun_account, "teacher@yun");
		type(yun, R.id.et_yun_password, "yun-teacher");
		click(yun, R.id.btn_yun_login);
		until(() -> yun.isFinishing());
		back(login, yunIntent, yun);
		assertEquals(2, shadowOf(login).getResultCode());
		assertEquals("王老师", pu().getUname());
		// The linked cloud account logs in as user 1 with user type 2.
		assertEquals(1, pu().getUid());
		assertEquals(2, pu().getUserType());
	}

	// ---- view / edit profile ----

	@Test
	public void profileShowsTheServerUserAndSavesSignatureAndSex() throws Exception {
		server = StubServer.start();
		Activity main = loggedIn("student", "student123");
		me(main).findViewById(R.id.user_img_picture).performClick();
		final Activity info = open(main, com.coder.kzxt.activity.User_Info_Activity.class);
		Intent opened = lastIntent;
		// The student number appearing shows that the profile has loaded from the server.
		until(() -> text(info, R.id.et_setting_user_stuid_content).equals("20230101"));
		assertEquals("好好学习，天天向上", text(info, R.id.iv_setting_signature));
		assertEquals("13800000002", text(info, R.id.iv_setting_username_phone_arrow));
		assertTrue(((android.widget.RadioButton) info.findViewById(R.id.rb_setting_sex_female)).isChecked());

		type(info, R.id.iv_setting_signature, "天天练习口语");
		((android.widget.RadioButton) info.findViewById(R.id.rb_setting_sex_male)).setChecked(true);
		click(info, R.id.rightText);
		until(() -> info.getString(R.string.edit_change_success).equals(toast()));
		JsonObject u = server.store.find("users", "mid", "2");
		assertEquals("天天练习口语", u.get("signature").getAsString());
		assertEquals("male", u.get("sex").getAsString());
		Ui.assertOverHttps(server, "setUserFaceAction", "setUserInfoAction");

		leave(main, opened, info, R.id.leftImage);
		// After leaving the profile, the new signature is also kept locally and the me tab shows
		// the user's name.
		assertEquals("天天练习口语", pu().getMotto());
		assertEquals("李同学", text(me(main), R.id.user_img_name));
	}

	@Test
	public void aLongSignatureIsSavedWholeWhenOnlyTheSexChanges() throws Exception {
		server = StubServer.start();
		String motto = "每天进步一点点，坚持下去就会看到很大的不同和收获";
		// A long signature is put into the store before login; only the sex is changed, and the
		// server must still hold the whole signature afterwards.
		server.store.find("users", "mid", "2").addProperty("signature", motto);
		Activity main = loggedIn("student", "student123");
		me(main).findViewById(R.id.user_img_picture).performClick();
		final Activity info = open(main, com.coder.kzxt.activity.User_Info_Activity.class);
		until(() -> text(info, R.id.et_setting_user_stuid_content).equals("20230101"));
		((android.widget.RadioButton) info.findViewById(R.id.rb_setting_sex_male)).setChecked(true);
		click(info, R.id.rightText);
		until(() -> "male".equals(server.store.find("users", "mid", "2").get("sex").getAsString()));
		assertEquals(motto, server.store.find("users", "mid", "2").get("signature").getAsString());
	}

	// ---- change phone number ----

	@Test
	public void changePhoneNeedsTheCodeTheServerSent() throws Exception {
		server = StubServer.start();
		Activity main = loggedIn("student", "student123");
		me(main).findViewById(R.id.user_img_picture).performClick();
		final Activity info = open(main, com.coder.kzxt.activity.User_Info_Activity.class);
		until(() -> text(info, R.id.et_setting_user_stuid_content).equals("20230101"));
		click(info, R.id.setting_middle_three_version_layout);
		final Activity phone = open(info, com.coder.kzxt.activity.ChangePhoneNumberActivity.class);
		Intent opened = lastIntent;
		type(phone, R.id.et_changePhoneNumber_getphonenumber, "13912345678");
		click(phone, R.id.tv_changePhoneNumber_getphonenumber_button);
		String code = codeFor("13912345678");

		// The wrong code is chosen to differ from the real one: "222222" if the real code is
		// "111111", and "111111" otherwise.
		type(phone, R.id.et_changePhoneNumber_refer, code.equals("111111") ? "222222" : "111111");
		click(phone, R.id.tv_changePhoneNumbe_referbutton);
		until(() -> "验证码错误".equals(toast()));
		// A refused code leaves the stored phone number unchanged.
		assertEquals("13800000002", server.store.find("users", "mid", "2").get("mobile").getAsString());

		type(phone, R.id.et_changePhoneNumber_refer, code);
		click(phone, R.id.tv_changePhoneNumbe_referbutton);
		until(() -> phone.isFinishing());
		assertEquals("13912345678", server.store.find("users", "mid", "2").get("mobile").getAsString());
		back(info, opened, phone);
		assertEquals("13912345678", text(info, R.id.iv_setting_username_phone_arrow));
	}

	// ---- change email ----

	@Test
	public void changeEmailChecksTheFormatAndTheCode() throws Exception {
		server = StubServer.start();
		Activity main = loggedIn("teacher", "teacher123");
		me(main).findViewById(R.id.user_img_picture).performClick();
		final Activity info = open(main, com.coder.kzxt.activity.User_Info_Activity.class);
		until(() -> text(info, R.id.et_setting_user_stuid_content).equals("T2001"));
		click(info, R.id.setting_middle_four_suggest_layout);
		final Activity mail = open(info, com.coder.kzxt.activity.ChangeEmailActivity.class);
		Intent opened = lastIntent;
		type(mail, R.id.et_changeEmailNumber_getEmailNumber, "not-an-email");
		click(mail, R.id.tv_changeEmailNumber_getEmailNumber_button);
		// An address in the wrong format is marked on the field, and the server stores no code for
		// it.
		assertNotNull(((EditText) mail.findViewById(R.id.et_changeEmailNumber_getEmailNumber)).getError());
		assertNull(server.store.find("codes", "target", "not-an-email"));

		type(mail, R.id.et_changeEmailNumber_getEmailNumber, "wang@school.example");
		click(mail, R.id.tv_changeEmailNumber_getEmailNumber_button);
		type(mail, R.id.et_changeEmailNumber_refer, codeFor("wang@school.example"));
		click(mail, R.id.tv_changePhoneNumbe_referbutton);
		until(() -> mail.isFinishing());
		back(info, opened, mail);
		// The server holds the new address and the profile shows it after the change screen
		// returns.
		assertEquals("wang@school.example", server.store.find("users", "mid", "1").get("email").getAsString());
		assertEquals("wang@school.example", text(info, R.id.iv_setting_username_arrow));
	}

	// ---- feedback ----

	@Test
	public void feedbackIsStoredForTheUser() throws Exception {
		server = StubServer.start();
		Activity main = loggedIn("student", "student123");
		click(main, R.id.sliding_my_feedback_layout);
		final Activity suggest = Ui.next(main);
		click(suggest, R.id.rightText);
		// Sending with no text is refused with a toast.
		assertEquals("请填写您的宝贝建议,谢谢！", toast());

		type(suggest, R.id.et_suggest_content, "希望增加离线下载的提醒");
		click(suggest, R.id.rightText);
		until(() -> "感谢您的反馈，我们会尽快处理".equals(toast()));
		JsonObject f = server.store.find("feedbacks", "content", "希望增加离线下载的提醒");
		assertEquals("2", f.get("mid").getAsString());
		// After sending, the server holds the feedback under user 2 and the text field is empty.
		assertEquals("", text(suggest, R.id.et_suggest_content));
	}

	// ---- settings and logout; check for update ----

	@Test
	public void settingsKeepTheDownloadFlagAndLogOut() throws Exception {
		server = StubServer.start();
		Activity main = loggedIn("student", "student123");
		click(main, R.id.sliding_my_set_layout);
		Activity set = open(main, com.coder.kzxt.activity.SettingActivity.class);
		Intent opened = lastIntent;
		assertEquals("李同学", text(set, R.id.tv_setting_user_name));
		((CheckBox) set.findViewById(R.id.public_check)).performClick();
		// Ticking the box stores the download flag as "1".
		assertEquals("1", pu().getDownloadFlag());

		click(set, R.id.setting_middle_second_version_layout);
		// Waits until the update dialog with its content text is showing.
		until(() -> dialog() != null && dialog().findViewById(R.id.content_text) != null);
		assertEquals("更新内容：1. 新增充值记录\n2. 优化视频下载", ((TextView) dialog().findViewById(R.id.content_text)).getText().toString());
		dialog().dismiss();

		click(set, R.id.tv_setting_logout_title);
		android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// The logout confirmation is accepted with its positive button.
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(set.isFinishing());
		back(main, opened, set);
		// After logout the me tab shows the login and register area instead of the user area.
		assertEquals(View.VISIBLE, me(main).findViewById(R.id.user_img_loginregistion).getVisibility());
		assertEquals(View.GONE, me(main).findViewById(R.id.user_img_layout).getVisibility());

		Activity again = Robolectric.buildActivity(com.coder.kzxt.activity.SettingActivity.class).setup().get();
		// A new settings screen shows the flag still ticked, so it outlives the logout.
		assertTrue(((CheckBox) again.findViewById(R.id.public_check)).isChecked());
	}

	// ---- balance and recharge ----

	@Test
	public void rechargeCreatesAnOrderThatTheServerCreditsOnlyWhenPaid() throws Exception {
		server = StubServer.start();
		Activity main = loggedIn("student", "student123");
		click(main, R.id.user_balance);
		final Activity bal = open(main, com.coder.kzxt.activity.My_Balance_Activity.class);
		Intent opened = lastIntent;
		// The balance has loaded once its text contains "20".
		until(() -> text(bal, R.id.balance).contains("20"));

		click(bal, R.id.confirm);
		// Confirming without an amount is refused with the hint toast.
		assertEquals(bal.getString(R.string.input_recharge_money_hint), toast());

		// the payment service answers "not paid": the app cancels its order
		type(bal, R.id.edit, "30");
		click(bal, R.id.confirm);
		until(() -> dialog() != null && dialog().isShowing());
		assertEquals("¥30.00", text(dialog().findViewById(R.id.money).getRootView(), R.id.money));
		assertEquals(3, server.store.table("recharge_orders").size() - 2);
		dialog().findViewById(R.id.ZFBPay).performClick();
		until(() -> bal.getString(R.string.order_form_pay_fail).equals(toast()));
		// The order just created is gone again, leaving four rows.
		until(() -> server.store.table("recharge_orders").size() == 4);
		final long settled = System.currentTimeMillis() + 500; // the app's cancel answer reaches the screen
		until(() -> System.currentTimeMillis() > settled);

		// paid (a test's own call); the payment service then tells the server, and the me tab shows the new balance
		com.coder.alipay.sdk.pay.ZhiFuAlipay.setPaidForTest(true);
		try {
			final android.app.Dialog before = dialog();
			type(bal, R.id.edit, "50");
			click(bal, R.id.confirm);
			// Waits for a new dialog, not the one left from the first attempt.
			until(() -> dialog() != before && dialog().isShowing());
			dialog().findViewById(R.id.ZFBPay).performClick();
			until(() -> bal.getString(R.string.order_form_pay_success).equals(toast()));
		} finally {
			com.coder.alipay.sdk.pay.ZhiFuAlipay.setPaidForTest(false);
		}
		JsonObject order = server.store.table("recharge_orders").get(4);
		// The new order, the fifth row, is still "created" after the app reports payment; only the
		// notify below credits it.
		assertEquals("created", order.get("status").getAsString());
		paymentServiceNotifies(order.get("sn").getAsString());
		// 20.00 before plus the 50 paid gives 70.00.
		assertEquals("70.00", server.store.find("wallets", "mid", "2").get("cash").getAsString());

		leave(main, opened, bal, R.id.leftImage);
		// The me tab shows the new balance once the balance screen returns.
		until(() -> text(me(main), R.id.user_balance_text).endsWith("70.00"));
	}

	// ---- recharge history ----

	@Test
	public void rechargeHistoryListsOrdersAndCancelsAnUnpaidOne() throws Exception {
		server = StubServer.start();
		for (int i = 0; i < 10; i++) { // ten older paid orders: 12 in all, 10 a page
			JsonObject o = server.store.find("recharge_orders", "sn", "CZ20240601001").deepCopy();
			o.addProperty("sn", "CZ2024050" + i);
			// Each copy is one second older than the previous, so the copy made last, CZ20240509,
			// is the oldest.
			o.addProperty("createdTime", String.valueOf(1717000000 - i));
			server.store.insert("recharge_orders", o);
		}
		Activity main = loggedIn("student", "student123");
		click(main, R.id.user_balance);
		final Activity bal = open(main, com.coder.kzxt.activity.My_Balance_Activity.class);
		click(bal, R.id.rightText);
		final Activity hist = open(bal, com.coder.kzxt.activity.BalanceChargeHistoryAct.class);
		final View pull = hist.findViewById(R.id.pullListView);
		final android.widget.ListView list = ((com.coder.kzxt.pullrefresh.PullToRefreshListView) pull).getRefreshableView();
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		scrollToEnd(list);
		// The second page adds the remaining two orders, 12 in all, and the last row is the oldest
		// copy.
		until(() -> list.getAdapter().getCount() == 12);
		assertEquals("CZ20240509", text(list.getAdapter().getView(11, null, list), R.id.chargeNumber));
		scrollToEnd(list); // the last page: nothing more loads, and the footer does not stay loading
		assertFalse(Ui.describe(pull, "").contains("正在加载"));

		// The first row is the newest order, the one still waiting for payment.
		View unpaid = list.getAdapter().getView(0, null, list);
		assertEquals("CZ20240603002", text(unpaid, R.id.chargeNumber));
		assertEquals(hist.getString(R.string.waitpay), text(unpaid, R.id.chargeStatus));
		View paid = list.getAdapter().getView(1, null, list);
		assertEquals(hist.getString(R.string.payperfect), text(paid, R.id.chargeStatus));
		assertEquals("¥ 20.00", text(paid, R.id.chargePayMoney));
		assertFalse(Ui.describe(paid, "").contains("去支付")); // a paid order has no pay button
		assertTrue(Ui.describe(unpaid, "").contains("去支付"));

		// paying through the stand-in: not paid, the order stays unpaid
		unpaid.findViewById(R.id.pay).performClick();
		until(() -> hist.getString(R.string.order_form_pay_fail).equals(toast()));
		// A failed payment leaves the order "created" on the server.
		assertEquals("created", server.store.find("recharge_orders", "sn", "CZ20240603002").get("status").getAsString());

		unpaid.findViewById(R.id.cancle).performClick();
		// The cancel asks for confirmation, which is given with 确定.
		clickText(dialog().getWindow().getDecorView(), "确定");
		until(() -> hist.getString(R.string.delete_success).equals(toast()));
		assertNull(server.store.find("recharge_orders", "sn", "CZ20240603002"));
		// The order is deleted and the list reloads its first page; 11 orders remain, so the next
		// page adds one row.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		scrollToEnd(list);
		until(() -> list.getAdapter().getCount() == 11);
	}

	// ---- gold (coins) log ----

	@Test
	public void coinLogShowsTheServerGoldAndAppendsTheNextPage() throws Exception {
		server = StubServer.start();
		Activity main = loggedIn("student", "student123");
		click(main, R.id.user_coin);
		final Activity coin = open(main, com.coder.kzxt.activity.My_Coin_Activity.class);
		final android.widget.ListView list = ((com.coder.kzxt.pullrefresh.PullToRefreshListView) coin.findViewById(R.id.pullRefresh)).getRefreshableView();
		// The first page holds 10 log entries, and the header shows 10 gold.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertEquals("10", text(coin, R.id.coinOfMy));
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("每日签到", text(newest, R.id.content_text));
		assertEquals("+2", text(newest, R.id.gold_number_text));

		scrollToEnd(list);
		// The next page brings the log to 13 entries.
		until(() -> list.getAdapter().getCount() == 13);
		assertEquals("每日签到", text(list.getAdapter().getView(12, null, list), R.id.content_text));
		assertEquals("+2", text(list.getAdapter().getView(12, null, list), R.id.gold_number_text));
		Ui.assertOverHttps(server, "getMyGoldLogAction");
	}

	// ---- my orders; my services ----

	@Test
	public void ordersArePaidFromTheBalanceOrCancelledAndPaidServicesAreListed() throws Exception {
		server = StubServer.start();
		Activity main = loggedIn("teacher", "teacher123");
		click(main, R.id.sliding_my_order_layout);
		final Activity orders = open(main, com.coder.kzxt.activity.My_Order_Activity.class);
		Intent opened = lastIntent;
		final android.widget.ListView list = ((com.coder.kzxt.pullrefresh.PullToRefreshListView) orders.findViewById(R.id.pullListView)).getRefreshableView();
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("人工智能导论", text(newest, R.id.order_title));
		assertEquals(orders.getString(R.string.waitpay), text(newest, R.id.order_status));

		// The newest order, unpaid, is cancelled; the list drops from 3 rows to 2.
		newest.findViewById(R.id.order_cancel).performClick();
		clickText(dialog().getWindow().getDecorView(), "确定");
		until(() -> orders.getString(R.string.cancel_order_form_success).equals(toast()));
		assertNull(server.store.find("orders", "sn", "KZ20240606003"));
		until(() -> list.getAdapter().getCount() == 2);

		View service = list.getAdapter().getView(0, null, list);
		assertEquals("就业指导服务", text(service, R.id.order_title));
		service.findViewById(R.id.order_pay).performClick();
		until(() -> orders.getString(R.string.order_form_pay_success).equals(toast()));
		assertEquals("paid", server.store.find("orders", "sn", "KZ20240605002").get("status").getAsString());
		// The service order is paid from the balance, leaving the teacher 1.00 in cash.
		assertEquals("1.00", server.store.find("wallets", "mid", "1").get("cash").getAsString());
		leave(main, opened, orders, R.id.leftImage);
		until(() -> text(me(main), R.id.user_balance_text).endsWith("1.00"));

		click(main, R.id.sliding_my_service_layout);
		final Activity services = open(main, com.coder.kzxt.activity.My_Service_Activity.class);
		final android.widget.ListView slist = ((com.coder.kzxt.pullrefresh.PullToRefreshListView) services.findViewById(R.id.pullListView)).getRefreshableView();
		// The services screen then lists two services, the second being the one just paid.
		until(() -> slist.getAdapter() != null && slist.getAdapter().getCount() == 2);
		assertTrue(Ui.describe(slist.getAdapter().getView(1, null, slist), "").contains("就业指导服务"));
	}

	@Test
	public void payingAnOrderWithTooLittleBalanceAsksToRecharge() throws Exception {
		server = StubServer.start();
		Activity main = loggedIn("student", "student123");
		click(main, R.id.sliding_my_order_layout);
		final Activity orders = open(main, com.coder.kzxt.activity.My_Order_Activity.class);
		final android.widget.ListView list = ((com.coder.kzxt.pullrefresh.PullToRefreshListView) orders.findViewById(R.id.pullListView)).getRefreshableView();
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.getAdapter().getView(0, null, list).findViewById(R.id.order_pay).performClick();
		// The order is not paid, and a dialog offers recharging instead.
		until(() -> dialog() != null && withText(dialog().getWindow().getDecorView(), "余额不足, 请先充值") != null);
		assertEquals("created", server.store.find("orders", "sn", "KZ20240604005").get("status").getAsString());
		clickText(dialog().getWindow().getDecorView(), orders.getString(R.string.charge));
		Activity bal = open(orders, com.coder.kzxt.activity.My_Balance_Activity.class);
		// The balance screen is opened with "from" set to "pay".
		assertEquals("pay", bal.getIntent().getStringExtra("from"));
	}

	// ---- old batch download; download centre; downloaded items ----

	@Test
	public void batchDownloadFetchesTheVideosThatTheDownloadCentreListsAndDeletes() throws Exception {
		server = StubServer.start();
		Activity main = loggedIn("student", "student123");
		phone(android.net.ConnectivityManager.TYPE_MOBILE);
		final Activity batch = Robolectric.buildActivity(com.coder.wyzc.activity.VideoView_Download_Activity.class, batchDownloadOf("2")).setup().get();
		click(batch, R.id.selection_all);
		// Selecting all marks the course's two videos.
		assertEquals("下载（2）", text(batch, R.id.selection_download));
		click(batch, R.id.selection_download);
		// On mobile data the download is refused with a toast and no records are made.
		assertEquals("当前设置不支持2g/3g/4g下载", toast());
		assertTrue(downloads("2").isEmpty());

		network(android.net.ConnectivityManager.TYPE_WIFI);
		synchronized (server) { // the video server is slow to answer: the service is up before the first video is in
			click(batch, R.id.selection_download);
			until(() -> "成功添加至下载列表..".equals(toast()));
			androidCreatesStartedService();
		}
		// Both videos reach download status "2", and each file holds 4096 bytes.
		until(() -> downloads("2").size() == 2 && "2".equals(downloads("2").get("5").get("downloadStatus"))
				&& "2".equals(downloads("2").get("7").get("downloadStatus")));
		assertEquals(4096, new java.io.File(downloads("2").get("7").get("filename")).length());

		click(main, R.id.sliding_my_down_layout);
		final Activity centre = Ui.next(main);
		android.widget.ListView courses = (android.widget.ListView) centre.findViewById(R.id.downlod_listview);
		assertEquals(1, courses.getAdapter().getCount());
		View row = courses.getAdapter().getView(0, null, courses);
		assertEquals("数据结构", text(row, R.id.download_centre_course_name));
		assertEquals("2", text(row, R.id.download_centre_number_text));
		// The centre shows one course with two videos, 8K in all, 4K each.
		assertEquals("8K", text(row, R.id.download_centre_mb_text));

		row.findViewById(R.id.download_centre_zong_layout).performClick();
		final Activity items = open(centre, com.coder.kzxt.activity.Download_ExpandableList_Activity.class);
		Intent opened = lastIntent;
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) items.findViewById(R.id.expandableListView);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		View first = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		assertEquals("顺序表与链表", text(first, R.id.video_name));
		assertEquals("4K", text(first, R.id.video_size_or_percentage));
		String file = downloads("2").get("5").get("filename");
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0); // flat position 1: the first chapter's video
		clickText(dialog().getWindow().getDecorView(), items.getString(R.string.delete));
		assertEquals(items.getString(R.string.delete_success), toast());
		assertFalse(new java.io.File(file).exists());
		// Deleting the only video of the first chapter removes that chapter, leaving one group
		// whose first video is the other one.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("二叉树遍历", text(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), R.id.video_name));

		leave(centre, opened, items, R.id.leftImage);
		row = courses.getAdapter().getView(0, null, courses);
		// Back in the centre the course shows one video of 4K.
		assertEquals("1", text(row, R.id.download_centre_number_text));
		assertEquals("4K", text(row, R.id.download_centre_mb_text));
	}

	// ---- stop downloads on mobile data ----

	@Test
	public void goingOntoMobileDataStopsTheRunningDownload() throws Exception {
		server = StubServer.start();
		Robolectric.buildActivity(com.coder.kzxt.activity.WelcomeActivity.class).setup(); // the start sets "download on wifi only"
		assertEquals("0", pu().getDownloadFlag());
		loggedIn("student", "student123");
		phone(android.net.ConnectivityManager.TYPE_WIFI);
		final Activity batch = Robolectric.buildActivity(com.coder.wyzc.activity.VideoView_Download_Activity.class, batchDownloadOf("2")).setup().get();
		click(batch, R.id.selection_all);
		synchronized (server) { // the video is still coming in when the phone leaves the wifi
			click(batch, R.id.selection_download);
			until(() -> "成功添加至下载列表..".equals(toast()));
			androidCreatesStartedService();
			// The first video is running, with status "1".
			assertEquals("1", downloads("2").get("5").get("downloadStatus"));

			network(android.net.ConnectivityManager.TYPE_MOBILE);
			// the system's network change reaches the app's manifest receiver (Android makes one and hands it the broadcast)
			new com.coder.kzxt.broadcast.NetworkChangeReceicer().onReceive(RuntimeEnvironment.getApplication(),
					new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			// The receiver stops it at once, with status "0".
			assertEquals("0", downloads("2").get("5").get("downloadStatus"));
		}
		final long settled = System.currentTimeMillis() + 1000; // the answer that was on its way is dropped
		until(() -> System.currentTimeMillis() > settled);
		assertEquals("0", downloads("2").get("5").get("downloadStatus"));
		assertEquals("0", downloads("2").get("7").get("downloadStatus"));
		// Both records stay at "0", and the first video's file is empty.
		assertEquals(0, new java.io.File(downloads("2").get("5").get("filename")).length());
	}

	// ---- old gold centre: rules and sign-in, gold log, what gold buys ----

	@Test
	public void oldGoldCentreSignsInOnceADayAndListsItInTheGoldLog() throws Exception {
		server = StubServer.start();
		loggedIn("student", "student123");
		com.coder.wyzc.activity.Gold_Regulation_Fragment rules = hosted(new com.coder.wyzc.activity.Gold_Regulation_Fragment());
		final android.widget.ListView list = (android.widget.ListView) rules.getView().findViewById(R.id.gold_regulation_list);
		// The rules list shows five rules: the sign-in rule is worth 2 gold, the third is already
		// claimed and the fifth shows "?" with no claim button.
		until(() -> list.getAdapter().getCount() == 5);
		View sign = list.getAdapter().getView(0, null, list);
		assertEquals("每日签到", text(sign, R.id.tegulation_text));
		assertEquals("2", text(sign, R.id.gold_text));
		View bound = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, bound.findViewById(R.id.yiling_button).getVisibility());
		assertEquals(View.GONE, bound.findViewById(R.id.lingqu_button).getVisibility());
		View ask = list.getAdapter().getView(4, null, list);
		assertEquals("?", text(ask, R.id.gold_text));
		assertEquals(View.GONE, ask.findViewById(R.id.lingqu_button).getVisibility());

		sign.findViewById(R.id.lingqu_button).performClick();
		until(() -> "签到成功，恭喜您获得2枚金币".equals(toast()));
		until(() -> list.getAdapter().getCount() == 5
				&& list.getAdapter().getView(0, null, list).findViewById(R.id.yiling_button).getVisibility() == View.VISIBLE);
		// Signing in adds 2 gold to the 10 held before, and the rule's row turns to claimed.
		assertEquals("12", server.store.find("wallets", "mid", "2").get("gold").getAsString());

		com.coder.wyzc.activity.My_Consume_Fragment log = hosted(new com.coder.wyzc.activity.My_Consume_Fragment());
		final com.coder.kzxt.views.CustomListView logList = (com.coder.kzxt.views.CustomListView) log.getView().findViewById(R.id.my_consume_list);
		until(() -> countOfType(rows(logList), 1) == 10);
		String today = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Shanghai")).toString();
		// Row 0 shows today's date in Asia/Shanghai time, and row 1, of view type 1, is the
		// sign-in entry worth +2.
		assertEquals(today, text(rows(logList).getView(0, null, logList), R.id.my_consume_time));
		assertEquals("每日签到", text(rows(logList).getView(1, null, logList), R.id.content_text));
		assertEquals("+2", text(rows(logList).getView(1, null, logList), R.id.gold_number_text));
		// the footer "more" is tapped: the next page is appended
		int footer = logList.getAdapter().getCount() - 1;
		logList.getAdapter().getView(footer, null, logList).performClick();
		// The next page brings the log to 14 entries of type 1, the last also a sign-in.
		until(() -> countOfType(rows(logList), 1) == 14);
		assertEquals("每日签到", text(rows(logList).getView(rows(logList).getCount() - 1, null, logList), R.id.content_text));

		com.coder.wyzc.activity.Consume_Explain_Fragment explain = hosted(new com.coder.wyzc.activity.Consume_Explain_Fragment());
		final android.widget.ListView uses = (android.widget.ListView) explain.getView().findViewById(R.id.comsume_explain_list);
		until(() -> uses.getAdapter().getCount() == 2);
		assertEquals("用金币解锁付费课时", text(uses.getAdapter().getView(0, null, uses), R.id.consume_explain_text));
		assertEquals("无限制", text(uses.getAdapter().getView(0, null, uses), R.id.consume_max_value));
		// The two uses show their limits, "无限制" and "3/日".
		assertEquals("3/日", text(uses.getAdapter().getView(1, null, uses), R.id.consume_max_value));
		Ui.assertOverHttps(server, "getGoldRule", "signIn");
	}

	// ---- old notification toggles; recommended apps (both opened from the settings) ----

	@Test
	public void settingsOpenTheNotificationTogglesThatAreKeptAndTheServersRecommendedApps() throws Exception {
		server = StubServer.start();
		Activity main = meTab();
		click(main, R.id.sliding_my_set_layout);
		Activity set = open(main, com.coder.kzxt.activity.SettingActivity.class);
		click(set, R.id.notification_layout);
		Activity notes = Ui.next(set);
		// Notifications for questions start switched on.
		assertTrue(((CheckBox) notes.findViewById(R.id.question_check)).isChecked());
		notes.findViewById(R.id.question_check).performClick();
		notes.findViewById(R.id.class_check).performClick();
		click(notes, R.id.back_title_button);
		// The back button finishes the notification screen.
		assertTrue(notes.isFinishing());
		click(set, R.id.notification_layout);
		Activity again = Ui.next(set);
		assertFalse(((CheckBox) again.findViewById(R.id.question_check)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.class_check)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.answer_check)).isChecked());
		// The choices are kept: reopening shows the two unticked and answers still ticked, and the
		// question setting is also off in PublicUtils.
		assertFalse(pu().getPushQuestion());

		click(set, R.id.setting_recommend_app_layout);
		final Activity apps = Ui.next(set);
		final android.widget.ListView list = (android.widget.ListView) apps.findViewById(R.id.recommned_listview);
		until(() -> list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("英语课堂", text(first, R.id.recommend_text));
		assertEquals("每天十分钟，轻松学英语", text(first, R.id.description_text));
		first.findViewById(R.id.recommend_button).performClick();
		Intent view = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The recommend button opens the app's download address with ACTION_VIEW.
		assertEquals("http://c.school.example/app/english.apk", view.getDataString());
	}

	// ---- about; unbind a third-party login ----

	@Test
	public void aboutShowsTheVersionAndUnbindingQqDropsTheServerBinding() throws Exception {
		server = StubServer.start();
		Robolectric.buildActivity(com.coder.kzxt.activity.WelcomeActivity.class).setup(); // the start fetches the configuration
		// Waits until the start has stored the administrator's phone number from the
		// configuration.
		until(() -> !pu().getAdminMobile().isEmpty());
		Activity main = loggedIn("teacher", "teacher123");
		click(main, R.id.sliding_my_about_layout);
		Activity about = Ui.next(main);
		assertTrue(text(about, R.id.current_version_text).endsWith(PublicUtils.getVersion(about)));
		// The about screen shows the app's version and the configured phone number.
		assertTrue(text(about, R.id.about_phone_text).endsWith("010-62345678"));

		click(main, R.id.sliding_my_set_layout);
		final Activity set = open(main, com.coder.kzxt.activity.SettingActivity.class);
		// Unbinding QQ twice: the first answer is success and the second failure, and no QQ
		// binding is left after either.
		for (String answer : new String[] { "解除绑定成功", "解除绑定失败" }) {
			ShadowToast.reset();
			click(set, R.id.remove_other_account_layout);
			shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 腾讯QQ
			until(() -> answer.equals(toast()));
			assertNull(server.store.find("third_bindings", "platform", "qzone"));
		}
		// The user's other binding is kept.
		assertEquals("sina", server.store.find("third_bindings", "mid", "2").get("platform").getAsString());
	}

	// ---- complete the account after login ----

	@Test
	public void aStudentNumberAccountBindsAPhoneAndLinksACloudAccountAfterLogin() throws Exception {
		server = StubServer.start();
		Activity main = meTab();
		me(main).findViewById(R.id.me_my_loginId).performClick();
		final Activity login = open(main, LoginActivity.class);
		Intent loginIntent = lastIntent;
		type(login, R.id.et_login_email, "20230102");
		type(login, R.id.et_login_password, "20230102");
		click(login, R.id.btn_login_submit);
		final Activity bind = open(login, com.coder.kzxt.activity.BindPhoneActivity.class);
		Intent bindIntent = lastIntent;
		// A student-number login first asks for a phone, and the user is not logged in yet.
		assertTrue(pu().getIsLogin().isEmpty());
		type(bind, R.id.et_bindPhoneNumber_getphonenumber, "13900000003");
		click(bind, R.id.tv_bindPhoneNumber_getphonenumber_button);
		type(bind, R.id.et_bindPhoneNumber_refer, codeFor("13900000003"));
		click(bind, R.id.tv_bindPhoneNumbe_referbutton);

		final Activity relate = open(bind, com.coder.kzxt.activity.RelateCenterActivity.class);
		Intent relateIntent = lastIntent;
		// Binding saves the phone number and opens the screen that links a cloud account.
		assertEquals("13900000003", server.store.find("users", "mid", "5").get("mobile").getAsString());
		type(relate, R.id.et_center_account, "newcomer@yun");
		type(relate, R.id.et_center_password, "yun-new");
		click(relate, R.id.btn_relate_submit);
		until(() -> relate.isFinishing());
		// The results travel back one screen at a time, relate to bind to login to main, each
		// finishing in turn.
		back(bind, relateIntent, relate);
		assertTrue(bind.isFinishing());
		back(login, bindIntent, bind);
		assertTrue(login.isFinishing());
		back(main, loginIntent, login);
		assertEquals("5", server.store.find("center_users", "account", "newcomer@yun").get("mid").getAsString());
		// Only now is the user logged in, with the cloud account linked to user 5 and the me tab
		// showing the name.
		assertFalse(pu().getIsLogin().isEmpty());
		until(() -> "赵同学".equals(text(me(main), R.id.user_img_name)));
	}

	// ---- cloud login of an account not yet linked ----

	@Test
	public void cloudLoginOfAnUnlinkedAccountCreatesTheLocalAccount() throws Exception {
		server = StubServer.start();
		final Activity login = loginScreen();
		click(login, R.id.yun_login);
		final Activity yun = open(login, com.coder.kzxt.activity.YunLoginActivity.class);
		Intent yunIntent = lastIntent;
		type(yun, R.id.et_yun_account, "newcomer@yun");
		type(yun, R.id.et_yun_password, "yun-new");
		click(yun, R.id.btn_yun_login);
		final Activity create = open(yun, com.coder.kzxt.activity.CreateLocalActivity.class);
		Intent createIntent = lastIntent;
		assertEquals("newcomer@yun", text(create, R.id.yun_account));
		click(create, R.id.btn_login_submit);
		// The confirmation dialog is accepted by clicking the view whose text matches its
		// make_sure label.
		clickText(dialog().getWindow().getDecorView(), text(dialog().getWindow().getDecorView(), R.id.make_sure));
		until(() -> create.isFinishing());
		back(yun, createIntent, create);
		assertTrue(yun.isFinishing());
		back(login, yunIntent, yun);
		assertEquals(2, shadowOf(login).getResultCode());

		String mid = server.store.find("center_users", "account", "newcomer@yun").get("mid").getAsString();
		assertEquals("新同学", server.store.find("users", "mid", mid).get("nickname").getAsString());
		// The new local account's id becomes the logged-in user id, and its nickname the user
		// name.
		assertEquals(Integer.parseInt(mid), pu().getUid());
		assertEquals("新同学", pu().getUname());
	}

	// ---- custom header background ----

	@Test
	public void aPictureFromTheAlbumCroppedBecomesTheHeaderAlsoAfterARestart() throws Exception {
		server = StubServer.start();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Activity main = meTab();
		me(main).findViewById(R.id.user_img_bg).performClick();
		android.widget.ListView choices = ((com.coder.kzxt.views.CustomListDialog) dialog()).getListView();
		choices.performItemClick(null, 1, 1); // 从相册选择
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The chosen picture's address points at a file in the cache directory; the crop step
		// below writes the real picture elsewhere.
		android.net.Uri chosen = android.net.Uri.fromFile(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"));
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
		shadowOf(Looper.getMainLooper()).idle();

		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(chosen, crop.intent.getData());
		// the crop app writes the cropped picture where the app asked
		android.net.Uri out = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		try (java.io.FileOutputStream f = new java.io.FileOutputStream(out.getPath())) {
			android.graphics.Bitmap.createBitmap(64, 32, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, f);
		}
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// A 64 by 32 picture is written; afterwards the custom background flag is set and the
		// header shows a bitmap 64 wide.
		assertTrue(pu().getIsUserBg());
		assertEquals(64, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) me(main).findViewById(R.id.user_img_bg)).getDrawable()).getBitmap().getWidth());

		Activity restarted = meTab();
		// A newly built main screen shows the same picture, so it is read back from storage.
		assertEquals(64, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) me(restarted).findViewById(R.id.user_img_bg)).getDrawable()).getBitmap().getWidth());
	}

	// ---- error paths the code checks ----

	@Test
	public void aStaleTokenSendsTheUserBackToLogin() throws Exception {
		server = StubServer.start();
		Activity main = loggedIn("student", "student123");
		// Changing the token on the server makes the app's next request use a stale token.
		server.store.find("users", "mid", "2").addProperty("oauth_token", "tok-elsewhere");
		click(main, R.id.user_coin);
		final Activity coin = open(main, com.coder.kzxt.activity.My_Coin_Activity.class);
		until(() -> ShadowToast.showedToast(coin.getString(R.string.repeat_login)));
		// The app shows the repeat-login toast and logs the user out.
		assertTrue(pu().getIsLogin().isEmpty());
	}

	@Test
	public void registerRefusesAWrongCodeAndAMissingAgreement() throws Exception {
		server = StubServer.start();
		Activity login = loginScreen();
		click(login, R.id.register);
		final Activity reg = open(login, com.coder.kzxt.activity.RegisterPhoneActivity.class);
		type(reg, R.id.register_getphonetext_inputphonenumber, "13800000001");
		click(reg, R.id.register_getphonetext_button);
		// A number already in use is refused when asking for a code.
		until(() -> "该号码已被使用".equals(toast()));

		type(reg, R.id.register_getphonetext_inputphonenumber, "13900000010");
		click(reg, R.id.register_getphonetext_button);
		String code = codeFor("13900000010");
		type(reg, R.id.register_getphonetextnumber_inputnumber, code.equals("111111") ? "222222" : "111111");
		type(reg, R.id.register_getphoneperson_inputname, "小张");
		type(reg, R.id.register_getphonepassword_inputpassword, "secret99");
		click(reg, R.id.btn_register_submit);
		// Without the agreement ticked, submitting is refused with a toast.
		assertEquals(reg.getString(R.string.r_agree_attenytion), toast());
		((CheckBox) reg.findViewById(R.id.cb_register_agree)).setChecked(true);
		click(reg, R.id.btn_register_submit);
		until(() -> "验证码错误".equals(toast()));
		assertFalse(reg.isFinishing());
		// The wrong code keeps the screen open and no user is created with that number.
		assertNull(server.store.find("users", "mobile", "13900000010"));
	}
}
