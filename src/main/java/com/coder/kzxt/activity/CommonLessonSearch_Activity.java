/*
 * Runs a course search screen. The user types or picks a keyword, and results fill a two-column
 * grid that loads further pages as it scrolls. Search history is kept in the "search_history"
 * preferences as one comma-joined string, oldest first. It is reversed into reversedata so that
 * both the history list and the autocomplete dropdown show the newest entry first. Each search or
 * page load starts a CommonLessonAsyncTask. The task reads the shared page, keywords and isRefresh
 * fields, fetches and decodes the JSON, and in onPostExecute either replaces or extends dataList
 * and updates the paging state.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.pullrefresh.GridViewWithHeaderAndFooter;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshGridView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyListView;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页搜索
 */
public class CommonLessonSearch_Activity extends Activity{

	private ImageView backImage;

	/**
	 * One map per course, with keys schoolName, title, pic, price, treeid and subtitle; the task
	 * fills it and CommonLessonAdapter reads it.
	 */
	private ArrayList<HashMap<String, String>> dataList;

	private PullToRefreshGridView pullRefresh;
	private GridViewWithHeaderAndFooter mGridView;

	// 网页是第几次加载
	private int page;
	/**
	 * Set from the server's totalPage value and compared with page to decide whether scrolling may
	 * load another page; it keeps its old value when a response omits it.
	 */
	private int totalpage;
	private CommonLessonAdapter commonLessonAdapter;

	private AutoCompleteTextView edit_search;
	// 搜索按钮
	private TextView searchText;

	// 加载页
	private LinearLayout jiazai_layout;

	/**
	 * The term for the current search; it must be set before a task is built, because
	 * doInBackground puts it into the request.
	 */
	private String keywords;
	private PublicUtils pu;
	/**
	 * History entries with the newest first, shared by the history list adapter and the
	 * autocomplete adapter; it is cleared and refilled on every reload.
	 */
	private ArrayList<String> reversedata;

	// 搜索历史
	private RelativeLayout searchhistory_ly;
	private MyListView search_listview;
	private TextView searchhistory_note_noinfo;
	private Button searchhistory_delete;
	private SearchHistoryAdapter historyAdapter;

	/**
	 * True for a new search that starts at page 1 and replaces the grid; false for load-more,
	 * which appends. The task constructor, doInBackground and onPostExecute all read it.
	 */
	private boolean isRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commonlessonsearch);
		pu = new PublicUtils(CommonLessonSearch_Activity.this);
		reversedata = new ArrayList<String>();
		dataList = new ArrayList<HashMap<String, String>>();
		page = 1;

		initView();

		initListener();

		initData();

		// initData has already shown or hidden the history; this call rereads preferences and
		// refreshes both history views when at least one entry exists.
		if (historyAdapter != null && historyAdapter.getCount() != 0) {
			setSearchViewVisibility();
		}
	}
	
	private void initView() {
		backImage = (ImageView) findViewById(R.id.backImage);
		edit_search = (AutoCompleteTextView) findViewById(R.id.edit_search);
		searchText = (TextView) findViewById(R.id.searchText);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);

		searchhistory_ly = (RelativeLayout) findViewById(R.id.searchhistory_ly);
		search_listview = (MyListView) findViewById(R.id.search_listview);
		searchhistory_delete = (Button) findViewById(R.id.searchhistory_delete);
		searchhistory_note_noinfo = (TextView) findViewById(R.id.searchhistory_note_noinfo);

		pullRefresh = (PullToRefreshGridView) findViewById(R.id.pullRefresh);
		mGridView = pullRefresh.getRefreshableView();
		// Only scroll-to-bottom loading is on, since both pull gestures are disabled, so
		// onPullUpToRefresh fires only when the grid reaches its end.
		pullRefresh.setScrollLoadEnabled(true);
		pullRefresh.setPullRefreshEnabled(false);
		pullRefresh.setPullLoadEnabled(false);
		mGridView.setNumColumns(2);
		mGridView.setHorizontalSpacing((int) getResources().getDimension(
				R.dimen.woying_6_dip));
		mGridView.setVerticalSpacing((int) getResources().getDimension(
				R.dimen.woying_6_dip));
		mGridView.setVerticalScrollBarEnabled(false);
		mGridView.setSelector(R.color.transparent);
		mGridView.setClipToPadding(false);
		mGridView.setPadding(
				(int) getResources().getDimension(R.dimen.woying_8_dip),
				(int) getResources().getDimension(R.dimen.woying_6_dip),
				(int) getResources().getDimension(R.dimen.woying_8_dip), 0);
		commonLessonAdapter = new CommonLessonAdapter();
		mGridView.setAdapter(commonLessonAdapter);
	}

	private void initListener() {
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 搜索按钮点击
		searchText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keywords = edit_search.getText().toString().trim();
				if (!TextUtils.isEmpty(keywords)) {
					save();
					RefreshCommonLessonAsyncTask();
				}
			}
		});

		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The history panel is re-shown only when the field is truly empty and the
				// no-content note is visible. Whitespace-only text takes the else branch and hides
				// the history.
				if (TextUtils.isEmpty(s.toString().trim()) && s.length() == 0) {
					edit_search.setTextColor(getResources().getColor(
							R.color.font_gray));
					if (searchhistory_note_noinfo.getVisibility() == View.VISIBLE) {
						setSearchViewVisibility();
					}
				} else {
					edit_search.setTextColor(getResources().getColor(
							R.color.font_black));
					setSearchViewGone();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edit_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String selected = parent.getItemAtPosition(position).toString();
				againSave(selected);
				keywords = selected;
				RefreshCommonLessonAsyncTask();
			}
		});

		searchhistory_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cleanHistory();
			}
		});

		pullRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						// 下拉刷新
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						// 上拉加载更多
						if (page != totalpage) {
							LoadMoreCommonLessonAsyncTask();
						}
					}
				});
	}

	private void notifiAuto() {
		String sDate = getSharedPreferences("search_history", 0).getString(
				"history", "");
		// History is saved as "a,b," and split drops trailing empties, giving ["a","b"], reversed
		// to ["b","a"]. An empty string splits into one empty element, so the dropdown then holds
		// a single blank entry.
		String[] history_data = sDate.split(",");
		reverseHistory(history_data);
		reversedata.clear();
		for (int i = 0; i < history_data.length; i++) {
			reversedata.add(history_data[i]);
		}
		ArrayAdapter<String> autoAdapter = new ArrayAdapter<String>(this,
				R.layout.single_textview, reversedata);
		edit_search.setAdapter(autoAdapter);
	}

	/**
	 * 关闭软键盘
	 */
	public void collapseSoftInputMethod() {
		// 关闭软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_search.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void setSearchViewGone() {
		searchhistory_ly.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds reversedata from preferences, then picks one of two states: the no-content note,
	 * when the list is empty or its first entry is blank (an empty stored string), or the history
	 * list.
	 */
	private void setSearchViewVisibility() {
		String sDate = getSharedPreferences("search_history", 0).getString(
				"history", "");
		String[] history_data = sDate.split(",");
		reverseHistory(history_data);
		reversedata.clear();
		for (int i = 0; i < history_data.length; i++) {
			reversedata.add(history_data[i]);
		}
		// notifiAuto clears and refills reversedata from preferences itself and rebinds the
		// autocomplete adapter, so both views end up with the same entries.
		notifiAuto();
		if (reversedata.size() == 0) {
			searchhistory_note_noinfo.setVisibility(View.VISIBLE);
			searchhistory_ly.setVisibility(View.INVISIBLE);
		} else {
			if (TextUtils.isEmpty(reversedata.get(0))) {
				searchhistory_note_noinfo.setVisibility(View.VISIBLE);
				searchhistory_ly.setVisibility(View.INVISIBLE);
			} else {
				if (historyAdapter != null) {
					historyAdapter.notifyDataSetChanged();
				} else {
					historyAdapter = new SearchHistoryAdapter();
					search_listview.setAdapter(historyAdapter);
				}
				searchhistory_note_noinfo.setVisibility(View.GONE);
				searchhistory_ly.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reads reversedata directly, so every change to that list must be followed by
	 * notifyDataSetChanged or a new adapter.
	 */
	class SearchHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return reversedata.size();
		}

		@Override
		public Object getItem(int position) {
			return reversedata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(
						CommonLessonSearch_Activity.this).inflate(
						R.layout.item_searchhistory, null);
			}
			TextView searchhistory_text = (TextView) convertView
					.findViewById(R.id.searchhistory_text);// 内容
			ImageView searchhistory_img = (ImageView) convertView
					.findViewById(R.id.searchhistory_img);// 图标
			searchhistory_text.setText(reversedata.get(position));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Moves the tapped entry to the newest position in the stored history before
					// searching with it.
					againSave(reversedata.get(position));
					keywords = reversedata.get(position);
					RefreshCommonLessonAsyncTask();
				}
			});

			searchhistory_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// delete rewrites preferences and rebuilds the list through initData, so the
					// row disappears on the next layout.
					delete(reversedata.get(position));
				}
			});
			return convertView;
		}
	}

	// 点击搜索按钮
	private void RefreshCommonLessonAsyncTask() {
		// Set before the task is built, because its constructor reads isRefresh to decide whether
		// to empty dataList.
		isRefresh = true;
		page = 1;// 点击搜索页面设置成‘1’
		collapseSoftInputMethod();
		new CommonLessonAsyncTask().executeOnExecutor(Constants.exec);
	}

	private void LoadMoreCommonLessonAsyncTask() {
		isRefresh = false;
		// Increments before the request. If it fails, onPostExecute decrements again, so the next
		// scroll asks for the same page.
		page = page + 1;
		new CommonLessonAsyncTask().executeOnExecutor(Constants.exec);
	}

	/**
	 * Sets up the history panel from preferences. An empty stored string shows the no-content
	 * note; anything else shows the list with a fresh adapter. Callers must clear reversedata
	 * first, because the loop appends to it.
	 */
	private void initData() {
		String sDate = getSharedPreferences("search_history", 0).getString(
				"history", "");
		if (TextUtils.isEmpty(sDate)) {
			searchhistory_ly.setVisibility(View.GONE);
			searchhistory_note_noinfo.setVisibility(View.VISIBLE);
			searchhistory_note_noinfo.setText(getResources().getString(
					R.string.found_no_content));
			notifiAuto();
		} else {
			searchhistory_ly.setVisibility(View.VISIBLE);
			searchhistory_note_noinfo.setVisibility(View.GONE);
			String[] history_data = sDate.split(",");
			reverseHistory(history_data);
			for (int i = 0; i < history_data.length; i++) {
				reversedata.add(history_data[i]);
			}
			notifiAuto();
			historyAdapter = new SearchHistoryAdapter();
			search_listview.setAdapter(historyAdapter);
		}
	}

	/**
	 * Reverses in place by swapping ends toward the middle: ["a","b","c"] becomes ["c","b","a"]
	 * and the middle stays put. Length 0 or 1 leaves the array unchanged.
	 */
	private void reverseHistory(String[] data) {
		int j = data.length - 1;
		for (int i = 0; i < j; i++, j--) {
			String str = data[i];
			data[i] = data[j];
			data[j] = str;
		}
	}

	// 保存数据
	public void save() {
		// Each entry is stored with a trailing comma. Adding a leading comma lets ",text," match
		// only whole entries. With old "b,ab," and text "b", ",b,ab," becomes ",ab,", then "ab,",
		// then "ab,b,": "b" moves to the end and "ab" is untouched.
		String text = edit_search.getText().toString().trim();
		SharedPreferences mysp = getSharedPreferences("search_history", 0);
		String old_text = mysp.getString("history", "");
		if (("," + old_text).contains("," + text + ",")) {
			old_text = ("," + old_text).replace("," + text + ",", ",").substring(1);
		}
		StringBuilder builder = new StringBuilder(old_text);
		builder.append(text + ",");
		SharedPreferences.Editor myeditor = mysp.edit();
		myeditor.putString("history", builder.toString().trim());
		myeditor.commit();
	}

	// 重新刷新历史
	private void againSave(String againString) {
		SharedPreferences mysp = getSharedPreferences("search_history", 0);
		String old_text = mysp.getString("history", "");
		// Same whole-entry removal as save, done without a contains check: when nothing matches,
		// replace changes nothing and substring(1) simply removes the added comma.
		old_text = ("," + old_text).replace("," + againString + ",", ",").substring(1);
		StringBuilder builder = new StringBuilder(old_text);
		builder.append(againString + ",");
		SharedPreferences.Editor myeditor = mysp.edit();
		myeditor.putString("history", builder.toString().trim());
		myeditor.commit();
	}

	// 删除记录
	public void delete(String deleteString) {
		SharedPreferences mysp = getSharedPreferences("search_history", 0);
		String old_text = mysp.getString("history", "");
		// Removes the entry without appending it again. Deleting "a" from "a," gives ",a," then
		// "," and stores "".
		old_text = ("," + old_text).replace("," + deleteString + ",", ",").substring(1);
		StringBuilder builder = new StringBuilder(old_text);
		SharedPreferences.Editor myeditor = mysp.edit();
		myeditor.putString("history", builder.toString().trim());
		myeditor.commit();
		reversedata.clear();
		// initData appends to reversedata without clearing it, so it is emptied here first.
		initData();
	}

	// 清空记录
	public void cleanHistory() {
		SharedPreferences sp = getSharedPreferences("search_history", 0);
		SharedPreferences.Editor editor = sp.edit();
		// Clears every key in the "search_history" file, "history" included, so initData then
		// reads an empty string and shows the note.
		editor.clear();
		editor.commit();
		Toast.makeText(CommonLessonSearch_Activity.this,
				getResources().getString(R.string.clear_success),
				Toast.LENGTH_SHORT).show();
		initData();
	}

	/**
	 * 课程搜索适配器
	 */
	class CommonLessonAdapter extends BaseAdapter {

		/**
		 * The same course placeholder shows while loading, for an empty URI and on failure.
		 * RGB_565 and in-sample scaling keep decoded thumbnails small, with memory and disk
		 * caching on.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.my_course_def)
				.showImageForEmptyUri(R.drawable.my_course_def)
				.showImageOnFail(R.drawable.my_course_def)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader imageLoader = ImageLoader.getInstance();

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
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(
						CommonLessonSearch_Activity.this).inflate(
						R.layout.item_commonlesson_one_item, null);
			}

			ImageView my_commonlesson_img_item = (ImageView) convertView
					.findViewById(R.id.boutique_course_img);
			TextView my_commonlesson_name_item = (TextView) convertView
					.findViewById(R.id.boutique_course_name);
			TextView boutique_school_name = (TextView) convertView
					.findViewById(R.id.boutique_school_name);

			TextView common_lesson_price = (TextView) convertView
					.findViewById(R.id.common_lesson_price);

			HashMap<String, String> hashMap = dataList.get(position);
			final String schoolName = hashMap.get("schoolName");
			final String title = hashMap.get("title");
			final String pic = hashMap.get("pic");
			String price = hashMap.get("price");
			final String treeid = hashMap.get("treeid");

			imageLoader.displayImage(pic, my_commonlesson_img_item, options);
			// Every map comes from the task, where getString throws when a key is missing and the
			// whole page fails, so title and schoolName are present here.
			my_commonlesson_name_item.setText(title.trim());
			boutique_school_name.setText("  " + schoolName.trim());
			// When PublicUtils.IsEmpty reports the price as empty, the green free label is shown;
			// otherwise the price is shown in red after a yuan sign.
			if (PublicUtils.IsEmpty(price)) {
				common_lesson_price.setText(getResources().getString(
						R.string.free));
				common_lesson_price.setTextColor(getResources().getColor(
						R.color.font_green));
			} else {
				common_lesson_price.setText("¥ " + price);
				common_lesson_price.setTextColor(getResources().getColor(
						R.color.font_red));
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转至点播播放
					Intent intent_online = new Intent(
							CommonLessonSearch_Activity.this,
							VideoViewPlayingActivity.class);
					intent_online.putExtra("flag", "online");
					intent_online.putExtra("treeid", treeid);
					intent_online.putExtra("tree_name", title);
					intent_online.putExtra("pic", pic);
					intent_online.putExtra("publicCourse", "1");
					// Opens the player in online mode for this course's treeid, with title and
					// cover, and marks it as a public course; the request code is 1.
					startActivityForResult(intent_online, 1);
				}
			});

			return convertView;
		}
	}

	/**
	 * Takes no parameters. It reads page, keywords and isRefresh from the activity when it runs,
	 * so these must be set before executeOnExecutor.
	 */
	private class CommonLessonAsyncTask extends
			AsyncTask<String, Integer, Boolean> {

		private String msg = "";
		private ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();

		public CommonLessonAsyncTask() {
			// Runs on the UI thread before the background work. For a new search it empties the
			// list now, but the grid is not notified until onPostExecute.
			if (isRefresh && dataList.size() != 0) {
				dataList.clear();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// 判断是否是刷新操作
			if (isRefresh) {
				// Triggers onProgressUpdate on the UI thread to show the loading layout, for new
				// searches only.
				publishProgress(1);
			}
			boolean flag = false;

			try {
				// The page and user credentials come from fields and PublicUtils. The keyword is
				// URL-encoded as UTF-8 so spaces and non-ASCII text survive the query string.
				String jsonString = new CCM_File_down_up()
						.read_Json_NoThread("https://courses.example/Mobile/Index/searchCourserAction?"
								+ "mid="
								+ String.valueOf(pu.getUid()) + "&"
								+ "oauth_token=" + pu.getOauth_token() + "&"
								+ "publicCourse=1" + "&" + "page=" + page + "&"
								+ "oauth_token_secret="
								+ pu.getOauth_token_secret() + "&"
								+ "deviceId=" + pu.getImeiNum() + "&"
								+ "keywords=" + URLEncoder.encode(keywords, "UTF-8"));
				if (!TextUtils.isEmpty(jsonString)) {
					// The body is decoded with Decrypt_Utils and a fixed key before it is parsed
					// as JSON.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonString);
					JSONObject json = new JSONObject(jsonStr);
					String code = json.getString("code");
					if (json.has("totalPage")) {
						totalpage = json.getInt("totalPage");
					}

					msg = json.getString("msg");
					// Only code "1000" yields items. Any other parsed response still returns true
					// with an empty resultList, so a new search then shows the no-content note.
					if (code.equals("1000")) {
						if (json.has("data")) {
							String data = json.getString("data");
							JSONArray array = new JSONArray(data);
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = array.getJSONObject(i);
								String schoolName = jsonObject
										.getString("schoolName");
								String subtitle = jsonObject
										.getString("subtitle");
								String title = jsonObject.getString("title");
								String pic = jsonObject.getString("pic");
								String treeid = jsonObject.getString("treeid");
								String price = jsonObject.getString("price");

								hashMap.put("schoolName", schoolName);
								hashMap.put("price", price);
								hashMap.put("subtitle", subtitle);
								hashMap.put("pic", pic);
								hashMap.put("treeid", treeid);
								hashMap.put("title", title);
								resultList.add(hashMap);
							}
						}
					}
					// True once a non-empty body has parsed. An empty body leaves false, and any
					// exception sets false while keeping whatever msg was already read.
					flag = true;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			jiazai_layout.setVisibility(View.VISIBLE);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view updates when the activity is already closing.
			if (!isFinishing()) {
				jiazai_layout.setVisibility(View.GONE);
				if (result) {
					setSearchViewGone();
					if (isRefresh) {
						dataList.clear();
					}
					dataList.addAll(resultList);
					commonLessonAdapter.notifyDataSetChanged();
					pullRefresh.onPullUpRefreshComplete();
					// 总页数由服务器返回
					if (totalpage == page) {
						pullRefresh.setHasMoreData(false);
					} else {
						pullRefresh.setHasMoreData(true);
					}

					/*
					 * 设置显示数据
					 */
					if (dataList.size() == 0) {
						searchhistory_note_noinfo.setVisibility(View.VISIBLE);
						searchhistory_note_noinfo
								.setText(getResources().getString(
										R.string.found_no_content));
					} else {
						searchhistory_note_noinfo.setVisibility(View.GONE);
					}
				} else {
					// Undoes the increment made in LoadMoreCommonLessonAsyncTask; a failed new
					// search keeps page at 1.
					if (!isRefresh) {
						page = page - 1;
					}
					pullRefresh.onPullUpRefreshComplete();
					// A failed search brings the history panel back in place of results.
					setSearchViewVisibility();
					// msg is empty when the request failed before parsing, so a generic network
					// message is shown; otherwise the server's message is used.
					if (TextUtils.isEmpty(msg)) {
						Toast.makeText(CommonLessonSearch_Activity.this,
								getString(R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CommonLessonSearch_Activity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	// 返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen. The method returns true for every key code, so no key event
		// reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return true;
	}

	// baidu统计
	@Override
	public void onPause() {
		// Baidu StatService pause and resume calls are paired with the lifecycle so each visit to
		// this screen is counted as a session.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
}
