/*
 * Runs the app's home tab: it fetches the home payload on a background task, parses it into course
 * sections for students and an expandable course and class list for teachers, and chooses which
 * list to show from the login state and user type. MainTask fills the shared temList and
 * temTeaCourses fields from the response. Its UI-thread completion then hands those fields to
 * showMainData, which points arrayList and teaCourses at them for the two adapters. The first page
 * of each fresh load is cached as main_cache, and onStart replays that cache once per setCache
 * cycle before triggering a pull refresh. Header badges show unread notice and chat counts, fed by
 * GetNoticeNumTask, the chat unread callback and an IM message listener that onCreate registers
 * and onDestroy removes.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.ComCourseAdapter;
import com.coder.kzxt.adapter.ComGridCourseAdapter;
import com.coder.kzxt.adapter.ComLiveLessonAdapter;
import com.coder.kzxt.adapter.CreateCourseRangeAdapter;
import com.coder.kzxt.entity.BaseString;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.MainEntity;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.entity.TeaCourse;
import com.coder.kzxt.entity.TeacherBean;
import com.coder.kzxt.im.LoginImAsynTask;
import com.coder.kzxt.im.UserInfoManagerNew;
import com.coder.kzxt.interfaces.ChatUnReadNumInterface;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.coder.kzxt.pullrefresh.PullToRefreshExpandableListView;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.LogWriter;
import com.coder.kzxt.utils.MyActivityManager;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.PushUtil;
import com.coder.kzxt.utils.ReleaseImageLoaderBitMap;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomListDialog;
import com.coder.kzxt.views.MyGridView;
import com.coder.kzxt.views.MyListView;
import com.coder.wyzc_formal_c.activity.R;
import com.jauker.widget.BadgeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the host activity's OnMainUpdateSetCacheListener so the host can send this tab back
 * to the top and re-arm the cache replay. Views, adapters and parsed data all live in instance
 * fields shared by the lifecycle callbacks, the click listeners and the AsyncTask callbacks below.
 */
public class RoleFragment extends BaseFragment implements MainBottomTabPagerActivity.OnMainUpdateSetCacheListener{
	private static String TAG = RoleFragment.class.getSimpleName();
	private View v;
	/**
	 * Static, so every instance shares the PublicUtils built by the latest onCreate. The login
	 * flag, user type, uid, tokens and notice count are all read through it.
	 */
	private static PublicUtils pu;
	private Cache mCache;
	private ImageLoader imageLoader;
	private ReleaseImageLoaderBitMap releaseImageLoaderBitMap;
	private TextView tea_tx, stu_tx;
	private LinearLayout load_fail_view, role_ly, jiazai_layout, load_fail_layout;
	private Button load_fail_button;
	private RelativeLayout network_set_layout, my_tea_course_ly, tea_course_no_info_ly;
	private MainAdapter adapter;
	private MainExpandableAdapter expandableAdapter;
	private PullToRefreshListView pull_reshview;
	private ListView my_listview;
	/**
	 * mHasLoadedOnce becomes true once any MainTask finishes while attached, and isPrepared
	 * becomes true once lazyLoad has started its load; together they make lazyLoad fire at most
	 * once.
	 */
	private boolean mHasLoadedOnce, isPrepared;
	/**
	 * Static badge on the header's notification label, holding the instance created by the most
	 * recent onCreate.
	 */
	private static BadgeView badgeView;
	private TextView notification_tx, chat_tx;
	private ImageView leftImage, rightImage, rightImage2;
	private TextView title, create_tx;
	/**
	 * Sections shown by MainAdapter, one MainEntity per course category; showMainData replaces
	 * this reference with the parsed list rather than copying it.
	 */
	private ArrayList<MainEntity> arrayList;
	private JSONArray jsonArray;
	/**
	 * Number of row layouts MainAdapter reports. Each MainEntity type must stay within TYPE_0 to
	 * TYPE_4 (0..4) so that recycling hands back a matching holder.
	 */
	final int VIEW_TYPE = 5;
	final int TYPE_0 = 0;// 直播课
	final int TYPE_1 = 1;// 品质课
	final int TYPE_2 = 2;// 精选课
	final int TYPE_3 = 3;// 付费课
	final int TYPE_4 = 4;// 普通课
	// 一级Layout
	private RelativeLayout notification_ly, class_ly, chat_ly;
	private View headerView;
	/**
	 * Last unread push count from GetNoticeNumTask, written on its background thread and read
	 * again in its onPostExecute.
	 */
	private String unReadNum;
	private ExpandableListView my_ExpandableListView;// 老师课堂列表
	private PullToRefreshExpandableListView pull_expandable_rfreshview;
	/**
	 * User type from PublicUtils: 2 gets the teacher list, while 1 and any other value get the
	 * student sections (see showMainData).
	 */
	private int userType;
	private static final int REQUESTCODE_CHATLIST = 2;
	private BadgeView chatBadgeView;
	/**
	 * runCreate and runCreateView make the setup in onCreate and the view building in onCreateView
	 * run once per instance, even when those callbacks repeat.
	 */
	private boolean runCreate;
	private boolean runCreateView;
	/**
	 * False until setCacheData has replayed main_cache; onMainUpSetCache resets it so the next
	 * onStart replays the cache and pulls a refresh again.
	 */
	private boolean setCache;
	private TIMMessageListener msgListener;
	private ChatUnReadNumInterface chatUnReadNumInterface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Guarded by runCreate, so list allocation, badge creation, IM listener registration and
		// IM login happen only on this instance's first onCreate.
		if (!runCreate) {
			// The application object receives this handler; a message with what == 1 posted to it
			// reruns MainTask with type "2".
			UILApplication.getInstance().setHandler(handler);
			pu = new PublicUtils(getActivity());
			imageLoader = ImageLoader.getInstance();
			releaseImageLoaderBitMap = new ReleaseImageLoaderBitMap();
			// From here on, every image load without its own listener goes through
			// releaseImageLoaderBitMap, because it is set as the loader's default listener.
			imageLoader.setDefaultLoadingListener(releaseImageLoaderBitMap);

			mCache = Cache.get(getActivity());
			arrayList = new ArrayList<MainEntity>();
			teaCourses = new ArrayList<TeaCourse>();
			pubilicList = new ArrayList<HashMap<String, String>>();
			temList = new ArrayList<MainEntity>();
			temTeaCourses = new ArrayList<TeaCourse>();
			rangDataList = new ArrayList<BaseString>();

			badgeView = new BadgeView(getActivity());
			chatBadgeView = new BadgeView(getActivity());
			teacherList= new ArrayList<TeacherBean>();
			//添加消息监听器
			TIMManager.getInstance().addMessageListener(msgListener);
			
			//登录IM
			if(!TextUtils.isEmpty(pu.getIsLogin())){
				new LoginImAsynTask(getActivity()).execute();
			}
			pu.commitOffSign(getActivity());
			runCreate = true;
		}
	}

	/**
	 * teacherList is allocated only in onCreate and read only by the sign-in click, where it
	 * serves as the fallback when courseTeachers has no entry for a course.
	 */
	private List<TeacherBean> teacherList;
	/**
	 * Teacher lists keyed by courseId. analysisData writes them on MainTask's background thread,
	 * and the sign-in click reads them on the UI thread; a concurrent map lets both sides use it
	 * without extra locking.
	 */
	private Map<String, List<TeacherBean>> courseTeachers = new ConcurrentHashMap<String, List<TeacherBean>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is built only on the first call. Later calls reuse v and fall through to
		// re-attach the listeners below to the same widgets.
		if (v == null&&!runCreateView) {
			v = inflater.inflate(R.layout.role_frament, container, false);
			title = (TextView) v.findViewById(R.id.title);
			title.setText(getResources().getString(R.string.my_app_name));
			leftImage = (ImageView) v.findViewById(R.id.leftImage);
			leftImage.setVisibility(View.GONE);
			rightImage = (ImageView) v.findViewById(R.id.rightImage);
			rightImage.setBackgroundResource(R.drawable.main_search);
			rightImage2 = (ImageView) v.findViewById(R.id.rightImage2);
			rightImage2.setBackgroundResource(R.drawable.main_down);
			network_set_layout = (RelativeLayout) v
					.findViewById(R.id.network_set_layout);
			jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
			load_fail_layout = (LinearLayout) v
					.findViewById(R.id.load_fail_layout);
			load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
			load_fail_view = (LinearLayout) v.findViewById(R.id.load_fail_view);

			// 学生首页
			pull_reshview = (PullToRefreshListView) v
					.findViewById(R.id.pull_reshview);
			// Student list: pull-down refreshes and scrolling to the end loads further pages; the
			// pull-up gesture stays off.
			pull_reshview.setPullLoadEnabled(false);
			pull_reshview.setScrollLoadEnabled(true);
			pull_reshview.setPullRefreshEnabled(true);
			my_listview = pull_reshview.getRefreshableView();
			my_listview.setDivider(getResources().getDrawable(
					R.color.gray_line));
			my_listview.setCacheColorHint(getResources().getColor(
					R.color.transparent));
			my_listview.setSelector(R.color.transparent);

			// 老师列表
			pull_expandable_rfreshview = (PullToRefreshExpandableListView) v
					.findViewById(R.id.pull_expandable_rfreshview);
			// The teacher list refreshes by pull-down only and never pages.
			pull_expandable_rfreshview.setPullLoadEnabled(false);
			pull_expandable_rfreshview.setScrollLoadEnabled(false);
			pull_expandable_rfreshview.setPullRefreshEnabled(true);
			my_ExpandableListView = (ExpandableListView) pull_expandable_rfreshview
					.getRefreshableView();
			my_ExpandableListView.setDivider(null);
			my_ExpandableListView.setChildDivider(null);
			my_ExpandableListView.setCacheColorHint(getResources().getColor(
					R.color.transparent));
			my_ExpandableListView.setSelector(R.color.transparent);
			// The default group arrow is hidden; the ex_ly and up_ly rows in the adapter drive
			// expansion instead.
			my_ExpandableListView.setGroupIndicator(null);

			// A single header instance is inflated with no parent and added to both lists below.
			// It holds the notice, chat and class entries, the role chooser and the teacher course
			// header. showMainData keeps only one of the two lists visible.
			headerView = getActivity().getLayoutInflater()
					.inflate(R.layout.main_header, null);
			notification_ly = (RelativeLayout) headerView
					.findViewById(R.id.notification_ly);
			class_ly = (RelativeLayout) headerView.findViewById(R.id.class_ly);
			chat_ly = (RelativeLayout) headerView.findViewById(R.id.chat_ly);

			chat_tx = (TextView) headerView.findViewById(R.id.chat_tx);
			notification_tx = (TextView) headerView
					.findViewById(R.id.notification_tx);

			// Both badges start hidden with empty text. GetNoticeNumTask and the chat callback
			// reveal them once they have a count above zero.
			badgeView.setTargetView(notification_tx);
			badgeView.setBackgroundResource(R.drawable.no_read_msg);
			badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
			badgeView.setText("");
			badgeView.setTextSize(8);
			badgeView.setVisibility(View.GONE);
			
			chatBadgeView.setTargetView(chat_tx);
			chatBadgeView.setBackgroundResource(R.drawable.no_read_msg);
			chatBadgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
			chatBadgeView.setText("");
			chatBadgeView.setTextSize(8);
			chatBadgeView.setVisibility(View.GONE);
			
			tea_course_no_info_ly = (RelativeLayout) headerView
					.findViewById(R.id.tea_course_no_info_ly);
			role_ly = (LinearLayout) headerView.findViewById(R.id.role_ly);
			tea_tx = (TextView) headerView.findViewById(R.id.tea_tx);
			stu_tx = (TextView) headerView.findViewById(R.id.stu_tx);
			my_tea_course_ly = (RelativeLayout) headerView
					.findViewById(R.id.my_tea_course_ly);
			create_tx = (TextView) headerView.findViewById(R.id.create_tx);

			// The cast assumes the role buttons' backgrounds are GradientDrawable shapes; any
			// other drawable type throws ClassCastException here.
			GradientDrawable myGrad1 = (GradientDrawable) stu_tx
					.getBackground();
			myGrad1.setStroke(1, getActivity().getResources().getColor(
					R.color.first_theme));
			myGrad1.setCornerRadius(20);
			GradientDrawable myGrad2 = (GradientDrawable) tea_tx
					.getBackground();
			myGrad2.setStroke(1, getActivity().getResources().getColor(
					R.color.first_theme));
			myGrad2.setCornerRadius(20);

			// The header is added before setAdapter with isSelectable false, so taps on it are not
			// treated as list item clicks.
			my_listview.addHeaderView(headerView, null, false);
			adapter = new MainAdapter();
			my_listview.setAdapter(adapter);

			// 老师首页
			my_ExpandableListView.addHeaderView(headerView, null, false);
			expandableAdapter = new MainExpandableAdapter();
			my_ExpandableListView.setAdapter(expandableAdapter);
			

			// 长按弹窗数据
			BaseString rang1 = new BaseString(getResources().getString(
					R.string.work));
			BaseString rang2 = new BaseString(getResources().getString(
					R.string.exam));
			BaseString rang3 = new BaseString(getResources().getString(
					R.string.stus));
			rangDataList.add(rang1);
			rangDataList.add(rang2);
			rangDataList.add(rang3);
			customDialog = new CustomListDialog(getActivity());
			rangDialogList = customDialog.getListView();
			rangeDialogAdapter = new CreateCourseRangeAdapter(getActivity(),
					rangDataList);
			rangDialogList.setAdapter(rangeDialogAdapter);
			
			runCreateView = true;
			
			// Shows the chat count only when logged in and the count is non-zero, capped at "99+":
			// 120 shows "99+" and 7 shows "7". A zero count or a guest hides the badge.
			chatUnReadNumInterface = new ChatUnReadNumInterface() {
				
				@Override
				public void getUnReadNum(int unReadNum) {
					if(!TextUtils.isEmpty(pu.getIsLogin())&&chatBadgeView != null && unReadNum != 0){
						if(unReadNum > 99){
							chatBadgeView.setText("99+");
						}else{
							chatBadgeView.setText(unReadNum+"");
						}
						chatBadgeView.setVisibility(View.VISIBLE);
					}else{
						chatBadgeView.setVisibility(View.GONE);
					}
				}
			};
			// Registers the callback and then asks for an immediate recount, so the badge is
			// correct as soon as the view exists.
			UserInfoManagerNew.getInstance().setChatUnReadNumInterface(chatUnReadNumInterface);
			UserInfoManagerNew.getInstance().UpdateUnreadMessage();
		}

		// The listeners below are set on every onCreateView call, replacing earlier ones on the
		// same reused widgets.
		title.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the title only logs the current activity's class name.
				LogWriter.d("activitName " + MyActivityManager.getInstance().getCurrentActivity().getLocalClassName());
			}
		});
		// 点击事件
		rightImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(),
						AllCourseSearch_Activity.class));
			}

		});
		// The download centre needs a login, so guests go to LoginActivity tagged
		// "mainfragment_down". The header entries below follow the same pattern, each with its own
		// "from" tag.
		rightImage2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("from", "mainfragment_down");
					startActivity(intent);
				} else {
					startActivity(new Intent(getActivity(),
							Download_Centre_Activity.class));
				}
			}

		});
		// A guest is sent to login first; a logged-in user goes straight to course creation.
		// stu_tx, in contrast, always opens login.
		tea_tx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("from", "mainfragment_tea");
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), CreateCourseAct.class);
					startActivity(intent);
				}
			}
		});
		stu_tx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("from", "mainfragment_stu");
				startActivity(intent);
			}
		});
		// 公告
		notification_ly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("from", "mainfragment_noti");
					startActivity(intent);
				} else {
					// The notice badge is hidden as soon as the list opens; the next
					// GetNoticeNumTask result can show it again.
					badgeView.setVisibility(View.GONE);
					startActivity(new Intent(getActivity(),
							Notification_Activity.class));
				}
			}
		});
		// 私信
		chat_ly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("from", "mainfragment_chat");
					startActivity(intent);
				} else {
					// Opened for a result so that onActivityResult can recount or hide the chat
					// badge on return.
					startActivityForResult(new Intent(getActivity(), ChatListHistoryActivity.class), REQUESTCODE_CHATLIST);
				}
			}
		});
		// 班级
		class_ly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("from", "mainfragment_class");
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							My_Class_Activity.class);
					startActivity(intent);
				}
			}
		});
		create_tx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), CreateCourseAct.class);
				startActivity(intent);
			}
		});
		network_set_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Constants.API_LEVEL_11 decides between the general settings screen and the
				// wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		load_fail_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Retry reruns a type "0" load for page 1. That load shows the loading layout and,
				// if it fails again, the full-screen fail view.
				load_fail_layout.setVisibility(View.GONE);
				new MainTask("0").executeOnExecutor(Constants.exec, "1");
			}
		});
		pull_reshview
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts paging at 1 and also refreshes the notice count. Type
						// "2" rebuilds the public course list and rewrites the cache.
						page = 1;
						new MainTask("2").executeOnExecutor(Constants.exec, "1");
						new GetNoticeNumTask().executeOnExecutor(
								Constants.exec, new String[] {});
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Loads the next page only while pages remain: at page 2 with totalPage 3,
						// page becomes 3 and "3" is requested. At page == totalPage nothing is
						// sent.
						if (totalPage != page) {
							int movepage = page+1;
							page = movepage;
							new MainTask("1").executeOnExecutor(Constants.exec,
									String.valueOf(movepage));
						}
					}

				});
		pull_expandable_rfreshview
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The teacher refresh leaves the student paging counter untouched.
						new MainTask("2").executeOnExecutor(Constants.exec, "1");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

				});
		// 二级列表
		my_ExpandableListView.setOnGroupClickListener(new OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes group taps, so tapping a course header never
						// toggles it; ex_ly and up_ly do that instead.
						return true;
					}
				});
		pull_reshview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (my_listview.getLastVisiblePosition() == (my_listview
							.getCount() - 1)) {

					}

					if (my_listview.getFirstVisiblePosition() == 0) {
					}

					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// 获取第一条item距离屏幕顶部的距离，如果是第一条则为0
				int scrollY = PublicUtils.getScrollY(my_listview);
				// Pull refresh is enabled only while the first row sits flush at the top (scrollY
				// 0), so pulling mid-list scrolls instead of refreshing.
				if (scrollY == 0) {
					pull_reshview.setPullRefreshEnabled(true);
				} else {
					pull_reshview.setPullRefreshEnabled(false);
				}
			}
		});

		pull_expandable_rfreshview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (my_ExpandableListView.getLastVisiblePosition() == (my_ExpandableListView
							.getCount() - 1)) {

					}
					if (my_ExpandableListView.getFirstVisiblePosition() == 0) {
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// 获取第一条item距离屏幕顶部的距离，如果是第一条则为0
				int scrollY = PublicUtils.getScrollY(my_ExpandableListView);
				// Same top-only rule for the teacher list.
				if (scrollY == 0) {
					pull_expandable_rfreshview.setPullRefreshEnabled(true);
				} else {
					pull_expandable_rfreshview.setPullRefreshEnabled(false);
				}
			}
		});
		// v is reused across onCreateView calls, so it is detached from any earlier container
		// first; Android throws IllegalStateException when a view that still has a parent is added
		// elsewhere.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	/**
	 * lazyLoad is a one-shot. It returns while the tab is hidden, once a load has started, or once
	 * any MainTask has completed.
	 */
	@Override
	protected void lazyLoad() {
		if (isPrepared || !isVisible) {
			return;
		}
		if (mHasLoadedOnce) {
			return;
		}
		JSONObject jsonObject = mCache.getAsJSONObject("main_cache");
		// The network load runs only when there is no cache or the cache has already been
		// replayed; otherwise setCacheData's replay supplies the data. The page sent here is "0",
		// while the retry and refresh paths send "1".
		if (setCache || jsonObject == null) {
			new MainTask("0").executeOnExecutor(Constants.exec, "0");
			isPrepared = true;
		}
	}

	/**
	 * pubilicList carries public courses across pages, and temList collects the sections parsed
	 * from the current response. Both are filled by the parse methods below and handed to
	 * showMainData.
	 */
	private ArrayList<HashMap<String, String>> pubilicList;
	private ArrayList<MainEntity> temList;

	// 解析JSON
	private void analysisData(JSONObject jsonObject, String type) {
		// Adds one MainEntity per non-empty category to temList in parse order: live (0),
		// offLineCourse (2), payCourse (3), qualityCourse (1), publicCourse (4). Display order
		// follows this sequence, not the type numbers; a response with only courseLive and
		// publicCourse yields [type 0, type 4]. Teacher courses go to temTeaCourses and
		// courseTeachers. This catch stops the remaining categories after an error but keeps the
		// entities already added; errors inside analysisComData and analysisPublicData are caught
		// there and drop only that category.
		try {
			if (jsonObject.has("noticeNum")) {
				String noticeNum = jsonObject.getString("noticeNum");
				if (TextUtils.isEmpty(noticeNum)) {
					pu.setNoticeNum("0");
				} else {
					pu.setNoticeNum(noticeNum);
				}
			}
			if (jsonObject.has("courseLive")) {
				String courseLive = jsonObject.getString("courseLive");
				if (!TextUtils.isEmpty(courseLive)) {
					JSONArray LiveArray = new JSONArray(courseLive);
					if (LiveArray.length() > 0) {
						MainEntity mainEntity = new MainEntity();
						mainEntity.setType(0);
						// Each live lesson becomes a flat string map. Every listed key is
						// required; a missing one throws JSONException and ends the rest of
						// analysisData.
						ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < LiveArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject liveObject = LiveArray.getJSONObject(i);
							String liveLessonId = liveObject.getString("id");
							String liveTitle = liveObject.getString("liveTitle");
							String courseId = liveObject.getString("courseId");
							String publicCourse = liveObject.getString("publicCourse");
							String createUid = liveObject.getString("createUid");
							String liveUrl = liveObject.getString("rtmp");
							String liveStatus = liveObject
									.getString("liveStatus");
							String aboutBegin = liveObject
									.getString("aboutBegin");
							String chatRoomStatus = liveObject.getString("chatRoomStatus");
							String identifier = liveObject.getString("identifier");
							String roomId = liveObject.getString("roomId");
							String chatRoomId = liveObject.getString("chatRoomId");

							hashMap.put("liveLessonId", liveLessonId);
							hashMap.put("liveTitle", liveTitle);
							hashMap.put("courseId", courseId);
							hashMap.put("publicCourse", publicCourse);
							hashMap.put("createUid", createUid);
							hashMap.put("liveUrl", liveUrl);
							hashMap.put("liveStatus", liveStatus);
							hashMap.put("aboutBegin", aboutBegin);
							hashMap.put("chatRoomStatus", chatRoomStatus);
							hashMap.put("identifier", identifier);
							hashMap.put("roomId", roomId);
							hashMap.put("chatRoomId", chatRoomId);
							
							arrayList.add(hashMap);
						}
						mainEntity.setArrayList(arrayList);
						temList.add(mainEntity);
					}
				}
			}
			if (jsonObject.has("offLineCourse")) {
				String offLines = jsonObject.getString("offLineCourse");
				if (!TextUtils.isEmpty(offLines)) {
					JSONArray offLinesArray = new JSONArray(offLines);
					if (offLinesArray.length() > 0) {
						MainEntity mainEntity = new MainEntity();
						// The type numbers 2, 3 and 1 match the TYPE_2, TYPE_3 and TYPE_1
						// constants that MainAdapter switches on.
						mainEntity.setType(2);
						analysisComData(offLinesArray, mainEntity);
					}
				}
			}
			if (jsonObject.has("payCourse")) {
				String pays = jsonObject.getString("payCourse");
				if (!TextUtils.isEmpty(pays)) {
					JSONArray paysArray = new JSONArray(pays);
					if (paysArray.length() > 0) {
						MainEntity mainEntity = new MainEntity();
						mainEntity.setType(3);
						analysisComData(paysArray, mainEntity);
					}
				}
			}
			if (jsonObject.has("qualityCourse")) {
				String qualitys = jsonObject.getString("qualityCourse");
				if (!TextUtils.isEmpty(qualitys)) {
					JSONArray qualitysArray = new JSONArray(qualitys);
					if (qualitysArray.length() > 0) {
						MainEntity mainEntity = new MainEntity();
						mainEntity.setType(1);
						analysisComData(qualitysArray, mainEntity);
					}
				}
			}
			// 解析普通课
			if (jsonObject.has("publicCourse")) {
				String publicCourse = jsonObject.getString("publicCourse");
				if (!TextUtils.isEmpty(publicCourse)) {
					JSONArray publicsArray = new JSONArray(publicCourse);
					if (publicsArray.length() > 0) {
						MainEntity mainEntity = new MainEntity();
						mainEntity.setType(4);
						// type is passed through so analysisPublicData knows whether to start a
						// new list or extend the pages already loaded.
						analysisPublicData(publicsArray, mainEntity, type);
					}
				}
			}
			// 老师的课堂
			if (jsonObject.has("myCourse")) {

				String myCourses = jsonObject.getString("myCourse");
				if (!TextUtils.isEmpty(myCourses)) {
					JSONArray myCoursesArray = new JSONArray(myCourses);
					if (myCoursesArray.length() > 0) {
						// Each course becomes a TeaCourse group; every field read here is
						// required.
						for (int i = 0; i < myCoursesArray.length(); i++) {
							TeaCourse teaCourse = new TeaCourse();
							JSONObject myCourseObject = myCoursesArray.getJSONObject(i);
							String title = myCourseObject.getString("title");
							String pic = myCourseObject.getString("pic");
							String publicCourse = myCourseObject
									.getString("publicCourse");
							String classNum = myCourseObject
									.getString("classNum");
							String courseId = myCourseObject
									.getString("courseId");

							teaCourse.setCourseName(title);
							teaCourse.setCoursePic(pic);
							teaCourse.setPublicCourse(publicCourse);
							teaCourse.setCourseClassNum(classNum);
							teaCourse.setCourseId(courseId);
							
							// Only the first course starts with isgroup "1", the expanded state,
							// and showMainData expands group 0 to match. The other courses start
							// collapsed with their expand row available.
							if(i == 0){
								teaCourse.setIsgroup("1");
							}else{
								teaCourse.setIsgroup("0");
							}

							// When classDetail is absent or empty, no class list is set on the
							// TeaCourse.
							if (myCourseObject.has("classDetail")) {
								String classDetail = myCourseObject
										.getString("classDetail");
								if (!TextUtils.isEmpty(classDetail)) {
									JSONArray classDetailArray = new JSONArray(
											classDetail);
									if (classDetailArray.length() > 0) {
										ArrayList<HashMap<String, String>> arrayList = 
												new ArrayList<HashMap<String, String>>();
										for (int j = 0; j < classDetailArray
												.length(); j++) {
											HashMap<String, String> hashMap = 
													new HashMap<String, String>();
											JSONObject classDetailObject = classDetailArray
													.getJSONObject(j);
											String id = classDetailObject
													.getString("id");
											String className = classDetailObject
													.getString("className");
											String signInNumber = classDetailObject
													.getString("signInNumber");
											hashMap.put("id", id);
											hashMap.put("className", className);
											hashMap.put("signInNumber", signInNumber);
											arrayList.add(hashMap);
										}
										teaCourse.setClassList(arrayList);
									}
								}

							}
							// When the teachers key is present, a list is stored for this courseId
							// even if the array is empty, replacing whatever an earlier load
							// stored. When the key is absent, the earlier entry stays.
							if (myCourseObject.has("teachers")) {
								String teachers = myCourseObject
										.getString("teachers");
								List<TeacherBean> oneCourseTeachers = new ArrayList<TeacherBean>();
								if (!TextUtils.isEmpty(teachers)) {
									JSONArray teachersArray = new JSONArray(
											teachers);
									if (teachersArray.length() > 0) {
										for (int j = 0; j < teachersArray
												.length(); j++) {
											JSONObject classDetailObject = teachersArray.getJSONObject(j);
											TeacherBean teacherBean = new TeacherBean();
											String nickname = classDetailObject.getString("nickname");
											String id = classDetailObject.getString("id");
											
											teacherBean.setNickname(nickname);
											teacherBean.setId(id);
											
											oneCourseTeachers.add(teacherBean);
										}
									}
								}
								courseTeachers.put(courseId, oneCourseTeachers);
							}
							temTeaCourses.add(teaCourse);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ArrayList<TeaCourse> teaCourses;

	/**
	 * Type "0" or "2" starts a fresh list. Any other type, such as load-more "1", copies the
	 * previous pages' list and appends to the copy, so the entity keeps every page loaded so far:
	 * 20 items from page 1 plus 20 from page 2 gives 40. Copying rather than appending in place
	 * leaves the list held by the currently displayed entity unchanged while this runs on the
	 * background thread.
	 */
	private void analysisPublicData(JSONArray jsonArray, MainEntity mainEntity,
			String type) {
		try {
			if(type.equals("0")||type.equals("2")){
				pubilicList = new ArrayList<HashMap<String, String>>();
			} else {
				pubilicList = new ArrayList<HashMap<String, String>>(pubilicList);
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				JSONObject qualityObject = jsonArray.getJSONObject(i);
				// subtitle, title, pic, courseId, studyNum, lessonNum, price and publicCourse are
				// required; schoolName, teacher and creater are copied only when present.
				String subtitle = qualityObject.getString("subtitle");
				if (qualityObject.has("schoolName")) {
					String schoolName = qualityObject.getString("schoolName");
					hashMap.put("schoolName", schoolName);
				}
				if (qualityObject.has("teacher")) {
					String teacher = qualityObject.getString("teacher");
					hashMap.put("teacher", teacher);
				}
				if (qualityObject.has("creater")) {
					String creater = qualityObject.getString("creater");
					hashMap.put("creater", creater);
				}
				String title = qualityObject.getString("title");
				String pic = qualityObject.getString("pic");
				String courseId = qualityObject.getString("courseId");
				String studyNum = qualityObject.getString("studyNum");
				String lessonNum = qualityObject.getString("lessonNum");
				// price is read as an int and stored back as text, so 0 becomes "0". A non-numeric
				// price throws, and the catch leaves this category out of temList.
				int price = qualityObject.getInt("price");

				hashMap.put("subtitle", subtitle);
				hashMap.put("pic", pic);
				hashMap.put("courseId", courseId);
				hashMap.put("title", title);
				hashMap.put("studyNum", studyNum);
				hashMap.put("lessonNum", lessonNum);
				hashMap.put("price", price + "");
				hashMap.put("publicCourse", qualityObject.getString("publicCourse"));

				pubilicList.add(hashMap);
			}
			mainEntity.setArrayList(pubilicList);
			temList.add(mainEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same maps as analysisPublicData but always into a new list, so these categories
	 * show only the latest response's items. The entity is added only after the loop finishes, so
	 * any failure drops the whole category.
	 */
	private void analysisComData(JSONArray jsonArray, MainEntity mainEntity) {
		try {
			ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				JSONObject qualityObject = jsonArray.getJSONObject(i);
				String subtitle = qualityObject.getString("subtitle");
				if (qualityObject.has("schoolName")) {
					String schoolName = qualityObject.getString("schoolName");
					hashMap.put("schoolName", schoolName);
				}
				if (qualityObject.has("teacher")) {
					String teacher = qualityObject.getString("teacher");
					hashMap.put("teacher", teacher);
				}
				if (qualityObject.has("creater")) {
					String creater = qualityObject.getString("creater");
					hashMap.put("creater", creater);
				}
				String title = qualityObject.getString("title");
				String pic = qualityObject.getString("pic");
				String courseId = qualityObject.getString("courseId");
				String studyNum = qualityObject.getString("studyNum");
				String lessonNum = qualityObject.getString("lessonNum");
				int price = qualityObject.getInt("price");

				hashMap.put("subtitle", subtitle);
				hashMap.put("pic", pic);
				hashMap.put("courseId", courseId);
				hashMap.put("title", title);
				hashMap.put("studyNum", studyNum);
				hashMap.put("lessonNum", lessonNum);
				hashMap.put("price", price + "");
				hashMap.put("publicCourse", qualityObject.getString("publicCourse"));

				arrayList.add(hashMap);
			}
			mainEntity.setArrayList(arrayList);
			temList.add(mainEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private CreateCourseRangeAdapter rangeDialogAdapter;
	private List<BaseString> rangDataList;
	private CustomListDialog customDialog;

	private ListView rangDialogList;

	/**
	 * Picks the visible list from the login state and user type. Guests, type 1 and any other type
	 * see the student sections, and guests and other types also see role_ly. Type 2 sees the
	 * teacher list. The passed lists are adopted by reference before the adapters are notified.
	 */
	private void showMainData(ArrayList<MainEntity> list,ArrayList<TeaCourse> teaList) {
		if(TextUtils.isEmpty(pu.getIsLogin())){
			arrayList = list;
			adapter.notifyDataSetChanged();
			pull_reshview.setVisibility(View.VISIBLE);
			pull_expandable_rfreshview.setVisibility(View.GONE);
			role_ly.setVisibility(View.VISIBLE);
			my_tea_course_ly.setVisibility(View.GONE);
			tea_course_no_info_ly.setVisibility(View.GONE);
			
		}else{
			userType = pu.getUserType();
			role_ly.setVisibility(View.GONE);
			if (userType == 1) {
				arrayList = list;
				adapter.notifyDataSetChanged();
				role_ly.setVisibility(View.GONE);
				pull_reshview.setVisibility(View.VISIBLE);
				pull_expandable_rfreshview.setVisibility(View.GONE);
				// 设置老师相关布局隐藏
				my_tea_course_ly.setVisibility(View.GONE);
				tea_course_no_info_ly.setVisibility(View.GONE);
			} else if (userType == 2) {
				teaCourses = teaList;
				my_tea_course_ly.setVisibility(View.VISIBLE);
				// With at least one course, group 0 is expanded to match the "1" isgroup the
				// parser gave the first course; with none, the no-course placeholder appears.
				if (teaCourses.size() > 0) {
					tea_course_no_info_ly.setVisibility(View.GONE);
					my_ExpandableListView.expandGroup(0, true);
				} else {
					tea_course_no_info_ly.setVisibility(View.VISIBLE);
				}
				expandableAdapter.notifyDataSetChanged();
				pull_reshview.setVisibility(View.GONE);
				pull_expandable_rfreshview.setVisibility(View.VISIBLE);
			} else {
				arrayList = list;
				adapter.notifyDataSetChanged();
				role_ly.setVisibility(View.GONE);
				pull_reshview.setVisibility(View.VISIBLE);
				pull_expandable_rfreshview.setVisibility(View.GONE);
				// role_ly ends up visible in this branch, because this line runs after the earlier
				// GONE.
				role_ly.setVisibility(View.VISIBLE);
				my_tea_course_ly.setVisibility(View.GONE);
				tea_course_no_info_ly.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * 从缓存中获取数据
	 */
	private void setCacheData() {
		// Replays main_cache at most once per setCache cycle. It clears the temp lists, parses the
		// cached data as a type "0" load and shows it, then calls doPullRefreshing on the list
		// that fits the user: the student list for guests and type 1, the teacher list for type 2.
		// A logged-in user of any other type gets no refresh here.
		JSONObject jsonObject = mCache.getAsJSONObject("main_cache");
		if (!setCache&&jsonObject != null) {
			temList.clear();
			temTeaCourses.clear();
			analysisData(jsonObject, "0");
			showMainData(temList,temTeaCourses);
			// 通过下拉刷新进入加载缓存之后自动更新下拉
			if(!TextUtils.isEmpty(pu.getIsLogin())){
				if(pu.getUserType() == 1){
					pull_reshview.doPullRefreshing(true, 1000);
				}else if(pu.getUserType() == 2){
					pull_expandable_rfreshview.doPullRefreshing(true, 1000);
				}
			}else{
				pull_reshview.doPullRefreshing(true, 1000);
			}
			setCache = true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the sign-in screen opened in getChildView; result 1000
		// triggers an immediate teacher refresh.
		if (requestCode == 1 && resultCode == 1000) {
			pull_expandable_rfreshview.doPullRefreshing(true, 0);
		}else if(requestCode == REQUESTCODE_CHATLIST){
			// The chat list returns RESULTCODE_ROLE to ask for a recount; any other result just
			// hides the badge.
			if(resultCode == ChatListHistoryActivity.RESULTCODE_ROLE){
				UserInfoManagerNew.getInstance().UpdateUnreadMessage();
			}else{
				chatBadgeView.setVisibility(View.GONE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onStart() {
		// Each start replays the cache, if not yet done this cycle, and refreshes the notice count
		// for logged-in users whose flag is not "0".
		setCacheData();
		if (!TextUtils.isEmpty(pu.getIsLogin())
				&& !pu.getIsLogin().equals("0")) {
			new GetNoticeNumTask().executeOnExecutor(Constants.exec,
					new String[] {});
		}

		super.onStart();
	}

	/**
	 * type "0" is an initial or retry load, which shows the loading layout and, on error, the
	 * full-screen fail view. Type "1" is the next page and type "2" is a refresh. Both "0" and "2"
	 * rewrite main_cache and restart the public list. The execute parameter is the page number
	 * sent to the server.
	 */
	private class MainTask extends AsyncTask<String, Integer, Boolean> {
		private String type;
		private JSONObject jsonObject;
		/**
		 * code stays "" when the response is empty or fails before the code is read, and
		 * onPostExecute treats that as a general failure rather than a login problem.
		 */
		private String code = "";
		public MainTask(String str) {
			type = str;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress value 1 reaches onProgressUpdate on the UI thread, where only type "0"
			// reveals the loading layout.
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://api.example/Mobile/Index/getHomeAction?"
								+ "deviceId=" + pu.getImeiNum()
								+ "&useRule=1&type=1&mid="
								+ String.valueOf(pu.getUid()) + "&page="
								+ params[0] + "&preNum=20&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret());
				// An empty response leaves flag false and the previous temp lists in place.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// Fresh lists are allocated before parsing, so this response's sections never
					// mix with an earlier response's.
					temList = new ArrayList<MainEntity>();
					temTeaCourses = new ArrayList<TeaCourse>();
					// The body is decoded with Decrypt_Utils before it is parsed as JSON.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					// totalPage is read before the code check, so it updates even when code is not
					// "1000"; a missing totalPage throws and the task fails.
					totalPage = jsonO.getInt("totalPage");
					// Only code "1000" together with a data object counts as success.
					if (code.equals("1000") && jsonO.has("data")) {
						jsonObject = jsonO.getJSONObject("data");
						analysisData(jsonObject, type);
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
			if (values[0] == 1) {
				// Only the initial load shows the full loading layout; refresh and page loads rely
				// on the lists' own indicators.
				if(type.equals("0")){
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// When the fragment is detached, all UI work is skipped, including setting
			// mHasLoadedOnce.
			if(getActivity() == null){
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			// Both lists' refresh indicators are closed whatever the result, so a failed pull does
			// not leave a spinner running.
			pull_reshview.onPullDownRefreshComplete();
			pull_reshview.onPullUpRefreshComplete();
			pull_expandable_rfreshview.onPullDownRefreshComplete();
			// With totalPage 3 and page 3, the list stops offering more pages; any other pair
			// keeps loading enabled.
			if (totalPage == page) {
				pull_reshview.setHasMoreData(false);
			} else {
				pull_reshview.setHasMoreData(true);
			}
			if (result) {
				// Both lists are made visible here, and showMainData then hides the one that does
				// not fit the user.
				pull_reshview.setVisibility(View.VISIBLE);
				pull_expandable_rfreshview.setVisibility(View.VISIBLE);
				// Only first-page loads are cached, so replaying main_cache never restores a later
				// page on its own.
				if (type.equals("0")||type.equals("2")) {
					mCache.put("main_cache", jsonObject);
				}
				load_fail_layout.setVisibility(View.GONE);
				showMainData(temList,temTeaCourses);
			} else {
				// Codes 2001 and 2004 lead to the re-login dialog instead of the failure views.
				if(code.equals("2001")||code.equals("2004")){
					DialogUtil.restartLogin(getActivity());
				}else{
					// A failed initial load hides both lists behind the full fail view. A failed
					// refresh or page load keeps the current lists and shows only the retry bar.
					// The network settings entry appears only when no network is available.
					if (type.equals("0")) {
						pull_reshview.setVisibility(View.GONE);
						pull_expandable_rfreshview.setVisibility(View.GONE);
						load_fail_view.setVisibility(View.VISIBLE);
					} else {
						load_fail_view.setVisibility(View.GONE);
					}
					load_fail_layout.setVisibility(View.VISIBLE);
					if (!NetworkUtil.isNetworkAvailable(getActivity())) {
						network_set_layout.setVisibility(View.VISIBLE);
					}
				}
			}
			// Set after success and after failure alike, so a failed initial load still counts and
			// lazyLoad will not run it again; the retry button will.
			mHasLoadedOnce = true;
		}
	}

	@Override
	public void onPause() {
		// StatService page tracking, paired with the onResume call.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
		UserInfoManagerNew.getInstance().setChatUnReadNumInterface(chatUnReadNumInterface); // the course chat took the one slot
		// Forces an immediate recount, so the newly registered callback updates chatBadgeView on
		// return to this tab.
		UserInfoManagerNew.getInstance().UpdateUnreadMessage();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Removes the listener added in onCreate, so the IM SDK no longer delivers messages to
		// this destroyed fragment.
		TIMManager.getInstance().removeMessageListener(msgListener);
		super.onDestroy();
	}

	// 子条目
	class MainAdapter extends BaseAdapter {
		/**
		 * MainAdapter shows one row per MainEntity in arrayList; each row is a section whose
		 * nested list or grid adapter depends on the entity's type. getCount reads arrayList on
		 * every call, so a list swapped in by showMainData takes effect at the next
		 * notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Each known type maps to itself, so the value passes through unchanged; entity types
			// must therefore stay within 0..4, the range getViewTypeCount allows.
			int type = arrayList.get(position).getType();
			switch (type) {
			case TYPE_0:
				type = TYPE_0;
				break;
			case TYPE_1:
				type = TYPE_1;
				break;
			case TYPE_2:
				type = TYPE_2;
				break;
			case TYPE_3:
				type = TYPE_3;
				break;
			case TYPE_4:
				type = TYPE_4;
				break;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder0 holder0 = null;
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			ViewHolder3 holder3 = null;
			ViewHolder4 holder4 = null;

			int type = getItemViewType(position);
			// A recycled convertView always comes from a row of the same view type, so its tag is
			// the matching holder class.
			if (convertView == null) {
				switch (type) {
				case TYPE_0:
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_livelesson, null);
					holder0 = new ViewHolder0();
					holder0.more_live_ly = (RelativeLayout) convertView
							.findViewById(R.id.more_live_ly);
					holder0.mylistview_livelesson = (MyListView) convertView
							.findViewById(R.id.mylistview_livelesson);
					convertView.setTag(holder0);
					break;
				case TYPE_1:
					convertView = LayoutInflater
							.from(getActivity())
							.inflate(R.layout.item_boutique_grid_course, null);
					holder1 = new ViewHolder1();
					holder1.more_boutique_ly = (RelativeLayout) convertView
							.findViewById(R.id.more_boutique_ly);
					holder1.boutique_gv = (MyGridView) convertView
							.findViewById(R.id.boutique_gv);
					holder1.type_iv = (ImageView) convertView
							.findViewById(R.id.type_iv);
					holder1.type_text = (TextView) convertView
							.findViewById(R.id.type_text);
					holder1.more_tx = (TextView) convertView
							.findViewById(R.id.more_tx);
					convertView.setTag(holder1);
					break;
				case TYPE_2:
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_boutique_course, null);
					holder2 = new ViewHolder2();
					holder2.more_boutique_ly = (RelativeLayout) convertView
							.findViewById(R.id.more_boutique_ly);
					holder2.mylistview_boutique = (MyListView) convertView
							.findViewById(R.id.mylistview_boutique);
					holder2.type_iv = (ImageView) convertView
							.findViewById(R.id.type_iv);
					holder2.type_text = (TextView) convertView
							.findViewById(R.id.type_text);
					convertView.setTag(holder2);
					break;
				case TYPE_3:
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_boutique_course, null);
					holder3 = new ViewHolder3();
					holder3.more_boutique_ly = (RelativeLayout) convertView
							.findViewById(R.id.more_boutique_ly);
					holder3.mylistview_boutique = (MyListView) convertView
							.findViewById(R.id.mylistview_boutique);
					holder3.type_iv = (ImageView) convertView
							.findViewById(R.id.type_iv);
					holder3.type_text = (TextView) convertView
							.findViewById(R.id.type_text);
					convertView.setTag(holder3);
					break;
				case TYPE_4:
					convertView = LayoutInflater
							.from(getActivity())
							.inflate(R.layout.item_boutique_grid_course, null);
					holder4 = new ViewHolder4();
					holder4.more_boutique_ly = (RelativeLayout) convertView
							.findViewById(R.id.more_boutique_ly);
					holder4.boutique_gv = (MyGridView) convertView
							.findViewById(R.id.boutique_gv);
					holder4.type_iv = (ImageView) convertView
							.findViewById(R.id.type_iv);
					holder4.type_text = (TextView) convertView
							.findViewById(R.id.type_text);
					holder4.more_tx = (TextView) convertView
							.findViewById(R.id.more_tx);
					convertView.setTag(holder4);
					break;
				}
			} else {
				switch (type) {
				case TYPE_0:
					holder0 = (ViewHolder0) convertView.getTag();
					break;
				case TYPE_1:
					holder1 = (ViewHolder1) convertView.getTag();
					break;
				case TYPE_2:
					holder2 = (ViewHolder2) convertView.getTag();
					break;
				case TYPE_3:
					holder3 = (ViewHolder3) convertView.getTag();
					break;
				case TYPE_4:
					holder4 = (ViewHolder4) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case TYPE_0:
				final ArrayList<HashMap<String, String>> lessonHashMaps = 
					arrayList.get(position).getArrayList();
				// Nested adapters are rebuilt on every bind, so each section always shows its
				// row's current list.
				holder0.mylistview_livelesson.setAdapter(new ComLiveLessonAdapter(
						getActivity(), getActivity(), lessonHashMaps));
			
				// 更多直播课
				holder0.more_live_ly.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity()
								.getApplicationContext(),
								LiveLesson_SeeMore_Activity.class);
						startActivity(intent);
					}
				});
				break;
			case TYPE_1:
				holder1.type_iv.setBackgroundResource(R.drawable.main_boutique);
				holder1.type_text.setText(R.string.boutique_course);
				holder1.more_tx.setVisibility(View.VISIBLE);
				final ArrayList<HashMap<String, String>> courseHashMaps1 = 
				arrayList.get(position).getArrayList();
				// TYPE_1 and TYPE_4 share the grid layout and ComGridCourseAdapter; they differ in
				// its last argument, 0 here and 1 for TYPE_4.
				holder1.boutique_gv.setAdapter(new ComGridCourseAdapter(
						getActivity(), courseHashMaps1, imageLoader, 0));

				holder1.boutique_gv
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								HashMap<String, String> hashMap = null;
								// position here is the tapped grid cell, shadowing getView's row
								// position. Its map supplies the course id, title, picture and
								// publicCourse flag for the player screen.
								hashMap = courseHashMaps1.get(position);
								String courseId = hashMap.get("courseId");
								String tree_name = hashMap.get("title");
								String pic = hashMap.get("pic");
								Intent intent = new Intent(getActivity(),
										VideoViewPlayingActivity.class);
								intent.putExtra("flag", "online");
								intent.putExtra("treeid", courseId);
								intent.putExtra("tree_name", tree_name);
								intent.putExtra("pic", pic);
								intent.putExtra("publicCourse", hashMap.get("publicCourse"));
								startActivity(intent);
							}
						});
				// 更多精品课程
				holder1.more_boutique_ly.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), GoodCourseAct.class);
						startActivity(intent);
					}
				});
				break;
			case TYPE_2:
				holder2.type_iv.setBackgroundResource(R.drawable.main_select);
				holder2.type_text.setText(R.string.optional_course);
				final ArrayList<HashMap<String, String>> courseHashMaps2 = 
					arrayList.get(position).getArrayList();
				// TYPE_2 and TYPE_3 share a layout; their "more" rows open
				// AllClassifyCourseActivity with type 1 and type 2 respectively.
				holder2.mylistview_boutique.setAdapter(new ComCourseAdapter(getActivity(),
						courseHashMaps2,imageLoader));

				holder2.more_boutique_ly.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								AllClassifyCourseActivity.class);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				});
				break;
			case TYPE_3:
				holder3.type_iv.setBackgroundResource(R.drawable.main_pay);
				holder3.type_text.setText(R.string.self_course);
				final ArrayList<HashMap<String, String>> courseHashMaps3 = 
					arrayList.get(position).getArrayList();
				holder3.mylistview_boutique.setAdapter(new ComCourseAdapter(getActivity(),
						courseHashMaps3, imageLoader));
				holder3.more_boutique_ly.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								AllClassifyCourseActivity.class);
						intent.putExtra("type", 2);
						startActivity(intent);
					}
				});
				break;
			case TYPE_4:
				holder4.type_iv.setBackgroundResource(R.drawable.main_public);
				holder4.type_text.setText(R.string.all_course);
				holder4.more_tx.setVisibility(View.VISIBLE);
				final ArrayList<HashMap<String, String>> courseHashMaps4 = 
					arrayList.get(position).getArrayList();
				holder4.boutique_gv.setAdapter(new ComGridCourseAdapter(getActivity(),
						courseHashMaps4, imageLoader, 1));

				holder4.boutique_gv
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								HashMap<String, String> hashMap = null;
								hashMap = courseHashMaps4.get(position);
								String courseId = hashMap.get("courseId");
								String tree_name = hashMap.get("title");
								String pic = hashMap.get("pic");
								Intent intent = new Intent(getActivity(),
										VideoViewPlayingActivity.class);
								intent.putExtra("flag", "online");
								intent.putExtra("treeid", courseId);
								intent.putExtra("tree_name", tree_name);
								intent.putExtra("pic", pic);
								intent.putExtra("publicCourse", hashMap.get("publicCourse"));
								startActivity(intent);
							}
						});

				holder4.more_boutique_ly.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = 
							new Intent(getActivity(), CommonLesson_Activity.class);
						startActivity(intent);
					}
				});
				break;
			}
			return convertView;
		}

	}

	/**
	 * Each holder caches the child views of one row layout and is stored as convertView's tag.
	 * ViewHolder2 and ViewHolder3 hold the same views but remain separate classes, one per view
	 * type.
	 */
	public class ViewHolder0 {
		RelativeLayout more_live_ly;
		MyListView mylistview_livelesson;
	}

	public class ViewHolder1 {
		TextView more_tx, type_text;
		RelativeLayout more_boutique_ly;
		MyGridView boutique_gv;
		ImageView type_iv;
	}

	public class ViewHolder2 {
		TextView type_text;
		RelativeLayout more_boutique_ly;
		MyListView mylistview_boutique;
		ImageView type_iv;
	}

	public class ViewHolder3 {
		TextView type_text;
		RelativeLayout more_boutique_ly;
		MyListView mylistview_boutique;
		ImageView type_iv;
	}

	public class ViewHolder4 {
		MyGridView boutique_gv;
		RelativeLayout more_boutique_ly;
		TextView more_tx, type_text;
		ImageView type_iv;
	}

	/**
	 * Groups are the teacher courses in teaCourses, and children are each course's class maps.
	 * Every group and child id is 0, and hasStableIds is false.
	 */
	class MainExpandableAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			// Reads teaCourses on every call, so the list that showMainData assigns is used after
			// notifyDataSetChanged.
			return teaCourses.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Expects every course to have a class list, although the parser sets one only when
			// classDetail is non-empty.
			return teaCourses.get(groupPosition).getClassList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return teaCourses.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return teaCourses.get(groupPosition).getClassList()
					.get(childPosition);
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
			final ViewHolderGroup holderGroup;
			if (convertView == null) {
				holderGroup = new ViewHolderGroup();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_main_group, null);
				holderGroup.course_ly = (LinearLayout) convertView
						.findViewById(R.id.course_ly);
				holderGroup.course_img = (ImageView) convertView
						.findViewById(R.id.course_img);
				holderGroup.course_name_text = (TextView) convertView
						.findViewById(R.id.course_name_text);
				holderGroup.study_money = (TextView) convertView
						.findViewById(R.id.study_money);
				holderGroup.study_time = (TextView) convertView
						.findViewById(R.id.study_time);
				holderGroup.ex_ly = (RelativeLayout) convertView
						.findViewById(R.id.ex_ly);
				convertView.setTag(holderGroup);
			} else {
				holderGroup = (ViewHolderGroup) convertView.getTag();
			}
			// study_time is always hidden. study_money shows the class count: "3" gives the
			// tea_class text followed by "3个".
			holderGroup.study_time.setVisibility(View.GONE);
			final TeaCourse teaCourse = teaCourses.get(groupPosition);
			final String courseName = teaCourse.getCourseName();
			final String coursePic = teaCourse.getCoursePic();
			final String publicCourse = teaCourse.getPublicCourse();
			final String courseClassNum = teaCourse.getCourseClassNum();
			final String courseId = teaCourse.getCourseId();
			final String isgroup = teaCourse.getIsgroup();
			holderGroup.course_name_text.setText(courseName);
			imageLoader.displayImage(coursePic, holderGroup.course_img,
					ImageLoaderOptions.courseOptions);
			holderGroup.study_money.setText(getResources().getString(
					R.string.tea_class)
					+ courseClassNum + "个");

			// The expand row shows only for a collapsed course (isgroup "0") whose class count is
			// non-empty and not "0". For example, classNum "2" with isgroup "0" shows it, while
			// classNum "0" never does.
			if (!TextUtils.isEmpty(courseClassNum)
					&& !courseClassNum.equals("0")) {
				if (isgroup.equals("0")) {
					holderGroup.ex_ly.setVisibility(View.VISIBLE);
				} else {
					holderGroup.ex_ly.setVisibility(View.GONE);
				}

			} else {
				holderGroup.ex_ly.setVisibility(View.GONE);
			}

			holderGroup.course_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the course body opens its teacher detail page with a MyCourseBean
					// built from the group's fields.
					MyCourseBean bean = new MyCourseBean();
					bean.setCourseId(courseId);
					bean.setCourseName(courseName);
					bean.setClassNum(courseClassNum);
					bean.setPublicCourse(publicCourse);
					bean.setPic(coursePic);
					Intent intent = new Intent(getActivity(),
							CourseDetailTeacherActivity.class);
					intent.putExtra("Bean", bean);
					startActivity(intent);
				}
			});

			holderGroup.ex_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Expanding also sets isgroup to "1" and rebinds, which hides this expand row;
					// the up_ly row on the last child reverses both steps.
					my_ExpandableListView.expandGroup(groupPosition, true);
					teaCourse.setIsgroup("1");
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final ViewHolderChild holderChild;
			if (convertView == null) {
				holderChild = new ViewHolderChild();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_main_child, null);
				holderChild.class_iv = (ImageView) convertView
						.findViewById(R.id.class_iv);
				holderChild.child_zong_ly = (RelativeLayout) convertView
						.findViewById(R.id.child_zong_ly);

				holderChild.class_tx = (TextView) convertView
						.findViewById(R.id.class_tx);
				holderChild.click_tx = (TextView) convertView
						.findViewById(R.id.click_tx);

				holderChild.up_ly = (RelativeLayout) convertView
						.findViewById(R.id.up_ly);

				holderChild.fenge_v = (View) convertView
						.findViewById(R.id.fenge_v);
				convertView.setTag(holderChild);
			} else {
				holderChild = (ViewHolderChild) convertView.getTag();
			}

			final TeaCourse teaCourse = teaCourses.get(groupPosition);
			final String courseId = teaCourse.getCourseId();
			final String publicCourse = teaCourse.getPublicCourse();
			final ArrayList<HashMap<String, String>> classList = 
					teaCourse.getClassList();
			// Child maps carry id, className and signInNumber, as built from classDetail in
			// analysisData.
			HashMap<String, String> hashMap = classList.get(childPosition);
			final String classId = hashMap.get("id");
			final String className = hashMap.get("className");
			final String signInNumber = hashMap.get("signInNumber");
			holderChild.class_tx.setText(className);
			// classId must parse as an int, both here and in the click handlers; a non-numeric id
			// throws NumberFormatException.
			PublicUtils.SetClassImage(holderChild.class_iv,
					Integer.parseInt(classId));

			// Only the last class row shows the collapse row and hides its separator.
			if (isLastChild) {
				// 最后一个显示收起
				holderChild.up_ly.setVisibility(View.VISIBLE);
				holderChild.fenge_v.setVisibility(View.GONE);
			} else {
				holderChild.up_ly.setVisibility(View.GONE);

				holderChild.fenge_v.setVisibility(View.VISIBLE);
			}
			// 长摁课堂
			holderChild.child_zong_ly
					.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// All rows share one dialog, so its item listener is replaced on each
							// long press and acts on the class that was long-pressed most
							// recently.
							customDialog.show();
							rangDialogList
									.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											Intent intent0 = null;
											Intent intent1 = null;
											Intent intent2 = null;
											// Positions follow rangDataList: 0 opens work
											// management, 1 test management and 2 student
											// management. Each passes the course and class ids as
											// ints plus publicCourse, then closes the dialog.
											switch (position) {
											case 0:// 作业
												intent0 = new Intent(
														getActivity(),
														WorkManageActivity.class);
												intent0.putExtra("courseId", Integer.parseInt(courseId));
												intent0.putExtra("classId", Integer.parseInt(classId));
												intent0.putExtra("publicCourse", publicCourse);
												startActivity(intent0);
												customDialog.dismiss();
												break;
											case 1:// 测验
												intent1 = new Intent(
														getActivity(),
														TestManageActivity.class);
												intent1.putExtra("courseId", Integer.parseInt(courseId));
												intent1.putExtra("classId", Integer.parseInt(classId));
												intent1.putExtra("publicCourse", publicCourse);
												startActivity(intent1);
												customDialog.dismiss();
												break;
											case 2:// 学员
												List<CourseClassBean> courseClassList = 
														new ArrayList<CourseClassBean>();
												// The student screen receives every class of this
												// course, each converted to a CourseClassBean with
												// its id and name.
												for(int i = 0 ; i < classList.size();i++){
													CourseClassBean classBean = new CourseClassBean();
													HashMap<String, String> hashMap = classList.get(i);
													classBean.setClassName(hashMap.get("className"));
													classBean.setId(Integer.parseInt(hashMap.get("id")));
													courseClassList.add(classBean);
												}
												
												intent2 = new Intent(
														getActivity(),
														StudentManageActivity.class);
										
												intent2.putExtra("courseId", Integer.parseInt(courseId));
												intent2.putExtra("classId", Integer.parseInt(classId));
												intent2.putExtra("arrayList", 
														(Serializable)courseClassList);
												intent2.putExtra("publicCourse", publicCourse);
												startActivity(intent2);
												customDialog.dismiss();
												break;
											default:
												break;
											}
										}

									});
							// Returns false, so the long press is not reported as consumed.
							return false;
						}
					});
			// 点击签到
			holderChild.click_tx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sign-in bean carries the course and class ids as ints, the class's
					// signInNumber and name, and a teacher list for its course.
					CourseClassBean bean = new CourseClassBean();
					bean.setCourseId(Integer.parseInt(courseId));
					bean.setPublicCourse(publicCourse);
					bean.setId(Integer.parseInt(classId));
					bean.setSignInNumber(signInNumber);
					bean.setClassName(className);
					// Uses the course's stored teacher list when parsing produced one, and
					// otherwise teacherList, the empty list created in onCreate.
					bean.setTeachers(courseTeachers.containsKey(courseId) ? courseTeachers.get(courseId) : teacherList);
					
					Intent intent = new Intent(getActivity(),
							SignManageActivityNew.class);
					intent.putExtra("bean", bean);
					// Request code 1 pairs with onActivityResult, which refreshes the teacher list
					// when the result is 1000.
					startActivityForResult(intent, 1);
				}
			});

			holderChild.up_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					my_ExpandableListView.collapseGroup(groupPosition);
					// Collapsing also resets isgroup to "0", so the group's expand row comes back.
					teaCourses.get(groupPosition).setIsgroup("0");
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable; their own views handle clicks.
			return false;
		}
	}

	public class ViewHolderGroup {
		ImageView course_img;
		TextView course_name_text, study_money, study_time;
		LinearLayout course_ly;
		RelativeLayout ex_ly;
	}

	public class ViewHolderChild {
		ImageView class_iv;
		TextView class_tx, click_tx;
		RelativeLayout up_ly, child_zong_ly;
		View fenge_v;
	}

	@Override
	public void onMainUpSetCache() {
		// Host callback: jumps both lists to their first row and clears setCache, so the next
		// onStart replays main_cache and refreshes again.
		my_listview.setSelection(0);
		my_ExpandableListView.setSelection(0);
		setCache = false;
	}
	
	public boolean isTopActivity() {
		boolean isTop = false;
		// Reads the top activity of the foreground task through getRunningTasks(1) and matches its
		// class name by substring. It needs the fragment to be attached, because it calls
		// getActivity().
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
		ComponentName cn = runningTaskInfo.get(0).topActivity;
		if (cn.getClassName().contains("MainBottomTabPagerActivity")) {
			isTop = true;
		}
		return isTop;
	}
	
	/**
	 * page is the last requested page of the student list and is reset to 1 by pull-down;
	 * totalPage is set from each response.
	 */
	private int page = 1;
	private int totalPage;
	
	/**
	 * Teacher courses parsed from the current response, the counterpart of temList.
	 */
	private ArrayList<TeaCourse> temTeaCourses;
	
	/**
	 * Fetches the unread push count, stores it in PublicUtils and unReadNum, then updates
	 * badgeView on the UI thread.
	 */
	private class GetNoticeNumTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
						"https://api.example/Mobile/Index/getUnreadedPushNumAction?&" + "deviceId=" + pu.getImeiNum()
								+ "&mid=" + String.valueOf(pu.getUid())
								+ "&oauth_token=" + pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret());
				String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
				JSONObject json = new JSONObject(jsonStr);
				// Success needs code "1000" and a data object; any exception counts as failure,
				// and onPostExecute then hides the badge.
				if (json.getString("code").equals("1000") && json.has("data")) {
					JSONObject jsonObj = json.getJSONObject("data");
					unReadNum = jsonObj.getString("unreadedPushNum");
					pu.setNoticeNum(unReadNum);
					flag = true;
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
			if (result) {
				// The badge shows only for a logged-in user whose flag is not "0", capped at
				// "99+": 150 shows "99+", 8 shows "8", and 0 or empty hides it. The stored count
				// must be numeric, because it goes through Integer.parseInt.
				if (!TextUtils.isEmpty(pu.getIsLogin())
						&& !pu.getIsLogin().equals("0")) {
					badgeView.setVisibility(View.VISIBLE);
				} else {
					badgeView.setVisibility(View.GONE);
				}
				pu.setNoticeNum(unReadNum);
				if (!TextUtils.isEmpty(pu.getNoticeNum())
						&& Integer.parseInt(pu.getNoticeNum()) > 0) {
					if(Integer.parseInt(pu.getNoticeNum()) > 99){
						badgeView.setText("99+");
					}else{
						badgeView.setText(pu.getNoticeNum());
					}
				} else {
					badgeView.setVisibility(View.GONE);
				}
			} else {
				badgeView.setVisibility(View.GONE);
			}
		}
	}

	// what为1时刷新首页数据
	private Handler handler = new Handler() {
		// what 1 runs a refresh load (type "2", page "1"); any other value is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				new MainTask("2").executeOnExecutor(Constants.exec, "1");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * The listener is built here, before onCreate registers it. It handles each incoming batch in
	 * three steps: an optional notification, chat-list broadcasts, then an unread recount.
	 */
	public RoleFragment() {
		msgListener = new TIMMessageListener() {
			
			@Override
			public boolean onNewMessages(List<TIMMessage> msgs) {
				LogWriter.d("RoleFragment onNewMessages msgListener");
				if(msgs != null && msgs.size() > 0){
					Activity activity = MyActivityManager.getInstance().getCurrentActivity();
					// Notifies only while the current activity's local class name equals
					// "MainBottomTabPagerActivity", and only for the first message of the batch.
					if(activity.getLocalClassName().equals("MainBottomTabPagerActivity")){
						PushUtil.PushNotify(msgs.get(0), getActivity());
					}
				}
				for(TIMMessage msg : msgs) {
					// Sends one broadcast per element, each after storing that element's message
					// in Constants.TIMMessage; a message with 3 elements sends 3 broadcasts.
					for(int i = 0; i< msg.getElementCount(); ++i) {
						Intent intent = new Intent();
						Constants.TIMMessage = msg;
						intent.setAction("com.coder.C.activity.refreshchatlist");
						getActivity().sendBroadcast(intent);
						
					}
				}
				// The recount after the batch lets the registered chat callback update
				// chatBadgeView with the new messages.
				UserInfoManagerNew.getInstance().UpdateUnreadMessage();
				return false;
			}
		};
	}
}
