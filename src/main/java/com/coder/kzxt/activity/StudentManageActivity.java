/*
 * Shows the members of one course class, loaded page by page from a remote service, and switches
 * between loading, empty, failure and list states. MyAsyncTask fetches the page numbered by
 * pageIndex in the background and stores it in studentList and totalPageIndex. Back on the UI
 * thread, it builds a new adapter when adapter is null, or otherwise appends to the current one.
 * Pull-to-refresh and a successful return from AddStudentActivity reset to page 1 and drop the
 * adapter, while load-more increments pageIndex until it equals totalPageIndex. On leaving, result
 * 1000 is set when a reload after adding happened or the adapter reports a change, so the caller
 * can reload.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.StudentManageAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.StudentBean;
import com.coder.kzxt.entity.StudentManageResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomListView;
import com.coder.wyzc_formal_c.activity.R;

import java.util.List;

public class StudentManageActivity extends Activity {

	/**
	 * A result from the add-students screen equal to ResultCode makes onActivityResult reload the
	 * list from page 1.
	 */
	public static final int RequestCode = 1004;

	public static final int ResultCode = 1004;

	private CustomListView customListView;

	private LinearLayout load_fail_layout, no_info_layout,
			search_jiazai_layout;

	private RelativeLayout network_set_layout;

	private Button load_fail_button;

	private ImageView back_title_button;

	private TextView title, rightText;

	private PublicUtils pu;

	private StudentManageAdapter adapter;

	private List<StudentBean> studentList;

	private List<CourseClassBean> courseClassList;

	/**
	 * Starts at 1, the first page requested. Load-more increments it, and a refresh or a return
	 * from adding resets it to 1.
	 */
	private int pageIndex = 1;// 页码

	/**
	 * Set from the response's total page count after each successful fetch. Load-more stops
	 * requesting once pageIndex equals it.
	 */
	private int totalPageIndex;// 总页码

	private int courseId;

	private int classId;

	/**
	 * Overwritten from the "publicCourse" extra in onCreate and sent to the server and to the add
	 * screen. A value of "1" blocks adding students from this screen.
	 */
	private String isCenter = "0";
	/**
	 * Becomes true after the list reloads following an add. Together with the adapter's own flag,
	 * it decides whether result 1000 is set on leaving.
	 */
	private Boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_manage);
		back_title_button = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		customListView = (CustomListView) findViewById(R.id.customListView);
		search_jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		pu = new PublicUtils(this);
		courseId = getIntent().getIntExtra("courseId", 0);
		// Both ids default to 0 when the extra is missing. A classId of 0 hides the add action
		// below.
		classId = getIntent().getIntExtra("classId", 0);
		isCenter=getIntent().getStringExtra("publicCourse");
		// Passed unchanged into each new StudentManageAdapter.
		courseClassList = (List<CourseClassBean>) getIntent()
				.getSerializableExtra("arrayList");
		title.setText(R.string.tea_class_stus);
		rightText.setText(R.string.add_stus);
		if (classId == 0) {
			rightText.setVisibility(View.GONE);
		}
		initOnclick();
		startAsyncTask();
	}

	/*
	 * 开始AsyncTask
	 */
	public void startAsyncTask() {
		// The list's current item count is the task's only parameter. doInBackground shows the
		// loading layout only when this count is "0".
		new MyAsyncTask().executeOnExecutor(Constants.exec,
				String.valueOf(customListView.getCount()));
	}

	/*
	 * 注册监听
	 */
	private void initOnclick() {
		/*
		 * 返回监听
		 */
		back_title_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// && binds tighter than ||, so the condition is isRefresh, or a non-null adapter
				// whose getIsRefresh() is true.
				if (isRefresh||adapter != null && adapter.getIsRefresh()) {
					setResult(1000);
				}
				finish();
			}
		});
		
		
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isCenter.equals("1")){
					PublicUtils
					.makeToast(StudentManageActivity.this, "请到网页端添加"+getResources().getString(R.string.stus)+"！");	
				}else {
					pu.clearReceiveList();
					Intent intent = new Intent(StudentManageActivity.this,
							AddStudentActivity.class);
					intent.putExtra("courseId", courseId);
					intent.putExtra("classId", classId);
					intent.putExtra("publicCourse", isCenter);
					// Started for a result so that onActivityResult can reload the list after
					// students are added.
					startActivityForResult(intent, RequestCode);
				}
			}
		});
		

		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry keeps the current pageIndex and adapter, so the same page that failed
				// is requested again.
				setNetFailGone();
				new MyAsyncTask().executeOnExecutor(Constants.exec,
						String.valueOf(customListView.getCount()));
			}
		});

		/*
		 * 网络设置监听
		 */
		network_set_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the API_LEVEL_11 flag is set, the general settings screen opens; otherwise
				// the wireless settings screen opens.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		/*
		 * 刷新事件
		 */
		customListView
				.setOnRefreshListener(new CustomListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						pageIndex = 1;
						// Dropping the adapter makes onPostExecute build a fresh adapter from page
						// 1 instead of appending to the old rows.
						adapter = null;
						new MyAsyncTask().executeOnExecutor(Constants.exec,
								String.valueOf(customListView.getCount()));
					}
				});

		/*
		 * 加载更多事件
		 */
		customListView
				.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// Example: with totalPageIndex 3, the second load-more raises pageIndex to
						// 3, and the next one only marks the list full without sending a request.
						if (totalPageIndex == pageIndex) {
							customListView.onLoadMoreComplete_full();
						} else {
							pageIndex++;
							new MyAsyncTask().executeOnExecutor(
									Constants.exec,
									String.valueOf(customListView.getCount()));
						}
					}
				});
	}

	/**
	 * 设置网络状态为好的状态
	 */
	private void setNetFailGone() {
		search_jiazai_layout.setVisibility(View.GONE);
		customListView.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
	}

	/**
	 * 设置网络状态为差的状态
	 */
	private void setNetFailVisible() {
		search_jiazai_layout.setVisibility(View.GONE);
		customListView.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RequestCode == requestCode) {
			if (resultCode == ResultCode) {
				adapter = null;
				pageIndex = 1;
				isRefresh=true;
				// Detaching the adapter empties the list before the loading layout shows and page
				// 1 is fetched again.
				customListView.setAdapter(adapter);
				search_jiazai_layout.setVisibility(View.VISIBLE);
				no_info_layout.setVisibility(View.GONE);
				new MyAsyncTask().executeOnExecutor(Constants.exec,
						String.valueOf(customListView.getCount()));
			}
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
	
	/* 重写物理键监听 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// Same result rule as the title back button, applied to a non-repeated hardware back
			// press.
			if (isRefresh||adapter != null && adapter.getIsRefresh()) {
				setResult(1000);
			}
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	};

	/**
	 * The background step writes the activity fields studentList and totalPageIndex, which
	 * onPostExecute then reads on the UI thread.
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Kept as a field so onPostExecute can show the server's message when the code is not
		 * 1000.
		 */
		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			if (params[0].equals("0")) {
				// Views cannot be touched from the background thread, so the loading layout is
				// shown through onProgressUpdate.
				publishProgress(1);
			}

			CCM_File_down_up cFile = new CCM_File_down_up();

			// The request carries the user id, OAuth token and secret, device id, course and class
			// ids, the current page and the publicCourse flag.
			String jsonStrDes = cFile
					.read_Json_NoThread("http://service.example"
							+ "/Mobile/Index/getCourseClassMemberAction?&mid="
							+ pu.getUid() + "&oauth_token="
							+ pu.getOauth_token() + "&oauth_token_secret="
							+ pu.getOauth_token_secret() + "&deviceId="
							+ pu.getImeiNum() + "&courseId=" + courseId
							+ "&classId=" + classId + "&page=" + pageIndex
							+ "&publicCourse=" + isCenter);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Only code 1000 counts as success. Any other code leaves studentList and
			// totalPageIndex unchanged and returns false.
			if (beanResult.getCode() == 1000) {
				StudentManageResult resultBean = (StudentManageResult) PublicUtils
						.JsonToBean(beanResult.getAllMsg(),
								StudentManageResult.class);
				studentList = resultBean.getData();
				totalPageIndex = resultBean.getTotalPage();
				flag = true;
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
			// Skips all view updates once the activity is finishing.
			if (!isFinishing()) {
				if (result) {
					// A null adapter means a first page (initial load, refresh or reload after
					// adding). An empty page shows the no-info layout instead of the list.
					if (adapter == null) {
						if (studentList.size() == 0) {
							no_info_layout.setVisibility(View.VISIBLE);
							customListView.setVisibility(View.GONE);
						} else {
							no_info_layout.setVisibility(View.GONE);
							customListView.setVisibility(View.VISIBLE);
							adapter = new StudentManageAdapter(
									StudentManageActivity.this, courseId,
									classId, studentList, courseClassList,
									isCenter);
							customListView.setAdapter(adapter);

							customListView.onRefreshComplete();
						}
					} else {
						// A non-null adapter means load-more, so the new page is appended to the
						// rows already shown.
						adapter.addData(studentList);
						customListView.onLoadMoreComplete();
					}
					setNetFailGone();
				} else {
					setNetFailVisible();
					// With the network up, the failure is the server's, so its message is shown;
					// otherwise the generic network-unavailable string is shown.
					if (NetworkUtil
							.isNetworkAvailable(StudentManageActivity.this
									.getApplication())) {
						Toast.makeText(
								StudentManageActivity.this.getApplication(),
								beanResult.getMsg(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								StudentManageActivity.this.getApplication(),
								getString(R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
