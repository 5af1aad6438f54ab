/*
 * Shows a paged two-column grid of public courses and a pop-up, three-level category tree that
 * filters it. On creation, CategoryAsyncTask fetches the category tree into arrayListDepart. If
 * that succeeds, it starts the first page of courses; if it fails, a retry layout appears.
 * CommonLessonAsyncTask downloads and decodes one page of 20 courses, builds a new list off the UI
 * thread and swaps it into dataList in onPostExecute; its mode string decides whether the page
 * replaces or extends the list. The grid's pull-down and scroll-to-end callbacks drive the shared
 * page counter. Tapping a leaf anywhere in the tree stores its id in categoryId, closes the pop-up
 * and reloads from page 1.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.Department;
import com.coder.kzxt.entity.DepartmentChild;
import com.coder.kzxt.pullrefresh.GridViewWithHeaderAndFooter;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshGridView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyGridView;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonLesson_Activity extends Activity {
	private ImageView leftImage;
	private TextView rightText;
	private LinearLayout jiazai_layout;
	private LinearLayout no_info_layout;
	private LinearLayout load_fail_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	private LinearLayout search_button;
	private PublicUtils pu;

	/**
	 * Pull-to-refresh wrapper around the grid: pulling down reloads page 1, while further pages
	 * load on scrolling to the end instead of on a pull-up gesture.
	 */
	private PullToRefreshGridView commonlesson_search_myGrid;
	private GridViewWithHeaderAndFooter mGridView;
	/**
	 * page is the last page requested; it moves forward before a next-page request and back if
	 * that request fails. totalpage comes from the server's totalPage, and when it equals page,
	 * further loading is switched off.
	 */
	private int page = 1, totalpage;
	private CommonLessonAdapter commonLessonAdapter;
	/**
	 * dataList is what the grid adapter reads; dataListTemp is built by the background task and
	 * only assigned to dataList on the UI thread in onPostExecute.
	 */
	private ArrayList<HashMap<String, String>> dataList, dataListTemp;

	private ImageLoader imageLoader;
	private View aboutus_header_layout;
	private PopupWindows typePopupWindows;
	private EventListExpandableListAdapter expandableListAdapter;
	/**
	 * Set by the PopupWindows constructor, so it stays null until the category pop-up is first
	 * opened; group taps use it to expand and collapse.
	 */
	ExpandableListView expandlist;
	/**
	 * Expanded state of each top-level category, keyed by its group index as a string; every index
	 * is filled with false once categories load, and the entry is read on each tap of a group that
	 * has children.
	 */
	private HashMap<String, Boolean> hashMapexgroup;
	/**
	 * Category filter appended to every course request; it starts empty and is replaced when a
	 * leaf entry of the tree is tapped.
	 */
	private String categoryId;
	/**
	 * Top-level categories filled by CategoryAsyncTask; each holds DepartmentChild entries, which
	 * may in turn hold a list of id/name/level maps.
	 */
	private ArrayList<Department> arrayListDepart;

	/**
	 * The collections and the expandable adapter must exist before initView runs, because initView
	 * binds the grid adapter and starts the category task whose results fill them.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_commonlesson);
		pu = new PublicUtils(this);
		imageLoader = ImageLoader.getInstance();
		hashMapexgroup = new HashMap<String, Boolean>();
		arrayListDepart = new ArrayList<Department>();
		dataList = new ArrayList<HashMap<String, String>>();
		dataListTemp = new ArrayList<HashMap<String, String>>();
		categoryId = "";
		expandableListAdapter = new EventListExpandableListAdapter();
		initView();
		initListener();
	}

	private void initView() {
		aboutus_header_layout = (View) findViewById(R.id.aboutus_header_layout);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.all_course);
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText(R.string.elect);
		rightText.setVisibility(View.GONE);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		search_button = (LinearLayout) findViewById(R.id.search_button);

		commonlesson_search_myGrid = (PullToRefreshGridView) findViewById(R.id.my_gridView);
		// Pull-up as a gesture is off and scroll loading is on, so reaching the end of the grid is
		// what calls onPullUpToRefresh.
		commonlesson_search_myGrid.setPullLoadEnabled(false);
		commonlesson_search_myGrid.setScrollLoadEnabled(true);
		mGridView = commonlesson_search_myGrid.getRefreshableView();
		mGridView.setNumColumns(2);
		mGridView.setHorizontalSpacing((int) getResources().getDimension(
				R.dimen.woying_6_dip));
		mGridView.setVerticalSpacing((int) getResources().getDimension(
				R.dimen.woying_6_dip));
		mGridView.setSelector(R.color.transparent);
		mGridView.setVerticalScrollBarEnabled(false);
		// Sides get 8dip and the top 6dip of padding; with clipping off, the padding scrolls along
		// with the items instead of cutting them.
		mGridView.setClipToPadding(false);
		mGridView.setPadding(
				(int) getResources().getDimension(R.dimen.woying_8_dip),
				(int) getResources().getDimension(R.dimen.woying_6_dip),
				(int) getResources().getDimension(R.dimen.woying_8_dip), 0);
		commonLessonAdapter = new CommonLessonAdapter();
		mGridView.setAdapter(commonLessonAdapter);

		// No course request is made here; the category task starts the first course page once the
		// categories load successfully.
		CategoryAsyncTask categoryAsyncTask = new CategoryAsyncTask();
		categoryAsyncTask.executeOnExecutor(Constants.exec);

	}
	
	/**
	 * Used after a category is picked: page goes back to 1 and the first page is fetched in mode
	 * 0, which shows the loading layout and replaces the list.
	 */
	private void reFreshCommonLess() {
		page = 1;
		CommonLessonAsyncTask commonLessonAsyncTask = new CommonLessonAsyncTask(
				"0");
		commonLessonAsyncTask.executeOnExecutor(Constants.exec, "1");
	}
	// 加载第一页，不重置页码
	private void CommonLessonAsyncTask() {
		// Called from CategoryAsyncTask.onPostExecute after categories load; mode 0 shows the
		// loading layout and replaces the list with page 1.
		CommonLessonAsyncTask commonLessonAsyncTask = new CommonLessonAsyncTask(
				"0");
		commonLessonAsyncTask.executeOnExecutor(Constants.exec, "1");

	}

	@SuppressLint("ClickableViewAccessibility")
	private void initListener() {
		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonLesson_Activity.this,
						CommonLessonSearch_Activity.class);
				// Opens the course search screen with request code 1.
				startActivityForResult(intent, 1);
			}
		});
		network_set_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When Constants.API_LEVEL_11 is true, the general settings screen opens;
				// otherwise the wireless settings screen does.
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
				load_fail_button.setVisibility(View.GONE);
				// Retry restarts from the category step. The old tree is cleared and the adapter
				// notified before the new fetch appends to arrayListDepart, so no category appears
				// twice.
				arrayListDepart.clear();
				expandableListAdapter.notifyDataSetChanged();

				CategoryAsyncTask categoryAsyncTask = new CategoryAsyncTask();
				categoryAsyncTask.executeOnExecutor(Constants.exec);

			}
		});
		rightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pop-up is created on the first tap and reused afterwards, so expandlist and
				// the groups' expanded state carry over between openings.
				if (typePopupWindows == null) {
					typePopupWindows = new PopupWindows(
							CommonLesson_Activity.this,
							commonlesson_search_myGrid);
					typePopupWindows.setAnimationStyle(R.style.AnimationPopup);
					typePopupWindows.showAsDropDown(aboutus_header_layout);
					typePopupWindows.showAtLocation(commonlesson_search_myGrid,
							Gravity.TOP, 0, 0);
				} else {
					typePopupWindows.showAsDropDown(aboutus_header_layout);
					typePopupWindows.showAtLocation(commonlesson_search_myGrid,
							Gravity.TOP, 0, 0);
				}
			}
		});
		commonlesson_search_myGrid
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {

						// Pulling down reloads page 1 in mode 2, which replaces the list and ends
						// the pull-down animation when done.
						page = 1;
						CommonLessonAsyncTask commonLessonAsyncTask = new CommonLessonAsyncTask(
								"2");
						commonLessonAsyncTask.executeOnExecutor(Constants.exec,
								"1");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						int movepage;

						// When the last loaded page equals totalPage, nothing is requested.
						// Otherwise page moves ahead first: if it goes from 2 to 3 and that load
						// fails, onPostExecute moves page back to 2, so the next scroll asks for 3
						// again.
						if (totalpage == page) {
						} else {
							movepage = page + 1;
							page = movepage;
							CommonLessonAsyncTask commonLessonAsyncTask = new CommonLessonAsyncTask(
									"1");
							commonLessonAsyncTask.executeOnExecutor(
									Constants.exec, movepage + "");
						}
					}
				});
		commonlesson_search_myGrid.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_FLING:
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					break;
				case SCROLL_STATE_IDLE:
					if (mGridView.getLastVisiblePosition() == mGridView
							.getCount() - 1) {

						// 滚动到底部
					}
					if (mGridView.getFirstVisiblePosition() == 0) {
						// 滑动到顶部

					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// When every item already fits on screen there is nothing to scroll to, so further
				// loading is switched off for the grid.
				if (totalItemCount <= visibleItemCount) {
					commonlesson_search_myGrid.setHasMoreData(false);
				}
			}
		});

	}

	/**
	 * Back finishes the activity; every key event, back or not, is reported as handled by
	 * returning true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	protected void onResume() {
		super.onResume();
		// Resume and pause of this activity are reported to StatService in matching pairs.
		StatService.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Binds each entry of dataList to a grid cell. dataList is read at call time, so reassigning
	 * it in onPostExecute and then calling notifyDataSetChanged switches the grid to the new list.
	 */
	class CommonLessonAdapter extends BaseAdapter {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.my_course_def)
				.showImageForEmptyUri(R.drawable.my_course_def)
				.showImageOnFail(R.drawable.my_course_def)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused, but child views are looked up on every bind since no view
			// holder is kept.
			if (convertView == null) {
				convertView = LayoutInflater.from(CommonLesson_Activity.this)
						.inflate(R.layout.item_commonlesson_one_item, null);
			}
			ImageView my_commonlesson_img_item = (ImageView) convertView
					.findViewById(R.id.boutique_course_img);
			TextView my_commonlesson_name_item = (TextView) convertView
					.findViewById(R.id.boutique_course_name);
			TextView boutique_school_name = (TextView) convertView
					.findViewById(R.id.boutique_school_name);
			TextView common_lesson_price = (TextView) convertView
					.findViewById(R.id.common_lesson_price);
			// The keys read here are the ones written by CommonLessonAsyncTask.doInBackground.
			final HashMap<String, String> hashMap = dataList.get(position);
			String schoolName = hashMap.get("schoolName");
			final String pic = hashMap.get("pic");
			final String treeid = hashMap.get("treeid");
			final String tree_name = hashMap.get("title");
			String price = hashMap.get("price");

			imageLoader.displayImage(pic, my_commonlesson_img_item,
					ImageLoaderOptions.courseOptions);
			my_commonlesson_name_item.setText(tree_name.trim());
			boutique_school_name.setText("  " + schoolName.trim());

			// When IsEmpty reports the price empty, the green free label is shown. Any other price
			// hides the label with INVISIBLE, which keeps its space in the cell.
			if (PublicUtils.IsEmpty(price)) {
				common_lesson_price.setVisibility(View.VISIBLE);
				common_lesson_price.setText(getResources().getString(
						R.string.free));
				common_lesson_price.setTextColor(getResources().getColor(
						R.color.font_green));
			} else {
				common_lesson_price.setVisibility(View.INVISIBLE);
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a cell opens VideoViewPlayingActivity for that course, passing flag
					// online with the course's treeid, title, picture and publicCourse value.
					Intent intent = new Intent(CommonLesson_Activity.this,
							VideoViewPlayingActivity.class);
					intent.putExtra("flag", "online");
					intent.putExtra("treeid", treeid);
					intent.putExtra("tree_name", tree_name);
					intent.putExtra("pic", pic);
					intent.putExtra("publicCourse",
							hashMap.get("publicCourse"));
					startActivityForResult(intent, 1);
				}

			});

			return convertView;
		}
	}

	/**
	 * Downloads one page of courses; the page number is the first execute argument. isloadMore
	 * selects the mode: 0 is a first or category load that shows the loading layout and replaces
	 * the list; 1 is a next-page load that appends and ends the pull-up; 2 is a pull-down refresh
	 * that replaces the list and ends the pull-down.
	 */
	private class CommonLessonAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private String msg;
		private String isloadMore;

		public CommonLessonAsyncTask(String isloadMore) {
			this.isloadMore = isloadMore;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag;
			// Progress value 1 lets onProgressUpdate change layouts on the UI thread before the
			// network call starts.
			publishProgress(1);
			try {
				CCM_File_down_up ccm_File_down_up = new CCM_File_down_up();
				// The request carries the user id, tokens and device id from PublicUtils, the page
				// from params[0], 20 items per page and the current categoryId.
				String jsonStrDes = ccm_File_down_up
						.read_Json_NoThread("https://api.example"
								+ "/Mobile/Index/getPublicCourserAction?"
								+ "mid="
								+ pu.getUid()
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&publicCourse=1"
								+ "&page="
								+ params[0]
								+ "&preNum=20"
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&deviceId="
								+ pu.getImeiNum() + "&category=" + categoryId);

				// An empty response counts as failure and leaves dataListTemp as it was. It still
				// refers to the list last assigned to dataList, so the swap in onPostExecute
				// leaves the grid unchanged.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The body goes through Decrypt_Utils.decode with a fixed key string before it
					// is parsed as JSON.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					JSONObject json = new JSONObject(jsonStr);

					String code = json.getString("code");
					msg = json.getString("msg");
					// totalPage is optional; when it is missing, totalpage keeps its previous
					// value.
					if (json.has("totalPage")) {

						totalpage = json.getInt("totalPage");

					}
					// Modes 0 and 2 start from an empty list. Mode 1 starts from a copy of the
					// shown list, so 20 shown plus 20 fetched gives 40, while the adapter keeps
					// reading the old list until the swap.
					if (isloadMore.equals("0") || isloadMore.equals("2")) {
						dataListTemp = new ArrayList<HashMap<String, String>>();
					} else {
						dataListTemp = new ArrayList<HashMap<String, String>>(
								dataList);
					}
					// Only code 1000 adds items, yet any other code still ends with flag true. In
					// modes 0 and 2 that leaves an empty list, which onPostExecute shows as the
					// no-info layout.
					if (code.equals("1000")) {
						if (json.has("data")) {
							// 获得数据主体部分
							String data = json.getString("data");
							JSONArray array = new JSONArray(data);
							for (int i = 0; i < array.length(); i++) {
								// Each course becomes a flat map of strings; getString throws on a
								// missing key, which lands in the catch and fails the whole page.
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = array.getJSONObject(i);

								String schoolName = jsonObject
										.getString("schoolName");

								String subtitle = jsonObject
										.getString("subtitle");
								String title = jsonObject.getString("title");
								String pic = jsonObject.getString("pic");
								String treeid = jsonObject.getString("treeid");
								String studyNum = jsonObject
										.getString("studyNum");
								String lessonNum = jsonObject
										.getString("lessonNum");
								String price = jsonObject.getString("price");
								hashMap.put("price", price);
								hashMap.put("schoolName", schoolName);
								hashMap.put("subtitle", subtitle);
								hashMap.put("pic", pic);
								hashMap.put("treeid", treeid);
								hashMap.put("title", title);
								hashMap.put("studyNum", studyNum);
								hashMap.put("lessonNum", lessonNum);
								hashMap.put("publicCourse",
										jsonObject.getString("publicCourse"));
								dataListTemp.add(hashMap);
							}
						}
					}
					flag = true;

				} else {
					flag = false;
				}

			} catch (Exception e) {
				// Any network, decode or parse exception fails the page; msg keeps whatever was
				// read before the exception, possibly nothing.
				flag = false;
				e.printStackTrace();
			}

			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == 1) {
				// Only mode 0 shows the loading layout; modes 1 and 2 show no extra layout here.
				if (isloadMore.equals("0")) {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// All view updates are skipped when the activity is already finishing.
			if (!isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				search_button.setVisibility(View.VISIBLE);
				// The swap happens here on the UI thread, even after a failed load, and the
				// adapter is notified right after.
				dataList = dataListTemp;
				commonLessonAdapter.notifyDataSetChanged();
				// With totalPage 3 and page 3, further scroll loading is switched off; any other
				// pair of values leaves it on.
				if (totalpage == page) {
					commonlesson_search_myGrid.setHasMoreData(false);
				} else {
					commonlesson_search_myGrid.setHasMoreData(true);
				}
				if (isloadMore.equals("1")) {
					commonlesson_search_myGrid.onPullUpRefreshComplete();
				}
				if (isloadMore.equals("2")) {
					// After a refresh the list holds only page 1 again, so the counter is reset to
					// match.
					page = 1;
					commonlesson_search_myGrid.onPullDownRefreshComplete();
				}

				if (result) {
					rightText.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.GONE);
					if (dataList.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						search_button.setVisibility(View.VISIBLE);
					} else {
						no_info_layout.setVisibility(View.GONE);
						jiazai_layout.setVisibility(View.GONE);
						search_button.setVisibility(View.VISIBLE);
					}
				} else {
					// A failed next-page load undoes the increment made in onPullUpToRefresh.
					if (isloadMore.equals("1")) {
						page = page - 1;
					}
					load_fail_layout.setVisibility(View.VISIBLE);
					load_fail_button.setVisibility(View.VISIBLE);
					search_button.setVisibility(View.GONE);
					// The server's msg is shown when one was read; otherwise a generic
					// network-unavailable message appears.
					if (TextUtils.isEmpty(msg)) {
						Toast.makeText(CommonLesson_Activity.this,
								getString(R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CommonLesson_Activity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	}

	// 在线课程分类获取
	private class CategoryAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private String msg;

		@Override
		protected Boolean doInBackground(String... params) {
			// flag starts false because an empty response passes through no branch that sets it,
			// and that case must count as failure.
			boolean flag = false;
			publishProgress(1);
			try {
				CCM_File_down_up ccm_File_down_up = new CCM_File_down_up();
				String jsonStrDes = ccm_File_down_up
						.read_Json_NoThread("https://api.example"
								+ "/Mobile/Index/getCategorySelectAction?"
								+ "mid=" + pu.getUid() + "&oauth_token="
								+ pu.getOauth_token()
								+ "&publicCourse=1&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&deviceId="
								+ pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					JSONObject json = new JSONObject(jsonStr);
					String code = json.getString("code");
					msg = json.getString("msg");
					// 获得数据主体部分
					if (code.equals("1000") && json.has("data")) {
						String jsonDec = json.getString("data");
						JSONArray jsonArray = new JSONArray(jsonDec);
						for (int i = 0; i < jsonArray.length(); i++) {
							Department department = new Department();
							JSONObject jsonObject = jsonArray
									.getJSONObject(i);
							String id = jsonObject.getString("id");
							String name = jsonObject.getString("name");
							String iconUrl = jsonObject
									.getString("iconUrl");

							department.setId(id);
							department.setName(name);
							department.setIconurl(iconUrl);
							// isgroup 0 marks the category collapsed; the group adapter flips it
							// to 1 on expansion and uses it to pick the arrow icon.
							department.setIsgroup("0");

							// Second level: children become DepartmentChild entries. A missing or
							// empty children value gives an empty list.
							if (jsonObject.has("children")) {

								ArrayList<DepartmentChild> arrayList = new ArrayList<DepartmentChild>();

								String children = jsonObject
										.getString("children");
								if (!TextUtils.isEmpty(children)) {
									JSONArray childArray = new JSONArray(
											children);
									int j;
									if (childArray.length() > 0) {
										for (j = 0; j < childArray.length(); j++) {
											DepartmentChild departmeChild = new DepartmentChild();
											JSONObject childObject = childArray
													.getJSONObject(j);
											String childId = childObject
													.getString("id");
											String childName = childObject
													.getString("name");
											String childLevel = childObject
													.getString("level");
											departmeChild
													.setChildId(childId);
											departmeChild
													.setChildName(childName);
											departmeChild
													.setChildLevel(childLevel);
											departmeChild.setIsgroup("0");
											arrayList
													.add(departmeChild);

											// Third level: children of a child become
											// id/name/level maps, which are shown in that child's
											// grid.
											if (childObject
													.has("children")) {
												ArrayList<HashMap<String, String>> chiArrayList = new ArrayList<HashMap<String, String>>();

												String children2 = childObject
														.getString("children");
												if (!TextUtils
														.isEmpty(children2)) {
													JSONArray childArray2 = new JSONArray(
															children2);
													int k;
													for (k = 0; k < childArray2
															.length(); k++) {
														HashMap<String, String> childMap = new HashMap<String, String>();
														JSONObject childObject2 = childArray2
																.getJSONObject(k);
														String childId2 = childObject2
																.getString("id");
														String childName2 = childObject2
																.getString("name");
														String childLevel2 = childObject2
																.getString("level");
														childMap.put("id",
																childId2);
														childMap.put(
																"name",
																childName2);
														childMap.put(
																"level",
																childLevel2);
														chiArrayList
																.add(childMap);
													}
												}

												departmeChild
														.setChildArrayList(chiArrayList);
												// ischild is 1 only when the list holds entries: two
												// third-level items give 1, none give 0. An entry
												// with 0 is a leaf that selects its id directly when
												// tapped.
												if (chiArrayList.size() == 0) {
													departmeChild
															.setIschild("0");
												} else {
													departmeChild
															.setIschild("1");
												}
											} else {
												ArrayList<HashMap<String, String>> chiArrayList = new ArrayList<HashMap<String, String>>();

												departmeChild
														.setChildArrayList(chiArrayList);
												if (chiArrayList.size() == 0) {
													departmeChild
															.setIschild("0");
												} else {
													departmeChild
															.setIschild("1");
												}

											}

										}
									}
								}

								department.setDeChilds(arrayList);
								// The same rule applies one level up: a category with no
								// second-level entries is a leaf and filters the courses directly.
								if (arrayList.size() == 0) {
									department.setIschild("0");
								} else {
									department.setIschild("1");
								}
							} else {
								ArrayList<DepartmentChild> arrayList = new ArrayList<DepartmentChild>();
								department.setDeChilds(arrayList);
								if (arrayList.size() == 0) {
									department.setIschild("0");
								} else {
									department.setIschild("1");
								}
							}
							// Categories are appended to the shared list, which the retry button
							// clears before starting a new fetch.
							arrayListDepart.add(department);
						}
						flag = true;
					} else {
						flag = false;
					}

				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		};

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == 1) {
				// The empty and failure layouts are cleared and the loading layout shown before
				// the request starts.
				no_info_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				jiazai_layout.setVisibility(View.VISIBLE);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (result) {
					// Courses are requested only after the categories load, starting with page 1
					// in mode 0.
					CommonLessonAsyncTask();
					// Every group index gets a false entry, which the group tap handler reads to
					// choose between expanding and collapsing.
					for (int j = 0; j < arrayListDepart.size(); j++) {
						hashMapexgroup.put(j + "", false);
					}
					// The category button stays hidden when the tree is empty, since the pop-up
					// would have nothing to show.
					if(arrayListDepart.size() == 0){
						rightText.setVisibility(View.GONE);	
					}else{
						rightText.setVisibility(View.VISIBLE);
					}
					
					expandableListAdapter.notifyDataSetChanged();

				} else {

					// On failure the retry layout and button appear and the search button hides,
					// so retry reruns the category fetch first.
					load_fail_layout.setVisibility(View.VISIBLE);
					load_fail_button.setVisibility(View.VISIBLE);
					jiazai_layout.setVisibility(View.GONE);
					search_button.setVisibility(View.GONE);
					if (TextUtils.isEmpty(msg)) {
						Toast.makeText(CommonLesson_Activity.this,
								getString(R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CommonLesson_Activity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		}
	}

	/**
	 * Full-screen pop-up that holds the category tree. The constructor stores its
	 * ExpandableListView in the activity's expandlist field and attaches the shared
	 * expandableListAdapter, so later changes to arrayListDepart appear through
	 * notifyDataSetChanged.
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("static-access")
		public PopupWindows(Context mContext, View parent) {
			super(mContext);
			View view = View.inflate(mContext, R.layout.popuwindows_all_course,
					null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			expandlist = (ExpandableListView) view
					.findViewById(R.id.expandlist);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// A background drawable, together with focusable and outside-touchable, lets a touch
			// outside the content or the back key close the pop-up.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);

			update();
			expandlist.setAdapter(expandableListAdapter);
		}

	}

	// 科目——专业（课程）——课程
	public class EventListExpandableListAdapter extends
			BaseExpandableListAdapter {

		// 获得某个父项的某个子项
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return arrayListDepart.get(groupPosition).getDeChilds()
					.get(childPosition);
		}

		// 获得子项的ID
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are not used here: every child and group reports 0, and hasStableIds returns
			// false.
			return 0;
		}

		// 获得父项下子项的个数
		@SuppressLint("InflateParams")
		@Override
		public int getChildrenCount(int groupPosition) {
			// The child count is the size of the category's DepartmentChild list, which is 0 for a
			// leaf category.
			return arrayListDepart.get(groupPosition).getDeChilds().size() != 0 ? arrayListDepart
					.get(groupPosition).getDeChilds().size() : 0;
		}

		// 子项是否可选中，如果需要设置子项的点击事件，需要返回true
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		// 获得某个父项
		@Override
		public Object getGroup(int groupPosition) {
			return arrayListDepart.get(groupPosition);
		}

		// 获得父项的数量
		@Override
		public int getGroupCount() {
			return arrayListDepart.size();
		}

		// 获得父项的ID
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		// 是否具有稳定的id
		@Override
		public boolean hasStableIds() {
			return false;
		}

		// 获得父项显示的view
		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {

				convertView = LayoutInflater.from(CommonLesson_Activity.this)
						.inflate(R.layout.all_course_group_item, null);
			}

			RelativeLayout group_zong_layout = (RelativeLayout) convertView
					.findViewById(R.id.group_zong_layout);
			TextView chapter_name = (TextView) convertView
					.findViewById(R.id.chapter_name);
			ImageView chapter_img = (ImageView) convertView
					.findViewById(R.id.chapter_img);
			ImageView chapter_group_img = (ImageView) convertView
					.findViewById(R.id.chapter_group_img);
			// Reads the category at this position; ischild decides what a tap does, and isgroup
			// picks the arrow icon.
			final Department department = arrayListDepart.get(groupPosition);
			String name = department.getName();
			final String id = department.getId();
			final String ischild = department.getIschild();
			String iconurl = department.getIconurl();
			String isgroup = department.getIsgroup();

			chapter_name.setText(name);

			imageLoader.displayImage(iconurl, chapter_group_img,
					ImageLoaderOptions.schoolDefaultOptions);

			// isgroup 0 shows the go arrow; 1 shows the down arrow of an expanded group.
			if (isgroup.equals("0")) {
				chapter_img.setBackgroundResource(R.drawable.department_go);
			} else {
				chapter_img.setBackgroundResource(R.drawable.department_down);
			}

			group_zong_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// A leaf category filters the course list directly: its id becomes categoryId,
					// the pop-up closes and page 1 is reloaded.
					if (ischild.equals("0")) {
						categoryId = id;
						if (typePopupWindows != null
								&& typePopupWindows.isShowing()) {
							typePopupWindows.dismiss();
						}
						reFreshCommonLess();
					} else {
						// Otherwise the tap toggles expansion, keeping hashMapexgroup and the
						// category's isgroup in step so the icon matches the state; expandlist is
						// used because this view lives inside the pop-up.
						if (!hashMapexgroup.get(groupPosition + "")) {
							expandlist.expandGroup(groupPosition, true);
							hashMapexgroup.put(groupPosition + "", true);
							department.setIsgroup("1");
						} else {
							expandlist.collapseGroup(groupPosition);
							hashMapexgroup.put(groupPosition + "", false);
							department.setIsgroup("0");
						}
						// Rebinds the groups so the arrow icon reflects the new isgroup value.
						notifyDataSetChanged();
					}

				}
			});

			return convertView;
		}

		// 获得子项显示的view
		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (convertView == null) {

				convertView = LayoutInflater.from(CommonLesson_Activity.this)
						.inflate(R.layout.all_course_child_item, null);
			}
			RelativeLayout child_ly = (RelativeLayout) convertView
					.findViewById(R.id.child_ly);
			TextView child_tx = (TextView) convertView
					.findViewById(R.id.child_tx);
			ImageView child_img = (ImageView) convertView
					.findViewById(R.id.child_img);
			final MyGridView child_gridview = (MyGridView) convertView
					.findViewById(R.id.child_gridview);

			// A second-level entry that is a leaf selects its id like a leaf category does; an
			// entry with third-level items toggles a grid of them below its row.
			final DepartmentChild departmentChild = (DepartmentChild) arrayListDepart
					.get(groupPosition).getDeChilds().get(childPosition);
			String name = departmentChild.getChildName();
			final String id = departmentChild.getChildId();
			final String ischild = departmentChild.getIschild();
			final String isgroup = departmentChild.getIsgroup();
			ArrayList<HashMap<String, String>> childArrayList = departmentChild
					.getChildArrayList();

			child_tx.setText(name);
			// The arrow is shown only for entries that have third-level items.
			if (ischild.equals("0")) {
				child_img.setVisibility(View.GONE);
			} else {
				child_img.setVisibility(View.VISIBLE);
			}

			if (isgroup.equals("0")) {
				child_img
						.setBackgroundResource(R.drawable.department_child_go);
				child_gridview.setVisibility(View.GONE);
			} else {
				child_img
						.setBackgroundResource(R.drawable.department_child_down);
				child_gridview.setVisibility(View.VISIBLE);
			}
			// A new ChildAdapter is built on every bind, over this child's third-level list.
			final ChildAdapter childAdapter = new ChildAdapter(childArrayList);
			child_gridview.setAdapter(childAdapter);

			child_ly.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ischild.equals("0")) {
						categoryId = id;
						if (typePopupWindows != null
								&& typePopupWindows.isShowing()) {
							typePopupWindows.dismiss();
						}
						reFreshCommonLess();
					} else {
						// isgroup is the value read at bind time. Flipping it on the entry and
						// notifying rebinds the row, so the grid's visibility and arrow follow the
						// stored state.
						if (isgroup.equals("0")) {
							departmentChild.setIsgroup("1");
							child_gridview.setVisibility(View.VISIBLE);
						} else {
							departmentChild.setIsgroup("0");
							child_gridview.setVisibility(View.GONE);
						}
						notifyDataSetChanged();
						childAdapter.notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Lists the third-level id/name maps inside a second-level entry's grid, one title per cell.
	 */
	public class ChildAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, String>> arrayList;

		public ChildAdapter(ArrayList<HashMap<String, String>> arrayList) {
			this.arrayList = arrayList;
		}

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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				convertView = LayoutInflater.from(CommonLesson_Activity.this)
						.inflate(R.layout.department_child_item, null);
			}

			TextView child_title_tx = (TextView) convertView
					.findViewById(R.id.child_title_tx);
			HashMap<String, String> hashMap = arrayList.get(position);
			final String id = hashMap.get("id");
			String name = hashMap.get("name");

			child_title_tx.setText(name);
			child_title_tx.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Third-level items are always leaves, so a tap selects the id, closes the
					// pop-up and reloads from page 1 without checking ischild.
					categoryId = id;
					if (typePopupWindows != null
							&& typePopupWindows.isShowing()) {
						typePopupWindows.dismiss();
					}
					reFreshCommonLess();
				}
			});

			return convertView;
		}

	}

}
