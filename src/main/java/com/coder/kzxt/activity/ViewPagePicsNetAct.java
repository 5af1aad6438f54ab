/*
 * Shows a swipeable gallery of image URLs from the intent, starting at a requested page, with a
 * "current/total" counter in the title. onCreate cleans up the extras, sets the pager adapter and
 * keeps the counter in step through the page-change listener.
 */
package com.coder.kzxt.activity;

import java.util.ArrayList;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.ViewPagePicAdapter;
import com.coder.wyzc_formal_c.activity.R;

/**
 * 网络图片大图浏览：extras "imgurl" 图片地址列表，"index" 先显示第几张
 */
public class ViewPagePicsNetAct extends Activity {

	private TextView current_position;
	private ArrayList<String> urlList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpagepics);

		ImageView back_title_button = (ImageView) findViewById(R.id.leftImage);
		current_position = (TextView) findViewById(R.id.title);
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);

		urlList = getIntent().getStringArrayListExtra("imgurl");
		// A missing list becomes empty, so the size checks below and showPosition need no null
		// checks.
		if (urlList == null) {
			urlList = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra("index", 0);
		// An out-of-range start page, which includes every index when the list is empty, falls
		// back to page 0.
		if (index < 0 || index >= urlList.size()) {
			index = 0;
		}

		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		viewpager.setAdapter(new ViewPagePicAdapter(this, urlList).setInfiniteLoop(false));
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
		viewpager.setCurrentItem(index);
		// Called directly because selecting the page the pager already shows, such as index 0,
		// fires no page change; with 5 URLs and index 2 the title reads "3/5".
		showPosition(index);
	}

	private void showPosition(int position) {
		if (urlList.size() == 0) {
			current_position.setText("");
		} else {
			current_position.setText((position + 1) + "/" + urlList.size());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
