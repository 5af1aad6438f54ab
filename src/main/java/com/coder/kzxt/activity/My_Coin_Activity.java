/*
 * Shows the signed-in user's coin balance and a paged log of coin changes, grouped under day
 * headers. onCreate builds the views, starts a MyCoin_AsyncTask for page 1 and wires the
 * listeners. Each task fetches one page from the server, decodes and parses it into GoldLog rows,
 * and marks the rows that begin a new day. Then, on the UI thread, it replaces or extends dataList
 * and switches between the loading, empty, failure and list layouts. The fields page, totalpage
 * and dataList are shared by the tasks and the listeners, and the adapter reads dataList every
 * time it is asked.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.GoldLog;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的----金币
 */
public class My_Coin_Activity extends Activity{
	private ImageView leftImage;
	private PullToRefreshListView pullRefresh;
	private TextView mCoinTextView;
	private ListView mlistView;
	/**
	 * 1-based number of the last requested page; full reloads reset it to 1 and scroll loading
	 * raises it by one.
	 */
	private int page = 1;
	private MyCoin_Adapter adapter;
	/**
	 * Rows the adapter shows; a full load swaps in a new list, a load-more appends to this one.
	 */
	private ArrayList<GoldLog> dataList;
	private PublicUtils pu;
	/**
	 * Taken from the server's totalPage whenever a response carries it; it stays 0 until the first
	 * answer, so an early scroll load only turns scroll loading off.
	 */
	private int totalpage;
	private LinearLayout no_info_layout;
	//网络 加载失败 布局
	private RelativeLayout network_set_layout;//网络设置的布局
	private LinearLayout load_fail_layout;//加载失败布局
	private Button load_fail_button;//重新加载 按钮 
	private LinearLayout jiazai_layout;//正在加载的布局
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypercenterlistviewcoin);
		initView();
		initListener();
		
	}
	
	@SuppressLint("InflateParams")
	private void initView() {
		pu=new PublicUtils(My_Coin_Activity.this);
		dataList=new ArrayList<GoldLog>();
		
		leftImage=(ImageView) findViewById(R.id.leftImage);
		TextView title=(TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.gole));
		pullRefresh=(PullToRefreshListView)findViewById(R.id.pullRefresh);
		mlistView=pullRefresh.getRefreshableView();
		// Only loading at the bottom of the list is switched on, so onPullUpToRefresh is the path
		// that pages through the log.
		pullRefresh.setPullRefreshEnabled(false);
		pullRefresh.setScrollLoadEnabled(true);
		pullRefresh.setPullLoadEnabled(false);
		
		mlistView.setVerticalScrollBarEnabled(false);
		mlistView.setDivider(null);
		mlistView.setSelector(R.color.bg_gray);
		
		mCoinTextView = (TextView) findViewById(R.id.coinOfMy);
		 
		//网络或者加载失败
		jiazai_layout=(LinearLayout) findViewById(R.id.jiazai_layout);//正在加载布局
		load_fail_layout=(LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout=(LinearLayout) findViewById(R.id.no_info_layout);
		network_set_layout=(RelativeLayout) findViewById(R.id.network_set_layout);//网络设置的按钮
		load_fail_button=(Button) findViewById(R.id.load_fail_button);
		ImageView no_info_img=(ImageView) findViewById(R.id.no_info_img);
		TextView no_info_text=(TextView) findViewById(R.id.no_info_text);
		// The empty-state view shows only its text, with the image hidden.
		no_info_img.setVisibility(View.GONE);
		no_info_text.setText(getResources().getString(R.string.no_info_scord));
		
		// The adapter is assigned after the task starts; onPostExecute runs on the UI thread after
		// onCreate returns, so adapter is set by then.
		new MyCoin_AsyncTask(false).executeOnExecutor(Constants.exec,new String[] { String.valueOf(page) });
		adapter=new MyCoin_Adapter();
		mlistView.setAdapter(adapter);
	}

	private void initListener(){
		
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 1 goes back to the caller, the same as the back key.
				setResult(1);
				finish();
				
			}
		});
		
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//设置网络
				// Opens the general settings screen when API_LEVEL_11 holds, otherwise the
				// wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));  
	            } else {
	            	startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));  
	            }
			}
		});
		//加载失败布局上的重新加载按钮
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides every status layout and reloads from page 1 as a full load (false), so the
				// list is replaced rather than appended.
				no_info_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				page = 1;
				if (Constants.API_LEVEL_11) {
					new MyCoin_AsyncTask(false).executeOnExecutor(
							Constants.exec,	new String[] { String.valueOf(page) });
				} else {
					new MyCoin_AsyncTask(false).execute(new String[] { String
							.valueOf(page) });
				}
			}
		});

		pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page=1;
				pullRefresh.setScrollLoadEnabled(true);
				new MyCoin_AsyncTask(false).execute(new String[] { String.valueOf(page) });
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With totalpage 3 and page 2, page 3 is fetched; on the next scroll page equals
				// totalpage, so scroll loading is switched off.
				if(totalpage>page){
					page+=1;
					new MyCoin_AsyncTask(true).executeOnExecutor(Constants.exec,new String[] { String.valueOf(page) });
				}else{
					pullRefresh.setScrollLoadEnabled(false);
				}
			}

		});
	}

	@SuppressLint("InflateParams")
	private class MyCoin_Adapter extends BaseAdapter{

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=LayoutInflater.from(My_Coin_Activity.this).inflate(R.layout.item_mycoinlog_child_list_item, null);
			}
			RelativeLayout my_consume_zong_layout=(RelativeLayout) convertView.findViewById(R.id.my_consume_zong_layout);
			TextView my_consume_time=(TextView) convertView.findViewById(R.id.my_consume_time);
			TextView content_text=(TextView) convertView.findViewById(R.id.content_text);
			TextView gold_number_time=(TextView) convertView.findViewById(R.id.gold_number_time);
			TextView gold_number_text=(TextView) convertView.findViewById(R.id.gold_number_text);
			
			GoldLog data=dataList.get(position);
			// True when this row starts a new day, which shows the date header above it.
			boolean dateType=data.getDateType();
			String desc=data.getDesc();
			String create_time=data.getCreate_time();
			String amount=data.getAmount();

			if(dateType){
				my_consume_zong_layout.setVisibility(View.VISIBLE);
				// The header shows the day-level string and the row shows the fuller time;
				// create_time must parse as a long, or Long.valueOf throws here.
				my_consume_time.setText(DateUtil.getDateStr(Long.valueOf(create_time).longValue()));
			}else {
				my_consume_zong_layout.setVisibility(View.GONE);
			}
			content_text.setText(desc);
			gold_number_time.setText(DateUtil.getDateString(Long.valueOf(create_time).longValue()));
			gold_number_text.setText(amount);
			return convertView;
		}
	} 
	
	private class MyCoin_AsyncTask extends AsyncTask<String, Integer, Boolean>{
		private boolean isload_more;
		/**
		 * Rows of this one page, handed to the activity in onPostExecute.
		 */
		private ArrayList<GoldLog> dataBeans =new ArrayList<GoldLog>();

		private String msg;//消息提示
		private String gold;
		public MyCoin_AsyncTask(boolean isload_more) {
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Signals the start so onProgressUpdate can show the loading layout on full loads.
			publishProgress(1);
			boolean flag=false;
			try {
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://c.example/Mobile/Index/getMyGoldLogAction?&mid="+ pu.getUid()+
						"&oauth_token="+ pu.getOauth_token()+
						"&oauth_token_secret="+ pu.getOauth_token_secret()+
						"&deviceId="+pu.getImeiNum()+"&page="+params[0]);
				if (!TextUtils.isEmpty(jsonStrDes))
				{
					// The response is decoded with a fixed key before it is parsed as JSON.
					String jsonStr=Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code=jsonO.getString("code");	
					msg=jsonO.getString("msg");	
					
					// totalPage and gold are read whatever the code, even on failure responses.
					if(jsonO.has("totalPage")){
						totalpage= jsonO.getInt("totalPage");
					}
					if(jsonO.has("gold")){
						gold= jsonO.getString("gold");
					}
				// "1000" is success. "2004" and "2001" push progress 2 and 3 to clear the stored
				// user. Any other code returns false and keeps msg for the toast.
				if(code.equals("1000")&&jsonO.has("data")){
					String jsonDec=jsonO.getString("data");
					if(!TextUtils.isEmpty(jsonDec)){
						JSONArray jsonArray=new JSONArray(jsonDec);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							GoldLog goldLog=new GoldLog();
							String desc=jsonObject.getString("desc");
							String create_time=jsonObject.getString("create_time");
							String amount=jsonObject.getString("amount");
							
							// The first row of a page has no earlier row in this array: a full
							// load always gives it a header, and a load-more compares it with the
							// last row already shown.
							if(i==0){
								if(isload_more){
									// Needs dataList to be non-empty; load-more only follows a
									// page that has already loaded.
									String lastTime=dataList.get(dataList.size()-1).getCreate_time();
									if(TextUtils.equals(DateUtil.getDateStr(Long.valueOf(lastTime).longValue()), DateUtil.getDateStr(Long.valueOf(create_time).longValue()))){
										goldLog.setDateType(false);
									}else {
										goldLog.setDateType(true);
									}
								}else {
									goldLog.setDateType(true);
								}
							}else {
								// Compared with the row before it in the same array, so a header
								// appears at each change of day between neighbours.
								String tempCreate_time=jsonArray.getJSONObject(i-1).getString("create_time");
								if(TextUtils.equals(DateUtil.getDateStr(Long.valueOf(tempCreate_time).longValue()), DateUtil.getDateStr(Long.valueOf(create_time).longValue()))){
									goldLog.setDateType(false);
								}else {
									goldLog.setDateType(true);
								}
							}
							
							goldLog.setDesc(desc);
							goldLog.setCreate_time(create_time);
							goldLog.setAmount(amount);
							dataBeans.add(goldLog);
						}
					}
					 // Success even when the data array is empty, which leads to the empty-state
					 // layout.
					 flag=true;
				}else if(code.equals("2004")){
					publishProgress(2);
					 flag=false;
					}else if(code.equals("2001")){
						publishProgress(3);
						flag=false;
					}
				}else {
					 // An empty response counts as failure with msg still null, which brings up
					 // the generic network toast.
					 flag=false;
				}
			} catch (Exception e) {
				flag=false;
				e.printStackTrace();
			}
			return flag;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Progress 1 shows the loading layout for full loads and keeps it hidden during
			// load-more.
			if(values[0]==1){
				if(isload_more){
					jiazai_layout.setVisibility(View.GONE);//正在加载布局 
				}else {
					jiazai_layout.setVisibility(View.VISIBLE);//正在加载布局 
				}
			}else if(values[0]==2){
				// Codes 2 and 3 both clear the stored user info and differ only in the message
				// shown.
				pu.clearUserInfo();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.repeat_login_more), 1).show();
			}else if(values[0]==3){
				pu.clearUserInfo();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.repeat_login), 1).show();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view work once the activity is closing.
			if(!isFinishing()){
				jiazai_layout.setVisibility(View.GONE);//正在加载布局 
				if(!isload_more){
					// Replacing the field works because the adapter reads dataList on every call,
					// not a saved reference.
					dataList=dataBeans;
				}else {
					dataList.addAll(dataBeans);
				}
				// Both refresh states are ended, whichever gesture started the load.
				pullRefresh.onPullDownRefreshComplete();//下拉刷新的状态栏
				pullRefresh.onPullUpRefreshComplete();
				
				adapter.notifyDataSetChanged();
				if(result){
					network_set_layout.setVisibility(View.GONE);//网络布局
					load_fail_layout.setVisibility(View.GONE);//加载失败布局
				// An empty result hides the list and shows the no-data layout.
				if(dataList.size()==0){
					no_info_layout.setVisibility(View.VISIBLE);//没数据
					pullRefresh.setVisibility(View.GONE);
				}else{
					// The balance shows the server's gold when present and different from the
					// stored coin value, otherwise the stored value; it is set only when rows
					// exist.
					if(TextUtils.isEmpty(gold)||TextUtils.equals(gold, "null")){
						mCoinTextView.setText(pu.getCoin());
					}else if(TextUtils.equals(gold, pu.getCoin())){
						mCoinTextView.setText(pu.getCoin());
					}else {
						mCoinTextView.setText(gold);
					}
					no_info_layout.setVisibility(View.GONE);
					pullRefresh.setVisibility(View.VISIBLE);
				}
			}else{
				// On failure the list is hidden, the reload layout is shown, the network settings
				// layout is added when offline, and the server msg or a generic message is shown.
				pullRefresh.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.VISIBLE);//加载失败
				if(!NetworkUtil.isNetworkAvailable(My_Coin_Activity.this)){
					network_set_layout.setVisibility(View.VISIBLE);
				}
				if(TextUtils.isEmpty(msg)){
					Toast.makeText(My_Coin_Activity.this, getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(My_Coin_Activity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
			}
		}
	}

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The first Back press sends result 1 and finishes; the method returns false for every
		 // key.
		 if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			 setResult(1);
			finish();
	      }
	      return false;
	}
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	// 百度移动统计
		 @Override
		 protected void onResume() {
			 super.onResume();
			 // Statistics hooks are paired with the lifecycle calls in onResume and onPause.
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
