/*
 * Shows a course's video catalogue as an expandable list of chapters and videos inside
 * VideoViewPlayingActivity, and passes the user's choices on to that activity. On the first
 * visible load, CourseCatalogueAsyncTask fetches and decodes the catalogue for treeid into the
 * parallel groupList and childList. It then restores the last-watched video from the activity's
 * SharedPreferences and sends the lists to the activity's handler as message 1. Tapping a video
 * goes through playVideo and sendPlayVidewInfo, which post message 3 and move the single
 * "last_location" highlight; message 8 from the activity moves the highlight as well. Priced
 * videos can be bought with coins through Get_Gold_Video_Task, which fills in the video's url on
 * success.
 */
package com.coder.wyzc.activity;

import com.coder.kzxt.activity.BaseFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PlayVideoServer;
import com.coder.wyzc.utils.PlayVideoServerBefore;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.kzxt.views.ScrollHeaderListView;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 目录列表界面
 */
public class Course_Catalogue_Fragment extends BaseFragment{
	/**
	 * The loading, empty and failure layouts share the screen area with the list; onProgressUpdate
	 * and onPostExecute switch between them, and the retry button sits inside the failure layout.
	 */
	private LinearLayout no_info_layout,load_fail_layout;
	private Button load_fail_button;
	private LinearLayout course_catalogue_jiazai_layout;
	private ScrollHeaderListView course_catalogue_list;
	/**
	 * Read from the activity in onAttach before this fragment installs its own handler; it
	 * receives message 1 with the catalogue and message 3 with play requests.
	 */
	private Handler handler;				 //父级得handler，用于发送消息//
	/**
	 * Used as the request parameter for both tasks and as the prefix of the last_tid/last_id
	 * preference keys; it is empty when the fragment has no arguments.
	 */
	private String treeid;           //打开界面之后即传递过来的tree_id//
	/**
	 * Each group map holds tid, taskname, randid, free and per_complete as strings; index i here
	 * matches index i in childList.
	 */
	private ArrayList<HashMap<String, String>> groupList; // 组列表
	/**
	 * Parallel to groupList, with one video list per group, which is empty when the group has no
	 * videos key. Each video map also carries last_location: "1" for the highlighted video and "0"
	 * otherwise.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> childList; // 子列表
	private Course_Catalougue_ListAdapter adapter;
	private PublicUtils pu;
	private SharedPreferences recordSp;
	/**
	 * Both stay 0 when no saved id matches, which selects the first video of the first group.
	 */
	private int tid_location=0;//加载列表时，需要显示的组的position//
	private int id_location=0;//加载列表时，需要显示的组的子类的position//
	/**
	 * Loading dialog shown by Get_Gold_Video_Task; it is kept as a field so that onDestroy can
	 * cancel it while the task is still running.
	 */
	private Dialog dialog;
	/**
	 * Read from the catalogue response and passed on to the activity in message 1.
	 */
	private String classId;
	private String isClassMember;
	private String className;
	/**
	 * Root view cached across onCreateView calls, so the list and its data survive when the
	 * fragment's view is recreated.
	 */
	private View v;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		UILApplication.getInstance().addActivity(getActivity());

		groupList = new ArrayList<HashMap<String, String>>();
		childList = new ArrayList<ArrayList<HashMap<String, String>>>();
	
		Bundle args=getArguments();
		// treeid must be set here, before onCreateView, which may start the load that uses it.
		treeid = (args!=null?args.getString("treeid"):"");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Only the first call inflates the layout, binds the views and tries the lazy load; later
		// calls reuse the same view hierarchy.
		if(v==null){
		v = inflater.inflate(R.layout.course_catalogue_frament, container, false);
		course_catalogue_jiazai_layout =(LinearLayout) v.findViewById(R.id.course_catalogue_jiazai_layout);
		no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
		load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
		course_catalogue_list = (ScrollHeaderListView) v.findViewById(R.id.course_catalogue_list);
		adapter = new Course_Catalougue_ListAdapter();
		lazyLoad();
		}
		// Retry after a failed load starts the task directly and bypasses lazyLoad's once-only
		// guard; on API level 11 and up it runs on Constants.exec instead of the default execute
		// path.
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11) {
					new CourseCatalogueAsyncTask().executeOnExecutor(Constants.exec,
							new String[] { treeid });
				} else {
					new CourseCatalogueAsyncTask().execute(new String[] {treeid });
				}
			}
		});
		// A cached view can still be attached to the container of an earlier view. It must be
		// detached before it is returned, because adding a view that already has a parent throws.
		ViewGroup parent = (ViewGroup) v.getParent();  
	    if (parent != null) {  
	         parent.removeView(v);
	    }  
		return v;
	}
	 /**
	  * isPrepared becomes true once the first load starts and is never reset, so lazyLoad starts
	  * at most one load. mHasLoadedOnce is set only after a successful load.
	  */
	 private boolean isPrepared,mHasLoadedOnce ;   
	@Override
	protected void lazyLoad() {
		// isVisible is inherited from BaseFragment; lazyLoad is its hook and is also called
		// directly from onCreateView.
		if(!isPrepared  && isVisible && !mHasLoadedOnce){  
		if (Constants.API_LEVEL_11) {
			new CourseCatalogueAsyncTask().executeOnExecutor(Constants.exec,
					new String[] { treeid });
		} else {
			new CourseCatalogueAsyncTask().execute(new String[] {treeid });
		}
         isPrepared=true ; 
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to VideoViewPlayingActivity, and attaching to any other
		// activity throws ClassCastException. The activity's current handler is read before
		// setHandler registers refresh_List_Handler, so outgoing messages go to the handler that
		// existed at attach time.
		VideoViewPlayingActivity mActivity=(VideoViewPlayingActivity)activity;
		handler=mActivity.getHandler();
		recordSp=mActivity.getSp();
		mActivity.setHandler(refresh_List_Handler);
	}
	
	@Override
	public void onStart() {
	
		super.onStart();
	}
	
	/**
	 * Downloads the catalogue on a background thread and builds groupList and childList;
	 * onPostExecute binds them on the UI thread and reports to the activity. The result is true
	 * only when the response code is "1000" and a data object is present.
	 */
	private class CourseCatalogueAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Response code kept for onPostExecute. It starts empty, so the expired-login check there
		 * is false when the request or the parse failed early.
		 */
		String code = "";

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress value 1 makes onProgressUpdate show the loading layout on the UI thread.
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://www.course-site.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c&c=getTreeVideo&"
								+ "treeid="
								+ params[0]
								+ "&mid="
								+ pu.getUid()
								+ "&oauth_token=" + pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&deviceId="
								+ pu.getImeiNum());
				
				// An empty response leaves flag false, which onPostExecute shows as the failure
				// layout.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is decoded with a fixed key before it is parsed as JSON.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",jsonStrDes);

					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					jsonO.getString("msg");
					// Any other code leaves flag false; onPostExecute also treats codes 2001 and
					// 2004 as an expired login.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONObject jsonObject = new JSONObject(jsonDec);
							classId = jsonObject.getString("classId");
							isClassMember = jsonObject
									.getString("isClassMember");
							className = jsonObject.getString("className");
							// Without an inner data array the lists stay empty but the task still
							// succeeds, so onPostExecute shows the empty layout.
							if (jsonObject.has("data")) {
								String dataString = jsonObject
										.getString("data");
								JSONArray jsonArray = new JSONArray(dataString);
								// getString and getInt throw on any missing key, which sends the
								// whole parse to the catch block; groups added before that point
								// stay in groupList.
								for (int i = 0; i < jsonArray.length(); i++) {
									HashMap<String, String> groupMap = new HashMap<String, String>();
									JSONObject jsonObject2 = jsonArray
											.getJSONObject(i);
									String tid = jsonObject2.getString("tid");
									String taskname = jsonObject2
											.getString("taskname");
 									String randid = jsonObject2
											.getString("randid");
 									String free = jsonObject2
											.getString("free");
 									String per_complete = jsonObject2
											.getString("per_complete");
									groupMap.put("tid", tid);
									groupMap.put("taskname", taskname);
									groupMap.put("randid", randid);
									groupMap.put("free", free);
									groupMap.put("per_complete", per_complete);
									// Each group added here is followed by exactly one childList
									// entry below, which keeps the two lists index-aligned for the
									// adapter.
									groupList.add(groupMap);
									if (jsonObject2.has("videos")) {
										ArrayList<HashMap<String, String>> videosList = new ArrayList<HashMap<String, String>>();
										String stringvideos = jsonObject2
												.getString("videos");
										JSONArray jsonArray_content = new JSONArray(
												stringvideos);
										for (int j = 0; j < jsonArray_content
												.length(); j++) {
											HashMap<String, String> childMap = new HashMap<String, String>();
											JSONObject jsonObject3 = jsonArray_content
													.getJSONObject(j);
											String id = jsonObject3
													.getString("id");
											String video_tid = jsonObject3
													.getString("tid");
											String sort = jsonObject3
													.getString("sort");
										    String pic =jsonObject3
													.getString("pic");
											String name = jsonObject3
													.getString("name");
											String url_content = jsonObject3
													.getString("url");
											String downUrl = jsonObject3
													.getString("downUrl");	
											String fragmentUrl = jsonObject3
													.getString("fragmentUrl");	
											String status = jsonObject3	.getString("status");
											String goldNum = jsonObject3.getString("goldNum");
											int lastPlayPos_content = jsonObject3.getInt("lastPlayPos");
											int position = jsonObject3.getInt("position");
											int duration = jsonObject3.getInt("duration");
 											String factDuration = jsonObject3.getString("factDuration");
 											String processStatus=jsonObject3.getString("processStatus");
											childMap.put("id", id);
											childMap.put("tid", video_tid);
											// The group's randid and taskname are copied into each
											// video, so every video map also carries its group's
											// values.
											childMap.put("randid", randid);
											childMap.put("sort", sort);
											childMap.put("pic", pic);
											childMap.put("taskname", taskname);
											childMap.put("name", name);
											childMap.put("url_content", url_content);
											childMap.put("downUrl", downUrl);
											childMap.put("fragmentUrl", fragmentUrl);
											childMap.put("status", status);
											childMap.put("goldNum", goldNum);
											// Integer fields are stored as decimal strings,
											// because every map value is a String; for example,
											// lastPlayPos 125 becomes "125".
											childMap.put(
													"lastPlayPos_content",
													String.valueOf(lastPlayPos_content));
											childMap.put("position",
													String.valueOf(position));
											childMap.put("duration",
													String.valueOf(duration));
											childMap.put("factDuration",factDuration);
											childMap.put("processStatus",processStatus);
											// Every video starts without the highlight;
											// onPostExecute then marks one.
											childMap.put("last_location","0");
											videosList.add(childMap);
										}
										childList.add(videosList);
									} else {
										childList.add(new ArrayList<HashMap<String, String>>());
									}
								}
							}

							flag = true;
						} else {
							flag = false;
						}
					}
				}
			} catch (Exception e) {
				// JSON errors from malformed or incomplete data end here and give a false result.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				course_catalogue_jiazai_layout.setVisibility(LinearLayout.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			 // Skips all view work when the fragment is no longer attached to an activity, since
			 // getActivity and the resources it backs would not be available.
			 if(getActivity() !=null){
			course_catalogue_jiazai_layout.setVisibility(LinearLayout.GONE);
			if (result) {
				course_catalogue_jiazai_layout.setVisibility(LinearLayout.GONE);
				load_fail_layout.setVisibility(View.GONE);
				if (groupList.size() != 0) {
					// The header is the pinned group title that ScrollHeaderListView draws over
					// the list; configureQQHeader fills in its text.
					course_catalogue_list.setHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.course_list_group_item, null));
					course_catalogue_list.setAdapter(adapter);
					// 默认展开
					for (int i = 0; i < groupList.size(); i++) {
						course_catalogue_list.expandGroup(i);
					}
					course_catalogue_list.setVisibility(View.VISIBLE);
					no_info_layout.setVisibility(View.GONE);
					// The keys are prefixed with treeid, so each course remembers its own last
					// chapter tid and video id. Missing keys read as empty strings and match
					// nothing.
					String last_tid = recordSp.getString(treeid+"last_tid","");
					String last_id = recordSp.getString(treeid+"last_id","");
					// If several groups share the saved tid, the last match wins.
					for (int i = 0; i < groupList.size(); i++) {
						String tid = groupList.get(i).get("tid");
						if (last_tid.equals(tid)) {
							tid_location = i;
						}
					}
					// The saved video is searched for only within the restored group. For example,
					// if the saved tid matches group 2 and the saved id matches its child 3,
					// tid_location becomes 2 and id_location becomes 3.
					ArrayList<HashMap<String, String>> videoList = childList
							.get(tid_location);
					for (int i = 0; i < videoList.size(); i++) {
						String id=videoList.get(i).get("id");
							if (last_id.equals(id)) {
								id_location = i;
							}
						}	
					// Both values being 0 means nothing was restored or the saved video is the
					// very first one. In that case the first video is highlighted if group 0 has
					// any videos, and the list does not scroll.
					if (tid_location == 0 && id_location == 0) {
						if (childList.get(0).size() != 0) {
							childList.get(0).get(0).put("last_location", "1");
						}
					}else{
						// Otherwise the restored video is highlighted and setSelectedChild is
						// given id_location-1; for (2, 3) it selects child 2 of group 2.
						childList.get(tid_location).get(id_location).put("last_location", "1");
						course_catalogue_list.setSelectedChild(tid_location, id_location-1, true);
					}
					adapter.notifyDataSetChanged();
				} else {
					course_catalogue_list.setVisibility(View.GONE);
					no_info_layout.setVisibility(View.VISIBLE);
					}
				// Message 1 gives the activity both lists (index 0 holds the groups, index 1 the
				// videos), the restored position and the class fields. It is sent even when the
				// catalogue is empty.
				Message sendmsg = new Message();
				sendmsg.what = 1;
				Bundle bundle = new Bundle();
				ArrayList list = new ArrayList();
				list.add(groupList);
				list.add(childList);
				bundle.putParcelableArrayList("videolist", list);
				bundle.putInt("groupPosition", tid_location);
				bundle.putInt("childPosition", id_location);
				bundle.putString("classId", classId);
				bundle.putString("isClassMember", isClassMember);
				bundle.putString("className", className);
				sendmsg.setData(bundle);
				handler.sendMessage(sendmsg);
				// Marks a successful load; together with isPrepared it keeps lazyLoad from loading
				// again.
				mHasLoadedOnce = true;
			} else {
				load_fail_layout.setVisibility(View.VISIBLE);
				course_catalogue_list.setVisibility(View.GONE);
			}
			// Runs after both success and failure: a logged-in user whose request returned 2001 or
			// 2004 has the stored user info cleared and is asked to log in again.
			if (!TextUtils.isEmpty(pu.getIsLogin())) {
				if (code.equals("2001") || code.equals("2004")) {
					pu.clearUserInfo();
					Toast.makeText(getActivity(), "请您重新登录。", Toast.LENGTH_LONG)
							.show();
				}
			}
			 }
		}
		
	} 

	/**
	 * Reads groupList and childList directly, so it is notified on the UI thread after they
	 * change. hasStableIds is false and every id is 0, so rows are matched by position only.
	 */
	class Course_Catalougue_ListAdapter extends BaseExpandableListAdapter implements
			ScrollHeaderListView.QQHeaderAdapter {

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Throws if childList has fewer entries than groupList; the parse keeps the two lists
			// aligned.
			return childList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only the title text is bound again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.course_list_group_item, null);
			}
			TextView course_list_group_text = (TextView) convertView
					.findViewById(R.id.course_list_group_text);
			String taskname = groupList.get(groupPosition).get("taskname");
			course_list_group_text.setText(taskname);
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.course_catalogue_child_item, null);
			}
			RelativeLayout catalogue_content_layout = (RelativeLayout) convertView.findViewById(R.id.catalogue_content_layout);
			TextView catalogue_content_title = (TextView) convertView.findViewById(R.id.catalogue_content_title);
			RelativeLayout video_time_layout = (RelativeLayout) convertView.findViewById(R.id.video_time_layout);
			RelativeLayout gold_buy_linear = (RelativeLayout) convertView.findViewById(R.id.gold_buy_linear);
			TextView gold_number_text = (TextView) convertView.findViewById(R.id.gold_number_text);
			TextView video_all_time=(TextView) convertView.findViewById(R.id.video_all_time);
			// Each row sets its title colour, its price or duration area and two click listeners
			// again from the video map at this position.
			final HashMap<String, String> hashMap=childList.get(groupPosition).get(childPosition);
			final String id = hashMap.get("id");
			final String tid = hashMap.get("tid");
			final String randId = hashMap.get("randid");
			final String sort = hashMap.get("sort");
			final String taskName = hashMap.get("taskname");
			final String name = hashMap.get("name");
			final String  url_content = hashMap.get("url_content");
			final String  fragmentUrl = hashMap.get("fragmentUrl");
			final String status = hashMap.get("status");
			final String goldNum = hashMap.get("goldNum");
			final String lastPlayPos = hashMap.get("lastPlayPos_content");
			final String position = hashMap.get("position");
			final String duration = hashMap.get("duration");
			String processStatus = hashMap.get("processStatus");		
			String last_location=hashMap.get("last_location");
			String factDuration=hashMap.get("factDuration");
			catalogue_content_title.setText(name);
			// The video flagged last_location "1" is drawn in the highlight colour; all others use
			// the normal colour.
			if (last_location.equals("1")) {
				catalogue_content_title.setTextColor(getResources().getColor(R.color.lan_new));
			}else{
				catalogue_content_title.setTextColor(getResources().getColor(R.color.hei2_new));
			}
			// A non-empty url means the video can be played, so its duration is shown instead of a
			// price. Without a url, logged-in users see the price area when goldNum is not "0" and
			// the duration area when it is. For logged-out users neither area's visibility is
			// changed here.
			if (!TextUtils.isEmpty(url_content)&&url_content.length() != 0) {
				gold_buy_linear.setVisibility(View.GONE);
				video_time_layout.setVisibility(View.VISIBLE);
				video_all_time.setText(factDuration);
			} else {
				if (!TextUtils.isEmpty(pu.getIsLogin())) {
					if (goldNum.equals("0")) {
						gold_buy_linear.setVisibility(View.GONE);
						video_time_layout.setVisibility(View.VISIBLE);
					} else {
						video_time_layout.setVisibility(View.GONE);
						gold_buy_linear.setVisibility(View.VISIBLE);
						gold_number_text.setText(goldNum);
						gold_buy_linear
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												getActivity());
										builder.setTitle("提示");
										builder.setMessage("是否花费"
												+ goldNum+ "金币兑换此视频");
										builder.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// The locally stored coin count is checked before
														// any request is made; with 15 coins and goldNum
														// "20", only a toast is shown.
														if (pu.getGoldNmber() < Integer
																.parseInt(goldNum)) {
															Toast.makeText(
																	getActivity(),
																	"金币数量不足", Toast.LENGTH_LONG)
																	.show();
														} else {
															if (Constants.API_LEVEL_11) {
																// id and tid go both to the constructor and to the
																// task parameters, and doInBackground reads them
																// from params. The positions locate the row to
																// update once the purchase succeeds.
																new Get_Gold_Video_Task(
																		Integer.parseInt(goldNum),
																		id, tid,groupPosition,childPosition)
																		.executeOnExecutor(
																				Constants.exec,
																				new String[] {
																						id,
																						tid });
															} else {
																new Get_Gold_Video_Task(
																		Integer.parseInt(goldNum),
																		id, tid,groupPosition,childPosition).execute(new String[] {
																		id,
																		tid });
															}
														}
														dialog.dismiss();
													}
												});
										builder.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
										AlertDialog dlg = builder.create();
										dlg.show();
									}
								});
					}
				}
			}
			catalogue_content_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					               // 开启sever
					try {
						// Both local playback servers are started on every tap, before the play
						// decision. A failure to start one is only logged, and playback is still
						// requested.
						new PlayVideoServer(getActivity()).start();
						Log.v("tangcy", "启动本地视频服务成功");
					} catch (Exception e) {
						e.printStackTrace();
						Log.v("tangcy", "启动本地视频服务失败");
					}
					try {
						new PlayVideoServerBefore(getActivity()).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Request code 0 is sent when the video already has a url. Code 1 is sent for
					// a logged-in user when the url is empty, whether or not goldNum is "0".
					// Logged-out users get a toast and nothing is sent.
					if (url_content.length() != 0&&!TextUtils.isEmpty(url_content)) {
						playVideo(groupPosition, childPosition, 0);
					}else{
						if (goldNum.equals("0")) {// 免费视频
							if (TextUtils.isEmpty(pu.getIsLogin())) {// 未登录
								Toast.makeText(getActivity(), "您还没有登录哦~",
										Toast.LENGTH_SHORT).show();
							} else {//已经登陆
								playVideo(groupPosition, childPosition, 1);
							}
						} else {// 收费视频
							if (TextUtils.isEmpty(pu.getIsLogin())) {// 未登录
								Toast.makeText(getActivity(), "您还没有登录哦~",
										Toast.LENGTH_SHORT).show();
							} else {//已经登录
								playVideo(groupPosition, childPosition, 1);
							}
						}
					}
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		// 0: 隐藏头部, 1: 显示头部, 2: 头部被推上去
		public int getQQHeaderState(int groupPosition, int childPosition) {
			if (groupPosition < 0) {
				return 0;
			}

			final int childCount = getChildrenCount(groupPosition);

			if (childPosition == childCount - 1) {
				return 2;
			} else if (childPosition == -1
					&& !course_catalogue_list
							.isGroupExpanded(groupPosition)) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public void configureQQHeader(View header, int groupPosition,
				int childPosition, int alpha) {
			// Called with the group under the pinned header, whose title it shows; the alpha
			// argument is ignored.
			TextView course_list_group_text = (TextView) header.findViewById(R.id.course_list_group_text);
			course_list_group_text.setText(groupList.get(groupPosition).get("taskname"));
		}

		/**
		 * Click status is not tracked: setGroupClickStatus does nothing and getGroupClickStatus
		 * always returns 0.
		 */
		@Override
		public void setGroupClickStatus(int groupPosition, int status) {
		}

		@Override
		public int getGroupClickStatus(int groupPosition) {
			return 0;
		}

	}
	
	/**
	 * 播放视频逻辑方法
	 * @param groupPosition
	 * @param childPosition
	 * @param requestCode 播放视频请求码
	 */
	public void playVideo(final int groupPosition,final int childPosition,final int requestCode) {
		// Only a confirmed tap on a mobile network, or any tap on wifi, reaches sendPlayVidewInfo;
		// cancelling the dialog or having no network sends nothing.
		if (NetworkUtil.isNetworkAvailable(getActivity())) {// 网络可用
			if (!NetworkUtil.isWifiNetwork(getActivity())) {// 非wifi
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("提示");
				builder.setMessage("未打开wifi网络，在线播放会消耗您的流量。");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								sendPlayVidewInfo(groupPosition, childPosition,requestCode);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
				AlertDialog dlg = builder.create();
				dlg.show();
			} else {// wifi
				sendPlayVidewInfo(groupPosition, childPosition,requestCode);
			}
		} else {// 网络不可用
			Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 发送播放视频的必传参数和播放视频请求码
	 * @param groupPosition
	 * @param childPosition
	 * @param requestCode
	 */
	private void sendPlayVidewInfo(final int groupPosition,final int childPosition,final int requestCode){
		// Drops a play request that is still queued, so only the latest tap reaches the activity.
		if (handler.hasMessages(3)) {
			handler.removeMessages(3);
		}
		Message msg = new Message();
		msg.what = 3;
		// arg1 carries the request code chosen in getChildView; the position travels in the
		// bundle.
		msg.arg1=requestCode;
		Bundle bundle = new Bundle();
		bundle.putInt("groupPosition", groupPosition);
		bundle.putInt("childPosition", childPosition);
		msg.setData(bundle);
		handler.sendMessage(msg);
		// The tapped video is highlighted at once, on the same UI thread that sent the message.
		refreshList(groupPosition, childPosition);
	}
	
	/**
	 * 刷新列表
	 */
	public void refreshList(int groupPosition,int childPosition) {
		// Clears every highlight and then sets the given one, so exactly one video is flagged
		// afterwards. The positions must exist in childList, or get throws.
		for (int i = 0; i < childList.size(); i++) {
			ArrayList<HashMap<String, String>> videos = childList.get(i);
			for (int j = 0; j < videos.size(); j++) {
				HashMap<String, String> child = videos.get(j);
				if (child.get("last_location").equals("1")) {
					child.put("last_location", "0");
				}
			}
		}
		childList.get(groupPosition).get(childPosition).put("last_location", "1");
		adapter.notifyDataSetChanged();
	}
	/**
	 * Installed on the activity in onAttach. Message 8 carries the group position in arg1 and the
	 * child position in arg2 and moves the highlight there; other message codes are ignored.
	 */
	private Handler refresh_List_Handler =new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 8:
				refreshList(msg.arg1, msg.arg2);
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onResume() {
		// StatService page statistics are started in onResume and ended in onPause, once for each
		// visible period.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Cancels the coin-purchase loading dialog if the fragment is destroyed while the dialog
		// is still showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 获取金币兑换视频
	 * 
	*/
	private class Get_Gold_Video_Task extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * goldnumber is deducted from the local coin count on success; groupPosition and
		 * childPosition locate the row to update.
		 */
		private int goldnumber,groupPosition,childPosition;
		private String id, tid,url,taskname,name,msg;

		public Get_Gold_Video_Task(int goldnumber,String id,String tid,int groupPosition,int childPosition) {
			  this.goldnumber=goldnumber;
			  this.id=id;
			  this.tid=tid;
			  this.groupPosition=groupPosition;
			  this.childPosition=childPosition;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				// Posts the purchase for treeid with the video id and tid from params plus the
				// user's credentials; the response is decoded the same way as the catalogue.
				String jsonStrDes = new CCM_File_down_up().get_Gold_Video( "http://www.course-site.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c","goldCoinBuy", treeid,params[0], params[1], String.valueOf(pu.getUid()), pu.getOauth_token(),pu.getOauth_token_secret(),pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",jsonStrDes);
					Log.v("tangcy", "金币兑换:"+jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success requires code "1000" and a data object with name, url and taskname;
					// anything else gives false.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String string_data = jsonO.getString("data");
							JSONObject jsonObject = new JSONObject(string_data);
							name= jsonObject.getString("name");
							url = jsonObject.getString("url");
							taskname=jsonObject.getString("taskname");
							flag = true;
						} else {
							flag = false;
						}
					}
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
			if (values[0] == 1) {
				// Shows a modal loading dialog kept in the fragment's dialog field, which
				// onPostExecute and onDestroy cancel.
				dialog = MyPublicDialog.createLoadingDialog(getActivity(), "请稍后...");
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			 if(getActivity() !=null){
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			if (result) {
			                 // The url is stored only if the row at the saved position has the
			                 // same name; otherwise that row keeps its old state. The coins are
			                 // deducted even when name or url is empty, so 50 coins and a
			                 // goldnumber of 20 leave 30.
			                 if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(url)){
                HashMap<String, String> hashMap = childList.get(groupPosition).get(childPosition);
                if (hashMap.get("name").equals(name)) {
                	hashMap.put("url_content", url);
                }
		  			adapter.notifyDataSetChanged();
			   }
				pu.setGoldNumber(pu.getGoldNmber()- goldnumber);
				Toast.makeText(getActivity(), "兑换成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), "兑换失败", Toast.LENGTH_LONG).show();
			}
			}
		}
	}
}
