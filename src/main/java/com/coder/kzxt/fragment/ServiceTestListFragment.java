/*
 * Loads the service-check status for one course relation and shows it as a result header plus
 * three lists of tests: common, checking and passed. onCreate reads the bean and the publicCourse
 * flag from the arguments. onCreateView builds the view once, wires the listeners and starts a
 * MyAsyncTask. The task calls the service with the stored credentials on a background thread and
 * saves the parsed result in resultBean. On the UI thread it then rebuilds the three adapters and
 * sets which sections are visible, or shows the failure layout. Tapping a list item opens
 * TestpaperFirstActivity with the test's title, its testId and the publicCourse flag.
 */
package com.coder.kzxt.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.activity.BaseFragment;
import com.coder.kzxt.activity.TestpaperFirstActivity;
import com.coder.kzxt.adapter.ServiceCheckedAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.ServiceCheckBean;
import com.coder.kzxt.entity.ServiceCheckResult;
import com.coder.kzxt.entity.ServiceListBean;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshScrollView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyListView;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ServiceTestListFragment extends BaseFragment {
	/**
	 * Root view cached across onCreateView calls, so inflation and the findViewById lookups run
	 * only the first time and the view fields stay bound to the same widgets.
	 */
	private View v;
	private PullToRefreshScrollView pullRefreshScrol;
	/**
	 * //网络加载失败布局
	 */
	private LinearLayout load_fail_layout; 
	/**
	 * //网络加载失败·重新加载按钮
	 */
	private Button load_fail_button; 
	/**
	 * //当前网络不可用布局
	 */
	private RelativeLayout network_set_layout; 
	/**
	 * //loding布局
	 */
	private LinearLayout search_jiazai_layout;
	private LinearLayout no_info_layout;
	private TextView load_again;
	
	
	private PublicUtils pu;
	private ScrollView scrollView;
	private LinearLayout titlelayout;
	private ImageView resultImageView;
	private TextView resultTextView;
	private TextView resultNotes;
	
	private MyListView commontListView;
	private ServiceCheckedAdapter commontAdaper;
	
	
	private RelativeLayout checkingRelativeLayout;
	private MyListView checkIngListView;
	private ServiceCheckedAdapter checkAdaper;
	
	private RelativeLayout passRelativeLayout;
	private MyListView passListView;
	private ServiceCheckedAdapter  passAdaper;
	private ServiceListBean serviceListBean;
	/**
	 * Written in doInBackground and read in onPostExecute and in the common-list click handler; it
	 * stays null until the first successful load.
	 */
	ServiceCheckResult resultBean;
	private ImageView resultSuccessImageView;
	/**
	 * Value of the "publicCourse" argument, "0" when absent; it is sent in every request and
	 * passed on to each test activity opened.
	 */
	private String isCenter="";
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		pu=new PublicUtils(getActivity());
		// The arguments must carry a serializable "Bean"; its relId picks which course's checks
		// every request fetches.
		serviceListBean=(ServiceListBean) getArguments().getSerializable("Bean");
		isCenter=getArguments().getString("publicCourse", "0");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates; later calls reuse the cached tree, so its state survives
		// view recreation.
		if (v == null)
		{
			v = inflater
					.inflate(R.layout.fragment_service_test, container, false);
			pullRefreshScrol=(PullToRefreshScrollView) v.findViewById(R.id.scrollView);
			scrollView=pullRefreshScrol.getRefreshableView();
			// The scroll content is inflated without a parent and added to the refreshable
			// ScrollView below, because a ScrollView holds one direct child.
			LinearLayout Linv=(LinearLayout) inflater
					.inflate(R.layout.service_test_scoll, null);
			titlelayout=(LinearLayout) Linv.findViewById(R.id.titlelayout);
			resultImageView=(ImageView) Linv.findViewById(R.id.resultImageView);
			resultSuccessImageView=(ImageView) Linv.findViewById(R.id.resultSuccessImageView);
			
			resultTextView=(TextView) Linv.findViewById(R.id.resultTextView);
			resultNotes=(TextView) Linv.findViewById(R.id.resultNotes);
			
			commontListView=(MyListView) Linv.findViewById(R.id.commontListView);
			
			checkingRelativeLayout=(RelativeLayout) Linv.findViewById(R.id.checkingRelativeLayout);
			checkIngListView=(MyListView) Linv.findViewById(R.id.checkIngListView);
			
			passRelativeLayout=(RelativeLayout) Linv.findViewById(R.id.passRelativeLayout);
			passListView=(MyListView) Linv.findViewById(R.id.passListView);
			
			search_jiazai_layout=(LinearLayout) v.findViewById(R.id.jiazai_layout);
			network_set_layout=(RelativeLayout) v.findViewById(R.id.network_set_layout);
			load_fail_layout=(LinearLayout) v.findViewById(R.id.load_fail_layout);
			load_fail_button=(Button) v.findViewById(R.id.load_fail_button);
			
			no_info_layout=(LinearLayout) v.findViewById(R.id.no_info_layout);
			load_again=(TextView) v.findViewById(R.id.load_again);
			
			scrollView.addView(Linv);
			
		}
		// A cached view may still be attached to its old container, and Android refuses to add a
		// child that already has a parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) v.getParent();		
		if (parent != null) {
			parent.removeView(v);
		}
		
		// Listeners are set again and a LOADINIT fetch starts on every view creation, so each
		// return to this fragment reloads the data.
		initOnclick();
		new MyAsyncTask(Constants.LOADINIT).executeOnExecutor(Constants.exec, new String[]{});
		
		return v;
	}
	@Override
	protected void lazyLoad() {
		
	}
	/**
	 * Reloads in LOADINIT mode, which also shows the loading layout.
	 */
	public void refresh(){
		new MyAsyncTask(Constants.LOADINIT).executeOnExecutor(Constants.exec, new String[]{});
	}
	private void initOnclick(){
		pullRefreshScrol.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// LOADREFRESH skips the loading layout, since the pull-to-refresh header already
				// shows progress; onPostExecute closes that header.
				new MyAsyncTask(Constants.LOADREFRESH).executeOnExecutor(Constants.exec, new String[]{});
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
		
				
			}
		});
		
		
		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On API 11 and above the general settings screen opens; older devices open the
				// wireless settings screen.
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
				// Overlays are hidden before the retry, so only the loading layout appears while
				// it runs.
				setNetFailGone();
				new MyAsyncTask(Constants.LOADINIT).executeOnExecutor(Constants.exec, new String[]{});
				
			}
			
	    });
		
		load_again.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setNetFailGone();
				new MyAsyncTask(Constants.LOADINIT).executeOnExecutor(Constants.exec, new String[]{});
				
			}
		});
		
		// This adapter is created only after a successful load, so any click here finds resultBean
		// set.
		commontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ServiceCheckBean bean=(ServiceCheckBean) commontAdaper.getItem(position);
				// Common tests open only when the result's ensure flag is "1"; any other value
				// leaves the tap with no effect.
				if(resultBean.getData().getEnsure().equals("1")){
					Intent intent = new Intent(getActivity(),TestpaperFirstActivity.class);
					intent.putExtra("name", bean.getTitle());
					intent.putExtra("testId",bean.getTestId());
					intent.putExtra("publicCourse",isCenter);
					startActivity(intent);
					
				}
				
			}
		});
		
		checkIngListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tests under review open with no ensure check.
				ServiceCheckBean bean=(ServiceCheckBean) checkAdaper.getItem(position);
				
				Intent intent = new Intent(getActivity(),TestpaperFirstActivity.class);
				intent.putExtra("name", bean.getTitle());
				intent.putExtra("testId",bean.getTestId());
				intent.putExtra("publicCourse",isCenter);
				startActivity(intent);
				
			}
		});
		
		
		passListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passed tests also open with no condition, using the same extras.
				ServiceCheckBean bean=(ServiceCheckBean) passAdaper.getItem(position);
				
				Intent intent = new Intent(getActivity(),TestpaperFirstActivity.class);
				intent.putExtra("name", bean.getTitle());
				intent.putExtra("testId",bean.getTestId());
				intent.putExtra("publicCourse",isCenter);
				startActivity(intent);
			}
		});
		
		
	}
	///////控制layout//////////
		/**
		 * 隐藏网络加载失败的情况界面
		 */
		private void setNetFailGone(){
			// Restores the content view and hides the empty, loading and failure overlays.
			no_info_layout.setVisibility(View.GONE);
			search_jiazai_layout.setVisibility(View.GONE);
			load_fail_layout.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			
		}
		/**
		 * 网络不可用显示界面
		 */
		private void setNetFailVisible(){
			// Hides the header, the content and the checking section so that only the failure
			// layout remains; a later successful load sets the header again from the status.
			titlelayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			checkingRelativeLayout.setVisibility(View.GONE);
			search_jiazai_layout.setVisibility(View.GONE);
			load_fail_layout.setVisibility(View.VISIBLE);
		}
	
	
	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean>{

		/**
		 * Mode flag: Constants.LOADINIT shows the loading layout, while LOADREFRESH comes from a
		 * pull-down.
		 */
		int isMore;
		BaseResult beanResult;
		public MyAsyncTask (int isMore){
			this.isMore = isMore;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			if (isMore == Constants.LOADINIT) {

				// publishProgress moves the loading-layout change onto the UI thread, because
				// views cannot be touched from doInBackground.
				publishProgress(1);
			}
			// The request carries the user id, the OAuth token pair, the device id, the bean's
			// relId and the publicCourse flag as query parameters.
			String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://c.service.example/Mobile/Index/getServiceCheckAction?"
					+ "&mid=" + pu.getUid() +"&oauth_token=" + pu.getOauth_token()
					+ "&oauth_token_secret=" + pu.getOauth_token_secret()+
					"&deviceId=" + pu.getImeiNum()+
					
					"&relId=" + serviceListBean.getRelId()+
					"&publicCourse=" + isCenter
					);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Code 1000 counts as success, and only then is resultBean parsed from the full
			// message; on any other code beanResult is kept so onPostExecute can show its message.
			if (beanResult.getCode() == 1000) {
				resultBean=(ServiceCheckResult) PublicUtils.JsonToBean(beanResult.getAllMsg(), ServiceCheckResult.class);
				return true;
			}else {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				search_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The task can finish after the activity is gone or finishing; returning early keeps
			// it from touching detached views.
			if (getActivity() == null || getActivity().isFinishing())
				return;
			// Called in both modes; after a LOADINIT run it only resets the pull header.
			pullRefreshScrol.onPullDownRefreshComplete();
			if (result) {
				setNetFailGone();
				// New adapters replace the old ones each time, so a refresh shows exactly the
				// latest lists.
				commontAdaper=new ServiceCheckedAdapter(getActivity(), resultBean.getData().getCommonList());
				commontListView.setAdapter(commontAdaper);
				
				checkAdaper=new ServiceCheckedAdapter(getActivity(), resultBean.getData().getCheckingList());
				checkIngListView.setAdapter(checkAdaper);
				
				passAdaper=new ServiceCheckedAdapter(getActivity(), resultBean.getData().getPassedList());
				passListView.setAdapter(passAdaper);
				
				// The "no info" layout appears only when all three lists are empty; for example
				// counts 0, 0 and 2 keep it hidden and show only the passed section.
				if (commontAdaper.getCount() == 0&&
						checkAdaper.getCount()==0&&
						passAdaper.getCount()==0) {
					no_info_layout.setVisibility(View.VISIBLE);
				} else {
					no_info_layout.setVisibility(View.GONE);
				}
				
				
				// Each section is shown or hidden on its own count, so sections with no items take
				// no space.
				if (commontAdaper.getCount() == 0) {
					commontListView.setVisibility(View.GONE);
				} else {
					commontListView.setVisibility(View.VISIBLE);
				}
				
				if(checkAdaper.getCount()==0){
					checkingRelativeLayout.setVisibility(View.GONE);
				}else{
					checkingRelativeLayout.setVisibility(View.VISIBLE);
				}
				if(passAdaper.getCount()==0){
					passRelativeLayout.setVisibility(View.GONE);
				}else{
					passRelativeLayout.setVisibility(View.VISIBLE);
				}
				
				// allPassedStatus picks the header. "1" means all checks passed, with a note
				// pointing to the school site. "2" means the certificate is under review, and the
				// note is hidden. "3" means the application was rejected. "4" loads the
				// certificate image from imageUrl in red-text style. Any other value hides the
				// header.
				if(resultBean.getData().getAllPassedStatus().equals("1")){
					resultImageView.setImageResource(R.drawable.test_success);
					resultTextView.setText("恭喜你已经通过了所有的考核");
					resultNotes.setText("你可登录官网网站"+resultBean.getData().getSchoolUrl()+
					"\n申请结业证书");	
					resultSuccessImageView.setVisibility(View.GONE);
					titlelayout.setVisibility(View.VISIBLE);
					
				}else if(resultBean.getData().getAllPassedStatus().equals("2")){
					resultImageView.setImageResource(R.drawable.test_checking);
					resultTextView.setText("结业证书审核中,请耐心等待...");
					resultNotes.setVisibility(View.GONE);
					resultSuccessImageView.setVisibility(View.GONE);
					titlelayout.setVisibility(View.VISIBLE);
					
					
				}else if(resultBean.getData().getAllPassedStatus().equals("3")){
					resultImageView.setImageResource(R.drawable.test_failed);
					resultTextView.setText("抱歉,你的结业证书申请未通过");
					resultNotes.setText("你可登录官网网站"+resultBean.getData().getSchoolUrl()+
							"\n申请结业证书");	
					resultSuccessImageView.setVisibility(View.GONE);
					titlelayout.setVisibility(View.VISIBLE);
					
				}else if(resultBean.getData().getAllPassedStatus().equals("4")){
					// For status "4" the fixed result icon gives way to the downloaded certificate
					// image.
					resultImageView.setVisibility(View.GONE);
					resultSuccessImageView.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(resultBean.getData().getImageUrl(), resultSuccessImageView);
					
					resultTextView.setText("恭喜你已获得结业证书");
					resultTextView.setTextColor(getResources().getColor(R.color.font_red));
					titlelayout.setVisibility(View.VISIBLE);
				}
				else {
					
					titlelayout.setVisibility(View.GONE);
				}
				
			}else {
				// On failure the toast shows the server's message when the network is up, or the
				// generic "network unavailable" string when it is not.
				setNetFailVisible();
				if(NetworkUtil.isNetworkAvailable(getActivity())){
					Toast.makeText(getActivity(), beanResult.getMsg(), Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(getActivity(), getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				}
			}

		}
		
	}
	
	

	@Override
	public void onResume() {
		// The page statistics calls in onResume and onPause pair up to time how long this fragment
		// is visible.
		super.onResume();
		//页面统计
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		//页面统计
		StatService.onPause(this);
	}
}
