/*
 * Shows a swipeable set of picture paths from the intent, with a "current/total" title and, when
 * the caller asks, a delete button. The pager's page listener keeps the shown position in index.
 * The delete handler uses that index to remove the same entry from the path list and from Bimp's
 * bmp and drr lists. It then rebuilds the adapter, or closes with result 2 when no picture is
 * left.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.ViewPagePicAdapter;
import com.coder.kzxt.utils.Bimp;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;

/**
 * 这是来图片的地方
 */
public class ViewPagePicsActivity extends Activity {
	
	private ImageView back_title_button;
	private TextView current_position;
	private TextView del_pic_button;
	private View fenge_view;
	
	private ViewPager viewpager;
	
	private ViewPagePicAdapter adapter;
	
	private ArrayList<String> sdurlList;
	
	private String isShowDel;
	
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpagepics);
		sdurlList = new ArrayList<String>();
		
		back_title_button = (ImageView)findViewById(R.id.leftImage);
		current_position = (TextView)findViewById(R.id.title);
		fenge_view= findViewById(R.id.fenge_view);
		fenge_view.setVisibility(View.GONE);
		del_pic_button = (TextView)findViewById(R.id.rightText);
		viewpager = (ViewPager)findViewById(R.id.viewpager);
		
		// This replaces the empty list made above. The "sd_urls" extra must be present, since the
		// adapter and the size() calls below use it directly.
		sdurlList = getIntent().getStringArrayListExtra("sd_urls");
		// The caller must supply isShowDel. "0" shows the delete button and any other value hides
		// it. A missing extra makes the equals call below throw.
		isShowDel = getIntent().getStringExtra("isShowDel");
		
		adapter = new ViewPagePicAdapter(this, sdurlList);
		
		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(2);
				finish();
			}
		});
		if(isShowDel.equals("0")){
			del_pic_button.setText(R.string.delete);
			del_pic_button.setVisibility(View.VISIBLE);
		}else{
			del_pic_button.setVisibility(View.GONE);
		}
		// Looping is off, so each page position maps one to one onto a list index.
		viewpager.setAdapter(adapter.setInfiniteLoop(false));
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		current_position.setText("1/" + sdurlList.size());
		
		del_pic_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sdurlList, Bimp.bmp and Bimp.drr are removed at the same index, so all three
				// must hold entries in the same order. Bimp.max then drops by one to match.
				sdurlList.remove(index);
				Bimp.bmp.remove(index);
				Bimp.drr.remove(index);
				Bimp.max -= 1;
				// Deleting the first page shows 1/n. Otherwise the title shows the removed page's
				// index: removing page 3 of 5 (index 2) shows 2/4.
				if (index+1 == 1) {
					current_position.setText("1/" + sdurlList.size());
				}
				else {
					current_position.setText((index+1-1) + "/" + sdurlList.size());
				}
				adapter.notifyDataSetChanged();
				// A new adapter is set on the pager, not just the old one notified. An empty list
				// instead finishes with result 2, the same code the back button returns.
				if (sdurlList.size() != 0) {
					adapter = new ViewPagePicAdapter(ViewPagePicsActivity.this,sdurlList);
					viewpager.setAdapter(adapter.setInfiniteLoop(false));
				} else {
					//如果图片全部删除，设置返回code为2
					setResult(2);
					finish();
				}
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
			}
		});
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
		
	@Override
	protected void onDestroy() {
		// The pager's child views are cleared before the activity is torn down.
		viewpager.removeAllViews();
		super.onDestroy();
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		
		public void onPageScrollStateChanged(int state) {
			
		}
		/**
		 * Scrolling also updates index, so it holds whatever position the latest scroll callback
		 * reported.
		 */
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			index = position;
		}

		public void onPageSelected(int position) {
			// The modulo keeps the position inside the list size. With looping off it equals
			// position: position 1 of 3 pictures gives the title 2/3.
			final int selected = position % sdurlList.size();
			index = selected;
			current_position.setText(selected+1 + "/" + sdurlList.size());
		}
		
	}


}
