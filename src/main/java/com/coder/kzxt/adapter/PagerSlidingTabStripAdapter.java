/*
 * Backs a FragmentPagerAdapter: page i is fragments.get(i) with tab title titles.get(i). The page
 * count follows fragments, so titles needs at least as many entries.
 */
package com.coder.kzxt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 带标题的 Fragment 页面适配器（配合 PagerSlidingTabStrip 使用）：
 * 第 i 页是 fragments[i]，标题是 titles[i]
 */
public class PagerSlidingTabStripAdapter extends FragmentPagerAdapter {

	private ArrayList<String> titles;
	private ArrayList<Fragment> fragments;

	public PagerSlidingTabStripAdapter(FragmentManager fm, ArrayList<String> titles,
			ArrayList<Fragment> fragments) {
		super(fm);
		this.titles = titles;
		this.fragments = fragments;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// The pager calls this only for a page whose fragment it has not yet added.
		return fragments.get(position);
	}
}
