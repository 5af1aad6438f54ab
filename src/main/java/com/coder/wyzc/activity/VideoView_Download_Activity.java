package com.coder.wyzc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.wyzc.download.DownloadManager;
import com.coder.kzxt.download.DownloadService;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DownloadData;
import com.coder.kzxt.utils.FileUtil;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.SdcardUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.kzxt.views.ScrollHeaderListView;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoView_Download_Activity extends Activity {

	private PublicUtils pu;
	private Button videoview_download_title_button;
	private ScrollHeaderListView listView;
	private Download_ListAdapter adapter;
	private DownloadManager downloadManager;
	private Dialog dialog_down_all;
	private int checkNum = 0;// 选中数量
	private ArrayList<HashMap<String,String>> groupList;//组列表
	private ArrayList<ArrayList<HashMap<String,String>>> childList; // 子列表
	private Button selection_all;//全选
	private Button selection_download;//下载
	private ProgressBar download_space_progressbar;
	private TextView download_space_text;
	private boolean selectAll;//是否全选
	private ArrayList<String> booleans;//选中状态列表
	private boolean lastRefreshActivity = false;
	
	private String treeid;//课程ID
	private String tree_name;//课程名称
	private String treepicture;//课程图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoview_download);

		pu = new PublicUtils(this);
		UILApplication.getInstance().addActivity(this);
		
		groupList = new ArrayList<HashMap<String,String>>();
		childList = new ArrayList<ArrayList<HashMap<String,String>>>();

		// The adapter, the selection loops and the download task all read these shared lists from
		// DownloadData, so whatever DownloadData holds when this screen opens is what it shows.
		groupList = DownloadData.groupList;
		childList = DownloadData.childList;
		booleans = new ArrayList<String>();
		
		Bundle bundle = getIntent().getExtras();
		treeid = bundle.getString("treeid");
		tree_name = bundle.getString("tree_name");
		treepicture = bundle.getString("treepicture");
		
		selection_all = (Button) findViewById(R.id.selection_all);
		selection_download = (Button) findViewById(R.id.selection_download);
		videoview_download_title_button = (Button) findViewById(R.id.videoview_download_title_button);
		download_space_progressbar = (ProgressBar) findViewById(R.id.download_space_progressbar);
		download_space_text = (TextView) findViewById(R.id.download_space_text);
		listView = (ScrollHeaderListView) findViewById(R.id.download_catalogue_list);
		adapter = new Download_ListAdapter();
		listView.setHeaderView(LayoutInflater.from(this).inflate(
				R.layout.videoview_downlaod_group_item, null));
		listView.setAdapter(adapter);
		
		for (int i = 0; i < groupList.size(); i++) {
			listView.expandGroup(i);
		}
		
		// Must run after the adapter exists and before any child row is drawn. getChildView and
		// the download task unbox the map entry for each id, so a child id with no entry would
		// throw a NullPointerException.
		initCheckBox();
		setSdSpace();
		
		videoview_download_title_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (lastRefreshActivity == true) {
							VideoView_Download_Activity.this.setResult(2);
						}
						VideoView_Download_Activity.this.finish();
					}
		});
		
		selection_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectAll == false) {
					selection_all.setText("取消全选");
					int allcheckbox = 0;
					// Only children with a url_content are selected and counted. A duplicate id is
					// counted twice but keeps a single map entry.
					for(int i=0; i<childList.size(); i++) {
						ArrayList<HashMap<String,String>> pmap = childList.get(i);
						for(int j=0; j<pmap.size(); j++) {
							HashMap<String,String> cmap = pmap.get(j);
							String url_content = cmap.get("url_content");
							if(!TextUtils.isEmpty(url_content)) {//没有下载地址不选
								String video_id = cmap.get("id");
								allcheckbox += 1;
								adapter.getIsSelected().put(video_id, true);
							}
						}
					}

					setCheckNum(allcheckbox);
					selection_download.setText("下载（" + getCheckNum() + "）");
					adapter.notifyDataSetChanged();
					
					selectAll = true;
				} else {
					selection_all.setText("全选");
					initCheckBox();
					setCheckNum(0);
					selection_download.setText("下载");
					adapter.notifyDataSetChanged();
					
					selectAll = false;
				}

			}
		});
		
		selection_download.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A non-empty login value means the user is signed in. Otherwise login is
						// started with request code 1, which onActivityResult checks for.
						if(!TextUtils.isEmpty(pu.getIsLogin())) {
							if(NetworkUtil.isNetworkAvailable(VideoView_Download_Activity.this)) {
								// Download flag "1" allows mobile data. Any other value restricts
								// downloads to Wi-Fi.
								if (pu.getDownloadFlag().equals("1")) {//允许移动网络下载
									// On API 11 and above the task is run on Constants.exec. Older
									// platforms use the default execute().
									if (Constants.API_LEVEL_11) {
										new DownAllVideoAsyncTask().executeOnExecutor(Constants.exec);
									} else {
										new DownAllVideoAsyncTask().execute();
									}
								} else {//仅wifi下载
									if (NetworkUtil.isWifiNetwork(VideoView_Download_Activity.this)) {
										if (Constants.API_LEVEL_11) {
											new DownAllVideoAsyncTask().executeOnExecutor(Constants.exec);
										} else {
											new DownAllVideoAsyncTask().execute();
										}
									} else {
										Toast.makeText(VideoView_Download_Activity.this
														.getApplicationContext(),"当前设置不支持2g/3g/4g下载",
														Toast.LENGTH_LONG).show();
									}
								}
							} else {
								Toast.makeText(VideoView_Download_Activity.this.getApplicationContext(),
										"网络连接不可用", Toast.LENGTH_SHORT).show();
							}
						} else {
							Intent intent = new Intent(VideoView_Download_Activity.this,LoginActivity.class);
							intent.putExtra("from", "close_login");
							VideoView_Download_Activity.this.startActivityForResult(intent, 1);
						}
					}
		});
	}
	
	private void setSdSpace() {
		// Flag 0 measures the primary external storage and flag 1 the app directory on the second
		// card. Any other value, or storage that is missing or not writable, leaves the space
		// display unchanged.
		if(pu.getSelectFlag() == 0) {
			if (SdcardUtils.isExistSdcard()) {
				getSdUserParticulars(Environment.getExternalStorageDirectory().getPath());
			}
		} else if(pu.getSelectFlag() == 1) {
			String secondSdcard = pu.getSecondSdcard();
			if (SdcardUtils.checkFsWritable(secondSdcard + "/Android/data/" + this.getPackageName())) {
				getSdUserParticulars(secondSdcard + "/Android/data/" + this.getPackageName());
			}
		}
		
	}
	
	/** sd卡使用情况获取 */
	private void getSdUserParticulars(String sd_path) {
		// 总空间大小
		long sd_Rom_AllSize = SdcardUtils.getSDAllSize(sd_path);
		// 可用空间大小
		long sd_Rom_FreeSize = SdcardUtils.getSDFreeSize(sd_path);
		// 已使用空间大小
		long rom_userd_FreeSize = sd_Rom_AllSize - sd_Rom_FreeSize;
		
		// Both values must fit in an int. A size above Integer.MAX_VALUE makes parseInt throw
		// NumberFormatException.
		download_space_progressbar.setMax(Integer.parseInt(String.valueOf(sd_Rom_AllSize)));
		download_space_progressbar.setProgress(Integer.parseInt(String.valueOf(rom_userd_FreeSize)));
		
		// 总空间大小
		long sd_Rom_AllSizeByte = SdcardUtils.getSDAllSizeByte(sd_path);
		// 可用空间大小
		long sd_Rom_FreeSizeByte = SdcardUtils.getSDFreeSizeByte(sd_path);
		// 已使用空间大小
		long rom_userd_FreeSizeByte = sd_Rom_AllSizeByte - sd_Rom_FreeSizeByte;

		// The text uses the byte-based sizes, while the progress bar uses the unit returned by
		// getSDAllSize and getSDFreeSize.
		String rom_userd_FreeSize_M = FileUtil.FormetFileSize(rom_userd_FreeSizeByte);
		String sd_Rom_FreeSize_M = FileUtil.FormetFileSize(sd_Rom_FreeSizeByte);
				
		download_space_text.setText("已占用" + rom_userd_FreeSize_M + ",剩余" + sd_Rom_FreeSize_M + "可用");
	}
	
	/**
	 * Group and child ids are always 0 and hasStableIds is false, so the list cannot use ids to
	 * track rows.
	 */
	class Download_ListAdapter extends BaseExpandableListAdapter implements ScrollHeaderListView.QQHeaderAdapter {
		public class ViewExpandableHolder{
			TextView chapter_name;
			TextView video_name;
			CheckBox video_check;
			RelativeLayout download_child_item_zong_ly;
		}

		private HashMap<String, Boolean> isSelectedMap = new HashMap<String, Boolean>();
		
		public Download_ListAdapter() {
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ArrayList<HashMap<String,String>> childstr = childList
					.get(groupPosition);
			return childstr.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			ArrayList<HashMap<String,String>> childstr=childList.get(groupPosition);
			return childstr.get(childPosition);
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewExpandableHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewExpandableHolder();
				convertView = LayoutInflater.from(VideoView_Download_Activity.this).inflate(
						R.layout.videoview_downlaod_group_item, null);
				viewHolder.chapter_name = (TextView) convertView.findViewById(R.id.chapter_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewExpandableHolder) convertView.getTag();
			}
			
			String folder_name = (String) (groupList.get(groupPosition).get("taskname"));
			
			viewHolder.chapter_name.setText(folder_name);

			return convertView;
		}
		
		public HashMap<String, Boolean> getIsSelected() {
			return isSelectedMap;
		}

		public void setIsSelected(HashMap<String, Boolean> isSelected) {
			VideoView_Download_Activity.this.adapter.isSelectedMap = isSelected;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final ViewExpandableHolder holder;
			if (convertView == null) {
				holder = new ViewExpandableHolder();
				convertView = LayoutInflater.from(VideoView_Download_Activity.this).inflate(R.layout.videoview_download_child_item, null);
				holder.video_name = (TextView) convertView.findViewById(R.id.video_name);
				holder.video_check = (CheckBox) convertView.findViewById(R.id.video_check);
				holder.download_child_item_zong_ly = (RelativeLayout) convertView.findViewById(R.id.download_child_item_zong_ly);
				convertView.setTag(holder);
			} else {
				holder = (ViewExpandableHolder) convertView.getTag();
			}
			
			final HashMap<String,String> cmap = childList.get(groupPosition).get(childPosition);
			final String video_id = cmap.get("id");
			final String tid = cmap.get("tid");
			final String name = cmap.get("name");
			final String url = cmap.get("url_content");
			final String downloadStatus = cmap.get("downloadStatus");
			final String downloadedSize = cmap.get("downloadedSize");
			final String isfinish = cmap.get("isfinish");
			final String mapKey = cmap.get("mapKey");
			final String downloadpos = cmap.get("downloadpos");
			final String treePicture = cmap.get("treepicture");
			final String downloadPercent = cmap.get("downloadPercent");
			final String downloadSpeed = cmap.get("downloadSpeed");
			final String currentposition = cmap.get("currentposition");
			final String duration = cmap.get("duration");
			String showcheckbox = cmap.get("showcheckbox");
			String showtext = cmap.get("showtext");
			
			holder.video_name.setText(name);
			if (TextUtils.isEmpty(url)) {
				holder.video_check.setVisibility(View.GONE);
			} else {
				// Rows are recycled, so the checked state is set from the map on every bind
				// instead of being kept by the view.
				holder.video_check.setChecked(getIsSelected().get(video_id));
				holder.video_check.setVisibility(View.VISIBLE);
			}
			
			// The listener is replaced on every bind so that it captures this row's id and url,
			// not those of the row the view last showed.
			holder.download_child_item_zong_ly.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(url)) {
							holder.video_check.toggle();
							// checkNum is changed by one step here, so it stays correct only while
							// every toggle also goes through the map. Rows without a url never
							// change it.
							VideoView_Download_Activity.this.adapter.getIsSelected().put(video_id,holder.video_check.isChecked());
							if (holder.video_check.isChecked()) {
								setCheckNum(getCheckNum() + 1);
							} else {
								setCheckNum(getCheckNum() - 1);
							}
							selection_download.setText("下载（" + getCheckNum() + "）");
						}
					}
			});
		
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		// 0: 隐藏, 1: 显示, 2: 被推上
		@Override
		public int getQQHeaderState(int groupPosition, int childPosition) {
			// Returned states: 0 hides the pinned header, 1 shows it, 2 means it is being pushed
			// up by the next group. The last child of a group returns 2.
			if (groupPosition < 0) {
				return 0;
			}
			final int childCount = getChildrenCount(groupPosition);
			if (childPosition == childCount - 1) {
				return 2;
			} else if (childPosition == -1
					&& !listView.isGroupExpanded(groupPosition)) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public void configureQQHeader(View header, int groupPosition,
				int childPosition, int alpha) {
			TextView groupTitle = (TextView) header.findViewById(R.id.chapter_name);

			groupTitle.setText((CharSequence) groupList.get(groupPosition).get("taskname"));
		}

		@Override
		public void setGroupClickStatus(int groupPosition, int status) {
		}

		@Override
		public int getGroupClickStatus(int groupPosition) {
				return 0;
		}

	}
	
	private class DownAllVideoAsyncTask extends AsyncTask<String, Integer, Boolean> {
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			boolean isuseware = false;
			// Progress code 1 opens the loading dialog on the UI thread. Codes 2 and 3 report a
			// missing or full card for the primary and the second storage, and show the same
			// message.
			publishProgress(1);
			if(pu.getSelectFlag() == 0) {
				if(SdcardUtils.isExistSdcard()) {
					int curDownNum = 100;
					String sdpath = Environment.getExternalStorageDirectory().getPath();
					long sd_Rom_FreeSize = SdcardUtils.getSDFreeSize(sdpath);
					// The free-space threshold is 100, in whatever unit getSDFreeSize returns.
					if (sd_Rom_FreeSize >= curDownNum) {
						isuseware = true;
					} else {
						publishProgress(2);
						result = false;
					}
				} else {
					publishProgress(2);
					result = false;
				}
			} else if(pu.getSelectFlag() == 1) {
				int curDownNum = 100;
				long sd_Rom_FreeSize = SdcardUtils.getSDFreeSize(pu.getSecondSdcard());
				if (sd_Rom_FreeSize < curDownNum) {
					publishProgress(3);
					result = false;
				} else {
					isuseware = true;
				}
			}
			
			if(isuseware) {
				// Rebuilt on every run with one entry per child, in list order: "1" for selected
				// and "0" for not. onPostExecute only checks whether any "1" is present.
				booleans.clear();
				boolean isdownloadservice = true;
				ArrayList<String> listdownurl = DataBaseDao.getInstance(VideoView_Download_Activity.this).getVideoIds();
				ArrayList<String> downstatus = DataBaseDao.getInstance(VideoView_Download_Activity.this).query_All_DownStatus();
				for(int i=0; i<childList.size(); i++) {
					ArrayList<HashMap<String,String>> pmap = childList.get(i);
					for(int j=0; j<pmap.size(); j++) {
						HashMap<String,String> cmap = pmap.get(j);
						Boolean isdownload = adapter.getIsSelected().get(cmap.get("id"));
						if(isdownload) {
							booleans.add("1");
							
							String downUrl = cmap.get("downUrl");
							// A video with no downUrl is counted as selected in booleans but is
							// never stored or queued. The checkbox itself is driven by
							// url_content, a different key.
							if(TextUtils.isEmpty(downUrl) || downUrl.length() <= 0) {//下载地址不能为空，不能重复下载
							
							} else {
								// Ids already returned by getVideoIds are skipped, so picking a
								// video twice does not create a second record.
								if(!listdownurl.contains(cmap.get("id"))) {
									// If any stored record has status "1", new videos are only
									// written to the database with status 0 and are not handed to
									// the download manager.
									if(downstatus.contains("1")) {Log.v("download_all", "全部下载--不把视频数据传给服务");
										String filename = DataBaseDao.getInstance(VideoView_Download_Activity.this).query_item_filename(cmap.get("id"));
										if(TextUtils.isEmpty(filename)) {
											// treeid, randid and sort must be numeric strings, or
											// Integer.parseInt throws NumberFormatException inside
											// the background task.
											DataBaseDao.getInstance(VideoView_Download_Activity.this).initDownloadData(cmap.get("id"), cmap.get("tid"), cmap.get("name"), downUrl, cmap.get("pic"), cmap.get("taskname"), 0, 0, Integer.parseInt(treeid), tree_name, "http://www.courses.example/" + treepicture, Integer.parseInt(cmap.get("randid")), Integer.parseInt(cmap.get("sort")));
										}
									} else {
										// Only the first new video in this run is written with
										// status 1 and passed to DownloadManager; every later one
										// is stored with status 0. The flag is cleared even when
										// that first video already had a filename, so it still
										// uses up the one slot.
										if(isdownloadservice) {
											String filename = DataBaseDao.getInstance(VideoView_Download_Activity.this).query_item_filename(cmap.get("id"));
											if(TextUtils.isEmpty(filename)) {
												DataBaseDao.getInstance(VideoView_Download_Activity.this).initDownloadData(cmap.get("id"), cmap.get("tid"), cmap.get("name"), downUrl, cmap.get("pic"), cmap.get("taskname"), 1, 0, Integer.parseInt(treeid), tree_name, "http://www.courses.example/" + treepicture, Integer.parseInt(cmap.get("randid")), Integer.parseInt(cmap.get("sort")));
												downloadManager = DownloadService.getDownloadManager(VideoView_Download_Activity.this);
												downloadManager.addNewDownload(downUrl,
														treeid, cmap.get("tid"), cmap.get("id"), 0, cmap.get("name"), 0L);
											}
											isdownloadservice = false;
										} else {Log.v("download_all", "全部下载--不把视频数据传下载线程");
											String filename = DataBaseDao.getInstance(VideoView_Download_Activity.this).query_item_filename(cmap.get("id"));
											if(TextUtils.isEmpty(filename)) {
												DataBaseDao.getInstance(VideoView_Download_Activity.this).initDownloadData(cmap.get("id"), cmap.get("tid"), cmap.get("name"), downUrl, cmap.get("pic"), cmap.get("taskname"), 0, 0, Integer.parseInt(treeid), tree_name, "http://www.courses.example/" + treepicture, Integer.parseInt(cmap.get("randid")), Integer.parseInt(cmap.get("sort")));
											}
										}
									}
								}
							}

						} else {
							booleans.add("0");
						}
					}
				}
				// True whenever the storage check passed, even when nothing was selected.
				// onPostExecute then tells the user apart by reading booleans.
				result = true;
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				dialog_down_all = MyPublicDialog.createLoadingDialog(VideoView_Download_Activity.this, "请稍后...");
				dialog_down_all.show();
			} else if (values[0] == 2) {
				PublicUtils.showToast(VideoView_Download_Activity.this, "下载失败，未找到存储卡或存储空间已满", Toast.LENGTH_LONG);
			} else if (values[0] == 3) {
				PublicUtils.showToast(VideoView_Download_Activity.this, "下载失败，未找到存储卡或存储空间已满", Toast.LENGTH_LONG);
			} else if (values[0] == 4) {
				PublicUtils.showToast(VideoView_Download_Activity.this, "下载失败，未找到存储卡或存储空间已满", Toast.LENGTH_LONG);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// If the activity is finishing, views are left alone and onDestroy cancels the dialog.
			if (VideoView_Download_Activity.this.isFinishing()) {
				return;
			} else {
				if (dialog_down_all != null && dialog_down_all.isShowing()) {
					dialog_down_all.cancel();
				}
			}
			
			// Clears every selection after a successful run, so the list and the counter start
			// again from zero.
			if (result == true) {
				selection_all.setText("全选");
				initCheckBox();
				setCheckNum(0);
				selection_download.setText("下载");
				adapter.notifyDataSetChanged();
				
				if(booleans.contains("1")) {
					Toast.makeText(VideoView_Download_Activity.this, "成功添加至下载列表..", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(VideoView_Download_Activity.this, "没有选择下载视频", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
	
	/**
	 * Sets every child id, including rows with no url, to false. checkNum is not touched, so
	 * callers reset it themselves.
	 */
	private void initCheckBox() {
		for(int i=0; i<childList.size(); i++) {
			ArrayList<HashMap<String,String>> pmap = childList.get(i);
			for(int j=0; j<pmap.size(); j++) {
				HashMap<String,String> cmap = pmap.get(j);
				String video_id = cmap.get("id");
				adapter.getIsSelected().put(video_id, false);
			}
		}
	}
	
	public int getCheckNum() {
		return checkNum;
	}

	public void setCheckNum(int checkNum) {
		this.checkNum = checkNum;
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 2 from the login screen is remembered so that the back key and the title button
		// pass result 2 on to the caller.
		if (requestCode == 1 && resultCode == 2) {
			lastRefreshActivity = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first press reacts; a held-down back key's repeats are ignored. Returning true
		// consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (lastRefreshActivity == true) {
				VideoView_Download_Activity.this.setResult(2);
			}
			VideoView_Download_Activity.this.finish();

			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the dialog if it is still showing, so it does not outlive its window when the
		// activity is destroyed mid-task.
		if (dialog_down_all != null && dialog_down_all.isShowing()) {
			dialog_down_all.cancel();
		}
		
		super.onDestroy();
	}
	
}
