/*
 * Runs the app's start path under Robolectric, with a stub server started before each test. A
 * first run goes welcome screen, guide, main tab screen: the guide must already hold the admin
 * mobile from the server's config, and only the guide's last page shows the launcher button that
 * opens the main screen. Once the launcher flag is set, welcome goes straight to the main screen.
 */
package com.coder.kzxt;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.SplashActivity;
import com.coder.kzxt.activity.WelcomeActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
	}

	@Test
	public void firstStartStoresServerConfigAndOpensGuideThenMain() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Activity guide = Ui.next(welcome);
		assertEquals(SplashActivity.class, guide.getClass());
		// Compares the value the app stored with the stub server's own config entry.
		assertEquals(server.store.config().get("ADMIN_MOBILE").getAsString(), new PublicUtils(guide).getAdminMobile());

		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.splash_viewpager);
		// Jumps to the last page, index count - 1 (three pages gives index 2).
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		View button = guide.findViewById(R.id.launcher_btn);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals(MainBottomTabPagerActivity.class, Ui.next(guide).getClass());
	}

	@Test
	public void laterStartSkipsTheGuide() throws Exception {
		// Set before the welcome screen is built, so its start already sees the flag.
		new PublicUtils(RuntimeEnvironment.getApplication()).setShowLauncher(true);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(MainBottomTabPagerActivity.class, Ui.next(welcome).getClass());
	}
}
