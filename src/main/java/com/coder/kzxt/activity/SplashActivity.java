/*
 * Shows a swipeable intro of one page per row of PAGES, each a GuidePage fragment that gets its
 * row of string ids as the "texts" argument. A page-change listener shows the enter button only on
 * the last page. That button opens MainBottomTabPagerActivity with from="main" and then closes
 * this screen. Each page fades in its text block whenever it becomes the page the user is looking
 * at.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coder.kzxt.fragment.LauncherBaseFragment;
import com.coder.wyzc_formal_c.activity.R;

/**
 * 第一次启动时的引导页，最后一页的按钮进入主界面
 */
public class SplashActivity extends FragmentActivity {

	/**
	 * Each row holds the title, text and hint resource ids, in the order GuidePage writes them
	 * into tv1, tv2 and tv3; the number of rows is the number of pages.
	 */
	private static final int[][] PAGES = {
			{ R.string.launcher_title_1, R.string.launcher_text_1, R.string.launcher_hint_1 },
			{ R.string.launcher_title_2, R.string.launcher_text_2, R.string.launcher_hint_2 },
			{ R.string.launcher_title_3, R.string.launcher_text_3, R.string.launcher_hint_3 } };

	private ViewPager viewPager;
	private Button launcherBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		viewPager = (ViewPager) findViewById(R.id.splash_viewpager);
		launcherBtn = (Button) findViewById(R.id.launcher_btn);
		// The adapter builds each page from its position and passes the row through arguments
		// rather than a constructor, so the fragment can be recreated with the same texts.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				GuidePage page = new GuidePage();
				Bundle args = new Bundle();
				args.putIntArray("texts", PAGES[position]);
				page.setArguments(args);
				return page;
			}

			@Override
			public int getCount() {
				return PAGES.length;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three rows the button is visible only at position 2; on every other
				// position it is GONE, so it takes no layout space.
				launcherBtn.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		// Hidden at start because the pager opens on position 0, which is not the last page when
		// there is more than one row.
		launcherBtn.setVisibility(View.GONE);
		launcherBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SplashActivity.this, MainBottomTabPagerActivity.class);
				intent.putExtra("from", "main");
				startActivity(intent);
				// Finishing removes the intro from the back stack, so Back from the main screen
				// does not return here.
				finish();
			}
		});
	}

	/** 一页引导：三行文字依次淡入 */
	public static class GuidePage extends LauncherBaseFragment {
		private LinearLayout uilauncherLl;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.launcher_page, container, false);
			uilauncherLl = (LinearLayout) view.findViewById(R.id.uilauncher_ll);
			int[] texts = getArguments().getIntArray("texts");
			((TextView) view.findViewById(R.id.uilauncher_tv1)).setText(texts[0]);
			((TextView) view.findViewById(R.id.uilauncher_tv2)).setText(texts[1]);
			((TextView) view.findViewById(R.id.uilauncher_tv3)).setText(texts[2]);
			return view;
		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			// The visibility hint can arrive before onCreateView has run, when the layout field is
			// still null; the guard skips the animation in that case.
			if (uilauncherLl == null) {
				return;
			}
			if (isVisibleToUser) {
				startAnimation();
			} else {
				stopAnimation();
			}
		}

		@Override
		public void startAnimation() {
			// Fades the block from alpha 0 to 1 over 800 ms; stopAnimation clears it, so the fade
			// replays each time the page becomes visible again.
			AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(800);
			uilauncherLl.startAnimation(fadeIn);
		}

		@Override
		public void stopAnimation() {
			uilauncherLl.clearAnimation();
		}
	}
}
