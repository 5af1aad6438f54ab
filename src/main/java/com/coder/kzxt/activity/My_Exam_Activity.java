/*
 * Shows the signed-in user's exam papers grouped by course in an expandable list, with a title
 * drop-down that switches between two scopes. Each load runs a new Exam_Task. Its background step
 * fetches an encrypted JSON reply, decodes it, and builds a course list plus a matching list of
 * paper lists in the task's own fields. onPostExecute then swaps those lists into courseList and
 * data and sets a fresh ExamAdapter. The chosen scope is stored in isCenter, which goes into the
 * request and into the intents opened from paper rows. The loading, empty, failure and
 * network-settings layouts are switched by the task's progress values and its result.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
 * 我的考试页面,按课程分组展示试卷
 */
public class My_Exam_Activity extends Activity {
	private ImageView leftImage;

	private TextView title;
	/**
	 * Drop-down panel holding the scope chooser; while it is visible, the back arrow and the back
	 * key close it instead of finishing the activity.
	 */
	private View title_selectLay;
	/**
	 * Backdrop behind the chooser; tapping it hides the panel.
	 */
	private View listview_bg;
	private ListView listview;
	private List<BaseString> titleChooseStrings;
	private TitleChooseVarietyAdapter titleChooseAdapter;
	
	private ArrayList<Map<String, String>> courseList;// 用来记录课程数据
	/**
	 * Kept index-aligned with courseList: data.get(i) holds the papers of courseList.get(i), and
	 * ExamAdapter depends on both lists having the same length and order.
	 */
	private ArrayList<List<Map<String, String>>> data;// 用来记录子条目展开的数据
	private ImageLoader imageLoader;
	private ExamAdapter adapter;

	private ExpandableListView my_listview;

	private LinearLayout jiazai_layout;
	private PullToRefreshExpandableListView pullExlistview;
	// 加载失败的页面
	private LinearLayout load_fail_layout;
	// 网络设置页面
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	// 没有信息页面,没有考试信息
	private LinearLayout no_info_layout;
	private TextView no_info_text;
	private PublicUtils pu;
	/**
	 * Scope sent as publicCourse: "0" for the first chooser entry and "1" for the second. The
	 * request reads it when the task runs and the child-row intents read it when tapped, so a
	 * change applies from the next load onward.
	 */
	private String isCenter = "0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypercenterexpandablelistview);

		// initView must run first, because initInfo writes to the title and chooser views and
		// starts a task whose callbacks change the layouts found there.
		initView();
		initInfo();
		initListener();
	}

	// 初始化控件
	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		ImageView title_arrow = (ImageView) findViewById(R.id.title_arrow);
		title_arrow.setVisibility(View.VISIBLE);
		title_selectLay = (View)findViewById(R.id.title_selectLay);
		listview_bg = (View)findViewById(R.id.listview_bg);
		
		listview = (ListView)findViewById(R.id.listview);
		listview.setDividerHeight((int) getResources().getDimension(R.dimen.woying_1_dip));

		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		no_info_text = (TextView) findViewById(R.id.no_info_text);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);

		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		pullExlistview = (PullToRefreshExpandableListView) findViewById(R.id.my_listview);
		// The pull-to-refresh wrapper serves only as a container; pulling and scroll loading are
		// disabled. Reloads therefore come only from the chooser, the retry button, or a result
		// from the paper screen.
		my_listview = pullExlistview.getRefreshableView();
		pullExlistview.setPullRefreshEnabled(false);
		pullExlistview.setScrollLoadEnabled(false);
		pullExlistview.setPullLoadEnabled(false);
		// The default group indicator is removed; group rows draw their own arrow image, which
		// getGroupView's click handler swaps.
		my_listview.setGroupIndicator(null);
		my_listview.setDivider(null);
	}

	// 初始化数据
	private void initInfo() {

		pu = new PublicUtils(My_Exam_Activity.this);
		data = new ArrayList<List<Map<String, String>>>();
		courseList = new ArrayList<Map<String, String>>();
		
		titleChooseStrings = new ArrayList<>();
		BaseString rang1 = new BaseString(getResources().getString(R.string.self_test));
		BaseString rang2 = new BaseString(getResources().getString(R.string.all_text));
		titleChooseStrings.add(rang1);
		titleChooseStrings.add(rang2);
		
		titleChooseAdapter = new TitleChooseVarietyAdapter(My_Exam_Activity.this, titleChooseStrings);
		// Position 0 is preselected to match the initial isCenter value of "0".
		titleChooseAdapter.setSelectPosition(0);
		title.setText(titleChooseAdapter.getSelectString());
		listview.setAdapter(titleChooseAdapter);
		
		new Exam_Task().execute();
	}

	// 初始化监听事件
	private void initListener() {
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the drop-down is open, the back arrow only toggles it shut; otherwise it
				// sets result code 1 and finishes. onKeyDown repeats this logic for the hardware
				// back key.
				if(title_selectLay.getVisibility()==View.VISIBLE){
					AnimationUtil.JudgeTypeView(My_Exam_Activity.this, title_selectLay);
				}else{
					setResult(1);
					My_Exam_Activity.this.finish();
				}
			}
		});
		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtil.JudgeTypeView(My_Exam_Activity.this, title_selectLay);
			}
		});
		listview_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtil.SetTypeViewGone(My_Exam_Activity.this, title_selectLay);
			}
		});

		network_set_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Constants.API_LEVEL_11 flag selects between the general settings screen and
				// the wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		load_fail_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The empty, failure and network layouts are hidden before retrying, so only the
				// loading layout appears while the new task runs.
				no_info_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);

				if (Constants.API_LEVEL_11) {
					// The API_LEVEL_11 flag selects Constants.exec as the executor; otherwise the
					// default execute() is used.
					new Exam_Task().executeOnExecutor(Constants.exec);
				} else {
					new Exam_Task().execute();
				}
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				no_info_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				
				titleChooseAdapter.setSelectPosition(position);
				titleChooseAdapter.notifyDataSetChanged();
				title.setText(titleChooseAdapter.getSelectString());

				// With the two chooser entries, position 0 sets "0" and position 1 sets "1"; any
				// other position leaves isCenter unchanged.
				if (position == 0) {
					isCenter = "0";
				} else if (position == 1) {
					isCenter = "1";
				}
				AnimationUtil.SetTypeViewGone(My_Exam_Activity.this, title_selectLay);
				// A new task is created each time because an AsyncTask instance can run only once.
				// The old list stays on screen until onPostExecute replaces the data.
				new Exam_Task().executeOnExecutor(Constants.exec);
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is used when a paper is opened in TestpaperFirstActivity; a result of 2
		// from it hides the list, empties both backing lists and reloads.
		if (requestCode == 1 && resultCode == 2) {
			my_listview.setVisibility(View.GONE);
			courseList.clear();
			// Qualified with the class name because the Intent parameter named data shadows the
			// field.
			My_Exam_Activity.this.data.clear();
			new Exam_Task().execute();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The method returns true for every key, not only back, so no key event reaches the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(title_selectLay.getVisibility()==View.VISIBLE){
				AnimationUtil.JudgeTypeView(My_Exam_Activity.this, title_selectLay);
			}else{
				setResult(1);
				My_Exam_Activity.this.finish();
			}
		}
		return true;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (jiazai_layout.isShown()) {
			jiazai_layout.setVisibility(View.GONE);
		}
	}
	@Override
	public void onPause() {
		// The statistics pause and resume calls are paired with the activity's own lifecycle
		// calls.
		StatService.onPause(this);
		super.onPause();
	}
	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	/**
	 * Groups are courses and children are papers. The adapter reads the activity's courseList and
	 * data fields directly at each call rather than keeping its own lists.
	 */
	class ExamAdapter extends BaseExpandableListAdapter {
		public ExamAdapter() {
			// Fills the activity's imageLoader field; getGroupView uses it, so an ExamAdapter must
			// exist before any group row is drawn.
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getGroupCount() {
			return courseList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Requires a list in data at every group index; Exam_Task adds one per course and uses
			// an empty list when a course has no papers.
			return data.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return courseList.get(groupPosition);// 获取制定组中的数据
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return data.get(groupPosition).get(childPosition);// 获取指定组中的制定子元素数据。
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are simply positions, which matches hasStableIds returning false.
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
			// Rows are reused. The texts, the image and the click listener are set again on every
			// call, so a reused row acts on the current groupPosition.
			if (convertView == null) {
				convertView = LayoutInflater.from(My_Exam_Activity.this)
						.inflate(R.layout.item_mylistview_image, null);
			}

			final ImageView item_myListview_item_view = (ImageView) convertView
					.findViewById(R.id.item_myListview_item_view);
			final TextView item_myListview_item_text = (TextView) convertView
					.findViewById(R.id.item_myListview_item_text);
			final TextView item_myListview_item_name = (TextView) convertView
					.findViewById(R.id.item_myListview_item_name);
			final ImageView item_myListview_item_jiantou = (ImageView) convertView
					.findViewById(R.id.item_myListview_item_jiantou);

			// The image URL is a fixed host prefix joined with the server's middlePicture path for
			// the course.
			imageLoader.displayImage(
					"http://school.example"
							+ (String) courseList.get(groupPosition).get(
									"courseImageString"),
					item_myListview_item_view, ImageLoaderOptions.courseOptions);
			item_myListview_item_text.setText(courseList.get(groupPosition)
					.get("courseTitleString"));
			item_myListview_item_name.setText(getResources().getString(
					R.string.lecturer)
					+ courseList.get(groupPosition).get("teacherName"));
			// The whole group row takes the tap. It expands or collapses the group itself and
			// swaps the arrow between its collapsed and expanded images.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (my_listview.isGroupExpanded(groupPosition)) {// 如果指定的组是展开状态
						my_listview.collapseGroup(groupPosition);// 组收缩的动作
						item_myListview_item_jiantou
								.setImageResource(R.drawable.sliding_jiantou);
					} else {
						my_listview.expandGroup(groupPosition);// 组展开的动作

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
				convertView = LayoutInflater.from(My_Exam_Activity.this)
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
			// Maps status codes 1 to 6 to a label and background: codes 1 to 3 use style_lv, codes
			// 4 and 5 use style_hong, and code 6 uses bg_gray. The same code later chooses the
			// row's tap action.
			String testStatus = dataTest.get("testStatus");
			if (testStatus.equals("1")) {
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.style_lv));
				item_myListview_item_type.setText(getResources().getString(R.string.check_test_result));
			} else if (testStatus.equals("2")) {
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.style_lv));
				item_myListview_item_type.setText(getResources().getString(R.string.do_work));
			} else if (testStatus.equals("3")) {
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.style_lv));
				item_myListview_item_type.setText(getResources().getString(R.string.goon_test));
			} else if (testStatus.equals("4")) {
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.style_hong));
				item_myListview_item_type.setText(getResources().getString(R.string.not_publish_result));
			} else if (testStatus.equals("5")) {
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.style_hong));
				item_myListview_item_type.setText(getResources().getString(R.string.test_over_time));
			} else if (testStatus.equals("6")) {
				item_myListview_item_type.setBackgroundColor(getResources().getColor(R.color.bg_gray));
				item_myListview_item_type.setText(getResources().getString(R.string.not_begin));
			}
			// Titles longer than six characters are cut to six plus "...". For example, "Midterm
			// Exam" (12 characters) becomes "Midter...".
			if (dataTest.get("title").length() <= 6) {
				item_myListview_item_content.setText(dataTest.get("title"));
			} else {
				item_myListview_item_content.setText(dataTest.get("title")
						.subSequence(0, 6) + "...");
			}
			item_myListview_item_root.setText(getResources().getString(R.string.file_come_from)
					+ (String) dataTest.get("paperName"));
			// A limit of "0" shows the no-time-limit text. Otherwise updateTime, which holds the
			// server's startTime, is parsed with Long.valueOf and formatted by
			// DateUtil.getDateSecond, so it must be a decimal number.
			if (dataTest.get("limit").equals("0")) {
				item_myListview_item_date.setText(getResources().getString(R.string.no_time_limit));
			} else {
				item_myListview_item_date.setText(DateUtil
						.getDateSecond(Long.valueOf(dataTest.get("updateTime"))));
			}

			// Codes 2 and 3 open the paper with request code 1, so a result of 2 from it reloads
			// through onActivityResult. Code 1 opens the result screen without expecting a result.
			// Codes 4 to 6 only toast their label again.
			if (testStatus.equals("2") || testStatus.equals("3")) {
				item_myListview_item_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										My_Exam_Activity.this,
										TestpaperFirstActivity.class);
								intent.putExtra("name", dataTest.get("title"));
								intent.putExtra("testId", dataTest.get("testId"));
								intent.putExtra("publicCourse", isCenter);
								startActivityForResult(intent, 1);
							}
						});
			} else if (testStatus.equals("1")) {
				item_myListview_item_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										My_Exam_Activity.this,
										TestResultActivity.class);
								intent.putExtra("resultId",
										dataTest.get("resultId"));
								intent.putExtra("publicCourse", isCenter);
								startActivity(intent);
							}
						});
			} else if (testStatus.equals("4")) {
				item_myListview_item_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Toast.makeText(My_Exam_Activity.this,
										getResources().getString(R.string.not_publish_result), Toast.LENGTH_SHORT)
										.show();
							}
						});

			} else if (testStatus.equals("5")) {
				item_myListview_item_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Toast.makeText(My_Exam_Activity.this,
										getResources().getString(R.string.test_over_time), Toast.LENGTH_SHORT)
										.show();
							}
						});
			} else if (testStatus.equals("6")) {
				item_myListview_item_layout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Toast.makeText(My_Exam_Activity.this,
										getResources().getString(R.string.not_begin), Toast.LENGTH_SHORT)
										.show();
							}
						});

			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children report themselves as not selectable, so taps on a paper are handled by the
			// listener on its inner layout, not by the list.
			return false;
		}
	}

	// 请求考试数据
	private class Exam_Task extends AsyncTask<String, Integer, Boolean> {
		/**
		 * These lists are filled off the main thread and handed to the activity only in
		 * onPostExecute, so the adapter never reads lists still being built.
		 */
		private ArrayList<List<Map<String, String>>> tempData = new ArrayList<List<Map<String, String>>>();// 用来记录子条目展开的数据
		private ArrayList<Map<String, String>> tempCourseList = new ArrayList<Map<String, String>>();// 用来记录课程数据

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Progress value 1 shows the loading layout; onProgressUpdate runs it on the main
			// thread.
			publishProgress(1);
			try {
				CCM_File_down_up file = new CCM_File_down_up();
				// The query carries the user id, OAuth token and secret, and device id from
				// PublicUtils, a fixed type=0, and isCenter as it reads at this moment.
				String jsonStrDes = file
						.read_Json_NoThread("https://school.example"
								+ "/Mobile/Index/getMyTestpaterAction?&mid="
								+ pu.getUid()
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&type=0"
								+ "&deviceId="
								+ pu.getImeiNum() + "&publicCourse=" + isCenter);
				// An empty reply skips parsing and falls through to return false, which shows the
				// failure layouts.
				if (!TextUtils.isEmpty(jsonStrDes)) {

					// The reply arrives encoded and is decoded with a fixed key before the JSON is
					// parsed.
					String jsonStr = Decrypt_Utils
							.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Only code "1000" fills the lists. Codes "2004" and "2001" clear the stored
					// user info and show their own message through progress values 2 and 3. Every
					// parsed reply returns true, so a non-success code ends with empty lists and
					// the no-exam layout.
					if(code.equals("1000")){
						if (jsonO.has("data")) {

							String jsonDec = jsonO.getString("data");
	
							if (!TextUtils.isEmpty(jsonDec)) {
								JSONArray array = new JSONArray(jsonDec);
								// Each course element adds exactly one course map and one paper
								// list, which keeps the two lists index-aligned.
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
									imageMap.put("teacherName",
											teacherName);
									tempCourseList.add(imageMap);
									String testpaper = object
											.getString("testpaper");
									if (!TextUtils.isEmpty(testpaper)) {
										JSONArray testpaperArray = new JSONArray(
												testpaper);
										ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	
										for (int j = 0; j < testpaperArray
												.length(); j++) {
											JSONObject testpaperObject = testpaperArray
													.getJSONObject(j);
	
											Map<String, String> dataMap = new HashMap<String, String>();
											// resultId holds the paper entry's "id", which opens
											// the result screen. testId is read separately and
											// opens the paper itself.
											String resultIdString = testpaperObject
													.getString("id");
											String testStatusString = testpaperObject
													.getString("testStatus");
											String titleString = testpaperObject
													.getString("title");
											String paperNameString = testpaperObject
													.getString("paperName");
											// The start time is stored under the updateTime key
											// that getChildView reads.
											String updateTimeString = testpaperObject
													.getString("startTime");
											String testIdString = testpaperObject
													.getString("testId");
											String limit = testpaperObject
													.getString("limit");
											dataMap.put("resultId", resultIdString);
											dataMap.put("testStatus", testStatusString);
											dataMap.put("title", titleString);
											dataMap.put("paperName", paperNameString);
											dataMap.put("updateTime", updateTimeString);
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
						}
					}else if (code.equals("2004")) {
						publishProgress(2);
					}else if (code.equals("2001")) {
						publishProgress(3);
					}
					return true;
				}
			} catch (Exception e) {
				// Any exception, such as a missing key making getString throw, ends in false.
				// Whatever was added to the task's lists before that point is still swapped in by
				// onPostExecute, but the list stays hidden.
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Value 1 shows the loading layout. Values 2 and 3 both clear the stored user info and
			// differ only in the message shown.
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}else if (values[0] == 2){
				pu.clearUserInfo();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.repeat_login_more),
						Toast.LENGTH_LONG).show();
			}else if (values[0] == 3){
				pu.clearUserInfo();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.repeat_login),
						Toast.LENGTH_LONG).show();
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// When the activity is finishing, the result is dropped and no view is touched.
			if (isFinishing()) {
				return;
			}
			// The swap happens before the result is checked, so a failed load also replaces the
			// earlier lists.
			data = tempData;
			courseList = tempCourseList;
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);

				// No courses, including the case of a non-success code, shows the no-exam message
				// instead of the list.
				if (courseList.size() == 0) {
					no_info_layout.setVisibility(View.VISIBLE);
					no_info_text.setText(getResources().getString(R.string.no_exam_info));
					my_listview.setVisibility(View.GONE);
				} else {
					// A new adapter is set on each successful non-empty load, and it reads the
					// fields just swapped in above.
					adapter = new ExamAdapter();
					my_listview.setAdapter(adapter);
					no_info_layout.setVisibility(View.GONE);
					my_listview.setVisibility(View.VISIBLE);
				}
			} else {
				my_listview.setVisibility(View.GONE);
				// The network-settings layout is added only when no network is available; the
				// failure layout with its retry button is shown in either case.
				if (!NetworkUtil.isNetworkAvailable(My_Exam_Activity.this)) {
					network_set_layout.setVisibility(View.VISIBLE);
				}
				load_fail_layout.setVisibility(View.VISIBLE);
			}

		}
	}
}
