package com.coder.kzxt;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.coder.kzxt.activity.MainBottomTabPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@Test
	public void homeTabShowsTheServersCourses() throws Exception {
		final StubServer server = StubServer.start();
		Activity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup().get();
		final View screen = main.findViewById(android.R.id.content);

		final String course = server.store.find("courses", "id", "1").get("title").getAsString();
		Ui.waitUntil(() -> Ui.describe(screen, "").contains(course));
	}
}
