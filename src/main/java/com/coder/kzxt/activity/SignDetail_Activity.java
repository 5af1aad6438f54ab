/*
 * Shows the sign-in roster for one class session: a header with counts and a pie chart, and a list
 * that switches between signed-in and not-signed-in members. onCreate reads the session extras,
 * builds the views and starts SignDetails_AsyncTask, which fetches and decodes the roster off the
 * UI thread and, in onPostExecute, swaps in the two shared lists and rebuilds the adapter. Tapping
 * a row's status icon runs ChangeSignState_AsyncTask to sign that member in or cancel the sign-in;
 * on success it reloads the roster, and that reload closes the loading dialog the tap opened.
 * isSignType decides which list the adapter shows.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.kzxt.views.PieChartView;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SignDetail_Activity extends Activity {
	private ImageView leftImage,no_info_img;
	private TextView rightText,noSign,sign,no_info_text,totalNum,signDetail_sign,signDetail_noSign;
	private ListView listView;
	private LinearLayout jiazai_layout,load_fail_layout,no_info_layout,view_load_netfail;
	private Button load_fail_button;
	private PieChartView signPieChat;
	private PullToRefreshListView pullListView;
	/**
	 * Replaced with a new instance on every refreshAdapter call, never updated in place.
	 */
	private SignDetailsIsSign_Adapter signAdapter;
	private RelativeLayout signDetail_selectButton;
	
	private PublicUtils pu;
	/**
	 * Shown only when a row's status icon is tapped; closed either by the roster reload that
	 * follows a successful change or by a failed change.
	 */
	private Dialog temptDialog;
	/**
	 * Inflated once and added as the list header, so the counts, pie chart and list toggle scroll
	 * with the rows.
	 */
	private View headerView;
	
	//课程、班级与上课次数参数，以及当前显示的是否为已签到列表
	private String courseId;
	private String classId;
	private String publicCourse;
	private String number;
	/**
	 * Read only when refreshAdapter builds a new adapter, so changing it alone does not change
	 * what the list shows.
	 */
	private boolean isSignType = true;
	
	//签到数据
	private ArrayList<HashMap<String, String>> signDataList,signNoDataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signdetail_list);
		pu = new PublicUtils(this);
		// Both lists start empty so the adapter can count rows before the first load; each load
		// later replaces them by reference instead of filling them.
		signDataList = new ArrayList<HashMap<String,String>>();
		signNoDataList = new ArrayList<HashMap<String,String>>();
		// Each extra falls back to an empty string because the values are concatenated into the
		// request URL, where a null would appear as the text "null".
		courseId = getIntent().getStringExtra("courseId") != null ? getIntent().getStringExtra("courseId") : "";
		classId = getIntent().getStringExtra("classId") != null ? getIntent().getStringExtra("classId") : "";
		publicCourse = getIntent().getStringExtra("publicCourse") != null ? getIntent().getStringExtra("publicCourse") : "";
		number = getIntent().getStringExtra("number") != null ? getIntent().getStringExtra("number") : "";
		initView();
		initListener();
		new SignDetails_AsyncTask().execute();
	}


	@SuppressLint("InflateParams")
	private void initView(){
		// Created here but not shown during the first load; that load uses jiazai_layout instead.
		temptDialog = MyPublicDialog.createLoadingDialog(this);
		// Inflated without a parent because the ListView supplies its layout params once it
		// becomes a header.
		headerView = LayoutInflater.from(this).inflate(R.layout.include_signpiechart, null);
		leftImage = (ImageView)findViewById(R.id.leftImage);
		TextView title = (TextView)findViewById(R.id.title);
		rightText = (TextView)findViewById(R.id.rightText);
		rightText.setText(getResources().getString(R.string.opera_particulars));
		title.setText(getResources().getString(R.string.sign_particulars));
		jiazai_layout = (LinearLayout)findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout)findViewById(R.id.load_fail_layout);
		load_fail_button = (Button)findViewById(R.id.load_fail_button);
		no_info_layout = (LinearLayout)findViewById(R.id.no_info_layout);
		no_info_img = (ImageView)findViewById(R.id.no_info_img);
		no_info_img.setImageResource(R.drawable.no_info_record);
		no_info_text = (TextView)findViewById(R.id.no_info_text);
		pullListView = (PullToRefreshListView)findViewById(R.id.pullListView);
		// Only pull-down refresh is used; pull-up loading is turned off, which is why
		// onPullUpToRefresh below does nothing.
		pullListView.setScrollLoadEnabled(false);
		view_load_netfail = (LinearLayout)findViewById(R.id.view_load_netfail_lay);
		listView = pullListView.getRefreshableView();
		noSign = (TextView)headerView.findViewById(R.id.noSign);
		sign = (TextView)headerView.findViewById(R.id.sign);
		totalNum = (TextView)headerView.findViewById(R.id.totalNum);
		signPieChat = (PieChartView)headerView.findViewById(R.id.signPieChat);
		signDetail_selectButton = (RelativeLayout)headerView.findViewById(R.id.signDetail_selectButton);
		// The initial colours mark the signed-in tab as selected, matching the starting value of
		// isSignType.
		signDetail_selectButton.setVisibility(View.VISIBLE);
		signDetail_sign = (TextView)headerView.findViewById(R.id.signDetail_sign);
		signDetail_noSign = (TextView)headerView.findViewById(R.id.signDetail_noSign);
		signDetail_sign.setTextColor(getResources().getColor(R.color.first_theme));
		signDetail_noSign.setTextColor(getResources().getColor(R.color.font_black));
		// The header is added before any adapter is set, which older ListView versions require.
		listView.addHeaderView(headerView);
		listView.setDivider(null);
	}

	private void initListener(){
		leftImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the same four session parameters on, so the related-operations screen
				// addresses the same session.
				Intent intent = new Intent(SignDetail_Activity.this,SignRelateOperation_Activity.class);
				intent.putExtra("courseId", courseId);
				intent.putExtra("classId", classId);
				intent.putExtra("publicCourse", publicCourse);
				intent.putExtra("number", number);
				startActivity(intent);
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				// On API 11 and above the retry runs on Constants.exec rather than the default
				// serial queue.
				if(Constants.API_LEVEL_11){
					new SignDetails_AsyncTask().executeOnExecutor(Constants.exec);
				}else{
					new SignDetails_AsyncTask().execute();
				}
			}
		});

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down reloads the whole roster; there is no paging.
				new SignDetails_AsyncTask().execute();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
		// Switching tabs reuses the lists already loaded and makes no new request.
		signDetail_sign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				signDetail_sign.setTextColor(getResources().getColor(R.color.first_theme));
				signDetail_noSign.setTextColor(getResources().getColor(R.color.font_black));
				isSignType = true;
				refreshAdapter();
			}
		});
		signDetail_noSign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				signDetail_sign.setTextColor(getResources().getColor(R.color.font_black));
				signDetail_noSign.setTextColor(getResources().getColor(R.color.first_theme));
				isSignType = false;
				refreshAdapter();
			}
		});
	}

	
	//更新适配器
	private void refreshAdapter(){
		signAdapter = new SignDetailsIsSign_Adapter(isSignType);
		listView.setAdapter(signAdapter);
		signAdapter.notifyDataSetChanged();
	}
	
	
	//初始化饼状图
	public void initPieChat(String signInNum,String unSignInNum,String memberNum){
		noSign.setText(getResources().getString(R.string.signed_not) + unSignInNum);
		sign.setText(getResources().getString(R.string.signed) + signInNum);
		totalNum.setText(getResources().getString(R.string.all_people_num) + memberNum);
		PieChartView.PieItemBean[] items = new PieChartView.PieItemBean[] {
               new PieChartView.PieItemBean(Integer.valueOf(signInNum), ""),
               new PieChartView.PieItemBean(Integer.valueOf(unSignInNum), ""),
    	};
		signPieChat.setPieItems(items);
	}
	
	
	//获取签到信息
	private class SignDetails_AsyncTask extends AsyncTask<String, Integer, Boolean>{
		
		/**
		 * Results collect in these per-task lists and reach the activity only in onPostExecute, so
		 * a running load never changes the lists the adapter is reading.
		 */
		private ArrayList<HashMap<String, String>> tempSignData = new ArrayList<HashMap<String,String>>();
		private ArrayList<HashMap<String, String>> tempSignNoData = new ArrayList<HashMap<String,String>>();
		/**
		 * These stay null when data is an empty string; both lists are then empty, so
		 * onPostExecute takes the no-info branch and never passes them to initPieChat.
		 */
		private String signInNum,unSignInNum,memberNum;
		@Override
		protected Boolean doInBackground(String... param) {
			boolean flag = false;
			// Shows the inline loading layout on the UI thread before the blocking request starts.
			publishProgress(1);
			try {
				
				// A blocking request on this background thread; the query carries the user id,
				// token pair, session parameters and device id.
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://c.example/Mobile/Index/getSignInMemberListAction&mid="
						+ String.valueOf(pu.getUid()) 
						+ "&oauth_token=" + pu.getOauth_token()
						+ "&oauth_token_secret=" + pu.getOauth_token_secret()
						+ "&courseId=" + courseId
						+ "&classId=" + classId
						+ "&publicCourse=" + publicCourse
						+ "&number=" + number
						+ "&deviceId=" + pu.getImeiNum());
				if(!TextUtils.isEmpty(jsonStrDes)){
					// The response body is encoded and is decoded with a fixed key before JSON
					// parsing.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Only code "1000" counts as success; any other code leaves flag false and
					// shows the failure layout.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							if(!TextUtils.isEmpty(jsonDec)){
								JSONObject jsonDecData = new JSONObject(jsonDec);
								
								signInNum = jsonDecData.getString("signInNum");
								unSignInNum = jsonDecData.getString("unSignInNum");
								memberNum = jsonDecData.getString("memberNum");
								String signData = jsonDecData.getString("signInList");
								String unSignData = jsonDecData.getString("unSignInList");
								// A member object missing any of the fields read here makes
								// getString throw JSONException, which the catch below turns into
								// a failed load even if earlier rows parsed.
								if(!TextUtils.isEmpty(signData)){
									JSONArray array = new JSONArray(signData);
									for (int i=0;i<array.length();i++) {
										JSONObject object = array.getJSONObject(i);
										HashMap<String, String> dataMap = new HashMap<String, String>();
										String userId = object.getString("userId");
										// These locals shadow the activity's classId and courseId
										// fields and hold the per-member values from the response.
										String classId = object.getString("classId");
										String courseId = object.getString("courseId");
										String userName = object.getString("userName");
										String userFace = object.getString("userFace");
										String online = object.getString("online");
										String inRange = object.getString("inRange");
										
										dataMap.put("userId",userId);
										dataMap.put("classId", classId);
										dataMap.put("courseId", courseId);
										dataMap.put("userName", userName);
										dataMap.put("userFace", userFace);
										dataMap.put("online", online);
										dataMap.put("inRange", inRange);
										tempSignData.add(dataMap);
									}
								}
								// Unsigned entries carry no online or inRange fields; getView
								// reads those only for the signed-in list.
								if(!TextUtils.isEmpty(unSignData)){
									JSONArray array = new JSONArray(unSignData);
									for (int i=0;i<array.length();i++) {
										JSONObject object = array.getJSONObject(i);
										HashMap<String, String> dataMap = new HashMap<String, String>();
										String userId = object.getString("userId");
										String classId = object.getString("classId");
										String courseId = object.getString("courseId");
										String userName = object.getString("userName");
										String userFace = object.getString("userFace");
										
										dataMap.put("userId",userId);
										dataMap.put("classId", classId);
										dataMap.put("courseId", courseId);
										dataMap.put("userName", userName);
										dataMap.put("userFace", userFace);
										tempSignNoData.add(dataMap);
									}
								}
							}
							// Set whenever a data key exists, even an empty one, so an empty
							// payload leads to the no-info screen rather than the failure screen.
							flag = true;
						}
					}
				}else flag = false;
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Value 1 is the only progress code published.
			if(values[0]==1)jiazai_layout.setVisibility(View.VISIBLE);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Once the activity is finishing, nothing is touched, not even the shared lists.
			if(!isFinishing()){
				// The lists are swapped in even on failure; the failure branch then hides the
				// list, so partly parsed rows are not shown.
				signDataList = tempSignData;
				signNoDataList = tempSignNoData;
				// Closes the dialog opened by a status tap, because a successful change ends with
				// this reload.
				if(temptDialog.isShowing())temptDialog.dismiss();
				jiazai_layout.setVisibility(View.GONE);
				// Both completion calls run so that whichever refresh indicator is active is
				// reset.
				pullListView.onPullDownRefreshComplete();
				pullListView.onPullUpRefreshComplete();
				if(result){
					load_fail_layout.setVisibility(View.GONE);
					// With both lists empty the no-info view replaces the list; otherwise the pie
					// and adapter are rebuilt with the current isSignType, so the selected tab
					// survives the reload.
					if(signDataList.size() == 0 && signNoDataList.size()== 0){
						no_info_layout.setVisibility(View.VISIBLE);
						pullListView.setVisibility(View.GONE);
						no_info_text.setText(getResources().getString(R.string.no_signed_info));
					}else{
						initPieChat(signInNum, unSignInNum, memberNum);
						
						refreshAdapter();
						view_load_netfail.setVisibility(View.GONE);
						no_info_layout.setVisibility(View.GONE);
						headerView.setVisibility(View.VISIBLE);
						pullListView.setVisibility(View.VISIBLE);
					}
				}else{
					no_info_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				}
				super.onPostExecute(result);
			}
		}
	}
	

	//修改签到状态
	public class ChangeSignState_AsyncTask extends AsyncTask<String, Integer, Boolean>{
		private String msg,userId,isCancelSign;
		/**
		 * isCancelSign is the action string, either "signIn" or "cancelSignIn", chosen by the
		 * adapter from the list the row belongs to.
		 */
		public ChangeSignState_AsyncTask(String userId,String isCancelSign){
			this.userId = userId;
			this.isCancelSign = isCancelSign;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				// The request sends the session parameters, the acting user's id and tokens, the
				// target member's userId, the action, and the role string "teacher".
				String jsonStrDes = new CCM_File_down_up().Shake_SignIn("http://c.example/Mobile/Index/courseSignInAction?" +
						"&deviceId=" + pu.getImeiNum(),
						courseId,
						classId,
						number,
						String.valueOf(pu.getUid()),
						userId,
						isCancelSign,
						"",
						"",
						pu.getOauth_token(),
						pu.getOauth_token_secret(),
						"teacher",
						publicCourse);
				String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
				if(!TextUtils.isEmpty(jsonStr)){
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// The change counts as done only when the code is "1000" and a data key is
					// present.
					if (code.equals("1000") && jsonO.has("data")) {
						flag = true;
					}else flag = false;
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
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the dialog stays open and the roster reload closes it; on failure it is
			// closed here with an error toast.
			if(result){
				Toast.makeText(SignDetail_Activity.this, getResources().getString(R.string.changed_sign_info), Toast.LENGTH_SHORT).show();
				new SignDetails_AsyncTask().executeOnExecutor(Constants.exec);
			}else{
				if(temptDialog.isShowing())temptDialog.dismiss();
				Toast.makeText(SignDetail_Activity.this, getResources().getString(R.string.opera_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}
		
	public class SignDetailsIsSign_Adapter extends BaseAdapter{
		private ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Fixed for the life of this adapter; refreshAdapter makes a new adapter to switch lists.
		 */
		private boolean isSign;
		public SignDetailsIsSign_Adapter(boolean isSign){
			this.isSign = isSign;
		}
		
		@Override
		public int getCount() {
			// The activity's list fields are read on every call, so lists swapped in by a reload
			// are seen without a new adapter.
			int size = isSign ? signDataList.size() : signNoDataList.size();
			return size;
		}

		@Override
		public Object getItem(int position) {
			Object obj = isSign ? signDataList.get(position) : signNoDataList.get(position);
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null)convertView = LayoutInflater.from(SignDetail_Activity.this).inflate(R.layout.item_signdetails,null);
			ImageView signDetails_img = (ImageView)convertView.findViewById(R.id.signDetails_img);
			TextView signDetails_time = (TextView)convertView.findViewById(R.id.signDetails_time);
			TextView mySignRecord_isOffline = (TextView)convertView.findViewById(R.id.mySignRecord_isOffline);
			TextView mySignRecord_isRange = (TextView)convertView.findViewById(R.id.mySignRecord_isRange);
			ImageView signDetails_type = (ImageView)convertView.findViewById(R.id.signDetails_type);
			final HashMap<String, String> map;
			//将填充的布局中的控件绑定数据 
			if(isSign){
				map = signDataList.get(position);
				String online = map.get("online");
				String isRange = map.get("inRange");
				// The offline tag shows only when online is present and not "1": "0" shows it,
				// while "1" or an empty value hides it. The range tag follows the same rule with
				// inRange.
				if(TextUtils.isEmpty(online) || TextUtils.equals(online, "1"))mySignRecord_isOffline.setVisibility(View.GONE);
				else mySignRecord_isOffline.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(isRange) || TextUtils.equals(isRange, "1"))mySignRecord_isRange.setVisibility(View.GONE);
				else mySignRecord_isRange.setVisibility(View.VISIBLE);
				signDetails_type.setImageResource(R.drawable.sign_yes);
			}else{
				map = signNoDataList.get(position);
				signDetails_type.setImageResource(R.drawable.sign_no);
			}
			imageLoader.displayImage(map.get("userFace"), signDetails_img, ImageLoaderOptions.headerOptions);
			// Names longer than five characters are cut to their first five plus "...", so
			// "abcdefg" becomes "abcde...".
			if(map.get("userName").length() > 5)signDetails_time.setText(map.get("userName").subSequence(0, 5) + "...");
			else signDetails_time.setText(map.get("userName"));
			signDetails_type.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap asks for the opposite state of the row's list: a signed-in row sends
					// cancelSignIn and an unsigned row sends signIn. The dialog then blocks the
					// screen until the reload or the failure closes it.
					if(isSign)new ChangeSignState_AsyncTask(map.get("userId"), "cancelSignIn").execute();
					else new ChangeSignState_AsyncTask(map.get("userId"), "signIn").execute();
					temptDialog.show();
				}
			});
			return convertView;
		}

		
	}
	
	@Override
	//按钮的监听事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and because true is returned for every key code,
		// each key is treated as handled here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return true;
	}
	
	public void onResume() {
		super.onResume();
		// Reports resume and pause to StatService in matching pairs.
		StatService.onResume(this);
	};
	
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	};
}
