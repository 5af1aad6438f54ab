/*
 * Shows course search results for a keyword passed in the launching intent, fetched in the
 * background and listed with cover image, star rating, teacher and counts. onCreate wires the
 * views and starts a MyAsyncTask_Search. The task posts the keyword with the device IMEI, decrypts
 * and parses the reply into string maps, and then, on the UI thread, swaps them into arrayList_all
 * for Search_Result_Adapter. The task's progress and result switch between the loading, failure
 * (with retry and a network settings shortcut), empty and list views. Tapping a row opens
 * VideoViewPlayingActivity with that course's fields.
 */
package com.coder.wyzc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Search_Result_Activity extends Activity {

	private Button back_result_title_button;
	private ListView search_result_listview;
	/**
	 * Backing list for both the adapter and the row click handler. It starts empty so the adapter
	 * can be attached before any result arrives, and each successful search replaces the reference
	 * rather than filling it.
	 */
	private ArrayList<HashMap<String, String>> arrayList_all;
	private Search_Result_Adapter adapter;
	private LinearLayout load_fail_layout;
	private LinearLayout no_info_layout;
	private RelativeLayout network_set_layout;
	private LinearLayout search_jiazai_layout;
	private PublicUtils pu;
	private String search_text;
	private Button load_fail_button;
	/**
	 * Every image state falls back to the same default course picture; RGB_565 uses half the
	 * memory per pixel of ARGB_8888.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		UILApplication.getInstance().addActivity(this);
		
		pu=new PublicUtils(Search_Result_Activity.this);
		
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.my_course_def) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.my_course_def) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.my_course_def) // 设置图片加载或解码过程中发生错误显示的图片
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565) // 创建图片Bitmap对象的类型
		.build();
		imageLoader=ImageLoader.getInstance();
		
		
		Intent intent=getIntent();
		
		// Null if the caller set no such extra; it is passed unchanged as the keyword of the first
		// search and of every retry.
		search_text=intent.getStringExtra("search_text");
		

		back_result_title_button = (Button) findViewById(R.id.back_result_title_button);
		back_result_title_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		search_jiazai_layout=(LinearLayout) findViewById(R.id.search_jiazai_layout);
		network_set_layout=(RelativeLayout) findViewById(R.id.network_set_layout);
		search_result_listview = (ListView) findViewById(R.id.search_result_listview);
		load_fail_layout=(LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout=(LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_button=(Button) findViewById(R.id.load_fail_button);
		
		// 无分割线
		search_result_listview.setDivider(null);
		arrayList_all = new ArrayList<HashMap<String, String>>();
		adapter = new Search_Result_Adapter();
		search_result_listview.setAdapter(adapter);

		search_result_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes arrayList_all directly, matching the adapter, which reports
				// that list's size and items.
				HashMap<String, String> hashMap = arrayList_all.get(position);
				String treeid = hashMap.get("treeid");
				String tree_name = hashMap.get("name");
				String pic=hashMap.get("pic");
				String level=hashMap.get("score");
				String cmtNum=hashMap.get("cmtNum");
				String studyNum=hashMap.get("studyNum");
				String teacherName=hashMap.get("teacherName");
				
				Intent intent=new Intent(Search_Result_Activity.this,VideoViewPlayingActivity.class);
				intent.putExtra("flag", "online");
				intent.putExtra("treeid", treeid);
				intent.putExtra("tree_name", tree_name);
				intent.putExtra("pic", pic);
				// The score string is halved with integer division to match the adapter's stars,
				// e.g. "7" becomes "3"; parseInt throws NumberFormatException for a non-numeric
				// score.
				intent.putExtra("level", String.valueOf((Integer.parseInt(level))/2));
				intent.putExtra("studyNum", studyNum);
				intent.putExtra("teacherName", teacherName);
				
				startActivityForResult(intent, 1);
			}
		});

		network_set_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag chooses which system settings screen the network shortcut opens; this
				// activity stays on the back stack, so the user can return and press retry.
				if(Constants.API_LEVEL_11){
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				}else{
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				}
			}
		});
		// On the API level 11 path the task runs on the shared Constants.exec executor instead of
		// execute's default. Starting it before the retry listener is set is harmless, because
		// onPostExecute runs on the main thread only after onCreate returns.
		if(Constants.API_LEVEL_11){
			new MyAsyncTask_Search().executeOnExecutor(Constants.exec, search_text);
		}else{
		new MyAsyncTask_Search().execute(search_text);
		}
		load_fail_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry starts a fresh task because an AsyncTask instance can run only once; the
				// new task's progress update then shows the loading layout.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if(Constants.API_LEVEL_11){
					new MyAsyncTask_Search().executeOnExecutor(Constants.exec, search_text);
				}else{
					new MyAsyncTask_Search().execute(search_text);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first back press (repeat count 0) is consumed and finishes the activity;
		// held-down repeats and every other key return false without calling super.
		boolean x = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			x = true;
			finish();
		}
		return x;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause so each visit to the page is reported with a start and
		// an end.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/** 访问网络获取搜索结果 */
	private class MyAsyncTask_Search extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Filled on the background thread and handed to arrayList_all only in onPostExecute, so
		 * the adapter's list is never changed off the UI thread.
		 */
		private ArrayList<HashMap<String, String>> arrayList;
		boolean flag;

		public MyAsyncTask_Search() {
			arrayList = new ArrayList<HashMap<String, String>>();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Because flag starts true, an empty reply counts as success with no rows and leads to
			// the no-info view. Only a code other than "1000" or an exception (network,
			// decryption, JSON, missing field) marks failure.
			flag = true;
			// The value 1 reaches onProgressUpdate on the UI thread, which shows the loading
			// layout.
			publishProgress(1);

			try {
				CCM_File_down_up coolfile = new CCM_File_down_up();
				String path = "http://www.edu-platform.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c";
				// Sends the action name, the keyword and the device IMEI from PublicUtils; the
				// reply body comes back encrypted.
				String json = coolfile.read_Json_Post_Search(
						path, "getTreeByKeyword", params[0], pu.getImeiNum());
			if(!TextUtils.isEmpty(json)){
				// The body is decoded with a fixed key before it can be parsed as JSON.
				String jsonDes=Decrypt_Utils.decode("w2y0z1cx", json);
				JSONObject jsonO = new JSONObject(jsonDes);
				String code = jsonO.getString("code");
				if (code.equals("1000")) {// 成功
					// A success reply without data leaves arrayList empty, which also counts as
					// success.
					if(jsonO.has("data")){
						String data = jsonO.getString("data");
						JSONArray jsonArray = new JSONArray(data);
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();

							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// getString throws for any absent field, which ends the whole parse as
							// a failure and discards rows already collected.
							String treeid = jsonObject.getString("treeid");
							String name = jsonObject.getString("name");
							String count = jsonObject.getString("count");
							String vimg = jsonObject.getString("vimg");
							String vurl = jsonObject.getString("vurl");
							String pic = jsonObject.getString("pic");
							String view = jsonObject.getString("view");
							String score=jsonObject.getString("score");
							String studyNum=jsonObject.getString("studyNum");
							String cmtNum=jsonObject.getString("cmtNum");
							
							// Stays null when the teacher array is missing or empty; the adapter
							// then shows its placeholder.
							String teacherName=null;
							if(jsonObject.has("teacher")){
								// 取最后一位讲师的名字
								String teacher=jsonObject.getString("teacher");
								JSONArray jsonArray1=new JSONArray(teacher);
								for (int j = 0; j < jsonArray1.length(); j++) {
									JSONObject jsonObject2=jsonArray1.getJSONObject(j);
									
										teacherName=jsonObject2.getString("teacherName");
								}
							}

							hashMap.put("treeid", treeid);
							hashMap.put("name", name);
							hashMap.put("count", count);
							hashMap.put("vimg", vimg);
							hashMap.put("vurl", vurl);
							hashMap.put("pic", pic);
							hashMap.put("view", view);
							hashMap.put("score", score);
							hashMap.put("cmtNum", cmtNum);
							hashMap.put("studyNum", studyNum);
							hashMap.put("teacherName", teacherName);
							arrayList.add(hashMap);
						}
							}
						}
					}else{
						flag=false;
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
			if (values[0] == 1) {
				search_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// View updates are skipped once the activity is finishing, e.g. after back was pressed
			// while the request was in flight.
			if(!isFinishing()){
			search_jiazai_layout.setVisibility(View.GONE);
				
			if (result) {// 成功
				// Swapping the reference is enough because the adapter reads the field on every
				// call; notifyDataSetChanged makes the ListView query it again.
				arrayList_all = arrayList;
				adapter.notifyDataSetChanged();
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// A successful but empty result hides the list and shows the no-info layout
					// instead.
					if(arrayList_all.size()==0){
						search_result_listview.setVisibility(View.GONE);
						no_info_layout.setVisibility(View.VISIBLE);
					}else{
						search_result_listview.setVisibility(View.VISIBLE);
						no_info_layout.setVisibility(View.GONE);
					}
				} else {
					// Failure shows both the retry layout and the network settings shortcut; the
					// no-info layout is left as it was.
					load_fail_layout.setVisibility(View.VISIBLE);
					network_set_layout.setVisibility(View.VISIBLE);
					search_result_listview.setVisibility(View.GONE);
			}
		}
	}
	}

	class Search_Result_Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList_all.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList_all.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so every view state below is set on each call, not only when the
			// view is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(Search_Result_Activity.this)
						.inflate(R.layout.search_result_item, null);
			}
			 ImageView course_img=(ImageView) convertView.findViewById(R.id.course_img);
			TextView course_name_text=(TextView) convertView.findViewById(R.id.course_name_text);
			TextView teacher_name=(TextView) convertView.findViewById(R.id.teacher_name);
			TextView buy_text=(TextView) convertView.findViewById(R.id.buy_text);
			TextView study_text=(TextView) convertView.findViewById(R.id.study_text);
			RatingBar ratingbar1=(RatingBar) convertView.findViewById(R.id.ratingBar1);
			
			View fengeView=convertView.findViewById(R.id.fenge_view);
			View listEndView=convertView.findViewById(R.id.list_end_view);
			// The last row shows the end marker instead of the divider; both visibilities are set
			// because a recycled view may carry the other state.
			if(position==(arrayList_all.size()-1)){
				listEndView.setVisibility(View.VISIBLE);
				fengeView.setVisibility(View.GONE);
			}else{
				fengeView.setVisibility(View.VISIBLE);
				listEndView.setVisibility(View.GONE);
			}
			
			
			HashMap<String, String> hashMap = arrayList_all.get(position);
			String treeid = hashMap.get("treeid");
			String name = hashMap.get("name");
			String pic=hashMap.get("pic");
			String score=hashMap.get("score");
			String cmtNum=hashMap.get("cmtNum");
			String studyNum=hashMap.get("studyNum");
			String teacherName=hashMap.get("teacherName");
			
			// Same halving as the click handler: a score of 9 gives 4 stars.
			int s=Integer.parseInt(score);
			int scoreint=s/2;
			
			course_name_text.setText(name);
			ratingbar1.setRating(Float.parseFloat(String.valueOf(scoreint)));
			// pic is a relative path appended to the site's base address; the options show the
			// default picture while loading or on failure.
			imageLoader.displayImage("http://www.edu-platform.example/"+pic, course_img,options);
			if(!TextUtils.isEmpty(teacherName)){
				// Names longer than three characters get the same placeholder text as empty or
				// missing ones.
				if(teacherName.length()>3){
					
					teacher_name.setText("暂无");
				}else{
					teacher_name.setText(teacherName);
				}
			}else{
				teacher_name.setText("暂无");
			}
			
			// The first label is filled from cmtNum, not from a separate purchase field.
			buy_text.setText("购买人数 :"+cmtNum);
			study_text.setText("学习人数 :"+studyNum);

			return convertView;
		}

	}

}
