/*
 * Builds the personal-centre tab: a header with the avatar, name and gold count, menu rows that
 * open the user's course, question, gold, download and settings screens, and an hourly login-gold
 * reward. Entry rows send signed-out users to the login screen first, tagging the intent with
 * where they came from, and screens opened with request code 1 refresh the header through
 * onActivityResult. The reward flow shares state with the host activity and other components
 * through PublicUtils (remaining time, stopped flag, gold count) and two broadcast actions. A
 * Counter runs the one-hour countdown; the completion broadcast swaps in the claim row, and a
 * successful claim starts a new hour.
 */
package com.coder.wyzc.activity;

import com.coder.kzxt.activity.SettingActivity;
import com.coder.kzxt.activity.BaseFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONObject;

/**
 * Implements the host's update listener so the host can refresh the header or stop the timer. The
 * host must be a MainBottomTabPagerActivity, because onAttach casts to it.
 */
public class PersonCentreFragment extends BaseFragment implements MainBottomTabPagerActivity.OnMainUpdateListener{
	private RelativeLayout user_img_layout;// 用户信息
	private RelativeLayout sliding_my_course_layout;// 我的课程
	private RelativeLayout sliding_my_questions_layout;// 我的问答
	private RelativeLayout sliding_my_gold_layout;// 金币中心
	private RelativeLayout sliding_my_down_layout;// 下载中心
	private RelativeLayout sliding_my_set_layout;// 系统设置
	private RelativeLayout get_gold_ly;//领取的金币布局
	private RelativeLayout gold_right;//倒计时布局
	private LinearLayout gold_info_ly;//金币显示布局
	private TextView time_tx;//倒计时显示文本
	private TextView gold_tx;
	private ImageView gold_fush_img;
	private RelativeLayout user_time_ly;// 用户连续登录信息
	private TextView login_text;
	private ImageView slide_menu_top_head_img;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private View v;
	private Dialog dialog;
	private Dialog keepTimedialog;
	private Counter counter;
	private Handler handler;
	/**
	 * Set by the first lazyLoad that passes its checks, so the silent gold fetch runs once per
	 * fragment instance.
	 */
	private boolean isPrepared;//fragment是否启动
	private boolean mHasLoadedOnce;//是否已经 加载过数据
	/**
	 * Written by GetUserGoldAsyncTask on its background thread and read in onPostExecute only when
	 * the fetch succeeded.
	 */
	private int goldNum;
	private PublicUtils pu;
	private MyReceiver receiver;
	/**
	 * Copied from PublicUtils. True means the hour has elapsed and the claim row is shown instead
	 * of the countdown.
	 */
	private boolean isStopUseringTime;//判断用户是否停止计时
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers the host activity with the application object before any setup.
		UILApplication.getInstance().addActivity(getActivity());
		pu = new PublicUtils(getActivity());
		// Avatar options: center_def is the placeholder while loading, on empty URI and on
		// failure. Corners are rounded with radius 150, and images are cached in memory and on
		// disk in RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.center_def)
				.showImageForEmptyUri(R.drawable.center_def)
				.showImageOnFail(R.drawable.center_def)
				.displayer(new RoundedBitmapDisplayer(150))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader=ImageLoader.getInstance();
		super.onCreate(savedInstanceState);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in v and reused, so views are looked up and the first lazy
		// load attempted only once. Later calls only refresh state and listeners.
		if (v == null) {
			v = inflater.inflate(R.layout.person_centre_fragment, container,
					false);
			slide_menu_top_head_img = (ImageView) v
					.findViewById(R.id.slide_menu_top_head_img);
			login_text = (TextView) v.findViewById(R.id.login_text);
			user_img_layout = (RelativeLayout) v
					.findViewById(R.id.user_img_layout);
			sliding_my_course_layout = (RelativeLayout) v
					.findViewById(R.id.sliding_my_course_layout);
			sliding_my_questions_layout=(RelativeLayout)v.findViewById(R.id.sliding_my_questions_layout);
			sliding_my_gold_layout = (RelativeLayout) v
			.findViewById(R.id.sliding_my_gold_layout);
			sliding_my_down_layout = (RelativeLayout) v
					.findViewById(R.id.sliding_my_down_layout);
			sliding_my_set_layout = (RelativeLayout) v
					.findViewById(R.id.sliding_my_set_layout);
			gold_info_ly=(LinearLayout)v.findViewById(R.id.gold_info_ly);
			gold_tx=(TextView)v.findViewById(R.id.gold_tx);
			gold_fush_img=(ImageView)v.findViewById(R.id.gold_fush_img);
			time_tx=(TextView)v.findViewById(R.id.time_tx);
			gold_right=(RelativeLayout)v.findViewById(R.id.gold_right);
			get_gold_ly=(RelativeLayout)v.findViewById(R.id.get_gold_ly);
			user_time_ly=(RelativeLayout)v.findViewById(R.id.user_time_ly);
			//第一次加载fragment
			lazyLoad();
		}
		setUserInfo();
		// A stored remaining time of 0 means no countdown is in progress. Otherwise the countdown
		// resumes from the saved milliseconds.
		long useringTime=pu.getUseringTime();
		isStopUseringTime=pu.getIsStopUseringTime();
		//如果用户没有停止过计时
		if(!isStopUseringTime){
			get_gold_ly.setVisibility(View.GONE);
			gold_right.setVisibility(View.VISIBLE);
			// Cancels any earlier counter before replacing it, so re-creating the view does not
			// leave two countdowns running.
			if(counter!=null)
			counter.cancel();
			if(useringTime==0){
				// 3600000 ms = 60 × 60 × 1000, one full hour; the 1000 passed with it is a
				// one-second tick.
				useringTime=3600000;//计时器的初始时间
				counter=new Counter(getActivity(), time_tx, useringTime, 1000);
			}else{
				counter=new Counter(getActivity(), time_tx, useringTime, 1000);
			}
			counter.start();
		}else{
			get_gold_ly.setVisibility(View.VISIBLE);
			gold_right.setVisibility(View.GONE);
		}
		user_img_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty login value from PublicUtils means signed out. The same check gates
				// every row except settings.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("from", "mainActivity");
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(getActivity(),
							User_Info_Activity.class);
					startActivityForResult(intent, 1);
				}

			}
		});
		sliding_my_course_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "我的课程",
						1);
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("from", "my_course_activity");
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(getActivity(),
							My_Course_Activity.class);
					startActivityForResult(intent, 1);
				}

			}
		});
		sliding_my_questions_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "我的问答", 1);
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent=new Intent(getActivity(),LoginActivity.class);
					intent.putExtra("from", "my_question_activity");
					startActivityForResult(intent, 1);
				}else {
					Intent intent=new Intent(getActivity(),My_Question_Activity.class);
					startActivityForResult(intent, 1);
				}
				
				
			}
		});
		sliding_my_gold_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "金币中心",
						1);
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("from", "mygoldAcitvity");
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(getActivity(),
							My_Gold_Acticity.class);
					startActivityForResult(intent, 1);
				}
			}
		});
		sliding_my_down_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "下载中心",
						1);
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("from", "downloadManagerActvity");
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(getActivity(),
							Download_Centre_Activity.class);
					// Opened with startActivity, unlike the other rows, so returning from the
					// download centre never reaches onActivityResult.
					startActivity(intent);
				}

			}
		});
		sliding_my_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "设置",
						1);
				Intent intent = new Intent(getActivity(),
						SettingActivity.class);
				startActivityForResult(intent, 1);

			}
		});
		//刷新金币按钮事件
		gold_fush_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Constants.API_LEVEL_11) {
					// Type "1" is the user-triggered refresh: it shows a loading dialog and a
					// success or failure toast.
					new GetUserGoldAsyncTask("1").executeOnExecutor(Constants.exec);
				} else {
					new GetUserGoldAsyncTask("1").execute();
				}
			}
		});
		//定时领取金币的点击事件
		user_time_ly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Claims only for a signed-in user and only while the claim row is visible, which
				// happens after the hour has run out.
				if(!TextUtils.isEmpty(pu.getIsLogin()))//已经登录了用户
				if(get_gold_ly.getVisibility()==View.VISIBLE){
					if (Constants.API_LEVEL_11) {
						new KeepTimeAsyncTask().executeOnExecutor(Constants.exec);
					} else {
						new KeepTimeAsyncTask().execute();
					}
				}
				
			}
		});
		// The receiver is registered each time the view is created and unregistered in onStopTime.
		// Each unregister must match an earlier registration, otherwise Android throws
		// IllegalArgumentException.
		receiver=new MyReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("c.intent.action.TIME_TO_COMPLETE_c");
		getActivity().registerReceiver(receiver, filter);
		// A cached view may still belong to the previous container. It is detached so the
		// framework can add it again.
		ViewGroup p = (ViewGroup) v.getParent();
		if (p != null) {
			p.removeView(v);
		}
		return v;
	}
/**
 * 懒加载数据
 */
	@Override
	protected void lazyLoad() {
		// Returns early once isPrepared is set, while the fragment is not visible, or after data
		// has loaded. Only the first call made while visible starts the silent type "0" fetch.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		if (Constants.API_LEVEL_11) {
			new GetUserGoldAsyncTask("0").executeOnExecutor(Constants.exec);
		} else {
			new GetUserGoldAsyncTask("0").execute();
		}
	 //加载完一次数据后就将 isPrepared属性设置为true
	 isPrepared=true;
		
	}
	/**
	 * 获取用户金币数量
	 */
	private class GetUserGoldAsyncTask extends AsyncTask<String, Integer, Boolean>{
		/**
		 * Only "1" is compared. Any other value, such as "0", gives a fetch with no dialog and no
		 * toasts.
		 */
		private String type;//0为后台刷新，1为主动刷新
		public GetUserGoldAsyncTask(String type){
			this.type=type;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag=false;
			// publishProgress routes to onProgressUpdate on the UI thread, so the dialog is
			// created there and not on the worker.
			if(type.equals("1"))
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://www.api-host.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c&c=getUserGoldNum&mid="
								+ String.valueOf(pu.getUid())
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId="
								+ pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is decoded with a fixed key before it is parsed as JSON.
					// An empty body skips parsing and returns false.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					 Log.v("devlog","获取用户金币"+jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					// Success needs code "1000" and a data entry. data holds a nested JSON string
					// that is parsed again for goldNum.
					if (jsonO.getString("code").equals("1000")&&jsonO.has("data")) {
						// 获取data的返回数据，并按键值取出数据
						String jsonDec = jsonO.getString("data");
						JSONObject jsonObject = new JSONObject(jsonDec);
						goldNum = jsonObject.getInt("goldNum");
						flag=true;
					}else{
						flag=false;
					}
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
			if(values[0]==1){
				// 提示框
				dialog = MyPublicDialog.createLoadingDialog(getActivity(), "请稍候...");
				dialog.show();
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the activity check, so it closes even if the fragment
			// was detached meanwhile.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			if(getActivity()!=null){//判断activity是否存在
				if(result){
					// The count is saved in PublicUtils first and then shown from there, so the
					// header and setUserInfo read the same value.
					pu.setGoldNumber(goldNum);
					gold_tx.setText(""+pu.getGoldNmber());
					if(type.equals("1")){
						Toast.makeText(getActivity(), "刷新金币成功", Toast.LENGTH_LONG).show();
					}
					
				}else{
					if(type.equals("1")){
						Toast.makeText(getActivity(), "刷新金币失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		
	}
	/**
	 * 从fragment所在的activity得到传入的handler
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the host's handler. onActivityResult uses it to post message 0 when a child screen
		// returns result 2.
		MainBottomTabPagerActivity mActivity = (MainBottomTabPagerActivity)activity;
		this.handler=mActivity.getHandler();
	}
	/**
	 * 设置用户信息
	 */
	private void setUserInfo() {
		if (TextUtils.isEmpty(pu.getIsLogin())) {
			// The avatar is loaded in both branches. A signed-out user with no face URL gets the
			// center_def placeholder.
			imageLoader.displayImage(pu.getUface(),
					slide_menu_top_head_img, options);
			// 用户未登录不用显示用户的登录信息
			login_text.setText("立即登录");
			gold_info_ly.setVisibility(View.GONE);
		} else {
			imageLoader.displayImage(pu.getUface(),
					slide_menu_top_head_img, options);
			login_text.setText(pu.getUname());
			gold_info_ly.setVisibility(View.VISIBLE);
			gold_tx.setText(""+pu.getGoldNmber());
		}

	}
	/**
	 * 分发事件重新设置用户数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is what every startActivityForResult here uses. Result 1 refreshes the
		// header, and result 2 also notifies the host activity.
		if (requestCode == 1 && resultCode == 1) {
			setUserInfo();
		}else if(requestCode==1&&resultCode==2){
			setUserInfo();
			handler.sendEmptyMessage(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void onResume() {// 百度数据统计
		StatService.onResume(this);
		super.onResume();
	}

	public void onPause() {// 百度数据统计
		StatService.onPause(this);
		super.onPause();
	}
/**
 * 主ui更新接口
 */
	@Override
	public void onMainUpadtection() {
		setUserInfo();
	}
	/**
	 * 停止计时
	 */
	@Override
	public void onStopTime() {
		// Called by the host to stop the timer. It closes a pending claim dialog and cancels the
		// countdown only if it is still running.
		if(keepTimedialog!=null&&keepTimedialog.isShowing()){
			keepTimedialog.cancel();
		}
		isStopUseringTime=pu.getIsStopUseringTime();
		if(!isStopUseringTime){
			if(counter!=null)
			counter.cancel();
		}
		getActivity().unregisterReceiver(receiver);
	}
/**
 * 定时获得金币
 */
	private class KeepTimeAsyncTask extends AsyncTask<String, Integer, Boolean>{
		/**
		 * Taken from the response even on failure, so onPostExecute can show the server's reason.
		 */
		private String msg;
		private int keepTimeGoldNum;
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag=false;
			// Claims are always user-triggered, so the loading dialog is always shown.
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("http://www.api-host.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c&c=giveKeepLoginGold&mid="
								+ String.valueOf(pu.getUid())
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId="
								+ pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					 Log.v("devlog","计时获得金币"+jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code=jsonO.getString("code");
					msg=jsonO.getString("msg");
					// Only code "1000" with data counts as success. "1001" and every other code
					// return false, and the message decides the toast text.
					if (code.equals("1000")&&jsonO.has("data")) {
						// 获取data的返回数据，并按键值取出数据
						String jsonDec = jsonO.getString("data");
						JSONObject jsonObject = new JSONObject(jsonDec);
						keepTimeGoldNum = jsonObject.getInt("goldNum");
						flag=true;
					}else if(code.equals("1001")){
						flag=false;
					}else{
						flag=false;
					}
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
			if(values[0]==1){
				// 提示框
				keepTimedialog = MyPublicDialog.createLoadingDialog(getActivity(), "请稍候...");
				keepTimedialog.show();
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			//判断activity是否存在
			if(getActivity()!=null){
				if(keepTimedialog!=null&&keepTimedialog.isShowing()){
					keepTimedialog.cancel();
				}
				if(result){//返回成功
					// A successful response with zero gold is treated as a failed claim, and the
					// countdown is not restarted.
					if(keepTimeGoldNum!=0){//服务器返回了金币
						// Clears the persisted stopped flag and starts a fresh hour, then
						// broadcasts TIME_TO_START_C so other listeners restart their timing.
						pu.setIsStopUseringTime(false);
						counter=new Counter(getActivity(), time_tx, 3600000, 1000);
						counter.start();
						get_gold_ly.setVisibility(View.GONE);
						gold_right.setVisibility(View.VISIBLE);
						Intent intent=new Intent();
						intent.setAction("c.intent.action.TIME_TO_START_C");
						getActivity().sendBroadcast(intent);
						int goldNmber = pu.getGoldNmber();
						// Adds the reward to the stored total. With 20 stored and a reward of 5,
						// 25 is saved, and setUserInfo then shows it.
						pu.setGoldNumber(goldNmber+keepTimeGoldNum);
						Toast.makeText(getActivity(), "领取成功，恭喜您获得"+keepTimeGoldNum+"枚金币", Toast.LENGTH_LONG).show();
						setUserInfo();
					}else{
						Toast.makeText(getActivity(), "领取失败:服务器未返回金币", Toast.LENGTH_LONG).show();
					}
				
				}else{//出错
					// Falls back to a generic message when msg is missing or is the literal text
					// "null".
					if(msg!=null&&!msg.equals("null"))
					Toast.makeText(getActivity(), "领取失败:"+msg, Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getActivity(), "领取失败", Toast.LENGTH_LONG).show();
				}
			}
			
			
		}
		
	}
	/**
	 * 用来监听计时
	 */
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// On the completion action, the countdown row is hidden and the claim row shown. That
			// makes user_time_ly clicks start a claim.
			if(intent.getAction().equals("c.intent.action.TIME_TO_COMPLETE_c")){
				get_gold_ly.setVisibility(View.VISIBLE);
				gold_right.setVisibility(View.GONE);
			}
		}
		
	}

}
