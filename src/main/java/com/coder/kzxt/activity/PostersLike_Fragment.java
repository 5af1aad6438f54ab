/*
 * Shows the user's liked posters in a pull-to-refresh staggered grid, loading them page by page
 * from the server on a background task. The first load starts lazily when the fragment becomes
 * visible; pulling down reloads page 1, and scrolling to the bottom fetches the next page. Each
 * task reads the shared paging fields (pageSize, isRefresh) when it runs and writes totalPage from
 * the response. onPostExecute then replaces or appends to the list the adapter shows. Loading,
 * empty, failure and network-settings layouts are switched on the UI thread, and the host activity
 * is notified through its Handler.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.PostersWaterPullAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.PostersBean;
import com.coder.kzxt.entity.PostersBeanResult;
import com.coder.kzxt.pullrefresh.stag.PullToRefreshStaggeredBase;
import com.coder.kzxt.pullrefresh.stag.PullToRefreshStaggeredBase.OnRefreshListener;
import com.coder.kzxt.pullrefresh.stag.PullToRefreshStaggeredGridView;
import com.coder.kzxt.pullrefresh.stag.StaggeredGridView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.List;

public class PostersLike_Fragment extends BaseFragment {
	private View v;

	private PullToRefreshStaggeredGridView pullStaggeredGridView;
	private StaggeredGridView staggeredGridView;// 瀑布流控件
	private PostersWaterPullAdapter postersWaterAdapter;// 适配器
	private Handler handler;// 宿主Activity的Handler

	private LinearLayout jiazai_layout;// 加载页面
	private LinearLayout no_info_layout;// 无信息页面
	private LinearLayout load_fail_layout;// 加载失败页面
	private RelativeLayout network_set_layout;// 网络设置
	private Button load_fail_button;

	private PublicUtils pu;
	/**
	 * Chooses how a successful result is merged: true clears the list before adding page data and
	 * rebinds the adapter, false appends.
	 */
	private Boolean isRefresh = true;// 默认是刷新
	/**
	 * Page number sent as the page parameter; each request asks for 20 items.
	 */
	private int pageSize = 1;// 默认加载第一页数据
	/**
	 * Updated from every successful response; load-more runs only while pageSize is below it.
	 */
	private int totalPage = 0;// 默认总页数为0
	private List<PostersBean> postersBeanList = new ArrayList<PostersBean>();// 申明集合
	private View footerView;// 底部加载更多页面
	/**
	 * Set once the first task has been started, so lazyLoad does not start another.
	 */
	private boolean isPrepared;// 是否已开始首次加载
	private boolean mHasLoadedOnce;// 是否已加载过一次
	/**
	 * Stays true until the first success, so each task before then shows the loading layout.
	 */
	private boolean isShowLoadingDialog = true;
	/**
	 * Blocks overlapping load-more requests; cleared in onPostExecute whatever the outcome.
	 */
	private boolean isLoadingMore;// 是否正在加载更多

	/**
	 * ==========================================================================
	 * ========================== 系统回调 Start
	 * ==========================================================================
	 * ========================
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// PublicUtils is built from getActivity(), which is already attached by the time onCreate
		// runs.
		initConfiguration();// 初始化配置项目
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化配置
	 */
	private void initConfiguration() {

		pu = new PublicUtils(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept across onCreateView calls, so the list, adapter and footer
		// survive; listeners are set again each time.
		if (v == null) {
			v = inflater.inflate(R.layout.myposters_framgment, container, false);
			initView();
		}
		initListener();

		// A cached view may still belong to its previous container; returning it while it has a
		// parent would make the framework throw when adding it.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		// 实例化控件
		pullStaggeredGridView = (PullToRefreshStaggeredGridView) v.findViewById(R.id.pullStaggeredGridView);

		// 瀑布流控件
		staggeredGridView = pullStaggeredGridView.getRefreshableView();
		// Only pull-down refresh is enabled; loading more is driven by the scroll listener.
		pullStaggeredGridView.setMode(PullToRefreshStaggeredBase.Mode.PULL_FROM_START);
		pullStaggeredGridView.setPullToRefreshOverScrollEnabled(false);

		// 状态界面
		jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
		no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
		load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
		network_set_layout = (RelativeLayout) v.findViewById(R.id.network_set_layout);
		// 加载失败点击事件
		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);

		// 初始化加载更多布局
		footerView = View.inflate(getActivity(), R.layout.pull_to_load_footer, null);
		// 刚开始加载时加载更多布局隐藏
		footerView.setVisibility(View.GONE);
		// 添加加载更多布局
		staggeredGridView.addFooterView(footerView);
		// 初始化适配器
		postersWaterAdapter = new PostersWaterPullAdapter(getActivity(), this, postersBeanList);
		// The adapter holds postersBeanList itself, so changes to that list appear after
		// notifyDataSetChanged.
		staggeredGridView.setAdapter(postersWaterAdapter);
	}

	/**
	 * 点击及上拉加载更多监听初始化
	 */
	private void initListener() {

		// 监听滚动事件
		pullStaggeredGridView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {

				case OnScrollListener.SCROLL_STATE_IDLE:
					// 判断当滑动到底部时
					if (staggeredGridView.getLastVisiblePosition() == staggeredGridView.getCount() - 1) {
						// Runs only when scrolling stops with the last position of the grid
						// visible; ExecuteAsyForLoadMore then decides whether a page remains.
						ExecuteAsyForLoadMore();
					}
					break;

				default:
					break;

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		pullStaggeredGridView.setOnRefreshListener(new OnRefreshListener<StaggeredGridView>() {

			@Override
			public void onRefresh(PullToRefreshStaggeredBase<StaggeredGridView> refreshView) {
				/* 刷新代码 */
				postersWaterAdapter.notifyDataSetChanged();
				// Refresh goes back to page 1 and replaces the current list.
				ExecuteAsyForRefresh();
			}
		});

		// 加载失败按钮
		load_fail_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				load_fail_layout.setVisibility(View.GONE);

				// Retry reuses the current pageSize and isRefresh, so it repeats the request that
				// failed.
				new PostersAsyncTask().executeOnExecutor(Constants.exec);

			}
		});

		// 网络设置
		network_set_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// The Constants flag picks the general settings screen; otherwise the wireless
				// settings screen opens.
				if (Constants.API_LEVEL_11) {

					startActivity(new Intent(Settings.ACTION_SETTINGS));

				} else {

					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));

				}
			}
		});
	}

	/**
	 * 懒加载
	 */
	@Override
	protected void lazyLoad() {

		// Skips loading if a load was already started or the fragment is not visible.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}

		if (Constants.API_LEVEL_11) {

			new PostersAsyncTask().executeOnExecutor(Constants.exec);

		} else {

			new PostersAsyncTask().execute();

		}

		// Set after the task starts, so later visibility changes do not trigger a second initial
		// load.
		isPrepared = true;

	}

	/**
	 * ==========================================================================
	 * ========================== Current_Fragment Start
	 * ==========================================================================
	 * ========================
	 */

	/**
	 * 执行异步请求数据（下拉刷新）
	 */
	private void ExecuteAsyForRefresh() {

		// The footer is removed once the last page arrives; it is added back so a refreshed list
		// can page again.
		if (staggeredGridView.getFooterViewsCount() < 1) {
			// 重新添加加载更多布局
			staggeredGridView.addFooterView(footerView);
		}
		pageSize = 1;
		isRefresh = true;
		ExecuteAsyncTask();

	}

	/**
	 * 执行异步请求数据（加载更多）
	 */
	private void ExecuteAsyForLoadMore() {
		// For example, pageSize 2 and totalPage 3 requests page 3; at pageSize 3 nothing happens
		// until a refresh resets it.
		if (!isLoadingMore && pageSize < totalPage) {
			isLoadingMore = true;
			pageSize++;
			isRefresh = false;
			ExecuteAsyncTask();
		}
	}

	/**
	 * 执行异步方法
	 */
	private void ExecuteAsyncTask() {
		new PostersAsyncTask().executeOnExecutor(Constants.exec);
	}

	/**
	 * 网络请求成功
	 */
	private void netRequestSuccessful() {

		pullStaggeredGridView.setVisibility(View.VISIBLE);
		no_info_layout.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.GONE);
		network_set_layout.setVisibility(View.GONE);

	}

	/**
	 * 网络请求失败
	 */
	private void netRequestFail() {

		pullStaggeredGridView.setVisibility(View.GONE);
		no_info_layout.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
		if (!NetworkUtil.isNetworkAvailable(getActivity())) {
			// 网络设置
			network_set_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 异步查询喜欢的海报数据
	 */
	private class PostersAsyncTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Written in doInBackground and read in onPostExecute on the UI thread.
		 */
		BaseResult beanResult;
		PostersBeanResult postersBeanResult;

		/**
		 * 服务器数据（子线程）
		 */
		@Override
		@SuppressLint("NewApi")
		protected Boolean doInBackground(String... params) {

			// Progress value 1 makes onProgressUpdate show the loading layout on the UI thread.
			if (isShowLoadingDialog) {
				publishProgress(1);
			}

			CCM_File_down_up cfd = new CCM_File_down_up();

			String jsonStrDes = cfd
					.read_Json_NoThread("http://api.example/Mobile/Index/getMyLikePosterListAction?&mid=" + pu.getUid() + "&oauth_token="
							+ pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId="
							+ pu.getImeiNum() + "&page=" + pageSize + "&preNum=20");

			beanResult = PublicUtils.getJsonString(jsonStrDes);

			// Only this code fills postersBeanResult; codes 2004 and 2001 also return true but
			// leave it null, so onPostExecute takes the success path without touching the list.
			if (beanResult.getCode() == 1000) {

				postersBeanResult = (PostersBeanResult) PublicUtils
						.JsonToBean(beanResult.getAllMsg(), PostersBeanResult.class);
				totalPage = postersBeanResult.getTotalPage();

				return true;

			} else if (beanResult.getCode() == 2004) {// 帐号重复登陆

				publishProgress(2);
				return true;

			} else if (beanResult.getCode() == 2001) {// 被判定非法用户

				publishProgress(3);
				return true;
			} else {

				return false;
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);

			// Values 2 and 3 both clear the stored user info and send message 9 to the host,
			// differing only in the toast text.
			if (values[0] == 1) {// 加载

				jiazai_layout.setVisibility(View.VISIBLE);

			} else if (values[0] == 2) {// 帐号重复登陆

				pu.clearUserInfo();

				handler.sendEmptyMessage(9);
				Toast.makeText(getActivity(), getResources().getString(R.string.repeat_login_more), Toast.LENGTH_LONG)
						.show();

			} else if (values[0] == 3) {// 帐号被非法判定

				pu.clearUserInfo();

				handler.sendEmptyMessage(9);
				Toast.makeText(getActivity(), getResources().getString(R.string.repeat_login), Toast.LENGTH_LONG)
						.show();

			}

		}

		/**
		 * 界面上进行相关操作（主线程）
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Cleared before the activity check, so a detached fragment still allows a later
			// load-more.
			isLoadingMore = false;

			// If the fragment is no longer attached, no view is touched.
			if (getActivity() != null) {

				// 加载等待页面隐藏
				jiazai_layout.setVisibility(View.GONE);
				// 加载更多布局显示
				footerView.setVisibility(View.VISIBLE);

				if (result) {
					if (postersBeanResult != null) {
						if (isRefresh) {
							postersBeanList.clear();
						}
						// On a refresh the list was just cleared, so it holds page 1 only; on load
						// more the page is appended after the earlier items.
						postersBeanList.addAll(postersBeanResult.getData().getList());
					}
					// 通知宿主Activity
					handler.sendEmptyMessage(10);

					// 修改等待框显示状态
					isShowLoadingDialog = false;
					// 网络请求成功
					netRequestSuccessful();

					// An empty list after success hides the footer and shows the no-information
					// page instead.
					if (postersBeanList.size() == 0) {

						// 当前页无数据时
						footerView.setVisibility(View.GONE);
						// 显示无信息页面
						no_info_layout.setVisibility(View.VISIBLE);

					}

					// 通知刷新结束
					pullStaggeredGridView.onRefreshComplete();
					// 通知界面刷新
					postersWaterAdapter.notifyDataSetChanged();

					// 刷新
					if (isRefresh) {
						// On a refresh a new adapter is bound over the same list, which also
						// resets the grid's scroll position.
						postersWaterAdapter = new PostersWaterPullAdapter(getActivity(), PostersLike_Fragment.this,
								postersBeanList);
						staggeredGridView.setAdapter(postersWaterAdapter);
					}
					// 加载更多
					else {
						postersWaterAdapter.notifyDataSetChanged();
					}

					// 判断当当前获取页数=总页数时 移除底部加载更多页面
					if (totalPage == pageSize) {
						staggeredGridView.removeFooterView(footerView);
					}

				} else {

					// A failed load-more rolls the page back, so the next scroll to the bottom
					// asks for the same page again.
					if (!isRefresh) {
						pageSize--;
					}
					// 通知刷新结束
					pullStaggeredGridView.onRefreshComplete();

					// 出现错误且无数据时，显示加载失败界面
					if (postersWaterAdapter.getCount() == 0) {

						netRequestFail();
					}

					// With a connection the server's message is shown; without one, a generic
					// offline message.
					if (NetworkUtil.isNetworkAvailable(getActivity())) {
						Toast.makeText(getActivity(), beanResult.getMsg(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
					}

				}
			}
		}

	}

	/**
	 * 绑定Activity
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// The host must be My_Posters_Activity; its Handler receives the messages sent after loads
		// and logouts.
		My_Posters_Activity mActivity = (My_Posters_Activity) activity;

		handler = mActivity.getHandler();

	}

	/**
	 * ==========================================================================
	 * ========================== onPause，onResume Start
	 * ==========================================================================
	 * ========================
	 */

	/**
	 * 生命周期停止
	 */
	@Override
	public void onPause() {

		// Statistics pause and resume are reported alongside the fragment lifecycle.
		StatService.onPause(this);

		super.onPause();

	}

	/**
	 * 生命周期运行
	 */
	@Override
	public void onResume() {

		StatService.onResume(this);

		super.onResume();

	}

	/**
	 * ==========================================================================
	 * ========================== 接收传送值 Start
	 * ==========================================================================
	 * ========================
	 */

	/**
	 * 处理发送过来的intent
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result 4 reloads from page 1; result 5 replaces the single item at the returned position
		// with the returned bean, and position falls back to 0 when the extra is missing.
		if ((requestCode == 4) && (resultCode == 4)) {// 刷新

			ExecuteAsyForRefresh();

		} else if ((requestCode == 4) && (resultCode == 5)) {// 更改状态

			int position = data.getIntExtra("position", 0);
			PostersBean bean = (PostersBean) data.getSerializableExtra("bean");

			postersWaterAdapter.setIteam(position, bean);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
