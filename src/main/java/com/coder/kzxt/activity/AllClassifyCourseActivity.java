/*
 * Shows a list of the user's courses, fetched from a server and rendered through ComCourseAdapter.
 * onCreate reads an int "type" extra. That value sets the title and chooses which endpoint the
 * background task calls. The task shows a loading layout, downloads and decodes the response, and
 * parses each course into a string map. On the UI thread it then rebuilds the adapter and shows or
 * hides a failure layout. The failure layout's button starts a fresh task.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.ComCourseAdapter;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllClassifyCourseActivity extends Activity {
	private LinearLayout jiazai_layout, load_fail_layout;
	private Button load_fail_button;
	private TextView title;
	private ImageView leftImage;//左边的返回键
	/**
	 * List handed to the adapter; replaced by a task's list only when that task succeeds, so after
	 * a failure it keeps its earlier contents (empty on first load).
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	private PullToRefreshListView pullToRefreshView;
	private ListView my_listview;
	private ComCourseAdapter adapter;
	private PublicUtils pu;
	private ImageLoader imageLoader;
	/**
	 * Read from the intent with default 0; 1 and 2 pick the title and endpoint, while any other
	 * value leaves the response null, so the task reports failure.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_classify_course);
		pu = new PublicUtils(this);
		imageLoader = ImageLoader.getInstance();
		arrayList = new ArrayList<HashMap<String, String>>();
		title = (TextView) findViewById(R.id.title);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pullToRefreshView);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pullToRefreshView);
		// All pull and scroll loading is turned off, so the failure button is the only way to
		// reload.
		pullToRefreshView.setPullLoadEnabled(false);
		pullToRefreshView.setScrollLoadEnabled(false);
		pullToRefreshView.setPullRefreshEnabled(false);
		my_listview = pullToRefreshView.getRefreshableView();
		// Divider is a 1-pixel gray line, with a transparent selector and cache hint.
		Drawable dr = getResources().getDrawable(R.color.gray_line);
		my_listview.setDivider(dr);
		my_listview.setCacheColorHint(getResources().getColor(R.color.transparent));
		my_listview.setSelector(R.color.transparent);
		my_listview.setDividerHeight(1);
		type = this.getIntent().getIntExtra("type", 0);
		if(type == 1)
			title.setText(getResources().getString(R.string.optional_course));
		else if(type == 2)
			title.setText(getResources().getString(R.string.self_course));
		leftImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		load_fail_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Failure views are hidden before retrying; onPostExecute shows them again if this
				// attempt also fails.
				load_fail_layout.setVisibility(View.GONE);
				load_fail_button.setVisibility(View.GONE);
				new All_Classify_Course_AsyncTask().executeOnExecutor(Constants.exec, new String[]{});
			}
		});
		new All_Classify_Course_AsyncTask().executeOnExecutor(Constants.exec, new String[]{});
	}
	
	private class All_Classify_Course_AsyncTask extends AsyncTask<String, Integer, Boolean>{
		/**
		 * Each task builds its own list, so a retry never appends to an earlier result.
		 */
		private ArrayList<HashMap<String, String>> courses = new ArrayList<HashMap<String, String>>();

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Runs onProgressUpdate on the UI thread, which shows the loading layout.
			publishProgress(1);
			try {
				String jsonStrDes = null;
				if(type == 1){
					jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://c.school.example/Mobile/Index/getMyCourseListAction?" + "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum());
				}else if(type == 2){
					//进入付费课程
					jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://c.school.example/Mobile/Index/getMyPayCourseAction?" + "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum());
				}
				// A null or empty response leaves flag false and skips parsing.
				if(!TextUtils.isEmpty(jsonStrDes)){
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Only code "1000" with a "data" key counts as success; an empty data array
					// still succeeds, giving an empty list with no failure layout.
					if(code.equals("1000")){
						if(jsonO.has("data")){
							String jsonData = jsonO.getString("data");
							JSONArray josnArray = new JSONArray(jsonData);
							if(josnArray.length() > 0){
								for(int i = 0; i < josnArray.length(); i++){
									HashMap<String, String> hashMap = new HashMap<String, String>();
									JSONObject jsonObject = josnArray.getJSONObject(i);
									// These keys are required: a missing one throws JSONException,
									// caught below, and fails the whole load; "teacher" and
									// "creater" are optional.
									String subtitle = jsonObject.getString("subtitle");
									String title = jsonObject.getString("title");
									String pic = jsonObject.getString("pic");
									String courseId = jsonObject.getString("courseId");
									String studyNum = jsonObject.getString("studyNum");
									String lessonNum = jsonObject.getString("lessonNum");
									int price = jsonObject.getInt("price");
									if(jsonObject.has("teacher")){
										String teacher = jsonObject.getString("teacher");
										hashMap.put("teacher", teacher);
									}		
									if(jsonObject.has("creater")){
										String creater = jsonObject.getString("creater");
										hashMap.put("creater", creater);
									}
									hashMap.put("subtitle", subtitle);
									hashMap.put("pic", pic);
									hashMap.put("courseId", courseId);
									hashMap.put("title", title);
									hashMap.put("studyNum", studyNum);
									hashMap.put("lessonNum", lessonNum);
									// Price is stored as text because the maps hold only strings,
									// e.g. 0 becomes "0".
									hashMap.put("price", price + "");
									hashMap.put("publicCourse", jsonObject.getString("publicCourse"));
									courses.add(hashMap);
								}
							}
							flag = true;
						}				
					}
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0] == 1){
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(AllClassifyCourseActivity.this != null){
				jiazai_layout.setVisibility(View.GONE);
				if(result){
					arrayList = courses;
				}
				// The adapter is rebuilt on every result, so a failure still shows the previous
				// arrayList.
				adapter = new ComCourseAdapter(AllClassifyCourseActivity.this, arrayList, imageLoader);
				my_listview.setAdapter(adapter);
				if(result){
					load_fail_layout.setVisibility(View.GONE);
				}else {
					load_fail_layout.setVisibility(View.VISIBLE);
					// the retry click hides the button, so show it again for another attempt
					load_fail_button.setVisibility(View.VISIBLE);
				}
			}
		}

	}
	
	@Override
	protected void onResume() {
		// Statistics calls are paired here and in onPause to track time on this screen.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
