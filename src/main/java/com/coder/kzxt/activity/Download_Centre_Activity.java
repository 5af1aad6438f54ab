/*
 * Shows the user's downloaded courses or services in one list, with a header giving storage use,
 * and lets the title switch between the two. onCreate builds the image options, binds the views,
 * fills the title chooser, wires the listeners and loads courses first. getCourseVideos and
 * getServiceVideos each read rows from DataBaseDao and total the sizes and statuses for each item.
 * They store one map per item in the shared arrayList and install a fresh CourseAdapter or
 * ServiceAdapter that reads that list. Tapping a row opens a detail activity with request code 1;
 * when it returns result code 1, the list for the current title choice is rebuilt.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.TitleChooseVarietyAdapter;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.entity.BaseString;
import com.coder.kzxt.utils.AnimationUtil;
import com.coder.kzxt.utils.FileUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.SdcardUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Download_Centre_Activity extends Activity {
	private TextView title, space_text, space_fill_text;
	private ImageView title_arrow, leftImage;
	private LinearLayout no_info_layout;
	private View listview_bg, title_selectLay;
	private ListView downlod_listview, titleListview;
	private ImageLoader imageLoader;
	/**
	 * Shared by both adapters for every row image: a default drawable while loading, on an empty
	 * URI or on failure, memory and disk caching, RGB_565 decoding and rounded corners of radius
	 * 10.
	 */
	private DisplayImageOptions options;
	private PublicUtils pu;
	/**
	 * Holds the two title entries; its selected position (0 courses, 1 services) decides which
	 * loader runs after a child activity returns.
	 */
	private TitleChooseVarietyAdapter titleChooseAdapter;
	private ServiceAdapter serviceAdapter;
	private List<BaseString> titleChooseStrings;
	/**
	 * Row data for whichever list is showing. Both loaders clear and refill it and both adapters
	 * read it by position, so only the adapter installed most recently matches the keys it holds.
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	private CourseAdapter courseAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_centre);

		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.my_course_def) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.my_course_def) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.my_course_def) // 设置图片加载或解码过程中发生错误显示的图片
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(10))// 是否设置为圆角，弧度为多少
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();// 构建完成

		imageLoader = ImageLoader.getInstance();
		// pu must exist before initData, since setDownloadTreeInfo reads its storage flag;
		// initView must run before initData and getCourseVideos, which both touch the bound views.
		pu = new PublicUtils(this);
		arrayList = new ArrayList<HashMap<String, String>>();
		initView();
		initData();
		clicK();
		// Courses are loaded at start to match the title adapter's initial selection of position
		// 0.
		getCourseVideos();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title_arrow = (ImageView) findViewById(R.id.title_arrow);
		title_selectLay = findViewById(R.id.title_selectLay);
		listview_bg = findViewById(R.id.listview_bg);
		titleListview = (ListView) findViewById(R.id.listview);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		downlod_listview = (ListView) findViewById(R.id.downlod_listview);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		space_text = (TextView) findViewById(R.id.space_text);
		space_fill_text = (TextView) findViewById(R.id.space_fill_text);
	}

	private void initData() {
		setDownloadTreeInfo();
		title_arrow.setVisibility(View.VISIBLE);
		titleChooseStrings = new ArrayList<BaseString>();
		BaseString rang1 = new BaseString(getResources().getString(R.string.dowloaded_course));
		BaseString rang2 = new BaseString(getResources().getString(R.string.dowloaded_service));
		titleChooseStrings.add(rang1);
		titleChooseStrings.add(rang2);
		titleChooseAdapter = new TitleChooseVarietyAdapter(Download_Centre_Activity.this, titleChooseStrings);
		// Position 0 selects the course entry, so the title text agrees with the list that
		// getCourseVideos loads in onCreate.
		titleChooseAdapter.setSelectPosition(0);
		title.setText(titleChooseAdapter.getSelectString());
		titleListview.setAdapter(titleChooseAdapter);
	}

	/**
	 * 获取存储管理的内存使用情况
	 */
	private void setDownloadTreeInfo() {
		// Flag 0 measures the root of primary external storage when a card is present. Flag 1
		// measures this app's folder under Android/data on the second card, if that folder is
		// writable. Any other flag, or a missing or unwritable card, leaves both space texts
		// unchanged.
		if (pu.getSelectFlag() == 0) {
			if (SdcardUtils.isExistSdcard()) {
				getSdUserParticulars(Environment.getExternalStorageDirectory().getPath());
			}
		} else if (pu.getSelectFlag() == 1) {
			String secondSdcard = pu.getSecondSdcard();
			if (SdcardUtils.checkFsWritable(secondSdcard + "/Android/data/" + getPackageName())) {
				getSdUserParticulars((secondSdcard + "/Android/data/" + getPackageName()));
			}
		}
	}

	/**
	 * Reads total and free bytes for the given path. It shows used bytes (total minus free) in
	 * space_text and free bytes after a slash in space_fill_text, both formatted by
	 * FileUtil.FormetFileSize. For example, 32000000000 total and 12000000000 free gives
	 * 20000000000 used.
	 */
	private void getSdUserParticulars(String string) {
		long sdAllFreeSize, sdFreeSize, sdUsedSize;
		sdAllFreeSize = SdcardUtils.getSDAllSize(string);
		sdFreeSize = SdcardUtils.getSDFreeSize(string);
		sdUsedSize = sdAllFreeSize - sdFreeSize;
		long sdAllSizeByte, sdFreeSizeByte;
		sdAllSizeByte = SdcardUtils.getSDAllSizeByte(string);
		sdFreeSizeByte = SdcardUtils.getSDFreeSizeByte(string);
		String userdFreeSizeText = FileUtil.FormetFileSize(sdAllSizeByte - sdFreeSizeByte);
		String sdFreeSizeText = FileUtil.FormetFileSize(sdFreeSizeByte);
		space_text.setText("已用" + userdFreeSizeText);
		space_fill_text.setText("/" + sdFreeSizeText);
	}

	/**
	 * Wires the back image, the title toggle, the backdrop behind the chooser, and item selection
	 * in the chooser.
	 */
	private void clicK() {
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationUtil.JudgeTypeView(Download_Centre_Activity.this, title_selectLay);
			}
		});
		listview_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationUtil.SetTypeViewGone(Download_Centre_Activity.this, title_selectLay);
			}
		});
		titleListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hidden first so the loader below decides it again; that loader shows it only
				// when the chosen list has no rows.
				no_info_layout.setVisibility(View.GONE);
				titleChooseAdapter.setSelectPosition(position);
				titleChooseAdapter.notifyDataSetChanged();
				title.setText(titleChooseAdapter.getSelectString());
				// Position 0 loads courses and position 1 loads services; either way
				// title_selectLay is then passed to SetTypeViewGone.
				if (position == 0) {
					getCourseVideos();
				} else if (position == 1) {

					getServiceVideos();
				}

				AnimationUtil.SetTypeViewGone(Download_Centre_Activity.this, title_selectLay);
			}
		});
	}

	/**
	 * Builds one summary map per downloaded course. The map takes the id, name and picture from
	 * the course row, and coursenumber as the count of its video rows. allFileSize is the
	 * formatted sum of their downloadedSize values, and centre_red is 1 if any video has
	 * downloadStatus 1, else 0.
	 */
	public void getCourseVideos() {
		ArrayList<HashMap<String, String>> query_All_DownLoad = DataBaseDao.getInstance(this).queryAllDownLoadCourse();
		// With no rows the empty hint replaces the list; arrayList and the adapter are left as
		// they were, but the list is hidden.
		if (query_All_DownLoad.size() == 0) {// 从数据库获取记录的数目
			// 显示无信息提示
			no_info_layout.setVisibility(View.VISIBLE);
			downlod_listview.setVisibility(View.GONE);
		} else {
			no_info_layout.setVisibility(View.GONE);
			downlod_listview.setVisibility(View.VISIBLE);
			// 获取各个课程的信息给适配器
			arrayList.clear();
			for (int i = 0; i < query_All_DownLoad.size(); i++) {
				long allsize = 0;
				String downloadStatus;
				ArrayList<String> centre_redList = new ArrayList<String>();
				HashMap<String, String> courseMap = new HashMap<String, String>();
				HashMap<String, String> hashMap = query_All_DownLoad.get(i);
				String treeid = hashMap.get("treeid");
				String treename = hashMap.get("treename");
				String treepicture = hashMap.get("treepicture");
				courseMap.put("treeid", treeid);
				courseMap.put("treename", treename);
				courseMap.put("treepicture", treepicture);
				ArrayList<HashMap<String, String>> query_All_videoId = DataBaseDao.getInstance(this)
						.query_All_videoId(treeid);
				courseMap.put("coursenumber", String.valueOf(query_All_videoId.size()));
				// Example: sizes 1048576 and 524288 with statuses 2 and 1 give allsize 1572864 and
				// centre_red 1. Each downloadedSize must parse as a long, or parseLong throws.
				for (int j = 0; j < query_All_videoId.size(); j++) {
					allsize = allsize + Long.parseLong(query_All_videoId.get(j).get("downloadedSize"));
					downloadStatus = query_All_videoId.get(j).get("downloadStatus");
					centre_redList.add(downloadStatus);
				}
				String allFileSize = FileUtil.FormetFileSize(allsize);
				courseMap.put("allFileSize", allFileSize);
				if (centre_redList.contains("1")) {
					courseMap.put("centre_red", "1");
				} else {
					courseMap.put("centre_red", "0");
				}
				arrayList.add(courseMap);
			}
			// A new adapter is set on each load rather than notifying the old one, which also
			// replaces a ServiceAdapter left from the other tab.
			courseAdapter = new CourseAdapter();
			downlod_listview.setAdapter(courseAdapter);
		}
	}

	/**
	 * Same pass as getCourseVideos, but over downloaded services. It uses the keys service_id,
	 * service_name, service_picture and service_number, and reads the video rows for each service
	 * id from queryServiceVideoSize.
	 */
	public void getServiceVideos() {
		ArrayList<HashMap<String, String>> query_All_DownLoad = DataBaseDao.getInstance(this).queryAllDownLoadService();
		Log.d("Msz", " query_All_DownLoad size = " + query_All_DownLoad.size());
		if (query_All_DownLoad.size() == 0) {// 从数据库获取记录的数目
			// 显示无信息提示
			no_info_layout.setVisibility(View.VISIBLE);
			downlod_listview.setVisibility(View.GONE);
		} else {
			no_info_layout.setVisibility(View.GONE);
			downlod_listview.setVisibility(View.VISIBLE);
			// 获取各个课程的信息给适配器
			arrayList.clear();
			for (int i = 0; i < query_All_DownLoad.size(); i++) {
				long allsize = 0;
				String downloadStatus;
				ArrayList<String> centre_redList = new ArrayList<String>();
				HashMap<String, String> courseMap = new HashMap<String, String>();
				HashMap<String, String> hashMap = query_All_DownLoad.get(i);
				String service_id = hashMap.get("service_id");
				String service_name = hashMap.get("service_name");
				String service_picture = hashMap.get("service_picture");
				courseMap.put("service_id", service_id);
				courseMap.put("service_name", service_name);
				courseMap.put("service_picture", service_picture);
				ArrayList<HashMap<String, String>> query_All_videoId = DataBaseDao.getInstance(this)
						.queryServiceVideoSize(service_id);
				courseMap.put("service_number", String.valueOf(query_All_videoId.size()));
				for (int j = 0; j < query_All_videoId.size(); j++) {
					allsize = allsize + Long.parseLong(query_All_videoId.get(j).get("downloadedSize"));
					downloadStatus = query_All_videoId.get(j).get("downloadStatus");
					centre_redList.add(downloadStatus);
				}
				String allFileSize = FileUtil.FormetFileSize(allsize);
				courseMap.put("allFileSize", allFileSize);
				if (centre_redList.contains("1")) {
					courseMap.put("centre_red", "1");
				} else {
					courseMap.put("centre_red", "0");
				}
				arrayList.add(courseMap);
			}
			// ServiceAdapter reads the service_ keys, so it has to be installed only after
			// arrayList holds service maps.
			serviceAdapter = new ServiceAdapter();
			downlod_listview.setAdapter(serviceAdapter);
		}
	}

	/**
	 * Renders the arrayList entries built by getCourseVideos into download_centre_item rows; a tap
	 * opens Download_ExpandableList_Activity for that course.
	 */
	class CourseAdapter extends BaseAdapter {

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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated only when no recycled row is passed in; the child views are looked up again
			// on every call, since no holder is kept.
			if (convertView == null) {
				convertView = LayoutInflater.from(Download_Centre_Activity.this).inflate(R.layout.download_centre_item,
						null);
			}
			RelativeLayout download_centre_zong_layout = (RelativeLayout) convertView
					.findViewById(R.id.download_centre_zong_layout); // 总部局
			ImageView download_centre_course_img = (ImageView) convertView
					.findViewById(R.id.download_centre_course_img); // 课程图片
			ImageView download_centre_img = (ImageView) convertView.findViewById(R.id.download_centre_img); // 下载图标
			ImageView download_centre_red_img = (ImageView) convertView.findViewById(R.id.download_centre_red_img); // 图标红点
			TextView download_centre_course_name = (TextView) convertView.findViewById(R.id.download_centre_course_name); // 课程名字
			TextView download_centre_number_text = (TextView) convertView.findViewById(R.id.download_centre_number_text); // 课件数量
			TextView download_centre_mb_text = (TextView) convertView.findViewById(R.id.download_centre_mb_text); // 内存大小


			HashMap<String, String> hashMap = arrayList.get(position);
			final String treeid = hashMap.get("treeid");
			final String treename = hashMap.get("treename");
			String treepicture = hashMap.get("treepicture");
			String coursenumber = hashMap.get("coursenumber");
			String allFileSize = hashMap.get("allFileSize");
			String centre_red = hashMap.get("centre_red");

			// Loads asynchronously with the shared options; a null or failing picture URI shows
			// the default course drawable instead.
			imageLoader.displayImage(treepicture, download_centre_course_img, options);
			if (!TextUtils.isEmpty(treename)) {
				// Names over 27 characters are cut to their first 26 plus an ellipsis. For
				// example, a 30-character name shows 26 characters and "...", while a 27-character
				// name shows whole.
				if (treename.length() > 27) {
					download_centre_course_name.setText(treename.substring(0, 26) + "...");
				} else {
					download_centre_course_name.setText(treename);
				}
			}

			// centre_red 1 (some video still has status 1) shows the red dot, the downloading icon
			// and a theme-coloured count; otherwise the dot is hidden and the row gets the
			// downloaded icon and a grey count. Both branches set all three views, so a recycled
			// row does not keep the previous row's state.
			if (centre_red.equals("1")) { // 显示"下载中"
				download_centre_red_img.setVisibility(View.VISIBLE);
				download_centre_img.setImageDrawable(getResources()
						.getDrawable(R.drawable.disk_downloadingimg));
				download_centre_number_text.setTextColor(getResources().getColor(R.color.first_theme));
			} else { // 显示"已下载"
				download_centre_red_img.setVisibility(View.GONE);
				download_centre_img.setImageDrawable(getResources()
						.getDrawable(R.drawable.disk_downloadimg));
				download_centre_number_text.setTextColor(getResources().getColor(R.color.font_gray));
			}

			download_centre_number_text.setText(coursenumber);
			download_centre_mb_text.setText(allFileSize);

			// The listener is replaced on each bind, and the final copies of id and name tie it to
			// this position; request code 1 is the value onActivityResult checks.
			download_centre_zong_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Download_Centre_Activity.this, Download_ExpandableList_Activity.class);
					intent.putExtra("treeid", treeid);
					intent.putExtra("treename", treename);
					startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}
	}

	/**
	 * Same row layout and status rules as CourseAdapter, but it reads the service_ keys and opens
	 * DownloadServiceVideoActivity with the service id and name.
	 */
	class ServiceAdapter extends BaseAdapter {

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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(Download_Centre_Activity.this).inflate(R.layout.download_centre_item,
						null);
			}
			RelativeLayout download_centre_zong_layout = (RelativeLayout) convertView
					.findViewById(R.id.download_centre_zong_layout); // 总部局
			ImageView download_centre_course_img = (ImageView) convertView
					.findViewById(R.id.download_centre_course_img); // 课程图片
			ImageView download_centre_img = (ImageView) convertView.findViewById(R.id.download_centre_img); // 下载图标
			ImageView download_centre_red_img = (ImageView) convertView.findViewById(R.id.download_centre_red_img); // 图标红点
			TextView download_centre_course_name = (TextView) convertView.findViewById(R.id.download_centre_course_name); // 课程名字
			TextView download_centre_number_text = (TextView) convertView.findViewById(R.id.download_centre_number_text); // 课件数量
			TextView download_centre_mb_text = (TextView) convertView.findViewById(R.id.download_centre_mb_text); // 内存大小

			HashMap<String, String> hashMap = arrayList.get(position);
			final String service_id = hashMap.get("service_id");
			final String service_name = hashMap.get("service_name");
			String service_picture = hashMap.get("service_picture");
			String service_number = hashMap.get("service_number");
			String allFileSize = hashMap.get("allFileSize");
			String centre_red = hashMap.get("centre_red");

			imageLoader.displayImage(service_picture, download_centre_course_img, options);
			if (!TextUtils.isEmpty(service_name)) {
				if (service_name.length() > 27) {
					download_centre_course_name.setText(service_name.substring(0, 26) + "...");
				} else {
					download_centre_course_name.setText(service_name);
				}
			}

			// Same status display as in CourseAdapter: the dot, icon and count colour are all set
			// in both branches for recycled rows.
			if (centre_red.equals("1")) { // 显示"下载中"
				download_centre_red_img.setVisibility(View.VISIBLE);
				download_centre_img.setImageDrawable(getResources()
						.getDrawable(R.drawable.disk_downloadingimg));
				download_centre_number_text.setTextColor(getResources().getColor(R.color.first_theme));
			} else { // 显示"已下载"
				download_centre_red_img.setVisibility(View.GONE);
				download_centre_img.setImageDrawable(getResources()
						.getDrawable(R.drawable.disk_downloadimg));
				download_centre_number_text.setTextColor(getResources().getColor(R.color.font_gray));
			}

			download_centre_number_text.setText(service_number);
			download_centre_mb_text.setText(allFileSize);

			// Rebound on every call so a recycled row opens the service now at this position.
			download_centre_zong_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Download_Centre_Activity.this, DownloadServiceVideoActivity.class);
					intent.putExtra("service_id", service_id);
					intent.putExtra("service_name", service_name);
					startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}
	}

	public void onPause() {
		// Forwards the pause to StatService before the framework's own onPause runs.
		StatService.onPause(this);
		super.onPause();
	}

	public void onResume() {
		// Forwards the resume to StatService before the framework's own onResume runs.
		StatService.onResume(this);
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when a detail screen started with request code 1 returns result code 1. The
		// reload follows the title selection, 0 for courses and 1 for services, so the counts,
		// sizes and red dots are rebuilt from the database.
		if (resultCode == 1 && requestCode == 1) {
			if (titleChooseAdapter.getSelectPosition() == 0) {
				getCourseVideos();
			} else if (titleChooseAdapter.getSelectPosition() == 1) {
				getServiceVideos();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
