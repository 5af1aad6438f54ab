/*
 * Shows a paged list of services fetched from a remote endpoint, switchable through a drop-down
 * under the title between local-campus services and all services. onCreate binds the views, builds
 * the title choices and the list adapter, starts the first request, then wires the listeners.
 * Every load goes through getServiceList, which runs getServiceListAsyncTask. That task reads the
 * shared fields pageSize and isCenter to build its query, then on the UI thread either replaces
 * the list (page 1) or appends to it, and refreshes whichever adapter matches the selected title
 * entry. Failures show a retry layout, plus a network-settings shortcut when offline.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.ServiceLocalSchoolAdapter;
import com.coder.kzxt.adapter.ServicePublicCourseAdapter;
import com.coder.kzxt.adapter.TitleChooseVarietyAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.BaseString;
import com.coder.kzxt.entity.ServiceListBean;
import com.coder.kzxt.entity.ServiceListResult;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.AnimationUtil;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务列表
 */
public class ServiceListActivity extends Activity {
	private TextView title;
	/**
	 * Holds the 1-based page number that is requested next, not a size: pull-up adds one, while
	 * pull-down, retry and a title switch reset it to 1.
	 */
	private int pageSize = 1;// 页码
	private ImageView leftImage;
	/**
	 * When true, the task publishes progress so jiazai_layout is shown. onPostExecute sets it back
	 * to false, so pull-to-refresh and paging run without that layout.
	 */
	private Boolean isShowLoadingDialog;// 布尔值，当进入该页面或者切换标签的时候就为true,其余的时候为false
	private PullToRefreshListView pullRefresh;
	private ListView mlistView;

	private LinearLayout jiazai_layout, load_fail_layout, no_info_layout;// 进门后的加载Layout；加载失败的点击重新加载Layout;没有数据的时候显示的Layout
	private RelativeLayout network_set_layout;
	/**
	 * Both adapters are built over this same list, so the clear and append in onPostExecute feed
	 * whichever adapter is on screen.
	 */
	private List<ServiceListBean> dataList;
	/**
	 * Set only from a successful response and compared with pageSize in onPullUpToRefresh to
	 * decide whether another page exists.
	 */
	private int totalPage;
	private PublicUtils pu;
	private View title_selectLay, listview_bg;
	private ListView titleListView;
	private TitleChooseVarietyAdapter titleChooseAdapter;
	private ServiceLocalSchoolAdapter serviceLocalSchoolAdapter;
	private ServicePublicCourseAdapter servicePublicCourseAdapter;
	private Button load_fail_button;
	/**
	 * Sent as the publicCourse query parameter and passed to the detail page. It starts at "1" to
	 * match title position 1 and the public-course adapter set in initInfo.
	 */
	private String isCenter="1"; //0代表本地校区的服务，1代表全部服务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypercenterlistview);
		initView();
		initInfo();
		initListener();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		ImageView title_arrow = (ImageView) findViewById(R.id.title_arrow);
		title_arrow.setVisibility(View.VISIBLE);
		title_selectLay = (View) findViewById(R.id.title_selectLay);
		listview_bg = (View) findViewById(R.id.listview_bg);
		titleListView = (ListView) findViewById(R.id.listview);
		// 初始化上拉下拉刷新控件，以及listview
		pullRefresh = (PullToRefreshListView) findViewById(R.id.pullRefresh);
		mlistView = pullRefresh.getRefreshableView();
		mlistView.setSelector(R.color.transparent);
		pullRefresh.setPullRefreshEnabled(true);
		// Loading more is tied to scrolling, not to pulling up; scroll loading is switched off
		// elsewhere once the last page has been reached.
		pullRefresh.setScrollLoadEnabled(true);
		pullRefresh.setPullLoadEnabled(false);
		mlistView.setVerticalScrollBarEnabled(false);
		// 初始化失败页面等页面的
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
	}

	private void initInfo() {
		pu = new PublicUtils(this);
		isShowLoadingDialog = true;
		// 初始化标题选择列表和title
		List<BaseString> titleChooseStrings = new ArrayList<BaseString>();
		BaseString rang1 = new BaseString(getResources().getString(R.string.self_service));
		BaseString rang2 = new BaseString(getResources().getString(R.string.all_service));
		titleChooseStrings.add(rang1);
		titleChooseStrings.add(rang2);
		titleChooseAdapter = new TitleChooseVarietyAdapter(ServiceListActivity.this, titleChooseStrings);
		// Position 1 is selected initially so that the title text, isCenter "1" and the
		// public-course adapter below agree; changing one of them alone would show one kind of
		// service under the other's adapter.
		titleChooseAdapter.setSelectPosition(1);
		title.setText(titleChooseAdapter.getSelectString());
		titleListView.setAdapter(titleChooseAdapter);
		dataList = new ArrayList<ServiceListBean>();
		servicePublicCourseAdapter = new ServicePublicCourseAdapter(ServiceListActivity.this, dataList);
		mlistView.setAdapter(servicePublicCourseAdapter);
		getServiceList();
	}

	/**
	 * Constants.API_LEVEL_11 selects executeOnExecutor with the shared Constants.exec; otherwise
	 * the task uses plain execute.
	 */
	private void getServiceList() {
		if (Constants.API_LEVEL_11) {
			new getServiceListAsyncTask().executeOnExecutor(Constants.exec, new String[0]);
		} else {
			new getServiceListAsyncTask().execute(new String[0]);
		}
	}

	private void initListener() {
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(1);
				finish();
			}
		});

		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the first-load layout is visible, opening the chooser is refused with a
				// toast, so a switch cannot start in the middle of a load.
				if (jiazai_layout.getVisibility() == View.VISIBLE) {
					PublicUtils.makeToast(ServiceListActivity.this, getResources().getString(R.string.loading));
				} else {
					AnimationUtil.JudgeTypeView(ServiceListActivity.this, title_selectLay);
				}
			}
		});
		listview_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtil.SetTypeViewGone(ServiceListActivity.this, title_selectLay);
			}
		});
		network_set_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the general settings screen or the wireless settings screen, depending on
				// the same API flag.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		titleListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hides the status layouts, resets to page 1 and reloads. The old items stay in
				// dataList until a successful response clears it.
				no_info_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				titleChooseAdapter.setSelectPosition(position);
				titleChooseAdapter.notifyDataSetChanged();
				title.setText(titleChooseAdapter.getSelectString());
				isShowLoadingDialog = true;
				pageSize = 1;
				// Position 0 maps to isCenter "0" with the local-school adapter, and position 1 to
				// "1" with the public-course adapter. onPostExecute picks the adapter to notify
				// from the same selected position.
				if (position == 0) { //选中的是本地校区的服务
					isCenter="0";
					serviceLocalSchoolAdapter = new ServiceLocalSchoolAdapter(ServiceListActivity.this, dataList);
					mlistView.setAdapter(serviceLocalSchoolAdapter);
				} else if (position == 1) {
					isCenter="1";
					servicePublicCourseAdapter = new ServicePublicCourseAdapter(ServiceListActivity.this, dataList);
					mlistView.setAdapter(servicePublicCourseAdapter);
				}
				getServiceList();
				AnimationUtil.SetTypeViewGone(ServiceListActivity.this, title_selectLay);
			}
		});
		mlistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped bean and the current isCenter value are passed to the detail page,
				// which receives them under the keys "Bean" and "publicCourse".
				ServiceListBean bean = dataList.get(position);
				Intent intent = new Intent(ServiceListActivity.this, ServiceDetailActivity.class);
				intent.putExtra("publicCourse", isCenter);
				intent.putExtra("Bean", bean);
				ServiceListActivity.this.startActivity(intent);
			}
		});

		// 加载失败重新加载
		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				no_info_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				// Retry restarts from page 1, so a success clears the list instead of appending to
				// it.
				pageSize = 1;
				getServiceList();
			}
		});
		// 下拉刷新上拉加载的设置
		pullRefresh.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageSize = 1;
				getServiceList();
				// Turns scroll loading back on, since it may have been disabled when the last page
				// was reached.
				pullRefresh.setScrollLoadEnabled(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// For example, with totalPage 3 and pageSize 2, page 3 is requested. With pageSize
				// 3, no request is made and scroll loading is turned off.
				if (totalPage > pageSize) {
					pageSize += 1;
					getServiceList();
				} else {
					pullRefresh.setScrollLoadEnabled(false);
				}
			}
		});
	}

	/**
	 * 请求服务列表
	 */
	private class getServiceListAsyncTask extends AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;
		ServiceListResult postersResult;

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... params) {
			if (isShowLoadingDialog)
				publishProgress(1);
			// The query carries the user credentials from PublicUtils, the current page,
			// preNum=20, type=0 and isCenter as publicCourse.
			String tempUrl = "https://service.example/Mobile/Index/getServiceListAction?&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum() + "&page=" + pageSize + "&preNum=20&type=0&publicCourse="+isCenter;
			String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(tempUrl);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Only code 1000 counts as success. Any other code returns false, and onPostExecute
			// shows beanResult's message as a toast.
			if (beanResult.getCode() == 1000) {
				// 解析服务列表的类
				Log.d("Msz", isCenter+": "+beanResult.getAllMsg());
				postersResult = (ServiceListResult) PublicUtils.JsonToBean(beanResult.getAllMsg(), ServiceListResult.class);
				totalPage = postersResult.getTotalPages();
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			jiazai_layout.setVisibility(View.GONE);
			isShowLoadingDialog = false;
			if (result) {
				setNetFailGone();
				// Page 1 clears the list before adding, so a refresh or a title switch replaces
				// the contents, while later pages append. For example, page 2 adds its items after
				// those of page 1.
				if (pageSize == 1) {
					dataList.clear();
					pullRefresh.onPullDownRefreshComplete();
				} else
					pullRefresh.onPullUpRefreshComplete();
				dataList.addAll(postersResult.getData());
				// The adapter to notify follows the title selection, since each selection installs
				// its own adapter on mlistView.
				if (titleChooseAdapter.getSelectPosition() == 0) {
					serviceLocalSchoolAdapter.notifyDataSetChanged();
					if (serviceLocalSchoolAdapter.getCount() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
					}
				} else {
					servicePublicCourseAdapter.notifyDataSetChanged();
					if (servicePublicCourseAdapter.getCount() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
					}
				}
				// With a single page there is nothing more to load, so scrolling to the end
				// triggers no further request.
				if (totalPage == 1) {
					pullRefresh.setScrollLoadEnabled(false);
				}
			} else {
				// Shows the failure layout when the local-school adapter does not exist yet, when
				// it is empty, or when the network is unavailable.
				if (serviceLocalSchoolAdapter == null || serviceLocalSchoolAdapter.getCount() == 0 || !NetworkUtil.isNetworkAvailable(ServiceListActivity.this))
					setNetFailVisible();
				PublicUtils.makeToast(ServiceListActivity.this, beanResult.getMsg());
				// A failed later page rolls pageSize back, so the next scroll asks for the same
				// page again. For example, if page 3 fails, pageSize returns to 2, and the next
				// pull-up requests 3 again.
				if (pageSize == 1)
					pullRefresh.onPullDownRefreshComplete();
				else {
					pageSize -= 1;
					pullRefresh.onPullUpRefreshComplete();
				}
			}
		}
	}

	// 加载成功后显示列表，隐藏加载失败页和网络设置页
	private void setNetFailGone() {
		pullRefresh.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
		network_set_layout.setVisibility(View.GONE);
	}

	// 显示加载失败页，没有网络的时候同时显示网络设置页
	private void setNetFailVisible() {
		// The network-settings layout is added only when the device reports no network, so a
		// server-side error shows just the retry layout.
		jiazai_layout.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
		if (!NetworkUtil.isNetworkAvailable(ServiceListActivity.this))
			network_set_layout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService records the page as shown here and is paired with the call in onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
