/*
 * Searches classes or courses by keyword, keeps a local search history, and shows paged results in
 * a pull-to-refresh list. History is stored as one comma-terminated string in SharedPreferences,
 * with the newest term last. It is read back, reversed into reversedata, and that single list
 * feeds both the history list and the autocomplete dropdown. A search sets keywords, resets page
 * and runs AllCourseAsyncTask, which reads searchType, page and keywords from the activity,
 * fetches and parses the response into string maps tagged "class" or "course", then replaces or
 * extends dataList for AllCourseAdapter on the main thread.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyListView;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllCourseSearch_Activity extends Activity {
	/**
	 * Read by AllCourseAsyncTask when it runs, so switching the type affects only the next search,
	 * not the results already shown.
	 */
	private boolean searchType = true; // true 查班级... false 查课程
	private ImageView backImage;
	private TextView selectType;
	private ImageView selectTypeimg;
	private AutoCompleteTextView edit_search;
	private TextView searchText;
	private LinearLayout jiazai_layout, searchhistory_note_noinfo;
	private LinearLayout typeLay;
	private TextView typeLay_class;
	private TextView typeLay_course;
	private RelativeLayout searchhistory_ly;
	private MyListView search_listview;
	private Button searchhistory_delete;
	private TextView searchhistory_noinfo;
	private ListView mlistView;
	private PublicUtils pu;
	private PullToRefreshListView pullRefresh;
	/**
	 * Page currently requested; reset to 1 by every new search and pull-down, raised by one per
	 * scroll load, and read both by the request and by onPostExecute to decide whether more pages
	 * remain.
	 */
	private int page = 1;
	/**
	 * Rows shown by AllCourseAdapter, each a string map tagged by its "type" key; a fresh search
	 * replaces the whole list object rather than clearing it.
	 */
	private ArrayList<HashMap<String, String>> dataList;
	private AllCourseAdapter allCourseAdapter;
	private SearchHistoryAdapter historyAdapter;
	/**
	 * History terms, newest first; the same list backs SearchHistoryAdapter and the autocomplete
	 * ArrayAdapter, so refilling it in place changes what both show.
	 */
	private ArrayList<String> reversedata;
	/**
	 * Term of the latest search; sent URL-encoded to the server and also used to highlight matches
	 * in class names.
	 */
	private String keywords;
	/**
	 * Page count from the last response, written on the task's worker thread.
	 */
	private int totalpage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allcoursesearch);
		pu = new PublicUtils(this);
		reversedata = new ArrayList<String>();
		dataList = new ArrayList<HashMap<String, String>>();
		// Views must be bound before listeners and data, since initData toggles the history views
		// and sets adapters on them.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		backImage = (ImageView) findViewById(R.id.backImage);
		selectType = (TextView) findViewById(R.id.selectType);
		selectTypeimg = (ImageView) findViewById(R.id.selectTypeimg);
		edit_search = (AutoCompleteTextView) findViewById(R.id.edit_search);
		searchText = (TextView) findViewById(R.id.searchText);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		typeLay = (LinearLayout) findViewById(R.id.typeLay);
		typeLay_class = (TextView) findViewById(R.id.typeLay_class);
		typeLay_course = (TextView) findViewById(R.id.typeLay_course);
		searchhistory_ly = (RelativeLayout) findViewById(R.id.searchhistory_ly);
		search_listview = (MyListView) findViewById(R.id.search_listview);
		searchhistory_delete = (Button) findViewById(R.id.searchhistory_delete);
		searchhistory_note_noinfo = (LinearLayout) findViewById(R.id.searchhistory_note_noinfo);
		searchhistory_noinfo = (TextView) findViewById(R.id.searchhistory_noinfo);
		pullRefresh = (PullToRefreshListView) findViewById(R.id.pullRefresh);
		mlistView = pullRefresh.getRefreshableView();
		// 滚动到底底自动开始加载更多
		pullRefresh.setScrollLoadEnabled(true);
		// 关闭上拉加载
		pullRefresh.setPullLoadEnabled(false);
		mlistView.setVerticalScrollBarEnabled(false);
		mlistView.setDivider(null);
		mlistView.setSelector(R.color.bg_gray);
		// The adapter reads the dataList field on every call, so it follows the list even after a
		// search swaps in a new one.
		allCourseAdapter = new AllCourseAdapter();
		mlistView.setAdapter(allCourseAdapter);
	}

	private void initListener() {
		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		selectType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				JudgeTypeView();
			}
		});
		typeLay_class.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing a type only relabels the selector and closes the dropdown; it doesn't
				// rerun the current search.
				searchType = true;
				selectType.setText(R.string.classs);
				SetTypeViewGone();
			}
		});
		typeLay_course.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchType = false;
				selectType.setText(R.string.courses);
				SetTypeViewGone();
			}
		});
		searchText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is ignored; otherwise the term is saved to
				// history before the search starts.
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
				// Only a truly empty field takes this branch, because any non-zero length fails
				// the second test; e.g. "  " goes to the else branch.
				if (TextUtils.isEmpty(s.toString().trim()) && s.length() == 0) {
					edit_search.setTextColor(getResources().getColor(
							R.color.font_gray));
					selectType.setTextColor(getResources().getColor(
							R.color.font_black));
					selectTypeimg
							.setBackgroundResource(R.drawable.triangle_dark);
					setSearchViewVisibility();
				} else {
					// Writing the filtered text back fires onTextChanged again with text that now
					// matches, so the rewrite stops after one round; e.g. "a,b" becomes "ab",
					// which keeps commas out of the comma-separated history.
					String editable = edit_search.getText().toString();
					String str = stringFilter(editable);
					if (!editable.equals(str)) {
						edit_search.setText(str);
					}
					edit_search.setTextColor(getResources().getColor(
							R.color.font_black));
					selectType.setTextColor(getResources().getColor(
							R.color.font_gray));
					selectTypeimg
							.setBackgroundResource(R.drawable.triangle_shallow);
					setSearchViewGone();
					// setSearchViewGone just made the results visible; this hides them again so
					// old results stay out of view while the user types.
					pullRefresh.setVisibility(View.INVISIBLE);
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

		edit_search.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Moves the picked term to the newest end of the history before searching with it.
				againSave((String) parent.getItemAtPosition(position));
				keywords = (String) parent.getItemAtPosition(position);
				RefreshCommonLessonAsyncTask();
			}
		});
		searchhistory_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cleanHistory();
			}
		});
		pullRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts from page 1 and re-enables scroll loading that
						// reaching the last page may have turned off.
						page = 1;
						pullRefresh.setScrollLoadEnabled(true);
						new AllCourseAsyncTask(false)
								.execute(new String[] { String.valueOf(page) });
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// More pages remain only while the last reported total exceeds the current
						// page; e.g. totalpage 3 and page 2 loads page 3, and at page 3 scroll
						// loading is switched off.
						if (totalpage > page) {
							page++;
							new AllCourseAsyncTask(true)
									.executeOnExecutor(
											Constants.exec,
											new String[] { String
													.valueOf(page) });
						} else {
							pullRefresh.setScrollLoadEnabled(false);
						}
					}
				});
	}

	/**
	 * 过滤特殊字符
	 */
	public String stringFilter(String str) throws PatternSyntaxException {
		// Removes each of / : * ? < > | , fullwidth comma, double quote, newline and tab wherever
		// they occur in the text.
		String regEx = "[/\\:*?<>|,，\"\n\t]"; // 要过滤掉的字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll(""); // 去掉特殊字符
	}

	// 显示或隐藏班级/课程类型选择框
	private void JudgeTypeView() {
		// Acts as a toggle: a visible dropdown closes with its exit animation, otherwise it slides
		// in.
		if (typeLay.getVisibility() == View.VISIBLE) {
			SetTypeViewGone();
		} else {
			Animation top_inan_imation = AnimationUtils.loadAnimation(this,
					R.anim.enter_dropdown);
			typeLay.startAnimation(top_inan_imation);
			typeLay.setVisibility(View.VISIBLE);
		}
	}

	private void SetTypeViewGone() {
		// The visibility guard keeps the exit animation from playing on an already hidden
		// dropdown, since both type options call this.
		if (typeLay.getVisibility() == View.VISIBLE) {
			Animation top_out_animation = AnimationUtils.loadAnimation(this,
					R.anim.exit_dropup);
			typeLay.startAnimation(top_out_animation);
			typeLay.setVisibility(View.GONE);
		}
	}

	private void notifiAuto() {
		// Rebuilds reversedata from stored history, newest first, and gives the autocomplete field
		// a new adapter over it; whatever the caller put in reversedata is cleared and refilled
		// with the same terms.
		SharedPreferences cihuitu = getSharedPreferences(
				"search_allcoursehistory", Context.MODE_PRIVATE);
		String history = cihuitu.getString("coursehistory", "");
		// Each stored term ends with a comma and split drops trailing empty pieces, so
		// "java,android," gives [java, android], while an empty store gives one empty element.
		String[] history_data = history.split(",");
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
	 * 隐藏软键盘
	 */
	public void collapseSoftInputMethod() {
		InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		methodManager.hideSoftInputFromWindow(edit_search.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void setSearchViewGone() {
		// Shows the result list and hides the history panel; the empty-state note is left as it
		// is.
		pullRefresh.setVisibility(View.VISIBLE);
		searchhistory_ly.setVisibility(View.GONE);
	}

	private void setSearchViewVisibility() {
		SharedPreferences cihuitu = getSharedPreferences(
				"search_allcoursehistory", Context.MODE_PRIVATE);
		String history = cihuitu.getString("coursehistory", "");
		String[] history_data = history.split(",");
		reverseHistory(history_data);
		reversedata.clear();
		for (int i = 0; i < history_data.length; i++) {
			reversedata.add(history_data[i]);
		}
		notifiAuto();
		// Either no terms or a leading empty term means there is nothing to list, so only the note
		// shows.
		if (reversedata.size() == 0) {
			searchhistory_note_noinfo.setVisibility(View.VISIBLE);
			searchhistory_ly.setVisibility(View.INVISIBLE);
			pullRefresh.setVisibility(View.INVISIBLE);
		} else if (TextUtils.isEmpty(reversedata.get(0))) {
			searchhistory_note_noinfo.setVisibility(View.VISIBLE);
			searchhistory_ly.setVisibility(View.INVISIBLE);
			pullRefresh.setVisibility(View.INVISIBLE);
		} else {
			// The history adapter is created lazily because initData skips it when history started
			// empty.
			if (historyAdapter != null) {
				historyAdapter.notifyDataSetChanged();
			} else {
				historyAdapter = new SearchHistoryAdapter();
				search_listview.setAdapter(historyAdapter);
			}

			searchhistory_note_noinfo.setVisibility(View.GONE);
			searchhistory_ly.setVisibility(View.VISIBLE);
			pullRefresh.setVisibility(View.INVISIBLE);
		}
	}

	private void RefreshCommonLessonAsyncTask() {
		// A new search always starts at page 1 and hides the keyboard; the task takes no arguments
		// and reads page, keywords and searchType from the activity.
		page = 1;
		collapseSoftInputMethod();
		new AllCourseAsyncTask(false).executeOnExecutor(Constants.exec);
	}

	// 初始化数据，加载搜索记录
	private void initData() {
		SharedPreferences cihuitu = getSharedPreferences(
				"search_allcoursehistory", Context.MODE_PRIVATE);
		String history = cihuitu.getString("coursehistory", "");
		// With nothing stored, the history list gets no adapter here; setSearchViewVisibility
		// creates it later when terms exist.
		if (TextUtils.isEmpty(history)) {
			searchhistory_ly.setVisibility(View.GONE);
			searchhistory_note_noinfo.setVisibility(View.VISIBLE);
			searchhistory_noinfo.setText(getResources().getString(
					R.string.no_search_history));
			notifiAuto();
		} else {
			searchhistory_ly.setVisibility(View.VISIBLE);
			searchhistory_note_noinfo.setVisibility(View.GONE);
			String[] history_data = history.split(",");
			reverseHistory(history_data);
			for (int i = 0; i < history_data.length; i++) {
				reversedata.add(history_data[i]);
			}
			// notifiAuto clears and refills reversedata, so it ends with each stored term once
			// whether or not the caller cleared it first.
			notifiAuto();
			historyAdapter = new SearchHistoryAdapter();
			search_listview.setAdapter(historyAdapter);
		}
	}

	private void reverseHistory(String[] data) {
		// Reverses in place by swapping from both ends, turning oldest-first storage into
		// newest-first; arrays of 0 or 1 items stay unchanged.
		for (int i = 0, j = data.length - 1; i < j; i++, j--) {
			String temp = data[i];
			data[i] = data[j];
			data[j] = temp;
		}
	}

	// 保存搜索词
	public void save() {
		// Reads the search box itself; from the search button this is the same trimmed text
		// already stored in keywords.
		String text = edit_search.getText().toString().trim();
		SharedPreferences mysp = getSharedPreferences("search_allcoursehistory",
				Context.MODE_PRIVATE);
		String old_text = mysp.getString("coursehistory", "");
		// 前面补逗号，只匹配完整的搜索词
		if (("," + old_text).contains("," + text + ",")) {
			// E.g. old "java,android," and text "java": ",java,android," becomes ",android,",
			// substring(1) drops the added comma, and appending gives "android,java,", so a
			// repeated term moves to the newest end instead of appearing twice.
			old_text = ("," + old_text).replace("," + text + ",", ",").substring(1);
		}
		StringBuilder builder = new StringBuilder(old_text);
		builder.append(text + ",");
		SharedPreferences.Editor myeditor = mysp.edit();
		// trim leaves the trailing comma, which every entry keeps as its terminator.
		myeditor.putString("coursehistory", builder.toString().trim());
		myeditor.commit();
	}

	// 再次保存搜索词到头部
	private void againSave(String againString) {
		SharedPreferences mysp = getSharedPreferences("search_allcoursehistory",
				Context.MODE_PRIVATE);
		String old_text = mysp.getString("coursehistory", "");
		// Same removal as save but without the check; when the term is absent, replace changes
		// nothing and substring(1) just drops the prepended comma.
		old_text = ("," + old_text).replace("," + againString + ",", ",").substring(1);
		StringBuilder builder = new StringBuilder(old_text);
		builder.append(againString + ",");
		SharedPreferences.Editor myeditor = mysp.edit();
		myeditor.putString("coursehistory", builder.toString().trim());
		myeditor.commit();
	}

	// 删除某条搜索词
	public void delete(String deleteString) {
		SharedPreferences mysp = getSharedPreferences("search_allcoursehistory",
				Context.MODE_PRIVATE);
		String old_text = mysp.getString("coursehistory", "");
		// Removes the term without re-adding it; e.g. deleting "java" from "android,java," leaves
		// "android,".
		old_text = ("," + old_text).replace("," + deleteString + ",", ",").substring(1);
		StringBuilder builder = new StringBuilder(old_text);
		SharedPreferences.Editor myeditor = mysp.edit();
		myeditor.putString("coursehistory", builder.toString().trim());
		myeditor.commit();
		// 删除完数据之后清空原先数据并重新读取
		reversedata.clear();
		initData();
	}

	// 清除搜索词
	public void cleanHistory() {
		SharedPreferences sp = getSharedPreferences("search_allcoursehistory",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// clear wipes every key in this preferences file, not only the history string.
		editor.clear();
		editor.commit();
		Toast.makeText(this,
				getResources().getString(R.string.clear_success),
				Toast.LENGTH_SHORT).show();
		// 清空数据之后清空原先数据并重新读取
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Every key press is reported as handled, so apart from back, which finishes the activity,
		// keys get no default handling here.
		return true;
	}

	@Override
	public void onPause() {
		// Usage statistics are reported around pause and resume.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	/**
	 * Lists reversedata rows, each tappable to search again or deletable through its icon.
	 */
	class SearchHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads reversedata directly, so the count follows every in-place refill of that
			// shared list.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AllCourseSearch_Activity.this).inflate(R.layout.item_searchhistory, null);
			}
			TextView searchhistory_text = (TextView) convertView.findViewById(R.id.searchhistory_text);
			ImageView searchhistory_img = (ImageView) convertView.findViewById(R.id.searchhistory_img);
			searchhistory_text.setText(reversedata.get(position));
			convertView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping a row moves its term to the newest end of history and
							// searches it again.
							againSave(reversedata.get(position));
							keywords = reversedata.get(position);
							RefreshCommonLessonAsyncTask();
						}
					});
			searchhistory_img.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// delete rebuilds reversedata through initData, so the history list is
							// refreshed from storage after the removal.
							delete(reversedata.get(position));
						}
					});
			return convertView;
		}

	}

	/**
	 * Renders dataList rows with one of two layouts chosen from each row's type tag.
	 */
	class AllCourseAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * View type codes for class and course rows; with getViewTypeCount returning 2, a recycled
		 * view is only reused for a row of the same kind.
		 */
		private final int TYPE_1 = 0;
		private final int TYPE_2 = 1;
		private ImageLoader imageLoader = ImageLoader.getInstance();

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

		@Override
		public int getItemViewType(int position) {
			// Rows the task tagged "class" use the class layout; anything else uses the course
			// layout.
			HashMap<String, String> tempHash = dataList.get(position);
			String type = (String) tempHash.get("type");
			if (type.equals("class")) {
				return TYPE_1;
			} else {
				return TYPE_2;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final HashMap<String, String> tempHash = dataList.get(position);
			int type = getItemViewType(position);
			// A recycled view already has the layout for this type, so inflation only happens for
			// new views.
			if (convertView == null) {
				inflater = LayoutInflater.from(AllCourseSearch_Activity.this);
				switch (type) {
				case TYPE_1:
					convertView = inflater.inflate(R.layout.class_item_layout, parent ,false);
					break;
				case TYPE_2:
					convertView = inflater.inflate(R.layout.item_course,parent,false);
					break;
				}
			}
			switch (type) {
			case TYPE_1:
				ImageView class_img = (ImageView) convertView.findViewById(R.id.class_img);
				TextView class_name_text = (TextView) convertView.findViewById(R.id.class_name_text);
				TextView class_create_tx = (TextView) convertView.findViewById(R.id.class_create_text);
				TextView class_numm_tx = (TextView) convertView.findViewById(R.id.class_numm_tx);
				TextView class_professional_text = (TextView) convertView.findViewById(R.id.class_professional_text);
				// ownerId 创建者ID
				// createName 创建者名称
				// memberNum 成员数量
				final String classId = tempHash.get("classId").trim();
				String logo = tempHash.get("logo").trim();
				String className = tempHash.get("className").trim();
				String ownerId = tempHash.get("ownerId").trim();
				String memberNum = tempHash.get("memberNum").trim();
				String createName = tempHash.get("createName").trim();
				final String categoryName = tempHash.get("categoryName").trim();
				imageLoader.displayImage(logo, class_img, ImageLoaderOptions.classRoundOptions);
				class_name_text.setText(className);
				ForegroundColorSpan class_name_span = new ForegroundColorSpan(getResources().getColor(R.color.font_blue));
				SpannableStringBuilder class_name_builder = new SpannableStringBuilder(
						className);
				// Highlights the first case-sensitive occurrence of the search term; e.g.
				// className "Java Basics" with keywords "Bas" gives index 5 and colours characters
				// 5 to 8, end exclusive.
				int class_index = className.indexOf(keywords);
				if (class_index != -1) {
					class_name_builder.setSpan(class_name_span, class_index, class_index + keywords.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					class_name_text.setText(class_name_builder);
				} else {
					class_name_text.setText(className);
				}
				class_professional_text.setText(categoryName);
				// A creator name that is empty or the literal text "null" shows the no-admin label
				// instead.
				if (TextUtils.isEmpty(createName) || TextUtils.equals(createName, "null")) {
					class_create_tx.setText(getResources().getString(R.string.no_admin));
				} else {
					class_create_tx.setText(getResources().getString(R.string.create_user) + createName);
				}
				class_numm_tx.setText(memberNum + "人");
				convertView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(AllCourseSearch_Activity.this,Class_Particulars_Activity.class);
								intent.putExtra("classId", classId);
								intent.putExtra("myClassState", "1");
								startActivity(intent);
							}
						});
				break;
			case TYPE_2:
				ImageView course_img = (ImageView) convertView
						.findViewById(R.id.course_img);
				TextView course_name_text = (TextView) convertView
						.findViewById(R.id.course_name_text);
				TextView teacher_name_text =  (TextView) convertView.findViewById(R.id.teacher_name);
				TextView study_money = (TextView) convertView
						.findViewById(R.id.study_money);
				TextView study_time = (TextView) convertView.findViewById(R.id.study_time);
				final String lessonNum = tempHash.get("lessonNum").trim();
				String subtitle = tempHash.get("subtitle").trim();
				final String title = tempHash.get("title").trim();
				final String treeid = tempHash.get("treeid").trim();
				String courseId = tempHash.get("courseId").trim();
				final String publicCourse = tempHash.get("publicCourse").trim();
				final String pic = tempHash.get("pic").trim();
				String shareurl = tempHash.get("shareurl").trim();
				String studyNum = tempHash.get("studyNum").trim();
				String timeLength = tempHash.get("timeLength").trim();
				String price = tempHash.get("price").trim();
				imageLoader.displayImage(pic, course_img, ImageLoaderOptions.courseOptions);
				course_name_text.setText(title);
				// Prices that PublicUtils.IsEmpty accepts display as free in green; others get the
				// currency symbol prefix in red.
				if (PublicUtils.IsEmpty(price)) { // 免费
					study_money.setText(R.string.free);
					study_money.setTextColor(getResources().getColor(R.color.font_green));
				} else {
					study_money.setText(getResources().getString(R.string.money_symbol) + price);
					study_money.setTextColor(getResources().getColor(R.color.font_red));
				}
				// Shows the lesson count followed by the hours label.
				study_time.setText(lessonNum + getResources().getString(R.string.course_hours));
				convertView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Course rows open the player with the tree id, title, picture and
								// public flag taken from this row.
								Intent intent = new Intent(AllCourseSearch_Activity.this, VideoViewPlayingActivity.class);
								intent.putExtra("flag", "online");
								intent.putExtra("treeid", treeid);
								intent.putExtra("tree_name", title);
								intent.putExtra("pic", pic);
								intent.putExtra("publicCourse", publicCourse);
								startActivity(intent);
							}
						});
				break;
			}
			return convertView;
		}
	}

	/**
	 * Fetches one page of search results off the main thread; a new instance is created for each
	 * run.
	 */
	private class AllCourseAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Server message, empty until the response supplies one; onPostExecute uses it to pick the
		 * failure toast.
		 */
		private String msg = "";
		/**
		 * Rows parsed by this run, handed to dataList only in onPostExecute on the main thread.
		 */
		ArrayList<HashMap<String, String>> tempData = new ArrayList<HashMap<String, String>>();
		/**
		 * True for scroll loads, which append and skip the loading overlay; false for fresh
		 * searches and pull-down, which replace the rows.
		 */
		private boolean isload_more = false;

		private AllCourseAsyncTask(boolean isload_more) {
			super();
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Progress 1 marks the start so onProgressUpdate can show the loading overlay on the
			// main thread.
			publishProgress(1);
			boolean flag = false;
			try {
				String jsonStrDes = "";
				// Class and course searches use different endpoints with 20 rows per page and the
				// same credentials from PublicUtils; course search also sends publicCourse=0.
				if (searchType) {
					jsonStrDes = new CCM_File_down_up()
							.read_Json_NoThread("https://api.example/Mobile/Index/searchClassAction?mid="
									+ String.valueOf(pu.getUid())
									+ "&oauth_token="
									+ pu.getOauth_token()
									+ "&page="
									+ page
									+ "&preNum="
									+ 20
									+ "&oauth_token_secret="
									+ pu.getOauth_token_secret()
									+ "&deviceId="
									+ pu.getImeiNum() + "&keywords="
									+ URLEncoder.encode(String.valueOf(keywords), "UTF-8"));
				} else {
					jsonStrDes = new CCM_File_down_up()
							.read_Json_NoThread("https://api.example/Mobile/Index/searchCourserAction?mid="
									+ String.valueOf(pu.getUid())
									+ "&oauth_token="
									+ pu.getOauth_token()
									+ "&publicCourse=0&page="
									+ page
									+ "&preNum="
									+ 20
									+ "&oauth_token_secret="
									+ pu.getOauth_token_secret()
									+ "&deviceId="
									+ pu.getImeiNum() + "&keywords="
									+ URLEncoder.encode(String.valueOf(keywords), "UTF-8"));
				}
				// An empty body leaves flag false, which onPostExecute treats as a failure with no
				// message and answers with the network toast.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The body is passed through Decrypt_Utils.decode before JSON parsing.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					JSONObject json = new JSONObject(jsonStr);
					String code = json.getString("code");
					// totalPage and msg are read before the code is checked; if either is missing
					// the exception lands in the catch and the run fails.
					totalpage = json.getInt("totalPage");
					msg = json.getString("msg");
					// Only code 1000 yields rows; any other code still counts as success, so the
					// screen shows no content and msg is not toasted.
					if (code.equals("1000")) {
						if (json.has("data")) {
							String data = json.getString("data");
							if (!TextUtils.isEmpty(data)) {
								JSONArray array = new JSONArray(data);
								if (searchType) {
									for (int i = 0; i < array.length(); i++) {
										HashMap<String, String> hashMap = new HashMap<String, String>();
										JSONObject jsonObject = array.getJSONObject(i);
										String classId = jsonObject.getString("classId");
										String className = jsonObject.getString("className");
										String logo = jsonObject.getString("logo");
										String ownerId = jsonObject.getString("ownerId");
										String memberNum = jsonObject.getString("memberNum");
										String createName = jsonObject.getString("createName");
										String categoryName = jsonObject.getString("categoryName");
										hashMap.put("type", "class");
										hashMap.put("classId", classId);
										hashMap.put("className", className);
										hashMap.put("logo", logo);
										hashMap.put("ownerId", ownerId);
										hashMap.put("memberNum", memberNum);
										hashMap.put("createName", createName);
										hashMap.put("categoryName", categoryName);
										tempData.add(hashMap);
									}
								} else {
									for (int i = 0; i < array.length(); i++) {
										HashMap<String, String> hashMap = new HashMap<String, String>();
										JSONObject jsonObject = array.getJSONObject(i);
										String lessonNum = jsonObject.getString("lessonNum");
										String subtitle = jsonObject.getString("subtitle");
										String title = jsonObject.getString("title");
										String treeid = jsonObject.getString("treeid");
										String courseId = jsonObject.getString("courseId");
										String publicCourse = jsonObject.getString("publicCourse");
										String pic = jsonObject.getString("pic");
										String shareurl = jsonObject.getString("shareurl");
										String studyNum = jsonObject.getString("studyNum");
										String timeLength = jsonObject.getString("timeLength");
										String price = jsonObject.getString("price");
										hashMap.put("type", "course");
										hashMap.put("lessonNum", lessonNum);
										hashMap.put("subtitle", subtitle);
										hashMap.put("title", title);
										hashMap.put("treeid", treeid);
										hashMap.put("courseId", courseId);
										hashMap.put("publicCourse", publicCourse);
										hashMap.put("pic", pic);
										hashMap.put("shareurl", shareurl);
										hashMap.put("studyNum", studyNum);
										hashMap.put("timeLength", timeLength);
										hashMap.put("price", price);
										tempData.add(hashMap);
									}
								}
							}
						}
					}
					flag = true;
				}
			} catch (Exception e) {
				// Any network or parse exception fails the run; msg keeps whatever was read before
				// the throw, so the toast may still show the server message.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The overlay appears only for fresh searches, not scroll loads.
			if (values[0] == 1 && !isload_more) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view work once the activity is finishing.
			if (!AllCourseSearch_Activity.this.isFinishing()) {
				if (isload_more) {
					for (int i = 0; i < tempData.size(); i++) {
						dataList.add(tempData.get(i));
					}
				} else {
					// A fresh search swaps in the new list object; since the adapter reads the
					// field, notifyDataSetChanged shows the new rows.
					dataList = tempData;
				}
				// E.g. with totalpage 3, page 3 reports no more data, while page 1 or 2 reports
				// more.
				if (page == totalpage) {
					pullRefresh.setHasMoreData(false);
				} else {
					pullRefresh.setHasMoreData(true);
				}
				jiazai_layout.setVisibility(View.GONE);
				// Both refresh indicators are ended because either gesture may have started this
				// run.
				pullRefresh.onPullDownRefreshComplete();
				pullRefresh.onPullUpRefreshComplete();
				if (result) {
					setSearchViewGone();
					allCourseAdapter.notifyDataSetChanged();
					// An empty result hides the list and reuses the history note to show the
					// no-content text.
					if (dataList.size() == 0) {
						pullRefresh.setVisibility(View.INVISIBLE);
						searchhistory_note_noinfo.setVisibility(View.VISIBLE);
						searchhistory_noinfo.setText(getResources().getString(R.string.found_no_content));
					} else {
						pullRefresh.setVisibility(View.VISIBLE);
						searchhistory_note_noinfo.setVisibility(View.GONE);
					}
				} else {
					// On failure the history panel returns, and the toast shows the server message
					// or, when none was read, the network-unavailable text.
					setSearchViewVisibility();
					if (TextUtils.isEmpty(msg)) {
						Toast.makeText(AllCourseSearch_Activity.this, getString(R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AllCourseSearch_Activity.this, msg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}
}
