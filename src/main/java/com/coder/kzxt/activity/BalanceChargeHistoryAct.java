/*
 * Shows a paged, pull-to-refresh list of recharge orders fetched from the server, and lets the
 * user pay an order again through the Alipay payment callback. Each load runs MyAsyncTask on the
 * shared executor, which reads pageSize in the background and stores chargeList and
 * totalPageIndex. Its onPostExecute then either builds a fresh adapter (when adapter is null) or
 * appends the page to the existing one. refresh and the result handler reset pageSize to 1 and
 * null the adapter so the next task starts over. On exit, flags set by payments or reloads decide
 * the result code returned to the caller.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.alipay.sdk.pay.ZhiFuAlipay;
import com.coder.kzxt.adapter.ChargeHistoryAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.ChargeBean;
import com.coder.kzxt.entity.ChargeListResult;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.HashMap;
import java.util.List;

/*
 *  充值记录
 */
public class BalanceChargeHistoryAct extends Activity {

	private int courseId;       // 课程Id
	private int classId;        // 班级Id
	private String isCenter="0";     // 是否是私有课程
	private ImageView back_title_button;  // 标题返回按钮
	private TextView title;  // 标题栏
	private ListView listView;  // 显示充值记录的ListView
	private PullToRefreshListView pullListView;  // 可下拉刷新的listView
	private LinearLayout search_jiazai_layout;    // 加载提示层
	private RelativeLayout network_set_layout;    // 网络设置面板
	private LinearLayout load_fail_layout;        // 加载失败布局
	private Button load_fail_button;              // 加载失败显示按钮
	/**
	 * Holds only the latest page returned by the server, not the accumulated list; the first page
	 * becomes the adapter's data and later pages are appended through addData.
	 */
	private List<ChargeBean> chargeList;          // 充值列表
	private LinearLayout no_info_layout;          // 提示
	private TextView no_info_text;                // 具体提示
	private ChargeHistoryAdapter adapter;
	/**
	 * Set when another screen returns ResultCode; it makes the back key return result 1000.
	 */
	private Boolean isRefresh=false;         // listView是否刷新
	/**
	 * Set after a payment returns status "9000"; it makes both exits return result code 1.
	 */
	private Boolean isBalanceRefresh=false;         // balance是否被修改过
	/**
	 * Stays true only until the first successful load, so later page loads and refreshes do not
	 * publish progress to show the loading layer.
	 */
	private Boolean isShowLoading=true;            // 是否显示加载
	private PublicUtils pu;
	/**
	 * Despite the name, this is the 1-based page number sent to the server.
	 */
	private int pageSize=1;         // 页码
	/**
	 * Taken from the server's totalPage, or 1 when that field is empty.
	 */
	private int totalPageIndex;      // 总页码
	public  static final  int ResultCode=1004;
	public  static final  int RequestCode=1004;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pull_refresh_list);
		back_title_button = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		pullListView=(PullToRefreshListView)findViewById(R.id.pullListView);
		search_jiazai_layout=(LinearLayout)findViewById(R.id.jiazai_layout);
		network_set_layout=(RelativeLayout)findViewById(R.id.network_set_layout);
		load_fail_layout=(LinearLayout)findViewById(R.id.load_fail_layout);
		load_fail_button=(Button)findViewById(R.id.load_fail_button);
		no_info_layout=(LinearLayout)findViewById(R.id.no_info_layout);
		no_info_text=(TextView)findViewById(R.id.no_info_text);
		// Lets a pull-up at the bottom trigger onPullUpToRefresh; it is switched off once the last
		// page is reached.
		pullListView.setScrollLoadEnabled(true);
		listView=(ListView)pullListView.getRefreshableView();
		listView.setDivider(null);
		pu=new PublicUtils(this);
		courseId=getIntent().getIntExtra("courseId", 0);
		classId=getIntent().getIntExtra("classId", 0);
		isCenter=getIntent().getStringExtra("publicCourse");
		title.setText(getResources().getString(R.string.pay_record));
		no_info_text.setText(getResources().getString(R.string.no_pay_record));
		initOnclick();
		// The first load runs with adapter null and pageSize 1, so onPostExecute builds the
		// adapter.
		startAsyncTask();
	}

	public void startAsyncTask(){
		MyAsyncTask asyncTask=new MyAsyncTask();
		asyncTask.executeOnExecutor(Constants.exec);
	}

	private void initOnclick() {
		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns result 1 only after a successful payment; unlike the back key, this path
				// never returns 1000.
				if(isBalanceRefresh){
					setResult(1);
				}
				finish();
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() { // 加载失败，重新加载
					@Override
					public void onClick(View v) {
						// Hides the failure layout before retrying with the same pageSize.
						setNetFailGone();
						MyAsyncTask asyncTask=new MyAsyncTask();
						asyncTask.executeOnExecutor(Constants.exec);
					}
				});
		network_set_layout.setOnClickListener(new View.OnClickListener() { // 加载失败，设置网络
					@Override
					public void onClick(View v) {
						if (Constants.API_LEVEL_11) {// 3.0及以后，跳转到系统设置界面
							startActivity(new Intent(
									android.provider.Settings.ACTION_SETTINGS));
						} else { // 3.0以前跳转到无线设置界面
							startActivity(new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}
					}
				});
        //  刷新操作
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {   // 下拉
						refresh();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {  // 上拉
						// When the current page equals the total, for example page 3 of 3, no
						// request is made and scroll loading is turned off; otherwise page 2 of 3
						// becomes 3 and that page is requested.
						if (totalPageIndex == pageSize) {
							pullListView.setScrollLoadEnabled(false);
						} else {
							pageSize++;
							MyAsyncTask asyncTask=new MyAsyncTask();
							asyncTask.executeOnExecutor(Constants.exec);
						}
					}
				});
	}
    // 刷新
	public void refresh(){
		// Resetting the page and dropping the adapter make onPostExecute treat the response as a
		// first load and replace the list instead of appending to it.
		pageSize = 1;
		adapter=null;
		// Re-enables scroll loading that may have been turned off at the last page.
		pullListView.setScrollLoadEnabled(true);
		MyAsyncTask asyncTask=new MyAsyncTask();
		asyncTask.executeOnExecutor(Constants.exec);
	}

	private void setNetFailGone() {
		search_jiazai_layout.setVisibility(View.GONE);
		pullListView.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
	}

	private void setNetFailVisible() {
		search_jiazai_layout.setVisibility(View.GONE);
		pullListView.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
	}
	/**
	 * Builds a new adapter over the current page and the server time from the response; its
	 * callback hands the order map to ZhiFuAlipay, whose status string selects a toast.
	 */
	private void resfushAdapter(final BaseResult beanResult) {
		adapter=new ChargeHistoryAdapter(this,chargeList,beanResult.getServerTime(),new ChargeHistoryAdapter.RechargeStatusCallBack() {
			@Override
			public void response(HashMap<String, String> resutStatus) {
				//	订单付款操作
				new ZhiFuAlipay(BalanceChargeHistoryAct.this,resutStatus, new ZhiFuAlipay.PayStatusCallBack() {
					@Override
					public void response(String resutStatus) {
						// 交易成功
						if (TextUtils.equals(resutStatus, "9000")) {
							Toast.makeText(BalanceChargeHistoryAct.this,getResources().getString(R.string.order_form_pay_success), Toast.LENGTH_SHORT).show();
							isBalanceRefresh=true;
							// Reloads the list from page 1 after a successful payment.
							refresh();
						} else {
							// 判断resultStatus 为非“9000”则代表可能支付失败
							// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
							if (TextUtils.equals(resutStatus, "8000")) {
								Toast.makeText(BalanceChargeHistoryAct.this, getResources().getString(R.string.order_form_pay_ing),Toast.LENGTH_SHORT).show();
							} else if (TextUtils.equals(resutStatus, "4000")) {// "4000"代表订单支付失败
								Toast.makeText(BalanceChargeHistoryAct.this, getResources().getString(R.string.order_form_pay_fail),Toast.LENGTH_SHORT).show();
							} else if (TextUtils.equals(resutStatus, "6001")) {// "6001"代表支付取消（用户中途取消支付操作）
								Toast.makeText(BalanceChargeHistoryAct.this,getResources().getString(R.string.order_form_cancel_by_user), Toast.LENGTH_SHORT).show();
							}else if (TextUtils.equals(resutStatus, "6002")){
								Toast.makeText(BalanceChargeHistoryAct.this,getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from page 1 only when both codes match; setting the null adapter empties the
		// list, and the loading layer is shown directly because isShowLoading may already be
		// false.
		if(RequestCode==requestCode&&resultCode==ResultCode){
			adapter=null;
			pageSize=1;
			isRefresh=true;
			listView.setAdapter(adapter);
			search_jiazai_layout.setVisibility(View.VISIBLE);
			MyAsyncTask asyncTask=new MyAsyncTask();
			asyncTask.executeOnExecutor(Constants.exec);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
		ChargeListResult resultBean;
		BaseResult beanResult;
		@Override
		protected Boolean doInBackground(String... params) {
			// publishProgress shows the loading layer on the UI thread before the blocking network
			// call.
			if(isShowLoading){
				publishProgress(1);
			}
			// Requests the page in pageSize, authenticated with the device id, user id and OAuth
			// token and secret from PublicUtils.
			String jsonStrDes=new CCM_File_down_up().GetMyRechargeOrders("https://c.api.example/Mobile/Index/myRechargeOrdersAction?", pu.getImeiNum(), pu.getUid()+"", pu.getOauth_token(),pu.getOauth_token_secret(),pageSize+"");
			beanResult=PublicUtils.getJsonString(jsonStrDes);
			// Only code 1000 counts as success; any other code makes onPostExecute show the
			// failure layout and the server's message.
			if(beanResult.getCode()==1000){
				resultBean=PublicUtils.JsonToBean(beanResult.getAllMsg(), ChargeListResult.class);
				// Written on the background thread and read by onPostExecute after the task
				// finishes.
				chargeList=resultBean.getData();
				if(TextUtils.isEmpty(resultBean.getTotalPage())){
					totalPageIndex=1;
				}else{
					totalPageIndex=Integer.valueOf(resultBean.getTotalPage());
				}
				return true;
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) // 在加载开始之前提示用户正在加载数据
				search_jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view updates when the activity is already finishing.
			if(!isFinishing()){
			if (result) {
				setNetFailGone();
				isShowLoading=false;
				if(adapter==null){  // 第一次加载
					// An empty or missing first page shows the no-records prompt and hides the
					// list.
					if(chargeList!=null&&chargeList.size()!=0){
						no_info_layout.setVisibility(View.GONE);
						pullListView.setVisibility(View.VISIBLE);
						resfushAdapter(beanResult);
						listView.setAdapter(adapter);
					}else{
						no_info_layout.setVisibility(View.VISIBLE);
						pullListView.setVisibility(View.GONE);
					}
					// Ends the pull-down indicator whether or not the first page had records.
					pullListView.onPullDownRefreshComplete();
				}else{  // 第二次加载
					// Appends the new page to the data already held by the adapter.
					adapter.addData(chargeList);
					pullListView.onPullUpRefreshComplete();
				}
			    } else {
				setNetFailVisible();
				PublicUtils.makeToast(BalanceChargeHistoryAct.this, beanResult.getMsg());
			    }
			  }
		    }
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports page resume and pause to the statistics service.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Acts only on the first back-key event, ignoring key repeats; any other key gets the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(isBalanceRefresh)
				setResult(1);
			// Checked after the payment flag, so 1000 overrides 1 when both apply; any non-null
			// adapter also triggers it, for example after a non-empty first page.
			if (isRefresh||(adapter!=null)) {
				setResult(1000);
			}
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
