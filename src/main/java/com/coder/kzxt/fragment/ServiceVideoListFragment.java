/*
 * Loads a service's video list from the server into a ListView and opens the player when an item
 * is tapped, building the player's lesson list from every playable entry. lazyLoad triggers the
 * first load once the page is visible. refresh is the shared entry used by lazyLoad, by the retry
 * button and by outside callers. The isLoading and mHasLoadedOnce flags keep requests from
 * overlapping or from repeating after a success. A video without a URI cannot be played, and a
 * video already on local storage plays from its file.
 */
package com.coder.kzxt.fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.activity.BaseFragment;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.adapter.ServiceVideodAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseChApter;
import com.coder.kzxt.entity.ServiceListBean;
import com.coder.kzxt.entity.VideoListBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.FileUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

/**
 * 服务详情"视频"页：服务的视频列表（名称、时长、是否已下载）。
 * 加入服务后才能观看：点视频进入播放页（已下载的播放本地文件）。refresh() 在加入后重新加载
 */
public class ServiceVideoListFragment extends BaseFragment {

	private View v;
	private PublicUtils pu;
	private ServiceListBean serviceListBean;
	private String isCenter = "0";

	private ListView listView;
	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private LinearLayout no_info_layout;
	/**
	 * This list instance is shared with the adapter. Results are copied into it rather than
	 * replacing it, so the adapter keeps seeing the same list.
	 */
	private List<VideoListBean> videoList = new ArrayList<VideoListBean>();
	private ServiceVideodAdapter adapter;
	private boolean mHasLoadedOnce;
	/**
	 * True from onPreExecute until onPostExecute, so a refresh during a running request is
	 * dropped.
	 */
	private boolean isLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		Bundle args = getArguments();
		if (args != null) {
			serviceListBean = (ServiceListBean) args.getSerializable("Bean");
			if (args.getString("publicCourse") != null) {
				isCenter = args.getString("publicCourse");
			}
		}
		if (serviceListBean == null) {
			serviceListBean = new ServiceListBean();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_service_video, container, false);
			listView = (ListView) v.findViewById(R.id.listview);
			jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
			load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
			no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
			Button load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
			adapter = new ServiceVideodAdapter(getActivity(), videoList);
			listView.setAdapter(adapter);

			load_fail_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					load_fail_layout.setVisibility(View.GONE);
					refresh();
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					playVideo(position);
				}
			});
		}
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	@Override
	protected void lazyLoad() {
		if (!isVisible || mHasLoadedOnce) {
			return;
		}
		refresh();
	}

	/**
	 * 重新加载视频列表（视图还没建好时等显示时再加载）
	 */
	public void refresh() {
		// Without a view or an activity no load can run; the flag is cleared so the next lazyLoad
		// after the view exists performs the load.
		if (v == null || getActivity() == null) {
			mHasLoadedOnce = false;
			return;
		}
		if (isLoading) {
			return;
		}
		// Marked before the task runs so repeated visibility callbacks do not start a second load;
		// a failure resets it.
		mHasLoadedOnce = true;
		new VideoListAsyncTask().executeOnExecutor(Constants.exec);
	}

	/**
	 * 播放第 position 个视频：播放页按顺序列出本服务的全部视频
	 */
	private void playVideo(int position) {
		VideoListBean bean = videoList.get(position);
		// An empty URI means the video cannot be watched yet, so a toast is shown instead of
		// opening the player.
		if (TextUtils.isEmpty(bean.getvideoUri())) {
			PublicUtils.makeToast(getActivity(), "加入服务后才能观看");
			return;
		}
		ArrayList<HashMap<String, String>> lessons = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> current = null;
		// Only playable videos go into the lesson list, but "sort" keeps the original 1-based
		// index: if only entries 0 and 2 are playable, their sort values are "1" and "3".
		for (int i = 0; i < videoList.size(); i++) {
			VideoListBean item = videoList.get(i);
			if (TextUtils.isEmpty(item.getvideoUri())) {
				continue;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", item.getvideoId());
			map.put("tid", item.getserviceId());
			map.put("name", item.getvideoName());
			map.put("type", "video");
			map.put("sort", String.valueOf(i + 1));
			map.put("url_content", playUri(item));
			lessons.add(map);
			// The tapped item already passed the empty-URI check, so this loop always sets
			// current.
			if (i == position) {
				current = map;
			}
		}
		// The lessons are wrapped in a single chapter named after the service title, and the
		// player receives it together with the tapped lesson as "video_map".
		CourseChApter chapter = new CourseChApter();
		chapter.setName(serviceListBean.getTitle());
		chapter.setList(lessons);
		ArrayList<CourseChApter> chapters = new ArrayList<CourseChApter>();
		chapters.add(chapter);

		Intent intent = new Intent(getActivity(), VideoViewPlayingActivity.class);
		// The flag value "offline" is sent for every video, whether url_content holds a local path
		// or a network address.
		intent.putExtra("flag", "offline");
		intent.putExtra("treeid", bean.getserviceId());
		intent.putExtra("treename", bean.getvideoName());
		intent.putExtra("pic", bean.getservicePic());
		intent.putExtra("publicCourse", isCenter);
		intent.putExtra("video_map", current);
		intent.putExtra("selectMaps", chapters);
		startActivity(intent);
	}

	/**
	 * 已下载到本地的视频放本地文件，否则放网络地址
	 */
	private String playUri(VideoListBean bean) {
		// The local file is used only when the existence check passes and the path is a regular
		// file; otherwise the network URI is returned.
		if (new FileUtil(getActivity()).isCheckSdVideoExists(bean.getserviceId(), bean.getvideoId())) {
			File file = FileUtil.getVideoFile(getActivity(), bean.getserviceId(), bean.getvideoId());
			if (file.isFile()) {
				return file.getPath();
			}
		}
		return bean.getvideoUri();
	}

	private class VideoListAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private BaseResult beanResult;
		private List<VideoListBean> list = new ArrayList<VideoListBean>();

		@Override
		protected void onPreExecute() {
			isLoading = true;
			jiazai_layout.setVisibility(View.VISIBLE);
			load_fail_layout.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
					"http://api.example/Mobile/Index/getServiceVideoListAction?&mid=" + pu.getUid()
							+ "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret="
							+ pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum() + "&relId="
							+ serviceListBean.getRelId() + "&publicCourse=" + isCenter);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() != 1000) {
				return false;
			}
			try {
				// getJSONArray throws when "data" is missing or is not an array, and the task then
				// returns false. Entries the converter returns as null are skipped rather than
				// failing the whole load.
				JSONArray array = new JSONObject(beanResult.getAllMsg()).getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					VideoListBean bean = PublicUtils.JsonToBean(array.getJSONObject(i).toString(), VideoListBean.class);
					if (bean != null) {
						list.add(bean);
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// isLoading is cleared before the activity check, so a later refresh can run even if
			// this result is discarded.
			isLoading = false;
			if (getActivity() == null) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				// The contents are replaced in place and the adapter is notified; an empty result
				// shows the no-info layout.
				videoList.clear();
				videoList.addAll(list);
				adapter.notifyDataSetChanged();
				no_info_layout.setVisibility(videoList.size() == 0 ? View.VISIBLE : View.GONE);
			} else {
				mHasLoadedOnce = false;
				load_fail_layout.setVisibility(View.VISIBLE);
				PublicUtils.makeToast(getActivity(), beanResult.getMsg());
			}
		}
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
		// 返回本页时刷新已下载的标记
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
