/*
 * Shows a pull-to-refresh list of live lessons fetched from the server, and sends a tap on a
 * lesson either to the live player or to the login screen. onCreate binds the views, wires the
 * listeners, starts a LiveLesson_AsyncTask and attaches LiveLesson_Adapter. The task downloads and
 * decodes one JSON response off the main thread and builds a list of string maps. Its
 * onPostExecute swaps that list into dataList and switches between the loading, empty, failure and
 * network-settings layouts. A row is clickable only when its lesson is about to begin or is live;
 * the click stores host and room on the live-session singletons, then starts VideoLiveActivity
 * with request code 10, whose error result codes onActivityResult turns into an error dialog.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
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
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.tencent.qcloud.suixinbo.model.CurLiveInfo;
import com.tencent.qcloud.suixinbo.model.MySelfInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播
 */
public class LiveLesson_SeeMore_Activity extends Activity {

	/**
	 * Supplies the uid, token pair, device id and login flag used by the request and the click
	 * handlers, and is where the login flag is cleared and the wifi choice is stored.
	 */
	private PublicUtils pu;

	private ListView listView;

	/**
	 * Assigned in onCreate after the first task has been started; the task's onPostExecute is
	 * posted to the main thread, so it runs only after onCreate has returned and the adapter
	 * exists.
	 */
	private LiveLesson_Adapter adapter;

	/**
	 * Each entry maps the keys liveLessonId, liveTitle, courseId, liveUrl and so on to the
	 * server's string values; every finished task replaces the whole list rather than appending to
	 * it.
	 */
	private List<Map<String, String>> dataList;

	private int page = 1;

	private int totalpage;// 总页数

	private TextView title;//标题
	private LinearLayout jiazai_layout; //访问后台的提示布局
	private RelativeLayout network_set_layout; //手机没有网络的布局
	private LinearLayout load_fail_layout; //无网络布局
	private Button load_fail_button; //无网络的刷新按钮 
	
	private PullToRefreshListView pullListView;  //下拉刷新组件
	
	private LinearLayout no_info_layout;//没有更新信息的布局
	private ImageView no_info_img;//没有更新信息的图片
	
	private ImageView back_title_button;//返回按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pull_refresh_list);

		// Must run first, because title, listView and the layouts used below are all looked up
		// here.
		initView();
		
		listView.setDivider(null);
		// 初始化页面相应信息
		pu = new PublicUtils(LiveLesson_SeeMore_Activity.this);
		
		// Created before the adapter is attached, so getCount never reads a null list.
		dataList = new ArrayList<Map<String, String>>();
		
		title.setText(R.string.live_course);

		// 监听
		initListener();
		
		startAsyncTask();
		
		adapter = new LiveLesson_Adapter();
		listView.setAdapter(adapter);

	}

	private void initView(){
		back_title_button=(ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		jiazai_layout=(LinearLayout) findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout)findViewById(R.id.network_set_layout);
		load_fail_layout= (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button= (Button) findViewById(R.id.load_fail_button);
		
		no_info_layout=(LinearLayout) findViewById(R.id.no_info_layout);
		no_info_img=(ImageView) findViewById(R.id.no_info_img);
		no_info_img.setImageResource(R.drawable.no_info_videolesson);
		
		// The inner ListView of the pull-to-refresh wrapper; onPostExecute toggles this inner
		// list, while setNetFailGone toggles the wrapper itself.
		listView = pullListView.getRefreshableView();
	}
	
	// 启动异步线程
	public void startAsyncTask() {
		// Passing true makes onProgressUpdate show jiazai_layout during the fetch; a pull-down
		// refresh passes false so that layout stays hidden.
		LiveLesson_AsyncTask task = new LiveLesson_AsyncTask(true);
		task.executeOnExecutor(Constants.exec);
	}
	
	// 基本操作监听
	private void initListener() {
		back_title_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restores the pull list and hides the failure layout before retrying; the new
				// task then shows the loading layout itself.
				setNetFailGone();
				LiveLesson_AsyncTask task = new LiveLesson_AsyncTask(true);
				task.executeOnExecutor(Constants.exec);
			}
		});
		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The API_LEVEL_11 flag picks the general settings screen; otherwise the wireless
				// settings screen is opened.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down reloads the whole list; pulling up does nothing.
						refresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
	}
	
	public void refresh() {
		LiveLesson_AsyncTask task = new LiveLesson_AsyncTask(false);
		task.executeOnExecutor(Constants.exec);
	}
	
	private void setNetFailGone(){
		jiazai_layout.setVisibility(View.GONE);
		pullListView.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
	}
	private void setNetFailVisible(){
		jiazai_layout.setVisibility(View.GONE);
		pullListView.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
	}
	

	/**
	 * Its result is true only when the response is non-empty, decodes and parses as JSON, and
	 * carries code "1000".
	 */
	private class LiveLesson_AsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private String msg;
		private List<Map<String, String>> resultData;

		/**
		 * Kept as a field so onPostExecute can still test for 2001 or 2004 after a failed run; it
		 * stays "" when the response is empty or the request throws before parsing.
		 */
		String code = "";

		private LiveLesson_AsyncTask(boolean refresh) {
			this.refresh = refresh;
			// A fresh list per task, so a run that fails before reading any item hands an empty
			// list to onPostExecute.
			resultData = new ArrayList<Map<String, String>>();
		}

		private boolean refresh;

		protected Boolean doInBackground(String... params) {
			// Runs onProgressUpdate on the main thread, which shows the loading layout only for
			// tasks built with refresh true.
			this.publishProgress(1);
			boolean flag;
			try {

					// Requests page 1 with pageNum 100 and passes the uid, the oauth token and
					// secret, and the device id as query parameters.
					String jsonStrDes = new CCM_File_down_up()
							.read_Json_NoThread("https://api.edu.example"
									+ "/Mobile/Index/getAllLiveListAction?&mid="
									+ pu.getUid()
									+ "&oauth_token="
									+ pu.getOauth_token()
									+ "&oauth_token_secret="
									+ pu.getOauth_token_secret()
									+ "&page="
									+ 1
									+ "&pageNum=100"
									+ "&deviceId="
									+ pu.getImeiNum());

					// An empty response counts as failure and leaves code as "".
					if (!TextUtils.isEmpty(jsonStrDes)) {
						// The response body is decoded with a fixed key before it is parsed as
						// JSON.
						String jsonStr = Decrypt_Utils.decode(
								"w2y0z1cx", jsonStrDes);

						JSONObject jsonO = new JSONObject(jsonStr);
						code = jsonO.getString("code");
						if (code.equals("1000")) {
							// With code "1000" but no data key, the run still succeeds with an
							// empty list, which onPostExecute shows as the no-info layout.
							if (jsonO.has("data")) {
								String jsonDec = jsonO.getString("data");
								JSONArray jsonArray = new JSONArray(jsonDec);
								// getString throws if any key is missing, which jumps to the
								// catch; items already added stay in resultData. For example, if
								// the third item lacks rtmp, the first two are kept and the result
								// is false.
								for (int i = 0; i < jsonArray.length(); i++) {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									JSONObject jsonObject = jsonArray.getJSONObject(i);

									String liveLessonId = jsonObject.getString("id");
									String liveTitle = jsonObject.getString("liveTitle");
									String courseId = jsonObject.getString("courseId");
									String publicCourse = jsonObject.getString("publicCourse");
									String createUid = jsonObject
											.getString("createUid");
									String liveUrl = jsonObject
											.getString("rtmp");
									String liveStatus=jsonObject.getString("liveStatus");
									String aboutBegin=jsonObject.getString("aboutBegin");
									String readyStartTime=jsonObject.getString("readyStartTime");
									String readyEndTime=jsonObject.getString("readyEndTime");
									String identifier=jsonObject.getString("identifier");
									String roomId=jsonObject.getString("roomId");
									String chatRoomId = jsonObject
											.getString("chatRoomId");
									String chatRoomStatus=jsonObject.getString("chatRoomStatus");
									hashMap.put("liveLessonId", liveLessonId);
									hashMap.put("liveTitle", liveTitle);
									hashMap.put("courseId", courseId);
									hashMap.put("createUid", createUid);
									hashMap.put("liveUrl", liveUrl);
									hashMap.put("publicCourse", publicCourse);
									hashMap.put("liveStatus", liveStatus);
									hashMap.put("aboutBegin", aboutBegin);
									hashMap.put("readyStartTime", readyStartTime);
									hashMap.put("readyEndTime", readyEndTime);
									hashMap.put("chatRoomStatus", chatRoomStatus);
									hashMap.put("identifier", identifier);
									hashMap.put("roomId", roomId);
									hashMap.put("chatRoomId", chatRoomId);
									resultData.add(hashMap);
								}
							}
						}

						// For example, code "2001" returns false with an empty list; only "1000"
						// counts as success.
						flag = code.equals("1000");

					} else {
						flag = false;
					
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
			// A pull-down task has refresh false, so the full-screen loading layout is not shown
			// over the list.
			if (values[0] == 1 && refresh) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view work when the activity is already finishing.
			if (!isFinishing()) {
				// The list is replaced even on failure, so a failed reload empties the adapter
				// behind the failure layout.
				dataList = resultData;
				jiazai_layout.setVisibility(View.GONE);
				// Called on both success and failure so the pull indicator always stops.
				pullListView.onPullDownRefreshComplete();
				adapter.notifyDataSetChanged();

				if (result) { 
						
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// An empty successful result swaps the list for no_info_layout.
					if(dataList.size()==0){
						no_info_layout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}else{
						no_info_layout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				} else {
					// Codes 2001 and 2004 clear the login flag and prompt a new login; the failure
					// layout is still shown afterwards.
					if (code.equals("2001")||code.equals("2004")) {
						pu.setIsLogin("0");
						DialogUtil.restartLogin(LiveLesson_SeeMore_Activity.this);
					}
					listView.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.VISIBLE);
					// The network-settings layout, which opens system settings when tapped,
					// appears only when no network is available.
					if (!NetworkUtil.isNetworkAvailable(LiveLesson_SeeMore_Activity.this)) {
						network_set_layout.setVisibility(View.VISIBLE);
					}
					// Falls back to the net_inAvailable text whenever msg is empty.
					if (TextUtils.isEmpty(msg)) {
						Toast.makeText(LiveLesson_SeeMore_Activity.this,
								getResources().getString(R.string.net_inAvailable),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LiveLesson_SeeMore_Activity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	// 用于各个模块的数据加载
	private class LiveLesson_Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the current dataList field on each call, so a list swapped in by the task
			// appears only after notifyDataSetChanged.
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; the map holds no numeric id.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused as they are, so every view property set below on only some
			// paths must be reset first.
			if (convertView == null) {
				convertView = LayoutInflater.from(LiveLesson_SeeMore_Activity.this)
						.inflate(R.layout.item_livelessondetails, null);
			}
			// a recycled row must not keep the click target of its previous lesson
			convertView.setOnClickListener(null);
			RelativeLayout liveLessonDetails_timeLayout=(RelativeLayout) convertView.findViewById(R.id.liveLessonDetails_timeLayout);
			// The time layout is hidden on every row.
			liveLessonDetails_timeLayout.setVisibility(View.GONE);
			
			ImageView liveLessonDetails_typeImg = (ImageView) convertView.findViewById(R.id.liveLessonDetails_typeImg);
			TextView liveLessonDetails_title = (TextView) convertView.findViewById(R.id.liveLessonDetails_title);
			TextView liveLessonDetails_time=(TextView) convertView.findViewById(R.id.liveLessonDetails_time);
			ImageView liveLessonDetails_img = (ImageView) convertView.findViewById(R.id.liveLessonDetails_img);
			TextView liveLessonDetails_videoType = (TextView) convertView.findViewById(R.id.liveLessonDetails_videoType);
			

			Map<String, String> liveLessonMap = dataList.get(position);
			final String liveLessonId=liveLessonMap.get("liveLessonId");
			final String liveTitle=liveLessonMap.get("liveTitle");
			final String courseId=liveLessonMap.get("courseId");
			final String liveUrl=liveLessonMap.get("liveUrl");
			final String publicCourse=liveLessonMap.get("publicCourse");
			final String createUid=liveLessonMap.get("createUid");
			String liveStatus=liveLessonMap.get("liveStatus");
			final String aboutBegin=liveLessonMap.get("aboutBegin");
			String readyStartTime=liveLessonMap.get("readyStartTime");
			final String identifier=liveLessonMap.get("identifier");
			final String roomId=liveLessonMap.get("roomId");
			final String chatRoomId = liveLessonMap.get("chatRoomId");
			String readyEndTime=liveLessonMap.get("readyEndTime");
			final String chatRoomStatus=liveLessonMap.get("chatRoomStatus");
			if (!TextUtils.isEmpty(liveTitle)) {
				liveLessonDetails_title.setText(liveTitle.toString().trim());
			}
			// Both times are parsed as longs after trimming and formatted by DateUtil.getDateTime,
			// then joined with a dash; the text is set only when both are present.
			if(!TextUtils.isEmpty(readyStartTime)&&!TextUtils.isEmpty(readyEndTime)){
				liveLessonDetails_time.setText(DateUtil.getDateTime(Long.valueOf(readyStartTime.trim()))+"—"+DateUtil.getDateTime(Long.valueOf(readyEndTime.trim())));
			}
			// Resets the type icon and hides the status dot, because only the live branch sets
			// livelesson_ing and only some branches show the dot.
			liveLessonDetails_typeImg.setImageResource(R.drawable.livelesson_no);
			liveLessonDetails_img.setVisibility(View.GONE);
			// Status is shown only when both liveStatus and aboutBegin are non-empty; otherwise
			// the dot and the status text are hidden.
			if(!TextUtils.isEmpty(liveStatus)&&!TextUtils.isEmpty(aboutBegin)){
				// aboutBegin "1" takes precedence over liveStatus: the row shows the will-begin
				// text in lan_new and becomes clickable.
				if(TextUtils.equals(aboutBegin, "1")){
					liveLessonDetails_img.setVisibility(View.VISIBLE);
					liveLessonDetails_videoType.setVisibility(View.VISIBLE);
					// The cast requires the dot's background to be a GradientDrawable; its fill
					// color is changed to match the text color.
					GradientDrawable myGrad = (GradientDrawable) liveLessonDetails_img.getBackground();
					myGrad.setColor(getResources().getColor(R.color.lan_new));
					liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.lan_new));
					liveLessonDetails_videoType.setText(getResources().getString(R.string.live_will_begin));
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Any non-empty login flag is treated as logged in.
							if (!TextUtils.isEmpty(pu.getIsLogin())) {
								// Off wifi, the user must confirm the data use before the player
								// opens; on wifi it opens at once.
								if (!NetworkUtil.isWifiNetwork(LiveLesson_SeeMore_Activity.this)) {
									AlertDialog.Builder builder = new AlertDialog.Builder(LiveLesson_SeeMore_Activity.this);
									builder.setTitle(getResources().getString(R.string.dialog_livelesson_prompt));
									builder.setMessage(getResources().getString(R.string.no_wifi_to_flow));
									builder.setPositiveButton(getResources().getString(R.string.password_dialog_ensure), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

											// Records the user's consent before launching; Cancel
											// records false instead.
											pu.setWifiClose(true);
											// The extras, id status 0 on MySelfInfo, and the host
											// id and room number on CurLiveInfo are all set before
											// launch; roomId must parse as an int, or parseInt
											// throws and nothing is started.
											Intent intent = new Intent(LiveLesson_SeeMore_Activity.this, VideoLiveActivity.class);
											intent.putExtra("liveLessonId", liveLessonId);
											intent.putExtra("createUid", createUid);
											intent.putExtra("publicCourse", publicCourse);
											intent.putExtra("courseId", courseId);
											intent.putExtra("isLive", true);
											intent.putExtra("liveUrl", liveUrl);
											intent.putExtra("aboutBegin", aboutBegin);
											intent.putExtra("liveTitle", liveTitle);
											intent.putExtra("chatRoomStatus", chatRoomStatus);
											//主播还是用户
									         intent.putExtra("id_status",0);
									        //设置当前直播模式的状态
									        MySelfInfo.getInstance().setIdStatus(0);
									        //We will use this ID as host ID
									        CurLiveInfo.setHostID(identifier);
									        //Set Room ID
									        CurLiveInfo.setRoomNum(Integer.parseInt(roomId));
									        intent.putExtra("chatRoomId", chatRoomId);
									        // Request code 10 is the one onActivityResult checks
									        // for error results.
									        startActivityForResult(intent,10);
										}
									});
									builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

											pu.setWifiClose(false);
											dialog.dismiss();
										}
									});
									AlertDialog dlg = builder.create();
									dlg.show();
								} else {

									Intent intent = new Intent(LiveLesson_SeeMore_Activity.this, VideoLiveActivity.class);
									intent.putExtra("liveLessonId", liveLessonId);
									intent.putExtra("createUid", createUid);
									intent.putExtra("publicCourse", publicCourse);
									intent.putExtra("courseId", courseId);
									intent.putExtra("isLive", true);
									intent.putExtra("liveUrl", liveUrl);
									intent.putExtra("aboutBegin", aboutBegin);
									intent.putExtra("liveTitle", liveTitle);
									intent.putExtra("chatRoomStatus", chatRoomStatus);
									//主播还是用户
							         intent.putExtra("id_status",0);
							        //设置当前直播模式的状态
							        MySelfInfo.getInstance().setIdStatus(0);
							        //We will use this ID as host ID
							        CurLiveInfo.setHostID(identifier);
							        //Set Room ID
							        CurLiveInfo.setRoomNum(Integer.parseInt(roomId));
							        intent.putExtra("chatRoomId", chatRoomId);
							        startActivityForResult(intent,10);
								}

							} else {
								// Not logged in: opens login with the lesson ids and isLive false,
								// without the stream url or title.
								Intent intent = new Intent(LiveLesson_SeeMore_Activity.this, LoginActivity.class);
								intent.putExtra("liveLessonId", liveLessonId);
								intent.putExtra("createUid", createUid);
								intent.putExtra("courseId", courseId);
								intent.putExtra("publicCourse", publicCourse);
								intent.putExtra("isLive", false);
								intent.putExtra("chatRoomStatus", chatRoomStatus);
								startActivity(intent);
							}
						
							
						}
					});
					
				}else{
					liveLessonDetails_videoType.setVisibility(View.VISIBLE);
					// Fetched before the switch but recolored only in the live case, the only
					// status that shows the dot.
					GradientDrawable myGrad = (GradientDrawable) liveLessonDetails_img.getBackground();
					liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.font_black));
					// liveStatus is trimmed and parsed as an int, so a value such as "1 " selects
					// the live case; a non-numeric value throws here.
					switch (Integer.valueOf(liveStatus.trim())) {
		    		// Statuses 0, 2, 3 and 4 only change the gray status text and leave the row
		    		// without a click handler.
		    		case 0:
		    			liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.font_gray));
		    			liveLessonDetails_videoType.setText(getResources().getString(R.string.not_begin));
		    			//未开始
		    			break;
		    		// A live lesson shows a red dot and the live icon, and on click opens the
		    		// player without the wifi prompt.
		    		case 1:
		    			liveLessonDetails_img.setVisibility(View.VISIBLE);
		    			myGrad.setColor(getResources().getColor(R.color.font_red));
		    			liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.font_red));
		    			liveLessonDetails_typeImg.setImageResource(R.drawable.livelesson_ing);
		    			liveLessonDetails_videoType.setText(getResources().getString(R.string.liveing));
		    			//正在直播
		    			convertView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(pu.getIsLogin())) {
									
										Intent intent = new Intent(LiveLesson_SeeMore_Activity.this, VideoLiveActivity.class);
										intent.putExtra("liveLessonId", liveLessonId);
										intent.putExtra("createUid", createUid);
										intent.putExtra("publicCourse", publicCourse);
										intent.putExtra("courseId", courseId);
										intent.putExtra("isLive", true);
										intent.putExtra("liveUrl", liveUrl);
										intent.putExtra("liveTitle", liveTitle);
										intent.putExtra("aboutBegin", aboutBegin);
										intent.putExtra("chatRoomStatus", chatRoomStatus);
										//主播还是用户
								         intent.putExtra("id_status",0);
								        //设置当前直播模式的状态
								        MySelfInfo.getInstance().setIdStatus(0);
								        //We will use this ID as host ID
								        CurLiveInfo.setHostID(identifier);
								        //Set Room ID
								        CurLiveInfo.setRoomNum(Integer.parseInt(roomId));
								        intent.putExtra("chatRoomId", chatRoomId);
								        startActivityForResult(intent,10);

								} else {
									// The live login path also passes isLive true, the stream url
									// and the title, unlike the will-begin login path.
									Intent intent = new Intent(LiveLesson_SeeMore_Activity.this, LoginActivity.class);
									intent.putExtra("liveLessonId", liveLessonId);
									intent.putExtra("createUid", createUid);
									intent.putExtra("courseId", courseId);
									intent.putExtra("publicCourse", publicCourse);
									intent.putExtra("isLive", true);
									intent.putExtra("liveUrl", liveUrl);
									intent.putExtra("liveTitle", liveTitle);
									intent.putExtra("chatRoomStatus", chatRoomStatus);
									startActivity(intent);
								}
							
								
							}
						});
		    			break;
		    		case 2:
		    			liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.font_gray));
		    			liveLessonDetails_videoType.setText(getResources().getString(R.string.has_over));
		    			//已结束
		    			break;
		    		case 3:
		    			liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.font_gray));
		    			liveLessonDetails_videoType.setText(getResources().getString(R.string.has_close));
		    			//已关闭
		    			break;
		    		case 4:
		    			liveLessonDetails_videoType.setTextColor(getResources().getColor(R.color.font_gray));
		    			liveLessonDetails_videoType.setText(getResources().getString(R.string.close_second));
		    			//已断开
		    			break;
		    		// Any other status value leaves the status text as it was, in font_black.
		    		default:
		    			break;
		    		}
				}
			}else{
				liveLessonDetails_img.setVisibility(View.GONE);
				liveLessonDetails_videoType.setVisibility(View.GONE);
			}
			return convertView;
		}

	}
	
	@Override
	protected  void  onActivityResult(int  requestCode,  int  resultCode,  Intent  data)  {

		// Result codes 6013 and 6014 from the player both show the same error dialog; all other
		// results are ignored.
		if (requestCode == 10 && resultCode == 6013) {
			DialogUtil.showErrDialog(LiveLesson_SeeMore_Activity.this);
		} else if (requestCode == 10 && resultCode == 6014) {
			// 此处提示服务器挂掉
			DialogUtil.showErrDialog(LiveLesson_SeeMore_Activity.this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// StatService.onResume and onPause are paired so this screen is recorded by the statistics
		// library.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first, non-repeated back press finishes the activity; repeats fall through to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
