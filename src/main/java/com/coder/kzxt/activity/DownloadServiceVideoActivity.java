/*
 * Lists the videos of one service that have download records in the database, and lets the user
 * play a fully downloaded video or delete any listed one. loadData rebuilds videoList from the
 * database rows and updates the adapter and the empty view; it runs at start and after each
 * delete. localPath decides whether a video can be played and where its file is. playVideo uses
 * localPath to give the offline player every playable video as one chapter. A delete sets result
 * code 1, which tells the caller something was removed.
 */
package com.coder.kzxt.activity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.ServiceVideodAdapter;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.entity.CourseChApter;
import com.coder.kzxt.entity.VideoListBean;
import com.coder.kzxt.utils.FileUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.wyzc_formal_c.activity.R;

/**
 * 下载中心：某服务已下载的视频。extras "service_id"、"service_name"。
 * 点已下载到本地的视频播放，长按删除；有删除时结果码 1
 */
public class DownloadServiceVideoActivity extends Activity {

	private String serviceId;
	private ListView listView;
	private LinearLayout no_info_layout;
	/**
	 * Backs ServiceVideodAdapter and is refilled in place by loadData, so the adapter keeps
	 * working on the same list object.
	 */
	private List<VideoListBean> videoList = new ArrayList<VideoListBean>();
	private ServiceVideodAdapter adapter;
	private FileUtil fileUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_download_service_video);
		fileUtil = new FileUtil(this);

		serviceId = getIntent().getStringExtra("service_id");
		String serviceName = getIntent().getStringExtra("service_name");

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.listview);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);

		title.setText(serviceName == null ? "" : serviceName);
		adapter = new ServiceVideodAdapter(this, videoList);
		listView.setAdapter(adapter);

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				playVideo(position);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				deleteDialog(position);
				return true;
			}
		});

		loadData();
	}

	/**
	 * 从数据库读出本服务的下载视频
	 */
	private void loadData() {
		videoList.clear();
		ArrayList<HashMap<String, String>> rows = DataBaseDao.getInstance(this).queryServiceVideoSize(serviceId);
		for (HashMap<String, String> row : rows) {
			VideoListBean bean = new VideoListBean();
			bean.setserviceId(row.get("service_id"));
			bean.setvideoId(row.get("video_id"));
			bean.setServiceName(row.get("service_name"));
			bean.setservicePic(row.get("service_picture"));
			bean.setvideoName(row.get("video_name"));
			bean.setvideoUri(row.get("url"));
			long size = 0;
			try {
				// A missing or non-numeric downloadedSize leaves size at 0, so the row still
				// appears.
				size = Long.parseLong(row.get("downloadedSize"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both the size and the length fields show the formatted downloaded byte count.
			bean.setvideoSize(FileUtil.FormetFileSize(size));
			bean.setvideoLength(FileUtil.FormetFileSize(size));
			videoList.add(bean);
		}
		adapter.notifyDataSetChanged();
		no_info_layout.setVisibility(videoList.size() == 0 ? View.VISIBLE : View.GONE);
		listView.setVisibility(videoList.size() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * 视频的本地文件，没下载完时为 null
	 */
	private String localPath(VideoListBean bean) {
		// If FileUtil's existence check fails, the video counts as not downloaded and cannot be
		// played.
		if (!fileUtil.isCheckSdVideoExists(bean.getserviceId(), bean.getvideoId())) {
			return null;
		}
		String offlineUrl = DataBaseDao.getInstance(this).quaryServiceOfflineUrl(bean.getserviceId(), bean.getvideoId());
		String path = offlineUrl.startsWith("file://") ? offlineUrl.substring("file://".length()) : offlineUrl;
		if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
			return path;
		}
		// If the stored path is empty or is not a file, the path comes from FileUtil.getVideoFile
		// for the service and video ids instead.
		return FileUtil.getVideoFile(this, bean.getserviceId(), bean.getvideoId()).getPath();
	}

	private void playVideo(int position) {
		VideoListBean bean = videoList.get(position);
		if (localPath(bean) == null) {
			PublicUtils.makeToast(this, "视频还没有下载完成");
			return;
		}
		ArrayList<HashMap<String, String>> lessons = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> current = null;
		// Builds the player's lesson list from every playable video and skips unfinished ones, but
		// sort keeps the list position; for example, playable videos at positions 0 and 2 get sort
		// "1" and "3".
		for (int i = 0; i < videoList.size(); i++) {
			VideoListBean item = videoList.get(i);
			String path = localPath(item);
			if (path == null) {
				continue;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", item.getvideoId());
			map.put("tid", item.getserviceId());
			map.put("name", item.getvideoName());
			map.put("sort", String.valueOf(i + 1));
			map.put("type", "video");
			map.put("url_content", path);
			lessons.add(map);
			// The tapped video was checked as playable above, so it is added in this loop and
			// current gets set.
			if (i == position) {
				current = map;
			}
		}
		CourseChApter chapter = new CourseChApter();
		chapter.setName(bean.getServiceName());
		chapter.setList(lessons);
		ArrayList<CourseChApter> chapters = new ArrayList<CourseChApter>();
		chapters.add(chapter);

		Intent intent = new Intent(this, VideoViewPlayingActivity.class);
		intent.putExtra("flag", "offline");
		intent.putExtra("treeid", serviceId);
		intent.putExtra("treename", bean.getvideoName());
		intent.putExtra("pic", bean.getservicePic());
		// video_map is the lesson to start with, and selectMaps is the single chapter the player
		// can move through.
		intent.putExtra("video_map", current);
		intent.putExtra("selectMaps", chapters);
		startActivity(intent);
	}

	private void deleteDialog(final int position) {
		final CustomNewDialog dialog = new CustomNewDialog(this);
		dialog.setMessage(getResources().getString(R.string.sure_to_delete));
		dialog.setRightText(getResources().getString(R.string.delete));
		dialog.setRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				VideoListBean bean = videoList.get(position);
				String path = localPath(bean);
				if (path != null) {
					// The file is deleted only when localPath finds it, but the database row is
					// deleted either way.
					FileUtil.deleteFile(path);
				}
				DataBaseDao.getInstance(DownloadServiceVideoActivity.this).getConnection().delete("service_download",
						"service_id=? AND video_id=?", new String[] { bean.getserviceId(), bean.getvideoId() });
				setResult(1);
				PublicUtils.makeToast(DownloadServiceVideoActivity.this, getResources().getString(R.string.delete_success));
				// Reloading after the delete keeps list positions matched to the database, so
				// later clicks and long presses index the new list.
				loadData();
			}
		});
		dialog.show();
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
