/*
 * Shows the signed-in user's list of coin-earning rules and lets them claim rewards. The first
 * load starts from lazyLoad, which runs Gold_Regulation_AsyncTask. That task parses the decoded
 * server JSON into list2 on a background thread, then copies it into arrayList, which the inner
 * adapter renders. A claim button either opens a profile or phone-binding screen for a result, or
 * runs SignInAsyncTask; a successful sign-in reloads the rules and adds the earned coins to the
 * stored total. A result code of 1 from a child screen, or the retry button after a failed load,
 * also clears the lists and reloads.
 */
package com.coder.wyzc.activity;

import com.coder.kzxt.activity.BaseFragment;
import com.coder.kzxt.activity.User_Info_Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Counter;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 金币规则的页面
 */
public class Gold_Regulation_Fragment extends BaseFragment {
	private LinearLayout usering_time_text_layout;// 使用时间文字布局
	private RelativeLayout network_set_layout;// 网络设置布局
	private LinearLayout load_fail_layout;// 加载失败
	private Button load_fail_button;// 加载失败点击重新读取
	private View usering_time_fenge_view;// 分割线
	private Dialog dialog;// 加载对话框
	private PublicUtils pu;// 控制文件
	private Gold_Regulation_Adapter adapter;// 金币规则适配
	/**
	 * Read only by the adapter. After each load it is replaced by a copy of list2, so rows being
	 * added in the background never appear half-filled.
	 */
	private ArrayList<HashMap<String, String>> arrayList;// 存放数据
	/**
	 * Filled by Gold_Regulation_AsyncTask on its worker thread. Every reload path clears it first,
	 * so rules from an earlier load are not appended twice.
	 */
	private ArrayList<HashMap<String, String>> list2;// 临时存放数据
	private Counter counter;// 计时器
	private ListView gold_regulation_list;// 金币规则列表
	private LinearLayout regula_jiazai_layout;// 加载时的页面
	private Dialog backDialog;// 从子页面返回时加载
	private Dialog signdialog;// 签到时加载
	/**
	 * Coins earned by the last sign-in. It is set on the sign-in worker thread and read in that
	 * task's onPostExecute; 0 means no toast and no change to the stored total.
	 */
	private int goldNum;
	/**
	 * Set once lazyLoad has started the first load and never reset, so later lazyLoad calls do
	 * nothing even if that load failed.
	 */
	private boolean isPrepared;//已开始加载数据
	/**
	 * Set only when a rules load returns true; like isPrepared, it stops lazyLoad from loading
	 * again.
	 */
	private boolean mHasLoadedOnce; //数据加载完成
	/**
	 * Cached so that later onCreateView calls reuse the same view tree and bound widgets instead
	 * of inflating again.
	 */
	private View rootView;//根View

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pu supplies the uid, tokens, device id and stored coin total used by both tasks.
		pu = new PublicUtils(getActivity());
		UILApplication.getInstance().addActivity(getActivity());
		arrayList = new ArrayList<HashMap<String, String>>();// 初始化
		list2 = new ArrayList<HashMap<String, String>>();// 初始化
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are bound and lazyLoad is tried only on the first call. lazyLoad still returns
		// early if the fragment is not yet visible (isVisible is inherited from BaseFragment).
		if(rootView == null){
			rootView = inflater.inflate(R.layout.activity_gold_regulation,container, false);
			usering_time_text_layout = (LinearLayout) rootView.findViewById(R.id.usering_time_text_layout);//使用时间
			network_set_layout = (RelativeLayout) rootView.findViewById(R.id.network_set_layout);// 网络设置布局
			load_fail_layout = (LinearLayout) rootView.findViewById(R.id.load_fail_layout);// 加载失败
			load_fail_button = (Button) rootView.findViewById(R.id.load_fail_button);// 加载失败点击重新读取
			usering_time_fenge_view = (View) rootView.findViewById(R.id.usering_time_fenge_view);// 分割线
			gold_regulation_list = (ListView) rootView.findViewById(R.id.gold_regulation_list);// 金币规则列表
			regula_jiazai_layout = (LinearLayout) rootView.findViewById(R.id.regula_jiazai_layout);// 加载时的页面
			adapter = new Gold_Regulation_Adapter();
			gold_regulation_list.setAdapter(adapter);//金币列表
			lazyLoad();
		}
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开网络设置界面
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(
							Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				network_set_layout.setVisibility(View.GONE);// 网络设置布局
				load_fail_layout.setVisibility(View.GONE);// 加载失败
				// Clearing list2 before the retry keeps the new rows from being appended to rows
				// left by a failed or partial load.
				list2.clear();
				if (Constants.API_LEVEL_11) {
					// On API level 11 and above the task runs on the shared Constants.exec
					// executor; otherwise the default execute is used.
					new Gold_Regulation_AsyncTask().executeOnExecutor(
							Constants.exec, new String[] {});
				} else {
					new Gold_Regulation_AsyncTask().execute(new String[] {});
				}
			}
		});
		// A reused rootView may still be attached to its previous container. Detaching it avoids
		// the IllegalStateException Android throws when a child that already has a parent is added
		// again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	protected void lazyLoad() {
		// Returns when a load has already started, the fragment is not visible, or data has
		// already loaded successfully.
		if(isPrepared || !isVisible || mHasLoadedOnce){
			return;
		}
		//获取金币规则数据
		if (Constants.API_LEVEL_11) {
			new Gold_Regulation_AsyncTask().executeOnExecutor(
					Constants.exec, new String[] {});
		} else {
			new Gold_Regulation_AsyncTask().execute(new String[] {});
		}
		isPrepared = true;
	}
	
	/**
	 * 金币规则适配
	 * 
	 */
	class Gold_Regulation_Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the arrayList field on every call, so the adapter follows the new list that
			// onPostExecute assigns.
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
			// Rows are recycled, so each call must reset visibility and listeners for the row's
			// current data.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.gold_regulation_list_item, null);
			}
			TextView tegulation_text = (TextView) convertView
					.findViewById(R.id.tegulation_text);// 规则文字
			TextView gold_text = (TextView) convertView
					.findViewById(R.id.gold_text);// 金币数
			Button lingqu_button = (Button) convertView
					.findViewById(R.id.lingqu_button);// 领取按钮
			Button yiling_button = (Button) convertView
					.findViewById(R.id.yiling_button);// 已领取按钮
			HashMap<String, String> hashMap = arrayList.get(position);
			final String title = hashMap.get("title");
			final String status = hashMap.get("status");
			final String coin_num = hashMap.get("coin_num");
			final String upper_limit = hashMap.get("upper_limit");
			final String goldType = hashMap.get("goldType");
			final String isReceive = hashMap.get("isReceive");
			hashMap.put("title", title);
			hashMap.put("coin_num", coin_num);
			hashMap.put("status", status);
			hashMap.put("upper_limit", upper_limit);
			hashMap.put("goldType", goldType);
			tegulation_text.setText(title);
			// A rule whose coin_num is "0" shows "?" instead of a number; for example, "5" shows 5
			// and "0" shows ?.
			if (coin_num.equals("0")) {
				gold_text.setText("?");
			} else {
				gold_text.setText(coin_num);
			}
			// isReceive "0" means unclaimed: the claim button shows for every type except
			// ASK_GET_REWARDS. "1" means claimed: only the claimed button shows.
			if (isReceive.equals("0")) {// 未领取
				yiling_button.setVisibility(View.GONE);
				if (goldType.equals("ASK_GET_REWARDS")) {
					lingqu_button.setVisibility(View.GONE);
				} else {
					lingqu_button.setVisibility(View.VISIBLE);
				}
				// The listener captures this row's goldType and is set again on every bind, so a
				// recycled row never keeps another row's action.
				lingqu_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 判断状态
						if (goldType.equals("UPLOAD_AVATAR")) {// 上传头像
							Intent intent = new Intent(getActivity(),
									User_Info_Activity.class);
							// Request code 1 is what onActivityResult checks before reloading; the
							// child screen must also return result code 1.
							startActivityForResult(intent, 1);

						} else if (goldType.equals("ASK_GET_REWARDS")) {// 问答提问得回答奖励

						} else if (goldType.equals("FIRST_APP_LOGIN")) {// 首次使用APP登陆
							
						} else if (goldType.equals("SIGN_IN")) {// 签到
							//执行签到操作
							if (Constants.API_LEVEL_11) {
								// Signing in runs off the UI thread; on success SignInAsyncTask
								// itself reloads the rule list.
								new SignInAsyncTask().executeOnExecutor(
										Constants.exec, new String[] {});
							} else {
								new SignInAsyncTask().execute(new String[] {});
							}
						} else if (goldType.equals("BIND_MOBILE")) {// 绑定手机
							Intent intent = new Intent(getActivity(),
									Binding_MobilePhone_Activity.class);
							startActivityForResult(intent, 1);
						} else if (goldType.equals("PERFECT_QQ_INFO")) {// 完善QQ信息
							Intent intent = new Intent(getActivity(),
									User_Info_Activity.class);
							startActivityForResult(intent, 1);
						}
					}
				});
			} else if (isReceive.equals("1")) {
				lingqu_button.setVisibility(View.GONE);
				yiling_button.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * 获取金币规则
	 */
	private class Gold_Regulation_AsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress value 1 shows the loading layout on the UI thread before the blocking
			// request.
			publishProgress(1);
			// The request URL carries the uid, both tokens and the device id from pu. The read is
			// synchronous, which is why it runs here in doInBackground.
			try {
//				第一步：获取数据
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
						"https://www.edu-portal.example/"
								+ "index.php?a=game&m=Mobile4&m3u8=1&courseType=c&c=getGoldRule&mid="
								+ String.valueOf(pu.getUid()) + "&oauth_token="
								+ pu.getOauth_token() + "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId=" + pu.getImeiNum());
//				第二步：解密数据
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response is decoded with a fixed key before JSON parsing. An empty
					// response skips this block, so flag stays false and the failure views appear.
					String jsonStr = Decrypt_Utils.decode(
							"w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
//					第三步：判断解析数据
					if(code.equals("1000")){// 存在金币规则
						// Only code 1000 fills list2. Here "data" is a string holding a JSON
						// object whose getGoldRule field is a string holding the rule array.
						if(jsonO.has("data")){
							String jsonDec = jsonO.getString("data");
							JSONObject jsonOdata = new JSONObject(jsonDec);
							if(jsonOdata.has("getGoldRule")){
								String jsonDecdata = jsonOdata.getString("getGoldRule");
								JSONArray jsonArray = new JSONArray(jsonDecdata);
								for (int i = 0; i < jsonArray.length(); i++) {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									// Every field is required. A missing one throws, ending the
									// load as false, but rows added before it stay in list2 and
									// are still copied into arrayList.
									String title = jsonObject.getString("title");
									String coin_num = jsonObject.getString("coin_num");
									String status = jsonObject.getString("status");
									String upper_limit = jsonObject.getString("upper_limit");
									String goldType = jsonObject.getString("goldType");
									String isReceive = jsonObject.getString("isReceive");
									hashMap.put("title", title);
									hashMap.put("coin_num", coin_num);
									hashMap.put("status", status);
									hashMap.put("upper_limit", upper_limit);
									hashMap.put("goldType", goldType);
									hashMap.put("isReceive", isReceive);
									list2.add(hashMap);
								}
							}
						}
					}else if (code.equals("2004")) {
						// Codes 2004 and 2001 clear the stored user info and show a toast through
						// onProgressUpdate, because both need the UI thread.
						publishProgress(2);
					} else if (code.equals("2001")) {
						publishProgress(3);
					}
					// Any non-empty response that parses counts as success, including codes 2004
					// and 2001. The list then shows empty and mHasLoadedOnce is set.
					flag = true;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// 1 shows the loading layout, 2 means the account signed in on another device, and 3
			// means the user is not logged in.
			if (values[0] == 1) {
				regula_jiazai_layout.setVisibility(View.VISIBLE);
			}else if (values[0] == 2) {
				pu.clearUserInfo();
				Toast.makeText(getActivity(), "检测您的账号已经在其他设备登录，请重新登录。",
						Toast.LENGTH_LONG).show();
			}else if (values[0] == 3) {
				pu.clearUserInfo();
				Toast.makeText(getActivity(), "请登录您的账号。", Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			//防止当下载完文件时用户更换了界面
			if (getActivity() != null) {
				// The getActivity check guards the UI against a fragment detached while the
				// request ran. backDialog is open only when the load came from onActivityResult.
				if ((backDialog != null && backDialog.isShowing())) {
					backDialog.cancel();
				}
				regula_jiazai_layout.setVisibility(View.GONE);
				// A copy is taken so that clearing list2 before the next load does not empty the
				// list on screen. This happens on failure too.
				arrayList = new ArrayList<HashMap<String, String>>(list2);
				adapter.notifyDataSetChanged();// 刷新数据
				if (result) {
					network_set_layout.setVisibility(View.GONE);// 网络设置布局
					load_fail_layout.setVisibility(View.GONE);// 加载失败
					usering_time_text_layout.setVisibility(View.VISIBLE);//使用时间
					usering_time_fenge_view.setVisibility(View.VISIBLE);//分割线
					// With zero rules the header stays visible and only the list is hidden.
					if (arrayList.size() != 0) {
						gold_regulation_list.setVisibility(View.VISIBLE);// 金币列表
					} else {
						gold_regulation_list.setVisibility(View.GONE);// 金币列表
					}
					mHasLoadedOnce = true;
				} else {
					gold_regulation_list.setVisibility(View.GONE);// 金币列表
					usering_time_text_layout.setVisibility(View.GONE);//使用时间
					usering_time_fenge_view.setVisibility(View.GONE);//分割线
					network_set_layout.setVisibility(View.VISIBLE);// 网络设置布局
					load_fail_layout.setVisibility(View.VISIBLE);// 加载失败
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must be 1. For example, returning from User_Info_Activity with result code 1
		// reloads the list, while a cancelled child screen does not.
		if (requestCode == 1 && resultCode == 1) {
			// 从子页面返回时重新加载
			backDialog = MyPublicDialog.createLoadingDialog(getActivity(),
					"请稍候...");
			// Both lists are cleared and the adapter notified so stale rows vanish while the
			// dialog shows; Gold_Regulation_AsyncTask.onPostExecute cancels this dialog.
			backDialog.show();
			list2.clear();
			arrayList.clear();
			adapter.notifyDataSetChanged();
			if (Constants.API_LEVEL_11) {
				new Gold_Regulation_AsyncTask().executeOnExecutor(
						Constants.exec, new String[] {});
			} else {
				new Gold_Regulation_AsyncTask().execute(new String[] {});
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		// StatService page tracking is paired with the call in onPause.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Any dialog still showing is cancelled so it does not outlive the destroyed fragment.
		if ((backDialog != null && backDialog.isShowing())) {
			backDialog.cancel();
		}
		if ((signdialog != null && signdialog.isShowing())) {
			signdialog.cancel();
		}
		if ((dialog != null && dialog.isShowing())) {
			dialog.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 签到
	 */
	private class SignInAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress value 1 creates and shows signdialog on the UI thread; onPostExecute
			// cancels it.
			publishProgress(1);
			try {
//				第一步：获取数据
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
						"https://www.edu-portal.example/"
								+ "index.php?a=game&m=Mobile4&m3u8=1&courseType=c&c=signIn&mid="
								+ String.valueOf(pu.getUid()) + "&oauth_token="
								+ pu.getOauth_token() + "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId=" + pu.getImeiNum());
//				第二步：解析数据
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode(
							"w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Success needs code 1000 and a data object with an integer goldNum. An empty
					// response or any other code makes the sign-in fail.
					if(code.equals("1000") && jsonO.has("data")){//获取签到数据成功
						String jsonDec = jsonO.getString("data");
						JSONObject jsonObject = new JSONObject(jsonDec);
						goldNum = jsonObject.getInt("goldNum");
						flag = true;
					}else{
						flag = false;
					}
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				signdialog = MyPublicDialog.createLoadingDialog(
						getActivity(), "请稍候...");
				signdialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (getActivity() != null) {
				if ((signdialog != null && signdialog.isShowing())) {
					signdialog.cancel();
				}
				if (result) {
					// The rules are reloaded so the SIGN_IN row comes back from the server with
					// its new isReceive state.
					list2.clear();
					arrayList.clear();
					adapter.notifyDataSetChanged();
					if (Constants.API_LEVEL_11) {
						new Gold_Regulation_AsyncTask()
								.executeOnExecutor(Constants.exec, new String[] {});
					} else {
						new Gold_Regulation_AsyncTask()
								.execute(new String[] {});
					}
					// Example: a stored total of 20 and goldNum 5 store 25 and announce 5 coins. A
					// goldNum of 0 skips both.
					if(goldNum != 0){
						int goldNmber = pu.getGoldNmber();
						pu.setGoldNumber(goldNmber + goldNum);
						Toast.makeText(getActivity(), "签到成功，恭喜您获得"+goldNum+"枚金币", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(), "签到失败。", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
