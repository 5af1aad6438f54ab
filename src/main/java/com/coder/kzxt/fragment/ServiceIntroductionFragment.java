/*
 * Shows one service's cover, name, publisher and price from the "Bean" argument, then loads the
 * courses it includes and pages through them. onCreate reads the arguments, and onCreateView
 * builds the view once and keeps it in v for later calls. lazyLoad starts IntroductionAsyncTask
 * only while isVisible is set and no load has started or succeeded. The task's onPostExecute
 * either fills the ViewPager and its counter or shows the failure layout, whose button starts the
 * task again. showPosition keeps the "n/total" counter in step with the pager and the latest
 * course list.
 */
package com.coder.kzxt.fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.activity.BaseFragment;
import com.coder.kzxt.adapter.ServiceDetailCourseAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.ServiceIntroductionData;
import com.coder.kzxt.entity.ServiceListBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 服务详情"介绍"页：服务封面、名称、发布者、价格，以及服务包含的课程（可左右滑动，点课程进入课程播放页）。
 * 参数 "Bean" 为服务 (ServiceListBean)，"publicCourse" 本校 "0" / 公开 "1"
 */
public class ServiceIntroductionFragment extends BaseFragment {

	private View v;
	private PublicUtils pu;
	private ServiceListBean serviceListBean;
	/**
	 * The "publicCourse" argument, "0" when absent; it is sent with the request and handed to the
	 * course adapter.
	 */
	private String isCenter = "0";

	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private LinearLayout courseLayout;
	private TextView no_course_text;
	private TextView course_position_text;
	private ViewPager coursePager;
	private List<ServiceIntroductionData.RelCourseBean> relCourse = new ArrayList<ServiceIntroductionData.RelCourseBean>();
	/**
	 * Set when lazyLoad starts a request and cleared only on failure, so a second request is never
	 * started by lazyLoad while one runs or after one succeeded, but is started after a failure.
	 */
	private boolean mHasLoadedOnce;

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
		// Without a "Bean" argument an empty bean is used so the getters below have an object to
		// read.
		if (serviceListBean == null) {
			serviceListBean = new ServiceListBean();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and its listeners are built only on the first call; later calls return the same
		// view with its loaded state.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_service_introduction, container, false);
			ImageView serviceImageView = (ImageView) v.findViewById(R.id.serviceImageView);
			TextView serviceName = (TextView) v.findViewById(R.id.serviceName);
			TextView servicePublisher = (TextView) v.findViewById(R.id.servicePublisher);
			TextView serviceMoney = (TextView) v.findViewById(R.id.serviceMoney);
			jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
			load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
			Button load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
			courseLayout = (LinearLayout) v.findViewById(R.id.courseLayout);
			no_course_text = (TextView) v.findViewById(R.id.no_course_text);
			course_position_text = (TextView) v.findViewById(R.id.course_position_text);
			coursePager = (ViewPager) v.findViewById(R.id.coursePager);

			ImageLoader.getInstance().displayImage(serviceListBean.getCoverImage(), serviceImageView,
					ImageLoaderOptions.courseOptions);
			serviceName.setText(serviceListBean.getTitle());
			servicePublisher.setText(getResources().getString(R.string.publisher) + serviceListBean.getSource());
			// The price string is compared exactly: empty or "0.00" shows 免费, while "12.50" shows
			// the money symbol followed by 12.50.
			if (TextUtils.isEmpty(serviceListBean.getPrice()) || serviceListBean.getPrice().equals("0.00")) {
				serviceMoney.setText("免费");
			} else {
				serviceMoney.setText(getResources().getString(R.string.money_symbol) + serviceListBean.getPrice());
			}

			load_fail_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					load_fail_layout.setVisibility(View.GONE);
					new IntroductionAsyncTask().executeOnExecutor(Constants.exec);
				}
			});
			coursePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					showPosition(position);
				}
			});
		}
		// A view can have only one parent, so the kept view is removed from its old container
		// before it is returned to be added again.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	@Override
	protected void lazyLoad() {
		// Requires the fragment to be shown, no request started or succeeded yet, and the view
		// already built.
		if (!isVisible || mHasLoadedOnce || v == null) {
			return;
		}
		mHasLoadedOnce = true;
		new IntroductionAsyncTask().executeOnExecutor(Constants.exec);
	}

	private void showPosition(int position) {
		// The pager position starts at 0, so position 0 of three courses reads "1/3".
		course_position_text.setText((position + 1) + "/" + relCourse.size());
	}

	private class IntroductionAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private BaseResult beanResult;
		private ServiceIntroductionData data;

		@Override
		protected void onPreExecute() {
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
					"https://api.example/Mobile/Index/getServiceIntroductionAction?&mid=" + pu.getUid()
							+ "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret="
							+ pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum() + "&relId="
							+ serviceListBean.getRelId() + "&publicCourse=" + isCenter);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			if (beanResult.getCode() != 1000) {
				return false;
			}
			try {
				// A response without "data" parses as "{}"; a parse exception leaves data null,
				// which the return below reports as failure.
				String dataString = new JSONObject(beanResult.getAllMsg()).optString("data", "{}");
				data = PublicUtils.JsonToBean(dataString, ServiceIntroductionData.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Nothing is updated once the fragment is detached from its activity.
			if (getActivity() == null) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			if (result) {
				// Replaces the list showPosition reads, so the counter's total matches the pager
				// just built.
				relCourse = data.getRelCourse();
				if (relCourse.size() == 0) {
					courseLayout.setVisibility(View.GONE);
					no_course_text.setVisibility(View.VISIBLE);
				} else {
					no_course_text.setVisibility(View.GONE);
					courseLayout.setVisibility(View.VISIBLE);
					// A new adapter is built for each successful load, with the course list and
					// the public flag.
					coursePager.setAdapter(new ServiceDetailCourseAdapter(getActivity(), relCourse, isCenter)
							.setInfiniteLoop(false));
					showPosition(0);
				}
			} else {
				// Clearing the flag lets lazyLoad try again the next time the fragment becomes
				// visible.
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
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
