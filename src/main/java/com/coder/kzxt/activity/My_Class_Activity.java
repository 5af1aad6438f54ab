/*
 * Shows the user's classes as a paged, pull-to-refresh list filled by a background download task.
 * onCreate finds the views, then attaches listeners, and the first page load starts inside
 * initView. For user type 2 a title dropdown switches between two modes. The mode is kept in
 * isCenter and isMy, which choose the server list and where the add buttons lead. MyClassAsyncTask
 * fetches and decodes one page of JSON into string maps. Its onPostExecute appends them on
 * load-more or replaces classList otherwise, then switches between the list, empty, failure and
 * re-login views. Child screens started with request code 1 that return result 1 make the list
 * reload from page 1.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.TitleChooseVarietyAdapter;
import com.coder.kzxt.entity.BaseString;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.AnimationUtil;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *我的班级界面
 */
public class My_Class_Activity extends Activity {
	private ImageView leftImage;

	private Context context;
	private ImageLoader imageLoader;
	private ListView class_listview;

	/**
	 * Reads the classList field on every call, so a list reassigned in onPostExecute is picked up
	 * after notifyDataSetChanged.
	 */
	private MyClassAdapter adapter;

	private PublicUtils pu;

	/**
	 * Both this field and class_bottom_info are overwritten in getView with the views of whichever
	 * row was bound last.
	 */
	private View class_fenge_second;
	private LinearLayout class_bottom_info, load_fail_layout, no_info_layout,
			add_class_layouts, jiazai_layout;
	/**
	 * Dropdown with the two title options; it only gets an adapter and listeners when the user
	 * type is 2.
	 */
	private ListView listview;
	// 条件选择的标题

	private TextView title;
	/**
	 * One map per class, keyed by the server's field names; replaced or appended in onPostExecute
	 * on the main thread.
	 */
	private ArrayList<HashMap<String, String>> classList;
	private TitleChooseVarietyAdapter titleChooseAdapter;
	private List<BaseString> titleChooseStrings;
	/**
	 * Position 0 is rang1 and maps to isCenter and isMy "0"; position 1 is rang2 and maps to "1".
	 */
	private BaseString rang1, rang2;
	private Button add_class_button,load_fail_button;
	private ImageView rightImage, title_arrow;

	View listview_bg, title_selectLay;
	private int userType;
	private String teacherName;
	private boolean isAddclick = true;
	// "0": 加入的班级, "1": 创建的班级
	private String isCenter = "0";

	/**
	 * Page last requested; reset to 1 for init and refresh, advanced before a load-more request,
	 * and compared with totalpage after each load.
	 */
	private int page = 1;

	private Dialog ExitDialog;
	/**
	 * Sent as the isMy query parameter; every path shown that sets isCenter sets this to the same
	 * value.
	 */
	private String isMy = "0";
	/**
	 * Written from the background thread when a response carries totalPage; otherwise it keeps the
	 * previous value, initially zero.
	 */
	private int totalpage;
	// 下拉刷新
	private PullToRefreshListView pullToRefreshView;
	// 控制loading的显示
	private Boolean isShowLoadingDialog = true;// 默认显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_class);
		// initView must run before initListener because the listeners attach to views it looks up.
		// The first load starts inside initView, before initConfiguration sets imageLoader. Rows
		// are only bound after onPostExecute, which runs on the main thread once onCreate has
		// returned.
		context = this;
		pu = new PublicUtils(this);
		initView();
		initConfiguration();
		initListener();
	}

	private void initConfiguration() {
		// The shared ImageLoader instance that getView uses to load each class logo.
		imageLoader = ImageLoader.getInstance();
	}

	private void initView() {

		// 展开状态
		title_selectLay = (View) findViewById(R.id.title_selectLay);
		classList = new ArrayList<HashMap<String, String>>();
		leftImage = (ImageView) findViewById(R.id.leftImage);
		listview_bg = (View) findViewById(R.id.listview_bg);
		listview = (ListView) findViewById(R.id.listview);
		// getDimension returns pixels as a float; the cast truncates it to a whole pixel count.
		listview.setDividerHeight((int) (getResources().getDimension(
				R.dimen.woying_1_dip)));
		title = (TextView) findViewById(R.id.title);
		title_arrow = (ImageView) findViewById(R.id.title_arrow);
		titleChooseStrings = new ArrayList<BaseString>();
		rang1 = new BaseString(getResources().getString(
				R.string.my_joined_class));
		rang2 = new BaseString(getResources().getString(
				R.string.my_createed_class));
		titleChooseStrings.add(rang1);
		titleChooseStrings.add(rang2);
		titleChooseAdapter = new TitleChooseVarietyAdapter(this,
				titleChooseStrings);
		// 设置默认选中的标题
		titleChooseAdapter.setSelectPosition(0);
		userType = pu.getUserType();
		// Type 2 gets the switchable title. Type 1 is fixed to joined classes and the selector is
		// hidden. Any other value leaves the title and selector as the layout defines them.
		if (userType == 2) {// 老师
			teacherName = pu.getUname();
			listview.setAdapter(titleChooseAdapter);
			title_arrow.setVisibility(View.VISIBLE);
			title.setText(titleChooseAdapter.getSelectString());
		}else if(userType==1){
			isCenter="0";
			isMy="0";
			title_selectLay.setVisibility(View.GONE);
			title.setText(R.string.my_class);
		}
		rightImage = (ImageView) findViewById(R.id.rightImage);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.class_listview);
		// With pull-up gestures off, more pages are requested through scroll loading when the list
		// reaches its end.
		pullToRefreshView.setPullLoadEnabled(false);
		pullToRefreshView.setScrollLoadEnabled(true);
		class_listview = pullToRefreshView.getRefreshableView();
		class_listview.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		class_listview.setSelector(R.color.transparent);
		adapter = new MyClassAdapter();
		class_listview.setAdapter(adapter);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		add_class_layouts = (LinearLayout) findViewById(R.id.add_class_layouts);
		add_class_button = (Button) findViewById(R.id.add_class_button);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		// Page "1" in LOADINIT mode; isMy is "0" at this point for every user type.
		new MyClassAsyncTask(Constants.LOADINIT, isMy).executeOnExecutor(Constants.exec, "1");

	}

	private void initListener() {
		// 上拉加载和下拉刷新
		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Refresh restarts from page 1; onPostExecute replaces the list because
						// the mode is not LOADMORE.
						page = 1;
						isShowLoadingDialog = false;// 关闭加载动画
						new MyClassAsyncTask(Constants.LOADREFRESH, isMy)
								.executeOnExecutor(Constants.exec, "1");

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// page is advanced before the request so onPostExecute compares the new
						// page with totalpage. For example, with totalpage 3 and page 1 this
						// requests p=2, and 2≠3 keeps more data enabled. The next pull requests
						// p=3 and disables it.
						int movepage = page + 1;
						page = movepage;
						isShowLoadingDialog = false;// 关闭加载动画
						// When the flag is set, the task runs on the shared Constants executor;
						// otherwise it uses plain execute.
						if (Constants.API_LEVEL_11) {
							new MyClassAsyncTask(Constants.LOADMORE, isMy)
									.executeOnExecutor(Constants.exec,
											String.valueOf(movepage));
						} else {
							new MyClassAsyncTask(Constants.LOADMORE, isMy).execute(String
									.valueOf(movepage));
						}

						// Only redraws the rows already present; the new page appears when
						// onPostExecute notifies again.
						adapter.notifyDataSetChanged();
					}
				});
		pullToRefreshView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					if (class_listview.getLastVisiblePosition() == class_listview
							.getCount() - 1) {
					}
					if (class_listview.getFirstVisiblePosition() == 0) {
					}
					break;

				default:
					break;
				}

			}

			@SuppressWarnings("deprecation")
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Pull-down refresh is allowed only while the list is scrolled to its very top, a
				// scroll offset of 0.
				int y = PublicUtils.getScrollY((ListView) class_listview);
				if (y == 0) {
					pullToRefreshView.setPullRefreshEnabled(true);
				} else {
					pullToRefreshView.setPullRefreshEnabled(false);
				}
				// If every item fits on screen, for example 5 items all visible, no further page
				// is offered.
				if (totalItemCount <= visibleItemCount) {
					pullToRefreshView.setHasMoreData(false);
				}

			}
		});

		// 退出该界面
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result 1 tells the calling screen to refresh, the same as the back key does.
				setResult(1);
				finish();
			}
		});

		// The title toggle and mode switch exist only for user type 2.
		if (userType == 2) {
			title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnimationUtil.JudgeTypeView(My_Class_Activity.this,
							title_selectLay);
				}
			});
			listview_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnimationUtil.SetTypeViewGone(My_Class_Activity.this,
							title_selectLay);
				}
			});
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The empty and failure panels are hidden before reloading under the newly
					// chosen mode.
					no_info_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					titleChooseAdapter.setSelectPosition(position);
					titleChooseAdapter.notifyDataSetChanged();
					title.setText(titleChooseAdapter.getSelectString());
					if (position == 0) {
						isCenter = "0";
						isMy="0";
					} else if (position == 1) {
						isCenter = "1";
						isMy="1";
					}
					// Switching mode always restarts from page 1, which replaces the list.
					page = 1;
					new MyClassAsyncTask(Constants.LOADINIT, isMy).executeOnExecutor(Constants.exec,
							"1");
					AnimationUtil.SetTypeViewGone(My_Class_Activity.this,
							title_selectLay);

				}
			});
		}

		// Shown in the empty state. Without a login flag it opens the login screen. Otherwise
		// isCenter "1" opens class creation and "0" opens the all-classes screen. All use request
		// code 1, so a result of 1 reloads this list.
		add_class_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(My_Class_Activity.this,
							LoginActivity.class);
					intent.putExtra("from", "myclass");
					startActivityForResult(intent, 1);
				} else if (isCenter.equals("1")) {
					Intent intent = new Intent(My_Class_Activity.this,
							Class_Create_Activity.class);
					startActivityForResult(intent, 1);
				} else if (isCenter.equals("0")) {
					Intent intent = new Intent(My_Class_Activity.this,
							AllClassActivity.class);
					intent.putExtra("form", "myClassActivity");
					startActivityForResult(intent, 1);
				}

			}
		});
		// Same routing as the empty-state button, except a missing login shows the re-login dialog
		// instead of opening the login screen.
		rightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					DialogUtil.restartLogin(context);
				} else {
					if (isCenter.equals("1")) {
						Intent intent = new Intent(My_Class_Activity.this,
								Class_Create_Activity.class);
						startActivityForResult(intent, 1);
					} else if (isCenter.equals("0")) {
						Intent intent = new Intent(My_Class_Activity.this,
								AllClassActivity.class);
						intent.putExtra("form", "myClassActivity");
						startActivityForResult(intent, 1);
					}

				}

			}
		});
		// Retry after a failure reloads page 1 in the current mode.
		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				page = 1;
				new MyClassAsyncTask(Constants.LOADINIT, isMy).executeOnExecutor(Constants.exec,"1");
			}
		});
		// 进入班级详情
		class_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					DialogUtil.restartLogin(context);
				} else {
					Intent intent = new Intent();
					intent.setClass(My_Class_Activity.this,
							Class_Particulars_Activity.class);
					// position is used directly as an index into classList.
					intent.putExtra("classId", classList.get(position).get(
							"classId"));
					intent.putExtra("myClassState", "1");
					startActivityForResult(intent, 1);
				}

			}
		});

	}

	// 列表适配
	class MyClassAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return classList.size();
		}

		@Override
		public Object getItem(int position) {
			return classList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused, but child views are looked up again on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(My_Class_Activity.this)
						.inflate(R.layout.class_item_layout, null);
			}

			ImageView class_img = (ImageView) convertView
					.findViewById(R.id.class_img);
			TextView class_name_text = (TextView) convertView
					.findViewById(R.id.class_name_text);
			TextView class_create_tx = (TextView) convertView
					.findViewById(R.id.class_create_text);
			TextView class_professional_text = (TextView) convertView
					.findViewById(R.id.class_professional_text);
			TextView class_numm_tx = (TextView) convertView
					.findViewById(R.id.class_numm_tx);
			LinearLayout class_topic = (LinearLayout) convertView
					.findViewById(R.id.class_topic);
			LinearLayout class_table = (LinearLayout) convertView
					.findViewById(R.id.class_table);

			LinearLayout class_photo = (LinearLayout) convertView
					.findViewById(R.id.class_photo);

			LinearLayout class_file = (LinearLayout) convertView
					.findViewById(R.id.class_file);

			class_bottom_info = (LinearLayout) convertView
					.findViewById(R.id.class_bottom_info);
			class_fenge_second = (View) convertView
					.findViewById(R.id.class_fenge_second);
			// Forced visible on every bind so a reused row always shows its bottom area and
			// separator.
			class_bottom_info.setVisibility(View.VISIBLE);
			class_fenge_second.setVisibility(View.VISIBLE);

			HashMap<String, String> hashMap = classList.get(position);
			 final String className = hashMap.get("className");
			 String createName = hashMap.get("createName");
			 final String classId = hashMap.get("classId");
			 String logo = hashMap.get("logo");
			 String memberNum = hashMap.get("memberNum");
			String status = hashMap.get("status");
			String professional = hashMap.get("categoryName");
			final String identity = hashMap.get("role");

			// The logo URL is loaded asynchronously into the row with the round-corner options.
			imageLoader.displayImage(logo, class_img,
					ImageLoaderOptions.classRoundOptions);
			class_name_text.setText(className);
			class_create_tx.setText(getResources().getString(
					R.string.create_user)
					+ createName);
			class_numm_tx.setText(memberNum + "人");
			class_professional_text.setText(professional);

			// One Intent per bind is shared by the four click listeners. Each click sets the
			// target class and extras before starting it, and CLEAR_TOP applies to all of them.
			// Because the object is reused, extras put by an earlier click in this row remain for
			// a later one.
			final Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			class_topic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent.setClass(context, ClassGambitsActivity.class);
					intent.putExtra("classId", classId);
					startActivityForResult(intent, 1);
				}
			});
			class_table.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					intent.setClass(context, ClassTimeTableActivity.class);
					intent.putExtra("classId", classId);
					startActivityForResult(intent, 1);
				}
			});

			class_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					intent.setClass(context, ClassPhotoActivity.class);
					intent.putExtra("classId", classId);
					intent.putExtra("identity", identity);
					startActivityForResult(intent, 1);
				}
			});
			class_file.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					intent.setClass(context, ClassFileActivity.class);
					intent.putExtra("classId", classId);
					intent.putExtra("identity", identity);
					startActivityForResult(intent, 1);
				}
			});

			return convertView;
		}
	}

	/**
	 * 获取自己的班级
	 */
	private class MyClassAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Server message shown in the failure toast when it is not empty.
		 */
		private String msg;
		private int isload_more;
		/**
		 * Rows for this page only, built off the main thread and handed to classList in
		 * onPostExecute.
		 */
		private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		/**
		 * Stays "" when the response is empty or parsing fails early, which sends onPostExecute to
		 * the generic failure branch.
		 */
		String code = "";// 返回的状态吗
		/**
		 * Captured at construction, so switching modes does not change a request that is already
		 * running.
		 */
		private String isMy;

		public MyClassAsyncTask(int isload_more, String isMy) {
			super();
			this.isload_more = isload_more;
			this.isMy = isMy;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;

			// Progress is published so the loading views can be changed on the main thread.
			if (isShowLoadingDialog) {
				publishProgress(1);// 显示进度条
			}

			try {
				// The query carries the user id, token pair, device id, page number, a page size
				// of 20 and the mode.
				String url = "https://c.school.example/Mobile/Index/myClassAction?"
						+ "&mid=" + pu.getUid() + "&oauth_token="
						+ pu.getOauth_token() + "&oauth_token_secret="
						+ pu.getOauth_token_secret() + "&deviceId="
						+ pu.getImeiNum() + "&p=" + params[0]
						+ "&preNum=20&isMy=" + isMy;
				String object = new CCM_File_down_up()
						.read_Json_NoThread(url);
				if (!TextUtils.isEmpty(object)) {
					// The body is decoded with Decrypt_Utils before it is parsed as JSON.
					String decode = Decrypt_Utils.decode("w2y0z1cx", object);
					JSONObject jsonO = new JSONObject(decode);
					code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (jsonO.has("totalPage")) {
						totalpage = jsonO.getInt("totalPage");
					}
					if (code.equals("1000")) {
						// A successful response without "data" still returns true with no rows,
						// which leads to the empty-state panel on an init load.
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONArray jsonArray = new JSONArray(jsonDec);
							// getString throws if a row lacks any listed key. The catch then
							// returns false, but rows added before it stay in arrayList and are
							// still merged in onPostExecute.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								String className = jsonObject
										.getString("className");
								String createName = jsonObject
										.getString("createName");
								String createUid = jsonObject
										.getString("createUid");
								String classId = jsonObject.getString("classId");
								String logo = jsonObject.getString("logo");
								String memberNum = jsonObject
										.getString("memberNum");
								String categoryName = jsonObject
										.getString("categoryName");// 专业类型名称
								String status = jsonObject.getString("status");
								String categoryId = jsonObject
										.getString("categoryId");// 专业ID
								String defaultLogo = jsonObject
										.getString("defaultLogo");// 默认班级logo
								String role = jsonObject.getString("role");

								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.put("className", className);
								hashMap.put("createName", createName);
								hashMap.put("createUid", createUid);
								hashMap.put("classId", classId);
								hashMap.put("logo", logo);
								hashMap.put("memberNum", memberNum);
								hashMap.put("categoryName", categoryName);
								hashMap.put("status", status);
								hashMap.put("categoryId", categoryId);
								hashMap.put("defaultLogo", defaultLogo);
								hashMap.put("role", role);
								arrayList.add(hashMap);
							}
						}
						flag = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}

		// 显示加载进度
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// For refresh and load-more the full-screen loading layout stays hidden. For init it
			// hides the failure panel and shows the loading layout.
			if (values[0] == 1) {
				if (isload_more == Constants.LOADREFRESH || isload_more == Constants.LOADMORE) {
					jiazai_layout.setVisibility(View.GONE);
				} else {
					load_fail_layout.setVisibility(View.GONE);
					jiazai_layout.setVisibility(View.VISIBLE);// 加载布局设置
				}
				rightImage.setVisibility(View.VISIBLE);
				isAddclick = true;
			}
		}

		// 执行线程后
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Nothing is touched once the activity is finishing.
			if (!My_Class_Activity.this.isFinishing()) {
				// The merge runs whether or not the load succeeded: load-more appends, and every
				// other mode swaps in the new list object.
				if (isload_more == Constants.LOADMORE) {
					classList.addAll(arrayList);
				} else {
					classList = arrayList;
				}
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					rightImage.setBackgroundResource(R.drawable.add_button);
					// Both completion calls are made because either gesture may have started this
					// task.
					pullToRefreshView.onPullUpRefreshComplete();
					pullToRefreshView.onPullDownRefreshComplete();
					class_listview.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					// For example, page 2 of totalpage 2 turns further loading off, while page 1
					// of 2 keeps it on.
					if (totalpage == page) {
						pullToRefreshView.setHasMoreData(false);
					} else {
						pullToRefreshView.setHasMoreData(true);
					}
					load_fail_layout.setVisibility(View.GONE);
					// The add-class panel appears only when a successful load leaves no classes.
					if (classList.size() == 0) {
						add_class_layouts.setVisibility(View.VISIBLE);
					} else {
						add_class_layouts.setVisibility(View.GONE);
					}
				} else {
					// These codes clear the login flag to "0" and show the re-login dialog. Any
					// other failure shows the retry panel and a toast with the server message or
					// the network-unavailable text.
					if (code.equals("2001")
							|| code.equals("2004")) {
						pu.setIsLogin("0");
						DialogUtil.restartLogin(context);
						add_class_layouts.setVisibility(View.GONE);
						class_listview.setVisibility(View.GONE);
					} else {
						class_listview.setVisibility(View.GONE);
						load_fail_layout.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(msg)) {
							Toast.makeText(My_Class_Activity.this,
									msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(
									My_Class_Activity.this,
									getResources().getString(
											R.string.net_inAvailable),
									Toast.LENGTH_SHORT).show();

						}
					}
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics are paired here and in onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the left image, returning result 1. The method returns true for every
		// key, so no key reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with result code 1 triggers the reload.
		if ((requestCode == 1) && (resultCode == 1))// 从子界面返回后刷新
		{
			// The full-screen loading view is shown again for this reload.
			isShowLoadingDialog = true;
			class_listview.setVisibility(View.GONE);
			add_class_layouts.setVisibility(View.GONE);
			// For user type 2 the screen switches to the created-classes mode, position 1, before
			// reloading page 1.
			if(userType==2){
				titleChooseAdapter.setSelectPosition(1);
				isCenter = "1";
				isMy = "1";
				titleChooseAdapter.notifyDataSetChanged();
				title.setText(titleChooseAdapter.getSelectString());
			}
			page = 1;
			new MyClassAsyncTask(Constants.LOADINIT,isMy).executeOnExecutor(Constants.exec, "1");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Dismissed only when it exists and is still showing.
		if (ExitDialog != null) {
			if (ExitDialog.isShowing()) {
				ExitDialog.dismiss();
			}
		}
		super.onDestroy();
	}
}
