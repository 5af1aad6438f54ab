/*
 * Hosts two swipeable tabs for one major, a Course_List_First_Fragment and a
 * Course_List_Second_Fragment, under a title taken from the major_name extra. onCreate builds the
 * tab labels and the two fragments in matching order and gives both fragments a Bundle holding
 * major_id. MainAdapter serves labels from userChannelList and pages from fragments by position.
 * Leaving through the back arrow or through the back key both set result 1 before finishing.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.PagerSlidingTabStrip;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Course_List_Activity extends FragmentActivity {
	private ViewPager pager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private PagerSlidingTabStrip tabs;
	private MainAdapter adapter;
	private ImageView leftImage;
	private PublicUtils pu;
	private ArrayList<HashMap<String, String>> arrayList_all;
	private String major_id;
	private String major_name;
	private ArrayList<String> userChannelList=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypercentertitletabstrip);
		pu = new PublicUtils(this);
		arrayList_all = new ArrayList<HashMap<String, String>>();
		major_id = getIntent().getStringExtra("major_id");
		major_name = getIntent().getStringExtra("major_name");
		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(major_name);
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		// getDimension returns pixels as a float, and the cast drops any fraction before the size
		// is handed to the tab strip.
		int newSize = (int) getResources().getDimension(R.dimen.woying_12_dip);
		tabs.setTextSize(newSize);
		tabs.setTextColor(getResources().getColor(R.color.font_black));
		userChannelList.add(getResources().getString(R.string.courses));
		userChannelList.add(getResources().getString(R.string.ro_class));
		adapter = new MainAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// fragments is cleared before the two pages are added, so it holds exactly two entries
		// that line up with the two labels.
		fragments.clear();
		// Both fragments receive the same Bundle instance, so each reads the same major_id.
		Bundle bundle = new Bundle();
        bundle.putString("major_id", major_id);
		Course_List_First_Fragment first_fragment = new Course_List_First_Fragment();
		first_fragment.setArguments(bundle);
		Course_List_Second_Fragment second_fragment = new Course_List_Second_Fragment();
		second_fragment.setArguments(bundle);
		fragments.add(first_fragment);
		fragments.add(second_fragment);
		int pageMargin = pu.getPageMargin(4);
		pager.setPageMargin(pageMargin);
		tabs.setViewPager(pager);
		// The offscreen limit equals the page count, 2, so neither page's fragment view is torn
		// down while the other page is shown.
		pager.setOffscreenPageLimit(fragments.size());
		InitClickListener();
	}

	private void InitClickListener() {
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(1);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled, not key repeats. Any other key returns false, reporting
		// that it was not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(1);
			finish();
			return true;
		} else
			return false;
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
	
	/**
	 * getItem returns the prebuilt instances in fragments, so index i of fragments must match
	 * label i of userChannelList, and both lists must keep the same size.
	 */
	class MainAdapter extends FragmentPagerAdapter {

		public MainAdapter(FragmentManager fm) {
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
