/*
 * Builds a question-and-answer page whose tabs come from the server rather than being fixed.
 * loadTypes runs a Course_Question_Task with this activity as its callback, and the first
 * requestSuccess creates one My_Question_Fragment for each entry in typeList, passing it the
 * entry's type and the current isCenter value as arguments. A title dropdown switches between the
 * school range and the public-course range. isCenter records that choice, and every fragment that
 * has a view is told through onUpPrivate or onUpPublic. A failed request shows a retry view,
 * except for two codes that clear the login flag and send the user to log in again.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.TitleChooseVarietyAdapter;
import com.coder.kzxt.asyntask.utils.Course_Question_Task;
import com.coder.kzxt.entity.BaseString;
import com.coder.kzxt.entity.QuestionEntity;
import com.coder.kzxt.interfaces.CourseQuestionInfoInterface;
import com.coder.kzxt.utils.AnimationUtil;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.PagerSlidingTabStrip;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的问答: 先取问题分类(typeList), 每个分类一个 My_Question_Fragment 页签;
 * 标题下拉切换本校课程 / 公开课程
 */
public class My_Question_Activity extends FragmentActivity implements CourseQuestionInfoInterface {

	private ImageView leftImage;
	private TextView title;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private View title_selectLay, listview_bg;
	private ListView listview;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;

	private TitleChooseVarietyAdapter titleChooseAdapter;
	private ArrayList<String> tabNames = new ArrayList<String>();
	private ArrayList<My_Question_Fragment> fragments = new ArrayList<My_Question_Fragment>();
	/**
	 * "0" for the school range and "1" for the public range; fragments receive it only through
	 * their arguments when they are created.
	 */
	private String isCenter = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_question);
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
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		// Hidden at start; only requestError shows it.
		load_fail_layout.setVisibility(View.GONE);

		List<BaseString> ranges = new ArrayList<BaseString>();
		ranges.add(new BaseString("本校问答"));
		ranges.add(new BaseString("公开课问答"));
		titleChooseAdapter = new TitleChooseVarietyAdapter(this, ranges);
		titleChooseAdapter.setSelectPosition(0);
		title.setText(titleChooseAdapter.getSelectString());
		listview.setAdapter(titleChooseAdapter);

		initListener();
		loadTypes();
	}

	/** 取问题分类 getMyQuestionAction 的 typeList */
	private void loadTypes() {
		// Sends the isCenter value current at call time, so a retry after a range switch sends the
		// new value.
		new Course_Question_Task(this, this, "My_Question_Activity", "", isCenter).executeOnExecutor(Constants.exec, "1");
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
				AnimationUtil.JudgeTypeView(My_Question_Activity.this, title_selectLay);
			}
		});
		listview_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtil.SetTypeViewGone(My_Question_Activity.this, title_selectLay);
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				titleChooseAdapter.setSelectPosition(position);
				titleChooseAdapter.notifyDataSetChanged();
				title.setText(titleChooseAdapter.getSelectString());
				// Recorded before notifying, so fragments that requestSuccess creates later get
				// the chosen range in their arguments.
				isCenter = position == 0 ? "0" : "1";
				for (My_Question_Fragment fragment : fragments) {
					// Fragments with no view at present are skipped.
					if (fragment.getView() == null) {
						continue;
					}
					if (position == 0) {
						fragment.onUpPrivate();
					} else {
						fragment.onUpPublic();
					}
				}
				AnimationUtil.SetTypeViewGone(My_Question_Activity.this, title_selectLay);
			}
		});
		// Retries fetching the types; tabs are built only if none exist yet.
		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				loadTypes();
			}
		});
		tabs.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps exactly one fragment's hint true, matching the selected page.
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

	/** 分类到了: 每个分类一个页签 */
	@Override
	public void requestSuccess(ArrayList<QuestionEntity> questionEntities, int totalpage, int isload_more,
			boolean hasLoadedOnce, ArrayList<HashMap<String, String>> typeList) {
		// Any later success returns here, so tabs are built only once; a finishing activity builds
		// none.
		if (isFinishing() || fragments.size() > 0) {
			return;
		}
		// Tabs follow the order of typeList; for example, two types give pages 0 and 1, titled by
		// their name values, and an empty typeList gives a pager with no pages.
		for (int i = 0; i < typeList.size(); i++) {
			HashMap<String, String> type = typeList.get(i);
			My_Question_Fragment fragment = new My_Question_Fragment();
			Bundle args = new Bundle();
			args.putString("type", type.get("type"));
			args.putString("isCenter", isCenter);
			fragment.setArguments(args);
			// Only the first tab starts with a visible hint.
			fragment.setUserVisibleHint(i == 0);
			fragments.add(fragment);
			tabNames.add(type.get("name"));
		}
		// The adapter is attached only after both lists are filled, because getCount and
		// getPageTitle read them.
		pager.setAdapter(new QuestionPagerAdapter(getSupportFragmentManager()));
		pager.setOffscreenPageLimit(1);
		tabs.setViewPager(pager);
	}

	@Override
	public void requestError(String msg, String code) {
		if (isFinishing()) {
			return;
		}
		// Either of these two codes clears the login flag and hands off to DialogUtil.restartLogin
		// instead of showing the retry view.
		if ("2001".equals(code) || "2004".equals(code)) {
			new PublicUtils(this).setIsLogin("0");
			DialogUtil.restartLogin(this);
		} else {
			load_fail_layout.setVisibility(View.VISIBLE);
			// A null message shows no toast, but the retry view is still shown.
			if (msg != null) {
				PublicUtils.makeToast(this, msg);
			}
		}
	}

	private class QuestionPagerAdapter extends FragmentPagerAdapter {

		public QuestionPagerAdapter(FragmentManager fm) {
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
		// An open dropdown is closed first; only the next back leaves with result 1.
		if (title_selectLay.getVisibility() == View.VISIBLE) {
			AnimationUtil.JudgeTypeView(this, title_selectLay);
		} else {
			setResult(1);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
