/*
 * Shows the user's own posters and liked posters as two tabs in a ViewPager with a tab strip. The
 * hosted fragments reach this activity through getHandler to report one of two events. A login
 * failure sends the user to LoginActivity and finishes with result 1, and a finished load re-syncs
 * the strip to the current page. Results from poster detail screens are passed on to the publish
 * tab through OnPostersUpdateListener, but only while the liked tab is showing.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.PostersBean;
import com.coder.kzxt.views.PagerSlidingTabStrip;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;

/**
 * 我的海报: "我发布的"(PostersPublish_Fragment) 和 "我喜欢的"(PostersLike_Fragment) 两个页签
 */
public class My_Posters_Activity extends FragmentActivity {

	private ImageView leftImage;
	private TextView title;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<String> tabNames = new ArrayList<String>();
	private PostersPublish_Fragment publishFragment;
	private PostersLike_Fragment likeFragment;
	/**
	 * Points at the publish fragment, which implements the listener; onActivityResult uses it to
	 * carry changes made from the liked tab.
	 */
	private OnPostersUpdateListener updateListener;

	/** 页签里的 Fragment 通过它通知本页: 9 登录失效, 10 页签加载完成 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 9) {
				// 重复登录或登录失效: 用户信息已清除, 重新登录后再回到本页
				Intent intent = new Intent(My_Posters_Activity.this, LoginActivity.class);
				intent.putExtra("from", "mypostersactivity");
				startActivity(intent);
				setResult(1);
				finish();
			} else if (msg.what == 10) {
				// Re-applies the current page to the strip after a tab has loaded.
				tabs.setSelectedPosition(pager.getCurrentItem());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypercentertitletabstrip);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setTextSize((int) getResources().getDimension(R.dimen.woying_12_dip));
		tabs.setTextColor(getResources().getColor(R.color.font_black));
		title.setText("我的海报");

		tabNames.add("我发布的");
		tabNames.add("我喜欢的");
		publishFragment = new PostersPublish_Fragment();
		likeFragment = new PostersLike_Fragment();
		updateListener = publishFragment;
		// Only the first tab starts with a visible hint; onPageSelected keeps exactly one hint
		// true after that.
		publishFragment.setUserVisibleHint(true);
		likeFragment.setUserVisibleHint(false);
		fragments.add(publishFragment);
		fragments.add(likeFragment);

		pager.setAdapter(new PostersPagerAdapter(getSupportFragmentManager()));
		// With two pages, a limit of 1 keeps both fragments alive once they are created.
		pager.setOffscreenPageLimit(1);
		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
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

		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(1);
				finish();
			}
		});
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * 海报详情返回时: 在"我喜欢的"里改了海报, "我发布的"也要跟着变
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only when page 1, the liked tab, is current.
		if (pager.getCurrentItem() == 1 && updateListener != null) {
			// Result 5 carries the changed poster in the extra "bean", and its id and like count
			// update the matching poster in place; result 4 asks for a full refresh instead.
			if (resultCode == 5 && data != null) {
				PostersBean bean = (PostersBean) data.getSerializableExtra("bean");
				if (bean != null) {
					updateListener.onPostersLikeNumChange(bean.getId(), bean.getLike());
				}
			} else if (resultCode == 4) {
				updateListener.onPostersUpadtection();
			}
		}
		// The base call runs after forwarding, for every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class PostersPagerAdapter extends FragmentPagerAdapter {

		public PostersPagerAdapter(FragmentManager fm) {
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
			// Returns the prebuilt fragments, so page order follows the fragments list.
			return fragments.get(position);
		}
	}

	/** "我发布的"页签实现: 刷新列表, 或只改某张海报的点赞数 */
	public interface OnPostersUpdateListener {
		void onPostersUpadtection();

		void onPostersLikeNumChange(String postersId, String likeNum);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and the left image both finish with result 1.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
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
