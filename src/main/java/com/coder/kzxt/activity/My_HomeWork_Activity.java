/*
 * Shows the user's homework tests grouped by course in an expandable list, fetched from a server
 * in a background task. HomeWork_Task builds a course list and a matching list of test lists off
 * the UI thread. In onPostExecute it swaps them into the activity's courseList and data fields and
 * installs a new HomeworkAdapter, which reads both fields by shared index. A title drop-down picks
 * one of two scopes, which sets isCenter and refetches, and isCenter is also passed on to the test
 * screens. Returning from a test with result code 2 clears the lists and reloads, and the outcome
 * of each fetch is shown by toggling the loading, no-network, load-failure and empty layouts.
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
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.TitleChooseVarietyAdapter;
import com.coder.kzxt.entity.BaseString;
import com.coder.kzxt.pullrefresh.PullToRefreshExpandableListView;
import com.coder.kzxt.utils.AnimationUtil;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的作业 Activity
 */
public class My_HomeWork_Activity extends Activity {
	/**
	 * Wrapper around my_listview; initView turns off its pull-down refresh, scroll loading and
	 * pull-up loading, so it acts only as a container.
	 */
	private PullToRefreshExpandableListView pullExlistview;
	private ExpandableListView my_listview;
	private HomeworkAdapter adapter;

	/**
	 * One inner list of test maps per course, where index i belongs to the course at courseList
	 * index i; HomeworkAdapter relies on both lists having the same length.
	 */
	private ArrayList<List<Map<String, String>>> data;
	/**
	 * One map per course with the keys courseTitleString, courseImageString and teacherName,
	 * filled by HomeWork_Task.
	 */
	private ArrayList<Map<String, String>> courseList;

	private LinearLayout jiazai_layout;// 加载ing
	private TextView no_info_text;// 获取不到数据
	/**
	 * Assigned only in the HomeworkAdapter constructor, so it stays null until the first
	 * successful load builds an adapter.
	 */
	private ImageLoader imageLoader;

	// 左上角控件
	private ImageView leftImage;
	private TextView title;
	/**
	 * Drop-down panel toggled by title, leftImage and the back key; while it is visible, back
	 * closes it instead of finishing the activity.
	 */
	private View title_selectLay;
	private View listview_bg;
	private ListView listview;
	private TitleChooseVarietyAdapter titleChooseAdapter;
	/**
	 * Holds two entries; item click maps position 0 to isCenter "0" and position 1 to "1".
	 */
	private List<BaseString> titleChooseStrings;

	private RelativeLayout network_set_layout;// 加载提示无网络
	private LinearLayout load_fail_layout; // 加载失败
	private Button load_fail_button;
	private LinearLayout no_info_layout; // 服务器返回空

	private PublicUtils pu;
	/**
	 * Scope flag sent as publicCourse in the request and to both test screens; it starts at "0" to
	 * match the first title entry, which initInfo selects.
	 */
	private String isCenter = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypercenterexpandablelistview);
		initView();
		initInfo();
		initListener();
	}

	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		ImageView title_arrow = (ImageView) findViewById(R.id.title_arrow);
		title_arrow.setVisibility(View.VISIBLE);// 显示标题栏的箭头
		title_selectLay = findViewById(R.id.title_selectLay);
		listview_bg = findViewById(R.id.listview_bg);
		listview = (ListView) findViewById(R.id.listview);
		listview.setDividerHeight((int) getResources().getDimension(
				R.dimen.woying_1_dip));

		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		no_info_text = (TextView) findViewById(R.id.no_info_text);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);

		pullExlistview = (PullToRefreshExpandableListView) findViewById(R.id.my_listview);
		// The real ExpandableListView inside the wrapper; the adapter and the expand/collapse
		// calls in getGroupView act on it.
		my_listview = (ExpandableListView) pullExlistview.getRefreshableView();
		pullExlistview.setPullRefreshEnabled(false);// 设置为不能顶部刷新
		pullExlistview.setScrollLoadEnabled(false);
		pullExlistview.setPullLoadEnabled(false);// 设置为不能底部刷新
		my_listview.setGroupIndicator(null);// 去掉箭头图片

		my_listview.setDivider(null); // 设置该属性后，child条目的间距会消失
	}

	/**
	 * Builds the two-entry scope menu with entry 0 selected, then starts the first fetch.
	 */
	private void initInfo() {
		pu = new PublicUtils(this);
		data = new ArrayList<List<Map<String, String>>>();
		courseList = new ArrayList<Map<String, String>>();

		titleChooseStrings = new ArrayList<BaseString>();
		BaseString rang1 = new BaseString(getResources().getString(
				R.string.shool_work));
		BaseString rang2 = new BaseString(getResources().getString(
				R.string.all_work));

		titleChooseStrings.add(rang1);
		titleChooseStrings.add(rang2);

		titleChooseAdapter = new TitleChooseVarietyAdapter(this,
				titleChooseStrings);
		titleChooseAdapter.setSelectPosition(0);
		// The title always shows the selected entry's text, here the first one, matching the
		// initial isCenter of "0".
		title.setText(titleChooseAdapter.getSelectString());
		listview.setAdapter(titleChooseAdapter);

		// Runs on AsyncTask's default executor; the retry and scope handlers use Constants.exec
		// instead.
		new HomeWork_Task().execute();
	}

	private void initListener() {
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the scope panel is open it is closed; otherwise the activity ends and returns
				// result code 1, the same as the back key.
				if (title_selectLay.getVisibility() == View.VISIBLE) {
					AnimationUtil.JudgeTypeView(My_HomeWork_Activity.this,
							title_selectLay);
				} else {
					setResult(1);
					finish();
				}
			}
		});

		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtil.JudgeTypeView(My_HomeWork_Activity.this,
						title_selectLay);
			}
		});

		listview_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtil.SetTypeViewGone(My_HomeWork_Activity.this,
						title_selectLay);
			}
		});

		/** 加载提示无网络的 加载失败的 设置网络按钮 */
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Constants.API_LEVEL_11 selects between the general settings screen and the
				// wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		/** 点击重新加载 */
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status layouts are hidden before retrying, so only the loading layout turned on
				// by publishProgress(1) shows while the task runs.
				no_info_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				// executeOnExecutor only exists from API level 11, hence the branch back to
				// execute on older systems.
				if (Constants.API_LEVEL_11) {
					new HomeWork_Task().executeOnExecutor(Constants.exec);
				} else {
					new HomeWork_Task().execute();
				}
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				no_info_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				// Marks the tapped entry in the menu and copies its text into the title before the
				// new fetch starts.
				titleChooseAdapter.setSelectPosition(position);
				titleChooseAdapter.notifyDataSetChanged();
				title.setText(titleChooseAdapter.getSelectString());

				// Example: tapping the second entry (position 1) sets isCenter to "1", so the next
				// request carries publicCourse=1.
				if (position == 0) {
					isCenter = "0";
				} else if (position == 1) {
					isCenter = "1";
				}
				AnimationUtil.SetTypeViewGone(My_HomeWork_Activity.this,
						title_selectLay);

				// The old list stays on screen until this task's onPostExecute replaces data and
				// courseList and sets a new adapter.
				new HomeWork_Task().executeOnExecutor(Constants.exec);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 1 comes from opening TestpaperFirstActivity in getChildView; result code 2
		// triggers a full reload with the list hidden and both lists emptied.
		if (requestCode == 1 && resultCode == 2) {
			my_listview.setVisibility(View.GONE);
			courseList.clear();
			data.clear();
			new HomeWork_Task().execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same rule as leftImage; true is returned for every key code.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (title_selectLay.getVisibility() == View.VISIBLE) {
				AnimationUtil.JudgeTypeView(My_HomeWork_Activity.this,
						title_selectLay);
			} else {
				setResult(1);
				finish();
			}
		}
		return true;
	}

	/** 加载进度条 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the loading layout if it is still showing when the activity is destroyed.
		if (jiazai_layout.isShown()) {
			jiazai_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		// StatService onPause and onResume are called as a pair around each visible period of the
		// page.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	/**
	 * 自定义报名课程的Adapter
	 */
	class HomeworkAdapter extends BaseExpandableListAdapter {
		/**
		 * Fills the activity's imageLoader field from the ImageLoader singleton before
		 * getGroupView uses it.
		 */
		public HomeworkAdapter() {
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getGroupCount() {
			// Groups come from courseList while getChildrenCount indexes data, so both must line
			// up by position.
			return courseList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return data.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return courseList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return data.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, which is why hasStableIds reports false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Recycled views are reused and only a null convertView is inflated; every field is
			// then set again for the current group.
			if (convertView == null) {
				convertView = LayoutInflater.from(My_HomeWork_Activity.this)
						.inflate(R.layout.item_mylistview_image, null);
			}
			final ImageView item_myListview_item_view = (ImageView) convertView
					.findViewById(R.id.item_myListview_item_view);
			TextView item_myListview_item_text = (TextView) convertView
					.findViewById(R.id.item_myListview_item_text);
			TextView item_myListview_item_name = (TextView) convertView
					.findViewById(R.id.item_myListview_item_name);

			final ImageView item_myListview_item_jiantou = (ImageView) convertView
					.findViewById(R.id.item_myListview_item_jiantou);

			// The server returns an image path that is appended to a fixed host before loading
			// with the course image options.
			imageLoader.displayImage("http://www.school.example"
					+ courseList.get(groupPosition).get("courseImageString"),
					item_myListview_item_view,
					ImageLoaderOptions.courseOptions);

			item_myListview_item_text.setText(courseList.get(groupPosition)
					.get("courseTitleString"));
			item_myListview_item_name.setText(getResources().getString(
					R.string.lecturer)
					+ courseList.get(groupPosition).get("teacherName"));

			// Expansion is toggled by a click listener on the whole group row, which also swaps
			// the arrow icon to match the new state.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (my_listview.isGroupExpanded(groupPosition)) {
						my_listview.collapseGroup(groupPosition);// 关闭Group
						item_myListview_item_jiantou
								.setImageResource(R.drawable.sliding_jiantou);
					} else {
						my_listview.expandGroup(groupPosition);// 打开Group
						item_myListview_item_jiantou
								.setImageResource(R.drawable.sliding_jiantoushow);
					}
				}
			});
			return convertView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(My_HomeWork_Activity.this)
						.inflate(R.layout.item_mylistview_item, null);
			}
			final Map<String, String> dataTest = data.get(groupPosition).get(
					childPosition);
			RelativeLayout item_myListview_item_layout = (RelativeLayout) convertView
					.findViewById(R.id.item_myListview_item_layout);
			TextView item_myListview_item_content = (TextView) convertView
					.findViewById(R.id.item_myListview_item_content);
			TextView item_myListview_item_type = (TextView) convertView
					.findViewById(R.id.item_myListview_item_type);
			TextView item_myListview_item_root = (TextView) convertView
					.findViewById(R.id.item_myListview_item_root);
			TextView item_myListview_item_date = (TextView) convertView
					.findViewById(R.id.item_myListview_item_date);

			// Status codes drive both the badge and the click action: 1 shows results, 2 do the
			// work, 3 continue the test, 4 result not published, 5 over time, 6 not begun; 1–3 use
			// style_lv, 4–5 style_hong and 6 bg_gray.
			String testStatus = dataTest.get("testStatus");
			if (testStatus.equals("1")) {
				item_myListview_item_type.setBackgroundColor(getResources()
						.getColor(R.color.style_lv));
				item_myListview_item_type.setText(getResources().getString(
						R.string.check_test_result));
			} else if (testStatus.equals("2")) {
				item_myListview_item_type.setBackgroundColor(getResources()
						.getColor(R.color.style_lv));
				item_myListview_item_type.setText(getResources().getString(
						R.string.do_work));
			} else if (testStatus.equals("3")) {
				item_myListview_item_type.setBackgroundColor(getResources()
						.getColor(R.color.style_lv));
				item_myListview_item_type.setText(getResources().getString(
						R.string.goon_test));
			} else if (testStatus.equals("4")) {
				item_myListview_item_type.setBackgroundColor(getResources()
						.getColor(R.color.style_hong));
				item_myListview_item_type.setText(getResources().getString(
						R.string.not_publish_result));
			} else if (testStatus.equals("5")) {
				item_myListview_item_type.setBackgroundColor(getResources()
						.getColor(R.color.style_hong));
				item_myListview_item_type.setText(getResources().getString(
						R.string.test_over_time));
			} else if (testStatus.equals("6")) {
				item_myListview_item_type.setBackgroundColor(getResources()
						.getColor(R.color.bg_gray));
				item_myListview_item_type.setText(getResources().getString(
						R.string.not_begin));
			}

			// Titles of up to six characters are shown whole; longer ones are cut, e.g. "Chapter
			// Quiz" (12 characters) becomes "Chapte...".
			if (dataTest.get("title").length() <= 6) {
				item_myListview_item_content.setText(dataTest.get("title"));
			} else {
				item_myListview_item_content.setText(dataTest.get("title")
						.subSequence(0, 6) + "...");
			}
			item_myListview_item_root.setText(getResources().getString(
					R.string.file_come_from)
					+ dataTest.get("paperName"));

			// A limit of "0" shows the no-time-limit text; otherwise the value stored under
			// updateTime, which is the test's startTime, is parsed as a long and formatted by
			// DateUtil.getDateSecond.
			if (dataTest.get("limit").equals("0")) {
				item_myListview_item_date.setText(getResources().getString(
						R.string.no_time_limit));
			} else {
				item_myListview_item_date.setText(DateUtil.getDateSecond(Long
						.valueOf(dataTest.get("updateTime"))));
			}

			// Statuses 2 and 3 open TestpaperFirstActivity for a result with request code 1, the
			// code onActivityResult checks before reloading.
			if (testStatus.equals("2") || testStatus.equals("3")) {
				item_myListview_item_layout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										My_HomeWork_Activity.this,
										TestpaperFirstActivity.class);
								intent.putExtra("name", dataTest.get("title"));
								intent.putExtra("testId", dataTest.get("testId"));
								intent.putExtra("publicCourse", isCenter);
								startActivityForResult(intent, 1);
							}
						});
			} else if (testStatus.equals("1")) {
				// Status 1 opens TestResultActivity with resultId, which holds the test entry's id
				// field.
				item_myListview_item_layout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										My_HomeWork_Activity.this,
										TestResultActivity.class);
								intent.putExtra("resultId",
										dataTest.get("resultId"));
								intent.putExtra("publicCourse", isCenter);
								startActivity(intent);
							}
						});
			} else if (testStatus.equals("4")) {
				// Statuses 4, 5 and 6 only show a toast repeating the badge text.
				item_myListview_item_layout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Toast.makeText(
										My_HomeWork_Activity.this,
										getResources().getString(
												R.string.not_publish_result),
										Toast.LENGTH_SHORT).show();
							}
						});
			} else if (testStatus.equals("5")) {
				item_myListview_item_layout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Toast.makeText(
										My_HomeWork_Activity.this,
										getResources().getString(
												R.string.test_over_time),
										Toast.LENGTH_SHORT).show();
							}
						});
			} else if (testStatus.equals("6")) {
				item_myListview_item_layout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Toast.makeText(
										My_HomeWork_Activity.this,
										getResources().getString(
												R.string.not_begin),
										Toast.LENGTH_SHORT).show();
							}
						});
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children report as not selectable; their clicks are handled by the listeners set on
			// item_myListview_item_layout.
			return false;
		}
	}

	/** 获取课程列表 */
	private class HomeWork_Task extends AsyncTask<String, Integer, Boolean> {
		/**
		 * The task fills its own lists so the adapter keeps reading the old fields until
		 * onPostExecute swaps them in on the UI thread.
		 */
		private ArrayList<List<Map<String, String>>> tempData = new ArrayList<List<Map<String, String>>>();
		private ArrayList<Map<String, String>> tempCourseList = new ArrayList<Map<String, String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Progress value 1 makes onProgressUpdate show the loading layout on the UI thread.
			publishProgress(1);
			boolean flag;
			try {
				CCM_File_down_up file_down_up = new CCM_File_down_up();
				// The request carries the user id, both oauth tokens, the device id, type=1 and
				// the current isCenter as publicCourse.
				String jsonStrDes = file_down_up
						.read_Json_NoThread("https://www.school.example"
								+ "/Mobile/Index/getMyTestpaterAction?&mid="
								+ pu.getUid() + "&oauth_token="
								+ pu.getOauth_token() + "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&type=1"
								+ "&deviceId=" + pu.getImeiNum()
								+ "&publicCourse=" + isCenter);

				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is decoded with Decrypt_Utils and a fixed key before it is
					// parsed as JSON.
					String jsonStr = Decrypt_Utils.decode(
							"w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Code "1000" with a data field is a success; "2004" and "2001" log the user
					// out through progress values 2 and 3; any other code leaves both lists empty.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						if (!TextUtils.isEmpty(jsonDec)) {
							JSONArray array = new JSONArray(jsonDec);
							// Each course adds exactly one map to tempCourseList and exactly one
							// list to tempData, keeping the two aligned by index.
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								Map<String, String> imageMap = new HashMap<String, String>();
								String courseTitleString = object
										.getString("title");
								String courseImageString = object
										.getString("middlePicture");
								String teacherName = object
										.getString("teacherName");
								imageMap.put("courseTitleString",
										courseTitleString);
								imageMap.put("courseImageString",
										courseImageString);
								imageMap.put("teacherName", teacherName);
								tempCourseList.add(imageMap);

								// A missing testpaper key throws and fails the whole load; an
								// empty value falls through to the empty-list branch below.
								String testpaper = object.getString("testpaper");
								if (!TextUtils.isEmpty(testpaper)) {
									JSONArray testpaperArray = new JSONArray(
											testpaper);
									ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
									for (int j = 0; j < testpaperArray.length(); j++) {
										JSONObject testpaperObject = testpaperArray
												.getJSONObject(j);
										Map<String, String> dataMap = new HashMap<String, String>();
										// The test's id is stored as resultId and its startTime as
										// updateTime, the keys getChildView reads.
										String resultIdString = testpaperObject
												.getString("id");
										String testStatusString = testpaperObject
												.getString("testStatus");
										String titleString = testpaperObject
												.getString("title");
										String paperNameString = testpaperObject
												.getString("paperName");
										String updateTimeString = testpaperObject
												.getString("startTime");
										String testIdString = testpaperObject
												.getString("testId");
										String limit = testpaperObject
												.getString("limit");

										dataMap.put("resultId", resultIdString);
										dataMap.put("testStatus",
												testStatusString);
										dataMap.put("title", titleString);
										dataMap.put("paperName",
												paperNameString);
										dataMap.put("updateTime",
												updateTimeString);
										dataMap.put("testId", testIdString);
										dataMap.put("limit", limit);

										dataList.add(dataMap);
									}
									tempData.add(dataList);
								} else {
									// 保持与课程列表一一对应
									tempData.add(new ArrayList<Map<String, String>>());
								}
							}
						}
					} else if (code.equals("2004")) {
						publishProgress(2);
					} else if (code.equals("2001")) {
						publishProgress(3);
					}
					// Any non-empty response that parses counts as success, including the logout
					// codes, which then show the empty-state layout.
					flag = true;
				} else {
					flag = false;
				}
			} catch (Exception e) {
				// Any exception, such as a network error, a decode error or a missing JSON key,
				// reports failure and shows the load-failure layout.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Value 1 shows loading; values 2 and 3 both clear stored user info but show different
			// re-login messages.
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			} else if (values[0] == 2) {
				pu.clearUserInfo();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.repeat_login_more),
						Toast.LENGTH_LONG).show();
			} else if (values[0] == 3) {
				pu.clearUserInfo();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.repeat_login),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// UI updates are skipped when the activity is already finishing.
			if (!My_HomeWork_Activity.this.isFinishing()) {
				// The fields are replaced even when the load failed, leaving empty lists behind
				// the hidden list view.
				data = tempData;
				courseList = tempCourseList;
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// A successful load with no courses shows the empty layout with the no-work
					// text instead of the list.
					if (courseList.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						no_info_text.setText(getResources().getString(
								R.string.no_work_info));
						my_listview.setVisibility(View.GONE);
					} else {
						// A new adapter is built on each successful load, because data and
						// courseList now point at the task's new lists.
						adapter = new HomeworkAdapter();
						my_listview.setAdapter(adapter);
						no_info_layout.setVisibility(View.GONE);
						my_listview.setVisibility(View.VISIBLE);
					}
				} else {
					my_listview.setVisibility(View.GONE);
					// The no-network layout is shown alongside the failure layout only when
					// NetworkUtil reports no connection.
					if (!NetworkUtil.isNetworkAvailable(My_HomeWork_Activity.this)) {
						network_set_layout.setVisibility(View.VISIBLE);
					}
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
