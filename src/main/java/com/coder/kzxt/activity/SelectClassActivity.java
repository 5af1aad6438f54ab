/*
 * Shows a paged, pull-to-refresh list of classes for the category passed in the launching intent,
 * and opens a details screen when a row is tapped. Each load runs a SelectClassAsyncTask that
 * fetches one page of up to 20 rows, decodes and parses it into string maps, then on the UI thread
 * either appends them (load more) or replaces selecList (initial load or refresh), which the inner
 * adapter reads directly. The listeners and the task share page, totalpage and dialogFlag:
 * listeners set page before starting a task, the task stores totalpage, and onPostExecute compares
 * the two to decide whether more pages remain. A failed load shows a retry layout, plus a
 * network-settings link when no network is available.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectClassActivity extends Activity {

	private ImageView leftImage;
	private LinearLayout jiazai_layout;
	private LinearLayout no_info_layout;
	private LinearLayout load_fail_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;

	/**
	 * When true, leaving by the back arrow or back key returns result code 1 to the caller.
	 */
	private boolean RefresLastActivity=false;

	private SelectClassAdapter adapter;

	private PullToRefreshListView pullToRefreshView;

	private ListView class_select_listview;

	/**
	 * Rows shown by the adapter, one map per class keyed by className, createName, createUid,
	 * classId, logo, memberNum, status and categoryName; a successful initial load or refresh
	 * replaces the whole list object.
	 */
	private ArrayList<HashMap<String, String>> selecList;

	private PublicUtils pu;

	private ImageLoader imageLoader;

	private Dialog joinDialog;
	/**
	 * Controls whether a task publishes progress to show the loading layout; pull gestures set it
	 * to false and nothing here sets it back, so later retries and reloads skip the loading view.
	 */
	private boolean dialogFlag=true;
	/**
	 * Page currently requested or shown, starting at 1; a pull-up raises it before the request,
	 * and a failed load-more lowers it again.
	 */
	private int page=1;
	private int totalpage;
	private String categoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_class);

		// initConfiguration must run first so selecList exists before the adapter is attached, and
		// initView must run before the task so categoryId has been read from the intent.
		initConfiguration();
		initView();
		initListener();
		new SelectClassAsyncTask(Constants.LOADINIT, categoryId)
				.executeOnExecutor(Constants.exec, String.valueOf(1));
	}

	private void initConfiguration() {
		pu = new PublicUtils(SelectClassActivity.this);
		selecList = new ArrayList<>();

		imageLoader = ImageLoader.getInstance();
	}

	private void initView() {
		categoryId = getIntent().getStringExtra("categoryId");

		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title_text = (TextView) findViewById(R.id.title);
		title_text.setText(getResources().getString(R.string.op_class));

		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.class_select_listview);
		// Pull-up loading is off, while loading on scroll to the end is on, so further pages
		// arrive through onPullUpToRefresh as the user reaches the bottom.
		pullToRefreshView.setPullLoadEnabled(false);
		pullToRefreshView.setScrollLoadEnabled(true);
		class_select_listview = pullToRefreshView.getRefreshableView();
		class_select_listview.setCacheColorHint(getResources().getColor(R.color.transparent));
		class_select_listview.setSelector(R.color.transparent);
		adapter=new SelectClassAdapter();
		class_select_listview.setAdapter(adapter);
	}

	private void initListener() {
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (RefresLastActivity) {
					setResult(1);
				}
				finish();
			}
		});

		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the general settings screen on API 11 and above, otherwise the wireless
				// settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry always restarts from page 1 as an initial load, hiding the failure and
				// network layouts before the new request.
				page=1;
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				new SelectClassAsyncTask(Constants.LOADINIT, categoryId)
						.executeOnExecutor(Constants.exec, String.valueOf(1));
			}
		});
		pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down reloads page 1 as a refresh; on success the result replaces the list
				// rather than appending to it.
				page=1;
				dialogFlag=false;
				new SelectClassAsyncTask(Constants.LOADREFRESH, categoryId)
						.executeOnExecutor(Constants.exec, String.valueOf(1));

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number is raised before the request so onPostExecute can compare it
				// with totalpage; for example, moving from page 2 requests "3", and a failure
				// drops page back to 2.
				int movepage=page+1;
				page=movepage;
				dialogFlag=false;
				if (Constants.API_LEVEL_11) {
					new SelectClassAsyncTask(Constants.LOADMORE, categoryId)
							.executeOnExecutor(Constants.exec, String.valueOf(movepage));
				} else {
					new SelectClassAsyncTask(Constants.LOADMORE, categoryId)
							.execute(String.valueOf(movepage));
				}
			}
		});

		pullToRefreshView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
					case SCROLL_STATE_IDLE:
						if (class_select_listview.getLastVisiblePosition() == (class_select_listview
								.getCount() - 1)) {

						}
						if (class_select_listview.getFirstVisiblePosition() == 0) {
						}
						break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// pull-down refresh only when the list is scrolled to the top
				int scrollY=PublicUtils.getScrollY((ListView) class_select_listview);
				if(scrollY==0){
					pullToRefreshView.setPullRefreshEnabled(true);
				}else{
					pullToRefreshView.setPullRefreshEnabled(false);
				}

				// When every row fits on screen, for example 5 rows with 5 visible, there is
				// nothing more to scroll to, so the footer is told no more data exists.
				if(totalItemCount<=visibleItemCount){
					pullToRefreshView.setHasMoreData(false);
				}
			}
		});


		class_select_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent=new Intent();

				intent.setClass(SelectClassActivity.this, Class_Particulars_Activity.class);
				// The tapped position indexes selecList directly to get the classId for the
				// details screen, which is started with request code 1 so its result reaches
				// onActivityResult.
				intent.putExtra("classId",selecList.get(position).get("classId"));
				startActivityForResult(intent, 1);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Dismisses a showing dialog before the activity is destroyed so its window does not
		// outlive the activity.
		if(joinDialog!=null&&joinDialog.isShowing()){
			joinDialog.dismiss();
		}
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen's resume and pause to the statistics service so visits are counted.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The details screen returns result 1 to ask for a reload: the list is hidden and page 1
		// is loaded again, and a successful load makes the list visible.
		if(requestCode==1&&resultCode==1){
			page=1;
			class_select_listview.setVisibility(View.GONE);
			new SelectClassAsyncTask(Constants.LOADINIT, categoryId)
					.executeOnExecutor(Constants.exec, String.valueOf(1));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only a first, non-repeated back press; other keys and repeated back events
		// return false and are not passed on to the superclass.
		boolean flag=true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0){
			if (RefresLastActivity) {
				setResult(1);
			}
			finish();
		}else{
			flag=false;
		}
		return flag;
	}

	class SelectClassAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return selecList.size();
		}

		@Override
		public Object getItem(int position) {
			return selecList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is given; child views are looked up
			// again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectClassActivity.this)
						.inflate(R.layout.select_class_item, null);
			}
			ImageView class_img=(ImageView) convertView
					.findViewById(R.id.class_img);
			TextView class_name_text=(TextView) convertView
					.findViewById(R.id.class_name_text);
			TextView class_create_tx=(TextView) convertView
					.findViewById(R.id.class_create_tx);
			TextView class_numm_tx=(TextView) convertView
					.findViewById(R.id.class_numm_tx);
			TextView class_professional_text=(TextView) convertView
					.findViewById(R.id.class_professional_text);

			 HashMap<String, String> hashMap= selecList.get(position);
			String className=hashMap.get("className");
			String createName=hashMap.get("createName");
			String createUid=hashMap.get("createUid");
			String classId=hashMap.get("classId");
			String logo=hashMap.get("logo");
			String memberNum=hashMap.get("memberNum");
			String status=hashMap.get("status");
			String categoryName=hashMap.get("categoryName");

			 imageLoader.displayImage(logo, class_img, ImageLoaderOptions.classRoundOptions);

			class_name_text.setText(className);

			// Creator name follows a localized prefix, and the member count has a fixed suffix
			// appended.
			class_create_tx.setText(getResources().getString(R.string.create_user)+createName);

			class_numm_tx.setText(memberNum+"人");

			class_professional_text.setText(categoryName);

			if(status.equals("1")||status.equals("2")||status.equals("3")){

			}else if(status.equals("4")){

			}
			return convertView;
		}

	}


	private class SelectClassAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * One of Constants.LOADINIT, LOADREFRESH or LOADMORE; it chooses the loading view and
		 * whether results append to or replace the list.
		 */
		private int isload_more;
		private String categoryId;
		/**
		 * Rows parsed by this task alone; they reach selecList only in onPostExecute, on the UI
		 * thread.
		 */
		private ArrayList<HashMap<String, String>> arrayList=new ArrayList<HashMap<String,String>>() ;
		public SelectClassAsyncTask(int isload_more,String categoryId) {
			this.isload_more=isload_more;
			this.categoryId=categoryId;
		}


		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag=false;
			// publishProgress hands the value to onProgressUpdate on the UI thread, since views
			// cannot be touched from this background thread.
			if(dialogFlag){
				publishProgress(1);
			}

			try {
				CCM_File_down_up ccm_File_down_up=new CCM_File_down_up();
				// The request carries the user's uid, OAuth token and secret, device IMEI,
				// category and page, asking for up to 20 rows per page.
				String path="https://classes.example/Mobile/Index/getClassListAction?mid="+pu.getUid()+
						"&oauth_token="+pu.getOauth_token()+
						"&oauth_token_secret="+pu.getOauth_token_secret()+
						"&deviceId="+pu.getImeiNum()+"&categoryId="+categoryId+
						"&page="+params[0]+
						"&preNum=20";

				String jsonStrDes=ccm_File_down_up.read_Json_NoThread(path);

				if(!TextUtils.isEmpty(jsonStrDes)){
					// The server response text is passed through Decrypt_Utils before it is parsed
					// as JSON.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO=new JSONObject(jsonStr);
					String code=jsonO.getString("code");
					// totalPage is read before the code is checked, so a response without it
					// throws and the load counts as failed.
					totalpage=jsonO.getInt("totalPage");
					// Rows are parsed only when code is "1000"; any other code still returns true,
					// leaving no new rows from this task.
					if(code.equals("1000")){
						if(jsonO.has("data")){
							String jsonDec=jsonO.getString("data");
							JSONArray jsonArray=new JSONArray(jsonDec);
							for(int i=0;i<jsonArray.length();i++){
								HashMap<String, String> hashMap=new HashMap<String, String>();
								JSONObject jsonObject=jsonArray.getJSONObject(i);
								String categoryId=	jsonObject.getString("categoryId");
								String className=	jsonObject.getString("className");
								String createName=	jsonObject.getString("createName");
								String createUid=	jsonObject.getString("createUid");
								String classId=	jsonObject.getString("classId");
								String logo=	jsonObject.getString("logo");
								String memberNum=	jsonObject.getString("memberNum");
								String status=jsonObject.getString("status");
								String categoryName=jsonObject.getString("categoryName");

								hashMap.put("className", className);
								hashMap.put("createName", createName);
								hashMap.put("createUid", createUid);
								hashMap.put("classId", classId);
								hashMap.put("logo", logo);
								hashMap.put("memberNum", memberNum);
								hashMap.put("status", status);
								hashMap.put("categoryName", categoryName);
								arrayList.add(hashMap);

							}
						}
					}
					// Any non-empty response that parses without an exception counts as success;
					// an empty response, bad JSON or a missing key returns false.
					flag=true;
				}else{
					flag=false;
				}
			} catch (Exception e) {
				flag=false;
				e.printStackTrace();
			}
			return flag;

		}


		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				// Only an initial load shows the full-screen loading layout and hides an earlier
				// failure; refresh and load-more hide it instead.
				if(isload_more!=Constants.LOADMORE&&isload_more!=Constants.LOADREFRESH){
					load_fail_layout.setVisibility(View.GONE);
					jiazai_layout.setVisibility(View.VISIBLE);
				}else{
					jiazai_layout.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view updates once the activity is finishing, since the task can complete
			// after the user has left.
			if(!isFinishing()){

				// Load-more appends this task's rows; an initial load or refresh replaces
				// selecList only on success, so a failed refresh keeps the rows already shown.
				if(isload_more==Constants.LOADMORE){
					selecList.addAll(arrayList);
				}else if(result){
					selecList=arrayList;
				}
				jiazai_layout
						.setVisibility(View.GONE);
				if(result){

					// The footer's more-data flag comes from comparing page with the server's
					// totalPage; for example, totalPage 3 with page 3 means no further page, while
					// page 2 leaves loading enabled.
					if(totalpage==page){
						pullToRefreshView.setHasMoreData(false);
					}else{
						pullToRefreshView.setHasMoreData(true);
					}
					adapter.notifyDataSetChanged();
					pullToRefreshView.onPullUpRefreshComplete();

					pullToRefreshView.onPullDownRefreshComplete();
					class_select_listview.setVisibility(View.VISIBLE);
					// An empty list after a successful load shows the no-information layout
					// instead of blank space.
					if(selecList.size()==0){
						no_info_layout.setVisibility(View.VISIBLE);
					}else{
						no_info_layout.setVisibility(View.GONE);
					}
				}else{
					if(isload_more==Constants.LOADMORE){
						// Reverts the increment made in onPullUpToRefresh so the next pull-up asks
						// for the same page again.
						page--;
					}
					load_fail_layout.setVisibility(View.VISIBLE);
					pullToRefreshView.onPullUpRefreshComplete();
					pullToRefreshView.onPullDownRefreshComplete();

					// The network-settings link is added only when the failure happens with no
					// available network.
					if ( !NetworkUtil.isNetworkAvailable(SelectClassActivity.this)) {
						network_set_layout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
