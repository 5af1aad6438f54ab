/*
 * Shows the discovery tab: a pull-to-refresh list whose header is an auto-scrolling banner
 * carousel and whose one row holds buttons opening course, live, service, poster and campus-news
 * screens. On first view creation, cached discovery data, if present, fills the banner list and
 * news address. A background task then fetches, decodes and parses fresh data, caches it, and on
 * the main thread rebuilds the banner dots and pager adapter when banners exist. Pull-down runs
 * the same task again. The banner list, dot array and news address are fields shared by the
 * parser, the page listener and the row's click handlers.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.ImagePagerAdapter;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.AutoScrollViewPager;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryFragment extends BaseFragment {

	/**
	 * Set by cacheMemory before the first task starts, true only when no cached data was found;
	 * doInBackground unboxes it, so it must be set before any task runs.
	 */
	private Boolean isShowLoading;// 是否显示加载界面
	private PullToRefreshListView pullRefresh;
	private ListView mlistView;
	/**
	 * Root view, inflated once and reused on later onCreateView calls.
	 */
	private View v;
	/**
	 * Holds a single placeholder so the adapter always shows exactly one row.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	private DiscoveryList_Adapter discoveryList_Adapter;
	private PublicUtils pu;
	/**
	 * Stays null until parsed data contains "newsUrl"; the news button checks it at click time.
	 */
	private String newsUrl;// 校园新闻URL

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		mCache = Cache.get(getActivity());
		arraylist_carousel = new ArrayList<HashMap<String, String>>();
		// The one entry makes the list render one row of shortcut buttons below the banner header.
		dataList.add("list");
	}

	/** 首次判断轮播图是否为空，如果不为空则判断轮播图数目显示总体的轮播图布局 **/
	private void judgeBannerLayoutTotal() {
		// Runs again after every successful refresh, so old dots are removed first or they would
		// pile up.
		if (viewGroup.getChildCount() != 0) {
			viewGroup.removeAllViews();
		}
		// One dot per banner; the first starts black to mark page 0 as selected.
		imageViewpoints = new ImageView[arraylist_carousel.size()];
		for (int i = 0; i < imageViewpoints.length; i++) {
			imageViewpoints[i] = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.woying_6_dip), 0);
			params.weight = 1;
			imageViewpoints[i].setLayoutParams(params);
			if (i == 0) {
				imageViewpoints[i].setBackgroundResource(R.drawable.bannerblack);
			} else {
				imageViewpoints[i].setBackgroundResource(R.drawable.bannerwhite);
			}
			viewGroup.addView(imageViewpoints[i]);
		}

		// A single banner gets no looping and no auto-scroll; otherwise pages rotate every 5000
		// ms.
		if (arraylist_carousel.size() == 1) {
			viewpager.setAdapter(new ImagePagerAdapter(getActivity(), arraylist_carousel, handler).setInfiniteLoop(false));
		} else {
			viewpager.setAdapter(new ImagePagerAdapter(getActivity(), arraylist_carousel, handler).setInfiniteLoop(true));
			viewpager.setInterval(5000);
			viewpager.startAutoScroll();
			// Starting far into the looping range lets the user swipe backward too; with 3 banners
			// the start item is 30000, and 30000 % 3 = 0 shows the first banner.
			viewpager.setCurrentItem(arraylist_carousel.size() * 10000);
			viewpager.setAutoScrollDurationFactor(5.0);
		}
		// Replaced on each rebuild so the listener reads the current banner list and dot array.
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	// 加载发现页数据（轮播图与新闻地址）
	private class BoutiqueCourseTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Stays false on an empty response, which makes onPostExecute show the poor-network
			// toast.
			Boolean result = false;
			if (isShowLoading) {
				publishProgress(1);
			}
			try {
				// The request carries device id, user id, the OAuth token pair and a banner image
				// width of 800.
				String getCarouselUrl = "http://api.school.example/Mobile/Index/getDiscoverAction?deviceId=" + pu.getImeiNum() + "&bannerImgWidth=800&mid=" + pu.getUid() + "&oauth_token="
						+ pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret();
				String carousel_Json = new CCM_File_down_up().read_Json_NoThread(getCarouselUrl);

				if (!TextUtils.isEmpty(carousel_Json)) {
					// The response is decoded before JSON parsing; any decode or parse exception
					// falls to the catch and yields false.
					carousel_Json = Decrypt_Utils.decode("w2y0z1cx", carousel_Json);
					JSONObject jsonO = new JSONObject(carousel_Json);
					// Only code "1000" with a "data" object counts as success; it is stored under
					// "discovery_cache", the key cacheMemory reads.
					if (jsonO.getString("code").equals("1000") && jsonO.has("data")) {
						mCache.put("discovery_cache", jsonO.getJSONObject("data"));
						initData(jsonO.getJSONObject("data"));
						result = true;
					} else {
						result = false;
					}
				}
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The fragment may have left its activity by the time the task ends; then no view or
			// resource is touched.
			if (getActivity() != null) {
				// The refresh header closes whether the load succeeded or failed.
				pullRefresh.onPullDownRefreshComplete();
				if (result) {
					if (arraylist_carousel.size() != 0) {
						bannerRy.setVisibility(View.VISIBLE);
						judgeBannerLayoutTotal();
					} else {
						// A successful response without banners hides the whole carousel area.
						bannerRy.setVisibility(View.GONE);
					}
				} else {
					PublicUtils.makeToast(getActivity(), getResources().getString(R.string.net_not_good));
				}
			}
		}
	}

	/**
	 * Fills arraylist_carousel from the "banner" string, parsed as a JSON array, and newsUrl from
	 * "newsUrl". The list is cleared only when the banner string is non-empty, so a missing or
	 * empty banner keeps the previous entries. Each entry must have title, img and url; a missing
	 * key throws JSONException to the caller after earlier entries were already added.
	 */
	private void initData(JSONObject jsondata) throws JSONException {
		if (jsondata.has("banner")) {
			String jsonBanner = jsondata.getString("banner");
			if (!TextUtils.isEmpty(jsonBanner)) {
				JSONArray jsonArray = new JSONArray(jsonBanner);
				arraylist_carousel.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String title = jsonObject.getString("title");
					String img = jsonObject.getString("img");
					String url = jsonObject.getString("url");
					hashMap.put("title", title);
					hashMap.put("img", img);
					hashMap.put("url", url);
					arraylist_carousel.add(hashMap);
				}
			}
		}
		if (jsondata.has("newsUrl")) {
			newsUrl = jsondata.getString("newsUrl");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call inflates and wires the header and reads the cache; later calls reuse
		// v, so isShowLoading keeps its first value.
		if (v == null) {
			v = inflater.inflate(R.layout.activity_mypercenterlistview, container, false);

			TextView titleTV = (TextView) v.findViewById(R.id.title);
			titleTV.setText(R.string.main_find);

			ImageView leftImage = (ImageView) v.findViewById(R.id.leftImage);
			leftImage.setVisibility(View.GONE);

			LinearLayout jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);// 正在加载
			LinearLayout load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);// 加载失败
			LinearLayout no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);// 没有信息
			RelativeLayout network_set_layout = (RelativeLayout) v.findViewById(R.id.network_set_layout);// 网络设置
			jiazai_layout.setVisibility(View.GONE);

			load_fail_layout.setVisibility(View.GONE);

			no_info_layout.setVisibility(View.GONE);

			network_set_layout.setVisibility(View.GONE);

			pullRefresh = (PullToRefreshListView) v.findViewById(R.id.pullRefresh);
			pullRefresh.setVisibility(View.VISIBLE);
			mlistView = pullRefresh.getRefreshableView();
			pullRefresh.setPullRefreshEnabled(true);
			pullRefresh.setScrollLoadEnabled(false);
			pullRefresh.setPullLoadEnabled(false);
			mlistView.setVerticalScrollBarEnabled(false);
			mlistView.setDivider(null);
			mlistView.setSelector(R.color.bg_gray);

			View topView = this.getActivity().getLayoutInflater().inflate(R.layout.single_autoviewpager, null);
			// The header is added before setAdapter below, which older Android ListView versions
			// require.
			mlistView.addHeaderView(topView);

			bannerRy = (RelativeLayout) topView.findViewById(R.id.bannerRy);
			viewpager = (AutoScrollViewPager) topView.findViewById(R.id.viewpager);
			viewGroup = (LinearLayout) topView.findViewById(R.id.viewGroup);

			// Must run before the task starts below, since it sets isShowLoading and may show
			// cached banners at once.
			cacheMemory();
		}
		initListener();

		// On API 11 and later the task runs on the shared Constants.exec executor instead of the
		// default one.
		if (Constants.API_LEVEL_11) {
			new BoutiqueCourseTask().executeOnExecutor(Constants.exec);
		} else {
			new BoutiqueCourseTask().execute();
		}

		// A new adapter is set on every call, including when v is reused.
		discoveryList_Adapter = new DiscoveryList_Adapter();
		mlistView.setAdapter(discoveryList_Adapter);

		// A reused v may still sit in its previous container; adding a view that has a parent
		// throws IllegalStateException, so it is detached first.
		ViewGroup view = (ViewGroup) v.getParent();
		if (view != null) {
			view.removeView(v);
		}
		return v;
	}

	// ==============================================================
	// 设置缓存，判断loading的显示[start]
	// ==============================================================
	private void cacheMemory() {
		// Cached data lets banners and the news link appear before the network answers; a parse
		// error is only logged and isShowLoading still becomes false.
		JSONObject cacheData = mCache.getAsJSONObject("discovery_cache");
		if (cacheData != null) {
			try {
				initData(cacheData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			isShowLoading = false;
		} else {
			isShowLoading = true;
		}
		// Marks the views as ready; lazyLoad checks this flag.
		isPrepared = true;
	}

	// ==============================================================
	// 设置缓存，判断loading的显示[end]
	// ==============================================================

	// ==============================================================
	// 事件监听方法[start]
	// ==============================================================
	private void initListener() {
		// Each pull-down starts a fresh task; pull-up does nothing because pull-load was disabled
		// in onCreateView.
		pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (Constants.API_LEVEL_11) {
					new BoutiqueCourseTask().executeOnExecutor(Constants.exec);
				} else {
					new BoutiqueCourseTask().execute();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

		});
	}

	// ==============================================================
	// ==== 事件监听方法[end]
	// ==============================================================
	private class DiscoveryList_Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are reused, but the click listeners are attached again on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_discovery, null);
			}
			TextView goodCourse = (TextView) convertView.findViewById(R.id.goodCourse);
			TextView pulicCourse = (TextView) convertView.findViewById(R.id.pulicCourse);
			TextView liveCourse = (TextView) convertView.findViewById(R.id.liveCourse);
			TextView service = (TextView) convertView.findViewById(R.id.service);
			TextView poster = (TextView) convertView.findViewById(R.id.poster);
			TextView news = (TextView) convertView.findViewById(R.id.news);
			goodCourse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), GoodCourseAct.class);
					startActivity(intent);
				}
			});
			pulicCourse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent_Tiny = new Intent(getActivity(), CommonLesson_Activity.class);
					startActivity(intent_Tiny);
				}
			});
			liveCourse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 直播页面
					Intent intent = new Intent(getActivity().getApplicationContext(), LiveLesson_SeeMore_Activity.class);
					startActivity(intent);
				}
			});

			service.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), ServiceListActivity.class);
					startActivity(intent);
				}
			});

			poster.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 海报页面
					Intent intent = new Intent(getActivity(), PostersMainAct.class);
					startActivity(intent);
				}
			});

			news.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 校园新闻页面
					if (TextUtils.isEmpty(newsUrl)) {
						PublicUtils.makeToast(getActivity(), getResources().getString(R.string.no_news_now));
					} else {
						Intent intent = new Intent(getActivity(), TextView_Link_Activity.class);
						intent.putExtra("web_url", newsUrl);
						intent.putExtra("title", getResources().getString(R.string.shool_news));
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be MainBottomTabPagerActivity or this cast throws ClassCastException; its
		// handler is passed to each ImagePagerAdapter.
		MainBottomTabPagerActivity mActivity = (MainBottomTabPagerActivity) activity;
		handler = mActivity.getHandler();
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Maps the looping page index to a banner index, e.g. page 30001 with 3 banners gives
			// 1, then marks that dot black and the rest white.
			position = position % arraylist_carousel.size();
			for (int i = 0; i < imageViewpoints.length; i++) {
				imageViewpoints[position].setBackgroundResource(R.drawable.bannerblack);
				if (position != i) {
					imageViewpoints[i].setBackgroundResource(R.drawable.bannerwhite);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * Created in onCreate, refilled by initData, read by the pager adapter and the page listener.
	 */
	private ArrayList<HashMap<String, String>> arraylist_carousel;
	private AutoScrollViewPager viewpager;
	/**
	 * Rebuilt in judgeBannerLayoutTotal with one dot per banner, so its length matches
	 * arraylist_carousel after each rebuild.
	 */
	private ImageView[] imageViewpoints;
	private LinearLayout viewGroup;
	private RelativeLayout bannerRy;
	private Cache mCache;
	private Handler handler;// mainActivity主线程Handler

	private boolean isPrepared;// 标志位，标志已经初始化完成

	private boolean mHasLoadedOnce;// 标志位，true的时候为不允许加载数据，false的时候为允许加载数据

	@Override
	public void onResume() {
		// Restarts the rotation stopped in onStop; viewpager is set in onCreateView, which runs
		// before onResume.
		viewpager.startAutoScroll();
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onStop() {
		// viewpager is only assigned once onCreateView has run, hence the null check.
		if (viewpager != null) {
			viewpager.stopAutoScroll();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (viewpager != null) {
			// Stops the rotation when the fragment is destroyed.
			viewpager.stopAutoScroll();
		}

		super.onDestroy();
	}
}
