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

	private StubServer server;

	// ---- helpers ----

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void type(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void until(Callable<Boolean> c) throws Exception {
		Ui.waitUntil(c);
	}

	/** The screen the activity opened for a result, started with that intent. */
	private static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
		final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		until(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		assertEquals(cls.getName(), next[0].intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, next[0].intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		lastIntent = next[0].intent;
		return a;
	}

	private static Intent lastIntent;

	/** Hands the finished child's result back to its opener, as Android does. */
	private static void back(Activity from, Intent opened, Activity child) {
		shadowOf(from).receiveResult(opened, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main screen on its "me" tab, as the start opens it. */
	private static Activity meTab() {
		Activity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup().get();
		click(main, R.id.tab_rb_4);
		return main;
	}

	private static View me(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":3").getView();
	}

	/** The login screen, opened from the me tab's login text. */
	private static Activity loginScreen() throws Exception {
		Activity main = meTab();
		me(main).findViewById(R.id.me_my_loginId).performClick();
		return open(main, LoginActivity.class);
	}

	private PublicUtils pu() {
		return new PublicUtils(RuntimeEnvironment.getApplication());
	}

	/** The code the server sent to a phone or mailbox (the user reads it from the message). */
	private String codeFor(String target) throws Exception {
		until(() -> server.store.find("codes", "target", target) != null);
		return server.store.find("codes", "target", target).get("code").getAsString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// ---- 6. register ----

	@Test
	public void registerWithPhoneCodeCreatesTheAccountAndLogsIn() throws Exception {
		server = StubServer.start();
		Activity login = loginScreen();
		click(login, R.id.register);
		final Activity reg = open(login, com.coder.kzxt.activity.RegisterPhoneActivity.class);
		Intent regIntent = lastIntent;
		type(reg, R.id.register_getphonetext_inputphonenumber, "13900000009");
		click(reg, R.id.register_getphonetext_button);
		type(reg, R.id.register_getphonetextnumber_inputnumber, codeFor("13900000009"));
		type(reg, R.id.register_getphoneperson_inputname, "新来的同学");
		type(reg, R.id.register_getphonepassword_inputpassword, "secret99");
		((CheckBox) reg.findViewById(R.id.cb_register_agree)).setChecked(true);
		click(reg, R.id.btn_register_submit);
		until(() -> reg.isFinishing());
		back(login, regIntent, reg);
		assertTrue(login.isFinishing());
		assertEquals(2, shadowOf(login).getResultCode());

		JsonObject u = server.store.find("users", "mobile", "13900000009");
		assertEquals("新来的同学", u.get("nickname").getAsString());
		assertEquals("secret99", u.get("password").getAsString());
		assertEquals("新来的同学", pu().getUname());
		assertFalse(pu().getIsLogin().isEmpty());
	}

	// ---- 7. forgot password ----

	@Test
	public void forgotPasswordByPhoneSetsANewPassword() throws Exception {
		server = StubServer.start();
		Activity login = loginScreen();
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
		assertEquals("", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
		assertEquals("newpass1", server.store.find("users", "mid", "2").get("password").getAsString());

		Ui.logIn("student", "newpass1");
		assertEquals("李同学", pu().getUname());
	}

	// ---- 8. cloud login ----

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
		assertEquals(1, pu().getUid());
		assertEquals(2, pu().getUserType());
	}
}
