/*
 * Hosts the four main tab pages in a ViewPager and keeps the bottom RadioGroup in step with it:
 * swiping checks the matching tab, and checking a tab moves the pager without animation. The
 * fragments list is shared by the adapter, the Handler and onActivityResult, and it is kept
 * pointing at the fragment instances that are actually attached. Other code obtains the Handler
 * through getHandler and sends message 0 to make each page that implements the update interfaces
 * refresh itself.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部四个标签（首页、全部课程、发现、我的），页面放在ViewPager里
 */
public class MainBottomTabPagerActivity extends FragmentActivity {

	/** 用户信息或余额变化后刷新“我的”页面 */
	public interface OnMainUpdateListener {
		void onMainUpadtection();
	}

	/** 刷新首页缓存 */
	public interface OnMainUpdateSetCacheListener {
		void onMainUpSetCache();
	}

	public interface OnMainListener {
		void onMainAction(boolean b);
	}

	private ViewPager viewPager;
	private RadioGroup tabGroup;
	/**
	 * Must match tabs in length and order: index i is the page shown when tabs[i] is checked.
	 */
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private final int[] tabs = { R.id.tab_rb_1, R.id.tab_rb_2, R.id.tab_rb_3, R.id.tab_rb_4 };

	/**
	 * Only message 0 is handled. A fragment that implements both listeners gets both calls, the
	 * update call first and then the cache call.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				for (Fragment f : fragments) {
					if (f instanceof OnMainUpdateListener) {
						((OnMainUpdateListener) f).onMainUpadtection();
					}
					if (f instanceof OnMainUpdateSetCacheListener) {
						((OnMainUpdateSetCacheListener) f).onMainUpSetCache();
					}
				}
			}
		}
	};

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_bottom_pager);
		fragments.add(new RoleFragment());
		fragments.add(new AllCourseFragment());
		fragments.add(new DiscoveryFragment());
		fragments.add(new PersonCentreFragment());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabGroup = (RadioGroup) findViewById(R.id.tab_rg_menu);
		// A limit of 4 covers the three pages besides the current one, so all pages stay created
		// and reachable by the Handler.
		viewPager.setOffscreenPageLimit(tabs.length);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Fragment f = (Fragment) super.instantiateItem(container, position);
				// After a restore, the FragmentManager hands back the fragment it already holds
				// instead of calling getItem. Overwriting the list entry makes the Handler and
				// onActivityResult reach that live instance.
				fragments.set(position, f);
				return f;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabGroup.check(tabs[position]);
			}
		});
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The loop runs over fragments.size() but indexes tabs, which is why the two
				// arrays must stay the same length.
				for (int i = 0; i < fragments.size(); i++) {
					if (tabs[i] == checkedId) {
						viewPager.setCurrentItem(i, false);
					}
				}
			}
		});
		// This runs after the listener is set, so the same call also moves the pager to page 0.
		tabGroup.check(tabs[0]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every page receives every result, so each fragment has to check requestCode itself.
		for (Fragment f : fragments) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}
}
