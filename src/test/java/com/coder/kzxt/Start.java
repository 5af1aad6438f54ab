package com.coder.kzxt;

import android.app.Activity;

import com.coder.kzxt.activity.WelcomeActivity;
import com.coder.kzxt.utils.PublicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/**
 * The start: runs WelcomeActivity under Robolectric with the replacement server up, follows it to the
 * screen it opens and prints that screen. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Activity screen = Ui.next(welcome);
		PublicUtils pu = new PublicUtils(screen);
		System.out.println("WelcomeActivity opened " + screen.getClass().getName());
		System.out.println("configuration from the server: admin mobile " + pu.getAdminMobile());
		System.out.println(Ui.describe(screen.getWindow().getDecorView().findViewById(android.R.id.content), ""));
	}
}
