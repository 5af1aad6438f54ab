/*
 * Shows a teacher the list of exams for one course and class, loaded from a server. onCreate reads
 * courseId, classId and publicCourse from the launching intent, binds the views and starts
 * MyAsyncTask. The task fetches JSON in the background and stores the parsed list in workBeanList.
 * onPostExecute then either fills the list through WorkManageAdapter or shows the empty or
 * load-failure panel. The same fetch runs again from the retry button and after AddTestActivity
 * returns with code 1001, and the resume and pause hooks report page visits to Baidu statistics.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.WorkManageAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.WorkBean;
import com.coder.kzxt.entity.WorkManageResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.List;

/*
 * 考试管理
 * */
public class TestManageActivity extends Activity {
	private ImageView back_title_button;
	private TextView title,rightText;
	/**
	 * Tags the AddTestActivity launch so onActivityResult can recognise its return; the value 1001
	 * is also the result code that triggers a reload.
	 */
	public static final int RequestCode=1001;
	public static final int ResultCode=1001;
	private ListView course_listview;
	private int courseId,classId;
	/**
	 * Written by the background task and read in onPostExecute; each successful load replaces it
	 * whole.
	 */
	private List<WorkBean> workBeanList;
	private WorkManageAdapter adapter;
	private LinearLayout search_jiazai_layout;
	//请求网络失败提示信息
		private LinearLayout load_fail_layout,no_info_layout;
		private RelativeLayout network_set_layout;
		//加载失败按钮
		private Button load_fail_button;
		private PublicUtils pu;
		/**
		 * Holds the "publicCourse" extra, which is passed both into the request query and on to
		 * AddTestActivity; getStringExtra yields null if the extra is absent, replacing this
		 * default.
		 */
		private String isCenter="0";
		private TextView no_info_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_course_list_teacher);
		 pu=new PublicUtils(this);
		// A missing extra defaults to 0 and is sent to the server unchanged.
		courseId=getIntent().getIntExtra("courseId", 0);
		classId=getIntent().getIntExtra("classId", 0);
		isCenter=getIntent().getStringExtra("publicCourse");
		back_title_button=(ImageView) findViewById(R.id.leftImage);
		title=(TextView) findViewById(R.id.title);
		rightText=(TextView) findViewById(R.id.rightText);
		course_listview=(ListView) findViewById(R.id.course_listview);
		//获取遮罩层
		search_jiazai_layout=(LinearLayout) findViewById(R.id.jiazai_layout);
		//请求网络失败提示信息
		network_set_layout=(RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_layout=(LinearLayout) findViewById(R.id.load_fail_layout);
		//加载失败
		load_fail_button=(Button) findViewById(R.id.load_fail_button);
		//没有信息
		no_info_layout=(LinearLayout) findViewById(R.id.no_info_layout);
		//网络设置
		network_set_layout=(RelativeLayout) findViewById(R.id.network_set_layout);
		//暂无信息
		no_info_text=(TextView) findViewById(R.id.no_info_text);
		title.setText(getResources().getString(R.string.exam)+"管理");
		rightText.setText(getResources().getString(R.string.add_exam));
		no_info_text.setText("暂无"+getResources().getString(R.string.exam)+"管理信息");
		course_listview.setBackgroundResource(R.color.bg_gray);
		course_listview.setDividerHeight(0);
		// 访问网络
		if (Constants.API_LEVEL_11) {
			new MyAsyncTask().executeOnExecutor(Constants.exec);
		} else {
			new MyAsyncTask().execute();
		}
		initOnclick();
	}
	private  void initOnclick(){
		// 返回按钮
		back_title_button.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				finish();
					}
		});
		rightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TestManageActivity.this,AddTestActivity.class);
				intent.putExtra("courseId", courseId);
				intent.putExtra("classId", classId);
				intent.putExtra("publicCourse", isCenter);
				// Started for a result so that onActivityResult can refresh the list once an exam
				// has been added.
				startActivityForResult(intent, RequestCode);
			}
		});
		//刷新加载
				load_fail_button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Hides the failure panel and shows the list again before retrying; the
						// task's onProgressUpdate then shows the loading overlay.
						setNetFailGone();
						if (Constants.API_LEVEL_11) {
							new MyAsyncTask().executeOnExecutor(Constants.exec);
						} else {
							new MyAsyncTask().execute();
						}
					}
				});
				//网络设置
				network_set_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// API 11 and above open the general settings screen, older versions the
						// wireless settings screen.
						if (Constants.API_LEVEL_11) {
							startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
						} else {
							startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}
					}
				});
	}
	/**
	 * Both toggles hide the loading overlay, so they mark the end of a load: this one shows the
	 * list and hides the failure panel.
	 */
	private void setNetFailGone(){
		search_jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
	}
	/**
	 * The failure state hides the list and shows the retry panel instead.
	 */
	private void setNetFailVisible(){
		search_jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when both the request code and the result code are 1001; a cancelled return
		// with result code 0 leaves the list as it is.
		if(RequestCode==requestCode&&resultCode==RequestCode){
			if (Constants.API_LEVEL_11) {
				new MyAsyncTask().executeOnExecutor(Constants.exec);
			} else {
				new MyAsyncTask().execute();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Kept as a field so that onPostExecute can show the server's message when the load fails.
		 */
		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... sUrl) {
			
			// Makes onProgressUpdate show the loading overlay on the UI thread before the blocking
			// read starts.
			publishProgress(1);
			Boolean flag = false;
			// Blocking network read on the worker thread; the query carries the user id, oauth
			// tokens, course and class ids, type=0, the device id and publicCourse.
			String json = new CCM_File_down_up().read_Json_NoThread("https://server.example"
					+ "/Mobile/Index/getCourseTestListAction?&mid=" + pu.getUid()
					+ "&oauth_token=" + pu.getOauth_token()
					+ "&oauth_token_secret=" + pu.getOauth_token_secret()
				+ "&courseId="+courseId+"&classId="+classId+"&type=0"+"&deviceId="+pu.getImeiNum()+"&publicCourse="+isCenter);
			beanResult = PublicUtils.getJsonString(json);
			// Only code 1000 counts as success; any other code leaves flag false and keeps the
			// message in beanResult.
			if (beanResult.getCode() == 1000) {
				// 存储数据
				WorkManageResult resultBean=(WorkManageResult) PublicUtils.JsonToBean(beanResult.getAllMsg(), WorkManageResult.class);
				workBeanList=resultBean.getData();
				flag = true;

			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if(progress[0]==1){
				search_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view updates if the activity is finishing, since the task can outlive the
			// screen.
			if(!isFinishing()){
				if (result) {
					// 查询成功
					if (workBeanList.size() != 0) {
						// A new adapter is built on every successful load rather than updating the
						// old one.
						adapter=new WorkManageAdapter(TestManageActivity.this, workBeanList, 1);
						course_listview.setAdapter(adapter);
						no_info_layout.setVisibility(View.GONE);
					}else{
						// An empty list shows the no-info panel; setNetFailGone below still makes
						// the empty list view visible.
						no_info_layout.setVisibility(View.VISIBLE);
					}
					setNetFailGone();
				}else{
					setNetFailVisible();
					// With a network available the server's own message is shown; without one a
					// generic no-network string is shown.
					if(NetworkUtil.isNetworkAvailable(getApplication())){
						Toast.makeText(getApplication(), beanResult.getMsg(), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplication(), getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// StatService.onResume and onPause must be called in pairs so the statistics library can
		// time the page visit.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
