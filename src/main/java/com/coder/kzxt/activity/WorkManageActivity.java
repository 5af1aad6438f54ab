/*
 * Lists the works of one course class for a teacher and lets them add one. MyAsyncTask fetches the
 * list with the stored user credentials and device id. It then shows the list, an empty-state
 * view, or a failure view with a retry button. Adding a work opens AddWorkActivity for a result,
 * and a return with code 1001 fetches the list again. The loading, list and failure views are
 * switched only by the task and by setNetFailGone and setNetFailVisible.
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

/**
 * 作业管理
 */
public class WorkManageActivity extends Activity {
	/**
	 * One value serves both as the request code and as the result code AddWorkActivity must return
	 * to trigger a reload.
	 */
	public static final int RequestCode = 1001;
	public static final int ResultCode = 1001;
	private PublicUtils pu;
	private int courseId;
	private int classId;
	/**
	 * onCreate overwrites this with the "publicCourse" extra. The value is sent both to the server
	 * and to AddWorkActivity.
	 */
	private String isCenter = "0";

	private ImageView back_title_button;
	private TextView rightText;
	private TextView title;

	private ListView course_listview;

	private WorkManageAdapter adapter;
	private List<WorkBean> workBeanList;

	private LinearLayout search_jiazai_layout;
	private RelativeLayout network_set_layout;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;

	private LinearLayout no_info_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_course_list_teacher);
		pu = new PublicUtils(WorkManageActivity.this);

		// Missing ids default to 0 and are sent as they are.
		courseId = getIntent().getIntExtra("courseId", 0);
		classId = getIntent().getIntExtra("classId", 0);
		isCenter = getIntent().getStringExtra("publicCourse");

		back_title_button = (ImageView)findViewById(R.id.leftImage);
		title = (TextView)findViewById(R.id.title);
		rightText = (TextView)findViewById(R.id.rightText);

		course_listview = (ListView)findViewById(R.id.course_listview);
		search_jiazai_layout = (LinearLayout)findViewById(R.id.jiazai_layout);

		network_set_layout = (RelativeLayout)findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout)findViewById(R.id.load_fail_layout);
		load_fail_button = (Button)findViewById(R.id.load_fail_button);

		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);

		title.setText(R.string.work_manage);
		rightText.setText(R.string.add_work);

		course_listview.setBackgroundResource(R.color.bg_gray);
		course_listview.setDividerHeight(0);

		// With API_LEVEL_11 the task runs on the shared executor. Otherwise the plain execute is
		// used.
		if (Constants.API_LEVEL_11) {
			new MyAsyncTask().executeOnExecutor(Constants.exec);
		}else{
			new MyAsyncTask().execute();
		}
		initOnclick();
	}

	private void initOnclick(){
		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkManageActivity.this, AddWorkActivity.class);
				intent.putExtra("courseId", courseId);
				intent.putExtra("classId", classId);
				intent.putExtra("publicCourse",isCenter);
				startActivityForResult(intent, RequestCode);
			}
		});

		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the general settings screen, or the wireless settings screen when
				// API_LEVEL_11 is false.
				if(Constants.API_LEVEL_11){
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				}else{
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The failure view is hidden before retrying. The task's progress update then
				// shows the loading view again.
				setNetFailGone();
				if (Constants.API_LEVEL_11) {
					new MyAsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new MyAsyncTask().execute();
				}
			}
		});

	}

	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;
		protected Boolean doInBackground(String... params) {
			// Progress value 1 makes onProgressUpdate show the loading view on the UI thread.
			this.publishProgress(1);
			// 网络获得 Json
			CCM_File_down_up cfdu = new CCM_File_down_up();
			String url = "http://api.courses.example/Mobile/Index/getCourseTestListAction?&mid="
					+ pu.getUid() + "&oauth_token=" + pu.getOauth_token()
					+ "&oauth_token_secret=" + pu.getOauth_token_secret()
					+ "&courseId=" + courseId
					+ "&classId=" + classId + "&type=1&deviceId="
					+ pu.getImeiNum() + "&publicCourse="+isCenter;
			String jsondata = cfdu.read_Json_NoThread(url);
			// Only code 1000 counts as success. The full message is then mapped to
			// WorkManageResult, and its data becomes workBeanList.
			beanResult = PublicUtils.getJsonString(jsondata);

			if(beanResult.getCode() == 1000){
				WorkManageResult resultBean = PublicUtils.JsonToBean(beanResult.getAllMsg(), WorkManageResult.class);
				workBeanList = resultBean.getData();
				return true;
			}
			return false;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				search_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// UI changes are skipped if the activity is already finishing when the task ends.
			if (!isFinishing()) {
				if (result) {
					// An empty list shows the empty-state view and leaves any earlier adapter in
					// place.
					if (workBeanList.size() != 0) {
						adapter = new WorkManageAdapter(WorkManageActivity.this, workBeanList, 0);
						course_listview.setAdapter(adapter);
						no_info_layout.setVisibility(View.GONE);
					} else {
						no_info_layout.setVisibility(View.VISIBLE);
					}
					setNetFailGone();

				} else {
					setNetFailVisible();
					// With a network available the server's message is shown. Without one, a
					// generic network-unavailable message is shown.
					if (NetworkUtil.isNetworkAvailable(getApplication())) {
						Toast.makeText(getApplication(), beanResult.getMsg(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplication(), getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	private void setNetFailGone(){
		search_jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
	}

	private void setNetFailVisible(){
		search_jiazai_layout.setVisibility(View.GONE);
		course_listview.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// resultCode is compared with RequestCode. Both constants are 1001, so this also
			// matches ResultCode.
			if (RequestCode == requestCode && resultCode == RequestCode) {
				new MyAsyncTask().executeOnExecutor(Constants.exec);
			}
		super.onActivityResult(requestCode, resultCode, data);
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
