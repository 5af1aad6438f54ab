/*
 * Searches classes by keyword against a remote service and keeps the user's past search terms as
 * one comma-joined string in shared preferences. A term submitted from the search button, a
 * suggestion or a history row is stored, page is reset to 1 and an AllClassAsynctask is started.
 * The task reads the page and keywords fields, fetches, decodes and parses the response off the UI
 * thread, then on the UI thread replaces or extends dataList, which AllClassAdapter renders with
 * the keyword highlighted. Stored history is split and reversed into reversedata, newest first,
 * which feeds both the suggestion dropdown and SearchHistoryAdapter.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.coder.kzxt.pullrefresh.PullToRefreshBase.OnRefreshListener;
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

public class AllClassSearch_Activity extends Activity {
	
	private ImageView backImage;
	private TextView searchText;
	private AutoCompleteTextView edit_search;
	private LinearLayout jiazai_layout;
	private LinearLayout typeLay;
	private MyListView search_listview;
	private RelativeLayout searchhistory_ly;
	private LinearLayout searchhistory_note_noinfo;
	private TextView searchhistory_noinfo;
	private Button searchhistory_delete;
	
	/**
	 * Past terms, newest first, read live by SearchHistoryAdapter and handed to the suggestion
	 * ArrayAdapter; it is cleared and refilled in place and never reassigned.
	 */
	private ArrayList<String> reversedata;
	private SearchHistoryAdapter historyAdapter;
	private AllClassAdapter AllClassAdapter;
	private PullToRefreshListView pullRefresh;
	private ListView mlistView;

	/**
	 * Page sent with the next request; set to 1 for every new search or pull-down and raised by
	 * one only on a scroll load while totalpage is larger.
	 */
	private int page=1;
	private PublicUtils pu;
	/**
	 * Last submitted term; the background task URL-encodes it into the request and AllClassAdapter
	 * highlights it, so it must be set before a task starts.
	 */
	private String keywords;
	/**
	 * Rows shown by AllClassAdapter; a fresh search swaps in the task's own list, while a scroll
	 * load appends to it.
	 */
	private ArrayList<HashMap<String, String>> dataList;
	/**
	 * Written from the response's totalPage on the background thread and compared with page to
	 * decide whether more pages exist.
	 */
	private int totalpage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allclasssearch);
		pu=new PublicUtils(this);
		reversedata = new ArrayList<String>();
		dataList = new ArrayList<HashMap<String,String>>();
		
		// Views must be bound before the listeners and initData touch them.
		initView();
		initListener();
		initData();
	}
	
	private void initView() {
		backImage=(ImageView) findViewById(R.id.backImage);
		edit_search = (AutoCompleteTextView) findViewById(R.id.edit_search);
		searchText = (TextView) findViewById(R.id.searchText);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		typeLay = (LinearLayout) findViewById(R.id.typeLay);
		
		searchhistory_ly = (RelativeLayout) findViewById(R.id.searchhistory_ly);
		search_listview = (MyListView) findViewById(R.id.search_listview);
		searchhistory_delete = (Button) findViewById(R.id.searchhistory_delete);
		searchhistory_note_noinfo = (LinearLayout) findViewById(R.id.searchhistory_note_noinfo);
		searchhistory_noinfo = (TextView) findViewById(R.id.searchhistory_noinfo);
		
		pullRefresh = (PullToRefreshListView) findViewById(R.id.pullRefresh);
		mlistView = pullRefresh.getRefreshableView();
		// More results load when the list is scrolled to its end, not through a pull-up gesture.
		pullRefresh.setScrollLoadEnabled(true);
		pullRefresh.setPullLoadEnabled(false);
		mlistView.setVerticalScrollBarEnabled(false);
		mlistView.setDivider(null);
		mlistView.setSelector(R.color.bg_gray);
		AllClassAdapter = new AllClassAdapter();
		mlistView.setAdapter(AllClassAdapter);
	}
	
	private void initListener(){
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		searchText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is trimmed, so blank or whitespace-only input neither saves history nor
				// searches.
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
				// Because length must be zero, only truly empty text lands here; " " trims to
				// empty but has length 1, so it takes the else branch.
				if (TextUtils.isEmpty(s.toString().trim()) && s.length() == 0) {// 当搜索条件为空或者长度为0
					edit_search.setTextColor(getResources().getColor(R.color.font_gray));
					setSearchViewVisibility();
				} else {
					// Setting the filtered text fires this listener again; the second pass finds
					// the text unchanged, so the recursion stops after one round.
					String editable = edit_search.getText().toString();
					String str = stringFilter(editable);
					if (!editable.equals(str)) {
						edit_search.setText(str);
					}
					edit_search.setTextColor(getResources().getColor(R.color.font_black));
					setSearchViewGone();
					// While typing, both the history panel and the results list are hidden until a
					// search runs.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position refers to the filtered suggestion list
				String item = (String) parent.getItemAtPosition(position);
				// Moving the picked term to the end of the stored string makes it first after
				// reversal.
				againSave(item);
				keywords = item;
				RefreshCommonLessonAsyncTask();
			}
		});
		searchhistory_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanHistory();
			}
		});
		
		pullRefresh.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down reloads page 1 for the current keywords and replaces the list; it
				// starts the task with execute rather than Constants.exec.
				page = 1;
				pullRefresh.setScrollLoadEnabled(true);
				AllClassAsynctask asyn = new AllClassAsynctask(false);
				asyn.execute(new String[] { String.valueOf(page) });
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With totalpage 3 and page 2, page 3 is fetched and appended; once page reaches
				// 3, scroll loading is switched off.
				if(totalpage>page){
					page++;
					AllClassAsynctask asyn = new AllClassAsynctask(true);
					asyn.executeOnExecutor(Constants.exec, String.valueOf(page));
				}else{
					pullRefresh.setScrollLoadEnabled(false);
				}
			}
		});
	}
	
	/**
	 * Removes slash, colon, asterisk, question mark, angle brackets, pipe, ASCII and full-width
	 * commas, double quote, newline and tab; dropping commas keeps a typed term from splitting the
	 * comma-joined history, e.g. "a,b" becomes "ab".
	 */
	public String stringFilter(String str) throws PatternSyntaxException {
		String regEx = "[/\\:*?<>|,\uff0c\"\n\t]"; // 要过滤掉的字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

	/**
	 * Rebuilds reversedata from storage and binds a new suggestion adapter to the search box.
	 */
	private void notifiAuto() {
		SharedPreferences mysp = getSharedPreferences(
				"search_allclasshistory", Context.MODE_PRIVATE);
		String history = mysp.getString("classhistory", "");
		// A stored "java,android," splits to [java, android] because trailing empty strings are
		// dropped; an empty stored string yields one empty element.
		String[] history_data = history.split(",");
		// 顺序反转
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
	 * Hides the keyboard so the results list is not covered after a search.
	 */
	public void collapseSoftInputMethod() {
		InputMethodManager inputMethodManager=(InputMethodManager)
		getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputMethodManager.hideSoftInputFromWindow(edit_search.getWindowToken(), 
	      	InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Shows the results list and removes the history panel from layout.
	 */
	private void setSearchViewGone(){
		pullRefresh.setVisibility(View.VISIBLE);
		searchhistory_ly.setVisibility(View.GONE);
	}
	/**
	 * 显示搜索历史和搜索提示
	 */
	private void setSearchViewVisibility() {
		SharedPreferences mysp = getSharedPreferences("search_allclasshistory", Context.MODE_PRIVATE);
		String history = mysp.getString("classhistory", "");
		String[] history_data = history.split(",");
		// 顺序反转
		reverseHistory(history_data);
		reversedata.clear();
		for (int i = 0; i < history_data.length; i++) {
			reversedata.add(history_data[i]);
		}
		// notifiAuto loads the same string again and also rebinds the suggestion list.
		notifiAuto();
		if (reversedata.size() == 0) {
			searchhistory_note_noinfo.setVisibility(View.VISIBLE);
			searchhistory_ly.setVisibility(View.INVISIBLE);
			pullRefresh.setVisibility(View.INVISIBLE);
		} else if (TextUtils.isEmpty(reversedata.get(0))) {
			searchhistory_note_noinfo.setVisibility(View.VISIBLE);
			searchhistory_ly.setVisibility(View.INVISIBLE);
			pullRefresh.setVisibility(View.INVISIBLE);
		} else {
			// The adapter reads reversedata directly, so after the first creation a change notice
			// is enough.
			if(historyAdapter != null){
				historyAdapter.notifyDataSetChanged();
			}else{
				historyAdapter = new SearchHistoryAdapter();
				search_listview.setAdapter(historyAdapter);
			}
			searchhistory_note_noinfo.setVisibility(View.GONE);
			searchhistory_ly.setVisibility(View.VISIBLE);
			pullRefresh.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Starts a fresh, non-appending search; no parameters are passed because the task reads page
	 * and keywords from the fields.
	 */
	private void RefreshCommonLessonAsyncTask(){
		page = 1;
		collapseSoftInputMethod();
		AllClassAsynctask asyn = new AllClassAsynctask(false);
		asyn.executeOnExecutor(Constants.exec, new String[] {});
	}

	private void initData() {
		SharedPreferences mysp = getSharedPreferences(
				"search_allclasshistory", Context.MODE_PRIVATE);
		String history = mysp.getString("classhistory", "");
		// getString defaults to "", so an empty string means no stored history.
		if (history == null || history.equals("")) {
			searchhistory_ly.setVisibility(View.GONE);
			searchhistory_note_noinfo.setVisibility(View.VISIBLE);
			searchhistory_noinfo.setText(getResources().getString(R.string.no_search_history));
			// The suggestion adapter is bound even when there is no history.
			notifiAuto();
		} else {
			searchhistory_ly.setVisibility(View.VISIBLE);
			searchhistory_note_noinfo.setVisibility(View.GONE);
			String[] history_data = history.split(",");
			// 顺序反转
			reverseHistory(history_data);
			// Entries are appended without clearing; notifiAuto right after clears reversedata and
			// refills it from the same stored string.
			for (int i = 0; i < history_data.length; i++) {
				reversedata.add(history_data[i]);
			}
			notifiAuto();
			// A new history adapter is set every time initData runs.
			historyAdapter = new SearchHistoryAdapter();
			search_listview.setAdapter(historyAdapter);
		}
	}

	/**
	 * Swaps ends toward the middle in place: [a, b, c] becomes [c, b, a], putting the last-saved
	 * term first.
	 */
	private void reverseHistory(String[] data) {
		for (int i = 0, j = data.length - 1; i < j; i++, j--) {// 反转字符串数组
			String t = data[i];
			data[i] = data[j];
			data[j] = t;
		}
	}
	
	/**
	 * Stores the box text as the newest entry: with "java,android," saved, searching "java"
	 * removes "java," and appends it, giving "android,java,".
	 */
	public void save() {
		String text = edit_search.getText().toString().trim();
		SharedPreferences mysp = getSharedPreferences("search_allclasshistory",
				Context.MODE_PRIVATE);
		String old_text = mysp.getString("classhistory", "");
		if (old_text.contains(text + ",")) {
			old_text = old_text.replace(text + ",", "");
		}
		StringBuilder builder = new StringBuilder(old_text);
		builder.append(text + ",");
		SharedPreferences.Editor myeditor = mysp.edit();
		// trim only strips whitespace, so the trailing comma each entry carries is kept.
		myeditor.putString("classhistory", builder.toString().trim());
		myeditor.commit();
	}

	/**
	 * Same move-to-end as save, for a given term; replace does nothing when the term is not
	 * stored, so it is simply appended.
	 */
	private void againSave(String againString) {
		SharedPreferences mysp = getSharedPreferences("search_allclasshistory",
				Context.MODE_PRIVATE);
		String old_text = mysp.getString("classhistory", "");
		old_text = old_text.replace(againString + ",", "");
		StringBuilder builder = new StringBuilder(old_text);
		builder.append(againString + ",");
		SharedPreferences.Editor myeditor = mysp.edit();
		myeditor.putString("classhistory", builder.toString().trim());
		myeditor.commit();
	}

	/**
	 * Removes one "term," entry, e.g. "a,b,c," minus b gives "a,c,", then rebuilds the history
	 * list and its adapter.
	 */
	public void delete(String deleteString) {
		SharedPreferences mysp = getSharedPreferences("search_allclasshistory",
				Context.MODE_PRIVATE);
		String old_text = mysp.getString("classhistory", "");
		old_text = old_text.replace(deleteString + ",", "");
		StringBuilder builder = new StringBuilder(old_text);
		SharedPreferences.Editor myeditor = mysp.edit();
		myeditor.putString("classhistory", builder.toString().trim());
		myeditor.commit();
		reversedata.clear();
		initData();
	}

	/**
	 * Clears every key in this preferences file; initData then shows the no-history note.
	 */
	public void cleanHistory() {
		SharedPreferences sp = getSharedPreferences("search_allclasshistory",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();
		Toast.makeText(this, getResources().getString(R.string.clear_success), Toast.LENGTH_SHORT).show();
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}
	
	@Override
	public void onPause() {
		// The analytics pause and resume calls are paired across the two lifecycle methods.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	/**
	 * Shows reversedata rows; tapping a row searches that term again, tapping its image deletes it
	 * from storage.
	 */
	class SearchHistoryAdapter extends BaseAdapter{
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
		@SuppressLint("InflateParams") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AllClassSearch_Activity.this).inflate(R.layout.item_searchhistory, null);
			}
			TextView searchhistory_text = (TextView) convertView.findViewById(R.id.searchhistory_text);
			ImageView searchhistory_img = (ImageView) convertView.findViewById(R.id.searchhistory_img);
			searchhistory_text.setText(reversedata.get(position));
			
			// Listeners are set on each bind because recycled rows would otherwise keep the
			// position of the row they last showed.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					againSave(reversedata.get(position));
					keywords = reversedata.get(position);
					RefreshCommonLessonAsyncTask();
				}
			});
			
			searchhistory_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delete(reversedata.get(position));
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Reports two view types, but every row returns TYPE_1, so all rows share one layout and
	 * recycle freely.
	 */
	class AllClassAdapter extends BaseAdapter{
		private final int TYPE_1 = 0;
		private final int TYPE_2 = 1;
		private LayoutInflater inflater;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private AllClassAdapter() {
		}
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
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			return TYPE_1;
		}
		@SuppressLint("InflateParams") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final HashMap<String, String> tempHash = dataList.get(position);
			getItemViewType(position);
			if(convertView == null){
				inflater = LayoutInflater.from(AllClassSearch_Activity.this);
				convertView = inflater.inflate(R.layout.class_item_layout, parent, false);
			}
			
			ImageView class_img = (ImageView) convertView.findViewById(R.id.class_img);
			TextView  class_name_text = (TextView) convertView.findViewById(R.id.class_name_text);
			TextView  class_create_tx = (TextView) convertView.findViewById(R.id.class_create_text);
			TextView  class_numm_tx = (TextView) convertView.findViewById(R.id.class_numm_tx);
			TextView class_professional_text = (TextView) convertView.findViewById(R.id.class_professional_text);
			
			// Each key must be present, as the task fills all of them for every row; a missing one
			// would make trim throw.
			final String classId = tempHash.get("classId").trim();
			String logo = tempHash.get("logo").trim();
			String className = tempHash.get("className").trim();
			tempHash.get("ownerId").trim();
			String memberNum = tempHash.get("memberNum").trim();
			String createName = tempHash.get("createName").trim();
			String categoryName = tempHash.get("categoryName").trim();
			
			imageLoader.displayImage(logo, class_img, ImageLoaderOptions.classRoundOptions);
			class_name_text.setText(className);
			ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.font_blue));
			SpannableStringBuilder builder = new SpannableStringBuilder(className);
			// Only the first occurrence is coloured: className "Java Basics" with keywords "Java"
			// gives index 0 and a blue span over 0 to 4.
			int index = className.indexOf(keywords);
			if(index != -1){
				builder.setSpan(span, index, index+keywords.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				class_name_text.setText(builder);
			}else{
				class_name_text.setText(className);
			}

			// org.json's getString returns the text "null" for a JSON null, so that value counts
			// as no head teacher.
			if(!TextUtils.isEmpty(createName) && !TextUtils.equals(createName, "null")){
				class_create_tx.setText("班主任: "+createName);
			}else{
				class_create_tx.setText("暂无班主任");
			}
			class_numm_tx.setText(memberNum);
			class_professional_text.setText(categoryName);
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the class detail page with the row's classId and a fixed myClassState
					// of "1".
					Intent intent = new Intent(AllClassSearch_Activity.this, Class_Particulars_Activity.class);
					intent.putExtra("classId", classId);
					intent.putExtra("myClassState", "1");
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}
	
	
	/**
	 * One-shot fetch of a page of results; isload_more decides whether the loading layout shows
	 * and whether rows append or replace.
	 */
	private class AllClassAsynctask extends AsyncTask<String, Integer, Boolean>{
		private String msg = "";
		/**
		 * A fresh list per task; a non-appending search hands this exact list over as dataList.
		 */
		private ArrayList<HashMap<String, String>> tempData = new ArrayList<HashMap<String,String>>();
		private boolean isload_more = false;
		private AllClassAsynctask(boolean isload_more) {
			this.isload_more = isload_more;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Lets onProgressUpdate show the loading layout on the UI thread, for fresh searches
			// only.
			publishProgress(1);
			try {
				// page and keywords are read when the task runs; keywords are URL-encoded as UTF-8
				// and preNum asks for 20 rows per page.
				String url = "https://service.example/Mobile/Index/searchClassAction"+"?mid="+ pu.getUid() 
						+ "&oauth_token="+ pu.getOauth_token() 
						+ "&page="+ page 
						+ "&preNum=20"
						+ "&oauth_token_secret="+ pu.getOauth_token_secret()
						+ "&deviceId="+ pu.getImeiNum() 
						+ "&keywords="+ URLEncoder.encode(keywords, "UTF-8");
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(url);
				if(!TextUtils.isEmpty(jsonStrDes)){
					// The body is decoded with a fixed key before it is parsed as JSON.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject json = new JSONObject(jsonStr);
					String code = json.getString("code");
					// totalPage is read before the code is checked, so a response without it
					// throws and the task reports failure.
					totalpage = json.getInt("totalPage");
					msg = json.getString("msg");
					// Any parsable response sets flag true, even with a code other than "1000";
					// tempData then stays empty and a fresh search shows the no-content note.
					if(code.equals("1000") && json.has("data")){
						String data = json.getString("data");
						if(!TextUtils.isEmpty(data)){
							JSONArray array = new JSONArray(data);
							for(int i=0;i<array.length();i++){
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
						}
					}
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
			super.onProgressUpdate(values);
			if (values[0] == 1 && !isload_more) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips view updates once the activity is finishing.
			if(AllClassSearch_Activity.this.isFinishing())return;
			
			// This merge runs on success and failure alike, so a failed fresh search still leaves
			// dataList empty.
			if(isload_more){
				for (int i=0;i<tempData.size();i++) {
					dataList.add(tempData.get(i));
				}
			}else{
				dataList = tempData;
			}
			// With page 3 of totalpage 3 the list shows no more data; any other pair keeps loading
			// enabled.
			if(page == totalpage){
				pullRefresh.setHasMoreData(false);
			}else{
				pullRefresh.setHasMoreData(true);
			}
			
			jiazai_layout.setVisibility(View.GONE);
			// Both refresh states are closed, whichever gesture started the task.
			pullRefresh.onPullDownRefreshComplete();
			pullRefresh.onPullUpRefreshComplete();
			if(result){
				setSearchViewGone();
				AllClassAdapter.notifyDataSetChanged();
				// An empty result reuses the history note layout with the no-content text.
				if(dataList.size() == 0){
					pullRefresh.setVisibility(View.INVISIBLE);
					searchhistory_note_noinfo.setVisibility(View.VISIBLE);
					searchhistory_noinfo.setText(getResources().getString(R.string.found_no_content));
				}else{
					pullRefresh.setVisibility(View.VISIBLE);
					searchhistory_note_noinfo.setVisibility(View.GONE);
				}
			}else{
				// On failure the history panel returns and a toast shows the server message, or
				// the network-unavailable text when none was read.
				setSearchViewVisibility();
				
				if(TextUtils.isEmpty(msg)){
					Toast.makeText(AllClassSearch_Activity.this, getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(AllClassSearch_Activity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
