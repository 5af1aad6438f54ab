/*
 * Hosts two collection tabs, questions and exam items, in a ViewPager with a tab strip, plus a
 * title dropdown that switches both tabs between the school range and the public-course range.
 * onCreate builds the dropdown adapter, the two fragments and the pager adapter, then initListener
 * wires every click and page listener. The chosen range is kept only in titleChooseAdapter and is
 * pushed to each fragment through onUpPrivate or onUpPublic. Back and the left image first close
 * an open dropdown, and only then finish with result 1, while page changes keep the fragments'
 * user-visible hints in step with the selected page.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.TitleChooseVarietyAdapter;
import com.coder.kzxt.entity.BaseString;
import com.coder.kzxt.utils.AnimationUtil;
import com.coder.kzxt.views.PagerSlidingTabStrip;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏: "问答"(QuestionsCollectionFrament) 和 "试题"(ExamCollectiionFrament) 两个页签,
 * 标题下拉切换本校课程 / 公开课程
 */
public class My_Collection_Activity extends FragmentActivity {

	private ImageView leftImage;
	private TextView title;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private View title_selectLay, listview_bg;
	private ListView listview;

	private TitleChooseVarietyAdapter titleChooseAdapter;
	private ArrayList<String> tabNames = new ArrayList<String>();
	/**
	 * Pager pages in order: index 0 is the questions tab and index 1 the exam tab, matching
	 * tabNames by position.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private QuestionsCollectionFrament questionsFragment;
	private ExamCollectiionFrament examFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypercentertitletabstrip);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		ImageView title_arrow = (ImageView) findViewById(R.id.title_arrow);
		title_arrow.setVisibility(View.VISIBLE);
		title_selectLay = findViewById(R.id.title_selectLay);
		listview_bg = findViewById(R.id.listview_bg);
		listview = (ListView) findViewById(R.id.listview);
		listview.setDividerHeight((int) getResources().getDimension(R.dimen.woying_1_dip));
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setTextSize((int) getResources().getDimension(R.dimen.woying_12_dip));
		tabs.setTextColor(getResources().getColor(R.color.font_black));

		List<BaseString> ranges = new ArrayList<BaseString>();
		ranges.add(new BaseString("本校收藏"));
		ranges.add(new BaseString("公开课收藏"));
		titleChooseAdapter = new TitleChooseVarietyAdapter(this, ranges);
		// Position 0 is the school range, so the title starts on the first entry; item taps later
		// treat 0 as private and any other position as public.
		titleChooseAdapter.setSelectPosition(0);
		title.setText(titleChooseAdapter.getSelectString());
		listview.setAdapter(titleChooseAdapter);

		tabNames.add("问答");
		tabNames.add("试题");
		questionsFragment = new QuestionsCollectionFrament();
		examFragment = new ExamCollectiionFrament();
		// Hints are set before the adapter is attached, so only the first tab starts out visible;
		// onPageSelected keeps exactly one hint true after that.
		questionsFragment.setUserVisibleHint(true);
		examFragment.setUserVisibleHint(false);
		fragments.add(questionsFragment);
		fragments.add(examFragment);
		pager.setAdapter(new CollectionAdapter(getSupportFragmentManager()));
		// With two pages, a limit of 1 keeps the other page alive once both are created, so both
		// can be notified when the range changes.
		pager.setOffscreenPageLimit(1);
		tabs.setViewPager(pager);
		initListener();
	}

	private void initListener() {
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the same call back() makes while the dropdown is showing, so a title tap
				// toggles the dropdown.
				AnimationUtil.JudgeTypeView(My_Collection_Activity.this, title_selectLay);
			}
		});
		listview_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtil.SetTypeViewGone(My_Collection_Activity.this, title_selectLay);
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is stored before getSelectString is read, so the title shows the
				// newly chosen range.
				titleChooseAdapter.setSelectPosition(position);
				titleChooseAdapter.notifyDataSetChanged();
				title.setText(titleChooseAdapter.getSelectString());
				// 只通知已建好视图的页签
				if (questionsFragment.getView() != null) {
					if (position == 0) {
						questionsFragment.onUpPrivate();
					} else {
						questionsFragment.onUpPublic();
					}
				}
				if (examFragment.getView() != null) {
					if (position == 0) {
						examFragment.onUpPrivate();
					} else {
						examFragment.onUpPublic();
					}
				}
				// Hides the dropdown after the choice, whether or not any tab was notified.
				AnimationUtil.SetTypeViewGone(My_Collection_Activity.this, title_selectLay);
			}
		});
		tabs.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// For example, selecting page 1 sets the two hints to false and true.
				for (int i = 0; i < fragments.size(); i++) {
					fragments.get(i).setUserVisibleHint(i == position);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Serves the prebuilt fragments and titles from the shared lists, so getCount follows
	 * fragments.size().
	 */
	private class CollectionAdapter extends FragmentPagerAdapter {

		public CollectionAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabNames.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

	private void back() {
		// While the dropdown is open, back closes it instead of leaving the page.
		if (title_selectLay.getVisibility() == View.VISIBLE) {
			AnimationUtil.JudgeTypeView(this, title_selectLay);
		} else {
			// Every exit through back() returns result 1.
			setResult(1);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so it goes through back() instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Reports page resume and pause to Baidu mobile statistics.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
