/*
 * Shows one live course's lessons as a paged list that can be pulled down to refresh and pulled up
 * to load more. On create, it reads the teacher id, the live id and the public-course flag from
 * the intent. If a network is active, it starts CourseParticularsAsyncTask for page 1. The task
 * fetches a page, decodes it, parses the JSON into VideoClass items in the shared listClass, and
 * returns the page count in totalpage. Back on the UI thread, it switches the loading, failure and
 * empty layouts and either installs a new MyAdapter or refreshes the current one. MyAdapter draws
 * each lesson's title, time range and a status badge based on liveStatus and aboutBegin.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.VideoClass;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播课节列表界面
 */
public class VideoClassActivity extends Activity implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Backing list for MyAdapter. The load task appends to it, and a pull-down clears it before
	 * page 1 is fetched again.
	 */
	private List<VideoClass> listClass = new ArrayList<VideoClass>();
	private MyAdapter myAdapter;
	private PullToRefreshListView pullToRefreshListView;
	private LinearLayout jiazai_layout, load_fail_layout,no_info_layout;
	private RelativeLayout network_set_layout;
	private ImageView no_info_img,leftImage;
	private TextView title;
	private ListView refreshableView;
	private PublicUtils pu;
	/**
	 * Sent as the page query parameter. Only a pull-up increments it, and a pull-down resets it to
	 * 1.
	 */
	private int page = 1; // 第几页
	/**
	 * Overwritten with the server's totalPage after each successful page. For example, with
	 * totalPage 3, once page is 3 a further pull-up turns off scroll loading instead of asking for
	 * page 4.
	 */
	private int totalpage = 0; // 总页数
	private Button load_fail_button;
	/**
	 * Each defaults to an empty string when the intent extra is absent, and each is concatenated
	 * into the request URL.
	 */
	private String createUid, liveLessonId, publicCourse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play_class);
		// initview must run first because initEvent attaches listeners to views that initview
		// looks up. In the other order, initEvent would hit null fields.
		initview();
		initEvent();
	}

	private void initEvent() {
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				// Retries the current page number as a non-load-more request, so parsed items go
				// straight into listClass and a fresh adapter is installed.
				new CourseParticularsAsyncTask(false).executeOnExecutor(
						Constants.exec, new String[] { page + "" });
			}

		});
		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到系统的网络设置界面
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}

		});
		refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a lesson that is live (liveStatus 1) or about to begin (aboutBegin 1)
				// reacts to a tap, and it just closes this screen. Other rows do nothing.
				if (listClass.get(position).getLiveStatus() == 1
						|| listClass.get(position).getAboutBegin() == 1) {
					finish();
				}
			}
		});
	}

	private void initview() {
		pu = new PublicUtils(this);
		Intent data = getIntent();
		// Null extras become empty strings, so the request URL never contains the text null.
		createUid = data.getStringExtra("createUid") != null ? data
				.getStringExtra("createUid") : "";
		liveLessonId = data.getStringExtra("liveLessonId") != null ? data
				.getStringExtra("liveLessonId") : "";
		publicCourse = data.getStringExtra("publicCourse") != null ? data
				.getStringExtra("publicCourse") : "";

		leftImage = (ImageView) this.findViewById(R.id.leftImage);
		title = (TextView) this.findViewById(R.id.title);
		title.setText("直播详情");
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		// The loading layout is shown before the network check. No request is started when
		// getActiveNetworkInfo returns null.
		jiazai_layout.setVisibility(View.VISIBLE);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		network_set_layout.setVisibility(View.GONE);

		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);

		no_info_img = (ImageView) findViewById(R.id.no_info_img);
		no_info_img
				.setImageResource(R.drawable.no_info_videolesson);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_class);
		// 设置刷新listener
		pullToRefreshListView.setOnRefreshListener(this);
		// Turned on here, and turned on again by every pull-down, because onPullUpToRefresh turns
		// it off once the last page is reached.
		pullToRefreshListView.setScrollLoadEnabled(true);
		refreshableView = pullToRefreshListView.getRefreshableView();
		refreshableView.setCacheColorHint(Color.WHITE);
		refreshableView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		refreshableView.setDivider(null);
		ConnectivityManager cwjManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cwjManager.getActiveNetworkInfo() != null) {
			new CourseParticularsAsyncTask(false).executeOnExecutor(
					Constants.exec, new String[] { page + "" });
		} else {
			load_fail_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set by a pull-down so that the next non-load-more task skips showing the full-screen loading
	 * layout in onProgressUpdate. That same update clears it again.
	 */
	boolean isDown = false;

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		isDown = true;
		// The list is emptied before page 1 is requested, so the non-load-more task rebuilds it
		// from scratch rather than appending duplicates.
		this.listClass.clear();
		page = 1;
		pullToRefreshListView.setScrollLoadEnabled(true);
		new CourseParticularsAsyncTask(false).executeOnExecutor(
				Constants.exec, new String[] { page + "" });
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pages are 1-based, so equality means the last page is already shown. A totalpage of 0,
		// from a failed first load, never equals page and lets page keep increasing.
		if (totalpage == page) {
			pullToRefreshListView.setScrollLoadEnabled(false);
		} else {
			page++;
			new CourseParticularsAsyncTask(true).executeOnExecutor(
					Constants.exec, new String[] { page + "" });
		}
	}

	/**
	 * 加载课节信息
	 *
	 */
	public class CourseParticularsAsyncTask extends
			AsyncTask<String, Integer, Boolean> {

		/**
		 * Decides whether parsed items go straight into listClass or into moreClasses. It also
		 * decides whether onPostExecute installs a new adapter or notifies the current one.
		 */
		private boolean isload_more = false;
		private JSONObject data;
		private JSONArray liveList;
		/**
		 * Holds a load-more page while it is parsed. After the loop, a single addAll appends the
		 * whole page to listClass.
		 */
		private List<VideoClass> moreClasses = new ArrayList<VideoClass>();
		/**
		 * Starts empty, so the 2001/2004 check in onPostExecute is false when no response was
		 * parsed.
		 */
		private String code = "";

		private CourseParticularsAsyncTask(boolean isload_more) {
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Runs onProgressUpdate on the UI thread to set the loading layout before the blocking
			// request begins.
			publishProgress(1);
			try {
				// A blocking read on the background thread. The page size is fixed at 20 items,
				// and the session values come from PublicUtils.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://api.example/Mobile/Index/getLiveDetailtAction&mid="
								+ pu.getUid()
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&page="
								+ params[0]
								+ "&pageNum=20&teacherUid="
								+ createUid
								+ "&liveId="
								+ liveLessonId
								+ "&publicCourse="
								+ publicCourse
								+ "&deviceId="
								+ pu.getImeiNum()
								+ "&isNewVersion=0");
				// An empty response leaves flag false, which sends onPostExecute down the failure
				// path.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is decoded with a fixed key before it is parsed as JSON.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getInt("code") + "";
					// Only code 1000 counts as success. Any other code returns false and stays in
					// code for onPostExecute to check.
					if (code.equals("1000")) {
						data = jsonO.getJSONObject("data");
						liveList = data.getJSONArray("liveList");// 课节列表
						totalpage = data.getInt("totalPage");// 总页数
						if (liveList.length() > 0) {
							// 如果返回的有课节
							for (int i = 0; i < liveList.length(); i++) {
								String readyStartTime = liveList.getJSONObject(
										i).getString("readyStartTime");//开始时间
								String readyEndTime = liveList.getJSONObject(i)
										.getString("readyEndTime");//结束时间
								String liveTitle = liveList.getJSONObject(i)
										.getString("liveTitle");
								String isFree = liveList.getJSONObject(i)
										.getString("isFree");
								int liveStatus = liveList.getJSONObject(i).getInt("liveStatus");
								int aboutBegin = liveList.getJSONObject(i).getInt("aboutBegin");
								// The start and end times stay as strings here. getView later
								// trims them and parses them as long values.
								VideoClass className = new VideoClass(liveTitle,readyStartTime, readyEndTime,liveStatus, aboutBegin,isFree);
								if (!isload_more) {
									listClass.add(className);
								} else {
									moreClasses.add(className);
								}
							}
						}
						if (isload_more) {
							listClass.addAll(moreClasses);
						}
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
			// Only 1 is ever published, from the start of doInBackground.
			if (values[0] == 1) {
				if (!isload_more) {
					if (!isDown) {
						jiazai_layout.setVisibility(View.VISIBLE);
					} else {
						isDown = false;
					}
				} else {
					jiazai_layout.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The loading layout is hidden whatever the result.
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				if (data == null || data.length() == 0) {
					no_info_layout.setVisibility(View.VISIBLE);
				} else {
					load_fail_layout.setVisibility(View.GONE);
				}
				Log.i("TAG000", result + "@" + 1);
				// 加载成功
				no_info_layout.setVisibility(View.GONE);
				pullToRefreshListView.setVisibility(View.VISIBLE);
				// A first load, a refresh or a retry creates a new adapter over listClass. A
				// load-more only notifies the adapter that already exists.
				if (!isload_more) {
					myAdapter = new MyAdapter();
					refreshableView.setAdapter(myAdapter);
					// 关闭刷新状态
					pullToRefreshListView.onPullDownRefreshComplete();
				} else {
					myAdapter.notifyDataSetChanged();
					isload_more = false;
					pullToRefreshListView.onPullUpRefreshComplete();
				}

			} else {
				// 加载失败
				network_set_layout.setVisibility(View.VISIBLE);
				load_fail_layout.setVisibility(View.VISIBLE);
				no_info_layout.setVisibility(View.GONE);
				pullToRefreshListView.setVisibility(View.GONE);
				// Alongside the failure layout, these two codes open the dialog that asks the user
				// to log in again.
				if (code.equals("2001") || code.equals("2004")) {
					//token失效
					DialogUtil.restartLogin(VideoClassActivity.this);
				}
			}
		}

	}

	public class MyAdapter extends BaseAdapter {

		/**
		 * Cached in each row's tag so that a recycled convertView can skip repeated findViewById
		 * lookups.
		 */
		private class Holder {
			private ImageView typeImg,imagePlay;
			private TextView classname, liveLessonDetails_time,
					liveLessonDetails_timeLayout_day,
					liveLessonDetails_timeLayout_year, ispaly;
		}

		Holder holder = null;

		@Override
		public int getCount() {
			return listClass.size();
		}

		@Override
		public Object getItem(int position) {
			return listClass.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is supplied. In both branches,
			// holder ends up pointing at the row's cached views.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.listclass, null);
				holder.imagePlay = (ImageView) convertView
						.findViewById(R.id.imagePlay);
				holder.typeImg = (ImageView) convertView
						.findViewById(R.id.listclass_typeImg1);
				holder.classname = (TextView) convertView
						.findViewById(R.id.classname);
				holder.liveLessonDetails_time = (TextView) convertView
						.findViewById(R.id.beginTime);
				holder.ispaly = (TextView) convertView.findViewById(R.id.ispaly);
				holder.liveLessonDetails_timeLayout_day = (TextView) convertView
						.findViewById(R.id.timeLayout_day1);
				holder.liveLessonDetails_timeLayout_year = (TextView) convertView
						.findViewById(R.id.timeLayout_year2);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.classname.setText(listClass.get(position).getLiveTitle());
			// Each time string is trimmed and parsed with Long.valueOf. A non-numeric value throws
			// NumberFormatException while the row is drawn.
			holder.liveLessonDetails_time.setText(DateUtil
					.getDateTime(Long.valueOf(listClass.get(position).getReadyStartTime().trim()))
					+ "—"
					+ DateUtil.getDateTime(Long.valueOf(listClass.get(position).getReadyEndTime().trim())));
			holder.liveLessonDetails_timeLayout_day.setText(DateUtil
					.getDateMouthOrDay(Long.valueOf(listClass.get(position).getReadyStartTime().trim())));
			holder.liveLessonDetails_timeLayout_year.setText(DateUtil
					.getDateYear(Long.valueOf(listClass.get(position).getReadyStartTime().trim())));

			// 复用的条目可能被隐藏过播放图标
			holder.imagePlay.setVisibility(View.VISIBLE);
			// liveStatus 1 takes priority and shows the live icon, the red play image and red
			// text. Otherwise aboutBegin 1 shows the point image in blue. Any other case shows
			// gray text and hides the play image. For example, liveStatus 0 with aboutBegin 1
			// gives the blue branch.
			if (listClass.get(position).getLiveStatus()==1) {
				holder.typeImg
				.setImageResource(R.drawable.livelesson_ing);
				holder.imagePlay
						.setImageResource(R.drawable.select_red);
				holder.ispaly.setText("正在直播");
				holder.ispaly.setTextColor(getApplicationContext()
						.getResources().getColor(R.color.font_red));
			}else{
				holder.typeImg
				.setImageResource(R.drawable.livelesson_no);
				if (listClass.get(position).getAboutBegin()==1) {
					holder.ispaly.setText("即将开始");
					holder.imagePlay
					.setImageResource(R.drawable.select_point);
					holder.ispaly.setTextColor(getApplicationContext()
							.getResources().getColor(R.color.font_blue));
				}else{
					holder.ispaly.setText("未开始");
					holder.imagePlay
					.setVisibility(View.INVISIBLE);
					holder.ispaly.setTextColor(getApplicationContext()
							.getResources().getColor(R.color.font_gray));
				}
			}
			return convertView;
		}

	}

	@Override
	public void onPause() {
		// The statistics service is told about the pause before the superclass call, and about the
		// resume in onResume below.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
}
