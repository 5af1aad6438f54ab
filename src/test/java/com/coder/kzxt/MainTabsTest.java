/*
 * Drives the bottom-tab main screen against a stub server and checks four of its tabs against the
 * server's data: the home list shows a live lesson or course title, the course tab fills its
 * directions tree, the discovery tab gets banners, and the me tab shows the student's wallet
 * balance after a login started from it. Tabs are reached by clicking their radio buttons, and
 * each page is then found by the tag FragmentPagerAdapter gives it, so every click comes before
 * the lookup of its page. The login screen is built by hand from the intent main started, and its
 * result is handed back to main before the balance is checked.
 */
package com.coder.kzxt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.views.AutoScrollViewPager;
import com.coder.wyzc_formal_c.activity.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	/**
	 * Finds the page fragment by the tag FragmentPagerAdapter assigns, "android:switcher:" plus
	 * the pager id and the position. If that page has not been created, findFragmentByTag returns
	 * null and this call throws.
	 */
	private static View tab(Activity main, int position) {
		return ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
	}

	@Test
	public void eachTabShowsItsFirstContentFromTheServer() throws Exception {
		// Each run starts its own stub server, and its store is read below to learn what the
		// screens should show.
		final StubServer server = StubServer.start();
		Activity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup().get();

		// home: the list's first rows are the server's live lessons and courses
		final View home = tab(main, 0);
		// Expected titles come from the store, not from fixed strings. A row with a title column
		// uses it, and any other row uses liveTitle.
		final List<String> titles = new ArrayList<String>();
		for (String table : new String[] { "live_lessons", "courses" }) {
			for (JsonObject row : server.store.table(table)) {
				titles.add("\"" + row.get(row.has("title") ? "title" : "liveTitle").getAsString() + "\"");
			}
		}
		// The condition passes as soon as any one title appears in the home tab, so not every row
		// has to be shown.
		Ui.waitUntil(() -> {
			String shown = Ui.describe(home, "");
			for (String title : titles) {
				if (shown.contains(title)) {
					return true;
				}
			}
			return false;
		});

		// all courses: the server's course directions
		main.findViewById(R.id.tab_rb_2).performClick();
		// The directions tree is the ExpandableListView inside page 1, and the condition needs at
		// least one group.
		final ExpandableListView directions = Ui.find(tab(main, 1), ExpandableListView.class);
		Ui.waitUntil(() -> directions.getExpandableListAdapter().getGroupCount() > 0);

		// discovery: the server's banners
		main.findViewById(R.id.tab_rb_3).performClick();
		final AutoScrollViewPager banners = Ui.find(tab(main, 2), AutoScrollViewPager.class);
		// The adapter is null-checked first because the banner pager may not have one before the
		// banners arrive.
		Ui.waitUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);

		// me: log in from the tab, and it shows the student's balance from the server
		main.findViewById(R.id.tab_rb_4).performClick();
		View me = tab(main, 3);
		me.findViewById(R.id.me_my_loginId).performClick();
		// Robolectric does not launch the login screen, so its intent is taken from main's record
		// of started-for-result activities and built here.
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		final Activity loginScreen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		((EditText) loginScreen.findViewById(R.id.et_login_email)).setText("student");
		((EditText) loginScreen.findViewById(R.id.et_login_password)).setText("student123");
		loginScreen.findViewById(R.id.btn_login_submit).performClick();
		// The login screen's result code and data are read only after it is finishing.
		Ui.waitUntil(() -> loginScreen.isFinishing());
		// Delivers the login screen's result to main's onActivityResult, matched to the intent
		// main started.
		shadowOf(main).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());
		final TextView balance = (TextView) me.findViewById(R.id.user_balance_text);
		// Member id 2 is the student account used to log in, so its wallet row holds the expected
		// cash.
		final String cash = server.store.find("wallets", "mid", "2").get("cash").getAsString();
		// endsWith leaves room for a label in front of the amount.
		Ui.waitUntil(() -> balance.getText().toString().endsWith(cash));
		Ui.assertOverHttps(server, "getCoinAction", "getUserInfoAction", "getHomeAction");
		// the balance and coin receiver takes the app's own broadcasts only
		assertEquals(List.of(android.content.Context.RECEIVER_NOT_EXPORTED), Ui.notExportedFlags("android.intent.action.C_MY_BALANCE"));
	}
}
