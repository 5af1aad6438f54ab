/*
 * Forgot-password screen with two tabs, phone recovery and email recovery, each a fragment in a
 * ViewPager under a PagerSlidingTabStrip. initView fills the tab titles, binds the pager adapter,
 * then adds the fragments in the same order as the titles before attaching the tabs. The back
 * arrow and the back key both simply finish without setting a result.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.views.PagerSlidingTabStrip;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;

public class NewForgotPassword_Activity extends FragmentActivity {
	private ImageView leftImage;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private ForgotPasswordAdapter adapter;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<String> userChannelList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_list);
		initView();
		initListener();
	}

	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources()
				.getString(R.string.password_error_text2_centre));

		pager = (ViewPager) findViewById(R.id.apply_pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.apply_tabs);
		tabs.setTextSize((int) getResources().getDimension(R.dimen.woying_12_dip));
		tabs.setTextColor(getResources().getColor(R.color.font_black));

		// Title order must match the fragment order below: index 0 is phone, index 1 is email.
		userChannelList.add(getResources().getString(R.string.find_by_phone));
		userChannelList.add(getResources().getString(R.string.find_by_email));

		// The adapter reads userChannelList and fragments on demand, so the fragments added just
		// after this are the ones it serves.
		adapter = new ForgotPasswordAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// 配置页面fragment
		fragments.clear();
		ForgotPasswordPhone_Fragment phoneFragment = new ForgotPasswordPhone_Fragment();
		ForgotPasswordEmail_Fragment emailFragment = new ForgotPasswordEmail_Fragment();
		fragments.add(phoneFragment);
		fragments.add(emailFragment);

		tabs.setViewPager(pager);
		// With only two pages, an offscreen limit of 1 keeps both fragments alive, so input in one
		// tab survives switching to the other.
		pager.setOffscreenPageLimit(1);
	}

	private void initListener() {
		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returns true for every key, so none reaches the default handling; only back has an
		// effect.
		return true;
	}

	/**
	 * Page count and titles come from userChannelList and pages from fragments, so both lists need
	 * the same length and order.
	 */
	public class ForgotPasswordAdapter extends FragmentPagerAdapter {

		public ForgotPasswordAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return userChannelList.get(position);
		}

		@Override
		public int getCount() {
			return userChannelList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
}
