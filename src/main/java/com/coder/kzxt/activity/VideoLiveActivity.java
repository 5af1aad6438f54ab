/*
 * Plays a live lesson's stream, or a replay picked from the chat tab, above a two-tab pager
 * holding chat and lesson details. onCreate reads the extras, turning null into empty strings,
 * builds the views and both fragments, and then calls playLive. The fragments reach the activity
 * through getHandler(): message 21 switches to a replay, 22 goes back to live, and 23 delivers a
 * share link that reveals the share button. playingLive records which source the video view holds.
 * A playback error on the live stream finishes with RESULT_LIVE_ERROR, while an error on a replay
 * only shows a toast.
 */
package com.coder.kzxt.activity;

import java.util.ArrayList;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.PagerSlidingTabStripAdapter;
import com.coder.kzxt.fragment.LiveLessonDetails_Fragment;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.PagerSlidingTabStrip;
import com.coder.wyzc_formal_c.activity.R;
import com.tencent.qcloud.suixinbo.model.CurLiveInfo;

/**
 * 直播课观看页：播放直播流（或回放），页签为聊天室和直播详情。
 * extras: liveLessonId, createUid, publicCourse, courseId, isLive, liveUrl, aboutBegin ("1" 即将开始),
 * liveTitle, chatRoomStatus (String), id_status (0 观众), chatRoomId；主播/房间号在 CurLiveInfo 中。
 * getHandler() 收（聊天页签另发 15 发出消息 / 16 记录加载完，不需处理）: 21 播放回放 {uri, name, id}, 22 回到直播, 23 分享地址 {shareUrl}。
 * 直播流播放出错时结果码 6014（调用方提示出错）
 */
@SuppressLint("HandlerLeak")
public class VideoLiveActivity extends FragmentActivity {

	/** 直播播放出错 */
	public static final int RESULT_LIVE_ERROR = 6014;

	private String liveLessonId;
	private String createUid;
	private String publicCourse;
	private String courseId;
	private String liveUrl;
	private String liveTitle;
	private String aboutBegin;
	private String shareUrl;
	/**
	 * True only after playLive has started a non-empty stream; false while the status text or a
	 * replay is showing. The error listener reads it to pick between finishing and a toast.
	 */
	private boolean playingLive;

	private TextView title;
	private TextView rightText;
	private VideoView videoView;
	private TextView live_state_text;
	private TextView video_name;

	/**
	 * Created in a field initializer, so it is bound to the main thread's looper and its handlers
	 * can touch views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			// An empty "uri" only shows a toast and leaves the current playback running; the "id"
			// value is not read here.
			case 21:
				// 回放
				playReplay(data.getString("uri"), data.getString("name"));
				break;
			case 22:
				// 回到直播
				playLive();
				break;
			case 23:
				shareUrl = data.getString("shareUrl");
				// A missing or empty link hides the button again, so a later message 23 can
				// withdraw sharing.
				rightText.setVisibility(TextUtils.isEmpty(shareUrl) ? View.GONE : View.VISIBLE);
				break;
			}
			// Any other what value, such as the chat tab's 15 and 16, falls through with no
			// effect.
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_live);

		Intent intent = getIntent();
		// nonNull lets later isEmpty, equals and string joins work without null checks; a missing
		// liveTitle becomes "" rather than "null" in the share text.
		liveLessonId = nonNull(intent.getStringExtra("liveLessonId"));
		createUid = nonNull(intent.getStringExtra("createUid"));
		publicCourse = nonNull(intent.getStringExtra("publicCourse"));
		courseId = nonNull(intent.getStringExtra("courseId"));
		liveUrl = nonNull(intent.getStringExtra("liveUrl"));
		liveTitle = nonNull(intent.getStringExtra("liveTitle"));
		aboutBegin = nonNull(intent.getStringExtra("aboutBegin"));
		// Defaults to 0 when the extra is missing or not a number. For example " 1 " parses to 1
		// after trim, while "" or "abc" throws, is caught, and leaves 0.
		int chatRoomStatus = 0;
		try {
			chatRoomStatus = Integer.parseInt(nonNull(intent.getStringExtra("chatRoomStatus")).trim());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		videoView = (VideoView) findViewById(R.id.video_view);
		live_state_text = (TextView) findViewById(R.id.live_state_text);
		video_name = (TextView) findViewById(R.id.video_name);
		TextView room_text = (TextView) findViewById(R.id.room_text);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);

		title.setText(liveTitle);
		rightText.setText("分享");
		rightText.setVisibility(View.GONE);
		room_text.setText("房间号：" + CurLiveInfo.getRoomNum());

		videoView.setMediaController(new MediaController(this));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own.
				if (playingLive) {
					setResult(RESULT_LIVE_ERROR);
					finish();
				} else {
					PublicUtils.makeToast(VideoLiveActivity.this, "视频播放失败");
				}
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
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				// Share text is the title, a space, then the link; the button only becomes visible
				// after message 23 has set shareUrl.
				share.putExtra(Intent.EXTRA_TEXT, liveTitle + " " + shareUrl);
				startActivity(Intent.createChooser(share, "分享"));
			}
		});

		// 页签：聊天室、直播详情
		Bundle chatArgs = new Bundle();
		chatArgs.putString("treeid", courseId);
		chatArgs.putString("liveId", liveLessonId);
		chatArgs.putString("publicCourse", publicCourse);
		chatArgs.putInt("chatRoomStatus", chatRoomStatus);
		Course_Chat_Fragment chatFragment = new Course_Chat_Fragment();
		chatFragment.setArguments(chatArgs);

		Bundle detailArgs = new Bundle();
		detailArgs.putString("createUid", createUid);
		detailArgs.putString("liveLessonId", liveLessonId);
		detailArgs.putString("publicCourse", publicCourse);
		LiveLessonDetails_Fragment detailsFragment = new LiveLessonDetails_Fragment();
		detailsFragment.setArguments(detailArgs);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(chatFragment);
		fragments.add(detailsFragment);
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("聊天");
		titles.add(getResources().getString(R.string.particulars));
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		tabs.setTextColor(getResources().getColor(R.color.font_gray));
		pager.setAdapter(new PagerSlidingTabStripAdapter(getSupportFragmentManager(), titles, fragments));
		// With two pages, a limit of 1 keeps both fragments alive, so the chat tab is not torn
		// down while details are shown.
		pager.setOffscreenPageLimit(1);
		tabs.setViewPager(pager);

		// Runs last, after every view it touches has been looked up.
		playLive();
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 播放直播流；还没开始或没有直播地址时显示状态
	 */
	private void playLive() {
		video_name.setText(liveTitle);
		// No stream URL means a status message instead of video: aboutBegin "1" picks the
		// about-to-begin string, and any other value shows the not-started text.
		if (TextUtils.isEmpty(liveUrl)) {
			playingLive = false;
			videoView.setVisibility(View.GONE);
			live_state_text.setVisibility(View.VISIBLE);
			live_state_text.setText("1".equals(aboutBegin) ? getResources().getString(R.string.live_will_begin)
					: "直播尚未开始");
			return;
		}
		playingLive = true;
		live_state_text.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		videoView.setVideoURI(Uri.parse(liveUrl));
		videoView.start();
	}

	private void playReplay(String uri, String name) {
		if (TextUtils.isEmpty(uri)) {
			PublicUtils.makeToast(this, "视频地址为空");
			return;
		}
		playingLive = false;
		video_name.setText(name == null ? "" : name);
		live_state_text.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		// Replays reuse the same VideoView; playingLive is already false, so errors here only
		// toast.
		videoView.setVideoURI(Uri.parse(uri));
		videoView.start();
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Playback is paused but not restarted in onResume; the user resumes through the media
		// controller.
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the media player before the activity goes away.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
