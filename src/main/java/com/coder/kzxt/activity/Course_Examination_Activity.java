/*
 * Shows a course's exams or homework as a list, chosen by the "type" extra, and either opens a
 * tapped entry or explains why it cannot be opened. onCreate reads the course id and flags from
 * the intent, wires the pull-to-refresh list to ExaminAdapter and starts a CourseTestAsyncTask.
 * The task fetches and decodes the course's test list on Constants.exec and builds a fresh list of
 * string maps. Back on the UI thread it swaps that list into arrayList, which the adapter reads on
 * every call. The mode string given to each task decides whether the full loading view shows and
 * which refresh animation it ends, while each row's status code drives both the badge it shows and
 * what a tap does.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Course_Examination_Activity extends Activity {	
	private ListView my_listview;
	private PublicUtils pu;
	private ExaminAdapter adapter;
	private ArrayList<HashMap<String, String>> arrayList;
	/**
	 * treeid is sent as courseId. iscenter falls back to "0" when the publicCourse extra is absent
	 * and goes both to the server and to TestpaperFirstActivity. type must be present, since
	 * onCreate, getView and the task all call equals on it.
	 */
	private String treeid,iscenter,type;
	private LinearLayout jiazai_layout,load_fail_layout,no_info_layout;
	private Button load_fail_button;
	private int scrollY;
	private ImageView leftImage;
	private TextView title;
	private PullToRefreshListView mPullListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_examination);
		pu=new PublicUtils(this);
		treeid=getIntent().getStringExtra("courseId");
		// The extra is read twice: once for the null check and once for the value.
		iscenter=getIntent().getStringExtra("publicCourse")==null? "0":getIntent().getStringExtra("publicCourse");
		type=getIntent().getStringExtra("type");
		arrayList=new ArrayList<HashMap<String,String>>();
		leftImage=(ImageView) findViewById(R.id.leftImage);
		title=(TextView) findViewById(R.id.title);
		// Any type other than "testpaper" gets the work title. The task only parses "testpaper" or
		// "homework", so any other value yields an empty list that still counts as success and
		// shows the no-info view.
		if(type.equals("testpaper")){
			title.setText(getResources().getString(R.string.exam));
		}else{
			title.setText(getResources().getString(R.string.work));
		}
		leftImage.setOnClickListener(new View.OnClickListener() {        
             @Override
             public void onClick(View v) {
                     finish();
             }
		});
		jiazai_layout=(LinearLayout) findViewById(R.id.jiazai_layout);
		no_info_layout=(LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_layout=(LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button=(Button) findViewById(R.id.load_fail_button);
		mPullListView=(PullToRefreshListView) findViewById(R.id.mpull_listview);
		// Pull-up and scroll-to-load are both off, so this screen only starts tasks in mode "0"
		// and mode "2".
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(false);
		my_listview=mPullListView.getRefreshableView();
		my_listview.setDivider(getResources().getDrawable(R.color.gray_line));
		my_listview.setDividerHeight(1);
		my_listview.setCacheColorHint(getResources().getColor(R.color.transparent));
		my_listview.setSelector(R.color.transparent);
		adapter=new ExaminAdapter();
		my_listview.setAdapter(adapter);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView> () {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Mode "2" skips the full-screen loading view and, when done, tells the pull view
				// to end its pull-down animation.
				new CourseTestAsyncTask("2").executeOnExecutor(Constants.exec,treeid);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

		});
		
		mPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (my_listview.getLastVisiblePosition() == my_listview.getCount() - 1) {
					}
					if (my_listview.getFirstVisiblePosition() == 0) {
					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// pull-to-refresh only while the list is scrolled to the very top
				int scrollY = PublicUtils.getScrollY((ListView) my_listview);
				if (scrollY == 0) {
					mPullListView.setPullRefreshEnabled(true);
				} else {
					mPullListView.setPullRefreshEnabled(false);
				}
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fail view is hidden before retrying in mode "0", so the loading view shows
				// again while the request runs.
				load_fail_layout.setVisibility(View.GONE);
				new CourseTestAsyncTask("0").executeOnExecutor(Constants.exec,treeid);
			}
		});
		// The first load runs in mode "0", so the loading view covers the list until the result
		// arrives.
		new CourseTestAsyncTask("0").executeOnExecutor(Constants.exec,treeid);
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
	 * Caches a row's views in the row's tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		RelativeLayout child_ly;
        TextView test_name_tx,test_start_time_tx,test_end_time_tx,test_no_tx,test_homework_tx,test_check_tx,test_continue_tx,test_not_reported_tx,test_timeout_tx;
	}
	
	/**
	 * Reads the activity's arrayList field on every call, so replacing that reference and calling
	 * notifyDataSetChanged is enough to show a new result.
	 */
	class ExaminAdapter extends BaseAdapter {
		
		@Override
         public int getCount() {
                 return arrayList.size();
         }

		@Override
         public Object getItem(int position) {
                 return arrayList.get(position);
         }

		@Override
         public long getItemId(int position) {
                 return position;
         }

		@Override
         public View getView(int position, View convertView, ViewGroup parent) {
                 ViewHolder holder;
                 // A null convertView means no recycled row is available, so the layout is
                 // inflated and its holder is stored as the tag.
                 if (convertView == null) {
                         holder = new ViewHolder();
                         convertView = LayoutInflater.from(Course_Examination_Activity.this).inflate(R.layout.course_test_child_item, null);
                         holder.child_ly=(RelativeLayout) convertView.findViewById(R.id.child_ly);
                 		 holder.test_name_tx=(TextView) convertView.findViewById(R.id.test_name_tx);
                 		 holder.test_start_time_tx=(TextView) convertView.findViewById(R.id.test_start_time_tx);
                 		 holder.test_end_time_tx=(TextView) convertView.findViewById(R.id.test_end_time_tx);
                 		 holder.test_no_tx=(TextView) convertView.findViewById(R.id.test_no_tx);
                 		 holder.test_homework_tx=(TextView) convertView.findViewById(R.id.test_homework_tx);
                 		 holder.test_check_tx=(TextView) convertView.findViewById(R.id.test_check_tx);
                 		 holder.test_continue_tx=(TextView) convertView.findViewById(R.id.test_continue_tx);
                 		 holder.test_not_reported_tx=(TextView) convertView.findViewById(R.id.test_not_reported_tx);
                 		 holder.test_timeout_tx=(TextView) convertView.findViewById(R.id.test_timeout_tx);
                         convertView.setTag(holder);
                 } else {
                         holder = (ViewHolder) convertView.getTag();
                 }
                 // Maps built by the task always carry all six keys, because a missing key makes
                 // getString throw, which fails the whole load.
                 HashMap<String, String> hashMap=arrayList.get(position);
                 final String title=hashMap.get("title");
                 String startTime=hashMap.get("startTime");
                 String endTime=hashMap.get("endTime");
                 final String status=hashMap.get("status");
                 final String testId=hashMap.get("testId");
                 final String limit=hashMap.get("limit");
                 holder.test_name_tx.setText(title);
                 // A limit of "0" shows only the no-time-limit label. Otherwise startTime and
                 // endTime are parsed as longs and formatted by DateUtil.getDateSecond, so a
                 // non-numeric time there throws NumberFormatException during binding.
                 if(limit.equals("0")){
                	 holder.test_start_time_tx.setVisibility(View.VISIBLE);
                	 holder.test_start_time_tx.setText(getResources().getString(R.string.no_time_limit));
                	 holder.test_end_time_tx.setVisibility(View.GONE);
                 }else{
                	 holder.test_start_time_tx.setVisibility(View.VISIBLE);
                	 holder.test_end_time_tx.setVisibility(View.VISIBLE);
                     holder.test_start_time_tx.setText(getResources().getString(R.string.start)+":"+DateUtil.getDateSecond(Long.parseLong(startTime)));
                     holder.test_end_time_tx.setText(getResources().getString(R.string.over)+DateUtil.getDateSecond(Long.parseLong(endTime)));
                 }
                 // The three action badges take one colour for exams and another for every other
                 // type.
                 if(type.equals("testpaper")){
                	 holder.test_homework_tx.setBackgroundResource(R.color.style_lv);
                     holder.test_check_tx.setBackgroundResource(R.color.style_lv);
                     holder.test_continue_tx.setBackgroundResource(R.color.style_lv);
                 }else{
                	 holder.test_homework_tx.setBackgroundResource(R.color.style_lan);
                     holder.test_check_tx.setBackgroundResource(R.color.style_lan);
                     holder.test_continue_tx.setBackgroundResource(R.color.style_lan);
                 }
                 // Statuses "1" through "6" each make exactly one of the six badges visible and
                 // hide the other five, which matters because a recycled row may still carry the
                 // previous row's badge.
                 if(status.equals("1")){
                	 holder.test_check_tx.setVisibility(View.VISIBLE);
                	 holder.test_no_tx.setVisibility(View.GONE);
                	 holder.test_homework_tx.setVisibility(View.GONE);
                	 holder.test_continue_tx.setVisibility(View.GONE);
                	 holder.test_not_reported_tx.setVisibility(View.GONE);
                	 holder.test_timeout_tx.setVisibility(View.GONE);
                 }else if(status.equals("2")){
                	 holder.test_check_tx.setVisibility(View.GONE);
                	 holder.test_no_tx.setVisibility(View.GONE);
                	 holder.test_homework_tx.setVisibility(View.VISIBLE);
                	 if(type.equals("testpaper")){
                		 holder.test_homework_tx.setText(getResources().getString(R.string.begin_test));
                     }else{
                    	 holder.test_homework_tx.setText(getResources().getString(R.string.begin_work));
                     }                     	 
                	 holder.test_continue_tx.setVisibility(View.GONE);
                	 holder.test_not_reported_tx.setVisibility(View.GONE);
                	 holder.test_timeout_tx.setVisibility(View.GONE);
                 }else if(status.equals("3")){
                	 holder.test_check_tx.setVisibility(View.GONE);
                	 holder.test_no_tx.setVisibility(View.GONE);
                	 holder.test_homework_tx.setVisibility(View.GONE);
                	 holder.test_continue_tx.setVisibility(View.VISIBLE);
                	 holder.test_not_reported_tx.setVisibility(View.GONE);
                	 holder.test_timeout_tx.setVisibility(View.GONE);
                 }else if(status.equals("4")){
                	 holder.test_check_tx.setVisibility(View.GONE);
                	 holder.test_no_tx.setVisibility(View.GONE);
                	 holder.test_homework_tx.setVisibility(View.GONE);
                	 holder.test_continue_tx.setVisibility(View.GONE);
                	 holder.test_not_reported_tx.setVisibility(View.VISIBLE);
                	 holder.test_timeout_tx.setVisibility(View.GONE);
                 }else if(status.equals("5")){
                	 holder.test_check_tx.setVisibility(View.GONE);
                	 holder.test_no_tx.setVisibility(View.GONE);
                	 holder.test_homework_tx.setVisibility(View.GONE);
                	 holder.test_continue_tx.setVisibility(View.GONE);
                	 holder.test_not_reported_tx.setVisibility(View.GONE);
                	 holder.test_timeout_tx.setVisibility(View.VISIBLE);
                 }else if(status.equals("6")){
                	 holder.test_check_tx.setVisibility(View.GONE);
                	 holder.test_no_tx.setVisibility(View.VISIBLE);
                	 holder.test_homework_tx.setVisibility(View.GONE);
                	 holder.test_continue_tx.setVisibility(View.GONE);
                	 holder.test_not_reported_tx.setVisibility(View.GONE);
                	 holder.test_timeout_tx.setVisibility(View.GONE);
                 }
                 // A new listener is attached on each bind and captures this row's final values,
                 // so a recycled row never acts on the item it showed before.
                 holder.child_ly.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Statuses "1" to "3" open TestpaperFirstActivity with request code 1, and
						// "4" to "6" each show their own toast. Any other status does nothing on
						// tap.
						if (status.equals("1")||status.equals("2")||status.equals("3")) {
                        	 Intent intent=new Intent(Course_Examination_Activity.this,TestpaperFirstActivity.class);
                        	 intent.putExtra("name", title);
                        	 intent.putExtra("testId", testId);
                        	 intent.putExtra("publicCourse", iscenter);
                        	 startActivityForResult(intent, 1);
                         }else if (status.equals("4")) {
                        	 Toast.makeText(Course_Examination_Activity.this, getResources().getString(R.string.test_wrong1), Toast.LENGTH_SHORT).show();
                         }else if (status.equals("5")) {
                        	 Toast.makeText(Course_Examination_Activity.this, getResources().getString(R.string.test_wrong2), Toast.LENGTH_SHORT).show();
                         }else if (status.equals("6")) {
                        	 Toast.makeText(Course_Examination_Activity.this, getResources().getString(R.string.test_wrong3), Toast.LENGTH_SHORT).show();
                         }
					}
				});
                 return convertView;
         }
}
	
	// isload_more: "0" first load, "1" load more, "2" pull-down refresh
	private class CourseTestAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Each task fills its own list, so a failed load leaves the currently shown arrayList
		 * untouched.
		 */
		private ArrayList<HashMap<String, String>> gList = new ArrayList<HashMap<String,String>>();  
		/**
		 * code stays empty when the response is empty or the request throws before it is parsed;
		 * onPostExecute then shows the generic failure view.
		 */
		String code = "";
		private String isload_more;
        public CourseTestAsyncTask(String isload_more){
        	this.isload_more=isload_more;
        }
        
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress value 1 is published before the network call, so the loading view can
			// appear on the UI thread during a first load.
			publishProgress(1);
			try {
				// The blocking read runs on the worker thread. The query carries the course id,
				// the user id, the public-course flag, the token pair and the device id, all taken
				// from PublicUtils.
				String jsonStrDes = new CCM_File_down_up()
				.read_Json_NoThread("http://api.example/Mobile/Index/getCourseTestpaperAction?courseId="+params[0]+"&mid="
						+ pu.getUid() + "&publicCourse="+iscenter+"&oauth_token="
				        + pu.getOauth_token()
					    + "&oauth_token_secret="
						+ pu.getOauth_token_secret() + "&deviceId="
						+ pu.getImeiNum());
				// An empty response leaves flag false and code empty.
				if(!TextUtils.isEmpty(jsonStrDes)){
					 // The body is decoded with Decrypt_Utils under a fixed key before JSON
					 // parsing. Any decode or JSON error falls into the catch and returns false.
					 String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					 JSONObject jsonO =  new JSONObject(jsonStr);
					  code = jsonO.getString("code");
					 jsonO.getString("msg");
					 // Only code "1000" together with a "data" member sets flag true. For example,
					 // "1000" without data returns false with code "1000", which onPostExecute
					 // shows as a load failure because it is not "1002".
					 if(code.equals("1000")){
						 if (jsonO.has("data")) {
							 String jsonDec = jsonO.getString("data");
							 JSONObject jsonObject=new JSONObject(jsonDec);
							 // The array read from data is the one named by type, so testpaper
							 // mode ignores any homework array and vice versa. A missing or empty
							 // array gives an empty list that still counts as success.
							 if(type.equals("testpaper")){
								 if (jsonObject.has("testpaper")) {
									 String jsonPaper = jsonObject.getString("testpaper");
                                     JSONArray paperArray=new JSONArray(jsonPaper);
                                     if(paperArray.length()>0){
                                 		for (int i = 0; i < paperArray.length(); i++) {
                             				HashMap<String, String> childMap = new HashMap<String, String>();
                             				JSONObject paperObject = paperArray.getJSONObject(i);
                             				String title = paperObject.getString("title");
                             				String startTime = paperObject.getString("startTime");
                             				String endTime = paperObject.getString("endTime");
                             				String status = paperObject.getString("status");
                             				String testId = paperObject.getString("testId");
                             				String limit = paperObject.getString("limit");
                             				childMap.put("title", title);
                             				childMap.put("startTime", startTime);
                             				childMap.put("endTime", endTime);
                             				childMap.put("status", status);
                             				childMap.put("testId", testId);
                             				childMap.put("limit", limit);
                             				gList.add(childMap);
                             			}
                                     }
								 }
							 }else if(type.equals("homework")){
								 if (jsonObject.has("homework")) {
									 String jsonWork = jsonObject.getString("homework");
                                     JSONArray workArray=new JSONArray(jsonWork);
                                     if(workArray.length()>0){
                                 		for (int i = 0; i < workArray.length(); i++) {
                             				HashMap<String, String> childMap = new HashMap<String, String>();
                             				JSONObject paperObject = workArray.getJSONObject(i);
                             				String title = paperObject.getString("title");
                             				String startTime = paperObject.getString("startTime");
                             				String endTime = paperObject.getString("endTime");
                             				String status = paperObject.getString("status");
                             				String testId = paperObject.getString("testId");
                             				String limit = paperObject.getString("limit");
                             				childMap.put("title", title);
                             				childMap.put("startTime", startTime);
                             				childMap.put("endTime", endTime);
                             				childMap.put("status", status);
                             				childMap.put("testId", testId);
                             				childMap.put("limit", limit);
                             				gList.add(childMap);
                             			}
                                     }
								 }
							 }
							 flag = true;
						 }
                     }else{
                    	 flag = false;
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
			// Only a first load (mode "0") shows the full-screen loading view; a pull refresh
			// relies on the pull view's own indicator.
			if(values[0]==1&&isload_more.equals("0")){
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);          
			if (Course_Examination_Activity.this != null) {
				// Each refresh mode ends its own animation, so the pull view is not left spinning
				// after the task finishes.
				if (isload_more.equals("1")) {
					mPullListView.onPullUpRefreshComplete();
				}
				if(isload_more.equals("2")){
					mPullListView.onPullDownRefreshComplete();
				}
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					jiazai_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// The reference is replaced rather than copied into, and the empty view is
					// then toggled from the new list's size.
					arrayList=gList;
					adapter.notifyDataSetChanged();
					if(arrayList.size()==0){
						no_info_layout.setVisibility(View.VISIBLE);
					}else{
						no_info_layout.setVisibility(View.GONE);
					}
				}else{
					// Codes "2001" and "2004" reset the login flag and prompt a new login. Because
					// they are not "1002", they also fall through to the load-fail view.
					if(code.equals("2001")||code.equals("2004")){
	    					pu.setIsLogin("0");
	    					DialogUtil.restartLogin(Course_Examination_Activity.this);
					}
					// Code "1002" shows the empty view instead of the failure view.
					if(code.equals("1002")){
						no_info_layout.setVisibility(View.VISIBLE);
					}else{
							load_fail_layout.setVisibility(View.VISIBLE);
					}
					
				}
				// This check runs after both success and failure: when the stored login flag is
				// non-empty and the code is "2001" or "2004", stored user info is cleared and the
				// login prompt is shown.
				if (!TextUtils.isEmpty(pu.getIsLogin())) {
					if (code.equals("2001") || code.equals("2004")) {
						pu.clearUserInfo();
						DialogUtil.restartLogin(Course_Examination_Activity.this);
					}
				}
			}
		}	
	}
}
