/*
 * Shows a paged list of operation log entries for one course, class and session number, which come
 * in through the launching Intent. onCreate reads those extras, picks the user type and starts
 * SignRelateOperation_Task for page 1. Each task downloads one page in the background, decodes it,
 * parses it into maps of "log" and "signDate", and then replaces or extends signRecordData on the
 * UI thread. The adapter reads that shared list directly. The page and totalpage fields link the
 * pull-down, pull-up and retry listeners to the tasks they start.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignRelateOperation_Activity extends Activity {

	private ImageView leftImage, no_info_img;
	private LinearLayout no_info_layout, load_fail_layout;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private SignRelateOperationAdapter signdapter;
	/**
	 * Backs the adapter, and each map holds the keys "log" and "signDate". A first-page load swaps
	 * in a new list, while a load-more task appends to the current one.
	 */
	private ArrayList<Map<String, String>> signRecordData = new ArrayList<>();
	private TextView no_info_text;
	private Button load_fail_button;
	private RelativeLayout network_set_layout;

	private PublicUtils pu;
	/**
	 * page is the 1-based page last requested. totalpage is overwritten from the server's
	 * totalPage on every parsed response, and the pull-up listener compares the two.
	 */
	private int page = 1, totalpage;
	private LinearLayout jiazai_layout;
	// 课程ID
	private String courseId;
	private String classId;

	// 签到节次
	private String number;
	/**
	 * Defaults to "student" and becomes "teacher" only when getUserType returns 2. It is sent as
	 * the userType query parameter.
	 */
	private String userType = "student";
	private String publicCourse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signrelateoperation);
		pu = new PublicUtils(this);

		// A missing extra becomes an empty string, so the query gets "courseId=" rather than the
		// text "null".
		courseId = getIntent().getStringExtra("courseId") != null ? getIntent()
				.getStringExtra("courseId") : "";
		classId = getIntent().getStringExtra("classId") != null ? getIntent()
				.getStringExtra("classId") : "";
		number = getIntent().getStringExtra("number") != null ? getIntent()
				.getStringExtra("number") : "";

		if (pu.getUserType() != 0) {
			if (pu.getUserType() == 2) {
				userType = "teacher";
			}
		}
		publicCourse = getIntent().getStringExtra("publicCourse") != null ? getIntent()
				.getStringExtra("publicCourse") : "";

		initView();
		initListener();
		// The adapter is attached before any result arrives, because onPostExecute is posted to
		// the main thread, which is still running onCreate.
		new SignRelateOperation_Task(false).execute(String.valueOf(page));
		signdapter = new SignRelateOperationAdapter();
		listView.setAdapter(signdapter);

	}

	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText("操作详情");

		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		no_info_img = (ImageView) findViewById(R.id.no_info_img);
		no_info_img.setImageResource(R.drawable.no_info_record);
		no_info_text = (TextView) findViewById(R.id.no_info_text);
		no_info_text.setText("没有操作数据");
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		// More pages load when the list is scrolled to its end, and the pull-up gesture itself
		// stays disabled.
		pullListView.setScrollLoadEnabled(true);
		pullListView.setPullLoadEnabled(false);
		listView = pullListView.getRefreshableView();
		listView.setDivider(null);

		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);

	}

	private void initListener() {
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Constants.API_LEVEL_11 chooses between the general settings screen and the
				// wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				// Retries the page that failed. When page > 1 it runs in load-more mode, so
				// results are appended and the full-screen loading layout stays hidden.
				new SignRelateOperation_Task(page > 1).execute(String.valueOf(page));
			}
		});
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resets to page 1 and turns scroll loading back on, since it may have
						// been switched off at the last page. The task then replaces the list.
						page = 1;
						pullListView.setScrollLoadEnabled(true);
						new SignRelateOperation_Task(false).execute(String.valueOf(page));
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With totalpage 3 and page 2, this requests page 3. At page 3 scroll
						// loading is turned off instead. These tasks run on Constants.exec.
						if (totalpage > page) {
							page++;
							new SignRelateOperation_Task(true).executeOnExecutor(
									Constants.exec, String.valueOf(page));
						} else {
							pullListView.setScrollLoadEnabled(false);
						}
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu StatService needs onResume and onPause to be paired so it can track time on this
		// page.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private class SignRelateOperation_Task extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Decides whether the result is appended or replaces the list, and whether the loading
		 * layout is shown.
		 */
		private boolean isload_more = false;
		/**
		 * Each task fills its own list off the UI thread. It is handed to the activity only in
		 * onPostExecute.
		 */
		private ArrayList<Map<String, String>> tempSignRecordData = new ArrayList<Map<String, String>>();

		private SignRelateOperation_Task(boolean isload_more) {
			this.isload_more = isload_more;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Makes onProgressUpdate show jiazai_layout on the UI thread, but only for
			// non-load-more tasks.
			publishProgress(1);
			try {
				CCM_File_down_up ccm_fp = new CCM_File_down_up();
				// The query is built by concatenation, with params[0] as the page number.
				String jsonStrDes = ccm_fp
						.read_Json_NoThread("https://api.example/Mobile/Index/getOperationDetaiListInTeacherAction?&courseId="
								+ courseId
								+ "&classId="
								+ classId
								+ "&number="
								+ number
								+ "&mid="
								+ pu.getUid()
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId="
								+ pu.getImeiNum()
								+ "&userType="
								+ userType
								+ "&publicCourse="
								+ publicCourse + "&page=" + params[0]);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is decoded by Decrypt_Utils with a fixed key before it is
					// parsed as JSON.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// totalPage is read before code is checked. If it is missing or not numeric,
					// an exception is thrown and the task returns false.
					totalpage = Integer
							.valueOf(jsonO.getString("totalPage"));
					// The task returns true only for code "1000" with a non-empty "data" array
					// string. Any other reply leaves flag false, and the failure layout is shown.
					if (code.equals("1000")) {

						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							if (!TextUtils.isEmpty(jsonDec)) {
								JSONArray arrayData = new JSONArray(jsonDec);
								for (int i = 0; i < arrayData.length(); i++) {
									JSONObject object = arrayData
											.getJSONObject(i);
									Map<String, String> dataMap = new HashMap<String, String>();
									// getString throws if either key is missing, which abandons
									// the whole page.
									String logInfo = object.getString("log");
									String signDate = object.getString("signDate");
									dataMap.put("log", logInfo);
									dataMap.put("signDate", signDate);

									tempSignRecordData.add(dataMap);
								}
								flag = true;
							}
						}
					}
				} else {
					flag = false;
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
				if (!isload_more) {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// UI updates are skipped once the activity is finishing.
			if (!SignRelateOperation_Activity.this.isFinishing()) {
				if (isload_more) {
					signRecordData.addAll(tempSignRecordData);
				} else {
					// The field now points to this task's list. The adapter reads the field on
					// each call, so it sees the new list.
					signRecordData = tempSignRecordData;
				}

				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					pullListView.onPullDownRefreshComplete();
					pullListView.onPullUpRefreshComplete();
					signdapter.notifyDataSetChanged();
					// For example, page 2 of 2 reports no more data to the footer.
					if (page == totalpage) {
						pullListView.setHasMoreData(false);
					} else {
						pullListView.setHasMoreData(true);
					}

					// An empty result shows the empty-state layout in place of the list.
					if (signRecordData.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						pullListView.setVisibility(View.GONE);
					} else {
						no_info_layout.setVisibility(View.GONE);
						pullListView.setVisibility(View.VISIBLE);
					}
				} else {
					// The network-settings shortcut appears only when there is no connection. The
					// retry layout appears on every failure.
					if (!NetworkUtil.isNetworkAvailable(SignRelateOperation_Activity.this)) {
						network_set_layout.setVisibility(View.VISIBLE);
					}
					load_fail_layout.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);

				}
			}
		}

	}

	private class SignRelateOperationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return signRecordData.size();
		}

		@Override
		public Object getItem(int position) {
			return signRecordData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows and inflates a new one only when none is given. Inflating with
			// a null parent is what the lint suppression covers.
			if (convertView == null) {
				convertView = LayoutInflater.from(SignRelateOperation_Activity.this)
						.inflate(R.layout.item_mycollection, null);
			}

			TextView relateContent = (TextView) convertView
					.findViewById(R.id.mycollection_content);
			TextView relateTime = (TextView) convertView
					.findViewById(R.id.mycollection_root);
			TextView relateDate = (TextView) convertView
					.findViewById(R.id.mycollection_date);
			// The date view stays hidden, and mycollection_root shows the formatted time.
			relateDate.setVisibility(View.GONE);
			Map<String, String> temPositon = signRecordData.get(position);
			String logInfo = temPositon.get("log");
			String signDate = temPositon.get("signDate");
			
			// JSONObject.getString turns a JSON null into the text "null", so that text is treated
			// as missing and replaced by a fallback message.
			if (!TextUtils.isEmpty(logInfo) && !TextUtils.equals(logInfo, "null")) {
				relateContent.setText(logInfo);
			}else{
				relateContent.setText("系统返回操作错误");
			}
			
			if (!TextUtils.isEmpty(signDate) && !TextUtils.equals(signDate, "null")) {
				// signDate is parsed as a long and formatted by DateUtil.getDateSecond.
				// Long.valueOf throws on text that is not numeric.
				relateTime.setText(DateUtil.getDateSecond(Long.valueOf(signDate)));
				
			}else{
				relateTime.setText("返回操作时间错误");
			}

			return convertView;
		}
	}

}
