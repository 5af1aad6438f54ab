/*
 * Shows the applications for one class in two swipeable tabs, student then teacher, each backed by
 * a fragment that gets the class id and name from the launching intent. Holders of getHandler()
 * send messages to one shared handler: what 0 flags that the caller should refresh, while 2 and 3
 * are forwarded to the update and audit-status callbacks captured in onAttachFragment. Leaving
 * through the left image or the back key returns result code 2 only when that flag was set, then
 * finishes.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.views.PagerSlidingTabStrip;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;

/**
 * 申请列表页面
 */
public class ApplyListActivity extends FragmentActivity {
	private ImageView leftImage;
	/**
	 * 显示课程id
	 */
	private String classid;
	/**
	 * 显示课程名称
	 */
	private String className;
	/**
	 * 选项卡
	 */
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	/**
	 * Pages in tab order; getItem indexes this list directly, so it must stay the same length and
	 * order as userChannelList.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ApplyAdapter adapter;
	/**
	 * 返回时是否通知上一个页面刷新
	 */
	private boolean refresh;
	/**
	 * Tab titles; its size is the adapter's page count, so with two titles there are two pages.
	 */
	private ArrayList<String> userChannelList = new ArrayList<String>();
	// 回调接口
	private OnMainUpdateListener updateListener;
	// 回调审核状态接口
	private OnMainUpdateAuditListener updateAuditListener;

	/**
	 * Runs on the main thread, so the callbacks into the fragments run on the UI thread. Other
	 * what values are ignored.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 标记返回时需要刷新
				refresh = true;
				break;
			case 2:// 通知fragment更新
				updateListener.onMainUpadtection();
				break;
			case 3:
				updateAuditListener.onMainUpAuditadtection();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_list);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.apply_list));
		classid = getIntent().getStringExtra("classid");
		className = getIntent().getStringExtra("className");
		pager = (ViewPager) findViewById(R.id.apply_pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.apply_tabs);
		tabs.setTextSize((int) getResources().getDimension(
				R.dimen.woying_12_dip));
		tabs.setTextColor(getResources().getColor(R.color.font_black));
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (refresh) {
					setResult(2);
				}
				finish();
			}
		});
		// 初始话要显示的频道
		userChannelList.add(getResources().getString(R.string.student));
		userChannelList.add(getResources().getString(R.string.teacher));
		adapter = new ApplyAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// 初始化键值对应的fragment
		fragments.clear();
		Fragment fm;
		Fragment fm2;
		fm = new Apply_Student_Fragment();
		fm2 = new Apply_Teacher_Fragment();
		// Both fragments receive this same Bundle instance, so both read the same classid and
		// className.
		Bundle b = new Bundle();
		b.putString("classid", classid);
		b.putString("className", className);
		fm.setArguments(b);
		fm2.setArguments(b);
		fragments.add(fm);
		fragments.add(fm2);
		tabs.setViewPager(pager);
		// With only two pages, a limit of 2 keeps both fragments created, so both attach and
		// register their callbacks without the user swiping.
		pager.setOffscreenPageLimit(2);
	}

	public Handler getHandler() {
		return updateHandler;
	}

	// 获取fragment实例
	@Override
	public void onAttachFragment(Fragment fragment) {
		// Every attached fragment is tried against each interface. A failed cast is only logged
		// and keeps the earlier value, so each field holds the last attached fragment that
		// implements that interface.
		try {
			// 获取更新回调实例
			updateListener = (OnMainUpdateListener) fragment;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// 获取审核状态回调实例
			updateAuditListener = (OnMainUpdateAuditListener) fragment;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onAttachFragment(fragment);
	}

	// 回调接口
	public interface OnMainUpdateListener {
		public void onMainUpadtection();
	}

	// 回调接口，更新审核状态
	public interface OnMainUpdateAuditListener {
		public void onMainUpAuditadtection();
	}

	/**
	 * Fragment界面适配器
	 */
	public class ApplyAdapter extends FragmentPagerAdapter {
		/**
		 * Pages come from the activity's two lists rather than being built here.
		 */
		public ApplyAdapter(FragmentManager fm) {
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled like the left image: result 2 only if a refresh was flagged.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (refresh) {
				setResult(2);
			}
			finish();
		}
		return true;
	}

}
