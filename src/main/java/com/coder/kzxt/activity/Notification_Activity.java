/*
 * Shows the user's notifications as a paged, pull-to-refresh list fetched from a server. A
 * background task builds a request URL from the stored user id, tokens and device id, parses the
 * JSON reply, and hands the new page to the UI thread, which merges it into the list backing the
 * adapter. The task's mode string decides whether the full-screen loading view appears and whether
 * the list is replaced or appended to. The shared page and totalpage counters decide when more
 * pages can be loaded, and a title-bar menu marks all notices read or opens notification settings.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.NotifiAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.NoticeBean;
import com.coder.kzxt.entity.NoticeResult;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomListDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class Notification_Activity extends Activity {

	private PullToRefreshListView pullToRefreshView;
	/**
	 * Page most recently requested; it starts at 1 and is compared with totalpage after each
	 * successful load to decide whether load-more stays enabled.
	 */
	private int page = 1;
	private Context context;
	private int totalpage;
	private PublicUtils pu;
	private NotifiAdapter adapter;
	private ImageView leftImage;
	private TextView title;
	private LinearLayout jiazai_layout;
	/**
	 * Backing list handed to the adapter; the activity changes it in place and then calls
	 * notifyDataSetChanged, so it must not be reassigned.
	 */
	private ArrayList<NoticeBean> notificatlist;
	/**
	 * Holds only the page most recently parsed by the background task, which onPostExecute then
	 * copies into notificatlist.
	 */
	private ArrayList<NoticeBean> datalist;
	private TextView rightText;
	private BaseResult beanResult;
	private ListView myListView;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	private LinearLayout no_info_layout;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_activity);
		context = this;
		pu = new PublicUtils(Notification_Activity.this);
		notificatlist = new ArrayList<NoticeBean>();
		datalist = new ArrayList<NoticeBean>();
		// The task is started before the views are looked up; this works because its progress and
		// result callbacks are posted to the main thread and so run only after onCreate returns.
		startAsyncTask();
		initView();
		initListener();
	}

	public void startAsyncTask() {
		new NotificatAsyncTask("0").executeOnExecutor(Constants.exec,
				String.valueOf(1));
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		title.setText(getResources().getString(R.string.notification));
		rightText.setText(getResources().getString(
				R.string.p2refresh_end_load_more));
		leftImage = (ImageView) findViewById(R.id.leftImage);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.notifi_pulltoRefreshView);
		pullToRefreshView.setPullLoadEnabled(false);
		pullToRefreshView.setScrollLoadEnabled(true);
		myListView = pullToRefreshView.getRefreshableView();
		myListView.setDivider(getResources().getDrawable(R.color.gray_line));
		myListView.setDividerHeight(1);
		myListView.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		myListView.setSelector(R.color.transparent);
		adapter = new NotifiAdapter(Notification_Activity.this, notificatlist);
		myListView.setAdapter(adapter);
	}

	private void initListener() {
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 3 is returned to the caller both here and on the back key.
				setResult(3);
				finish();
			}
		});
		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down always restarts from page 1; mode "2" makes the task replace
						// the list instead of appending to it.
						page = 1;
						if (Constants.API_LEVEL_11) {
							new NotificatAsyncTask("2").executeOnExecutor(
									Constants.exec, String.valueOf(1));
						} else {
							new NotificatAsyncTask("2")
									.execute(String.valueOf(1));
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page counter is raised before the request, so after loading pages 1
						// and 2 of 3, this asks for page 3 and onPostExecute then sees page ==
						// totalpage and disables load-more.
						page++;
						if (Constants.API_LEVEL_11) {
							new NotificatAsyncTask("1").executeOnExecutor(
									Constants.exec, String.valueOf(page));
						} else {
							new NotificatAsyncTask("1").execute(String
									.valueOf(page));
						}
						adapter.notifyDataSetChanged();
					}
				});
		pullToRefreshView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (myListView.getLastVisiblePosition() == myListView
							.getCount() - 1) {
					}
					if (myListView.getFirstVisiblePosition() == 0) {
					}
					break;
				default:
					break;
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull-down refresh is enabled only while the list is scrolled to its very top, so
				// a downward drag in the middle of the list scrolls rather than refreshes.
				int scrollY = PublicUtils.getScrollY(myListView);
				if (scrollY == 0) {
					pullToRefreshView.setPullRefreshEnabled(true);
				} else {
					pullToRefreshView.setPullRefreshEnabled(false);
				}
				// When every item already fits on screen there is nothing left to scroll to, so
				// the load-more footer is switched off.
				if (totalItemCount <= visibleItemCount) {
					pullToRefreshView.setHasMoreData(false);
				}
			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CustomListDialog dialog = new CustomListDialog(context);
				dialog.addData(
						getResources().getString(R.string.all_marked_readed),
						getResources().getString(R.string.notification_item),
						getResources().getString(R.string.cancel));
				dialog.show();
				dialog.getListView().setOnItemClickListener(
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Menu positions follow the order of the addData call: 0 marks all
								// read, 1 opens settings, 2 cancels.
								if (position == 1) {
									Intent intent = new Intent(
											Notification_Activity.this,
											NotificatSettingActivity.class);
									startActivity(intent);
								} else if (position == 2) {
									dialog.cancel();
								} else if (position == 0) {
									String URL = "http://app.example/Mobile/Index/reportNoticeficationStatusAction?mid="
											+ String.valueOf(pu.getUid())
											+ "&oauth_token="
											+ pu.getOauth_token()
											+ "&oauth_token_secret="
											+ pu.getOauth_token_secret()
											+ "&deviceId="
											+ pu.getImeiNum()
											+ "&platform=android";
									// The adapter and the stored notice count are updated before
									// the POST is sent, so the screen shows everything as read
									// whatever the server later replies.
									adapter.onChangeed(1);
									pu.setNoticeNum("0");
									AsyncHttpClient client = new AsyncHttpClient();
									RequestParams param = new RequestParams();
									param.put("isAll", "1");
									client.post(URL, param,
											new AsyncHttpResponseHandler() {
												@Override
												public void onSuccess(
														int statusCode,
														String responseString) {
													super.onSuccess(statusCode,
															responseString);

												}

												@Override
												public void onFailure(
														Throwable error,
														String content) {
													super.onFailure(error,
															content);
												}
											});
									dialog.cancel();
								}
								// Reached after every branch, so the dialog closes on any choice,
								// including opening settings.
								dialog.cancel();
							}
						});

			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				// A retry resets to page 1 and empties the list first, because mode "0" appends to
				// whatever the list already holds.
				page = 1;
				notificatlist.clear();
				adapter.notifyDataSetChanged();
				if (Constants.API_LEVEL_11) {
					new NotificatAsyncTask("0").executeOnExecutor(
							Constants.exec, String.valueOf(1));
				} else {
					new NotificatAsyncTask("0").execute(String.valueOf(1));
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(3);
			finish();
		}
		// Returns true for every key, so all key events are consumed here rather than passed to
		// the default handling.
		return true;
	}

	/**
	 * Loads one page of notifications; the single argument is the page number. Mode "0" shows the
	 * full loading view, "1" appends a page, "2" replaces the list with a fresh first page.
	 */
	private class NotificatAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private String isload_more;

		public NotificatAsyncTask(String isload_more) {
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Posted at once so the loading view is set on the UI thread before the network call
			// starts.
			publishProgress(1);
			boolean isSuccess = false;
			try {
				CCM_File_down_up cfdu = new CCM_File_down_up();
				String url = "https://app.example/Mobile/Index/getNotificationListAction?"
						+ "mid="
						+ String.valueOf(pu.getUid())
						+ "&oauth_token="
						+ pu.getOauth_token()
						+ "&oauth_token_secret="
						+ pu.getOauth_token_secret()
						+ "&page="
						+ params[0]
						+ "&preNum=20&deviceId="
						+ pu.getImeiNum()
						+ "&platform=android";
				// Runs synchronously on this worker thread; any exception from the read or parsing
				// ends in the catch and a false result.
				String jsonStrDes = cfdu.read_Json_NoThread(url);
				beanResult = PublicUtils.getJsonString(jsonStrDes);
				if (isload_more.equals("2")) {
					datalist = new ArrayList<NoticeBean>();
				}
				// Only code 1000 counts as success; any other code leaves isSuccess false and
				// onPostExecute inspects the code to choose its error handling.
				if (beanResult.getCode() == 1000) {
					NoticeResult resultBean = (NoticeResult) PublicUtils.JsonToBean(
							beanResult.getAllMsg(), NoticeResult.class);
					totalpage = resultBean.getTotalPages();
					datalist = (ArrayList<NoticeBean>) resultBean.getData();
					isSuccess = true;
				}
			} catch (Exception e) {
				isSuccess = false;
				e.printStackTrace();
			}
			return isSuccess;
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			if (values[0] == 1) {
				// Load-more and pull-down already show their own progress indicators, so only the
				// first load shows the full loading view.
				if (isload_more.equals("1") || isload_more.equals("2")) {
					jiazai_layout.setVisibility(View.GONE);
				} else {
					jiazai_layout.setVisibility(View.VISIBLE);
				}

			} else if (values[0] == 2) {
				// Values 2 and 3 clear the saved user info and show a login message;
				// doInBackground here publishes only 1.
				pu.clearUserInfo();
				PublicUtils.makeToast(
						context,
						getResources()
								.getString(R.string.repeat_login_more));
			} else if (values[0] == 3) {
				pu.clearUserInfo();
				PublicUtils.makeToast(
						context,
						getResources().getString(
								R.string.repeat_login));
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// The activity may be closing by the time the request returns, in which case the views
			// are left untouched.
			if (isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			if (result) {

				if (isload_more.equals("2")) {
					notificatlist.clear();// 刷新时清除
				}
				notificatlist.addAll(datalist);
				myListView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				// Both indicators are completed because the same result path serves pull-down and
				// pull-up.
				pullToRefreshView.onPullUpRefreshComplete();
				pullToRefreshView.onPullDownRefreshComplete();
				// Load-more stays on unless the page just loaded equals the server's total; for
				// example totalpage 3 and page 2 keep it enabled.
				if (totalpage == page) {
					pullToRefreshView.setHasMoreData(false);
				} else {
					pullToRefreshView.setHasMoreData(true);
				}
				load_fail_layout.setVisibility(View.GONE);
				if (notificatlist.size() == 0) {
					myListView.setAdapter(adapter);
					no_info_layout.setVisibility(View.VISIBLE);
				} else {
					no_info_layout.setVisibility(View.GONE);
				}
			} else {
				// Codes 2001 and 2004 mark the user logged out and send them to log in again;
				// other failures show the retry layout instead of the list.
				if (beanResult.getCode() == 2001
						|| beanResult.getCode() == 2004) {
					pu.setIsLogin("0");
					DialogUtil.restartLogin(context);
				} else {
					myListView.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
			super.onPostExecute(result);
		}
	}
	
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 1 for request code 1 triggers another page-1 load in mode "0", which adds
		// the fetched items to the current list.
		if (requestCode == 1 && resultCode == 1) {
			new NotificatAsyncTask("0").executeOnExecutor(Constants.exec,
					String.valueOf(1));
		}
	}

}
