/*
 * Shows poster search results for the keyword passed in the intent, as either a staggered grid or
 * a list that share one postersBeanList through two adapters. Every fetch goes through
 * ExecuteAsyncTask, which runs GetPostersAsyncTask with the current pageSize. Refresh resets to
 * page 1 and marks the result to replace the list, while load-more advances the page and marks it
 * to append. onPostExecute merges the data, finishes the right pull indicator and shows the
 * failure layout only when nothing is loaded. The page fields are shared between the listeners and
 * the task, so their order of updates matters.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.PostersWaterPullAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.PostersBean;
import com.coder.kzxt.entity.PostersBeanResult;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.pullrefresh.stag.PullToRefreshStaggeredBase;
import com.coder.kzxt.pullrefresh.stag.PullToRefreshStaggeredGridView;
import com.coder.kzxt.pullrefresh.stag.StaggeredGridView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.List;

/***
 * 海报搜索结果
 * 
 * */
public class SearchPostersResultActivity extends FragmentActivity {

	private LinearLayout jiazai_layout, load_fail_layout;
	private ImageView leftImage, rightImage;

	private PullToRefreshStaggeredGridView pullStaggeredGridView;
	private StaggeredGridView staggeredGridView;

	private PullToRefreshListView pullList;
	private ListView list;

	// 展示方式，0 列表，1 瀑布流
	private int postersType = 1;
	private TextView title;
	private PostersWaterPullAdapter postersWaterAdapter;
	private PostersWaterPullAdapter postersWaterListAdapter;
	/**
	 * Stays true until the first task finishes, whatever its result; while true, the task shows
	 * the loading layout and records totalPage.
	 */
	private Boolean isFirstRefresh = true;

	/**
	 * Chooses in onPostExecute whether a page replaces the list (true) or is appended (false), and
	 * which pull indicator is completed.
	 */
	private Boolean isRefresh = true;
	/**
	 * pageSize is the page number sent as the page parameter, not a count; each page asks for 20
	 * items (preNum=20).
	 */
	private int pageSize = 1, totalPage = 0;
	/**
	 * Blocks a second load-more while one is running; onPostExecute clears it.
	 */
	private boolean isLoadingMore;
	/**
	 * One list instance backs both adapters, so switching display mode needs no new fetch.
	 */
	private List<PostersBean> postersBeanList = new ArrayList<PostersBean>();
	private PublicUtils pu;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	private String keyWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_posters_result);
		pu = new PublicUtils(SearchPostersResultActivity.this);

		keyWord = getIntent().getStringExtra("Search__Keyword");
		title = (TextView) findViewById(R.id.title);
		title.setText(keyWord);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		rightImage = (ImageView) findViewById(R.id.rightImage);
		// 瀑布流
		pullStaggeredGridView = (PullToRefreshStaggeredGridView) findViewById(R.id.pullStaggeredGridView);
		staggeredGridView = pullStaggeredGridView.getRefreshableView();
		// The grid only pulls from the start; its load-more comes from the scroll listener
		// instead.
		pullStaggeredGridView.setMode(PullToRefreshStaggeredBase.Mode.PULL_FROM_START);
		pullStaggeredGridView.setPullToRefreshOverScrollEnabled(false);

		// 列表海报，
		pullList = (PullToRefreshListView) findViewById(R.id.pullList);
		// The list loads more on reaching its bottom rather than by pull-up; ExecuteAsyForLoadMore
		// turns this off when no pages remain and ExecuteAsyForRefresh turns it back on.
		pullList.setPullLoadEnabled(false);
		pullList.setScrollLoadEnabled(true);
		list = pullList.getRefreshableView();
		list.setPadding(16, 0, 16, 0);
		list.setVerticalScrollBarEnabled(false);
		list.setDivider(getResources().getDrawable(R.color.bg_gray));
		list.setDividerHeight(16);

		postersWaterAdapter = new PostersWaterPullAdapter(SearchPostersResultActivity.this, null, postersBeanList);
		staggeredGridView.setAdapter(postersWaterAdapter);
		postersWaterListAdapter = new PostersWaterPullAdapter(SearchPostersResultActivity.this, null, postersBeanList);
		list.setAdapter(postersWaterListAdapter);

		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);// 加载中

		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);

		InintEvent();

		// First fetch, with pageSize 1 and isRefresh true, so it fills the empty list.
		ExecuteAsyncTask();
	}

	protected void lazyLoad() {
		ExecuteAsyncTask();
	}

	// 按钮点击事件
	private void InintEvent() {
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mode chosen here is what setNetFailGone later restores after a failure.
				if (postersType == 1) {
					postersType = 0;
					pullStaggeredGridView.setVisibility(View.INVISIBLE);
					pullList.setVisibility(View.VISIBLE);
				} else if (postersType == 0) {
					postersType = 1;
					pullStaggeredGridView.setVisibility(View.VISIBLE);
					pullList.setVisibility(View.INVISIBLE);
				}
			}
		});

		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picks which system settings screen to open from the network prompt.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries with the current page state after hiding the failure views.
				setNetFailGone();
				ExecuteAsyncTask();
			}
		});

		// 以下两个事件是瀑布流
		pullStaggeredGridView.setOnRefreshListener(new PullToRefreshStaggeredBase.OnRefreshListener<StaggeredGridView>() {

			@Override
			public void onRefresh(PullToRefreshStaggeredBase<StaggeredGridView> refreshView) {
				postersWaterAdapter.notifyDataSetChanged();
				ExecuteAsyForRefresh();
			}
		});

		pullStaggeredGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 滚动到达底部
					if (staggeredGridView.getLastVisiblePosition() == (staggeredGridView.getCount() - 1)) {
						ExecuteAsyForLoadMore();
					}

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// 以下两个事件是列表海报剂的
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				ExecuteAsyForRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ExecuteAsyForLoadMore();
			}
		});
	}

	private void ExecuteAsyForRefresh() {
		// Back to page 1, re-enabling scroll loading that may have been switched off at the last
		// page.
		pageSize = 1;
		isRefresh = true;
		pullList.setScrollLoadEnabled(true);
		ExecuteAsyncTask();
	}

	private void ExecuteAsyForLoadMore() {
		if (isLoadingMore) {
			return;
		}
		// With totalPage 3, calls move pageSize 1→2→3; the next call finds 3 < 3 false and
		// disables scroll loading. While totalPage is still 0, this branch is never taken.
		if (pageSize < totalPage) {
			isLoadingMore = true;
			pageSize++;
			isRefresh = false;
			ExecuteAsyncTask();
		} else {
			pullList.setScrollLoadEnabled(false);
		}
	}

	private void ExecuteAsyncTask() {
		// The task takes no parameters; it reads pageSize and keyWord from the activity when it
		// runs.
		new GetPostersAsyncTask().executeOnExecutor(Constants.exec, new String[0]);
	}

	private class GetPostersAsyncTask extends AsyncTask<String, Integer, Boolean> {
		PostersBeanResult postersResult;
		BaseResult beanResult;

		public GetPostersAsyncTask() {
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... params) {
			// Views can't be touched from the background thread, so the loading layout is shown
			// through onProgressUpdate.
			if (isFirstRefresh) {
				publishProgress(1);
			}

			CCM_File_down_up f = new CCM_File_down_up();
			// The request carries the user's id and tokens, the device id, the page number and the
			// URL-encoded keyword.
			String jsonStrDes = f.read_Json_NoThread("https://api.example/Mobile/Index/getPosterListAction?&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
					+ "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum() + "&cid=0&page=" + pageSize + "&preNum=20&keyword=" + java.net.URLEncoder.encode(keyWord, java.nio.charset.StandardCharsets.UTF_8));

			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Only code 1000 counts as success; any other code makes onPostExecute take the
			// failure path.
			if (beanResult.getCode() == 1000) {
				postersResult = (PostersBeanResult) PublicUtils.JsonToBean(beanResult.getAllMsg(), PostersBeanResult.class);
				if (isFirstRefresh) {
					// The page count is taken from the first response only; later refreshes keep
					// it.
					totalPage = postersResult.getTotalPage();
				}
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
			if (SearchPostersResultActivity.this == null) {
				return;
			}
			isLoadingMore = false;
			isFirstRefresh = false;
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				// A refresh clears old results before adding page 1, so pages are not duplicated.
				if (isRefresh) {
					postersBeanList.clear();
				}
				postersBeanList.addAll(postersResult.getData().getList());
				postersWaterAdapter.notifyDataSetChanged();
				postersWaterListAdapter.notifyDataSetChanged();
				if (isRefresh) {
					pullList.onPullDownRefreshComplete();
					pullStaggeredGridView.onRefreshComplete();
				} else {
					pullList.onPullUpRefreshComplete();

				}

				setNetFailGone();
			} else {
				if (isRefresh) {
					pullList.onPullDownRefreshComplete();
					pullStaggeredGridView.onRefreshComplete();
				} else {
					// Undoes the increment from ExecuteAsyForLoadMore so that the next load-more
					// asks for the same page again.
					pageSize--;
					pullList.onPullUpRefreshComplete();
				}
				// Existing results stay on screen; the failure layout appears only when nothing
				// has been loaded.
				if (postersWaterAdapter.getCount() == 0) {
					setNetFailVisible();
				}
				// Shows the server's message when the network is up, otherwise the no-network
				// text.
				if (NetworkUtil.isNetworkAvailable(SearchPostersResultActivity.this)) {
					Toast.makeText(SearchPostersResultActivity.this, beanResult.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SearchPostersResultActivity.this, getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Restores only the view for the current mode; the other keeps its visibility.
	 */
	private void setNetFailGone() {
		if (postersType == 0) {
			pullList.setVisibility(View.VISIBLE);
		} else {
			pullStaggeredGridView.setVisibility(View.VISIBLE);
		}
		load_fail_layout.setVisibility(View.GONE);
		network_set_layout.setVisibility(View.GONE);
	}

	/**
	 * The shortcut to network settings is offered only when there is no connection.
	 */
	private void setNetFailVisible() {
		pullStaggeredGridView.setVisibility(View.GONE);
		pullList.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
		if (NetworkUtil.isNetworkAvailable(SearchPostersResultActivity.this) == false) {
			network_set_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// StatService pause and resume are paired across onPause and onResume for usage
		// statistics.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
