/*
 * Shows one service item that arrives in the launching intent under "Bean", with four tabbed
 * fragments (introduction, videos, tests, results) above a bottom join bar. onCreate finds the
 * views, fills the title and bottom bar, builds the fragments from one shared argument Bundle, and
 * then wires the clicks. Every onResume starts a background fetch of the service brief, which
 * copies the server's joined flag into serviceListBean and calls refresh. A successful free join,
 * or result code 2 from the login or order screen, also leads to refresh. serviceListBean is the
 * shared state that the tasks change and the bottom-bar logic reads.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.PagerSlidingTabStripAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.ServiceBriefResult;
import com.coder.kzxt.entity.ServiceListBean;
import com.coder.kzxt.fragment.ServiceIntroductionFragment;
import com.coder.kzxt.fragment.ServiceResultFragment;
import com.coder.kzxt.fragment.ServiceTestListFragment;
import com.coder.kzxt.fragment.ServiceVideoListFragment;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.PagerSlidingTabStrip;
import com.coder.kzxt.views.WebViewPager;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;

/**
 * The service detail
 * 
 * */
public class ServiceDetailActivity extends FragmentActivity {

	private ImageView back_title_button;
	private TextView title;
	private RelativeLayout joinLayout;
	private TextView joinCourse;
	private TextView payMoney;
	private TextView freeBuy;

	private WebViewPager pager;
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;

	private PagerSlidingTabStripAdapter tabStripAdapter;
	/**
	 * Parallel to userChannelList: the adapter pairs the fragment at each index with the tab title
	 * at the same index.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<String> userChannelList = new ArrayList<String>();

	private ServiceIntroductionFragment serviceIntroductionFragment;
	private ServiceVideoListFragment serviceVideoListFragment;
	private ServiceTestListFragment serviceTestListFragment;
	private ServiceResultFragment serviceResultFragment;

	private ServiceListBean serviceListBean;
	private PublicUtils pu;
	/**
	 * Overwritten in onCreate by the "publicCourse" extra, which is null if the extra is absent;
	 * the value is passed on to the fragments, the order screen and both requests.
	 */
	private String isCenter = "0";

	/**
	 * One request code serves both the login and the order screens, so onActivityResult handles
	 * them the same way.
	 */
	private final int RquestCode = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail);
		pu = new PublicUtils(this);

		// The bean must be present, because initData, resetBottomLayout and the fragments use it
		// without a null check.
		serviceListBean = (ServiceListBean) getIntent().getSerializableExtra(
				"Bean");
		isCenter = getIntent().getStringExtra("publicCourse");

		// Views must be found before initData and initFragment touch them.
		initFindViewById();
		initData();
		initFragment();
		intiClick();
	}

	private void initFindViewById() {
		back_title_button = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		joinLayout = (RelativeLayout) findViewById(R.id.joinLayout);
		joinCourse = (TextView) findViewById(R.id.joinCourse);
		payMoney = (TextView) findViewById(R.id.payMoney);
		freeBuy = (TextView) findViewById(R.id.freeBuy);

		pager = (WebViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

	}

	private void initData() {

		dm = getResources().getDisplayMetrics();
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setTextColor(getResources().getColor(R.color.font_gray));

		title.setText(serviceListBean.getTitle());

		resetBottomLayout();
	}

	private void resetBottomLayout() {

		// The join bar is shown when the stored login string is empty or the service is not
		// joined; it is hidden only for a logged-in user with joined "1".
		if (pu.getIsLogin().equals("")
				|| !serviceListBean.getJoined().equals("1")) {

			joinLayout.setVisibility(View.VISIBLE);

		} else {

			joinLayout.setVisibility(View.GONE);
		}

		// The price is matched as the exact string "0.00". "0.00" shows only the free button; any
		// other string, even "0", shows the join button and the price.
		if (serviceListBean.getPrice().equals("0.00")) {

			joinCourse.setVisibility(View.GONE);
			payMoney.setVisibility(View.GONE);
			freeBuy.setVisibility(View.VISIBLE);

		} else {

			joinCourse.setVisibility(View.VISIBLE);
			payMoney.setVisibility(View.VISIBLE);
			freeBuy.setVisibility(View.GONE);

			// For example, a price of "12.50" displays as the money symbol followed by "12.50 元".
			payMoney.setText(getResources().getString(R.string.money_symbol)
					+ serviceListBean.getPrice() + " 元");
		}
	}

	/**
	 * All controls of the click event
	 */
	private void intiClick() {

		back_title_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});

		joinLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// not logged in: log in first, otherwise buy
				if (pu.getIsLogin().equals("")) {

					// Started for a result, so a return with code 2 triggers refresh.
					Intent intent = new Intent(ServiceDetailActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, RquestCode);

				} else if (serviceListBean.getPrice().equals("0.00")
						&& serviceListBean.getIsAlone().equals("1")
						&& serviceListBean.getRelCourseNum().equals("0")) {

					// / buy
					if (Constants.API_LEVEL_11) {
						// Only a free, standalone service with zero related courses is joined
						// directly, without an order screen.
						new BuyAsyncTask().executeOnExecutor(Constants.exec);
					} else {
						new BuyAsyncTask().execute();
					}
				} else {

					// All other logged-in cases go to order submission with the service's relId
					// and target type "2".
					Intent intent = new Intent(ServiceDetailActivity.this,
							SubmitOrderActivity.class);
					intent.putExtra("targetId", serviceListBean.getRelId());
					intent.putExtra("targetType", "2");
					intent.putExtra("publicCourse", isCenter);
					startActivityForResult(intent, RquestCode);
				}
			}
		});
	}

	/**
	 * init Fragment
	 */
	private void initFragment() {

		fragments.clear();
		// The same Bundle instance is given to all four fragments.
		Bundle data = new Bundle();
		data.putString("publicCourse", isCenter);
		data.putSerializable("Bean", serviceListBean);

		serviceIntroductionFragment = new ServiceIntroductionFragment();
		serviceIntroductionFragment.setArguments(data);
		fragments.add(serviceIntroductionFragment);

		serviceVideoListFragment = new ServiceVideoListFragment();
		serviceVideoListFragment.setArguments(data);
		fragments.add(serviceVideoListFragment);

		serviceTestListFragment = new ServiceTestListFragment();
		serviceTestListFragment.setArguments(data);
		fragments.add(serviceTestListFragment);

		serviceResultFragment = new ServiceResultFragment();
		serviceResultFragment.setArguments(data);
		fragments.add(serviceResultFragment);

		// Titles are added in the same order as the fragments above, so each tab lines up with its
		// page.
		userChannelList.add(getResources().getString(R.string.introduce));
		userChannelList.add(getResources().getString(R.string.video));
		userChannelList.add(getResources().getString(R.string.exam_test));
		userChannelList.add(getResources().getString(R.string.service));

		tabStripAdapter = new PagerSlidingTabStripAdapter(
				getSupportFragmentManager(), userChannelList, fragments);
		pager.setAdapter(tabStripAdapter);
		// Converts 4 dp to pixels; at a density of 2.0 this gives a margin of 8 px.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// The strip is bound after the adapter is set, so it can read the page titles.
		tabs.setViewPager(pager);

		// Keeps up to two pages on each side of the current one alive, so fragments are not
		// rebuilt while the user moves between nearby tabs.
		pager.setOffscreenPageLimit(2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 for request 1000 refreshes; cancellations and other codes leave the
		// screen as it is.
		if (requestCode == RquestCode
				&& resultCode == 2) {

			refresh();
		}
	}

	/**
	 * The refresh curriculum
	 */
	private void refresh() {

		// Acts only for a logged-in user whose bean says joined "1". The introduction fragment is
		// not refreshed; the other three are, and the bottom bar is recomputed.
		if (!TextUtils.isEmpty(pu.getIsLogin())
				&& serviceListBean.getJoined().equals("1")) {

			serviceVideoListFragment.refresh();
			serviceTestListFragment.refresh();
			serviceResultFragment.refresh();

			resetBottomLayout();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause in onPause, so the statistics library can track time on
		// this screen.
		StatService.onResume(this);

		if (Constants.API_LEVEL_11) {
			// Runs on every resume, including the first, so the joined state is rechecked after
			// returning from other screens.
			new serviceBriefAction().executeOnExecutor(Constants.exec);
		} else {
			new serviceBriefAction().execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private class serviceBriefAction extends AsyncTask<String, Integer, Integer> {

		/**
		 * Both fields are filled on the worker thread and read in onPostExecute.
		 */
		ServiceBriefResult serviceBriefResult;
		BaseResult beanResult;

		@Override
		protected Integer doInBackground(String... params) {

			this.publishProgress(1);

			// The query carries the user id, both OAuth token values, the device id, the service's
			// relId and the publicCourse value.
			String url = "https://api.example/Mobile/Index/getServiceBriefAction?"
					+ "&mid=" + pu.getUid()
					+ "&oauth_token=" + pu.getOauth_token()
					+ "&oauth_token_secret=" + pu.getOauth_token_secret()
					+ "&deviceId=" + pu.getImeiNum() + "&relId="
					+ serviceListBean.getRelId() + "&publicCourse=" + isCenter;

			// A blocking network read, which is acceptable here because doInBackground runs off
			// the main thread.
			String jsonStrDes = new CCM_File_down_up()
					.read_Json_NoThread(url);
			beanResult = PublicUtils.getJsonString(jsonStrDes);

			beanResult = PublicUtils.getJsonString(jsonStrDes);

			// The data part is parsed into ServiceBriefResult only when the code is 1000.
			if (beanResult.getCode() == 1000) {

				serviceBriefResult = (ServiceBriefResult) PublicUtils
						.JsonToBean(beanResult.getAllMsg(),
								ServiceBriefResult.class);
			}

			// The raw result code is handed to onPostExecute, which compares it with
			// Constants.ASYNCTASK_SUCCESS.
			return beanResult.getCode();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);

			if (values[0] == 1) {

			}
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);

			// UI updates are skipped if the activity is already finishing.
			if (!isFinishing()) {

				if (result.intValue() == Constants.ASYNCTASK_SUCCESS.intValue()) {

					// Updates the bean first, because refresh decides from this flag whether to
					// reload the tabs.
					serviceListBean
							.setJoined(serviceBriefResult.getData().getJoined());

					refresh();

				} else {

					PublicUtils.makeToast(ServiceDetailActivity.this,
							beanResult.getMsg());

					// On failure, the server message is toasted and the join bar is forced
					// visible.
					joinLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private class BuyAsyncTask extends AsyncTask<String, Integer, Integer> {

		BaseResult beanResult;

		@Override
		protected Integer doInBackground(String... params) {

			this.publishProgress(1);

			// Creates an order for the service's relId with target type "2" and the publicCourse
			// value; the last two arguments are empty strings.
			String jsonStrDes = new CCM_File_down_up().createOrder(
					pu.getUid() + "", pu.getOauth_token(),
					pu.getOauth_token_secret(), pu.getImeiNum(),
					serviceListBean.getRelId(), "2", isCenter, "", "");
			beanResult = PublicUtils.getJsonString(jsonStrDes);

			return beanResult.getCode();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);

			if (values[0] == 1) {

			}
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);

			if (!isFinishing()) {

				if (result.intValue() == Constants.ASYNCTASK_SUCCESS.intValue()) {

					// Marks the service joined locally before refresh, so refresh's joined check
					// passes and the three list tabs reload.
					joinLayout.setVisibility(View.GONE);
					serviceListBean.setJoined("1");
					refresh();

					PublicUtils.makeToast(
							ServiceDetailActivity.this,
							getResources().getString(R.string.opera_success));
				} else {

					PublicUtils.makeToast(ServiceDetailActivity.this,
							beanResult.getMsg());

					joinLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
