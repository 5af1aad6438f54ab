/*
 * Shows the user's gold-coin log as a paged, date-grouped list fetched from the server. The first
 * load starts from lazyLoad, and later pages start from the list's load-more callback or the retry
 * button, each running My_Consume_AsyncTask with a page number. The task downloads, decrypts and
 * parses one page into GoldLog groups. On the UI thread it merges them into logList, refreshes the
 * adapter and switches between the list, empty, loading and failure layouts. The adapter flattens
 * logList into date header rows and log rows, and it shares logList, page and totalpage with the
 * task.
 */
package com.coder.wyzc.activity;

import com.coder.kzxt.activity.BaseFragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.GoldLog;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomListView;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class My_Consume_Fragment extends BaseFragment{

	private CustomListView my_consume_list;        
	/**
	 * Date groups in display order, read by the adapter and extended by each finished task.
	 */
	private ArrayList<GoldLog>  logList;
	private PublicUtils pu;
	private My_Consume_Adapter  adapter;
	/**
	 * Last page requested; onLoadMore advances it before the fetch, so a failed page is retried by
	 * the retry button with the same number.
	 */
	private int page=1;
	/**
	 * Page count reported by the server; it is overwritten whenever a response carries totalPages.
	 */
	private int  totalpage;
	private LinearLayout  my_consume_jiazai_layout;
	private LinearLayout no_info_layout;
	private RelativeLayout  network_set_layout;
	private LinearLayout   load_fail_layout;
	private Button  load_fail_button;
	/**
	 * Set only after a successful load.
	 */
	private boolean  mHasLoadedOnce;
	private boolean isPrepared; //标志位，标志已经初始化完成。
	/**
	 * Root view kept across onCreateView calls so the list and its data survive the view being
	 * recreated.
	 */
	private View  v;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		logList = new ArrayList<>();
		UILApplication.getInstance().addActivity(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation, adapter setup and the first load happen only on the first call; later calls
		// reuse the cached root.
		if (null == v) {
			v = inflater.inflate(R.layout.activity_my_consume, container, false);
			my_consume_list = (CustomListView)v.findViewById(R.id.my_consume_list);
			my_consume_jiazai_layout = (LinearLayout)v.findViewById(R.id.my_consume_jiazai_layout);
			no_info_layout =(LinearLayout)v.findViewById(R.id.no_info_layout);
			network_set_layout=(RelativeLayout)v.findViewById(R.id.network_set_layout);
			load_fail_layout=(LinearLayout)v.findViewById(R.id.load_fail_layout);
			load_fail_button=(Button)v.findViewById(R.id.load_fail_button);
			adapter = new My_Consume_Adapter();
			my_consume_list.setAdapter(adapter);
			lazyLoad();
		}
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Constants.API_LEVEL_11){
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				}else{
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				if(Constants.API_LEVEL_11){
					// Retries the current page; when rows already exist the flag "1" keeps the
					// full-screen loading layout hidden.
					new My_Consume_AsyncTask(logList.isEmpty() ? "0" : "1").executeOnExecutor(Constants.exec, String.valueOf(page));
				}else{
					new My_Consume_AsyncTask(logList.isEmpty() ? "0" : "1").execute(String.valueOf(page));
				}
			}
		});
		// A cached root may still be attached to its previous container, and Android refuses to
		// add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (null != parent) {
			parent.removeView(v);
		}
		return v;
	}

	@Override
	protected void lazyLoad() {
		// Fetches page 1 only while the base class's visibility flag is set and nothing has loaded
		// yet; isPrepared then blocks any further call from starting another first load.
		if (!isPrepared && isVisible && !mHasLoadedOnce) {
			if(Constants.API_LEVEL_11){
				new My_Consume_AsyncTask("0").executeOnExecutor(Constants.exec, String.valueOf(1));
			}else{
				new My_Consume_AsyncTask("0").execute(String.valueOf(1));
			}

			isPrepared = true; //初始化完成。

		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		// Paired with StatService.onPause so Baidu statistics can time how long the page is shown.
		StatService.onResume(this); // 统计时长
		super.onResume();
	}
	
	@Override
	public void onPause() {
		StatService.onPause(this); // pageview
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Maps flat list positions onto logList: each GoldLog contributes getItemCount() positions,
	 * and the first of them is drawn as its date header.
	 */
	class My_Consume_Adapter  extends  BaseAdapter{
		private static final int  TYPE_CATEGORY_ITEM= 0;
		private static final int  TYPE_ITEM=1;
	
		@Override
		public int getCount() {
			int totalCount=0;
			if(logList!=null){
			// The sum runs over a snapshot copy of logList.
			CopyOnWriteArrayList<GoldLog>  tempList =new CopyOnWriteArrayList<>(logList);
				for(int i=0;i<tempList.size();i++){
					totalCount+=tempList.get(i).getItemCount();
				}
				return totalCount;
			}
			return totalCount;
		}


		public 	void  addItem(ArrayList<GoldLog>  tempList){
			logList.addAll(tempList);	
		}
		
		@Override
		public Object getItem(int position) {

			// Walks the groups and subtracts the sizes of earlier groups. With sizes 3 and 2,
			// position 3 gives index 3 in the first group, which is not below 3, so the offset
			// becomes 3 and the second group's getItem(0) is returned.
			if(logList!=null&&position>=0&&position<=getCount()){
				int categroyFirstIndex = 0;
				Object obj=null;
				for (GoldLog goldLog : logList) {              
					int size = goldLog.getItemCount();          //获取这一组有多少项
					int categoryIndex = position - categroyFirstIndex; //减去的就是跟前面组内元素总数有关，不关心的以前的数据
					if (categoryIndex < size) {                   
						return goldLog.getItem(categoryIndex);   
					}
					categroyFirstIndex += size;
				}
				return obj;
			}
			return null;
		}

		@Override
		public int getViewTypeCount( ) {
			return 2;

		}
		
		@Override
		public int getItemViewType(int position) {
			// A position is a header exactly when it equals the first index of some group. With
			// sizes 3 and 2, positions 0 and 3 are headers.
			if(logList!=null&&position>=0&&position<=getCount()){

				int categroyFirstIndex = 0;
				CopyOnWriteArrayList<GoldLog>  temCopyList =new CopyOnWriteArrayList<>(logList);
				for (GoldLog temphd:temCopyList) {         
					int size = temphd.getItemCount();  
					int categoryIndex = position - categroyFirstIndex;     
					if (categoryIndex == 0) {                  
						return TYPE_CATEGORY_ITEM;
					}
					categroyFirstIndex += size;
				}

				return TYPE_ITEM;
			}
			return TYPE_ITEM;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			
			// The header branch casts getItem to GoldLog and the row branch casts it to a
			// content/delta map, so the two must agree with getItemViewType.
			int type =getItemViewType(position);
			switch(type){
			case TYPE_CATEGORY_ITEM:   
				View  girdview_child= convertView;
				if(girdview_child==null){
					girdview_child = LayoutInflater.from(getActivity()).inflate(R.layout.my_consume_group_list_item, null);
				}
				TextView  my_consume_time=(TextView) girdview_child.findViewById(R.id.my_consume_time);
				GoldLog  goldLog =(GoldLog)getItem(position);
				String  date=goldLog.getDate();
				my_consume_time.setText(date);
				convertView = girdview_child;
				break;
			case TYPE_ITEM:
				View view_list_child =convertView;
				if(view_list_child==null){
					view_list_child = LayoutInflater.from(getActivity()).inflate(R.layout.my_consume_child_list_item, null);
				}
				TextView  content_text=(TextView) view_list_child.findViewById(R.id.content_text);
				TextView  gold_number_text=(TextView) view_list_child.findViewById(R.id.gold_number_text);
				HashMap<String, String>  hashMap=(HashMap<String, String>)getItem(position);
				String  content=hashMap.get("content");
				String  delta=hashMap.get("delta");
				content_text.setText(content);
				gold_number_text.setText(delta);
				convertView=view_list_child;
				
				break;
			default:break;
			
			}
			return convertView;
		
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Date headers cannot be clicked; only log rows are enabled.
			return (getItemViewType(position)!=TYPE_CATEGORY_ITEM);
			
		}
	
	
	
	
	
	}

	
	
	private class My_Consume_AsyncTask extends AsyncTask<String, Integer, Boolean>{
	
		/**
		 * Groups parsed from this page only; onPostExecute merges them into logList.
		 */
		private  ArrayList<GoldLog>  logListALogs = new ArrayList<GoldLog>();
		//上啦加载更多：与首次数据加载区分开来
		private  String  isload_more;

		
		public My_Consume_AsyncTask(String isload_more) {
			super();
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... parms) {
			
			// Runs onProgressUpdate on the UI thread before the network call, so the loading
			// layout appears only for a first load.
			publishProgress(1);
			try {
				CCM_File_down_up downup =new CCM_File_down_up();
				StringBuffer  url=new StringBuffer();
				url.append("https://www.host.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c");
				url.append("&c=getMyGoldLog");
				url.append("&mid="+pu.getUid());
				url.append("&oauth_token="+pu.getOauth_token());
				url.append("&oauth_token_secret="+pu.getOauth_token_secret());
				// The request fixes preNum at 10; p takes the page number passed to execute.
				url.append("&preNum="+10);
				url.append("&p="+parms[0]);
				url.append("&deviceId="+pu.getImeiNum());
				url.append("&merge=1");
				// An empty response returns false, which shows the failure layouts; a response
				// that is not empty returns true after parsing, even when code is not "1000" and
				// no groups are added.
				String jsonStrDes = downup.read_Json_NoThread(url.toString());
					if(!TextUtils.isEmpty(jsonStrDes)){
						// The response body is decoded with Decrypt_Utils before it is parsed as
						// JSON.
						String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					Log.v("ConsumeLog", "我的消费信息:"+jsonStr);		
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					
					if(jsonO.has("totalPages")){
						totalpage=jsonO.getInt("totalPages");	
					}
						
					if(code.equals("1000")){
						
						if(jsonO.has("data")){
							
							String  jsonDec=jsonO.getString("data");
							if(!TextUtils.isEmpty(jsonDec)){
								
								JSONArray  jsonArray =new JSONArray(jsonDec);
									// Each element of data becomes one GoldLog: its date plus a
									// list of maps holding the content and delta strings from its
									// log array.
									for(int i=0;i<jsonArray.length();i++){
										
										ArrayList<HashMap<String, String>>  arrayList_child=new ArrayList<HashMap<String, String>>();
										JSONObject   jsonObjectDate=jsonArray.getJSONObject(i);
										String  date=jsonObjectDate.getString("date");

										GoldLog  goldLogNew=new GoldLog();
										goldLogNew.setDate(date);

										String    log=jsonObjectDate.getString("log");
										JSONArray  jsonArrayLog=new JSONArray(log);
										for(int j=0;j<jsonArrayLog.length();j++){
											
											HashMap<String, String>  hashMap2=new HashMap<>();
											
											JSONObject  jsonObjectLog=jsonArrayLog.getJSONObject(j);
											
											String content=jsonObjectLog.getString("content");
											String delta=jsonObjectLog.getString("delta");	
											
											hashMap2.put("content", content);
											hashMap2.put("delta", delta);
											arrayList_child.add(hashMap2);
										}
										goldLogNew.setList(arrayList_child);
										logListALogs.add(goldLogNew);
									}
							}
						}
					}
				return true;
			}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
			
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			switch(values[0]){
			case 1:
				if(isload_more.equals("1")){   //点击加载更多：
					my_consume_jiazai_layout.setVisibility(View.GONE);
				}else{//第一次加载：      
					my_consume_jiazai_layout.setVisibility(View.VISIBLE);
				}
			default:break;
				
			}
			
		}
	
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all UI work once the fragment is no longer attached to an activity.
			if(getActivity() != null){
			my_consume_jiazai_layout.setVisibility(View.GONE);
			if(logList.size()==0){
				logList=logListALogs;
			}else {
				// A date can be split across two pages. If the first new group has the same date
				// as the last shown group, its rows are appended to that group and the new group
				// is dropped, so only one header appears. For example, if the old last date is D
				// and the new page starts with D, D's rows continue under the existing header.
				if(!logListALogs.isEmpty() && logListALogs.get(0).getDate().equals(
						logList.get(logList.size()-1).getDate())){
					ArrayList<HashMap<String, String>> list =logListALogs.get(0).getList();
					for(int i=0;i<list.size();i++){
						HashMap<String, String> hashMap=list.get(i);
						logList.get(logList.size()-1).getList().add(hashMap);
					}
					logListALogs.remove(0);
				}
				for(int i=0;i<logListALogs.size();i++){
					logList.add(logListALogs.get(i));
				}
			}
			adapter.notifyDataSetChanged();
			
			if(result){
				my_consume_list.setVisibility(View.VISIBLE);
				network_set_layout.setVisibility(View.GONE);	
				load_fail_layout.setVisibility(View.GONE);
				if(isload_more.equals("1")){  //点击加载更多（或上啦刷新）
					// Tells the list that the footer load has finished, so the next scroll to the
					// bottom can ask for more.
					my_consume_list.onLoadMoreComplete();
					adapter.notifyDataSetChanged();
				}
				if(logList.size()!=0){
					no_info_layout.setVisibility(View.GONE);
					my_consume_list.setCanLoadMore(true);
					// Installed again after every successful load. With totalpage 3 and page 1,
					// the fetches are for pages 2 and 3; after that page equals totalpage and the
					// list is marked full.
					my_consume_list.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
						

						@Override
						public void onLoadMore() {
							if(totalpage>page){
								int  movepage=++page;
								if(Constants.API_LEVEL_11){
									new My_Consume_AsyncTask("1").executeOnExecutor(Constants.exec,String.valueOf(movepage) );
								}else{
									new My_Consume_AsyncTask("1").execute(String.valueOf(movepage) );
								}
							}else{
								my_consume_list.onLoadMoreComplete_full();
							}
						}
					});
				}else{
					no_info_layout.setVisibility(View.VISIBLE);
					my_consume_list.setCanLoadMore(false);
				}
				mHasLoadedOnce = true;
			}else{
				// On failure the list is hidden and load-more is disabled; the settings shortcut
				// and the retry button remain as the only ways to continue.
				my_consume_list.setVisibility(View.GONE);
				my_consume_list.setCanLoadMore(false);
				network_set_layout.setVisibility(View.VISIBLE);	
				load_fail_layout.setVisibility(View.VISIBLE);
			}
		}
		}
	
	}

	

}
