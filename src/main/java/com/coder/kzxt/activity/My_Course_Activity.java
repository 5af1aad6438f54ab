/*
 * Shows the signed-in user's courses in a pull-to-refresh expandable list and lets a drop-down
 * title menu switch between three categories. Menu positions 0 and 1 run My_Course_AsyncTask,
 * which fetches, decodes and parses charged and free courses into the parallel fields group_all
 * and arrayList_all. MyCourseAdapter then renders them with every group expanded. Position 2 runs
 * My_CourseCoin_AsyncTask, which pages through gold-lesson courses into coinCoursesData for
 * MyCoinCourseAdapter, with groups collapsed and opened per row. Listeners and tasks share the
 * fields isCenter, courseType, page and totalpage, and each task swaps the loading, failure and
 * empty layouts on the UI thread when it finishes. Tapping a gold lesson goes through OnClickPlay
 * to a video, document, test or VR screen chosen by the lesson type.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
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
import com.coder.kzxt.entity.CourseChApter;
import com.coder.kzxt.entity.TeaCourse;
import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.coder.kzxt.pullrefresh.PullToRefreshExpandableListView;
import com.coder.kzxt.utils.AnimationUtil;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class My_Course_Activity extends FragmentActivity {

	private ImageView leftImage;
	private TextView title;
	private ListView listview;// 标题栏Listview
	private View title_selectLay;
	private View listview_bg;// 标题栏list下面空余部分
	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private LinearLayout no_info_layout;
	private TextView no_info_text;// 无数据提示
	private RelativeLayout network_set_layout;
	private Button load_fail_button;

	private PublicUtils pu;
	private ImageLoader imageLoader;

	/**
	 * Sent to the server as the publicCourse query value and passed to the player screen; menu
	 * position 0 sets "0" and position 1 sets "1".
	 */
	private String isCenter = "0";// 0:非公开课 1：公开课
	/**
	 * Decides which task the retry button re-runs: true for the charged/free list, false for the
	 * paged gold list.
	 */
	private boolean courseType = true;// true:积分课时课程 false:金币课时课程
	/**
	 * Current page of the gold list; reset to 1 on every fresh load and only advanced by the
	 * pull-up handler.
	 */
	private int page = 1;
	/**
	 * Page count from the server's optional totalPage field; it starts at 0 and keeps its old
	 * value when a response lacks the field.
	 */
	private int totalpage;
	/**
	 * Index i of group_all is the header title for list i of arrayList_all, so the two must always
	 * be replaced together.
	 */
	private ArrayList<String> group_all;
	private ArrayList<List<HashMap<String, String>>> arrayList_all;
	private ExpandableListView my_listview;
	private MyCourseAdapter adapter;
	private MyCoinCourseAdapter coinAdapter;
	/**
	 * Replaced by a fresh gold load, appended to by a load-more run.
	 */
	private ArrayList<TeaCourse> coinCoursesData;
	private TitleChooseVarietyAdapter titleChooseAdapter;
	private List<BaseString> titleChooseStrings;
	private PullToRefreshExpandableListView pullExlistview;
	
	// 金币课程专用
	private ArrayList<ArrayList<HashMap<String,String>>>childList=new ArrayList<ArrayList<HashMap<String,String>>>();
	private ArrayList<HashMap<String, String>> groupList;
	/**
	 * Holds the lesson list of whichever gold course had a child row bound most recently in
	 * getChildView; the VR branch of OnClickPlay reads it.
	 */
	private ArrayList<HashMap<String, String>> classList;
	/**
	 * Filled by the gold task from teacherList and returned by getTeacherLists for the VR screen.
	 */
	private ArrayList<UserInfo> teacherListData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypercenterexpandablelistview);

		pu = new PublicUtils(this);
		teacherListData = new ArrayList<UserInfo>();
		imageLoader = ImageLoader.getInstance();
		initView();
		// initView must run first because initInfo writes the title text and list adapter into
		// those views; initInfo also starts the first load before the listeners are attached.
		initInfo();
		initListener();
	}

	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		ImageView title_arrow = (ImageView) findViewById(R.id.title_arrow);
		title_arrow.setVisibility(View.VISIBLE);
		title_selectLay = findViewById(R.id.title_selectLay);
		listview_bg = findViewById(R.id.listview_bg);// list下半空余位置
		listview = (ListView) findViewById(R.id.listview);
		// The dimension resource is converted to pixels, and the cast drops any fractional part.
		listview.setDividerHeight((int) getResources().getDimension(
				R.dimen.woying_1_dip));
		
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		no_info_text = (TextView) findViewById(R.id.no_info_text);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		pullExlistview = (PullToRefreshExpandableListView)findViewById(R.id.my_listview);
		my_listview = (ExpandableListView) pullExlistview.getRefreshableView();
		// Pull-down, scroll and pull-up loading all start disabled because the default category
		// (position 0) is not paged.
		pullExlistview.setPullRefreshEnabled(false);
		pullExlistview.setScrollLoadEnabled(false);
		pullExlistview.setPullLoadEnabled(false);// 上下拉刷新控制
		// Removing the built-in indicator lets the row layouts draw their own expand and collapse
		// controls.
		my_listview.setGroupIndicator(null);
		my_listview.setDivider(null);
	}

	private void initInfo() {
		pu = new PublicUtils(this);
		group_all = new ArrayList<String>();
		arrayList_all = new ArrayList<List<HashMap<String, String>>>();
		coinCoursesData = new ArrayList<TeaCourse>();
		titleChooseStrings = new ArrayList<BaseString>();
		BaseString rang1 = new BaseString(getResources().getString(
				R.string.shool_course));
		BaseString rang2 = new BaseString(
				getResources().getString(R.string.all_course));
		BaseString rang3 = new BaseString(getResources().getString(
				R.string.gold_course_hour));
		titleChooseStrings.add(rang1);
		titleChooseStrings.add(rang2);
		titleChooseStrings.add(rang3);
		titleChooseAdapter = new TitleChooseVarietyAdapter(this,
				titleChooseStrings);
		// Selects the first of the three menu strings, and the title text mirrors that selection.
		titleChooseAdapter.setSelectPosition(0);
		title.setText(titleChooseAdapter.getSelectString());
		listview.setAdapter(titleChooseAdapter);
		// The first load runs with isCenter still "0", matching the selected menu position.
		new My_Course_AsyncTask().execute();
	}

	private void initListener() {
		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the category menu is visible, the back arrow passes the menu to
				// AnimationUtil.JudgeTypeView instead of leaving the screen.
				if (title_selectLay.getVisibility() == View.VISIBLE) {
					AnimationUtil.JudgeTypeView(My_Course_Activity.this,
							title_selectLay);
				} else {
					// Result code 1 is set before finish so the calling activity receives it.
					setResult(1);
					finish();
				}
			}
		});
		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AnimationUtil.JudgeTypeView(My_Course_Activity.this,
						title_selectLay);
			}
		});
		listview_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtil.SetTypeViewGone(My_Course_Activity.this,
						title_selectLay);
			}
		});
		network_set_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Constants.API_LEVEL_11 chooses between the general settings screen and the
				// wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));// 进入手机设置界面
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));// 进入手机中的无线网络设置界面
				}
			}
		});
		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// All three status layouts are hidden before the retry; a gold retry restarts at
				// page 1 in non-load-more mode so the result replaces the list.
				no_info_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if(courseType){
					if (Constants.API_LEVEL_11) {
						// With Constants.API_LEVEL_11 the task runs on Constants.exec; otherwise
						// it uses the default execute path.
						new My_Course_AsyncTask().executeOnExecutor(
								Constants.exec, new String[] {});
					} else {
						new My_Course_AsyncTask().execute(new String[] {});
					}
				}else {
					page=1;
					if (Constants.API_LEVEL_11) {
						new My_CourseCoin_AsyncTask(false).executeOnExecutor(
								Constants.exec,String.valueOf(page));
					} else {
						new My_CourseCoin_AsyncTask(false).execute(String.valueOf(page));
					}
				}
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				no_info_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				// Selection, adapter highlight and title are updated first; then the branch sets
				// the mode fields and starts the matching task. Positions 0 and 1 differ only in
				// isCenter.
				titleChooseAdapter.setSelectPosition(position);
				titleChooseAdapter.notifyDataSetChanged();
				title.setText(titleChooseAdapter.getSelectString());
				if (position == 0) {
					isCenter = "0";
					courseType=true;
					pullExlistview.setPullRefreshEnabled(false);
					pullExlistview.setScrollLoadEnabled(false);
					pullExlistview.setPullLoadEnabled(false);
					new My_Course_AsyncTask().executeOnExecutor(
							Constants.exec, new String[] {});
				} else if (position == 1) {
					isCenter = "1";
					courseType=true;
					pullExlistview.setPullRefreshEnabled(false);
					pullExlistview.setScrollLoadEnabled(false);
					pullExlistview.setPullLoadEnabled(false);
					new My_Course_AsyncTask().executeOnExecutor(
							Constants.exec, new String[] {});
				}else if (position == 2) {
					courseType=false;
					page=1;
					// Only the gold category is paged, so only it turns on pull-down refresh and
					// scroll loading; pull-up loading stays off.
					pullExlistview.setPullRefreshEnabled(true);
					pullExlistview.setScrollLoadEnabled(true);
					pullExlistview.setPullLoadEnabled(false);
					new My_CourseCoin_AsyncTask(false).executeOnExecutor(
							Constants.exec, String.valueOf(page));
				}
				// The menu is hidden after every choice, whichever position was tapped.
				AnimationUtil.SetTypeViewGone(My_Course_Activity.this,
						title_selectLay);
			}
		});
		
		
		// 金币课时课程
		pullExlistview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts from page 1 and re-enables scroll loading, which the
				// pull-up handler may have switched off at the last page. The task runs with
				// isload_more false, so its result replaces the list.
				page = 1;
				pullExlistview.setScrollLoadEnabled(true);
				new My_CourseCoin_AsyncTask(false).execute(String
						.valueOf(page));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Worked example: with totalpage 3 and page 2, page becomes 3 and a load-more task
				// is started; on the next pull, 3 > 3 is false, so scroll loading is switched off
				// instead.
				if (totalpage > page) {
					page = page + 1;
					new My_CourseCoin_AsyncTask(true).executeOnExecutor(
							Constants.exec, String.valueOf(page));
				} else {
					pullExlistview.setScrollLoadEnabled(false);
				}
			}
		});

	}

	/** 展开或合并 **/
	private void isOpenGroup(boolean isOpenGroup) {
		// Acts only on the charged/free adapter, which stays null until a load returns at least
		// one group; it walks every group index and applies the same expand or collapse.
		if (adapter != null) {
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				if (isOpenGroup) {
					my_listview.expandGroup(i);
				} else {
					my_listview.collapseGroup(i);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	private class My_Course_AsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Lists are built off the UI thread in these task-local fields and only assigned to the
		 * activity fields in onPostExecute.
		 */
		private ArrayList<String> groupList;
		private ArrayList<List<HashMap<String, String>>> arrayList;

		public My_Course_AsyncTask() {
			groupList = new ArrayList<String>();
			arrayList = new ArrayList<List<HashMap<String, String>>>();
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... arg0) {
			// Progress value 1 makes the UI thread show the loading layout before the network call
			// starts.
			publishProgress(1);
			boolean flag = false;
			try {
				// The query carries the user id, the OAuth token pair and the device id from
				// PublicUtils, plus publicCourse set to the current isCenter.
				String url = "https://c.courses.example/Mobile/Index/myCourseListAction?"
						+ "&mid="
						+ pu.getUid()
						+ "&oauth_token="
						+ pu.getOauth_token()
						+ "&oauth_token_secret="
						+ pu.getOauth_token_secret()
						+ "&deviceId="
						+ pu.getImeiNum()
						+ "&publicCourse=" + isCenter;
				String json = null;
				// read_Json_NoThread is called directly here because doInBackground already runs
				// off the UI thread.
				json = new CCM_File_down_up().read_Json_NoThread(url);

				// An empty response leaves flag false, so onPostExecute shows the failure layouts.
				if (!TextUtils.isEmpty(json)) {
					// The response body is passed through Decrypt_Utils.decode with a fixed key
					// before it is parsed as JSON.
					String decodeStr = Decrypt_Utils
							.decode("w2y0z1cx", json);
					JSONObject jsonO = new JSONObject(decodeStr);
					String code = jsonO.getString("code");
					// Only code "1000" is parsed. "2004" and "2001" publish progress 2 and 3, and
					// any other code does nothing. flag still becomes true in all of these cases,
					// so a non-1000 reply ends as an empty list with the no-info message.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONObject dataObject = new JSONObject(jsonDec);
							// getString throws when "charge" or "free" is missing; the catch block
							// then turns the whole load into a failure.
							String chargeString = dataObject.getString("charge");
							String freeString = dataObject.getString("free");
							JSONArray chargeArray = new JSONArray(chargeString);
							JSONArray freeArray = new JSONArray(freeString);
							// A header is added only when its array has items, so groupList and
							// arrayList stay aligned. For example, 0 charged and 2 free courses
							// give groupList [free title] and arrayList [[map, map]].
							if (!TextUtils.isEmpty(chargeString)) {
								List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
								if (chargeArray.length() != 0) {
									groupList
											.add(getResources().getString(
													R.string.pay_course));
									for (int i = 0; i < chargeArray.length(); i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject json_courses = chargeArray
												.getJSONObject(i);

										// Every one of these fields is read with getString, so a
										// single course lacking any of them aborts the whole load
										// through the catch block.
										String treeid = json_courses
												.getString("courseId");
										String lessonNum = json_courses
												.getString("lessonNum");
										String middlePicture = json_courses
												.getString("pic");
										String status = json_courses
												.getString("status");
										String studentNum = json_courses
												.getString("studentNum");
										String subtitle = json_courses
												.getString("subtitle");
										String name = json_courses
												.getString("title");
										String type = json_courses
												.getString("type");
										String score = json_courses
												.getString("score");
										String signInNumber = json_courses
												.getString("signInNumber");
										String userSignInStatus = json_courses
												.getString("userSignInStatus");
										String courseClassId = json_courses
												.getString("courseClassId");
										String memberLearnedNum = json_courses
												.getString("memberLearnedNum");
										String price = json_courses
												.getString("price");
										// The teachers value is parsed as a JSON array; only the
										// first teacher's nickname is kept, and an empty array
										// stores "".
										JSONArray array = new JSONArray(
												json_courses
														.getString("teachers"));
										if (array.length() > 0) {
											JSONObject jobject = array
													.getJSONObject(0);
											map.put("teacherName", jobject
													.getString("nickname"));
										} else {
											map.put("teacherName", "");
										}
										// These keys ("treeid" holds courseId, "name" holds title)
										// are the ones MyCourseAdapter.getChildView reads back.
										map.put("treeid", treeid);
										map.put("name", name);
										map.put("lessonNum", lessonNum);
										map.put("middlePicture", middlePicture);
										map.put("status", status);
										map.put("studentNum", studentNum);
										map.put("subtitle", subtitle);
										map.put("type", type);
										map.put("score", score);
										map.put("signInNumber", signInNumber);
										map.put("userSignInStatus",
												userSignInStatus);
										map.put("courseClassId", courseClassId);
										map.put("memberLearnedNum",
												memberLearnedNum);
										map.put("price", price);
										list.add(map);

									}
									arrayList.add(list);
								}
							}
							// The free group is built the same way as the charged group and is
							// always placed after it.
							if (!TextUtils.isEmpty(freeString)) {
								List<HashMap<String, String>> freelist = new ArrayList<HashMap<String, String>>();
								if (freeArray.length() != 0) {

									groupList
											.add(getResources().getString(
													R.string.free_course));
									for (int i = 0; i < freeArray.length(); i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject freeObject = freeArray
												.getJSONObject(i);
										String treeid = freeObject
												.getString("courseId");
										String lessonNum = freeObject
												.getString("lessonNum");
										String middlePicture = freeObject
												.getString("pic");
										String status = freeObject
												.getString("status");
										String studentNum = freeObject
												.getString("studentNum");
										String subtitle = freeObject
												.getString("subtitle");
										String name = freeObject
												.getString("title");
										String type = freeObject
												.getString("type");
										String score = freeObject
												.getString("score");
										String signInNumber = freeObject
												.getString("signInNumber");
										String userSignInStatus = freeObject
												.getString("userSignInStatus");
										String courseClassId = freeObject
												.getString("courseClassId");
										String memberLearnedNum = freeObject
												.getString("memberLearnedNum");
										String price = freeObject
												.getString("price");
										JSONArray array = new JSONArray(
												freeObject.getString("teachers"));
										if (array.length() > 0) {
											JSONObject jobject = array
													.getJSONObject(0);
											map.put("teacherName", jobject
													.getString("nickname"));
										} else {
											map.put("teacherName", "");
										}
										map.put("treeid", treeid);
										map.put("name", name);
										map.put("lessonNum", lessonNum);
										map.put("middlePicture", middlePicture);
										map.put("status", status);
										map.put("studentNum", studentNum);
										map.put("subtitle", subtitle);
										map.put("type", type);
										map.put("score", score);
										map.put("signInNumber", signInNumber);
										map.put("userSignInStatus",
												userSignInStatus);
										map.put("courseClassId", courseClassId);
										map.put("memberLearnedNum",
												memberLearnedNum);
										map.put("price", price);
										freelist.add(map);
									}
									arrayList.add(freelist);

								}
							}
						}
					} else if (code.equals("2004")) {
						publishProgress(2);
					} else if (code.equals("2001")) {
						publishProgress(3);
					}
					flag = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Value 1 shows the loading layout. 2 (account signed in on another device) and 3 (not
			// signed in) clear the stored user info and show a long toast.
			if (values[0] == 1) {
				// 显示加载框
				jiazai_layout.setVisibility(View.VISIBLE);
			} else if (values[0] == 2) {
				pu.clearUserInfo();
				Toast.makeText(My_Course_Activity.this, "检测您的账号已经在其他设备登录，请重新登录。",
						Toast.LENGTH_LONG).show();
			} else if (values[0] == 3) {
				pu.clearUserInfo();
				Toast.makeText(My_Course_Activity.this, "请登录您的账号。",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Views are only touched while the activity is not finishing.
			if (!My_Course_Activity.this.isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				// The fields are replaced even when result is false; in that case the list view is
				// hidden, so the replaced lists are not shown.
				group_all = groupList;
				arrayList_all = arrayList;
				if (result) {
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// An empty group list shows the no-course-info text and hides the list.
					if (group_all.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						no_info_text.setText("暂无课程信息");
						my_listview.setVisibility(View.GONE);
					} else {
						// A new adapter is created on every load, and isOpenGroup(true) then
						// expands every group.
						adapter = new MyCourseAdapter();
						my_listview.setAdapter(adapter);
						no_info_layout.setVisibility(View.GONE);
						my_listview.setVisibility(View.VISIBLE);
						isOpenGroup(true);
					}
				} else {
					my_listview.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/******** adapter **********/
	private class MyCourseAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// Counts come from the activity fields, which onPostExecute swaps in together.
			return group_all.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return arrayList_all.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group_all.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return arrayList_all.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(My_Course_Activity.this)
						.inflate(R.layout.course_catalogue_group_item, null);

			}
			TextView catalogue_title_text = (TextView) convertView
					.findViewById(R.id.catalogue_title_text);
			catalogue_title_text.setText((group_all.get(groupPosition)));
			// Tapping a header calls isOpenGroup(true), which expands every group again, so groups
			// in this list stay open.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isOpenGroup(true);
				}
			});
			return convertView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(My_Course_Activity.this)
						.inflate(R.layout.item_course, null);
			}
			TextView course_name_text = (TextView) convertView
					.findViewById(R.id.course_name_text);
			ImageView course_img = (ImageView) convertView
					.findViewById(R.id.course_img);
			TextView study_money = (TextView) convertView
					.findViewById(R.id.study_money);
			TextView study_time = (TextView) convertView
					.findViewById(R.id.study_time);
			final HashMap<String, String> map = arrayList_all
					.get(groupPosition).get(childPosition);

			// Every key read here was put by My_Course_AsyncTask for each course, and each value
			// is trimmed before use.
			final String middlePicture = map.get("middlePicture").trim();
			String lessonNum = map.get("lessonNum").trim();
			final String name = map.get("name").trim();
			final String treeid = map.get("treeid").trim();
			String price = map.get("price").trim();
			course_name_text.setText(name);
			// When PublicUtils.IsEmpty reports the price as empty, the row shows the free label in
			// green; otherwise it shows "¥ " plus the price in red.
			if (PublicUtils.IsEmpty(price)) {
				study_money.setText(R.string.free);
				study_money.setTextColor(getResources().getColor(
						R.color.font_green));
			} else {
				study_money.setText("¥ " + price);
				study_money.setTextColor(getResources().getColor(
						R.color.font_red));
			}

			study_time.setText(lessonNum
					+ getResources().getString(R.string.course_hours));
			// The image loader fetches the picture into the recycled ImageView using the shared
			// course display options.
			imageLoader.displayImage(middlePicture, course_img,
					ImageLoaderOptions.courseOptions);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(My_Course_Activity.this,
							VideoViewPlayingActivity.class);
					intent.putExtra("flag", "online");
					intent.putExtra("treeid", treeid);
					intent.putExtra("tree_name", name);
					intent.putExtra("pic", middlePicture);
					intent.putExtra("publicCourse", isCenter);
					// Request code 1 is used, and isCenter is read at tap time, so the player
					// receives the category that is current when the row is tapped.
					My_Course_Activity.this.startActivityForResult(intent, 1);

				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows are not selectable through the list; taps are handled by each row's own
			// click listener.
			return false;
		}

	}
	
	
	
	
	/****金币课程***start***/
	private class My_CourseCoin_AsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Decides whether the full-screen loading layout appears and whether results replace or
		 * extend coinCoursesData.
		 */
		private boolean isload_more;
		/**
		 * Courses for this page are collected here off the UI thread and merged in onPostExecute.
		 */
		private ArrayList<TeaCourse> tempCoinData = new ArrayList<TeaCourse>();

		public My_CourseCoin_AsyncTask(boolean isload_more) {
			this.isload_more = isload_more;
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... param) {
			publishProgress(1);
			boolean flag = false;
			try {
				// param[0] is the page number as a string, and publicCourse is always "0" for this
				// category.
				String url = "http://c.courses.example/Mobile/Index/getGoldCourseChapterAction?"
						+ "&mid="
						+ pu.getUid()
						+ "&oauth_token="
						+ pu.getOauth_token()
						+ "&oauth_token_secret="
						+ pu.getOauth_token_secret()
						+ "&deviceId="
						+ pu.getImeiNum()
						+ "&page=" + param[0] + "&publicCourse=0";

				String json = new CCM_File_down_up().read_Json_NoThread(url);
				if (!TextUtils.isEmpty(json)) {
					String decodeStr = Decrypt_Utils
							.decode("w2y0z1cx", json);
					// The decoded response is written to the log before parsing.
					Log.i("My_Course_Activity", "我的金币课时课程数据---" + decodeStr);

					JSONObject jsonO = new JSONObject(decodeStr);
					String code = jsonO.getString("code");
					if (code.equals("1000")) {//1000 请求成功
						if (jsonO.has("data")) { //无数据不解析 数据
							String outsideJsonDec = jsonO.getString("data");
							if (!TextUtils.isEmpty(outsideJsonDec)) {
								JSONObject outsideObject = new JSONObject(outsideJsonDec);
								// teacherList is required (getJSONArray throws otherwise), and
								// teacherListData is cleared only when the new array has entries,
								// so an empty array keeps the earlier teachers.
								JSONArray teacherList = outsideObject.getJSONArray("teacherList");
								//老师数组
								if (teacherList.length()>0) {
									teacherListData.clear();
									for(int teacherIndex=0;teacherIndex<teacherList.length();teacherIndex++){
										UserInfo uinfo = new UserInfo();
										uinfo.setNick(teacherList.getJSONObject(teacherIndex).getString("userName"));
										uinfo.setName(teacherList.getJSONObject(teacherIndex).getString("identifier"));
										uinfo.setUserFace(teacherList.getJSONObject(teacherIndex).getString("userFace"));
										teacherListData.add(uinfo);
									}
								}

								//课时总页数
								if (outsideObject.has("totalPage")) {
									totalpage = outsideObject.getInt("totalPage");
								}
								//课程数据在outsideObject的data里
								String jsonDec = outsideObject.getString("data");
								if (!TextUtils.isEmpty(jsonDec)) {
									JSONArray dataArray = new JSONArray(jsonDec);
									for(int dataIndex=0; dataIndex<dataArray.length();dataIndex++){
										JSONObject dataObject = dataArray.getJSONObject(dataIndex);
										TeaCourse tempTeaCourse = new TeaCourse();
										// Every course field is required and trimmed; one missing
										// field fails the whole page through the catch block.
										String courseId = dataObject.getString("courseId").trim(); //课程id
										String maxTm = dataObject.getString("maxTm").trim();
										String id = dataObject.getString("id").trim(); //课时id
										String title = dataObject.getString("title").trim();//课程item标题
										String middlePicture = dataObject.getString("middlePicture").trim(); //课程小图
										String subtitle = dataObject.getString("subtitle").trim(); //课程副标题
										String studyNum = dataObject.getString("studyNum").trim(); //学习该课程的用户数量
										String lessonNum = dataObject.getString("lessonNum").trim(); //课时数量
										String price = dataObject.getString("price").trim(); //课时价格
										String pic = dataObject.getString("pic").trim(); //课时大图
										String shareUrl = dataObject.getString("shareUrl").trim(); //分享地址
										String timeLength = dataObject.getString("timeLength").trim();//课时时长
										//课程
										tempTeaCourse.setCourseId(courseId);
										tempTeaCourse.setCourseName(title);
										tempTeaCourse.setCoursePic(pic);
										tempTeaCourse.setCoursePrice(price);
										// Isgroup "0" is the collapsed state, in which
										// MyCoinCourseAdapter shows the expand button for courses
										// that have lessons.
										tempTeaCourse.setPublicCourse("0");
										tempTeaCourse.setCourseLessonNum(lessonNum);
										tempTeaCourse.setIsgroup("0");
										tempTeaCourse.setCourseShareUrl(shareUrl);
										//视频内容数据
										String video = dataObject.getString("video");
										if (!TextUtils.isEmpty(video)) {
											JSONArray videoArray = new JSONArray(video);
											ArrayList<HashMap<String, String>> arrayVideoList = new ArrayList<HashMap<String,String>>();
											for(int j=0;j<videoArray.length();j++){
												JSONObject videoObject = videoArray.getJSONObject(j);
												HashMap<String, String> videoHashMap = new HashMap<String, String>();
												String lessonId = videoObject.getString("lessonId").trim(); //课时id
												String chapterId = videoObject.getString("chapterId").trim(); //课程章节id
												String number = videoObject.getString("number").trim(); //视频播放顺序数字
												String free = videoObject.getString("free").trim(); // 是否免费
												String status = videoObject.getString("status").trim();
												String videoTitle = videoObject.getString("title").trim(); //视频标题名称
												String type = videoObject.getString("type").trim(); //视频类型
												String mediaId = videoObject.getString("mediaId").trim(); //视频id
												String mediaUri = videoObject.getString("mediaUri").trim(); //视频地址
												String friendTm = videoObject.getString("friendTm").trim(); //视频时长
												// Each lesson map stores the raw names (lessonId,
												// videoTitle, mediaUri and so on) read by the
												// adapter and OnClickPlay, plus the alias keys
												// below. Here "tid" is the course item's id, while
												// preprareVideoInfoMap fills "tid" from chapterId.
												videoHashMap.put("lessonId", lessonId);
												videoHashMap.put("chapterId", chapterId);
												videoHashMap.put("number", number);
												videoHashMap.put("free", free);
												videoHashMap.put("status", status);
												videoHashMap.put("videoTitle", videoTitle);
												videoHashMap.put("type", type);
												videoHashMap.put("mediaId", mediaId);
												videoHashMap.put("mediaUri", mediaUri);
												videoHashMap.put("friendTm", friendTm);
												// Marks every lesson from this list with isGoldBuy
												// "1" for the screens that receive the map.
												videoHashMap.put("isGoldBuy", "1");

												videoHashMap.put("sort", number);
												videoHashMap.put("id", lessonId);
												videoHashMap.put("name", videoTitle);
												videoHashMap.put("tid", id);
												videoHashMap.put("url_content", mediaUri);
												arrayVideoList.add(videoHashMap);
											}
											tempTeaCourse.setClassList(arrayVideoList);
											// The same list object goes into both the TeaCourse
											// and childList.
											childList.add(arrayVideoList);
										}else {
											tempTeaCourse.setClassList(new ArrayList<HashMap<String,String>>());
										}
										tempCoinData.add(tempTeaCourse);
									}
								}
							}
						}
					}
					// Any non-empty response that decodes and parses counts as success, whatever
					// its code value.
					flag = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				// 显示加载框
				if (isload_more) {
					jiazai_layout.setVisibility(View.GONE);
				} else {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!My_Course_Activity.this.isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				// Example: page 1 returns 10 courses and page 2 returns 10 more; the fresh load
				// sets 10 groups and the load-more run brings the total to 20.
				if (!isload_more) {
					coinCoursesData = tempCoinData;
				} else {
					coinCoursesData.addAll(tempCoinData);
				}
				// Both refresh indicators are completed, whichever gesture started the task.
				pullExlistview.onPullDownRefreshComplete();
				pullExlistview.onPullUpRefreshComplete();
				// No more data is flagged only when page equals totalpage. For example, totalPage
				// 1 on the first load ends paging at once, while a missing totalPage (totalpage 0)
				// leaves it marked as having more.
				if (page == totalpage) {
					pullExlistview.setHasMoreData(false);
				}else {
					pullExlistview.setHasMoreData(true);
				}
				if (result) {
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					if (coinCoursesData.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						no_info_text.setText("暂无课程信息");
						my_listview.setVisibility(View.GONE);
					} else {
						// A new adapter is set after every load, including load-more runs, and
						// each group is then collapsed.
						coinAdapter = new MyCoinCourseAdapter();
						my_listview.setAdapter(coinAdapter);
						no_info_layout.setVisibility(View.GONE);
						my_listview.setVisibility(View.VISIBLE);
						// 合并list
						if (coinAdapter != null) {
							for (int i = 0; i < coinAdapter.getGroupCount(); i++) {
								my_listview.collapseGroup(i);
							}
						}
						coinAdapter.notifyDataSetChanged();
					}
				} else {
					my_listview.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
		}

	}
	
	
	private class MyCoinCourseAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			// Each group is one TeaCourse, and its children are that course's lesson maps.
			return coinCoursesData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return coinCoursesData.get(groupPosition).getClassList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return coinCoursesData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return coinCoursesData.get(groupPosition).getClassList().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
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
			// Child views are looked up once per inflated row and cached in the row tag for reuse.
			ViewHolderGroup holderGroup = null;
			if (convertView == null) {
				holderGroup = new ViewHolderGroup();
				convertView = LayoutInflater.from(My_Course_Activity.this)
						.inflate(R.layout.item_main_coingroup, null);

				holderGroup.course_ly = (LinearLayout) convertView
						.findViewById(R.id.course_ly);
				holderGroup.course_img = (ImageView) convertView
						.findViewById(R.id.course_img);
				holderGroup.course_name_text = (TextView) convertView
						.findViewById(R.id.course_name_text);
				holderGroup.study_money = (TextView) convertView
						.findViewById(R.id.study_money);
				holderGroup.study_time = (TextView) convertView
						.findViewById(R.id.study_time);
				holderGroup.ex_ly = (RelativeLayout) convertView
						.findViewById(R.id.ex_ly);
				convertView.setTag(holderGroup);
			} else {
				holderGroup = (ViewHolderGroup) convertView.getTag();
			}
			final TeaCourse teaCourse = coinCoursesData.get(groupPosition);
			final String courseName = teaCourse.getCourseName();
			final String coursePic = teaCourse.getCoursePic();
			String publicCourse = teaCourse.getPublicCourse();
			teaCourse.getCourseClassNum();
			final String courseId = teaCourse.getCourseId();
			final String coursePrice = teaCourse.getCoursePrice();
			String courseLessonNum = teaCourse.getCourseLessonNum();
			final String isgroup = teaCourse.getIsgroup();

			imageLoader.displayImage(coursePic, holderGroup.course_img,
					ImageLoaderOptions.courseOptions);
			holderGroup.course_name_text.setText(courseName);
			// Same price rule as the charged/free list, but with literal label text.
			if (PublicUtils.IsEmpty(coursePrice)) {
				holderGroup.study_money.setText("免费");
				holderGroup.study_money.setTextColor(getResources().getColor(
						R.color.font_green));
			} else {
				holderGroup.study_money.setText( "¥ " + coursePrice);
				holderGroup.study_money.setTextColor(getResources().getColor(
						R.color.font_red));
			}
			holderGroup.study_time.setText(courseLessonNum + " 课时");
			// The expand control appears only for a course that has lessons and whose Isgroup is
			// "0" (collapsed).
			if (teaCourse.getClassList().size() == 0) {
				holderGroup.ex_ly.setVisibility(View.GONE);
			} else {
				if (isgroup.equals("0")) {
					holderGroup.ex_ly.setVisibility(View.VISIBLE);
				} else {
					holderGroup.ex_ly.setVisibility(View.GONE);
				}
			}

			// Tapping the course body opens the whole course in the player with publicCourse "0",
			// without waiting for a result.
			holderGroup.course_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(My_Course_Activity.this,
							VideoViewPlayingActivity.class);
					intent.putExtra("flag", "online");
					intent.putExtra("treeid", courseId);
					intent.putExtra("tree_name", courseName);
					intent.putExtra("pic", coursePic);
					intent.putExtra("publicCourse", "0");
					startActivity(intent);
				}
			});
			// Expanding sets Isgroup "1", which hides this control on the rebind triggered by
			// notifyDataSetChanged.
			holderGroup.ex_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					my_listview.expandGroup(groupPosition, true);
					teaCourse.setIsgroup("1");
					MyCoinCourseAdapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(final int groupPosition,final int childPosition,boolean isLastChild, View convertView,ViewGroup parent) {
			ViewHolderChild holderChild = null;
			final TeaCourse teaCourse = coinCoursesData.get(groupPosition);
			if (convertView == null) {
				holderChild = new ViewHolderChild();
				convertView = LayoutInflater.from(My_Course_Activity.this)
						.inflate(R.layout.item_main_coinchild, null);

				holderChild.catalogue_content_layout = (RelativeLayout) convertView
						.findViewById(R.id.catalogue_content_layout);
				holderChild.catalogue_content_img = (ImageView) convertView
						.findViewById(R.id.catalogue_content_img);
				holderChild.catalogue_content_title = (TextView) convertView
						.findViewById(R.id.catalogue_content_title);
				holderChild.isPublic = (TextView) convertView
						.findViewById(R.id.isPublic);
				holderChild.isCoinExchange = (TextView) convertView
						.findViewById(R.id.isCoinExchange);
				holderChild.video_time_layout = (RelativeLayout) convertView
						.findViewById(R.id.video_time_layout);
				holderChild.video_all_time = (TextView) convertView
						.findViewById(R.id.video_all_time);
				holderChild.exercise_tag = (TextView) convertView
						.findViewById(R.id.exercise_tag);
				holderChild.up_ly = (RelativeLayout) convertView
						.findViewById(R.id.up_ly);
				holderChild.fenge_v = (View) convertView.findViewById(R.id.fenge_v);
				convertView.setTag(holderChild);
			} else {
				holderChild = (ViewHolderChild) convertView.getTag();
			}
			// The collapse control is shown only under the last lesson of a group.
			if (isLastChild) {
				holderChild.up_ly.setVisibility(View.VISIBLE);
			} else {
				holderChild.up_ly.setVisibility(View.GONE);
			}

			final String courseId = teaCourse.getCourseId();
			String publicCourse = teaCourse.getPublicCourse();
			// Updating the activity field here is what gives OnClickPlay's VR branch its lesson
			// list.
			classList = teaCourse.getClassList();
			final HashMap<String, String> hashMap = classList.get(childPosition);
			String lessonId = hashMap.get("lessonId");
			String chapterId = hashMap.get("chapterId");
			String number = hashMap.get("number");
			String free = hashMap.get("free");
			String status = hashMap.get("status");
			String videoTitle = hashMap.get("videoTitle");
			final String type = hashMap.get("type");
			String mediaId = hashMap.get("mediaId");
			String friendTm = hashMap.get("friendTm");

			// Time and exercise tags are reset first because a recycled row may still show them;
			// for example, a former practice row reused for a text lesson.
			holderChild.video_time_layout.setVisibility(View.GONE);
			holderChild.exercise_tag.setVisibility(View.GONE);
			if (type.equals("video")) {
				holderChild.catalogue_content_img.setImageResource(R.drawable.study_finsh_img);
				holderChild.video_time_layout.setVisibility(View.VISIBLE);
				holderChild.video_all_time.setText(friendTm);

			} else if (type.equals("text")) {
				holderChild.catalogue_content_img
						.setImageResource(R.drawable.video_document);
			} else if (type.equals("document")) {
				holderChild.catalogue_content_img
						.setImageResource(R.drawable.video_pdf);
			} else if (type.equals("practice")) {
				holderChild.catalogue_content_img
						.setImageResource(R.drawable.video_task);
				holderChild.exercise_tag.setVisibility(View.VISIBLE);
			} else if (type.equals("vr")) {
				holderChild.catalogue_content_img
						.setImageResource(R.drawable.vr_img);
			}
			holderChild.catalogue_content_title.setText(videoTitle);
			holderChild.catalogue_content_layout
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// With no network, a short "network not connected" toast is shown.
							// Practice, document and text lessons open at once. Any other type
							// needs Wi-Fi, or else a confirm dialog warning about mobile data:
							// confirming stores setWifiClose(true) and opens the lesson,
							// cancelling stores false and closes the dialog.
							if (NetworkUtil
									.isNetworkAvailable(My_Course_Activity.this)) {
								if (type.equals("practice")
										|| type.equals("document")
										|| type.equals("text")) {
									// The course is looked up by group position when the tap
									// happens, not when the row was bound.
									OnClickPlay(coinCoursesData.get(groupPosition), hashMap);
								} else {
									if (NetworkUtil
											.isWifiNetwork(My_Course_Activity.this)) {
										OnClickPlay(coinCoursesData.get(groupPosition), hashMap);
									} else {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												My_Course_Activity.this);
										builder.setTitle("提示");
										builder.setMessage("未打开wifi网络，在线播放会消耗您的流量。");
										builder.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														pu.setWifiClose(true);
														OnClickPlay(coinCoursesData.get(groupPosition),hashMap);
													}
												});
										builder.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														pu.setWifiClose(false);
														dialog.dismiss();
													}
												});
										AlertDialog dlg = builder.create();
										dlg.show();
									}
								}
							} else {
								Toast.makeText(My_Course_Activity.this, "网络未连接",
										Toast.LENGTH_SHORT).show();
							}
						}
					});

			// Collapsing resets Isgroup to "0" so the group's expand control shows again after the
			// rebind.
			holderChild.up_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					my_listview.collapseGroup(groupPosition);
					coinCoursesData.get(groupPosition).setIsgroup("0");
					MyCoinCourseAdapter.this.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	/**
	 * Cached child views of a gold course header row, stored in the row tag.
	 */
	public class ViewHolderGroup {
		RelativeLayout ex_ly;
		ImageView course_img;
		LinearLayout course_ly;
		TextView course_name_text;
		TextView study_money;
		TextView study_time;
	}

	/**
	 * Cached child views of a gold lesson row, stored in the row tag.
	 */
	public class ViewHolderChild {
		RelativeLayout catalogue_content_layout;
		ImageView catalogue_content_img;
		TextView catalogue_content_title;
		RelativeLayout video_time_layout;
		TextView video_all_time;
		TextView course_list_group_text;
		TextView isPublic;
		TextView isCoinExchange;
		TextView exercise_tag;
		RelativeLayout up_ly;
		View fenge_v;
	}
	
	
	/**老师list*/
	public ArrayList<UserInfo> getTeacherLists() {
		// Creates the list when the field is null so callers always get a non-null list.
		if (teacherListData == null) {
			teacherListData = new ArrayList<UserInfo>();
		}
		return teacherListData;
	}


	
	//金币课程，
	/**准备播放页面所需的小节数据*/
	private HashMap<String, String> preprareVideoInfoMap(HashMap<String, String> dataMap) {
		// Copies one lesson map into the key names the player screens read: lessonId becomes id,
		// chapterId becomes tid, videoTitle becomes name, mediaUri becomes url_content and number
		// becomes sort.
		HashMap<String, String> tempData = new HashMap<String, String>();
		tempData.put("id", dataMap.get("lessonId"));
		tempData.put("tid", dataMap.get("chapterId"));
		tempData.put("name", dataMap.get("videoTitle"));
		tempData.put("url_content", dataMap.get("mediaUri"));
		tempData.put("sort", dataMap.get("number"));
		tempData.put("type", dataMap.get("type"));
		return tempData;
	}
	
	/**整理课程中的视频小节列表*/
	private ArrayList<CourseChApter> preprareVideoInfoList(TeaCourse coinData, HashMap<String, String> hashMap) {
		// Builds a single chapter named after the course that holds only its video-type lessons,
		// in their original order. For example, lessons [video, practice, video] give one chapter
		// with 2 entries.
		ArrayList<CourseChApter> aptersList = new ArrayList<CourseChApter>();
		ArrayList<HashMap<String,String>> selectList = new ArrayList<HashMap<String,String>>();
		CourseChApter chapter = new CourseChApter();
		chapter.setName(coinData.getCourseName());
		ArrayList<HashMap<String,String>> arrayList = coinData.getClassList();
		for(int i=0;i<arrayList.size();i++){
			if (TextUtils.equals("video", arrayList.get(i).get("type"))) {
				HashMap<String, String> tempData = new HashMap<String, String>();
				tempData.put("id", arrayList.get(i).get("lessonId"));
				tempData.put("tid", arrayList.get(i).get("chapterId"));
				tempData.put("name", arrayList.get(i).get("videoTitle"));
				tempData.put("type", arrayList.get(i).get("type"));
				tempData.put("url_content", arrayList.get(i).get("mediaUri"));
				selectList.add(tempData);
			}
		}
		chapter.setList(selectList);
		aptersList.add(chapter);
		return aptersList;
	}
	/**
	 * Opens a different screen for each lesson type; a type matching no branch does nothing.
	 */
	private void OnClickPlay(TeaCourse coinData, HashMap<String, String> hashMap) {
		String type = hashMap.get("type");
		if (type.equals("video")) {
			// 视频播放界面
			Intent intent = new Intent(this,
					VideoViewPlayingActivity.class);
			// Video lessons go to the player in "offline" mode with the tapped lesson map and the
			// course's video list.
			intent.putExtra("flag", "offline");
			intent.putExtra("treeid", coinData.getCourseId());// 课程id
			intent.putExtra("treename", hashMap.get("videoTitle"));
			intent.putExtra("shareUrl", coinData.getCourseShareUrl());
			intent.putExtra("pic", coinData.getCoursePic());
			intent.putExtra("video_map", preprareVideoInfoMap(hashMap));// gold视频数据
			intent.putExtra("selectMaps", preprareVideoInfoList(coinData, hashMap));// 视频小节列表
			startActivity(intent);
		} else if (type.equals("text") || type.equals("document")) {
			// 文件查看
			Intent intent = new Intent(this,
					TextView_Link_Activity.class);
			intent.putExtra("title", hashMap.get("videoTitle"));
			intent.putExtra("web_url", hashMap.get("mediaUri"));
			startActivity(intent);
		} else if (type.equals("practice")) {
			// 测试试题页面
			Intent intent = new Intent(this,
					TestpaperFirstActivity.class);
			intent.putExtra("name", hashMap.get("videoTitle"));
			intent.putExtra("testId", hashMap.get("mediaId"));
			intent.putExtra("publicCourse", "0");
			startActivity(intent);
		} else if (type.equals("vr")) {
			// vr播放页面
			if (hashMap != null && hashMap.size() > 0) {
				Intent intent = new Intent(this, VrVideoActivity.class);
				intent.putExtra("gold", 1);// vr播放页面判断页面跳转
				Bundle bundle = new Bundle();
				ArrayList list = new ArrayList();
				list.add(classList);// 章节
				list.add(childList);// 视频
				bundle.putSerializable("teacherList", getTeacherLists());// 老师列表
				bundle.putSerializable("hashMap", preprareVideoInfoMap(hashMap));// map
				bundle.putParcelableArrayList("videolist", list);// 章节与视频
				intent.putExtra("childData", bundle);
				startActivity(intent);
			}
		}

	}

	
	//***金币课程****end***************/
	

	/** 屏蔽物理返回键 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) acts: it passes the open menu to
		// JudgeTypeView, or otherwise sets result 1 and finishes. The method returns true for
		// every key code, so all key events are treated as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (title_selectLay.getVisibility() == View.VISIBLE) {
				AnimationUtil.JudgeTypeView(My_Course_Activity.this,
						title_selectLay);
			} else {
				setResult(1);
				finish();
			}
		}
		return true;

	}

	@Override
	protected void onResume() {
		// StatService.onResume here and StatService.onPause in onPause are called as a pair for
		// page statistics.
		super.onResume();
		// 页面统计
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 页面统计
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
