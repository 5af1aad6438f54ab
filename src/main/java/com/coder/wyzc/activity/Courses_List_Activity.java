/*
 * Shows the course categories of one channel as swipeable tabs. onCreate reads channel_id from the
 * launching Intent, styles the tab strip and starts Course_Tag_AsyncTask, which fetches and
 * decodes the category list off the UI thread while a loading dialog shows. On success, each
 * category adds a tab title to userChannelList and a Course_List_Fragment with that category's id
 * to fragments, at the same index. Only then is the adapter attached to the pager and the strip. A
 * Handler flag set by message 0 makes both back paths set result code 2 before finishing.
 */
package com.coder.wyzc.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.kzxt.views.PagerSlidingTabStrip;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Courses_List_Activity extends FragmentActivity {
	private Button back_title_button;
	
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private ViewPager pager;
	private CourseListAdapter adapter;
	
	private String channel_id;//频道id，本页面用于显示其下的课程分类信息
	
	/**
	 * Holds the parsed category rows once a load succeeds.
	 */
	private ArrayList<HashMap<String, String>> arrayList_all;
	
	private Dialog dialog;
	
	private PublicUtils pu;
	
	/**
	 * Filled in parallel, so a tab title and its fragment share an index.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<String> userChannelList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_course_list);
		super.onCreate(savedInstanceState);
		
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(Courses_List_Activity.this);
		
		arrayList_all = new ArrayList<HashMap<String,String>>();
		
		channel_id = getIntent().getStringExtra("channel_id");
		
		dm = getResources().getDisplayMetrics();
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// 设置Tab的属性
		int tab_tv_textsize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, dm);
		tabs.setTextSize(tab_tv_textsize);
		tabs.setTextColor(getResources().getColor(R.color.hei8_new));
		
		// Created now but attached to the pager only after categories arrive, because its count
		// comes from userChannelList.
		adapter = new CourseListAdapter(getSupportFragmentManager());
		
		back_title_button = (Button) findViewById(R.id.back_title_button);
		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 2 is set only after message 0 has reached updateHandler.
				if (lastRefreshActivity) {
					setResult(2);
				}
				finish();
			}
		});
		
		// Runs on Constants.exec when Constants.API_LEVEL_11 is set; otherwise it uses the default
		// execute.
		if (Constants.API_LEVEL_11) {
			new Course_Tag_AsyncTask().executeOnExecutor(Constants.exec,channel_id);
	    } else {
	    	new Course_Tag_AsyncTask().execute(channel_id);
	    }
	}
	
	private boolean lastRefreshActivity = false;
	/**
	 * Message 0 sets lastRefreshActivity; all other messages are ignored.
	 */
	Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				lastRefreshActivity = true;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Lets callers holding this activity post message 0 to updateHandler.
	 */
	public Handler getHandler() {
		return updateHandler;
	}
	
	public class CourseListAdapter extends FragmentPagerAdapter {
		public CourseListAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return userChannelList.get(position);
		}

		@Override
		public int getCount() {
			// The tab count follows userChannelList, so it is zero until the task fills it.
			return userChannelList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press is handled; repeats and other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (lastRefreshActivity) {
				setResult(2);
			}

			finish();
			return true;
		}
		return false;
	}
	
	private class Course_Tag_AsyncTask extends AsyncTask<String, Integer, Boolean>{
		/**
		 * Each task collects its rows here and hands the list to arrayList_all only on success.
		 */
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String,String>>();
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean isLoadSuccessed = false;
			
			// 进度条信息
			publishProgress(1);
			
			CCM_File_down_up ccm_file_down_up = null;
			
			try {
				ccm_file_down_up = new CCM_File_down_up();
				
				String url = "http://www.courses.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c&c=getMajorList&channel_id="
						+ params[0] + "&deviceId="+ pu.getImeiNum();
				String jsonStr_des = ccm_file_down_up.read_Json_NoThread(url);
				
				// An empty response skips parsing and reports failure.
				if (!TextUtils.isEmpty(jsonStr_des)) {
					String jsonStr =Decrypt_Utils.decode("w2y0z1cx", jsonStr_des);
					
					Log.v("Courses_List", "获取课程列表标签数据:" + jsonStr);
					
					JSONObject jsonO = new JSONObject(jsonStr);
					// Only code "1000" with a data array counts as success.
					if ("1000".equals(jsonO.getString("code"))) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONArray jsonArray = new JSONArray(jsonDec);
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								// Each category must have all five fields, or getString throws and
								// the whole load fails.
								String id = jsonObject.getString("id");
								String name = jsonObject.getString("name");
								String info = jsonObject.getString("info");
								String img = jsonObject.getString("img");
								String ctime = jsonObject.getString("ctime");
								
								hashMap.put("id", id);
								hashMap.put("name", name);
								hashMap.put("info", info);
								hashMap.put("img", img);
								hashMap.put("ctime", ctime);
								arrayList.add(hashMap);
							}
							
							isLoadSuccessed = true;
						}
					}
					
				}
				
				return isLoadSuccessed;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// No dialog is shown once the activity is finishing.
			if (values[0] == 1 && !isFinishing()) {
				dialog = MyPublicDialog.createLoadingDialog(Courses_List_Activity.this, "加载中...");
				dialog.show();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Returns early so a finishing activity's views and dialog are left alone.
			if (isFinishing()) {
				return;
			}
			
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			
			if (result) {
				// The task's own list replaces arrayList_all.
				arrayList_all = arrayList;
				if (arrayList_all.size() != 0) {
					// 1.创建选项卡列表和对应的Fragment
					for (int i = 0; i < arrayList_all.size(); i++) {
						userChannelList.add(arrayList_all.get(i).get("name"));
						
						Bundle bundle = new Bundle();
						// Each fragment receives its category id under "id".
						bundle.putString("id", arrayList_all.get(i).get("id"));
						
						Course_List_Fragment fragment = new Course_List_Fragment();
						fragment.setArguments(bundle);
						fragments.add(fragment);
					}
					
					// 2.给ViewPager设置适配器
					pager.setAdapter(adapter);
					// A margin of 4dp between pages, converted to pixels for the current screen.
					int tab_tv_pageMargin = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
									.getDisplayMetrics());
					// 设置Page间间距
					pager.setPageMargin(tab_tv_pageMargin);
					// 3.将ViewPager的内容关联到选项卡
					tabs.setViewPager(pager);
					// 设置缓存的页面数量,预加载
					pager.setOffscreenPageLimit(1);
				}else {
					// An empty category list shows the same message as a failed load.
					Toast.makeText(getApplicationContext(), "连接服务器失败。", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(getApplicationContext(), "连接服务器失败。", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes a loading dialog still showing when the activity is destroyed.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		super.onDestroy();
	}
}
