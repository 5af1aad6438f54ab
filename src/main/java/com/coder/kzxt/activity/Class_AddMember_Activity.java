/*
 * Lets the user search a class's members by keyword and open a chosen member's detail screen,
 * while keeping a comma-delimited search history in shared preferences. Typed text, a history row
 * or an autocomplete pick becomes keywords and is saved to the history. It then starts a
 * ClassAddMember task, which fetches one page of results off the UI thread and fills dataList for
 * AllClassMemberAdapter to render with the keyword highlighted. The stored history is split,
 * reversed so the newest entry comes first, and copied into reversedata, which backs both the
 * history list and the autocomplete dropdown. The text watcher switches between the history view
 * when the box is empty and the result list when it is not; pull-down reloads page one and
 * scrolling to the bottom appends the next page while page is below totalpage.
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
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Class_AddMember_Activity extends Activity {

	private ImageView backImage;
	private AutoCompleteTextView edit_search;
	private TextView searchText;
	private LinearLayout jiazai_layout;
	private LinearLayout typeLay;
	private RelativeLayout searchhistory_ly;
	private MyListView search_listview;
	private Button searchhistory_delete;
	private LinearLayout searchhistory_note_noinfo;
	private TextView searchhistory_noinfo;
	private PullToRefreshListView pullRefresh;
	private ListView mlistView;
	private AllClassMemberAdapter AllClassMemberAdapter;// 全部班级成员
	private SearchHistoryAdapter historyAdapter;
	/**
	 * History entries, newest first; shared by SearchHistoryAdapter and the autocomplete adapter,
	 * so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<String> reversedata;// 搜索记录集合

	private String classId;
	private PublicUtils pu;
	/**
	 * Rows of the current search result; replaced by a new search and appended to by load-more,
	 * and read by AllClassMemberAdapter on every bind.
	 */
	private ArrayList<HashMap<String,String>>dataList;
	/**
	 * page is the last page requested (1-based) and totalpage is the count reported by the last
	 * response; together they decide whether load-more may fetch another page.
	 */
	private int totalpage,page=1;
	
	/**
	 * Set before each search; the task sends it to the server and the adapter highlights it in
	 * names.
	 */
	private String keywords;//搜索关键词
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_member);
		classId = getIntent().getStringExtra("classId");
		pu=new PublicUtils(this);
        // Both lists must exist before initView, because the member adapter reads dataList and
        // initData appends to reversedata.
        reversedata = new ArrayList<String>();
        dataList=new ArrayList<HashMap<String,String>>();
		initView();
		initListener();
		initData();
	}

	private void initView() {
		backImage = (ImageView) findViewById(R.id.backImage);
		edit_search = (AutoCompleteTextView) findViewById(R.id.edit_search);
		searchText = (TextView) findViewById(R.id.searchText);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		typeLay = (LinearLayout) findViewById(R.id.typeLay);

		searchhistory_ly = (RelativeLayout) findViewById(R.id.searchhistory_ly);
		search_listview = (MyListView) findViewById(R.id.search_listview);
		searchhistory_delete = (Button) findViewById(R.id.searchhistory_delete);

		searchhistory_note_noinfo = (LinearLayout) findViewById(R.id.searchhistory_note_noinfo);
		searchhistory_noinfo = (TextView) findViewById(R.id.searchhistory_noinfo);
		
		pullRefresh = (PullToRefreshListView) findViewById(R.id.addmember_pullRefresh);
		mlistView = pullRefresh.getRefreshableView();
		// Load-more is triggered by scrolling to the bottom, not by a pull-up gesture.
		pullRefresh.setScrollLoadEnabled(true);
		pullRefresh.setPullLoadEnabled(false);
		mlistView.setVerticalScrollBarEnabled(false);
		mlistView.setDivider(null);
		mlistView.setSelector(R.color.bg_gray);
		AllClassMemberAdapter=new AllClassMemberAdapter();
		mlistView.setAdapter(AllClassMemberAdapter);
		
	}

	private void initListener() {
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input trims to empty and starts nothing.
				keywords=edit_search.getText().toString().trim();
				if (!TextUtils.isEmpty(keywords)) {
					// save reads the edit box itself, so it must run while the box still holds the
					// keyword.
					save();
					RefreshCommonLessonAsyncTask();
				}
			}
		});
		edit_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a box with zero characters brings the history back; whitespace-only text
				// still counts as typed and hides it.
				if (TextUtils.isEmpty(s.toString().trim()) && s.length() == 0) {
					edit_search.setTextColor(getResources().getColor(
							R.color.font_gray));
					setSearchViewVisibility();
				} else {
					String editable = edit_search.getText().toString();
					String str = stringFilter(editable);
					// setText fires onTextChanged again, but the second pass finds nothing to
					// strip, so the recursion stops after one round.
					if (!editable.equals(str)) {
						edit_search.setText(str);
					}
					edit_search.setTextColor(getResources().getColor(
							R.color.font_black));
					setSearchViewGone();
					// The result list stays hidden until a search finishes and onPostExecute shows
					// it.
					pullRefresh.setVisibility(View.INVISIBLE);// 把刷新控件隐藏
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		edit_search.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {// 自动补全选中
				// Moves the picked entry to the most recent position before searching with it.
				againSave((String) parent.getItemAtPosition(position));
				keywords=(String) parent.getItemAtPosition(position);
				RefreshCommonLessonAsyncTask();
			}
		});

		searchhistory_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanHistory();
			}
		});
		pullRefresh.setOnRefreshListener(new OnRefreshListener<ListView>(){
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Restarts at page 1 and turns scroll loading back on, since reaching the last
				// page may have switched it off.
				page=1;
				pullRefresh.setScrollLoadEnabled(true);
				// The page argument is not read by doInBackground; the request uses the page field
				// directly.
				new ClassAddMember(false).execute(String.valueOf(page));
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With totalpage 3 and page 1, this loads page 2, then page 3; a further scroll
				// finds 3 > 3 false and disables scroll loading.
				if(totalpage>page){
					page=page+1;
					new ClassAddMember(true).executeOnExecutor(Constants.exec,String.valueOf(page));
				}else{
					pullRefresh.setScrollLoadEnabled(false);
				}
				
			}
			
		});

	}

	/**
	 * 功能：过滤输入字符串中的特殊字符<br>
	 * 
	 * @throws PatternSyntaxException
	 */
	public String stringFilter(String str) throws PatternSyntaxException {
		// Among other characters it strips ASCII and full-width commas, so a keyword can never
		// contain the comma that separates history entries; for example "a,b" becomes "ab".
		String regEx = "[/\\:*?<>|,，\"\n\t]"; // 要替换掉的字符串
		Pattern p = Pattern.compile(regEx);
		return p.matcher(str).replaceAll("");
	}

	/**
	 * 功能：给EditText绑定搜索记录集合。当我們點擊EdixText时，会提示文本框自动填充内容<br>
	 */
	private void notifiAuto() {
        SharedPreferences sp = this.getSharedPreferences("search_allclasshistory", Context.MODE_PRIVATE);
        String text = sp.getString("classhistory", "");
        // split drops trailing empty strings, so "a,b," gives [a, b], while an empty stored string
        // gives a single empty element.
        String[] data = text.split(",");
		// 将搜索记录进行反序排列
        reverseHistory(data);
        reversedata.clear();
        for (int i = 0; i < data.length; i++) {
            reversedata.add(data[i]);
        }
		// A fresh adapter is built on each call, wrapping the shared reversedata list.
		ArrayAdapter<String> autoAdapter = new ArrayAdapter<String>(this, R.layout.single_textview, reversedata);
		edit_search.setAdapter(autoAdapter);
	}
	
	/**
	 * 
	 * @Function: {隐藏软键盘} <br>
	 */
	public void collapseSoftInputMethod() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 2);
	}
	
	/**
	 * 
	 * @Function: {隐藏查看记录的显示，替换成查询结果列表} <br>
	 */
	private void setSearchViewGone(){
		pullRefresh.setVisibility(View.VISIBLE);//把刷新控件显示
		searchhistory_ly.setVisibility(View.GONE);// 表头
	}
	
	/**
	 * 
	 * @Function: {隐藏我们显示所有的历史记录列表，替换成查看记录的显示} <br>
	 */
	private void setSearchViewVisibility(){
		SharedPreferences sp = this.getSharedPreferences("search_allclasshistory", Context.MODE_PRIVATE);
        String text = sp.getString("classhistory", "");
        // notifiAuto below rebuilds reversedata the same way, so the list ends up reversed history
        // either way.
        String[] data = text.split(",");//分隔后的数组
		// 将搜索记录进行反序排列
        reverseHistory(data);
        reversedata.clear();
        for (int i = 0; i < data.length; i++) {
            reversedata.add(data[i]);
        }
		notifiAuto();
		if (reversedata.size() == 0) {
			searchhistory_note_noinfo.setVisibility(View.VISIBLE);
			searchhistory_ly.setVisibility(View.INVISIBLE);
			pullRefresh.setVisibility(View.INVISIBLE);
		} else {
			// An empty history arrives as one empty string, so the size check alone never sees it;
			// this branch catches that case.
			if (TextUtils.isEmpty(reversedata.get(0))) {
				searchhistory_note_noinfo.setVisibility(View.VISIBLE);
				searchhistory_ly.setVisibility(View.INVISIBLE);
				pullRefresh.setVisibility(View.INVISIBLE);
			} else {
				// Reuses the existing history adapter when present, since it already points at
				// reversedata.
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
	}
	
	/**
	 * 
	 * @Function: {刷新搜索结果} <br>
	 */
	private void RefreshCommonLessonAsyncTask(){
		// Every new search starts at page 1 so the result list is replaced, not appended.
		page=1;
		collapseSoftInputMethod();
		// Passes no arguments; the task takes keywords and page from the activity's fields.
		new ClassAddMember(false).executeOnExecutor(Constants.exec);
	}

	private void initData() {
		SharedPreferences sp = this.getSharedPreferences("search_allclasshistory", Context.MODE_PRIVATE);
        String history = sp.getString("classhistory", "");
		// Called from onCreate, delete and cleanHistory to rebuild the history view from storage.
		if (TextUtils.isEmpty(history)) {
			searchhistory_ly.setVisibility(View.GONE);
			searchhistory_note_noinfo.setVisibility(View.VISIBLE);
			searchhistory_noinfo.setText(getResources().getString(R.string.no_search_history));
			notifiAuto();
		} else {
			searchhistory_ly.setVisibility(View.VISIBLE);
			searchhistory_note_noinfo.setVisibility(View.GONE);
            String[] data = history.split(",");
			// 将搜索记录进行反序排列
            reverseHistory(data);
            for (int i = 0; i < data.length; i++) {
                reversedata.add(data[i]);
            }
			notifiAuto();
			historyAdapter = new SearchHistoryAdapter();
			search_listview.setAdapter(historyAdapter);
		}

	}

	/**
	 * 
	 * 功能：搜索历史反序排列（是我们可以先看到最近的搜索记录）<br>
	 * 
	 * @param data
	 */
	private void reverseHistory(String[] data) {
        // Swaps pairs from both ends toward the middle, in place; [a, b, c] becomes [c, b, a],
        // with b left where it is.
        int j = data.length - 1;
		// 反序输出
		for (int i = 0; i < j; i++, j--) {
            String temp = data[i];
			data[i] = data[j];
			data[j] = temp;
		}
	}

	public void save() {
        String text = edit_search.getText().toString().trim();
        SharedPreferences mysp = this.getSharedPreferences("search_allclasshistory", Context.MODE_PRIVATE);
        String old_text = mysp.getString("classhistory", "");
        // Moves a repeated keyword to the end: old "a,math,b," with text "math" becomes "a,b," and
        // then "a,b,math,", which reverses to math first.
        if (old_text.contains(text + ",")) {
            old_text = old_text.replace(text + ",", "");
		}
        StringBuilder builder = new StringBuilder(old_text);
		builder.append(text + ",");
        SharedPreferences.Editor myeditor = mysp.edit();
        // trim removes only whitespace, so the stored string keeps its trailing comma, which split
        // later discards.
        myeditor.putString("classhistory", builder.toString().trim());
        myeditor.commit();
	}

	/**
	 * 点击再搜索一次,把当前项置顶
	 * 
	 * @param againString
	 */
	private void againSave(String againString) {
        SharedPreferences mysp = this.getSharedPreferences("search_allclasshistory", Context.MODE_PRIVATE);
        String old_text = mysp.getString("classhistory", "");
        // Same scheme as save but for a given entry, removed without a contains check before being
        // appended as newest.
        old_text = old_text.replace(againString + ",", "");
        StringBuilder builder = new StringBuilder(old_text);
		builder.append(againString + ",");
        SharedPreferences.Editor myeditor = mysp.edit();
        myeditor.putString("classhistory", builder.toString().trim());
        myeditor.commit();
	}

	public void delete(String deleteString) {
        SharedPreferences mysp = this.getSharedPreferences("search_allclasshistory", Context.MODE_PRIVATE);
        String old_text = mysp.getString("classhistory", "");
        // Removes the entry and its comma without appending, then reloads the history view through
        // initData.
        old_text = old_text.replace(deleteString + ",", "");
        StringBuilder builder = new StringBuilder(old_text);
        SharedPreferences.Editor myeditor = mysp.edit();
        myeditor.putString("classhistory", builder.toString().trim());
        myeditor.commit();
		// Emptied first, so initData refills it from the updated string instead of adding to stale
		// entries.
		reversedata.clear();
		initData();
	}

	public void cleanHistory() {
        SharedPreferences sp = getSharedPreferences("search_allclasshistory", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
		// Removes every key in this preferences file, not just the history string.
		editor.clear();
		editor.commit();
		Toast.makeText(this, getResources().getString(R.string.clear_success), Toast.LENGTH_SHORT).show();
		initData();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 点击回退
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returns true for every key, so each key-down event is reported as handled.
		return true;
	}
	
	@Override
	public void onPause() {
		// StatService is told about pause and resume so the page's visit can be counted.
		StatService.onPause(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	
	
	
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with a null parent, so layout params from the item root are not
				// applied.
				convertView = LayoutInflater.from(Class_AddMember_Activity.this).inflate(R.layout.item_searchhistory, null);
			}
            TextView searchhistory_text = (TextView) convertView.findViewById(R.id.searchhistory_text);
            ImageView searchhistory_img = (ImageView) convertView.findViewById(R.id.searchhistory_img);
			searchhistory_text.setText(reversedata.get(position));
			// Listeners are set again on every bind, so a recycled row acts on its current
			// position, not the one it was created for.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Searching a history row also moves it to the newest slot.
					againSave(reversedata.get(position));
					keywords=reversedata.get(position);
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
	 * 
	 * 成员列表adapter
	 */
	class AllClassMemberAdapter extends BaseAdapter {
		private LayoutInflater inflater;
        private final int TYPE_1 = 0;
        private final int TYPE_2 = 1;
        private ImageLoader imageLoader = ImageLoader.getInstance();

		private AllClassMemberAdapter() {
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
		public int getItemViewType(int position) {
			// Every row uses TYPE_1 and the same layout, although two view types are declared.
			return TYPE_1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
            final HashMap<String, String> tempHash = dataList.get(position);
            final int type = getItemViewType(position);

            final ViewHolder viewHolder;
			if (convertView == null) {
                viewHolder = new ViewHolder();

				inflater = LayoutInflater.from(Class_AddMember_Activity.this);
					convertView = inflater.inflate(
							R.layout.item_addclassmember_layout, parent, false);

                    viewHolder.all_member_img = (ImageView) convertView.findViewById(R.id.all_member_img);
                    viewHolder.all_member_name = (TextView) convertView.findViewById(R.id.all_member_name);
                    viewHolder.all_member_num = (TextView) convertView.findViewById(R.id.all_member_num);

					convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each row map must hold all four keys; maps built by ClassAddMember always include
			// them.
			final String userFace = tempHash.get("userFace").trim();
            final String userName = tempHash.get("userName").trim();
            final String studNum = tempHash.get("studNum").trim();
            final String userId = tempHash.get("userId").trim();

			viewHolder.all_member_name.setText(userName);
			// 高亮名字中的搜索关键词
			ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.font_blue));
			SpannableStringBuilder builder = new SpannableStringBuilder(userName);
			// Marks only the first match; for userName "Zhang San" and keywords "San", index is 6
			// and the span covers characters 6 to 9.
			int index = userName.indexOf(keywords);
			if (index != -1) {
				builder.setSpan(span, index, index + keywords.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.all_member_name.setText(builder);
			} else {
				viewHolder.all_member_name.setText(userName);
			}
			// The student number is shown in parentheses and hidden when empty.
			if(!TextUtils.isEmpty(studNum)){
				viewHolder.all_member_num.setVisibility(View.VISIBLE);
				viewHolder.all_member_num.setText("("+studNum+")");
			} else {
				viewHolder.all_member_num.setVisibility(View.GONE);
			}

			imageLoader.displayImage(userFace, viewHolder.all_member_img, ImageLoaderOptions.headerOptions);


			convertView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
                    // The detail screen receives the member id, this class id and a source marker
                    // of "search".
                    Intent intent = new Intent(Class_AddMember_Activity.this, Members_Of_ClassInfo_Activity.class);
					intent.putExtra("userid",userId);
					intent.putExtra("classId",classId);
					intent.putExtra("from", "search");
					intent.putExtra("publicCourse", "0");
					startActivity(intent);

				}
			});
			return convertView;
		}


        class ViewHolder {
            ImageView all_member_img;//头像
            TextView all_member_name;//名字
            TextView all_member_num;
            
        }
	}
	/**
	 * 按关键词搜索班级成员
	 */
	private class ClassAddMember extends AsyncTask<String, Integer, Boolean> {
        private String msg = "";
        /**
         * Each task collects its rows separately; onPostExecute merges them on the UI thread.
         */
        private ArrayList<HashMap<String, String>> tempData = new ArrayList<>();
		private ArrayList<HashMap<String, String>> cateData = new ArrayList<HashMap<String, String>>();
		private boolean isload_more=false;
		private ClassAddMember(boolean isload_more){
			this.isload_more=isload_more;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean taskSuccess=false;
			// Routes through onProgressUpdate so the loading layout is shown on the UI thread.
			publishProgress(1);
			try {
                // The request carries the user's id and tokens from PublicUtils, the current page,
                // 20 rows per page and the UTF-8 URL-encoded keyword.
                String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://c.school.example/Mobile/Index/searchClassMemberListAction?mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token() +
                        "&page=" + page + "&preNum=20&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum()+"&keyword="+URLEncoder.encode(String.valueOf(keywords), "UTF-8"));
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // The response is decoded by Decrypt_Utils before it is parsed as JSON.
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject json = new JSONObject(jsonStr);
                    String code = json.getString("code");
                    // Read before the code check, so a response without totalPages throws and the
                    // task fails.
                    totalpage = json.getInt("totalPages");
					msg=json.getString("msg");
                    // Rows are taken only for code "1000" with a data field; any other parsed
                    // response still counts as success, with no rows and the server's msg.
                    if (code.equals("1000") && json.has("data")) {
                        String data = json.getString("data");
                        if (!TextUtils.isEmpty(data)) {
                            JSONArray array = new JSONArray(data);
                            for (int i = 0; i < array.length(); i++) {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                JSONObject jsonObject = array.getJSONObject(i);
                                String email = jsonObject.getString("email");
                                String gender = jsonObject.getString("gender");
                                String mobile = jsonObject.getString("mobile");
                                String studNum = jsonObject.getString("studNum");
                                String userFace = jsonObject.getString("userFace");
                                String userId = jsonObject.getString("userId");
                                String userName = jsonObject.getString("userName");
                                // The raw category string is also stored in the row map, alongside
                                // the parsed entries.
                                String categoryList = jsonObject.getString("categoryList");
								JSONArray category = new JSONArray(categoryList);
								for (int j = 0; j < category.length(); j++) {
									HashMap<String, String> cateHashMap = new HashMap<String, String>();
									JSONObject jsonObject1 = category.getJSONObject(j);
									String id = jsonObject1.getString("id");
									String name = jsonObject1.getString("name");
									cateHashMap.put("id", id);
									cateHashMap.put("name", name);
									cateData.add(cateHashMap);
								}
								hashMap.put("email", email);
                                hashMap.put("gender", gender);
                                hashMap.put("mobile", mobile);
                                hashMap.put("studNum", studNum);
                                hashMap.put("userFace", userFace);
                                hashMap.put("userId", userId);
                                hashMap.put("userName", userName);
                                hashMap.put("categoryList", categoryList);
                                tempData.add(hashMap);
                            }
                        }
                    }
                    taskSuccess = true;
                }else{
					taskSuccess=false;
				}
			} catch (Exception e) {
				// Any exception, including a missing field in one row, fails the whole page and
				// discards rows parsed so far.
				taskSuccess=false;
				e.printStackTrace();
			}
			return taskSuccess;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int update = values[0];
			switch (update) {
			case 1:// 获取数据
				// The full loading layout appears only for a new search; load-more relies on the
				// list's own footer.
				if (!isload_more) {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
				break;
			}
		};

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all UI updates if the activity is already closing.
			if(Class_AddMember_Activity.this.isFinishing()){
                return;
            }
			if(isload_more){
				for(int i=0;i<tempData.size();i++){
					dataList.add(tempData.get(i));
				}
			}else{
			    // Replacing the field reference is enough, because the adapter reads dataList on
			    // every call.
			    dataList = tempData;
			}
			// For example, page 3 of totalpage 3 tells the list there is nothing more to load.
			if(page==totalpage){
                pullRefresh.setHasMoreData(false);
            } else {
                pullRefresh.setHasMoreData(true);
            }
			jiazai_layout.setVisibility(View.GONE);
			// Both completions are called because either gesture may have started the task.
			pullRefresh.onPullDownRefreshComplete();
			pullRefresh.onPullUpRefreshComplete();

			if (result) {// 成功
                setSearchViewGone();
				AllClassMemberAdapter.notifyDataSetChanged();
                // An empty result hides the list and reuses the no-history panel to show a
                // no-content message.
                if (dataList.size() == 0) {
                    pullRefresh.setVisibility(View.INVISIBLE);
                    searchhistory_note_noinfo.setVisibility(View.VISIBLE);
                    searchhistory_noinfo.setText(getResources().getString(R.string.found_no_content));
                } else {
                    pullRefresh.setVisibility(View.VISIBLE);//把刷新控件显示
                    searchhistory_note_noinfo.setVisibility(View.GONE);
                }
			}else{
			    // On failure it falls back to the history view and shows the server's msg, or a
			    // network message when msg is empty.
			    setSearchViewVisibility();
			    if(TextUtils.isEmpty(msg)){
                    Toast.makeText(Class_AddMember_Activity.this, getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(Class_AddMember_Activity.this,msg, Toast.LENGTH_SHORT).show();
                }
			}
		}
	}

}
