/*
 * Plays one VR lesson in a plain VideoView. When opened from the course catalog, it also lists the
 * course's other playable VR lessons. onCreate builds the teacher line and collects the switchable
 * lessons into two parallel lists, one for the lessons and one for their catalog positions. It
 * then makes sure the requested lesson is in them and plays it. play is the one place that moves
 * the highlight, broadcasts catalog positions and starts the stream; the lifecycle methods pause
 * playback on pause and stop it on destroy.
 */
package com.coder.kzxt.activity;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Intent;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

/**
 * VR 课时播放页（全景视频按普通视频播放）。
 * extra "childData" (Bundle): "hashMap" 要播的课时，"teacherList" 讲师 (ArrayList&lt;UserInfo&gt;)，
 * "videolist" [章节列表, 每章课时列表]，"groupPosition"/"childPosition"；另有 "isJoinStudy"、"shareUrl"。
 * 从课程目录进入时列出本课程能看的其它 VR 课时，切换时广播 "com.coder.C.activity.refreshvrlist"
 * (groupPosition, childPosition) 让目录标出；从我的金币课时进入 ("gold" = 1) 时只播这一个课时
 */
public class VrVideoActivity extends Activity {

	private VideoView videoView;
	private TextView video_name;
	private String isJoinStudy;
	private String shareUrl;
	/** 可切换的 VR 课时及其在目录中的位置 */
	private ArrayList<HashMap<String, String>> vrList = new ArrayList<HashMap<String, String>>();
	/**
	 * Parallel to vrList: entry i holds the {chapter, lesson} catalog indices of vrList entry i,
	 * or null for a lesson that was not found in the catalog.
	 */
	private ArrayList<int[]> vrPositions = new ArrayList<int[]>();
	/**
	 * Index in vrList of the lesson now playing; it stays -1 until play runs, so no row is
	 * highlighted before then.
	 */
	private int current = -1;
	private VrAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vr_video);

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		TextView rightText = (TextView) findViewById(R.id.rightText);
		videoView = (VideoView) findViewById(R.id.video_view);
		video_name = (TextView) findViewById(R.id.video_name);
		TextView teacher_text = (TextView) findViewById(R.id.teacher_text);
		ListView vr_list = (ListView) findViewById(R.id.vr_list);

		int gold = getIntent().getIntExtra("gold", 0);
		// Read before the catalog scan because canPlay checks it for every lesson.
		isJoinStudy = getIntent().getStringExtra("isJoinStudy");
		shareUrl = getIntent().getStringExtra("shareUrl");
		Bundle childData = getIntent().getBundleExtra("childData");
		if (childData == null) {
			childData = new Bundle();
		}
		HashMap<String, String> lesson = (HashMap<String, String>) childData.getSerializable("hashMap");
		ArrayList<UserInfo> teacherList = (ArrayList<UserInfo>) childData.getSerializable("teacherList");

		// 讲师
		StringBuilder teachers = new StringBuilder();
		if (teacherList != null) {
			for (UserInfo info : teacherList) {
				// The nickname wins over the real name, and people with neither are skipped.
				// Teachers "A" (nickname) and "B" (name only) give the lecturer label followed by
				// "A、B"; an empty result hides the line.
				String name = TextUtils.isEmpty(info.getNick()) ? info.getName() : info.getNick();
				if (!TextUtils.isEmpty(name)) {
					teachers.append(teachers.length() == 0 ? "" : "、").append(name);
				}
			}
		}
		if (teachers.length() == 0) {
			teacher_text.setVisibility(View.GONE);
		} else {
			teacher_text.setVisibility(View.VISIBLE);
			teacher_text.setText(getResources().getString(R.string.lecturer) + teachers);
		}

		// 可切换的 VR 课时
		ArrayList<?> videolist = childData.getParcelableArrayList("videolist");
		// Runs only for catalog entry (gold not 1) and only when videolist has exactly two
		// entries, the second being a list of per-chapter lesson lists; any other shape leaves the
		// switch list empty.
		if (gold != 1 && videolist != null && videolist.size() == 2 && videolist.get(1) instanceof ArrayList) {
			ArrayList<?> childList = (ArrayList<?>) videolist.get(1);
			for (int g = 0; g < childList.size(); g++) {
				if (!(childList.get(g) instanceof ArrayList)) {
					continue;
				}
				ArrayList<HashMap<String, String>> lessons = (ArrayList<HashMap<String, String>>) childList.get(g);
				for (int c = 0; c < lessons.size(); c++) {
					HashMap<String, String> item = lessons.get(c);
					// A lesson is kept only if its type is "vr" and canPlay allows it; g and c are
					// its chapter and lesson indices in the catalog.
					if ("vr".equals(item.get("type")) && canPlay(item)) {
						vrList.add(item);
						vrPositions.add(new int[] { g, c });
					}
				}
			}
		}
		int start = -1;
		if (lesson != null) {
			for (int i = 0; i < vrList.size(); i++) {
				if (TextUtils.equals(vrList.get(i).get("id"), lesson.get("id"))) {
					start = i;
				}
			}
			// A lesson missing from the scanned list, as always happens for gold entry, is put
			// first with a null position so it can still play but is never broadcast.
			if (start == -1) {
				vrList.add(0, lesson);
				vrPositions.add(0, null);
				start = 0;
			}
		}

		title.setText(lesson == null ? "" : lesson.get("name"));
		rightText.setText("分享");
		rightText.setVisibility(TextUtils.isEmpty(shareUrl) ? View.GONE : View.VISIBLE);
		videoView.setMediaController(new MediaController(this));

		adapter = new VrAdapter();
		vr_list.setAdapter(adapter);
		// The list is shown only when there are at least two entries to switch between.
		vr_list.setVisibility(vrList.size() > 1 ? View.VISIBLE : View.GONE);
		vr_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(position, true);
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
				share.putExtra(Intent.EXTRA_TEXT, shareUrl);
				startActivity(Intent.createChooser(share, "分享"));
			}
		});

		if (start != -1) {
			// The first play passes false, so only taps on the list send the catalog broadcast;
			// with no lesson extra nothing plays and the title stays blank.
			play(start, false);
		}
	}

	private boolean canPlay(HashMap<String, String> item) {
		// A lesson is playable when the user has joined the course or the lesson is free or bought
		// with gold, each flag compared to "1".
		return "1".equals(isJoinStudy) || "1".equals(item.get("free")) || "1".equals(item.get("isGoldBuy"));
	}

	/**
	 * 播放第 position 个 VR 课时；换课时时通知目录标出它
	 */
	private void play(int position, boolean notify) {
		current = position;
		HashMap<String, String> lesson = vrList.get(position);
		video_name.setText(lesson.get("name"));
		// Redraws the list so getView recolors the row that matches current.
		adapter.notifyDataSetChanged();
		int[] where = vrPositions.get(position);
		if (notify && where != null) {
			Intent intent = new Intent("com.coder.C.activity.refreshvrlist");
			intent.putExtra("groupPosition", where[0]);
			intent.putExtra("childPosition", where[1]);
			sendBroadcast(intent);
		}
		String url = lesson.get("url_content");
		// An empty URL still updates the name and highlight, but shows a toast and starts nothing.
		if (TextUtils.isEmpty(url)) {
			PublicUtils.makeToast(this, "视频地址为空");
			return;
		}
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}

	class VrAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return vrList.size();
		}

		@Override
		public Object getItem(int position) {
			return vrList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(VrVideoActivity.this).inflate(R.layout.item_video_selection, parent, false);
			}
			TextView selection_name = (TextView) view.findViewById(R.id.selection_name);
			selection_name.setText(vrList.get(position).get("name"));
			// The color is set on every bind because a recycled row keeps its previous color.
			selection_name.setTextColor(getResources().getColor(
					position == current ? R.color.first_theme : R.color.font_black));
			return view;
		}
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
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping before super releases the media player while the view still exists.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
