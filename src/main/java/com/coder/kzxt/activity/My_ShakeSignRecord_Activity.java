/*
 * Shows the signed-in user's sign-in history for one course and class as a list. onCreate reads
 * the course, class, number and public-course values from the launching Intent, starts
 * SignRecord_Task and binds MySignRecordAdapter to the shared signRecordData list. The task
 * fetches and decodes the JSON on a worker thread into its own rows list. Only onPostExecute, on
 * the main thread, copies those rows into signRecordData, notifies the adapter and switches
 * between the loading, empty, failure and network-settings layouts. The retry button hides the
 * failure views and runs a new task the same way.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomListView;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class My_ShakeSignRecord_Activity extends Activity {
	private LinearLayout jiazai_layout, no_info_layout, load_fail_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;

	private CustomListView mySignRecord_listview;

	private PublicUtils pu;

	/**
	 * Filled once from the Intent; all four are sent as query parameters and forwarded unchanged
	 * to the details screen.
	 */
	private String courseId, classId, number, isCenter;

	// 用来存放所有的签到集合
	private ArrayList<Map<String, String>> signRecordData = new ArrayList<Map<String, String>>();
	// 适配器
	private MySignRecordAdapter myAdapter;

	private ImageView leftImage;
	private TextView rightText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysignrecord);
		pu = new PublicUtils(this);

		courseId = getIntent().getStringExtra("courseId");
		classId = getIntent().getStringExtra("classId");
		number = getIntent().getStringExtra("number");
		// A missing publicCourse extra falls back to "0", so the request and the details screen
		// always receive a non-null value.
		if (getIntent().getStringExtra("publicCourse") != null) {
			isCenter = getIntent().getStringExtra("publicCourse");
		} else {
			isCenter = "0";
		}

		initView();
		initListener();
		// 签到表的数据
		new SignRecord_Task().execute();

		// execute() runs before the adapter exists, but onPostExecute reaches myAdapter only
		// through a main-thread message, which is handled after onCreate returns, so the field is
		// set by then.
		myAdapter = new MySignRecordAdapter();
		mySignRecord_listview.setAdapter(myAdapter);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.signin_record));
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText(getResources().getString(R.string.particulars));
		rightText.setVisibility(View.GONE);
		rightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes on the same course, class, number and public-course values this screen
				// was opened with, under the same extra keys.
				Intent intent = new Intent(My_ShakeSignRecord_Activity.this,
						SignRelateOperation_Activity.class);
				intent.putExtra("courseId", courseId);
				intent.putExtra("classId", classId);
				intent.putExtra("publicCourse", isCenter);
				intent.putExtra("number", number);
				startActivity(intent);
			}
		});

		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);

		mySignRecord_listview = (CustomListView) findViewById(R.id.mySignRecord_listview);

		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);

	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 1 is returned both here and from the hardware back key in onKeyDown.
				setResult(1);
				finish();
			}
		});

		// This row is made visible only after a failed load while NetworkUtil reports no network;
		// tapping it opens a system settings screen chosen by Constants.API_LEVEL_11.
		network_set_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		load_fail_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the failure views before retrying; the new task's publishProgress(1)
				// brings the loading layout back.
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				new SignRecord_Task().execute();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same result as the back arrow and finishes, then still hands the key to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		super.onResume();
		// StatService page statistics are paired here and in onPause, so each resume is matched by
		// a pause.
		StatService.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);

	}

	/**
	 * 此适配器是展现几次签到的列表集合
	 * 
	 */
	private class MySignRecordAdapter extends BaseAdapter {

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
			// Rows are recycled, so every visibility and text below is set on each path; otherwise
			// a reused row would keep the tags of the record it showed before.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						My_ShakeSignRecord_Activity.this).inflate(
						R.layout.item_mysignrecord, null);
			}
			// 初始化控件
			TextView mySignRecord_time = (TextView) convertView
					.findViewById(R.id.mySignRecord_time);
			@SuppressWarnings("unused")
			LinearLayout mySignRecord_typeDetails = (LinearLayout) convertView
					.findViewById(R.id.mySignRecord_typeDetails);
			TextView mySignRecord_isOffline = (TextView) convertView
					.findViewById(R.id.mySignRecord_isOffline);
			TextView mySignRecord_isRange = (TextView) convertView
					.findViewById(R.id.mySignRecord_isRange);
			TextView mySignRecord_type = (TextView) convertView
					.findViewById(R.id.mySignRecord_type);
			TextView mySignRecord_msg = (TextView) convertView
					.findViewById(R.id.mySignRecord_msg);

			// Each map carries the keys stm, isSignIn, online, inRange and log, all filled by
			// SignRecord_Task.
			Map<String, String> temPositon = signRecordData.get(position);

			String online = temPositon.get("online");
			String isRange = temPositon.get("inRange");
			String log = temPositon.get("log");

			// 是第几周
			mySignRecord_time.setText(DateUtil.getWeek(Long
					.valueOf(temPositon.get("stm"))));

			// 如果online为1联网
			if (TextUtils.isEmpty(online) || TextUtils.equals(online, "1")) {
				// An empty value or "1" hides the offline tag; any other value, for example "0",
				// shows it.
				mySignRecord_isOffline.setVisibility(View.GONE);
			} else {
				mySignRecord_isOffline.setVisibility(View.VISIBLE);
			}

			// 如果是1代表范围内
			if (TextUtils.isEmpty(isRange) || TextUtils.equals(isRange, "1")) {
				// Same rule as online: empty or "1" hides the out-of-range tag, anything else
				// shows it.
				mySignRecord_isRange.setVisibility(View.GONE);
			} else {
				mySignRecord_isRange.setVisibility(View.VISIBLE);
			}

			// 有日志信息时只显示日志
			if (TextUtils.isEmpty(log)) {
				mySignRecord_msg.setVisibility(View.GONE);
			} else {
				// A non-empty log overrides both tags, so a record with online "0" and a log shows
				// only the log text.
				mySignRecord_isOffline.setVisibility(View.GONE);
				mySignRecord_isRange.setVisibility(View.GONE);
				mySignRecord_msg.setVisibility(View.VISIBLE);
				mySignRecord_msg.setText(log);
			}

			// 大于等于1是签到
			if (Integer.valueOf(temPositon.get("isSignIn")) >= 1) {
				// isSignIn is parsed as an integer, so "2" also counts as signed and "0" as not
				// signed; both branches set text and colour because of row recycling.
				mySignRecord_type.setText(getResources().getString(
						R.string.signed));
				mySignRecord_type.setTextColor(getResources().getColor(
						R.color.font_green));
			} else {
				mySignRecord_type.setText(getResources().getString(
						R.string.signed_not));
				mySignRecord_type.setTextColor(getResources().getColor(
						R.color.font_gray));
			}
			return convertView;
		}
	}

	/**
	 * 异步任务获取网络传输过来签到列表数据
	 */
	private class SignRecord_Task extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Server status code read by onPostExecute; it stays "" when the request or decoding fails
		 * before parsing, so the 2001/2004 login check cannot match.
		 */
		String code = "";
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>(); // 后台读到的记录，回到主线程再交给列表

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Posts the only progress value, 1, so onProgressUpdate shows the loading layout on
			// the main thread.
			publishProgress(1);
			try {
				// The request carries the Intent values plus the user id, OAuth token pair and
				// device id from PublicUtils.
				String signRecordPath = "http://c.kzxt.example/Mobile/Index/getUserSignInListAction?&courseId="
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
						+ "&publicCourse=" + isCenter;
				// 获取服务器传送过来的json数据
				CCM_File_down_up cdu = new CCM_File_down_up();

				// Runs on the task's worker thread, so the screen stays responsive while the
				// response is read.
				String jsonStrDes = cdu.read_Json_NoThread(signRecordPath);

				// An empty response skips parsing and ends in the failure branch.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is decoded with a fixed key before it can be parsed as
					// JSON.
					String jsonStr = Decrypt_Utils.decode(
							"w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);

					code = jsonO.getString("code");

					// Success needs code "1000" and a non-empty data string; "1000" with data "[]"
					// returns true with zero rows and leads to the empty layout.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");

							if (!TextUtils.isEmpty(jsonDec)) {
								JSONArray arrayData = new JSONArray(jsonDec);

								for (int i = 0; i < arrayData.length(); i++) {

									JSONObject object = arrayData
											.getJSONObject(i);
									Map<String, String> dataMap = new HashMap<String, String>();

									// getString throws when any of the five fields is absent; the
									// catch then returns false, and the rows added so far are
									// never copied to the list.
									String friendStm = object.getString("stm");
									String isSignIn = object
											.getString("isSignIn");
									String online = object.getString("online");
									String inRange = object
											.getString("inRange");
									String log = object.getString("log");
									dataMap.put("stm", friendStm);
									dataMap.put("isSignIn", isSignIn);
									dataMap.put("online", online);
									dataMap.put("inRange", inRange);
									dataMap.put("log", log);
									rows.add(dataMap);

								}
								// Returned even when the array has no elements, which
								// onPostExecute treats as "no records" rather than a failure.
								return true;

							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached on any code other than "1000", a missing or empty data field, or any
			// exception.
			return false;
		}

		/**
		 * 更新UI
		 */
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Only the value 1 is ever posted, so other values change nothing.
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}

		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Leaves the views alone when the activity is already closing.
			if (isFinishing()) {
				return;
			}

			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				// Rows are appended only here on the main thread, so the adapter never sees
				// signRecordData change from the worker thread.
				signRecordData.addAll(rows);
				myAdapter.notifyDataSetChanged();
				if (signRecordData.size() == 0) {
					no_info_layout.setVisibility(View.VISIBLE);
					mySignRecord_listview.setVisibility(View.GONE);
				} else {
					no_info_layout.setVisibility(View.GONE);
					mySignRecord_listview.setVisibility(View.VISIBLE);
				}
			} else {
				// Codes 2001 and 2004 mark the user as logged out and show the re-login dialog;
				// the failure layout below is still shown.
				if (code.equals("2001") || code.equals("2004")) {
					pu.setIsLogin("0");
					DialogUtil.restartLogin(My_ShakeSignRecord_Activity.this);
				}
				// The network-settings row appears only when no network is available; the retry
				// layout appears on every failure.
				if (!NetworkUtil.isNetworkAvailable(My_ShakeSignRecord_Activity.this)) {
					network_set_layout.setVisibility(View.VISIBLE);
				}
				load_fail_layout.setVisibility(View.VISIBLE);
				mySignRecord_listview.setVisibility(View.GONE);
			}
		}

	}
}
