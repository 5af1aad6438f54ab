/*
 * Shows the rules for spending gold coins as a list. When its view is created it starts a
 * background task that fetches an encoded response, decodes it with a fixed key, parses the JSON
 * into one string map per rule and collects those maps in a buffer owned by the task. On the UI
 * thread the task then swaps that buffer into the list the adapter reads and switches between the
 * loading, empty, failure and list views. The retry button hides the failure views and starts a
 * fresh task, and tapping the network area opens the system settings.
 */
package com.coder.wyzc.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Consume_Explain_Fragment extends Fragment {
	private ListView comsume_explain_list;//金币消费说明
	private LinearLayout consume_jiazai_layout,no_info_layout,load_fail_layout;//加载,无任何数据,网络请求失败布局
	private RelativeLayout network_set_layout;//网络设置
	private Button load_fail_button;
	/**
	 * arrayList is the only list the adapter reads; it is replaced as a whole when a load finishes
	 * rather than edited in place.
	 */
	private ArrayList<HashMap<String, String>> arrayList,list2;//数据
	private PublicUtils pu;//工具
	private Consume_Exlain_Adapter adapter;
	private View v;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UILApplication.getInstance().addActivity(getActivity());//将此Activity 添加到容器中
		pu = new PublicUtils(getActivity());
		arrayList = new ArrayList<HashMap<String,String>>();
		list2 = new ArrayList<HashMap<String,String>>();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_consume_explain, container, false);
		comsume_explain_list = (ListView) v.findViewById(R.id.comsume_explain_list);
		consume_jiazai_layout = (LinearLayout) v.findViewById(R.id.consume_jiazai_layout);
		no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
		network_set_layout = (RelativeLayout) v.findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
		// The adapter is attached before the first load starts, so the list shows zero rows until
		// data arrives.
		adapter = new Consume_Exlain_Adapter();
		comsume_explain_list.setAdapter(adapter);
		network_set_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The API level flag picks between the general settings screen and the wireless
				// settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
					} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
			}
		});
		// On newer platforms the task runs on the shared executor from Constants; on older ones
		// plain execute is used.
		if(Constants.API_LEVEL_11){
			new Consume_Exlain_AsyncTask().executeOnExecutor(
					Constants.exec, 
					new String[0]);	
		}else{
			new Consume_Exlain_AsyncTask().execute(
					new String[0]);
		}
		load_fail_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The failure views are hidden before the retry so that only the loading view
				// shows while the new task runs.
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				if(Constants.API_LEVEL_11){
					new Consume_Exlain_AsyncTask().executeOnExecutor(
							Constants.exec, 
							new String[0]);	
				}else{
					new Consume_Exlain_AsyncTask().execute(
							new String[0]);
				}
			}
		});
		return v;
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		// Statistics calls are paired: onResume here and onPause below.
		StatService.onResume(this);//百度统计
		super.onResume();
	}
	
	@Override
	public void onPause() {
		StatService.onPause(this);//百度统计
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
	 * Every method reads the fragment's current arrayList, so assigning a new list and calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	class Consume_Exlain_Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only its texts are reset.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.consume_explain_fragment, null);
			}
			TextView consume_explain_text = (TextView) convertView.findViewById(R.id.consume_explain_text);
			TextView consume_max_value = (TextView) convertView.findViewById(R.id.consume_max_value);
			HashMap<String, String> hashMap = arrayList.get(position);
			String intro = hashMap.get("intro");
			String coinNum = hashMap.get("coin_num");
			String upper_limit = hashMap.get("upper_limit");
			String tradeType = hashMap.get("trade_type");
			consume_explain_text.setText(intro);
			// An upper_limit of "0" means no daily cap; any other value such as "5" is shown as
			// "5/日".
			if (upper_limit.equals("0")) {
				consume_max_value.setText("无限制");
			} else {
				consume_max_value.setText(upper_limit+"/日");
			}
			return convertView;
		}
		
	}

	private class Consume_Exlain_AsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Each task fills its own buffer on the background thread and hands it over only in
		 * onPostExecute, so the adapter never reads a list that is still being filled.
		 */
		private ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Publishes progress 1 so that onProgressUpdate shows the loading view on the UI
			// thread.
			publishProgress(1);// 触发onProgressUpdate
			try {
				CCM_File_down_up cfu = new CCM_File_down_up();
				// The query string carries the user id, both oauth tokens and the device id.
				String jsonStrDes = cfu
						.read_Json_NoThread("https://www.edu-portal.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c&c=getGoldRule"+
						"&mid="+
								String.valueOf(pu.getUid()) +
								"&oauth_token="+
								pu.getOauth_token()+
								"&oauth_token_secret="+
								pu.getOauth_token_secret()+
								"&deviceId="+
								pu.getImeiNum()
								);
				// An empty response skips parsing and leaves flag false, so the failure views are
				// shown.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response is decoded with this key before it is parsed as JSON.
					String jsonStr = Decrypt_Utils.decode(
							"w2y0z1cx",jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// A code other than "1000", or a missing data or useGoldRule entry, still ends
					// with flag true and an empty buffer, which leads to the no-info view.
					if (code.equals("1000")) {// 查询成功
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONObject jsonOdata = new JSONObject(jsonDec);
							if (jsonOdata.has("useGoldRule")) {
								String useGoldRule = jsonOdata.getString("useGoldRule");
								JSONArray jsonArray = new JSONArray(useGoldRule);
								// getString throws when a rule lacks any of the four keys, which
								// sends control to the catch below.
								for (int i = 0; i < jsonArray.length(); i++) {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									String intro = jsonObject.getString("intro");
									String coin_num = jsonObject.getString("coin_num");
									String upper_limit = jsonObject.getString("upper_limit");
									String trade_type = jsonObject.getString("trade_type");
									hashMap.put("intro", intro);
									hashMap.put("coin_num", coin_num);
									hashMap.put("upper_limit", upper_limit);
									hashMap.put("trade_type", trade_type);
									loaded.add(hashMap);
								}
							}
						}
					}
					flag = true;// 获取数据正常
				}
			} catch (Exception e) {
				// Any network, decode or JSON error ends the load as a failure.
				flag = false;// 获取数据异常
				e.printStackTrace();
			}

			return flag;
		}

		public Consume_Exlain_AsyncTask() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			if (values[0] == 1) {// 正在加载
				consume_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A null activity means the fragment is detached, so the view updates are skipped.
			if (getActivity() != null) {
				consume_jiazai_layout.setVisibility(View.GONE);
				// The list is replaced on failure too, but in that case it stays hidden behind the
				// failure views.
				arrayList = loaded;
				adapter.notifyDataSetChanged();
				if (result) {
					comsume_explain_list.setVisibility(View.VISIBLE);
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// A successful load with no rules shows the no-info view instead of an empty
					// list.
					if (arrayList.size()!=0) {
						no_info_layout.setVisibility(View.GONE);
					} else {
						no_info_layout.setVisibility(View.VISIBLE);
					}
				} else {
					comsume_explain_list.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.VISIBLE);
					network_set_layout.setVisibility(View.VISIBLE);
				}
			}

		}
	}

}
