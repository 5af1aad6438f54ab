/*
 * Course player with two modes chosen by the "flag" extra. In online mode initTabs builds
 * catalogue, questions, chat and live fragments; they push data through getHandler(): 1 sends the
 * lesson tree into groupList/childList, 3 plays a lesson, 8 sends course details and 21 plays a
 * replay. On completion, playNext walks that tree to auto-play the next playable video. In offline
 * mode initOffline flattens the passed chapters into offlineList, shown in a ListView, and
 * completion moves down that list. Every play goes through playUri, prefers a finished local
 * download via localOrRemote, and records the lesson in the "video_play_record" preferences; join
 * or login changes update the bottom bar and make finish return result 2.
 */
package com.coder.kzxt.activity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.PagerSlidingTabStripAdapter;
import com.coder.kzxt.asyntask.utils.JoinCourseStudyAsynTask;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.entity.CourseChApter;
import com.coder.kzxt.fragment.LiveLesson_Fragment;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.PagerSlidingTabStrip;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 课程播放页。
 * extras: "flag" online（课程：目录、问答、聊天、直播四个页签）/ offline（播放给定的视频列表：金币课时、已下载视频、服务视频），
 * "treeid" 课程id，"tree_name"（offline 为 "treename"）名称，"pic" 封面，"publicCourse" 本校 "0" / 公开课 "1"；
 * offline 另有 "video_map" 要播放的视频（id, tid, name, url_content, sort, type）、"selectMaps" 视频列表
 * (ArrayList&lt;CourseChApter&gt;)、"shareUrl"；旧版列表另传 "level" 难度、"studyNum" 学习人数、"teacherName" 讲师。
 * 页签通过 getHandler() 发来：1 课时列表，3 播放第几章第几节，8 课程详情，21 播放直播回放 {uri, name, id}。
 * 播放时记下 treeid+"last_tid" / treeid+"last_id"（getSp()），目录据此标出上次播放的课时
 */
@SuppressLint("HandlerLeak")
public class VideoViewPlayingActivity extends FragmentActivity {

	/** 问答页签：加入学习后刷新问答列表 */
	public interface OnQuestionListener {
		/**
		 * Called from joinReceiver after a successful join; initTabs registers the questions
		 * fragment as the only listener.
		 */
		void onUpdate();
	}

	private PublicUtils pu;
	/**
	 * Holds treeid+"last_tid" and treeid+"last_id", written by saveRecord and read by the
	 * catalogue through getSp. With an empty treeid the keys are just "last_tid" and "last_id".
	 */
	private SharedPreferences recordSp;
	/**
	 * "offline" selects list mode; any other value, including null, selects the tabbed course
	 * mode.
	 */
	private String flag;
	private String treeid;
	private String treeName;
	private String pic;
	private String publicCourse;
	private String shareUrl;

	private TextView title;
	private TextView rightText;
	private VideoView videoView;
	private ImageView course_img;
	private TextView video_name;
	private TextView course_info_text;
	private LinearLayout videoview_below_layout;
	private TextView study_text;
	private TextView turn_private_text;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private ListView selections_list;

	private Course_Catalogue_Fragment catalogueFragment;
	private Course_QuestionsList_Frament questionsFragment;
	private Course_Chat_Fragment chatFragment;
	private LiveLesson_Fragment liveLessonFragment;
	private OnQuestionListener onQuestionListener;
	/** 目录页签的 handler：what=8, arg1/arg2 = 标出正在播放的第几章第几节 */
	private Handler catalogueHandler;

	/** 课时：章节列表与每章的课时（目录页签发来） */
	private ArrayList<HashMap<String, String>> groupList = new ArrayList<HashMap<String, String>>();
	/**
	 * childList.get(g) holds the lessons of chapter g in groupList; getLesson bounds-checks both
	 * indexes against it.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> childList = new ArrayList<ArrayList<HashMap<String, String>>>();
	/**
	 * Both stay -1 until a video lesson from the catalogue plays. Practice and web lessons leave
	 * them unchanged, so playNext continues from the last video played.
	 */
	private int playGroup = -1;
	private int playChild = -1;
	/** offline: 按顺序排好的全部视频 */
	private ArrayList<HashMap<String, String>> offlineList = new ArrayList<HashMap<String, String>>();
	/**
	 * Index into offlineList of the entry playing, or -1 before the first; the adapter highlights
	 * this row.
	 */
	private int offlinePosition = -1;

	/**
	 * "1" means the user has joined; it drives canPlay and whether the join button shows.
	 */
	private String isJoinStudy = "";
	/**
	 * Starts at -1 so the first status from message 8, even 0, passes the duplicate check in
	 * setChatRoomStatus.
	 */
	private int chatRoomStatus = -1;
	private String isTurnPrivate = "";
	private boolean actionMenuHidden;
	/**
	 * loginAtStart is compared in finish to report a login change; lastLogin advances in onResume
	 * so the catalogue refreshes once per change.
	 */
	private String loginAtStart;
	private String lastLogin;
	/**
	 * Set only by a successful join, and forces result 2 on finish.
	 */
	private boolean stateChanged;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case 1:
				// 课时列表
				ArrayList<?> videolist = data.getParcelableArrayList("videolist");
				// The list must hold exactly two elements, the chapter list then the per-chapter
				// lesson lists; any other shape keeps the previous tree.
				if (videolist != null && videolist.size() == 2) {
					groupList = (ArrayList<HashMap<String, String>>) videolist.get(0);
					childList = (ArrayList<ArrayList<HashMap<String, String>>>) videolist.get(1);
				}
				setJoinStudy(data.getString("isJoinStudy"));
				// Bundle.getInt gives 0 for a missing key, so without positions this looks up
				// chapter 0, lesson 0. The name is only shown while nothing has played yet.
				HashMap<String, String> last = getLesson(data.getInt("groupPosition"), data.getInt("childPosition"));
				if (last != null && playGroup == -1) {
					video_name.setText(last.get("name"));
				}
				break;
			case 3:
				// 播放目录中点的课时
				playLesson(data.getInt("groupPosition"), data.getInt("childPosition"));
				break;
			case 8:
				// 课程详情
				String courseTitle = data.getString("title");
				if (!TextUtils.isEmpty(courseTitle)) {
					treeName = courseTitle;
					title.setText(courseTitle);
				}
				String coursePic = data.getString("pic");
				// A cover from the details only fills in when the extras passed none.
				if (!TextUtils.isEmpty(coursePic) && TextUtils.isEmpty(pic)) {
					pic = coursePic;
					showCover();
				}
				// The share button is only ever revealed here, never hidden.
				if (!TextUtils.isEmpty(data.getString("shareUrl"))) {
					shareUrl = data.getString("shareUrl");
					rightText.setVisibility(View.VISIBLE);
				}
				// May become null. The bar reflects it only on the next updateActionMenu call,
				// which setJoinStudy makes only when isJoinStudy is present.
				isTurnPrivate = data.getString("isTurnPrivate");
				setJoinStudy(data.getString("isJoinStudy"));
				// A missing key reads as 0.
				setChatRoomStatus(data.getInt("chatRoomStatus"));
				break;
			case 21:
				// 直播回放
				playUri(data.getString("uri"), data.getString("name"));
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy. On a join it updates local state and
	 * the questions tab, then broadcasts a refresh for other screens.
	 */
	private BroadcastReceiver joinReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// JoinCourseStudyAsynTask 加入成功
			stateChanged = true;
			setJoinStudy("1");
			if (onQuestionListener != null) {
				onQuestionListener.onUpdate();
			}
			sendBroadcast(new Intent("com.coder.C.activity.refreshdata"));
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoview_playing);
		pu = new PublicUtils(this);
		recordSp = getSharedPreferences("video_play_record", Context.MODE_PRIVATE);
		loginAtStart = pu.getIsLogin();
		lastLogin = loginAtStart;

		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		// A missing treeid becomes "", so preference keys and download lookups never include
		// "null".
		treeid = intent.getStringExtra("treeid") == null ? "" : intent.getStringExtra("treeid");
		treeName = intent.getStringExtra("tree_name");
		if (TextUtils.isEmpty(treeName)) {
			treeName = intent.getStringExtra("treename");
		}
		pic = intent.getStringExtra("pic");
		// Defaults to "0" when absent.
		publicCourse = intent.getStringExtra("publicCourse") == null ? "0" : intent.getStringExtra("publicCourse");
		shareUrl = intent.getStringExtra("shareUrl");

		RelativeLayout popu_window = (RelativeLayout) findViewById(R.id.popu_window);
		popu_window.setVisibility(View.VISIBLE);
		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		videoView = (VideoView) findViewById(R.id.video_view);
		course_img = (ImageView) findViewById(R.id.course_img);
		video_name = (TextView) findViewById(R.id.video_name);
		course_info_text = (TextView) findViewById(R.id.course_info_text);
		videoview_below_layout = (LinearLayout) findViewById(R.id.videoview_below_layout);
		study_text = (TextView) findViewById(R.id.study_text);
		turn_private_text = (TextView) findViewById(R.id.turn_private_text);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		selections_list = (ListView) findViewById(R.id.selections_list);

		title.setText(treeName == null ? "" : treeName);
		rightText.setText("分享");
		rightText.setVisibility(TextUtils.isEmpty(shareUrl) ? View.GONE : View.VISIBLE);
		// Before anything plays, the cover replaces the video view; pic may still be null here and
		// can be filled in later by message 8.
		showCover();
		showOldCourseInfo(intent.getStringExtra("level"), intent.getStringExtra("studyNum"),
				intent.getStringExtra("teacherName"));

		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Auto-advance: each finished video hands off to playNext.
				playNext();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				PublicUtils.makeToast(VideoViewPlayingActivity.this, "视频播放失败");
				// showCover only swaps views when nothing is playing, and returning true
				// suppresses VideoView's own error dialog.
				showCover();
				return true;
			}
		});

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		study_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-out users go to login, and onResume then refreshes the catalogue.
				// Otherwise the join task runs on Constants.exec, and its success arrives through
				// joinReceiver.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					startActivity(new Intent(VideoViewPlayingActivity.this, LoginActivity.class));
				} else {
					new JoinCourseStudyAsynTask(VideoViewPlayingActivity.this, treeid, publicCourse)
							.executeOnExecutor(Constants.exec);
				}
			}
		});
		turn_private_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent conversion = new Intent(VideoViewPlayingActivity.this, ConversionCourse_Activity.class);
				conversion.putExtra("treeid", treeid);
				conversion.putExtra("title", treeName);
				startActivity(conversion);
			}
		});

		// Registered before the fragments exist, so a join finished from any tab is caught.
		registerReceiver(joinReceiver, new IntentFilter("android.intent.action.JOIN_STUDY_SUCCEED"));

		if ("offline".equals(flag)) {
			// Elements of selectMaps that are not CourseChApter are skipped by initOffline.
			initOffline((HashMap<String, String>) intent.getSerializableExtra("video_map"),
					(ArrayList<?>) intent.getSerializableExtra("selectMaps"));
		} else {
			initTabs();
		}
		// Sets the initial bar, for example the join button before any join status is known.
		updateActionMenu();
	}

	/**
	 * 课程的四个页签：目录、问答、聊天、直播
	 */
	private void initTabs() {
		selections_list.setVisibility(View.GONE);
		tabs.setVisibility(View.VISIBLE);
		pager.setVisibility(View.VISIBLE);

		Bundle catalogueArgs = new Bundle();
		catalogueArgs.putString("treeid", treeid);
		catalogueArgs.putString("publicCourse", publicCourse);
		catalogueFragment = new Course_Catalogue_Fragment();
		catalogueFragment.setArguments(catalogueArgs);

		Bundle questionArgs = new Bundle();
		questionArgs.putString("treeid", treeid);
		questionArgs.putString("publicCourse", publicCourse);
		// Starts as "" and gets the real status through setJoinStudy once the catalogue or details
		// report it.
		questionArgs.putString("isJoinStudy", "");
		questionsFragment = new Course_QuestionsList_Frament();
		questionsFragment.setArguments(questionArgs);
		onQuestionListener = questionsFragment;

		Bundle chatArgs = new Bundle();
		chatArgs.putString("treeid", treeid);
		chatArgs.putString("liveId", "");
		chatArgs.putString("publicCourse", publicCourse);
		// Starts at 0; the real status arrives through setChatRoomStatus from message 8.
		chatArgs.putInt("chatRoomStatus", 0);
		chatFragment = new Course_Chat_Fragment();
		chatFragment.setArguments(chatArgs);

		Bundle liveArgs = new Bundle();
		liveArgs.putString("treeid", treeid);
		liveArgs.putString("publicCourse", publicCourse);
		liveLessonFragment = new LiveLesson_Fragment();
		liveLessonFragment.setArguments(liveArgs);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(catalogueFragment);
		fragments.add(questionsFragment);
		fragments.add(chatFragment);
		fragments.add(liveLessonFragment);
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("目录");
		titles.add("问答");
		titles.add("聊天");
		titles.add(getResources().getString(R.string.live_course));

		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		tabs.setTextColor(getResources().getColor(R.color.font_gray));
		pager.setAdapter(new PagerSlidingTabStripAdapter(getSupportFragmentManager(), titles, fragments));
		// With four pages this keeps all of them alive, so handler messages and setChatRoomStatus
		// always find the fragments.
		pager.setOffscreenPageLimit(fragments.size() - 1);
		tabs.setViewPager(pager);
	}

	/**
	 * offline：列出给定的视频，播放 video_map
	 */
	@SuppressWarnings("unchecked")
	private void initOffline(HashMap<String, String> videoMap, ArrayList<?> selectMaps) {
		tabs.setVisibility(View.GONE);
		pager.setVisibility(View.GONE);
		selections_list.setVisibility(View.VISIBLE);
		if (selectMaps != null) {
			for (Object item : selectMaps) {
				if (item instanceof CourseChApter && ((CourseChApter) item).getList() != null) {
					for (HashMap<String, String> lesson : ((CourseChApter) item).getList()) {
						offlineList.add(lesson);
					}
				}
			}
		}
		// Finds video_map in the flattened list, and if several entries share its id the last one
		// wins. For example [A(id 5), B(id 7)] with id 7 gives start 1; id 9 is not found, so it
		// is inserted first and the list becomes [X, A, B] with start 0.
		int start = -1;
		if (videoMap != null) {
			for (int i = 0; i < offlineList.size(); i++) {
				if (TextUtils.equals(offlineList.get(i).get("id"), videoMap.get("id"))) {
					start = i;
				}
			}
			if (start == -1) {
				offlineList.add(0, videoMap);
				start = 0;
			}
		}
		final OfflineAdapter offlineAdapter = new OfflineAdapter();
		selections_list.setAdapter(offlineAdapter);
		selections_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				playOffline(position);
			}
		});
		// With no video_map, start stays -1 and nothing plays until a row is tapped.
		if (start != -1) {
			playOffline(start);
		}
	}

	/**
	 * position must lie within offlineList; row clicks, the start index and playNext's bound check
	 * all keep it there.
	 */
	private void playOffline(int position) {
		offlinePosition = position;
		HashMap<String, String> lesson = offlineList.get(position);
		saveRecord(lesson);
		playUri(localOrRemote(lesson), lesson.get("name"));
		((BaseAdapter) selections_list.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Returns null for negative or out-of-range indexes, including any call before message 1 has
	 * supplied a tree.
	 */
	private HashMap<String, String> getLesson(int groupPosition, int childPosition) {
		if (groupPosition < 0 || groupPosition >= childList.size()) {
			return null;
		}
		ArrayList<HashMap<String, String>> lessons = childList.get(groupPosition);
		if (childPosition < 0 || childPosition >= lessons.size()) {
			return null;
		}
		return lessons.get(childPosition);
	}

	/**
	 * 播放（或打开）目录中的一个课时
	 */
	private void playLesson(int groupPosition, int childPosition) {
		HashMap<String, String> lesson = getLesson(groupPosition, childPosition);
		if (lesson == null) {
			return;
		}
		// Recorded before the type check, so practice and web lessons also become the last-played
		// lesson.
		saveRecord(lesson);
		// A missing type counts as video. "practice" opens a test paper by mediaId, and any other
		// type opens url_content in the web page screen.
		String type = lesson.get("type") == null ? "video" : lesson.get("type");
		String url = lesson.get("url_content");
		if (type.equals("practice")) {
			Intent intent = new Intent(this, TestpaperFirstActivity.class);
			intent.putExtra("name", lesson.get("name"));
			intent.putExtra("testId", lesson.get("mediaId"));
			intent.putExtra("publicCourse", publicCourse);
			startActivity(intent);
		} else if (type.equals("video")) {
			// Only video lessons move the playing position used by playNext.
			playGroup = groupPosition;
			playChild = childPosition;
			playUri(localOrRemote(lesson), lesson.get("name"));
		} else {
			// 文档、图文、链接等用网页打开
			Intent intent = new Intent(this, TextView_Link_Activity.class);
			intent.putExtra("web_url", url);
			intent.putExtra("title", lesson.get("name"));
			startActivity(intent);
		}
	}

	/**
	 * 下载完的视频放本地文件，否则放网络地址
	 */
	private String localOrRemote(HashMap<String, String> lesson) {
		// Uses the local file only when a download row has the same id, downloadStatus "2", a
		// non-empty filename and an existing file; otherwise the remote url_content is used. The
		// database is queried on every play.
		String id = lesson.get("id");
		if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(treeid)) {
			ArrayList<HashMap<String, String>> downloads = DataBaseDao.getInstance(this).query_All_videoId(treeid);
			for (HashMap<String, String> row : downloads) {
				if (id.equals(row.get("id")) && "2".equals(row.get("downloadStatus"))
						&& !TextUtils.isEmpty(row.get("filename")) && new File(row.get("filename")).isFile()) {
					return row.get("filename");
				}
			}
		}
		return lesson.get("url_content");
	}

	/**
	 * 记下上次播放的课时
	 */
	private void saveRecord(HashMap<String, String> lesson) {
		// commit writes synchronously, so the catalogue sees the new record as soon as it reads
		// getSp.
		recordSp.edit().putString(treeid + "last_tid", lesson.get("tid") == null ? "" : lesson.get("tid"))
				.putString(treeid + "last_id", lesson.get("id") == null ? "" : lesson.get("id")).commit();
	}

	private void playUri(String uri, String name) {
		// The name is shown even when the address turns out to be empty.
		video_name.setText(name == null ? "" : name);
		if (TextUtils.isEmpty(uri)) {
			PublicUtils.makeToast(this, "视频地址为空");
			return;
		}
		course_img.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		// Paths starting with "/" come from localOrRemote's download rows and play as files;
		// everything else is parsed as a URI.
		if (uri.startsWith("/")) {
			videoView.setVideoPath(uri);
		} else {
			videoView.setVideoURI(android.net.Uri.parse(uri));
		}
		videoView.start();
	}

	/**
	 * 播完一个视频后接着播下一个能看的视频
	 */
	private void playNext() {
		if ("offline".equals(flag)) {
			// Offline playback stops after the last entry and does not wrap around.
			if (offlinePosition >= 0 && offlinePosition + 1 < offlineList.size()) {
				playOffline(offlinePosition + 1);
			}
			return;
		}
		// Nothing has been played from the catalogue yet, so there is no position to continue
		// from.
		if (playGroup < 0) {
			return;
		}
		// Searches forward from the next lesson, wrapping into later chapters. For example, while
		// playing (0,2) in a chapter of 3 lessons, c becomes 3 and ends that chapter, then the
		// search moves to (1,0) onwards. Only lessons typed exactly "video" that pass canPlay are
		// chosen, and after the last chapter nothing more plays.
		int g = playGroup;
		int c = playChild + 1;
		while (g < childList.size()) {
			ArrayList<HashMap<String, String>> lessons = childList.get(g);
			for (; c < lessons.size(); c++) {
				HashMap<String, String> lesson = lessons.get(c);
				if ("video".equals(lesson.get("type")) && canPlay(lesson)) {
					playLesson(g, c);
					// what 8 with arg1/arg2 tells the catalogue which chapter and lesson to
					// highlight.
					if (catalogueHandler != null) {
						Message msg = new Message();
						msg.what = 8;
						msg.arg1 = g;
						msg.arg2 = c;
						catalogueHandler.sendMessage(msg);
					}
					return;
				}
			}
			g++;
			c = 0;
		}
	}

	private boolean canPlay(HashMap<String, String> lesson) {
		// A lesson is playable if the user joined, or the lesson is marked free, or it was bought
		// with gold; each check compares against "1".
		return "1".equals(isJoinStudy) || "1".equals(lesson.get("free")) || "1".equals(lesson.get("isGoldBuy"));
	}

	private void showCover() {
		// Avoids hiding a video that is still playing, for example when a late message 8 delivers
		// a cover.
		if (videoView.isPlaying()) {
			return;
		}
		videoView.setVisibility(View.GONE);
		course_img.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(pic, course_img, ImageLoaderOptions.courseOptions);
	}

	/**
	 * 旧版课程列表带来的难度、学习人数、讲师
	 */
	private void showOldCourseInfo(String level, String studyNum, String teacherName) {
		// Each present part gets a label and trailing spaces, which trim removes at the end; with
		// all three empty the line is hidden.
		StringBuilder info = new StringBuilder();
		if (!TextUtils.isEmpty(teacherName)) {
			info.append("讲师：").append(teacherName).append("  ");
		}
		if (!TextUtils.isEmpty(studyNum)) {
			info.append("学习人数：").append(studyNum).append("  ");
		}
		if (!TextUtils.isEmpty(level)) {
			info.append("难度：").append(level);
		}
		if (info.length() == 0) {
			course_info_text.setVisibility(View.GONE);
		} else {
			course_info_text.setVisibility(View.VISIBLE);
			course_info_text.setText(info.toString().trim());
		}
	}

	private void share() {
		// Without a link the tap does nothing; the button is normally hidden in that case.
		if (TextUtils.isEmpty(shareUrl)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, (treeName == null ? "" : treeName) + " " + shareUrl);
		startActivity(Intent.createChooser(intent, "分享"));
	}

	private void setJoinStudy(String joinStudy) {
		// Null is ignored, so a message without isJoinStudy keeps the previous state.
		if (joinStudy == null) {
			return;
		}
		isJoinStudy = joinStudy;
		if (questionsFragment != null) {
			questionsFragment.setJoinStudyStaus(joinStudy);
		}
		updateActionMenu();
	}

	private void setChatRoomStatus(int status) {
		// Nothing to do in offline mode, where chatFragment is null, or when the status has not
		// changed.
		if (chatFragment == null || status == chatRoomStatus) {
			return;
		}
		chatRoomStatus = status;
		// A fragment with a view is updated directly; one not yet added gets the value written
		// into its creation arguments instead.
		if (chatFragment.getView() != null) {
			chatFragment.setChatRoomStatus(status);
		} else if (!chatFragment.isAdded() && chatFragment.getArguments() != null) {
			chatFragment.getArguments().putInt("chatRoomStatus", status);
		}
	}

	/**
	 * 底部操作栏：没加入的课程显示"加入学习"；老师看公开课可申请转为我的教学
	 */
	private void updateActionMenu() {
		boolean online = !"offline".equals(flag);
		boolean showJoin = online && !"1".equals(isJoinStudy);
		// Each flag requires online mode; turn-to-teaching additionally needs a public course
		// ("1"), getUserType() 2 and isTurnPrivate "1".
		boolean showTurn = online && "1".equals(publicCourse) && pu.getUserType() == 2 && "1".equals(isTurnPrivate);
		study_text.setText("加入学习");
		study_text.setVisibility(showJoin ? View.VISIBLE : View.GONE);
		turn_private_text.setText("转为我的教学");
		turn_private_text.setVisibility(showTurn ? View.VISIBLE : View.GONE);
		// The bar shows only when at least one button is visible and the chat tab has not hidden
		// it.
		videoview_below_layout.setVisibility(!actionMenuHidden && (showJoin || showTurn) ? View.VISIBLE : View.GONE);
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * 目录页签把自己的 handler 交给播放页，用来标出正在播放的课时
	 */
	public void setHandler(Handler handler) {
		// Stored for playNext, which sends what 8 to highlight the auto-played lesson.
		catalogueHandler = handler;
	}

	public SharedPreferences getSp() {
		return recordSp;
	}

	/**
	 * 聊天页签弹出表情/更多面板时隐藏底部操作栏
	 */
	public void setActionMenuGone() {
		// The chat tab calls this and setActionMenuVisibility as a pair; both go through
		// updateActionMenu, so the bar still stays hidden when no button applies.
		actionMenuHidden = true;
		updateActionMenu();
	}

	public void setActionMenuVisibility() {
		actionMenuHidden = false;
		updateActionMenu();
	}

	class OfflineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the shared offlineList directly, so initOffline's inserts show on the next
			// redraw.
			return offlineList.size();
		}

		@Override
		public Object getItem(int position) {
			return offlineList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(VideoViewPlayingActivity.this).inflate(R.layout.item_video_selection, parent,
						false);
			}
			TextView selection_name = (TextView) view.findViewById(R.id.selection_name);
			selection_name.setText(offlineList.get(position).get("name"));
			// The row at offlinePosition is colored as the current one; playOffline's
			// notifyDataSetChanged moves the color.
			selection_name.setTextColor(getResources().getColor(
					position == offlinePosition ? R.color.first_theme : R.color.font_black));
			return view;
		}
	}

	@Override
	public void finish() {
		// Result 2 reports a join or a login change since start; otherwise no result is set.
		if (stateChanged || !TextUtils.equals(loginAtStart, pu.getIsLogin())) {
			setResult(2);
		}
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// 在本页登录后刷新目录（加入状态、可看的课时）
		if (!TextUtils.equals(lastLogin, pu.getIsLogin())) {
			lastLogin = pu.getIsLogin();
			if (catalogueFragment != null && catalogueFragment.getView() != null) {
				catalogueFragment.refresh();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, before the player is released.
		unregisterReceiver(joinReceiver);
		videoView.stopPlayback();
		super.onDestroy();
	}
}
