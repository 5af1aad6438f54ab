/*
 * Hosts two pager pages, a published and an unpublished teaching fragment, under a tab strip, plus
 * a title drop-down that chooses between own courses and all courses. onCreate fills the tab
 * titles in initView, builds the drop-down and pager adapter in initInfo, and adds the fragments
 * and binds the tabs in initFragment. Fragments reach the activity through onAttachFragment, which
 * keeps the latest attached fragment implementing each listener interface. Choosing a drop-down
 * entry notifies both listeners. Back and the left arrow first close an open drop-down and
 * otherwise finish with result 1.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.adapter.TitleChooseVarietyAdapter;
import com.coder.kzxt.entity.BaseString;
import com.coder.kzxt.utils.AnimationUtil;
import com.coder.kzxt.views.PagerSlidingTabStrip;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.List;

public class My_Teaching_Activity extends FragmentActivity {
	private ViewPager pager;
	private ImageView leftImage;
	private TextView title;
	private PagerSlidingTabStrip tabs;
	private MyTeachingAdapter adapter;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<String> userChannelList = new ArrayList<String>();
	private boolean from;// true:打开时显示第二页

	private View title_selectLay, listview_bg;
	private ListView listview;

	private List<BaseString> titleChooseStrings;
	private TitleChooseVarietyAdapter titleChooseAdapter;

	/**
	 * Set in onAttachFragment; both must be set before the user picks a drop-down entry, since the
	 * item click calls them without checks.
	 */
	private OnUpdatePublishListener updatePublishListener;
	private OnUpdatePublishedListener updatePublishedListener;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypercentertitletabstrip);
		from = getIntent().getBooleanExtra("from", false);
		initView();
		initInfo();
		initFragment();
		initListener();

	}

	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		ImageView title_arrow = (ImageView) findViewById(R.id.title_arrow);
		title_arrow.setVisibility(View.VISIBLE);
		title_selectLay = findViewById(R.id.title_selectLay);
		listview_bg = findViewById(R.id.listview_bg);
		listview = (ListView) findViewById(R.id.listview);
		listview.setDividerHeight((int) getResources().getDimension(
				R.dimen.woying_1_dip));

		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setTextSize((int) getResources().getDimension(R.dimen.woying_12_dip));
		tabs.setTextColor(getResources().getColor(R.color.font_black));

		// Index 0 is the published tab and index 1 the unpublished one, matching the order of
		// fragments in initFragment; the pager's page count comes from this list.
		userChannelList.add(getResources().getString(R.string.published));
		userChannelList.add(getResources().getString(R.string.published_not));

	}

	private void initInfo() {
		titleChooseStrings = new ArrayList<BaseString>();

		BaseString rang1 = new BaseString(
				getResources().getString(R.string.self_tea_course));

		BaseString rang2 = new BaseString(
				getResources().getString(R.string.all_tea_course));

		titleChooseStrings.add(rang1);
		titleChooseStrings.add(rang2);

		titleChooseAdapter = new TitleChooseVarietyAdapter(this,
				titleChooseStrings);
		// Starts on own courses, and the title text mirrors the selected entry.
		titleChooseAdapter.setSelectPosition(0);

		title.setText(titleChooseAdapter.getSelectString());

		listview.setAdapter(titleChooseAdapter);

		adapter = new MyTeachingAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);

		// Index 1 is the unpublished page, given the order of the titles and fragments.
		if (from) {
			pager.setCurrentItem(1);
			tabs.setSelectedPosition(1);
		}
	}

	private void initListener() {
		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the drop-down is open the arrow only closes it; a second tap leaves the
				// screen.
				if (title_selectLay.getVisibility() == View.VISIBLE) {

					AnimationUtil.JudgeTypeView(My_Teaching_Activity.this,
							title_selectLay);
				} else {
					setResult(1); // 设置一个返回码
					finish();
				}

			}
		});

		title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationUtil.JudgeTypeView(My_Teaching_Activity.this,
						title_selectLay);
			}
		});

		tabs.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		listview_bg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationUtil.SetTypeViewGone(My_Teaching_Activity.this,
						title_selectLay);
			}
		});

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				titleChooseAdapter.setSelectPosition(position);
				titleChooseAdapter.notifyDataSetChanged();
				title.setText(titleChooseAdapter.getSelectString());
				// Entry 0 (own courses) calls onUpPrivate and entry 1 (all courses) calls
				// onUpPublic on both pages, so both lists stay on the same filter.
				if (position == 0) {
					updatePublishedListener.onUpPrivate();
					updatePublishListener.onUpPrivate();
				} else if (position == 1) {
					updatePublishedListener.onUpPublic();
					updatePublishListener.onUpPublic();
				}
				AnimationUtil.SetTypeViewGone(My_Teaching_Activity.this,
						title_selectLay);
			}
		});

	}

	/**
	 * 配置页面fragment
	 */
	private void initFragment() {
		fragments.clear();

		Teaching_Published_Fragment fragment = new Teaching_Published_Fragment();
		Teaching_UnPublished_Fragment fragment1 = new Teaching_UnPublished_Fragment();

		fragments.add(fragment);
		fragments.add(fragment1);
		// Converts 4 dp to pixels for the current screen, for example 8 px at a display density of
		// 2.0.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		tabs.setViewPager(pager);
		// With two pages, keeping one neighbour off screen keeps both fragments alive while
		// switching tabs.
		pager.setOffscreenPageLimit(1);
	}

	/**
	 * Page count and titles come from userChannelList and pages from fragments, so both lists must
	 * have the same length and order.
	 */
	public class MyTeachingAdapter extends FragmentPagerAdapter {

		public MyTeachingAdapter(FragmentManager fm) {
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

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Each cast is tried on its own, so a fragment implementing only one interface still sets
		// that field, and a failed cast leaves the earlier value in place.
		try {
			updatePublishedListener = ((OnUpdatePublishedListener) fragment);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			updatePublishListener = ((OnUpdatePublishListener) fragment);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onAttachFragment(fragment);
	}

	public interface OnUpdatePublishedListener {
		public void onUpPublic();

		public void onUpPrivate();
	}

	public interface OnUpdatePublishListener {
		public void onUpPublic();

		public void onUpPrivate();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (title_selectLay.getVisibility() == View.VISIBLE) {

				AnimationUtil.JudgeTypeView(My_Teaching_Activity.this,
						title_selectLay);
			} else {
				setResult(1); // 设置一个返回码
				finish();
			}
		}
		// Returns true for every key, so no key, back included, reaches the default handling.
		return true;
	}
}
