/*
 * Shows a live-lesson details page inside VideoLiveActivity: a header with the teacher's photo,
 * name, introduction and a list of live sessions, above an expandable list of recorded lessons
 * grouped by session. The first onCreateView reads createUid, liveLessonId and publicCourse from
 * the arguments and, when a network is active, runs CourseParticularsAsyncTask for page 1. That
 * task fetches and decodes JSON in the background and fills the shared groupData/childData,
 * listClass and teacherListData lists, then onPostExecute builds the adapters and switches the
 * loading, failure and empty layouts. Scrolling to the bottom loads further pages until page
 * reaches totalpage, and clicks are forwarded as Messages to the activity's Handler taken in
 * onAttach.
 */
package com.coder.kzxt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.activity.BaseFragment;
import com.coder.kzxt.activity.VideoClassActivity;
import com.coder.kzxt.activity.VideoLiveActivity;
import com.coder.kzxt.adapter.MyBaseExpandableListAdapter;
import com.coder.kzxt.entity.ChildItem;
import com.coder.kzxt.entity.GroupItem;
import com.coder.kzxt.entity.VideoClass;
import com.coder.kzxt.entity.VideoPlayData;
import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshExpandableListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyListView;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveLessonDetails_Fragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	/** 直播间详情页面布局 */
	private View v;
	/**
	 * jiazai_layout is the loading layout, shown only while a non-load-more request runs;
	 * no_info_layout is shown only when a successful response leaves both live and recorded lists
	 * empty.
	 */
	private LinearLayout jiazai_layout, no_info_layout;
	private ImageView liveLessonDetails_teacherImg, no_info_img, liveLessonDetails_img, liveLessonDetails_typeImg;
	private TextView liveLessonDetails_teacherName, liveLessonDetails_teacherPresentation, no_info_text, isPlay, liveLessonDetails_timeLayout_day,
			liveLessonDetails_timeLayout_year, liveTitle, liveLessonDetails_time, moreLesson;
	private PullToRefreshExpandableListView expandableListView;
	private ExpandableListView mView;
	private MyListView headListView;
	/**
	 * Created in onPostExecute on the shared groupData/childData lists; onChildClick and the
	 * load-more branch call into it, so both rely on an earlier successful load.
	 */
	private MyBaseExpandableListAdapter myAdapter;
	// 网络加载失败显示布局
	private LinearLayout load_fail_layout;
	// 分页总数
	private int totalpage;
	// 播放的url
	private String liveUrl, aboutBegin1, publicCourse1, liveLessonId1, shareUrl;
	/**
	 * Overwritten for every entry of liveList, so after a response they hold the values of the
	 * last live entry; shareUrl is taken only from the first entry.
	 */
	private String chatRoomId, roomId, chatRoomStatus, courseId, createUid1;
	// 定义Handler对象
	private Handler handler;
	/**
	 * Live sessions shown by HeadAdapter; cleared and refilled only when a response carries a
	 * non-empty liveList.
	 */
	private List<VideoClass> listClass = new ArrayList<VideoClass>();
	/**
	 * One VideoPlayData is appended per live entry on every successful response.
	 */
	private List<VideoPlayData> videoData = new ArrayList<VideoPlayData>();
	/**
	 * Header view inflated from livelessondetail_head and added to mView; the teacher info, live
	 * list and "more" controls live inside it.
	 */
	private View view1;
	/** 网络加载失败重新加载按钮 */
	private Button load_fail_button;
	// 刷新页码
	private int page = 1;
	/**
	 * groupData and childData are parallel: childData.get(i) holds the children of
	 * groupData.get(i). The adapter receives these same list objects, so appending to them and
	 * calling notifyDataSetChanged shows new pages.
	 */
	private List<GroupItem> groupData;
	private List<List<ChildItem>> childData;
	// 是否可见，是否在可见的时候进行刷新
	private boolean isPrepared, mHasLoadedOnce;
	// 历史课程文字，查看更多
	private LinearLayout historyLesson, layoutMore;
	// 判断嘉宾属于哪个老师
	private String createUid, liveLessonId, publicCourse;
	// 老师信息
	private String teacherUid = "", userName = "", about = "", userFace = "";
	/**
	 * Supplies uid, tokens and device id for the request and stores the user's choice in the
	 * mobile-data dialog.
	 */
	private PublicUtils pu;
	// 嘉宾信息的列表
	private List<UserInfo> teacherListData;

	/**
	 * v is kept across calls, so inflation, view setup and the first request happen only the first
	 * time; every call re-creates the data lists and re-registers listeners.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		IntentFilter dynamic_filter = new IntentFilter();
		dynamic_filter.addAction("click");
		initDatas(); // the lists exist before initview() starts the task that fills them
		if (v == null) {
			v = inflater.inflate(R.layout.livelesson_fragment, container, false);
			initview();
			lazyLoad();
		}
		initEvents();
		// A retained view that still has a parent cannot be added to a new container, so it is
		// detached before being returned.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}

		return v;
	}

	/**
	 * Binds the views, builds the header, reads the arguments and configures the list; the first
	 * page is requested only if getActiveNetworkInfo is non-null, otherwise nothing is requested
	 * here.
	 */
	@SuppressLint("InflateParams")
	private void initview() {
		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
		RelativeLayout network_set_layout = (RelativeLayout) v.findViewById(R.id.network_set_layout);
		network_set_layout.setVisibility(View.GONE);
		no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
		no_info_img = (ImageView) v.findViewById(R.id.no_info_img);
		no_info_img.setImageResource(R.drawable.no_info_videolesson);

		no_info_text = (TextView) v.findViewById(R.id.no_info_text);
		load_fail_layout.setVisibility(View.GONE);
		// Inflated with a null parent because it is attached through addHeaderView, not through a
		// layout.
		view1 = LayoutInflater.from(getActivity()).inflate(R.layout.livelessondetail_head, null);
		liveLessonDetails_teacherImg = (ImageView) view1.findViewById(R.id.liveLessonDetails_teacherImg);
		liveLessonDetails_teacherName = (TextView) view1.findViewById(R.id.liveLessonDetails_teacherName);
		liveLessonDetails_teacherPresentation = (TextView) view1.findViewById(R.id.liveLessonDetails_teacherPresentation);
		headListView = (MyListView) view1.findViewById(R.id.head_list);
		layoutMore = (LinearLayout) view1.findViewById(R.id.more);
		historyLesson = (LinearLayout) view1.findViewById(R.id.historyLesson);
		// ColorDrawable(0) is fully transparent, so pressed rows show no selector highlight.
		headListView.setSelector(new ColorDrawable(0));
		moreLesson = (TextView) view1.findViewById(R.id.moreLesson1);
		pu = new PublicUtils(getActivity());
		// 接收传过来的数据
		createUid = getArguments().getString("createUid") != null ? getArguments().getString("createUid") : "";
		liveLessonId = getArguments().getString("liveLessonId") != null ? getArguments().getString("liveLessonId") : "";
		publicCourse = getArguments().getString("publicCourse") != null ? getArguments().getString("publicCourse") : "";
		expandableListView = (PullToRefreshExpandableListView) v.findViewById(R.id.expandlist);
		// Header, divider, selector and group indicator are applied to the inner
		// ExpandableListView that the pull-to-refresh wrapper holds.
		mView = (ExpandableListView) expandableListView.getRefreshableView();
		mView.addHeaderView(view1);
		mView.setDivider(null);
		mView.setSelector(new ColorDrawable(0));
		mView.setGroupIndicator(null);
		expandableListView.setOnRefreshListener(this);
		// Only scroll loading is enabled; next pages are requested in onPullUpToRefresh, and
		// onPullDownToRefresh does nothing.
		expandableListView.setScrollLoadEnabled(true);
		expandableListView.setPullRefreshEnabled(false);
		expandableListView.setPullLoadEnabled(false);
		teacherListData = new ArrayList<UserInfo>();
		ConnectivityManager cwjManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null) {
			// 执行第一页的请求
			new CourseParticularsAsyncTask(false).executeOnExecutor(Constants.exec, "1");
		}

	}

	/**
	 * Runs on every onCreateView, so listeners are set again on the retained views each time.
	 */
	private void initEvents() {
		mView.setOnGroupClickListener(this);
		headListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The header list is its own ListView, so position indexes listClass directly;
				// only an entry with liveStatus 1 reacts to a click.
				if (listClass.get(position).getLiveStatus() == 1) {
					sendPlayData();
				}

			}
		});
		mView.setOnChildClickListener(this);

		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);

				// 执行重新加载
				new CourseParticularsAsyncTask(false).executeOnExecutor(Constants.exec, page + "");

			}
		});
		moreLesson.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens VideoClassActivity with the same three identifiers this fragment was
				// given.
				Intent intent = new Intent(getActivity(), VideoClassActivity.class);
				intent.putExtra("createUid", createUid);
				intent.putExtra("liveLessonId", liveLessonId);
				intent.putExtra("publicCourse", publicCourse);
				startActivity(intent);
			}
		});

	}

	/**
	 * Returns the same list object the task clears and refills, so callers see later responses
	 * without asking again.
	 */
	public List<UserInfo> getTeacherLists() {
		if (teacherListData == null) {
			teacherListData = new ArrayList<UserInfo>();
		}
		return teacherListData;

	}

	/**
	 * Runs on every onCreateView, so each call starts with new empty group and child lists.
	 */
	private void initDatas() {
		groupData = new ArrayList<GroupItem>();
		childData = new ArrayList<List<ChildItem>>();

	}

	@Override
	protected void lazyLoad() {
		// Returns early when already prepared, not visible or already loaded; otherwise it only
		// sets isPrepared, so past the first pass it always returns early.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		if (Constants.API_LEVEL_11) {
		}
		isPrepared = true;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: with totalpage 3, page 3 disables scroll loading and sends nothing; page 1
		// becomes 2 and page 2 is requested as a load-more.
		if (totalpage == page) {
			expandableListView.setScrollLoadEnabled(false);
		} else {
			page++;
			new CourseParticularsAsyncTask(true).executeOnExecutor(Constants.exec, page + "");
		}
	}

	@Override
	public boolean onChildClick(final ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
		// The child is looked up through the adapter; on mobile data a dialog asks before playing,
		// and the positive or negative button stores true or false through pu.setWifiClose.
		final ChildItem childItem = (ChildItem) myAdapter.getChild(groupPosition, childPosition);
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			// 如果不是wifi状态下
			if (!NetworkUtil.isWifiNetwork(getActivity())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.dialog_livelesson_prompt));
				builder.setMessage(getResources().getString(R.string.no_wifi_to_flow));

				builder.setPositiveButton(getResources().getString(R.string.password_dialog_ensure), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 设置wifi状态为关闭
						pu.setWifiClose(true);
						// 调用播放方法
						sendData(childItem.getMediaUri(), childItem.getTitle(), childItem.getId());
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						pu.setWifiClose(false);
						dialog.dismiss();
					}
				});
				AlertDialog dlg = builder.create();
				dlg.show();

			} else {
				sendData(childItem.getMediaUri(), childItem.getTitle(), childItem.getId());
			}

		} else {
			// Without any network only a toast is shown, but the clicked row is still marked
			// below.
			Toast.makeText(getActivity(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
		}
		// Resets the click flag of every child to 0, then sets 1 on the clicked one, so at most
		// one row is highlighted after the refresh.
		for (int j = 0; j < childData.size(); j++) {
			for (int i = 0; i < childData.get(j).size(); i++) {
				childData.get(j).get(i).setClick(0);
			}
		}
		childData.get(groupPosition).get(childPosition).setClick(1);
		myAdapter.notifyDataSetChanged();
		// Returning true consumes the click.
		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning false lets the list do its default expand or collapse.
		return false;
	}

	/**
	 * isload_more picks between appending each group straight into groupData (first page or retry)
	 * and collecting a page into groupData1/childData1, which are added in one step after the
	 * loop.
	 */
	public class CourseParticularsAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private boolean isload_more = false;
		private ArrayList<GroupItem> groupData1;
		private List<List<ChildItem>> childData1;
		private JSONObject data;
		private JSONArray liveList, recordList, teacherList;

		private CourseParticularsAsyncTask(boolean isload_more) {
			this.isload_more = isload_more;
		}

		/**
		 * Server code as text; it stays "" if no response arrives or parsing fails before it is
		 * read, and onPostExecute checks it for 2001 or 2004.
		 */
		String code = "";

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// publishProgress runs onProgressUpdate on the UI thread, so the loading layout
			// appears before the network call starts.
			publishProgress(1);
			try {
				String jsonStrDes = null;
				// params[0] is the page number and pageNum fixes the page size at 20.
				jsonStrDes = (new CCM_File_down_up()).read_Json_NoThread("https://service.example/Mobile/Index/getLiveDetailtAction&mid=" + String.valueOf(pu.getUid())
						+ "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret() + "&page=" + params[0]
						+ "&pageNum=20&teacherUid=" + createUid + "&liveId=" + liveLessonId + "&publicCourse=" + publicCourse + "&deviceId="
						+ pu.getImeiNum() + "&isNewVersion=1");
				// An empty response leaves flag false, which shows the failure layout.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The body is decoded with Decrypt_Utils and a fixed key before JSON parsing.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getInt("code") + "";
					// Only code 1000 is parsed; any other code returns false with code kept for
					// onPostExecute.
					if (code.equals("1000")) {
						data = jsonO.getJSONObject("data");
						// These fragment fields are written on the background thread and read
						// later by onPostExecute through initSetRecommend.
						teacherUid = data.getString("teacherUid");
						userName = data.getString("userName");
						about = data.getString("about");
						userFace = data.getString("userFace");
						liveList = data.getJSONArray("liveList");
						recordList = data.getJSONArray("recordList");
						teacherList = data.getJSONArray("teacherList");
						// recordTotalPage from each response overwrites totalpage, which
						// onPullUpToRefresh compares against page.
						totalpage = data.getInt("recordTotalPage");
						// Each recordList entry becomes one GroupItem (title, readyStartTime,
						// readyEndTime) whose "list" array becomes ChildItems with click flag 0.
						if (recordList.length() > 0) {
							for (int i = 0; i < recordList.length(); i++) {

								List<ChildItem> childItems = new ArrayList<ChildItem>();
								String title = recordList.getJSONObject(i).getString("title");
								String startTime = recordList.getJSONObject(i).getString("readyStartTime");
								String endTime = recordList.getJSONObject(i).getString("readyEndTime");
								GroupItem groupItem = new GroupItem(title, startTime, endTime);
								JSONArray jsonArray = recordList.getJSONObject(i).getJSONArray("list");
								for (int j = 0; j < jsonArray.length(); j++) {

									ChildItem child = new ChildItem(jsonArray.getJSONObject(j).getString("title"), jsonArray.getJSONObject(j)
											.getString("friendTm"), jsonArray.getJSONObject(j).getString("mediaUri"), jsonArray.getJSONObject(j).getString(
											"id"), 0);
									childItems.add(child);

								}
								if (!isload_more) {
									childData.add(childItems);
									groupData.add(groupItem);
								} else {
									// 同一页的多个分组累加到一起
									if (groupData1 == null) {
										groupData1 = new ArrayList<GroupItem>();
										childData1 = new ArrayList<List<ChildItem>>();
									}
									childData1.add(childItems);
									groupData1.add(groupItem);
								}
							}
							// Inside the non-empty check, so a load-more page with no records
							// never reaches addAll with null lists; example: page 2 with 3 groups
							// grows groupData by 3 at once.
							if (isload_more) {
								groupData.addAll(groupData1);
								childData.addAll(childData1);
							}

						}
						// An empty liveList keeps the previous entries, since clear runs only when
						// new entries exist.
						if (liveList.length() > 0) {
							listClass.clear();
							for (int i = 0; i < liveList.length(); i++) {
								String readyStartTime = liveList.getJSONObject(i).getString("readyStartTime");
								String readyEndTime = liveList.getJSONObject(i).getString("readyEndTime");
								String liveTitle = liveList.getJSONObject(i).getString("liveTitle");
								String identifier = liveList.getJSONObject(i).getString("identifier");
								// shareUrl is read only from index 0 and only if that entry has
								// the key.
								if (liveList.getJSONObject(i).has("shareUrl") && i == 0) {
									shareUrl = liveList.getJSONObject(i).getString("shareUrl");
								}
								// viewRange is stored as the VideoClass isFree value that
								// HeadAdapter compares with "1".
								String isFree = liveList.getJSONObject(i).getString("viewRange");

								int liveStatus = liveList.getJSONObject(i).getInt("liveStatus");
								int aboutBegin = liveList.getJSONObject(i).getInt("aboutBegin");
								aboutBegin1 = aboutBegin + "";
								liveLessonId1 = liveList.getJSONObject(i).getString("id");
								createUid1 = liveList.getJSONObject(i).getString("createUid");
								publicCourse1 = liveList.getJSONObject(i).getString("publicCourse");
								courseId = liveList.getJSONObject(i).getString("courseId");
								liveUrl = liveList.getJSONObject(i).getString("liveUrl");
								chatRoomStatus = liveList.getJSONObject(i).getString("chatRoomStatus");
								roomId = liveList.getJSONObject(i).getString("roomId");
								chatRoomId = liveList.getJSONObject(i).getString("chatRoomId");
								VideoPlayData videoPlayData = new VideoPlayData(liveTitle, liveLessonId1, createUid1, publicCourse1, courseId,
										liveUrl, chatRoomStatus, roomId, chatRoomId, identifier, aboutBegin1);
								videoData.add(videoPlayData);
								VideoClass className = new VideoClass(liveTitle, readyStartTime, readyEndTime, liveStatus, aboutBegin, isFree);
								listClass.add(className);
							}
						}
						// Guests: userName becomes the nick, identifier the name; an empty
						// teacherList keeps the old guests.
						if (teacherList.length() > 0) {
							teacherListData.clear();
							for (int i = 0; i < teacherList.length(); i++) {
								UserInfo userInfo = new UserInfo();
								userInfo.setNick(teacherList.getJSONObject(i).getString("userName"));
								userInfo.setName(teacherList.getJSONObject(i).getString("identifier"));
								userInfo.setUserFace(teacherList.getJSONObject(i).getString("userFace"));
								teacherListData.add(userInfo);
							}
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
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The loading layout is shown only for a first load or retry, not for scroll loading.
			if (values[0] == 1) {
				if (!isload_more) {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
				load_fail_layout.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				expandableListView.setVisibility(View.VISIBLE);
				// A non-empty shareUrl is forwarded to the activity as a message with what 23 and
				// the URL in its bundle.
				if (!TextUtils.isEmpty(shareUrl)) {
					Message msg = new Message();
					msg.what = 23;
					Bundle bundle = new Bundle();
					bundle.putString("shareUrl", shareUrl);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				HeadAdapter headAdapter = new HeadAdapter();
				// Example: 2 live entries show the list but hide the "more" link, which needs at
				// least 3; 0 entries hide the whole head_more1 section.
				if (listClass.size() > 0) {
					if (listClass.size() < 3) {
						layoutMore.setVisibility(View.GONE);
					}
					headListView.setAdapter(headAdapter);
				} else {
					LinearLayout headMore = (LinearLayout) view1.findViewById(R.id.head_more1);
					headMore.setVisibility(View.GONE);
				}

				// Recorded list empty but live entries present: an empty adapter is set, scroll
				// loading stops and the history title is hidden.
				if (groupData.size() == 0 && listClass.size() != 0) {
					myAdapter = new MyBaseExpandableListAdapter(getActivity(), groupData, childData);
					expandableListView.setScrollLoadEnabled(false);
					mView.setAdapter(myAdapter);
					historyLesson.setVisibility(View.GONE);
				}
				// The empty-state layout appears only when both the recorded and the live lists
				// are empty.
				if (groupData.size() == 0 & listClass.size() == 0) {
					no_info_layout.setVisibility(View.VISIBLE);
				} else {
					no_info_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
				}
				if (groupData.size() == 0 && listClass.size() != 0) {
					historyLesson.setVisibility(View.GONE);
				}

				// A first load or retry sets a new adapter on the shared lists; a load-more only
				// notifies the existing adapter and ends the pull-up indicator.
				if (!isload_more & groupData.size() > 0) {
					myAdapter = new MyBaseExpandableListAdapter(getActivity(), groupData, childData);
					mView.setAdapter(myAdapter);
				} else if (isload_more & groupData.size() > 0) {
					historyLesson.setVisibility(View.VISIBLE);
					no_info_layout.setVisibility(View.GONE);
					myAdapter.notifyDataSetChanged();
					isload_more = false;
					expandableListView.onPullUpRefreshComplete();
				}
				// 初始化嘉宾信息
				initSetRecommend(teacherUid, userName, about, userFace);
			} else {
				// On failure the list is hidden and the retry layout is shown; a load-more also
				// ends its pull-up indicator.
				load_fail_layout.setVisibility(View.VISIBLE);
				no_info_layout.setVisibility(View.GONE);
				expandableListView.setVisibility(View.GONE);
				if (isload_more) {
					expandableListView.onPullUpRefreshComplete();
				}
				// Codes 2001 and 2004 add the repeat_login_more toast.
				if (code.equals("2001") || code.equals("2004")) {
					Toast.makeText(getActivity(), getResources().getString(R.string.repeat_login_more), 0).show();
				}
			}
		}

	}

	// 头部适配器
	public class HeadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count follows listClass, which the task clears and refills.
			return listClass.size();
		}

		@Override
		public Object getItem(int position) {
			return listClass.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call and stores its views in fragment fields, so those
		 * fields point at the last row built.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.head_item, null);
			liveTitle = (TextView) view.findViewById(R.id.liveLessonDetails_title1);
			isPlay = (TextView) view.findViewById(R.id.liveLessonDetails_videoType1);
			liveLessonDetails_typeImg = (ImageView) view.findViewById(R.id.liveLessonDetails_typeImg1);
			liveLessonDetails_typeImg.setVisibility(View.GONE);
			liveLessonDetails_typeImg.setVisibility(View.VISIBLE);
			liveLessonDetails_img = (ImageView) view.findViewById(R.id.liveLessonDetails_img1);
			liveLessonDetails_time = (TextView) view.findViewById(R.id.liveLessonDetails_time1);
			liveLessonDetails_timeLayout_day = (TextView) view.findViewById(R.id.liveLessonDetails_timeLayout_day1);
			liveLessonDetails_timeLayout_year = (TextView) view.findViewById(R.id.liveLessonDetails_timeLayout_year1);
			TextView isFree = (TextView) view.findViewById(R.id.viewRange1);
			liveTitle.setText(listClass.get(position).getLiveTitle());
			// readyStartTime and readyEndTime are trimmed and parsed with Long.valueOf before
			// DateUtil formats them, so a non-numeric value throws NumberFormatException.
			liveLessonDetails_time.setText(DateUtil.getDateTime(Long.valueOf(listClass.get(position).getReadyStartTime().trim())) + "—"
					+ DateUtil.getDateTime(Long.valueOf(listClass.get(position).getReadyEndTime().trim())));
			liveLessonDetails_timeLayout_day.setText(DateUtil.getDateMouthOrDay(Long.valueOf(listClass.get(position).getReadyStartTime().trim())));
			liveLessonDetails_timeLayout_year.setText(DateUtil.getDateYear(Long.valueOf(listClass.get(position).getReadyStartTime().trim())));
			// 判断该直播是否收费
			if (listClass.get(position).getIsFree().equals("1")) {
				isFree.setVisibility(View.VISIBLE);
			} else {
				isFree.setVisibility(View.GONE);
			}
			// Status 1 with aboutBegin 0 shows live in red; status 0 with aboutBegin 1 shows
			// starting soon in blue; any other pair, such as 1 and 1, shows not started in gray
			// with the dot image hidden.
			if (listClass.get(position).getLiveStatus() == 1
					&& listClass.get(position).getAboutBegin() == 0) {
				isPlay.setText("正在直播");
				isPlay.setTextColor(getResources().getColor(R.color.font_red));
				liveLessonDetails_typeImg.setImageResource(R.drawable.livelesson_ing);
				liveLessonDetails_img.setImageResource(R.drawable.select_red);
			} else if (listClass.get(position).getLiveStatus() == 0
					&& listClass.get(position).getAboutBegin() == 1) {
				isPlay.setText("即将开始");
				isPlay.setTextColor(getResources().getColor(R.color.font_blue));
				liveLessonDetails_img.setImageResource(R.drawable.select_point);
			} else {
				isPlay.setText("未开始");
				isPlay.setTextColor(getResources().getColor(R.color.font_gray));
				liveLessonDetails_img.setVisibility(View.GONE);
			}
			return view;
		}
	}

	// 对嘉宾信息进行赋值
	public void initSetRecommend(String teacherUid, String userName, String about, String userFace) {
		// The parameters shadow the fields of the same names; the photo is loaded with the shared
		// header image options.
		ImageLoader imageLoaderUserface = ImageLoader.getInstance();
		imageLoaderUserface.displayImage(userFace, liveLessonDetails_teacherImg, ImageLoaderOptions.headerOptions);
		// An empty name shows the name_wrong string; an empty introduction shows no_introduce only
		// while the fragment is added, since getResources needs an attached activity.
		if (TextUtils.isEmpty(userName)) {
			liveLessonDetails_teacherName.setText(getResources().getString(R.string.name_wrong));
		} else {
			liveLessonDetails_teacherName.setText(userName.toString().trim());
		}
		if (TextUtils.isEmpty(about)) {
			if (isAdded()) {
				liveLessonDetails_teacherPresentation.setText(getResources().getString(R.string.no_introduce));
			}
		} else {
			liveLessonDetails_teacherPresentation.setText(about.toString().trim());
		}
	}

	@Override
	public void onPause() {
		// Statistics pause and resume calls are paired with the fragment lifecycle.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires VideoLiveActivity as host; any other activity throws
		// ClassCastException, and all messages go to the handler taken here.
		VideoLiveActivity mActivity = (VideoLiveActivity) activity;
		handler = mActivity.getHandler();
	}

	private void sendData(String uri, String name, String id) {
		// Pending what-21 messages are removed first, so only the latest play request stays
		// queued; the bundle carries uri, name and id.
		if (handler.hasMessages(21)) {
			handler.removeMessages(21);
		}
		Message msg = new Message();
		msg.what = 21;
		Bundle bundle = new Bundle();
		bundle.putString("uri", uri);
		bundle.putString("name", name);
		bundle.putString("id", id);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	// 向主界面发送消息
	private void sendPlayData() {
		// Pending what-22 messages are removed, then an empty message 22 is sent, so only the code
		// reaches the handler.
		if (handler.hasMessages(22)) {
			handler.removeMessages(22);
		}
		Message msg = new Message();
		msg.what = 22;
		handler.sendEmptyMessage(22);

	}

}
