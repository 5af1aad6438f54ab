/*
 * Shows one class's detail screen: a header with the class notice, an online/total member count
 * and a join/leave button, above a list of members with avatar, name and presence status. onCreate
 * reads the class id and starts Class_Particulars_AsyncTask. That task fetches and decodes the
 * class detail in the background, then on the UI thread swaps its member list into the arrayList
 * field that Class_Particulars_Adapter reads. The join button's action depends on whether the
 * current user's uid appears among the members. A successful JoinAsyncTask sets result 1 and
 * reloads the detail, while the failure and network-settings views let the user retry or open
 * system settings.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Class_Particulars_Activity extends Activity{
	
	private ListView class_particulars_listview;//班级成员列表
	private ImageLoader imageLoader;
	private LinearLayout class_particulars_jiazai_layout,no_info_layout,load_fail_layout;//加载,无数据的布局
	private RelativeLayout network_set_layout;//网络设置
	private Button load_fail_button;
	private Button class_particulars_back_button;
	//头部
	private View headerView;
	private TextView notice_particulars,class_member_te;//公告
	private RelativeLayout class_particulars_zong_layout;//班级的公告和人数
	private Class_Particulars_Adapter adapter;
	
	/**
	 * Rows read directly by the adapter. A finished load replaces this reference wholesale rather
	 * than adding to it, so each load starts from its own fresh list.
	 */
	private ArrayList<HashMap<String, String>> arrayList;//数据
	private DisplayImageOptions options;
	private PublicUtils pu;//工具
	private String classid;//班级id
	private Button class_join_button;//加入 / 退出班级
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_particulars);
		UILApplication.getInstance().addActivity(Class_Particulars_Activity.this);
		pu = new PublicUtils(Class_Particulars_Activity.this);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.note_def_head) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.note_def_head) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.note_def_head) // 设置图片加载/解码过程中错误时候显示的图片
		.displayer(new RoundedBitmapDisplayer(10))// 设置图片为圆角，弧度为10
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)
		// 设置图片的解码类型
		.build(); //构建完成
		imageLoader = ImageLoader.getInstance();
		class_particulars_listview = (ListView) findViewById(R.id.class_particulars_listview);
		class_particulars_jiazai_layout = (LinearLayout) findViewById(R.id.class_particulars_jiazai_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		arrayList = new ArrayList<HashMap<String, String>>();
		// Callers may pass the id under either extra key; "classId" wins when both are present.
		// The value goes into the request URL unchanged.
		classid = getIntent().hasExtra("classId") ? getIntent().getStringExtra("classId") : getIntent().getStringExtra("classid");//获取班级id
		headerView = getLayoutInflater().inflate(R.layout.class_particulars_header, null);
		notice_particulars = (TextView) headerView.findViewById(R.id.notice_particulars);
		class_member_te = (TextView) headerView.findViewById(R.id.class_member_te);
		class_particulars_zong_layout = (RelativeLayout) headerView.findViewById(R.id.class_particulars_zong_layout);
		class_join_button = (Button) headerView.findViewById(R.id.class_join_button);
		// Added before setAdapter as a non-selectable header. The adapter's own positions start at
		// the first member, not at the header.
		class_particulars_listview.addHeaderView(headerView,null,false);
		adapter = new Class_Particulars_Adapter();
		class_particulars_listview.setAdapter(adapter);
		class_particulars_back_button = (Button) findViewById(R.id.class_particulars_back_button);
		class_particulars_back_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		network_set_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When Constants.API_LEVEL_11 is set, the general settings screen opens; otherwise
				// the wireless settings screen opens.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
					} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
			}
		});
		// With API_LEVEL_11 the task runs on the shared Constants.exec executor, otherwise through
		// plain execute. Every load creates a new task because an AsyncTask instance can run only
		// once.
		if(Constants.API_LEVEL_11){
			new Class_Particulars_AsyncTask().executeOnExecutor(
					Constants.exec, 
					classid
					);	
		}else{
			new Class_Particulars_AsyncTask().execute(
					classid
					);
		}
		load_fail_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The failure views are hidden before retrying, so only the loading layout shows
				// while the new task runs.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if(Constants.API_LEVEL_11){
					new Class_Particulars_AsyncTask().executeOnExecutor(
							Constants.exec, 
							classid
							);	
				}else{
					new Class_Particulars_AsyncTask().execute(
							classid
							);
				}
			}
		});
	}
	//异步
	private class Class_Particulars_AsyncTask extends AsyncTask<String, Integer, Boolean>{
		/**
		 * Filled only on the background thread. It is handed to the activity in onPostExecute only
		 * when the load succeeds.
		 */
		private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		/**
		 * Class-level values parsed from the data object; they stay null when the request or
		 * parsing fails. Of these, notice, onlineNum, totalNum and treeid are used later.
		 */
		String id,name,treeid,notice,img,onlineNum,totalNum;
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// publishProgress(1) makes onProgressUpdate show the loading layout on the UI thread
			// before the network call starts.
			publishProgress(1);
			try {
				CCM_File_down_up cfu = new CCM_File_down_up();
				// The request carries the class id, the current user's id, both OAuth token values
				// and the device id taken from PublicUtils.
				String jsonStrDes = cfu
						.read_Json_NoThread("http://www.edu-portal.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c&c=getUserClassDetail&classId="
								+ params[0]
								+ "&mid="
								+ String.valueOf(pu.getUid())
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId="
								+ pu.getImeiNum()
						);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The body is decoded with a fixed key before JSON parsing. An empty body
					// skips all parsing and leaves flag false.
					String jsonStr = Decrypt_Utils
						.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String data = jsonO.getString("data");
							JSONObject jsonO_data = new JSONObject(data);
							id = jsonO_data.getString("id");
							name = jsonO_data.getString("name");
							treeid = jsonO_data.getString("treeid");
							notice = jsonO_data.getString("notice");
							img = jsonO_data.getString("img");
							onlineNum = jsonO_data.getString("onlineNum");
							totalNum = jsonO_data.getString("totalNum");
							// member arrives as a string and is reparsed as an array, so an empty
							// string leaves list empty. Each of the eleven fields must be present
							// on every member, or getString throws and the whole load fails.
							String member = jsonO_data.getString("member");
							if (!TextUtils.isEmpty(member)) {
								JSONArray jsonArray = new JSONArray(member);
								for(int i=0;i<jsonArray.length();i++){
									HashMap<String, String> hashMap = new HashMap<String, String>();
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									String uid = jsonObject.getString("uid");
									String uname = jsonObject.getString("uname");
									String status = jsonObject.getString("status");
									String role = jsonObject.getString("role");
									String roleName = jsonObject.getString("roleName");
									String photo = jsonObject.getString("photo");
									String trueRole = jsonObject.getString("trueRole");
									String mute = jsonObject.getString("mute");
									String isMonitor = jsonObject.getString("isMonitor");
									String isStudy = jsonObject.getString("isStudy");
									String status_order = jsonObject.getString("status_order");
									hashMap.put("uid", uid);
									hashMap.put("uname", uname);
									hashMap.put("status", status);
									hashMap.put("role", role);
									hashMap.put("roleName", roleName);
									hashMap.put("photo", photo);
									hashMap.put("trueRole", trueRole);
									hashMap.put("mute", mute);
									hashMap.put("isMonitor", isMonitor);
									hashMap.put("isStudy", isStudy);
									hashMap.put("status_order", status_order);
									list.add(hashMap);
								}
							}
						}
					}
					// Success depends only on the code. "1000" without a data key still returns
					// true, with an empty member list.
					flag = code.equals("1000");
				}
			} catch (Exception e) {
				// Any exception, whether from the network, decoding or a missing JSON key, reports
				// failure. Members already added to list are dropped with it, because list is
				// adopted only on success.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {//正在加载loading
				class_particulars_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// All UI work is skipped once the activity is finishing.
			if (!isFinishing()) {
				class_particulars_jiazai_layout.setVisibility(View.GONE);
				if (result) {
					// Reassigning arrayList before notifyDataSetChanged is what lets the adapter,
					// which reads the field on every call, show the new members.
					arrayList = list;
					adapter.notifyDataSetChanged();
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// With no members the whole ListView is hidden, including the header and the
					// join button, and the no-data layout shows instead. The notice and counts are
					// filled in only when members exist.
					if (arrayList.size()==0) {
						class_particulars_listview.setVisibility(View.GONE);
						no_info_layout.setVisibility(View.VISIBLE);
					} else {
						class_particulars_listview.setVisibility(View.VISIBLE);
						no_info_layout.setVisibility(View.GONE);
						notice_particulars.setText(notice);
						// For example, onlineNum "3" and totalNum "20" display as "(3/20)".
						class_member_te.setText("("+onlineNum+"/"+totalNum+")");
						class_particulars_zong_layout.setVisibility(View.VISIBLE);
					}
					// Membership is decided by comparing each row's uid with the current user's id
					// as a string. A user 57 matching a row with uid "57" makes joined true, so
					// the button offers leaving the class.
					boolean in = false;
					for (HashMap<String, String> m : arrayList) {
						in = in || m.get("uid").equals(String.valueOf(pu.getUid()));
					}
					final boolean joined = in;
					class_join_button.setText(joined ? "退出班级" : "加入班级");
					// The listener captures joined and treeid from this load, and every successful
					// reload installs a new one, so the action always matches the latest member
					// list.
					class_join_button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new JoinAsyncTask(joined, treeid).executeOnExecutor(Constants.exec, classid);
						}
					});
				} else {
					// On failure the list is hidden and both the retry layout and the
					// network-settings entry are shown.
					class_particulars_listview.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
				}
			}
			
		}

	}
	/** 加入 (直接加入或提交申请) / 退出班级; 成功后 setResult(1), 打开它的列表据此刷新 */
	private class JoinAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Membership at the time the button was set up: true sends exitClass, false sends addClass
		 * together with treeid.
		 */
		private boolean joined;
		/**
		 * msg holds the server's message. It stays null when the call or decoding throws before it
		 * is read, and the toast then falls back to a network-error text.
		 */
		private String treeid, msg;

		JoinAsyncTask(boolean joined, String treeid) {
			this.joined = joined;
			this.treeid = treeid;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String base = "http://www.edu-portal.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c";
				CCM_File_down_up cfu = new CCM_File_down_up();
				// Exit_Class takes no tree id, while Add_Class also needs the treeid from the
				// detail response.
				String des = joined ? cfu.Exit_Class(base, "exitClass", params[0], pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(), pu.getImeiNum())
						: cfu.Add_Class(base, "addClass", params[0], treeid, pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(), pu.getImeiNum());
				// The reply is decoded with the same fixed key as the detail load. A null or
				// malformed reply throws, and the task returns false.
				JSONObject jsonO = new JSONObject(Decrypt_Utils.decode("w2y0z1cx", des));
				msg = jsonO.getString("msg");
				// msg is read before the code check, so the server's reason is available for the
				// toast even when the code is not "1000".
				return jsonO.getString("code").equals("1000");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			// On success a fixed joined or left text is shown; on failure the server's msg is
			// shown when one was parsed.
			android.widget.Toast.makeText(Class_Particulars_Activity.this, ok ? (joined ? "已退出班级" : "加入成功") : (msg == null ? "网络未连接" : msg), android.widget.Toast.LENGTH_SHORT).show();
			if (ok) {
				// Result code 1 tells the calling screen that membership changed. The detail is
				// then reloaded so the button label and member list reflect the new state.
				setResult(1);
				new Class_Particulars_AsyncTask().executeOnExecutor(Constants.exec, classid);
			}
		}
	}

	/**
	 * Adapts arrayList to member rows; because it reads the outer field on every call, it always
	 * shows the list assigned by the last successful load.
	 */
	class Class_Particulars_Adapter extends BaseAdapter{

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
			if (convertView == null) {
				convertView = LayoutInflater.from(Class_Particulars_Activity.this).inflate(R.layout.class_particular_item, null);
			}
			// No view holder is kept, so the three child views are looked up on every call,
			// including for recycled rows.
			ImageView menumber_head_img = (ImageView) convertView.findViewById(R.id.menumber_head_img);
			TextView menumber_name = (TextView) convertView.findViewById(R.id.menumber_name);
			TextView menumber_stauts = (TextView) convertView.findViewById(R.id.menumber_stauts);
			HashMap<String, String> hashMap = arrayList.get(position);
			String uid = hashMap.get("uid");
			String uname = hashMap.get("uname");
			String status = hashMap.get("status");
			String role = hashMap.get("role");
			String roleName = hashMap.get("roleName");
			String photo = hashMap.get("photo");
			String trueRole = hashMap.get("trueRole");
			String mute = hashMap.get("mute");
			String isMonitor = hashMap.get("isMonitor");
			String isStudy = hashMap.get("isStudy");
			String statusOrder = hashMap.get("status_order");
			// The display options show the default head image while loading, for an empty photo
			// URI and when decoding fails.
			imageLoader.displayImage(photo, menumber_head_img, options);
			// Roles "0" and "1" show the bare name. Any other role prefixes roleName, so roleName
			// "X" with uname "Y" shows "X——Y".
			if (role.equals("0")||role.equals("1")) {
				menumber_name.setText(uname);
			} else {
				menumber_name.setText(roleName+"——"+uname);
			}
			// Statuses "0", "3" and "4" all show offline in grey. "1" (online) and "2" (busy)
			// share the blue background, and busy uses red text. Any other value leaves the text
			// and colours a recycled row already had.
			if (status.equals("0")) {//离线
				menumber_stauts.setText("离线");
				menumber_stauts.setBackgroundColor(getResources().getColor(R.color.hui10_new));
				menumber_stauts.setTextColor(getResources().getColor(R.color.bai_new));
			} else if (status.equals("1")) {//在线
				menumber_stauts.setText("在线");
				menumber_stauts.setBackgroundColor(getResources().getColor(R.color.lan4_new));
				menumber_stauts.setTextColor(getResources().getColor(R.color.bai_new));
			} else if (status.equals("2")) {//忙碌
				menumber_stauts.setText("忙碌");
				menumber_stauts.setBackgroundColor(getResources().getColor(R.color.lan4_new));
				menumber_stauts.setTextColor(getResources().getColor(R.color.hong_new));
			} else if (status.equals("3")) {
				menumber_stauts.setText("离线");
				menumber_stauts.setBackgroundColor(getResources().getColor(R.color.hui10_new));
				menumber_stauts.setTextColor(getResources().getColor(R.color.bai_new));
			} else if (status.equals("4")) {
				menumber_stauts.setText("离线");//离线
				menumber_stauts.setBackgroundColor(getResources().getColor(R.color.hui10_new));
				menumber_stauts.setTextColor(getResources().getColor(R.color.bai_new));
			}
			return convertView;
		}
		
	}

}
