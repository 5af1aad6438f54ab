/*
 * Shows one course's download records grouped by chapter in an expandable list; each row shows the
 * downloaded size, the download progress or a waiting state. loadData groups the database rows by
 * tid into groupList and the parallel childList. The adapter and every click find a video by group
 * and child position, so the indexes of the two lists must stay aligned. playVideo collects the
 * finished videos of all chapters for the offline player. deleteDialog removes a video's file and
 * database row, sets result code 1 and reloads.
 */
package com.coder.kzxt.activity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.entity.CourseChApter;
import com.coder.kzxt.utils.FileUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.wyzc_formal_c.activity.R;

/**
 * 下载中心：某课程已下载（及正在下载）的视频，按章节分组。
 * extras "treeid" 课程id、"treename" 课程名。点已下载完的视频播放本地文件，长按删除；有删除时结果码 1
 */
public class Download_ExpandableList_Activity extends Activity {

	private String treeid;
	private String treename;
	private ExpandableListView expandableListView;
	private LinearLayout no_info_layout;
	private DownloadAdapter adapter;
	/** 章节：tid, taskname */
	private ArrayList<HashMap<String, String>> groupList = new ArrayList<HashMap<String, String>>();
	/** 每章的视频（数据库记录） */
	private ArrayList<ArrayList<HashMap<String, String>>> childList = new ArrayList<ArrayList<HashMap<String, String>>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_expandablelist);

		treeid = getIntent().getStringExtra("treeid");
		treename = getIntent().getStringExtra("treename");

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);

		title.setText(treename == null ? "" : treename);
		// Removes the default expand arrow; loadData expands every group anyway.
		expandableListView.setGroupIndicator(null);
		adapter = new DownloadAdapter();
		expandableListView.setAdapter(adapter);

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				playVideo(groupPosition, childPosition);
				return true;
			}
		});
		expandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The long-click listener receives a flat list position, which is first converted
				// to a packed group and child position.
				long packed = expandableListView.getExpandableListPosition(position);
				if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					// A long press on a chapter header returns false and is not consumed, so only
					// video rows open the delete dialog.
					return false;
				}
				deleteDialog(ExpandableListView.getPackedPositionGroup(packed),
						ExpandableListView.getPackedPositionChild(packed));
				return true;
			}
		});

		loadData();
	}

	/**
	 * 从数据库读出本课程的下载视频，按章节分组
	 */
	private void loadData() {
		groupList.clear();
		childList.clear();
		ArrayList<HashMap<String, String>> videos = DataBaseDao.getInstance(this).query_All_videoId(treeid);
		for (int i = 0; i < videos.size(); i++) {
			HashMap<String, String> video = videos.get(i);
			// Looks for an existing chapter with the same tid; TextUtils.equals treats two null
			// tids as equal.
			int index = -1;
			for (int j = 0; j < groupList.size(); j++) {
				if (TextUtils.equals(groupList.get(j).get("tid"), video.get("tid"))) {
					index = j;
				}
			}
			// The first video with a new tid creates the chapter, named from that video's
			// taskname, plus an empty child list at the same index; for example, rows with tids A,
			// B, A give groups [A, B] and children [[row 1, row 3], [row 2]].
			if (index == -1) {
				HashMap<String, String> group = new HashMap<String, String>();
				group.put("tid", video.get("tid"));
				group.put("taskname", video.get("taskname"));
				groupList.add(group);
				childList.add(new ArrayList<HashMap<String, String>>());
				index = groupList.size() - 1;
			}
			childList.get(index).add(video);
		}
		adapter.notifyDataSetChanged();
		// Every chapter is expanded after each reload, so all videos show without tapping the
		// headers.
		for (int i = 0; i < groupList.size(); i++) {
			expandableListView.expandGroup(i);
		}
		no_info_layout.setVisibility(groupList.size() == 0 ? View.VISIBLE : View.GONE);
		expandableListView.setVisibility(groupList.size() == 0 ? View.GONE : View.VISIBLE);
	}

	private boolean isFinished(HashMap<String, String> video) {
		// A video counts as finished only with status "2", a non-empty filename and an existing
		// file at that path, so a status-2 row whose file is gone cannot be played.
		return "2".equals(video.get("downloadStatus")) && !TextUtils.isEmpty(video.get("filename"))
				&& new File(video.get("filename")).isFile();
	}

	/**
	 * 播放已下载完的视频：播放页按顺序列出本课程已下载完的全部视频
	 */
	private void playVideo(int groupPosition, int childPosition) {
		HashMap<String, String> video = childList.get(groupPosition).get(childPosition);
		if (!isFinished(video)) {
			PublicUtils.makeToast(this, "视频还没有下载完成");
			return;
		}
		ArrayList<CourseChApter> chapters = new ArrayList<CourseChApter>();
		HashMap<String, String> current = null;
		// Chapters with no finished video are left out of the player's list, and each lesson keeps
		// its sort value from the database.
		for (int i = 0; i < groupList.size(); i++) {
			ArrayList<HashMap<String, String>> lessons = new ArrayList<HashMap<String, String>>();
			for (HashMap<String, String> item : childList.get(i)) {
				if (!isFinished(item)) {
					continue;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", item.get("id"));
				map.put("tid", item.get("tid"));
				map.put("name", item.get("name"));
				map.put("sort", item.get("sort"));
				map.put("type", "video");
				map.put("url_content", item.get("filename"));
				lessons.add(map);
				// The maps are compared by reference, and the tapped map is the same object held
				// in childList, so this marks that exact row even when two rows have the same
				// content.
				if (item == video) {
					current = map;
				}
			}
			if (lessons.size() > 0) {
				CourseChApter chapter = new CourseChApter();
				chapter.setName(groupList.get(i).get("taskname"));
				chapter.setList(lessons);
				chapters.add(chapter);
			}
		}
		Intent intent = new Intent(this, VideoViewPlayingActivity.class);
		intent.putExtra("flag", "offline");
		intent.putExtra("treeid", treeid);
		// The treename extra here carries the tapped video's name, and pic comes from the row's
		// treepicture column.
		intent.putExtra("treename", video.get("name"));
		intent.putExtra("pic", video.get("treepicture"));
		intent.putExtra("video_map", current);
		intent.putExtra("selectMaps", chapters);
		startActivity(intent);
	}

	private void deleteDialog(final int groupPosition, final int childPosition) {
		final CustomNewDialog dialog = new CustomNewDialog(this);
		dialog.setMessage(getResources().getString(R.string.sure_to_delete));
		dialog.setRightText(getResources().getString(R.string.delete));
		dialog.setRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The row is looked up when the delete is confirmed, using the positions captured
				// at the long press.
				HashMap<String, String> video = childList.get(groupPosition).get(childPosition);
				// The file named in the row is deleted whatever its download status, and then the
				// row is removed by id.
				FileUtil.deleteFile(video.get("filename"));
				DataBaseDao.getInstance(Download_ExpandableList_Activity.this).getConnection()
						.delete("download", "id=?", new String[] { video.get("id") });
				setResult(1);
				PublicUtils.makeToast(Download_ExpandableList_Activity.this,
						getResources().getString(R.string.delete_success));
				loadData();
			}
		});
		dialog.show();
	}

	class DownloadAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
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
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled views are reused, and only the chapter name is set again.
			if (view == null) {
				view = LayoutInflater.from(Download_ExpandableList_Activity.this)
						.inflate(R.layout.download_expandable_list_group_item, parent, false);
			}
			TextView chapter_name = (TextView) view.findViewById(R.id.chapter_name);
			chapter_name.setText(groupList.get(groupPosition).get("taskname"));
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(Download_ExpandableList_Activity.this)
						.inflate(R.layout.download_expandable_list_child_item, parent, false);
			}
			TextView video_name = (TextView) view.findViewById(R.id.video_name);
			TextView video_size_or_percentage = (TextView) view.findViewById(R.id.video_size_or_percentage);
			HashMap<String, String> video = childList.get(groupPosition).get(childPosition);
			video_name.setText(video.get("name"));
			String status = video.get("downloadStatus");
			// Status "2" shows the formatted downloaded size, "1" shows the downloading label with
			// the stored percent, and any other status shows the waiting label; for example,
			// status "1" with percent "45" shows 45%.
			if ("2".equals(status)) {
				long size = 0;
				try {
					size = Long.parseLong(video.get("downloadedSize"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				video_size_or_percentage.setText(FileUtil.FormetFileSize(size));
			} else if ("1".equals(status)) {
				video_size_or_percentage.setText("下载中 " + video.get("percent") + "%");
			} else {
				video_size_or_percentage.setText("等待下载 " + video.get("percent") + "%");
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for the child click listener to fire.
			return true;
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
	}
}
