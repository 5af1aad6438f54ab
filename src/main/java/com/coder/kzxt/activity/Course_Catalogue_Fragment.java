/*
 * Shows one course's outline as an expandable list of chapters and their items, under a header
 * with the course title, learner count, a collapsible introduction, up to five teacher avatars, a
 * related-service pager and a class switcher. Two background tasks fetch and decode server JSON:
 * the outline task builds the chapter and item lists, restores the last-played item from the
 * host's preferences, reports to the host handler with what 1 and then starts the details task,
 * which fills the header and reports with what 8. Tapping an item checks login, free,
 * coin-purchase and enrollment state, then either asks the host to play it with a what 3 message,
 * opens the VR activity, or runs a coin-balance fetch, a confirm dialog and an exchange request.
 * onAttach must run first, since it swaps handlers with the host and takes its preferences, and
 * the receiver registered in lazyLoad reloads the data or moves the played-item marker.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.CourseDetailServiceAdapter;
import com.coder.kzxt.entity.ClassList;
import com.coder.kzxt.entity.ServiceListBean;
import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PlayVideoServer;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.AutoScrollViewPager;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.HorizontalListView;
import com.coder.kzxt.views.ScrollHeaderListView;
import com.coder.kzxt.views.SelectClassPopuWindow;
import com.coder.wyzc_formal_c.activity.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程目录fragment
 */
@SuppressLint("HandlerLeak")
public class Course_Catalogue_Fragment extends BaseFragment {
	/**
	 * v is the root view, inflated once and reused by later onCreateView calls; headView is the
	 * list header holding the course details, re-added on every successful outline load.
	 */
	private View v, headView;
	/**
	 * Expandable outline list whose pinned group header is driven by the adapter's
	 * getQQHeaderState and configureQQHeader.
	 */
	private ScrollHeaderListView course_catalogue_list;// 可折叠的listview
	private Course_Catalougue_ListAdapter adapter;// listview适配器
	// 主题
	private ArrayList<HashMap<String, String>> groupList;// 主题列表
	// 视频
	private ArrayList<ArrayList<HashMap<String, String>>> childList;// 视频列表
	/**
	 * Loading panel, shown from the outline task's onProgressUpdate and hidden by the details
	 * task's onPostExecute or by an outline failure.
	 */
	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;// 加载失败
	private Button load_fail_button;// 加载失败后重新加载的按钮
	// fragment之间进行交互
	private Handler handler;
	/**
	 * Host-owned preferences; the outline task reads the last-played chapter and item from keys
	 * treeid + "last_tid" and treeid + "last_id".
	 */
	private SharedPreferences recordSp;// 保存信息
	// 报名状态
	private String isJoinStudy;// 是否报名
	// 判断是普通课程还是集团公开课程
	private String iscenter = "";
	/**
	 * Class id sent with each outline request; every CourseCatalogueAsyncTask constructor
	 * overwrites it, so picking a class in the popup also changes what later refreshes and retries
	 * request.
	 */
	private String classId = "";
	// 播放位置
	private int tid_location = 0;
	/**
	 * With tid_location, the chapter and item indexes of the restored last-played item; both are
	 * reset to 0 before each restore, so 0/0 also stands for no match.
	 */
	private int id_location = 0;
	private PublicUtils pu;
	private TextView introduceSwitch;
	private TextView teacherNumber;
	private TextView courseName;
	private TextView courseNumber;
	private TextView courseIntroduce;
	private HorizontalListView teacherListView;
	// 课程详情中切换班级
	private RelativeLayout relativeLayout;
	/**
	 * Recreated on every tap of the class switcher and dismissed after a pick or a cancel.
	 */
	private SelectClassPopuWindow selectClassPopuWindow;
	/**
	 * Replaced by every successful outline load; it stays null until the first one succeeds.
	 */
	private List<ClassList> classList;
	/**
	 * Course id from the fragment arguments, passed as params[0] to both loading tasks and used as
	 * the prefix of the saved-position keys.
	 */
	private String treeid;
	/**
	 * Pager of related services, given a non-looping adapter with auto-scroll stopped.
	 */
	private AutoScrollViewPager serviceViewPager;
	/**
	 * One page dot per service, rebuilt by setServiceLayout and recoloured by
	 * MyOnPageChangeListener.
	 */
	private ImageView[] imageViewpoints;
	private LinearLayout viewGroup;
	private LinearLayout serviceLayout;
	/**
	 * courseClassId, signInNumber and signInStatus come from the outline response and are only
	 * forwarded in the what 1 message to the host.
	 */
	private String courseClassId;
	private String signInNumber;
	private String signInStatus;
	/**
	 * Written by the outline task and passed to the VR activity; the details task keeps its own
	 * field of the same name, which does not touch this one.
	 */
	private String shareUrl;
	/**
	 * Set after either task finishes successfully; once true, lazyLoad returns at once.
	 */
	private boolean mHasLoadedOnce; //防止初次加载两次
	/**
	 * Set at the end of lazyLoad and never cleared, so its receiver registration and first outline
	 * load happen at most once per fragment instance.
	 */
	private boolean isPrepared;  //ui准备完毕


	// 刷新课程详情和课程目录
	public void refresh() {
		// Both loads start side by side on Constants.exec; when the outline load succeeds it
		// starts one more details load of its own.
		if (!TextUtils.isEmpty(treeid)) {
			new CourseParticularsAsyncTask().executeOnExecutor(Constants.exec, treeid);
			new CourseCatalogueAsyncTask(classId).executeOnExecutor(Constants.exec, treeid);
		}
	}

	// fragment中传递的参数
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onCreate runs before onCreateView, so the lists the adapters read exist, and are empty,
		// before any view asks for counts.
		super.onCreate(savedInstanceState);
		// Helper used for the user id, OAuth token pair, device id, login state, coin balance and
		// enrollment flag sent with or stored after each request.
		pu = new PublicUtils(getActivity());
		groupList = new ArrayList<HashMap<String, String>>();
		childList = new ArrayList<ArrayList<HashMap<String, String>>>();
		teacherListData = new ArrayList<UserInfo>();
		Bundle args = getArguments();
		// Without arguments treeid becomes empty, which makes refresh do nothing while the other
		// load paths still send the empty id.
		treeid = args != null ? args.getString("treeid") : "";
		// A missing publicCourse keeps iscenter as the empty string, which is still appended to
		// the details and outline requests.
		if (args != null && args.getString("publicCourse") != null) {
			iscenter = args.getString("publicCourse");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up and the first load is attempted only when the root is first
		// inflated; later calls reuse the same tree and only reattach the listeners below.
		if (v == null) {
			v = inflater.inflate(R.layout.course_catalogue_frament, container, false);
			jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
			load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
			load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
			course_catalogue_list = (ScrollHeaderListView) v.findViewById(R.id.course_catalogue_list);
			// The adapter is created here but attached to the list only after the first successful
			// outline load.
			adapter = new Course_Catalougue_ListAdapter();
			// The header is inflated without a parent because the outline task adds it to the list
			// itself.
			headView = View.inflate(getActivity(), R.layout.header_course_catalogue, null);
			serviceLayout = (LinearLayout) headView.findViewById(R.id.serviceLayout);
			serviceViewPager = (AutoScrollViewPager) headView.findViewById(R.id.servivceViewPager);
			viewGroup = (LinearLayout) headView.findViewById(R.id.viewGroup);
			relativeLayout = (RelativeLayout) headView.findViewById(R.id.choose_class);
			courseName = (TextView) headView.findViewById(R.id.courseName);
			courseNumber = (TextView) headView.findViewById(R.id.courseNumber);
			courseIntroduce = (TextView) headView.findViewById(R.id.courseIntroduce);
			introduceSwitch = (TextView) headView.findViewById(R.id.introduceSwitch);
			teacherNumber = (TextView) headView.findViewById(R.id.teacherNumber);
			teacherListView = (HorizontalListView) headView.findViewById(R.id.teacherListView);
			// The teacher strip reads teacherList directly, so it stays empty until the details
			// task fills that list.
			teacherListAdapter = new TeacherListAdapter();
			teacherListView.setAdapter(teacherListAdapter);
			// lazyLoad's own guard decides whether the receiver is registered and the first
			// outline load starts now.
			lazyLoad();
		}

		// 重新加载
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry hides the failure panel and runs both loads again with the current
				// classId.
				load_fail_layout.setVisibility(View.GONE);
				new CourseParticularsAsyncTask().executeOnExecutor(Constants.exec, treeid);
				new CourseCatalogueAsyncTask(classId).executeOnExecutor(Constants.exec, treeid);
			}
		});
		/**
		 * 课程介绍开合按钮
		 */
		introduceSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the introduction text; the label and arrow drawable switch together so
				// the button always describes the next action.
				if (courseIntroduce.getVisibility() == View.VISIBLE) {
					courseIntroduce.setVisibility(View.GONE);
					introduceSwitch.setText(getResources().getString(R.string.course_introduce));
					introduceSwitch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_small, 0);
				} else {
					introduceSwitch.setText(getResources().getString(R.string.upclose));
					courseIntroduce.setVisibility(View.VISIBLE);
					introduceSwitch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_small, 0);
				}
			}
		});
		/**
		 * 课程详情中切换班级
		 */
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup content is inflated fresh for each tap and shown at the bottom,
				// anchored to the host activity's R.id.popu_window view, so the host layout must
				// contain that id.
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog, null);
				TextView textDismiss = (TextView) view.findViewById(R.id.dismiss_popuwindow);
				ListView listView = (ListView) view.findViewById(R.id.listview);
				selectClassPopuWindow = new SelectClassPopuWindow(getActivity(), view, listView, classList);
				selectClassPopuWindow.showAtLocation(getActivity().findViewById(R.id.popu_window), Gravity.BOTTOM, 0,
						0);
				// 点击班级listview
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The chosen class id is broadcast under a fixed action so other receivers
						// can follow the switch, then only the outline is reloaded for that class.
						Intent intent = new Intent();
						intent.setAction("com.coder.C.activity.classid");
						intent.putExtra("classId", classList.get(position).getClassId());
						getActivity().sendBroadcast(intent);
						new CourseCatalogueAsyncTask(classList.get(position).getClassId()).executeOnExecutor(Constants.exec, treeid);
						selectClassPopuWindow.dismiss();
					}
				});
				// 取消按钮
				textDismiss.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectClassPopuWindow.dismiss();
					}
				});
			}
		});
		// The cached root may still sit in the container from an earlier onCreateView; Android
		// refuses to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	//懒加载
	@Override
	protected void lazyLoad() {
		// Does nothing once prepared, while isVisible is false, or after a successful load.
		if (isPrepared || !isVisible || mHasLoadedOnce){
			return;
		}

		// Both actions go to MyBroadcastReciver: one reloads everything, the other moves the
		// played-item marker; onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.coder.C.activity.refreshdata");// 播放视频列表广播接收者
		intentFilter.addAction("com.coder.C.activity.refreshvrlist");// 刷新vr播放视频列表广播接收者
		myBroadcast = new MyBroadcastReciver();
		getActivity().registerReceiver(myBroadcast, intentFilter);
		// Only the outline is loaded here; the details task is started from its successful
		// onPostExecute.
		new CourseCatalogueAsyncTask(classId).executeOnExecutor(Constants.exec, treeid);

		isPrepared = true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be VideoViewPlayingActivity; any other activity throws
		// ClassCastException on attach.
		VideoViewPlayingActivity mActivity = (VideoViewPlayingActivity) activity;
		handler = mActivity.getHandler();
		recordSp = mActivity.getSp();
		// The host's handler is kept for outgoing messages, and this fragment's handler is
		// installed in the host so it can send back what 8 with positions to highlight.
		mActivity.setHandler(refresh_List_Handler);
	}

	/**
	 * Handles only what 8, reading arg1 as the chapter index and arg2 as the item index; other
	 * codes are ignored.
	 */
	private Handler refresh_List_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				refreshList(msg.arg1, msg.arg2);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private TeacherListAdapter teacherListAdapter;
	/**
	 * Filled from the details response's optional teacher array with keys id, teacherName and
	 * teacherImage; the first entry's id is forwarded to the host as teacherId.
	 */
	ArrayList<HashMap<String, String>> teacherList = new ArrayList<HashMap<String, String>>();

	class TeacherListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Shows at most five teachers; for example, seven teachers give a count of 5, while
			// the header label still states all seven.
			return teacherList == null ? 0 : Math.min(5, teacherList.size());
		}

		@Override
		public Object getItem(int position) {
			return teacherList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row is inflated without a parent, and recycled rows are rebound in full below.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_course_catalogue_teacher, null);
			}
			ImageView teacherImage = (ImageView) convertView.findViewById(R.id.teacherImage);
			TextView teacherName = (TextView) convertView.findViewById(R.id.teacherName);
			HashMap<String, String> hashMap = teacherList.get(position);
			// The avatar URL is loaded asynchronously with the shared header image options.
			ImageLoader.getInstance().displayImage(hashMap.get("teacherImage"), teacherImage,
					ImageLoaderOptions.headerOptions);
			teacherName.setTextColor(getResources().getColor(R.color.font_gray));
			teacherName.setText(hashMap.get("teacherName"));
			return convertView;
		}
	}

	/**
	 * Related services parsed with Gson from the details response's optional relServices array.
	 */
	private List<ServiceListBean> serviceList = new ArrayList<ServiceListBean>();
	//获取直播聊天成员列表
	private ArrayList<UserInfo> teacherListData;
	/**
	 * Hides the service block when the list is empty; otherwise rebuilds one dot per service with
	 * the first one dark, sets a non-looping adapter and stops auto-scroll so pages change only by
	 * swiping.
	 */
	@SuppressWarnings("deprecation")
	private void setServiceLayout() {
		if (serviceList.size() == 0) {
			serviceLayout.setVisibility(View.GONE);
		} else {
			serviceLayout.setVisibility(View.VISIBLE);
			// Old dots are removed first so that repeated detail loads do not stack extra rows of
			// indicators.
			if (viewGroup.getChildCount() != 0) {
				viewGroup.removeAllViews();
			}
			imageViewpoints = new ImageView[serviceList.size()];
			for (int i = 0; i < imageViewpoints.length; i++) {
				imageViewpoints[i] = new ImageView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The right margin is a dimension resource, so the dot spacing follows screen
				// density.
				params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.woying_6_dip), 0);
				params.weight = 1;
				imageViewpoints[i].setLayoutParams(params);
				if (i == 0) {
					imageViewpoints[i].setBackgroundResource(R.drawable.bannerblack);
				} else {
					imageViewpoints[i].setBackgroundResource(R.drawable.bannergray);
				}
				viewGroup.addView(imageViewpoints[i]);
			}
			serviceViewPager.setAdapter(
					new CourseDetailServiceAdapter(getActivity(), serviceList, iscenter).setInfiniteLoop(false));
			serviceViewPager.stopAutoScroll();
			serviceViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int page) {
			// Maps the page to a dot index; with the adapter's looping turned off the page is
			// already below the size, for example page 2 of 3 services gives dot 2.
			int position = page % serviceList.size();
			for (int i = 0; i < imageViewpoints.length; i++) {
				imageViewpoints[position].setBackgroundResource(R.drawable.bannerblack);
				if (position != i) {
					imageViewpoints[i].setBackgroundResource(R.drawable.bannergray);
				}
			}
		}

	}

	// 课程详情
	private class CourseParticularsAsyncTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Parsed in the background and read in onPostExecute; every key read with getString or
		 * getInt is required, so one missing key throws and fails the whole load.
		 */
		String title = "";
		String studNum = "";
		String info = "";
		String pic = "";
		int price = 0;
		String buyStatus = "";
		int chatRoomStatus = 0;
		/**
		 * Shadows the fragment's shareUrl; only the what 8 message receives this value.
		 */
		String shareUrl = "";
		String isTurnPrivate = "";
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
						"https://courses.example/Mobile/Index/getCourserIntroAction?treeid=" + params[0] + "&mid="
								+ pu.getUid() + "&publicCourse=" + iscenter + "&oauth_token=" + pu.getOauth_token()
								+ "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum());
				// An empty response skips parsing and leaves the result false.
				if(!TextUtils.isEmpty(jsonStrDes))
				{
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					Log.i("TAG", jsonStr);
					String code = jsonO.getString("code");
					// Any other code, or a missing data key, reports failure without an error
					// message.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONObject jsonObject = new JSONObject(jsonDec);
							title = jsonObject.getString("title");
							studNum = jsonObject.getString("studNum");
							info = jsonObject.getString("info");
							pic = jsonObject.getString("pic");
							price = jsonObject.getInt("price");
							isJoinStudy = jsonObject.getString("isJoinStudy");
							buyStatus = jsonObject.getString("buyStatus");
							chatRoomStatus = jsonObject.getInt("chatRoomStatus");
							shareUrl = jsonObject.getString("shareUrl");
							isTurnPrivate = jsonObject.getString("isTurnPrivate");
							// teacher and relServices are optional; when present each list is
							// cleared and refilled, and when absent it keeps what an earlier load
							// put there.
							if (jsonObject.has("teacher")) {
								teacherList.clear();
								JSONArray jsonArray = new JSONArray(jsonObject.getString("teacher"));
								for (int j = 0; j < jsonArray.length(); j++) {
									HashMap<String, String> childMap = new HashMap<String, String>();
									JSONObject jsonObject1 = jsonArray.getJSONObject(j);
									childMap.put("id", jsonObject1.getString("id"));
									childMap.put("teacherName", jsonObject1.getString("teacherName"));
									childMap.put("teacherImage", jsonObject1.getString("teacherImage"));
									teacherList.add(childMap);
								}
							}
							if (jsonObject.has("relServices")) {
								serviceList.clear();
								JSONArray jsonArray = new JSONArray(jsonObject.getString("relServices"));
								for (int j = 0; j < jsonArray.length(); j++) {
									ServiceListBean bean = new Gson().fromJson(jsonArray.get(j).toString(),
											ServiceListBean.class);
									serviceList.add(bean);
								}
							}
							// This local JSONArray hides the teacherList field; the key is
							// required, and an empty array leaves teacherListData as it was.
							JSONArray teacherList = jsonObject.getJSONArray("teacherList");
							if(teacherList.length() > 0){
								teacherListData.clear();
								for (int i = 0; i < teacherList.length(); i++) {
									UserInfo userInfo = new UserInfo();
									userInfo.setName(teacherList.getJSONObject(i).getString("identifier"));
									userInfo.setNick(teacherList.getJSONObject(i).getString("userName"));
									userInfo.setUserFace(teacherList.getJSONObject(i).getString("userFace"));
									teacherListData.add(userInfo);
								}
							}
							flag = true;
						} else {
							flag = false;
						}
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
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Both panels are hidden first, and the failure branch shows the retry panel again.
			jiazai_layout.setVisibility(View.GONE);
			load_fail_layout.setVisibility(View.GONE);
			if (result) {
				setServiceLayout();
				// getResources needs the fragment attached, so the teacher label is set only while
				// it is added.
				if(isAdded()){
					teacherNumber.setText(getResources().getString(R.string.course_tea) + "(" + teacherList.size()
							+ "名)");
					teacherNumber.setText(getResources().getString(R.string.course_tea) + "(" + teacherList.size()
							+ "名)");
				}
				// When the introduction text is empty the toggle is hidden, leaving nothing to
				// expand.
				courseName.setText(title);
				courseNumber.setText(studNum);
				if (TextUtils.isEmpty(info)) {
					introduceSwitch.setVisibility(View.GONE);
				} else {
					courseIntroduce.setText(info);
				}
				// The teacher strip is hidden when the list is empty, and nothing here makes it
				// visible again.
				if (teacherList.size() == 0) {
					teacherListView.setVisibility(View.GONE);
				}
				teacherListAdapter.notifyDataSetChanged();
				// The enrollment flag is saved in the helper, for screens that read it later.
				pu.setIsJoinCourse(isJoinStudy);
				// A what 8 message gives the host the price, enrollment and buy state, chat room
				// status, share link, introduction, cover, title, isTurnPrivate and the first
				// teacher's id, or "" when there are no teachers.
				Message msg = new Message();
				msg.what = 8;
				Bundle bundle = new Bundle();
				if (teacherList.size() != 0) {
					bundle.putString("teacherId", teacherList.get(0).get("id"));
				} else {
					bundle.putString("teacherId", "");
				}
				bundle.putInt("price", price);
				bundle.putString("isJoinStudy", isJoinStudy);
				bundle.putString("buyStatus", buyStatus);
				bundle.putInt("chatRoomStatus", chatRoomStatus);
				bundle.putString("shareUrl", shareUrl);
				bundle.putString("info", info);
				bundle.putString("pic", pic);
				bundle.putString("title", title);
				bundle.putString("isTurnPrivate", isTurnPrivate);
				msg.setData(bundle);
				handler.sendMessage(msg);
				// A successful details load also counts as the first load for lazyLoad.
				mHasLoadedOnce = true;
			} else {
				// On failure the outline list is hidden as well, leaving only the retry panel.
				load_fail_layout.setVisibility(View.VISIBLE);
				course_catalogue_list.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Lazily creates the list, so callers such as openVrPlayVideo never get null.
	 */
	public ArrayList<UserInfo> getTeacherLists() {
		if (teacherListData == null)
			teacherListData = new ArrayList<UserInfo>();
		return teacherListData;
	}
	/**
	 * Builds the outline into its own gList and cLists and swaps them into groupList and childList
	 * only on the UI thread, so the adapter never reads a half-built list.
	 */
	@SuppressWarnings("deprecation")
	private class CourseCatalogueAsyncTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Kept as a field so onPostExecute can check for the 2001 and 2004 codes after the
		 * background work ends.
		 */
		String code = "";
		private ArrayList<HashMap<String, String>> gList = new ArrayList<HashMap<String, String>>();
		private ArrayList<ArrayList<HashMap<String, String>>> cLists = new ArrayList<ArrayList<HashMap<String, String>>>();
		/**
		 * Writes the fragment's classId, not a task field, so the chosen class becomes the default
		 * for every later load.
		 */
		public CourseCatalogueAsyncTask(String classid) {
			classId = classid;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Shows the loading panel through onProgressUpdate before the request starts.
			publishProgress(1);
			try {
				if(classId.equals("")){
					
				}
				// The type parameter lists the content kinds the adapter can draw, and classId
				// selects the class whose outline is returned.
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://courses.example/Mobile/Index/getTreeVideoAction?treeid="
						+ params[0] + "&type=video_text_document_practice_url_vr" + "&mid=" + pu.getUid() + "&publicCourse=" + iscenter
						+ "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret()
						+ "&deviceId=" + pu.getImeiNum()+"&classId="+classId);
				Log.i("classId", classId);
				if(!TextUtils.isEmpty(jsonStrDes))
				{
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					Log.v("catalogue", "获取课程目录信息:" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					jsonO.getString("msg");
					// For any other code the result stays false while code keeps its value for the
					// re-login check.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONObject jsonObject = new JSONObject(jsonDec);
							// isJoinStudy is shared with the details task, and whichever load
							// finishes last decides the value the adapter and click logic use.
							isJoinStudy = jsonObject.getString("isJoinStudy");
							courseClassId = jsonObject.getString("courseClassId");
							signInNumber = jsonObject.getString("signInNumber");
							signInStatus = jsonObject.getString("signInStatus");
							shareUrl = jsonObject.getString("shareUrl");
							// classList is required; a response without it throws and fails the
							// load.
							JSONArray classArray = jsonObject.getJSONArray("classList");
							classList = new ArrayList<ClassList>();
							for (int i = 0; i < classArray.length(); i++) {
								ClassList cl = new ClassList();
								cl.setClassId(classArray.getJSONObject(i).getString("classId"));
								cl.setClassName(classArray.getJSONObject(i).getString("className"));
								cl.setIsCurrent(classArray.getJSONObject(i).getString("isCurrent"));
								classList.add(cl);
							}
							
							// The nested data array of chapters is optional; without it the load
							// still succeeds with an empty outline.
							if (jsonObject.has("data")) {
								String dataString = jsonObject.getString("data");
								JSONArray jsonArray = new JSONArray(dataString);
								// Each chapter adds one group entry and exactly one child list,
								// empty when there is no video key, so group i always matches
								// childList entry i.
								for (int i = 0; i < jsonArray.length(); i++) {
									HashMap<String, String> groupMap = new HashMap<String, String>();
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									String tid = jsonObject2.getString("id");
									String taskname = jsonObject2.getString("title");
									String randid = jsonObject2.getString("sort");
									groupMap.put("tid", tid);
									groupMap.put("taskname", taskname);
									groupMap.put("randid", randid);
									gList.add(groupMap);
									if (jsonObject2.has("video")) {
										ArrayList<HashMap<String, String>> videosList = new ArrayList<HashMap<String, String>>();
										String stringvideos = jsonObject2.getString("video");
										JSONArray jsonArray_content = new JSONArray(stringvideos);
										for (int j = 0; j < jsonArray_content.length(); j++) {
											HashMap<String, String> childMap = new HashMap<String, String>();
											JSONObject jsonObject3 = jsonArray_content.getJSONObject(j);
											// Every item key below is required; one missing key
											// throws and fails the whole outline.
											String id = jsonObject3.getString("id");
											// 课程免费显示
											String free = jsonObject3.getString("free");
											// 金币购买状态显示
											String isGoldBuy = jsonObject3.getString("isGoldBuy");
											// 是否支持金币购买
											String supportGoldBuy = jsonObject3.getString("supportGoldBuy");
											// 当前课程所需要的金币数
											String needGoldNum = jsonObject3.getString("needGoldNum");
											String sort = jsonObject3.getString("number");
											String name = jsonObject3.getString("title");
											String url_content = jsonObject3.getString("mediaUri");
											String status = jsonObject3.getString("status");
											String type = jsonObject3.getString("type");
											String factDuration = jsonObject3.getString("friendTm");
											String mediaId = jsonObject3.getString("mediaId");
											childMap.put("id", id);
											childMap.put("tid", tid);
											// Each item also stores its chapter's tid, randid and
											// taskname, so a single item map sent to the host or
											// the VR activity carries its chapter too.
											childMap.put("randid", randid);
											childMap.put("sort", sort);
											// 将课程免费显示加进map容器
											childMap.put("free", free);
											// 将金币购买状态显示加进map容器
											childMap.put("isGoldBuy", isGoldBuy);
											// 是否支持金币购买
											childMap.put("supportGoldBuy", supportGoldBuy);
											// 当前课程所需的金币数量
											childMap.put("needGoldNum", needGoldNum);
											childMap.put("taskname", taskname);
											childMap.put("type", type);
											childMap.put("name", name);
											childMap.put("mediaId", mediaId);
											childMap.put("url_content", url_content);
											childMap.put("status", status);
											childMap.put("factDuration", factDuration);
											// "1" marks the item shown as current; every load
											// starts all items at "0" before the restore below
											// sets one.
											childMap.put("last_location", "0");
											videosList.add(childMap);
										}
										cLists.add(videosList);
									} else {
										cLists.add(new ArrayList<HashMap<String, String>>());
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
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Only progress value 1, published at the start of the background work, shows the
			// loading panel.
			if (values[0] == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The results are dropped when the fragment has left its activity.
			if (getActivity() != null) {
				if (result) {
					// New lists replace the old ones whole, so the restore and the what 1 message
					// work on this load's data only.
					groupList = gList;
					childList = cLists;
					// The details header is removed and added again so repeated loads keep a
					// single copy, and the pinned header is inflated from the group row layout
					// that configureQQHeader fills.
					course_catalogue_list.removeHeaderView(headView);
					course_catalogue_list
							.setHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.course_list_group_item, null));
					course_catalogue_list.addHeaderView(headView);
					course_catalogue_list.setAdapter(adapter);

					// An empty outline skips expansion and the restore, leaving both positions as
					// they were.
					if (groupList.size() != 0) {
						//展开菜单
						for (int i = 0; i < groupList.size(); i++) {
							course_catalogue_list.expandGroup(i);
						}
						course_catalogue_list.setVisibility(View.VISIBLE);
						// Saved ids default to "" when nothing has been played in this course.
						String last_tid = recordSp.getString(treeid + "last_tid", "");
						String last_id = recordSp.getString(treeid + "last_id", "");
						tid_location = 0;
						id_location = 0;
						// The loop keeps the last chapter whose tid matches, and tid_location
						// stays 0 when none matches.
						for (int i = 0; i < groupList.size(); i++) {
							String tid = groupList.get(i).get("tid");
							if (last_tid.equals(tid)) {
								tid_location = i;
							}
						}
						// The item id is searched only inside the restored chapter, so an id that
						// now sits in another chapter falls back to item 0.
						ArrayList<HashMap<String, String>> videoList = childList.get(tid_location);
						for (int j = 0; j < videoList.size(); j++) {
							String id = videoList.get(j).get("id");
							if (last_id.equals(id)) {
								id_location = j;
							}
						}

						// A restored 0/0 takes this branch and marks the first item when chapter 0
						// has items; otherwise the saved item is marked and selected at
						// id_location - 1, for example chapter 2, item 3 selects child 2 of group
						// 2.
						if (tid_location == 0 && id_location == 0) {
							if (childList.get(0).size() != 0) {
								childList.get(0).get(0).put("last_location", "1");
							}
						} else {
							childList.get(tid_location).get(id_location).put("last_location", "1");
							course_catalogue_list.setSelectedChild(tid_location, id_location - 1, true);
						}
						adapter.notifyDataSetChanged();
					}
					// The what 1 message sends the host a two-element list, the chapters and then
					// their items, with the restored positions, enrollment and class sign-in
					// fields; it goes out for an empty outline too.
					Message sendmsg = new Message();
					sendmsg.what = 1;
					Bundle bundle = new Bundle();// 传递的数据值
					ArrayList list2 = new ArrayList();
					list2.add(groupList);
					list2.add(childList);
					bundle.putParcelableArrayList("videolist", list2);
					bundle.putInt("groupPosition", tid_location);
					bundle.putInt("childPosition", id_location);
					bundle.putString("isJoinStudy", isJoinStudy);
					bundle.putString("courseClassId", courseClassId);
					bundle.putString("signInNumber", signInNumber);
					bundle.putString("signInStatus", signInStatus);

					sendmsg.setData(bundle);
					handler.sendMessage(sendmsg);
					mHasLoadedOnce = true;
					// Details are loaded only after the outline succeeds, so the header fills in
					// after the list.
					new CourseParticularsAsyncTask().executeOnExecutor(Constants.exec, treeid);
				} else {
					// On failure the loading panel gives way to the retry panel and the list is
					// hidden.
					jiazai_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.VISIBLE);
					course_catalogue_list.setVisibility(View.GONE);
				}
				// Codes 2001 and 2004 for a logged-in user clear the stored user data and prompt a
				// new login, whether the load succeeded or not.
				if(!TextUtils.isEmpty(pu.getIsLogin()) && (code.equals("2001")|| code.equals("2004"))){
					pu.clearUserInfo();
					DialogUtil.restartLogin(getActivity());
				}
			}
		}
	}


	/**
	 * Reads groupList and childList directly, so every change to them must be followed by
	 * notifyDataSetChanged; ids are always 0 and not stable.
	 */
	class Course_Catalougue_ListAdapter extends BaseExpandableListAdapter implements ScrollHeaderListView.QQHeaderAdapter {


		public Course_Catalougue_ListAdapter() {
		}

		// 以下是有关group的方法
		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		// 以下是有关chlid的方法
		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on childList having one entry for each chapter, which the outline task
			// guarantees.
			return childList.get(groupPosition).size();
		}

		// 关于group的view的实现
		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		// 关于child的view的实现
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

		// 以下与Group的view的实现
		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Group rows reuse the shared holder and fill only the chapter title.
			ViewExpandableHolder holder = null;
			if (convertView == null) {
				holder = new ViewExpandableHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.course_list_group_item, null);
				holder.course_list_group_text = (TextView) convertView.findViewById(R.id.course_list_group_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewExpandableHolder) convertView.getTag();
			}

			String taskname = groupList.get(groupPosition).get("taskname");
			holder.course_list_group_text.setText(taskname);

			return convertView;
		}

		// 以下是Child的view的实现
		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Child rows look up all their views once and keep them in the holder; every field is
			// set again on each bind because rows are recycled.
			ViewExpandableHolder holder = null;
			if (convertView == null) {
				holder = new ViewExpandableHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.course_catalogue_child_item, null);
				holder.catalogue_content_title = (TextView) convertView.findViewById(R.id.catalogue_content_title);
				holder.video_all_time = (TextView) convertView.findViewById(R.id.video_all_time);
				holder.catalogue_content_layout = (RelativeLayout) convertView.findViewById(R.id.catalogue_content_layout);
				holder.video_time_layout = (RelativeLayout) convertView.findViewById(R.id.video_time_layout);
				holder.exercise_tag = (TextView) convertView.findViewById(R.id.exercise_tag);
				holder.isPublic = (TextView) convertView.findViewById(R.id.isPublic);
				holder.isCoinExchange = (TextView) convertView.findViewById(R.id.isCoinExchange);
				holder.catalogue_content_img = (ImageView) convertView.findViewById(R.id.catalogue_content_img);
				holder.catalogue_content_img1 = (ImageView) convertView.findViewById(R.id.catalogue_content_img1);
				holder.catalogue_content_img2 = (ImageView) convertView.findViewById(R.id.catalogue_content_img2);
				holder.catalogue_content_img3 = (ImageView) convertView.findViewById(R.id.catalogue_content_img3);
				holder.catalogue_content_img4 = (ImageView) convertView.findViewById(R.id.catalogue_content_img4);
				holder.catalogue_content_img5 = (ImageView) convertView.findViewById(R.id.catalogue_content_img5);
				holder.catalogue_content_img6 = (ImageView) convertView.findViewById(R.id.catalogue_content_img6);
				convertView.setTag(holder);
			} else {
				holder = (ViewExpandableHolder) convertView.getTag();
			}

			// 取出当前子项的数据
			HashMap<String, String> hashMap = null;
			// Item maps come from the outline task, which puts every key read below.
			if (childList.get(groupPosition).get(childPosition).size() != 0) {
				hashMap = childList.get(groupPosition).get(childPosition);
			}
			final String id = hashMap.get("id");
			final String tid = hashMap.get("tid");// 章节Id
			final String randid = hashMap.get("randid");
			final String sort = hashMap.get("sort");
			String taskname = hashMap.get("taskname");
			final String name = hashMap.get("name");
			final String url_content = hashMap.get("url_content");
			final String free = hashMap.get("free");
			final String isGoldBuy = hashMap.get("isGoldBuy");
			final String supportGoldBuy = hashMap.get("supportGoldBuy");
			final String needGoldNum = hashMap.get("needGoldNum");
			final String status = hashMap.get("status");
			String last_location = hashMap.get("last_location");
			String factDuration = hashMap.get("factDuration");
			final String type = hashMap.get("type");
			final String mediaId = hashMap.get("mediaId");

			// Final copies of the positions for the click listener created below.
			final int groupPosition1 = groupPosition;
			final int childPosition1 = childPosition;
			holder.catalogue_content_title.setText(name);
			// 判断是否免费
			if (free.equals("1")) {
				// Free items never show a coin cost; their free badge appears only while the user
				// is not enrolled, where isJoinStudy is not "1".
				holder.isCoinExchange.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(isJoinStudy) && isJoinStudy.equals("1")) {
					holder.isPublic.setVisibility(View.GONE);
				} else {
					holder.isPublic.setVisibility(View.VISIBLE);
				}
			} else {
				// Paid items hide the free badge; when not enrolled they show "exchanged" if
				// bought with coins, otherwise the coin cost, and the badge is hidden when the
				// cost is empty, "null" or "0".
				holder.isPublic.setVisibility(View.GONE);
				//当报名之后变为已兑换
				if(!TextUtils.isEmpty(isJoinStudy) && isJoinStudy.equals("1")){
					holder.isCoinExchange.setVisibility(View.GONE);
				} else {
					holder.isCoinExchange.setVisibility(View.VISIBLE);
					//判断金币是否已购买
					if (!TextUtils.isEmpty(isGoldBuy) && TextUtils.equals(isGoldBuy, "1")) {
						if(isAdded()){
							holder.isCoinExchange.setText(getResources().getString(R.string.exchange));
						}
					} else {
						//当课程无需金币时，不显示文字
						if (TextUtils.isEmpty(needGoldNum) || TextUtils.equals(needGoldNum, "null") || TextUtils.equals(needGoldNum, "0")) {
							// The cost is shown as plain text after a space, for example " 30".
							holder.isCoinExchange.setVisibility(View.GONE);
						} else {
							holder.isCoinExchange.setText(" " + needGoldNum);
						}
					}
				}
			}
			
			// The item type picks one of seven icons, in the order video, text, document,
			// practice, unity3d, url and vr, each with a checked variant for the current item;
			// only video shows its duration and only practice shows the exercise tag.
			if (type.equals("video")) {
				holder.catalogue_content_img.setVisibility(View.VISIBLE);
				holder.catalogue_content_img1.setVisibility(View.GONE);
				holder.catalogue_content_img2.setVisibility(View.GONE);
				holder.catalogue_content_img3.setVisibility(View.GONE);
				holder.catalogue_content_img4.setVisibility(View.GONE);
				holder.catalogue_content_img5.setVisibility(View.GONE);
				holder.catalogue_content_img6.setVisibility(View.GONE);
				if (last_location.equals("1")) {
					holder.catalogue_content_img.setImageResource(R.drawable.study_finsh_img_checked);
				} else {
					holder.catalogue_content_img.setImageResource(R.drawable.study_finsh_img);
				}
				holder.video_time_layout.setVisibility(View.VISIBLE);
				holder.exercise_tag.setVisibility(View.GONE);
				holder.video_all_time.setText(factDuration);
			} else if (type.equals("text")) {
				holder.catalogue_content_img.setVisibility(View.GONE);
				holder.catalogue_content_img1.setVisibility(View.VISIBLE);
				holder.catalogue_content_img2.setVisibility(View.GONE);
				holder.catalogue_content_img3.setVisibility(View.GONE);
				holder.catalogue_content_img4.setVisibility(View.GONE);
				holder.catalogue_content_img5.setVisibility(View.GONE);
				holder.catalogue_content_img6.setVisibility(View.GONE);
				if (last_location.equals("1")) {
					holder.catalogue_content_img1.setImageResource(R.drawable.video_document_checked);
				} else {
					holder.catalogue_content_img1.setImageResource(R.drawable.video_document);
				}
				holder.video_time_layout.setVisibility(View.GONE);
				holder.exercise_tag.setVisibility(View.GONE);
			} else if (type.equals("document")) {
				holder.catalogue_content_img.setVisibility(View.GONE);
				holder.catalogue_content_img1.setVisibility(View.GONE);
				holder.catalogue_content_img2.setVisibility(View.VISIBLE);
				holder.catalogue_content_img3.setVisibility(View.GONE);
				holder.catalogue_content_img4.setVisibility(View.GONE);
				holder.catalogue_content_img5.setVisibility(View.GONE);
				holder.catalogue_content_img6.setVisibility(View.GONE);
				if (last_location.equals("1")) {
					holder.catalogue_content_img2.setImageResource(R.drawable.video_pdf_checked);
				} else {
					holder.catalogue_content_img2.setImageResource(R.drawable.video_pdf);
				}
				holder.video_time_layout.setVisibility(View.GONE);
				holder.exercise_tag.setVisibility(View.GONE);
			} else if (type.equals("practice")) {
				holder.catalogue_content_img.setVisibility(View.GONE);
				holder.catalogue_content_img1.setVisibility(View.GONE);
				holder.catalogue_content_img2.setVisibility(View.GONE);
				holder.catalogue_content_img3.setVisibility(View.VISIBLE);
				holder.catalogue_content_img4.setVisibility(View.GONE);
				holder.catalogue_content_img5.setVisibility(View.GONE);
				holder.catalogue_content_img6.setVisibility(View.GONE);
				if (last_location.equals("1")) {
					holder.catalogue_content_img3.setImageResource(R.drawable.video_task_checked);
				} else {
					holder.catalogue_content_img3.setImageResource(R.drawable.video_task);
				}
				holder.video_time_layout.setVisibility(View.GONE);
				holder.exercise_tag.setVisibility(View.VISIBLE);
			} else if (type.equals("unity3d")) {
				holder.catalogue_content_img.setVisibility(View.GONE);
				holder.catalogue_content_img1.setVisibility(View.GONE);
				holder.catalogue_content_img2.setVisibility(View.GONE);
				holder.catalogue_content_img3.setVisibility(View.GONE);
				holder.catalogue_content_img4.setVisibility(View.VISIBLE);
				holder.catalogue_content_img5.setVisibility(View.GONE);
				holder.catalogue_content_img6.setVisibility(View.GONE);
				if (last_location.equals("1")) {
					holder.catalogue_content_img4.setImageResource(R.drawable.video_unity_checked);
				} else {
					holder.catalogue_content_img4.setImageResource(R.drawable.video_unity);
				}
				holder.video_time_layout.setVisibility(View.GONE);
				holder.exercise_tag.setVisibility(View.GONE);
			} else if (type.equals("url")) {
				holder.catalogue_content_img.setVisibility(View.GONE);
				holder.catalogue_content_img1.setVisibility(View.GONE);
				holder.catalogue_content_img2.setVisibility(View.GONE);
				holder.catalogue_content_img3.setVisibility(View.GONE);
				holder.catalogue_content_img4.setVisibility(View.GONE);
				holder.catalogue_content_img5.setVisibility(View.VISIBLE);
				holder.catalogue_content_img6.setVisibility(View.GONE);
				if (last_location.equals("1")) {
					holder.catalogue_content_img5.setImageResource(R.drawable.video_url_checked);
				} else {
					holder.catalogue_content_img5.setImageResource(R.drawable.video_url);
				}
				holder.video_time_layout.setVisibility(View.GONE);
				holder.exercise_tag.setVisibility(View.GONE);
			} else if (type.equals("vr")) {
				holder.catalogue_content_img.setVisibility(View.GONE);
				holder.catalogue_content_img1.setVisibility(View.GONE);
				holder.catalogue_content_img2.setVisibility(View.GONE);
				holder.catalogue_content_img3.setVisibility(View.GONE);
				holder.catalogue_content_img4.setVisibility(View.GONE);
				holder.catalogue_content_img5.setVisibility(View.GONE);
				holder.catalogue_content_img6.setVisibility(View.VISIBLE);
				if (last_location.equals("1")) {
					holder.catalogue_content_img6.setImageResource(R.drawable.vr_img_checked);
				} else {
					holder.catalogue_content_img6.setImageResource(R.drawable.vr_img);
				}
				holder.video_time_layout.setVisibility(View.GONE);
				holder.exercise_tag.setVisibility(View.GONE);
			}
			// The current item's title, duration and free badge use the theme colour, and all
			// other rows go back to black and grey.
			if (last_location.equals("1")) {
				if(isAdded()){
					holder.catalogue_content_title.setTextColor(getResources().getColor(R.color.first_theme));
					holder.video_all_time.setTextColor(getResources().getColor(R.color.first_theme));
					holder.isPublic.setTextColor(getResources().getColor(R.color.first_theme));
				}
				holder.isPublic.setBackgroundResource(R.drawable.round_huang3_360);
				// The padding is in pixels, set after the background because a new background can
				// replace the view's padding.
				holder.isPublic.setPadding(10, 4, 10, 4);
			} else {
				if(isAdded()){
					holder.catalogue_content_title.setTextColor(getResources().getColor(R.color.font_black));
					holder.video_all_time.setTextColor(getResources().getColor(R.color.font_gray));
					holder.isPublic.setTextColor(getResources().getColor(R.color.font_gray));
				}
				holder.isPublic.setBackgroundResource(R.drawable.round_hui_360);
				holder.isPublic.setPadding(10, 4, 10, 4);
			}
			
			// Order of checks: logged out opens login; coin-bought or free plays; not enrolled
			// with coin purchase disabled shows a toast; not enrolled with coin purchase allowed
			// starts the balance check; enrolled plays.
			holder.catalogue_content_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(pu.getIsLogin())) {
						startActivity(new Intent(getActivity(), LoginActivity.class));
					} else {
						if(!TextUtils.isEmpty(isGoldBuy) && TextUtils.equals(isGoldBuy,"1")){
							normalPlayVideo(groupPosition1, childPosition1, url_content, type);
						} else if(free.equals("1")){
							normalPlayVideo(groupPosition1, childPosition1, url_content, type);
						} else if(isJoinStudy.equals("0")){
							if(!TextUtils.isEmpty(supportGoldBuy) && TextUtils.equals(supportGoldBuy, "0")){
								PublicUtils.makeToast(getActivity(), getResources().getString(R.string.none_course));
							}else{
								// buyIsClick blocks repeated taps while a purchase is pending; it
								// is reset when the balance fetch fails, the dialog is closed, or
								// the exchange finishes.
								if(buyIsClick){
									buyIsClick= false;
									// Constants.API_LEVEL_11 selects executeOnExecutor on the
									// shared executor or plain execute.
									if (Constants.API_LEVEL_11) {
										new getCoinAsyncTask(needGoldNum,id,groupPosition1, childPosition1).executeOnExecutor(Constants.exec);
									}else{
										new getCoinAsyncTask(needGoldNum,id,groupPosition1, childPosition1).execute();
									}
								}
							}
						} else {
							normalPlayVideo(groupPosition1, childPosition1, url_content, type);
						}
					}
				}
				// Starts PlayVideoServer, ignoring its failure so playback is still tried, and
				// plays with request code 0 only when the item has a media URI.
				private void normalPlayVideo(int groupPosition1, int childPosition1, String url_content, String type) {
					try {
						new PlayVideoServer(getActivity()).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(url_content)) {
						playVideo(groupPosition1, childPosition1, 0, type);
					}
				}
			});
		

			return convertView;
		}

		/**
		 * One holder type serves both row layouts; group rows set only course_list_group_text and
		 * child rows set the rest.
		 */
		public class ViewExpandableHolder {
			TextView course_list_group_text;
			TextView catalogue_content_title;
			TextView video_all_time;
			RelativeLayout video_time_layout;
			TextView exercise_tag;
			RelativeLayout catalogue_content_layout;
			TextView isPublic;
			TextView isCoinExchange;
			ImageView catalogue_content_img;
			ImageView catalogue_content_img1;
			ImageView catalogue_content_img2;
			ImageView catalogue_content_img3;
			ImageView catalogue_content_img4;
			ImageView catalogue_content_img5;
			ImageView catalogue_content_img6;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}


		/**
		 * 实现自定义的滑动标题效果：0 隐藏，1 显示，2 被推上去
		 */
		@Override
		public int getQQHeaderState(int groupPosition, int childPosition) {
			// Pinned header state: 2 (pushed up) on a chapter's last item, 0 on a collapsed
			// chapter row or a negative position, else 1; with 4 items, item 3 gives 2 and item 1
			// gives 1, while an empty chapter's row (-1 against a count of 0) also gives 2.
			if (groupPosition >= 0) {
				int childCount = getChildrenCount(groupPosition);// 当类别下孩子的个数
				if (childPosition == childCount - 1) {
					return 2;
				} else if (childPosition == -1 && !course_catalogue_list.isGroupExpanded(groupPosition)) {
					return 0;
				} else {
					return 1;
				}
			} else {
				return 0;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void configureQQHeader(View header, int groupPosition, int childPosition, int alpha) {
			// Copies the chapter title into the pinned header; alpha is not used.
			TextView group_name = (TextView) header.findViewById(R.id.course_list_group_text);
			group_name.setText(((HashMap<String, String>) getGroup(groupPosition)).get("taskname"));
		}

		/**
		 * Click status is not tracked, so the setter does nothing and the getter always reports 0.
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
	 * Cleared when a paid item starts the coin flow, so only one balance fetch and dialog run at a
	 * time.
	 */
	private boolean buyIsClick = true;

	/**
	 * 播放视频
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @param requestCode
	 *            随消息发送的请求码
	 * @param type
	 */
	public void playVideo(int groupPosition, int childPosition, int requestCode, String type) {
		// With no network only a toast appears; practice, document and text items go to the host
		// at once, while streamed kinds on a non-Wi-Fi network need confirmation first.
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			if (type.equals("practice") || type.equals("document") || type.equals("text")) {
				sendPlayVidewInfo(groupPosition, childPosition, requestCode);
			} else {
				if (!NetworkUtil.isWifiNetwork(getActivity())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getResources().getString(R.string.dialog_livelesson_prompt));
					builder.setMessage(getResources().getString(R.string.no_wifi_to_flow));
					builder.setPositiveButton(getResources().getString(R.string.password_dialog_ensure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The choice is stored through pu.setWifiClose, true when
									// confirmed and false when cancelled.
									pu.setWifiClose(true);
									if (type.equals("vr")) {
										openVrPlayVideo(groupPosition, childPosition);
									} else {
										sendPlayVidewInfo(groupPosition, childPosition, requestCode);
									}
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
					if (type.equals("vr")) {
						openVrPlayVideo(groupPosition, childPosition);
					} else {
						sendPlayVidewInfo(groupPosition, childPosition, requestCode);
					}
				}
			}
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
		}
	}

	// 调用VR播放视频
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void openVrPlayVideo(int groupPosition, int childPosition) {
		// Passes the tapped item's map, the teacher list, the whole outline and the restored
		// positions tid_location and id_location to VrVideoActivity, then marks the tapped item as
		// current.
		HashMap<String, String> hashMap = null;
		if (childList.get(groupPosition).get(childPosition).size() != 0) {
			hashMap = childList.get(groupPosition).get(childPosition);
		}
		if (hashMap != null && hashMap.size() > 0) {
			Intent intent = new Intent(getActivity(), VrVideoActivity.class);
			Bundle bundle = new Bundle();
			ArrayList list = new ArrayList();
			list.add(groupList);
			list.add(childList);
			intent.putExtra("isJoinStudy", isJoinStudy);
			intent.putExtra("shareUrl", shareUrl);
			bundle.putSerializable("hashMap", hashMap);
			bundle.putSerializable("teacherList",getTeacherLists());
			bundle.putParcelableArrayList("videolist", list);
			bundle.putInt("groupPosition", tid_location);
			bundle.putInt("childPosition", id_location);
			intent.putExtra("childData", bundle);
			startActivity(intent);
			refreshList(groupPosition, childPosition);
		}
	}

	/**
	 * 通过handler发送要播放的视频信息
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @param requestCode
	 *            随消息发送的请求码
	 */
	private void sendPlayVidewInfo(int groupPosition, int childPosition, int requestCode) {
		// A pending what 3 message is dropped first, so only the latest tap reaches the host.
		if (handler.hasMessages(3)) {
			handler.removeMessages(3);
		}
		Message message = new Message();
		message.what = 3;
		message.arg1 = requestCode;
		Bundle bundle = new Bundle();// 传递的数据值
		bundle.putInt("groupPosition", groupPosition);
		bundle.putInt("childPosition", childPosition);
		message.setData(bundle);
		handler.sendMessage(message);
		refreshList(groupPosition, childPosition);
	}

	public void refreshView() {
	}

	/**
	 * Blocks a second confirm tap from starting another exchange until the current one finishes or
	 * the dialog is closed.
	 */
	private boolean isExchange = true;

	/**
	 * An empty or "null" cost counts as 0; the balance is compared as integers, for example 50
	 * coins against a cost of 30 gives the two-button confirm, and 20 against 30 or an empty
	 * balance gives the one-button notice.
	 */
	public void CoinDialog(String needGoldNum, final String id, final int groupPosition, final int childPosition) {
		if(TextUtils.isEmpty(needGoldNum) || TextUtils.equals(needGoldNum, "null")){
			needGoldNum = "0";
		}
		final CustomNewDialog successDialog = new CustomNewDialog(getActivity());
		successDialog.setCancelable(false);
		successDialog.setCanceledOnTouchOutside(false);
		if (!TextUtils.isEmpty(pu.getCoin()) && Integer.valueOf(pu.getCoin()) >= Integer.valueOf(needGoldNum)) {
			successDialog.setButtonOne(false);
			successDialog.setRightText(getResources().getString(R.string.change_balance));
			successDialog
					.setMessage(Html
							.fromHtml(
									"将消耗您 "
											+ " <font color=" + getResources().getColor(R.color.font_price_coin)
											+ ">" + needGoldNum + "</font>" + "金币兑换该课程")
							.toString());
			// Cancelling resets both guards so the user can tap a paid item again.
			successDialog.setLeftClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buyIsClick= true;
					isExchange = true;
					successDialog.dismiss();
				}
			});
			successDialog.setRightClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isExchange) {
						isExchange = false;
						new PayCoinAsyncTask(successDialog, groupPosition, childPosition).executeOnExecutor(Constants.exec, id);
					}
				}
			});
		} else {
			// One-button mode shows the current balance; closing it resets both guards without any
			// request.
			successDialog.setButtonOne(true);
			successDialog.setMessage(Html.fromHtml(
					"您当前金币余额 " + " <font color=" + getResources().getColor(R.color.font_price_coin) + ">" + pu.getCoin()
							+ "</font>" + "，无法兑换").toString());
			successDialog.setRightClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buyIsClick= true;
					isExchange = true;
					successDialog.cancel();
				}
			});
		}
		successDialog.show();
	}
	/**
	 * Sends the exchange with the course id, the item id passed as params[0], a fixed "0", the
	 * user id, device id and OAuth token pair; success needs code "1000" and a data key, while
	 * userGoldNum inside it is optional.
	 */
	private class PayCoinAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private CustomNewDialog successDialog;
		private int groupPosition;
		private int childPosition;

		public PayCoinAsyncTask(CustomNewDialog successDialog, int groupPosition, int childPosition) {
			this.successDialog = successDialog;
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		private String userGoldNum;
		private String msg;
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up().exchargeCoinAction("http://courses.example/Mobile/Index/exchargeCourseWithGoldAction?", treeid, params[0], "0", pu.getUid()+"",
						pu.getImeiNum(), pu.getOauth_token(), pu.getOauth_token_secret());
				if(!TextUtils.isEmpty(jsonStrDes))
				{
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							if(!TextUtils.isEmpty(jsonDec)){
								userGoldNum = new JSONObject(jsonDec).getString("userGoldNum");
							}
							flag = true;
						} else {
							flag = false;
						}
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
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is closed and the guards reset only if it is still showing when the
			// request ends.
			if (successDialog != null) {
				if (successDialog.isShowing()) {
					buyIsClick= true;
					isExchange = true;
					successDialog.dismiss();
				}
			}
			// On success the rows are redrawn, the new balance is broadcast as myCoin, and every
			// item with the same id is marked as bought; on failure the server message is shown
			// unless it is empty or "null".
			if (result) {
				adapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.C_MY_COIN");
				intent.putExtra("myCoin", userGoldNum);
				getActivity().sendBroadcast(intent);
				refreshCoinType(groupPosition, childPosition);
				PublicUtils.makeToast(getActivity(), getResources().getString(R.string.gold_pay_success));
			} else {
				if(!TextUtils.isEmpty(msg) && !TextUtils.equals(msg, "null")){
					PublicUtils.makeToast(getActivity(), msg);
				} else {
					PublicUtils.makeToast(getActivity(), getResources().getString(R.string.net_inAvailable));
				}
			}
		}
	}
	/**
	 * Fetches the current coin balance from the data object's gold key, stores it through
	 * pu.setCoin, then opens CoinDialog so the comparison uses the fresh value.
	 */
	private class getCoinAsyncTask extends AsyncTask<String, Integer, Boolean> {
		String coin;
		private String msg;
		String needGoldNum;
		String id;
		int groupPosition;
		int childPosition;

		private getCoinAsyncTask(String needGoldNum, String id, int groupPosition, int childPosition) {
			this.needGoldNum = needGoldNum;
			this.id = id;
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("http://courses.example/Mobile/Index/getUserInfoAction?&mid=" + pu.getUid()
						+ "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret()
						+ "&deviceId=" + pu.getImeiNum());
				if(!TextUtils.isEmpty(jsonStrDes))
				{
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							JSONObject jsonObject = jsonO.getJSONObject("data");
							coin = jsonObject.getString("gold");
							flag = true;
						} else {
							flag = false;
						}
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
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (getActivity() != null) {
				if (result) {
					pu.setCoin(coin);
					CoinDialog(needGoldNum, id, groupPosition, childPosition);
				} else {
					// A failed fetch resets buyIsClick so the item can be tapped again.
					buyIsClick = true;
					if (!TextUtils.isEmpty(msg) && !TextUtils.equals(msg, "null")) {
						PublicUtils.makeToast(getActivity(), msg);
					} else {
						PublicUtils.makeToast(getActivity(), getResources().getString(R.string.net_inAvailable));
					}
				}
			}
		}
	}

	/**
	 * 标记当前播放位置，清除其它条目的播放位置标记
	 * 
	 * @param groupPosition
	 * @param childPosition
	 */
	public void refreshList(int groupPosition, int childPosition) {
		// Clears the current-item mark from every item, then sets it on the given one; indexes
		// must be valid for the current childList or the get calls throw.
		for (int i = 0; i < childList.size(); i++) {
			ArrayList<HashMap<String, String>> cLists = childList.get(i);
			for (int j = 0; j < cLists.size(); j++) {
				HashMap<String, String> cMap = cLists.get(j);
				String last_location = cMap.get("last_location");
				if (last_location.equals("1")) {
					cMap.put("last_location", "0");
				}
			}
		}
		childList.get(groupPosition).get(childPosition).put("last_location", "1");
		adapter.notifyDataSetChanged();

	}

	/**
	 * 将与指定条目id相同的所有条目标记为已用金币购买
	 * @param groupPosition
	 * @param childPosition
	 */
	public void refreshCoinType(int groupPosition, int childPosition) {
		// The given item's id is matched across all chapters, so the same item listed twice shows
		// as bought in both places; an empty id never matches.
		HashMap<String, String> oldMap = childList.get(groupPosition).get(childPosition);
		for (int i = 0; i < childList.size(); i++) {
			ArrayList<HashMap<String, String>> cLists = childList.get(i);
			for (int j = 0; j < cLists.size(); j++) {
				HashMap<String, String> cMap = cLists.get(j);
				String last_id = cMap.get("id");
				if(!TextUtils.isEmpty(last_id) && TextUtils.equals(last_id, oldMap.get("id"))){
					cMap.put("isGoldBuy", "1");
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		// Page statistics are started and stopped in pairs through StatService.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	// 自定义广播接受者，用来刷新数据或切换播放位置
	private class MyBroadcastReciver extends BroadcastReceiver {
		/**
		 * Both actions arrive only after lazyLoad registered this receiver.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// A data refresh hides the list until the reload finishes and reloads both details and
			// outline with the current classId.
			if (intent.getAction().equals("com.coder.C.activity.refreshdata")) {
				course_catalogue_list.setVisibility(View.GONE);
				new CourseParticularsAsyncTask().executeOnExecutor(Constants.exec, treeid);
				new CourseCatalogueAsyncTask(classId).executeOnExecutor(Constants.exec, treeid);
			} else if (intent.getAction().equals("com.coder.C.activity.refreshvrlist")) {
				// Missing position extras default to 0, which moves the mark to the first item of
				// the first chapter.
				int groupPosition = intent.getIntExtra("groupPosition", 0);
				int childPosition = intent.getIntExtra("childPosition", 0);
				refreshList(groupPosition, childPosition);
			}
		}
	}

	private MyBroadcastReciver myBroadcast;

	@Override
	public void onDestroy() {
		// The receiver exists only if lazyLoad ran, so the null check avoids unregistering one
		// that was never registered.
		if (myBroadcast != null)
			getActivity().unregisterReceiver(myBroadcast);
		super.onDestroy();
	}
}
