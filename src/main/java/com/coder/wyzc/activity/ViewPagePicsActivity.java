/*
 * Shows the image paths passed in the "sd_urls" extra as pages of a ViewPager with a "current /
 * total" counter. The index field is written by the page listener and read by the delete button.
 * When the "isShowDel" extra allows it, delete removes the current image from the local list and
 * from Bimp.bmp and Bimp.drr at the same index, lowers Bimp.max, and rebuilds the adapter. Leaving
 * through back, or deleting the last image, finishes with result code 2.
 */
package com.coder.wyzc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.ViewPagePicAdapter;
import com.coder.kzxt.utils.Bimp;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;

public class ViewPagePicsActivity extends Activity {

	private Button back_title_button;
	private ViewPager viewpager;
	private TextView current_position;
	private TextView all_position;
	private TextView del_pic_button;
	private ArrayList<String> sdurlList;

	/**
	 * Position of the page in view, set by the page listener and used by delete to choose which
	 * entries to remove.
	 */
	private int index;
	private String isShowDel;//是否显示删除控件，判断是我的提问还是手机拍照1是，0否
	
	private ViewPagePicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpagepics);
		sdurlList = new ArrayList<String>();
		back_title_button = (Button) findViewById(R.id.back_title_button);
		del_pic_button = (TextView) findViewById(R.id.del_pic_button);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// Replaces the empty list created above with the intent's list.
		sdurlList = this.getIntent().getStringArrayListExtra("sd_urls");
		isShowDel = this.getIntent().getStringExtra("isShowDel");

		current_position = (TextView) findViewById(R.id.current_position);
		all_position = (TextView) findViewById(R.id.all_position);

		adapter = new ViewPagePicAdapter(this, sdurlList);

		back_title_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 2 tells the caller to refresh after possible deletions.
				setResult(2);
				finish();
			}
		});

		//如果是我的提问：不显示，如果是拍照：就显示出来
		if (isShowDel.equals("0")) {
			// The button is visible only for "0"; any other value hides it.
			del_pic_button.setVisibility(View.VISIBLE);
		}else {
			del_pic_button.setVisibility(View.GONE);
		}
		
		// Looping is off, so pager positions match list indices directly.
		viewpager.setAdapter(adapter.setInfiniteLoop(false));
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

		// The pager opens on its first page, so the counter starts at 1.
		current_position.setText("1");
		all_position.setText(sdurlList.size() + "");

		del_pic_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The same index is removed from the local list and both Bimp lists to keep them
				// aligned.
				sdurlList.remove(index);
				Bimp.bmp.remove(index);
				Bimp.drr.remove(index);
				Bimp.max--;

				all_position.setText(sdurlList.size() + "");
				// Index 0 shows "1"; otherwise the counter shows index, e.g. deleting the third
				// image (index 2) shows "2".
				if ((index + 1) == 1) {
					current_position.setText("1");
				} else {
					current_position.setText((index + 1 - 1) + "");
				}
				adapter.notifyDataSetChanged();
				// A new adapter is set so the pager rebuilds its pages from the shorter list; an
				// empty list closes the screen instead.
				if (sdurlList.size() != 0) {
					adapter = new ViewPagePicAdapter(ViewPagePicsActivity.this,
							sdurlList);
					viewpager.setAdapter(adapter.setInfiniteLoop(false));
				} else {
					setResult(2);
					finish();
				}

				Toast.makeText(getApplicationContext(), "删除成功",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    /*
	     * onResume中调用 用于初始化设备状态，统计基本信息; 用于保证应用切换到前台或者新的页面进入，可以统计到 
	     * Activity的重要生命周期回调，建议在继承于Activity或FragmentActivity的每一个Activity中都加入该调用
	     */
	    StatService.onResume(this);
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    /*
	      * onPause中调用 用于保证当前页面信息不会丢失； 
	      * 用于保证应用切换到后台，或者退出到新的页面，可以统计到当前页面的信息，以及跳转信息 
	      * Activity的重要生命周期回调，建议在继承于Activity或FragmentActivity的每一个Activity中都加入该调用
	      */
	    StatService.onPause(this);
	}
	/**
	 * 重写系统方法，销毁时干的事
	 */
	@Override
	protected void onDestroy() {
		// Clears the pager's page views before the activity is torn down.
		viewpager.removeAllViews();
		super.onDestroy();
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int position) {
			// The modulo maps a pager position to a list index; with looping off it leaves the
			// value unchanged, e.g. 2 % 5 = 2.
			int realPosition = position % sdurlList.size();
			index = realPosition;
			// 显示当前位置
			current_position.setText(new StringBuilder().append(realPosition+1)
					.toString());
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Updates index during scrolling as well, using the position the pager reports.
			index = position;
		}

		public void onPageScrollStateChanged(int state) {
		}

	}
}
