package com.coder.kzxt;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.coder.kzxt.activity.SplashActivity;
import com.coder.kzxt.activity.WelcomeActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/**
 * The start: runs WelcomeActivity under Robolectric with the replacement server up, follows it to the
 * screen it opens (through the first-run guide to the main screen) and prints each screen and tab.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The server has to be up before the welcome screen is built, because that screen fetches
		// the configuration printed below.
		StubServer.start();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Activity screen = Ui.next(welcome);
		System.out.println("WelcomeActivity opened " + screen.getClass().getName());
		System.out.println("configuration from the server: admin mobile " + new PublicUtils(screen).getAdminMobile());
		System.out.println(Ui.describe(screen.findViewById(android.R.id.content), ""));
		// Only a first start shows the guide; once the launcher flag is set, the welcome screen
		// goes straight to the main screen.
		if (screen instanceof SplashActivity) {
			ViewPager pager = (ViewPager) screen.findViewById(R.id.splash_viewpager);
			// Jump to the last guide page, where StartTest expects the start button to be visible,
			// before clicking it.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			screen.findViewById(R.id.launcher_btn).performClick();
			screen = Ui.next(screen);
			System.out.println("the guide opened " + screen.getClass().getName());
		}
		int[] tabs = { R.id.tab_rb_1, R.id.tab_rb_2, R.id.tab_rb_3, R.id.tab_rb_4 };
		for (int tab : tabs) {
			screen.findViewById(tab).performClick();
			// The sleep gives the tab's background work real time to run. waitUntil with a
			// condition that is already true skips its loop and only idles the main looper, so the
			// results posted back get delivered.
			Thread.sleep(1500);
			Ui.waitUntil(() -> true);
			ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
			System.out.println("== tab " + pager.getCurrentItem());
			System.out.println(Ui.describe(pager.getChildAt(pager.getCurrentItem()), ""));
		}
	}
}
