/*
 * Runs a student's check-in screen for one course class, offering three ways to sign: a tap that
 * sends a sign request with the latest AMap location, a sound-borne code picked up by
 * SinVoiceRecognition, and a QR scan handed to MipcaActivityCapture. While the screen is resumed,
 * a Handler reruns a runnable every timeMilliSecond to fetch the current sign number; when the
 * number changes, ShakeSign_Time_AsynTask fetches the remaining time and restarts a Counter.
 * Offline taps and every accepted voice code are appended to per-user JSON arrays in Cache, which
 * pu.commitOffSign submits later. Broadcasts can mark the time as over or force the success view,
 * and signSuccess is the shared end state that stops the counter and the polling.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Counter;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DensityUtil;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.WhewView;
import com.coder.wyzc_formal_c.activity.R;
import com.libra.sinvoice.SinVoiceRecognition;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class Sign_Student_Activity_New extends Activity implements  AMapLocationListener, SinVoiceRecognition.Listener {
	/**
	 * Values of Message.what that RegHandler switches on; the recognition callbacks only post
	 * these, so the character buffer is changed in handleMessage alone.
	 */
	private static final int MSG_SET_RECG_TEXT = 1;
	private static final int MSG_RECG_START = 2;
	private static final int MSG_RECG_END = 3;
	private static final int MSG_PLAY_TEXT = 4;
	private SinVoiceRecognition mRecognition;
	private Handler mHanlder;
	private int mRecgCount;
	/**
	 * Buffer of recognised characters; MSG_SET_RECG_TEXT writes at mRecgCount, and MSG_RECG_END
	 * reads the first mRecgCount entries.
	 */
	private char[] mRecgs = new char[100];
	private boolean mIsReadFromFile;
	/**
	 * Only the entry count is used: TOKEN_LEN, here 6, is the token length passed to
	 * mRecognition.start.
	 */
	private static final int TOKENS[] = { 32, 32, 32, 32, 32, 32 };
	private static final int TOKEN_LEN = TOKENS.length;

	static {
		// Runs once when the class loads, so the native library is in place before any
		// SinVoiceRecognition is created.
		System.loadLibrary("sinvoice");
	}
	/**
	 * Coordinates of the last successful fix; they stay 0.0 until onLocationChanged sees error
	 * code 0, and they go out with tap signs, offline records and the QR intent.
	 */
	double latitude;
	double longitude;
	private ImageView leftImage;
	private TextView title;
	private TextView rightText;
	private TextView time_tx;
	
	private ImageView sign_begin_iv,sign_state_iv,sign_ref_iv;
	private WhewView whewView;
	private PublicUtils pu;
	private String courseId,classId,number,status,isCenter;
	/**
	 * Gate for the begin button: set true in onResume and on a successful time fetch, false after
	 * success or a failed time fetch.
	 */
	private Boolean isEnable;
	private Dialog dialog;

	private JSONArray jsonArray;
	private Cache mCache;
	private Counter counter;
	private MyReceiver receiver;
	/**
	 * Set by the C_TIME_TO_COMPLETE broadcast and cleared by a successful time fetch; while true,
	 * a tap only shows the sign-over dialog.
	 */
	private boolean timefinish;
	/**
	 * Blocks a second tap while a locate-then-sign round is in flight; ShakeSign_AsynTask clears
	 * it on every outcome.
	 */
	private boolean signIng;
	private ImageView sign_status_image;
	private TextView sign_status_text;
	private LinearLayout sign_status_ly;
	private LinearLayout time_ly;
	private LinearLayout sgin_ing_ly;
	private CustomNewDialog customDialog;
	private CustomNewDialog localDialog;
	/**
	 * Limits the GPS-settings dialog to one showing per resume; onResume sets it true and
	 * showLocalDialog sets it false.
	 */
	private Boolean isFirstLocalDialog;
	/**
	 * Set by a tap so the next location callback fires ShakeSign_AsynTask; every non-null callback
	 * resets it to false.
	 */
	private Boolean isShakeSign;

	/**
	 * Delay in milliseconds between polling runs of runnable.
	 */
	private int timeMilliSecond=3000;
	private Runnable runnable;
	private Handler handler;
	
	@SuppressLint("HandlerLeak")
	private class RegHandler extends Handler {
		private StringBuilder mTextBuilder = new StringBuilder();
		private Sign_Student_Activity_New mAct;

		public RegHandler(Sign_Student_Activity_New act) {
			mAct = act;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_RECG_TEXT:
				char ch = (char) msg.arg1;
				// Stores the character at the current count, then advances the count.
				mAct.mRecgs[mAct.mRecgCount++] = ch;
				break;

			case MSG_RECG_START:
				// Resetting the count makes a new recognition overwrite the characters of the
				// previous one.
				mAct.mRecgCount = 0;
				break;

			case MSG_RECG_END:
				// An end with no characters is dropped without calling voiceData.
				if (mAct.mRecgCount > 0) {
					byte[] strs = new byte[mAct.mRecgCount];
					for (int i = 0; i < mAct.mRecgCount; i++) {
						// The cast keeps only the low 8 bits of each char, and the bytes are then
						// decoded as UTF-8.
						strs[i] = (byte) mAct.mRecgs[i];
					}
					try {
						String strReg = new String(strs, "UTF8");
						// voiceData checks the decoded text and, when valid, records and submits
						// it.
						voiceData(strReg);
						if (msg.arg1 >= 0) {
							
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_student_new);
		pu = new PublicUtils(Sign_Student_Activity_New.this);
		Intent getIntData = getIntent();
		courseId = getIntData.getStringExtra("courseId");
		classId = getIntData.getStringExtra("classId");
		number = getIntData.getStringExtra("number");
		status= getIntData.getStringExtra("status");
		// publicCourse defaults to "0" when absent and goes into every request and record as
		// isCenter.
		isCenter = getIntent().getStringExtra("publicCourse") == null ? "0"
				: getIntent().getStringExtra("publicCourse");
		leftImage=(ImageView)findViewById(R.id.leftImage);
		title=(TextView)findViewById(R.id.title);
		rightText=(TextView)findViewById(R.id.rightText);
		sign_begin_iv=(ImageView)findViewById(R.id.sign_begin_iv);
		sign_state_iv=(ImageView)findViewById(R.id.sign_state_iv);
		sign_ref_iv=(ImageView)findViewById(R.id.sign_ref_iv);
		sign_state_iv.setImageResource(R.drawable.sgin_student_bef);
		time_tx=(TextView)findViewById(R.id.time_tx);
		time_ly=(LinearLayout)findViewById(R.id.time_ly);
		sign_status_ly=(LinearLayout)findViewById(R.id.sign_status_ly);
		sign_status_image=(ImageView)findViewById(R.id.sign_status_image);
		sign_status_text=(TextView)findViewById(R.id.sign_status_text);
		sgin_ing_ly=(LinearLayout)findViewById(R.id.sgin_ing_ly);
		whewView=(WhewView)findViewById(R.id.whewView);
		
		double screenSizeOfDevice = DensityUtil.getScreenSizeOfDevice(this);

		// Buckets by screen size: 4.7 gives width 510 and setIasd(1); 5.5 gives 1100 and 2. Sizes
		// of exactly 4.0, 5.0 or 6.0 match no branch and keep the view's own settings.
		if (screenSizeOfDevice > 4.0 && screenSizeOfDevice < 5.0) {
			whewView.setMaxWidth(510);
			whewView.setIasd(1);
		} else if (screenSizeOfDevice > 5.0 && screenSizeOfDevice < 6.0) {
			whewView.setMaxWidth(1100);
			whewView.setIasd(2);
		} else if (screenSizeOfDevice > 6.0) {
			whewView.setMaxWidth(1100);
			whewView.setIasd(2);
		} else if (screenSizeOfDevice < 4.0) {
			whewView.setMaxWidth(510);
			whewView.setIasd(1);
		} 
		
		whewView.start();
		
		mlocationClient = new AMapLocationClient(this.getApplicationContext());
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mlocationClient.setLocationListener(this);
		// This first fix fills latitude and longitude before any tap, for offline records and the
		// QR intent; onLocationChanged stops the client after a success.
		mlocationClient.startLocation();

		title.setText(R.string.signin);
		rightText.setText(R.string.signin_record);
		mCache= Cache.get(Sign_Student_Activity_New.this);
		jsonArray=new JSONArray();
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.C_TIME_TO_COMPLETE");
		filter.addAction("android.intent.action.C_SIGN_TO_SUCCESS");
		// Registered for the whole activity lifetime, not just while resumed; onDestroy
		// unregisters it.
		registerReceiver(receiver, filter);
		
		initSignVoice();
		
		click();
	}

	/**
	 * Wires the click listeners and starts the first fetch of sign number or remaining time.
	 */
	private void click() {
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Sign_Student_Activity_New.this,
						My_ShakeSignRecord_Activity.class);
				intent.putExtra("courseId", courseId);
				intent.putExtra("classId", classId);
				intent.putExtra("number", number);
				intent.putExtra("publicCourse", isCenter);
				 startActivityForResult(intent,1);
			}
		});
		sign_begin_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//无网录数据
				if (!NetworkUtil.isNetworkAvailable(Sign_Student_Activity_New.this)) {
					JSONObject jsonObject=new JSONObject();
					try {
						jsonObject.put("courseId",courseId);
						jsonObject.put("classId",classId);
						jsonObject.put("publicCourse",isCenter);
						jsonObject.put("signTime",(System.currentTimeMillis()/1000)+"");
						jsonObject.put("latitude",latitude+"");
						jsonObject.put("longitude",longitude+"");
						// Continues the cached array when one exists under this key, else starts a
						// new one.
						jsonArray = mCache.getAsJSONArray(pu.getUid()+"normal") == null ? new JSONArray() : mCache.getAsJSONArray(pu.getUid()+"normal");
						jsonArray.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mCache.put(pu.getUid()+"normal", jsonArray, 259200);
					showCustomNewDialog(getResources().getString(R.string.sign_outline_remind));
				}else {
				// Online tap acts only when enabled, time is not over and no sign round is
				// running.
				if (isEnable) {
					if (!timefinish) {
						if (!signIng) {
							
							Animation animation=AnimationUtils.loadAnimation(Sign_Student_Activity_New.this, R.anim.scale_alpha);
							sign_state_iv.startAnimation(animation);
							// Setting signIng before locating ignores further taps until
							// ShakeSign_AsynTask finishes.
							signIng = true;
							isShakeSign = true;
							//动画启动后启动定位，定位结束后执行摇一摇签到
							mlocationClient.startLocation();
						}
					}else {
						showCustomNewDialog(getResources().getString(R.string.sign_is_over)); 
					}
				}
				}
			}
		});
		sign_ref_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new SignNumber_AsynTask().execute("");
			}
		});
		// With no number in the intent, the number is fetched first and the time fetch follows
		// only when it differs; with a number given, the time is fetched directly.
		if (TextUtils.isEmpty(number)) {
			new SignNumber_AsynTask().execute("");// 获取签到号码,号码变化时再获取剩余时间并启动计时
		} else {
			new ShakeSign_Time_AsynTask().execute("");
		}
		sgin_ing_ly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startQrcodeActivity();
			}
		});
		
	}

	// 语音签到数据
	private void voiceData(String resultString) {
		//判断接收到的语音字符串是否合法	
		if (!pu.isSignString(resultString)) {
			PublicUtils.makeToast(Sign_Student_Activity_New.this, getResources().getString(R.string.sign_ilegal));
		}else {
			//抓取流水号
			String  signNumber = resultString.substring(0,resultString.length()-1);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("courseId", courseId);
				jsonObject.put("classId", classId);
				jsonObject.put("publicCourse", isCenter);
				jsonObject.put("signTime", (System.currentTimeMillis() / 1000) + "");
				jsonObject.put("signNumber", signNumber);
				// Voice records go to their own array under uid plus "voice", apart from the tap
				// records.
				jsonArray = mCache.getAsJSONArray(pu.getUid() + "voice") == null ? new JSONArray() : mCache.getAsJSONArray(pu.getUid() + "voice");
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mCache.put(pu.getUid() + "voice", jsonArray, 259200);
			// 网络环境下提交离线的签到,并签到成功
			if (NetworkUtil.isNetworkAvailable(Sign_Student_Activity_New.this)) {
				pu.commitOffSign(Sign_Student_Activity_New.this);
				signSuccess();
			} else {
				showCustomNewDialog(getResources().getString(R.string.sign_outline_remind));
			}
			// The recogniser stops after any valid code; it starts again only in the next
			// onResume.
			stopSignVoice();

		}
		
	}

	@Override
	public void onSinVoiceRecognitionStart() {
		// The three callbacks just post messages to RegHandler, which was created on the main
		// thread in initSignVoice, so buffer changes and voiceData run there.
		mHanlder.sendEmptyMessage(MSG_RECG_START);
	}

	@Override
	public void onSinVoiceRecognition(char ch) {
		mHanlder.sendMessage(mHanlder.obtainMessage(MSG_SET_RECG_TEXT, ch, 0));
	}

	@Override
	public void onSinVoiceRecognitionEnd(int result) {
		mHanlder.sendMessage(mHanlder.obtainMessage(MSG_RECG_END, result, 0));
	}
	// 初始化声音
	private void initSignVoice() {
		// Each call replaces both the recogniser and its handler; mIsReadFromFile false is what
		// start later receives.
		mRecognition = new SinVoiceRecognition();
		mRecognition.init(Sign_Student_Activity_New.this);
		mRecognition.setListener(Sign_Student_Activity_New.this);
		mHanlder = new RegHandler(Sign_Student_Activity_New.this);
		mIsReadFromFile = false;
	}
	// 启动语音签到
	private void startSignVoice() {
		// Re-initialises before starting, so each onResume gets a fresh recogniser and handler;
		// onPause stops the current one.
		initSignVoice();
		mRecognition.start(TOKEN_LEN, mIsReadFromFile);
	}
	// 停止语音签到
	private void stopSignVoice() {
		if (mRecognition != null) {
			mRecognition.stop();
		}
	}

	// 启动二维码
	private void startQrcodeActivity() {
		Intent intent = new Intent();
		intent.setClass(Sign_Student_Activity_New.this, MipcaActivityCapture.class);
		intent.putExtra("courseId",courseId);
		intent.putExtra("classId", classId);
		intent.putExtra("number", number);
		intent.putExtra("status", status);
		intent.putExtra("publicCourse",isCenter);
		// Coordinates travel as strings and are "0.0" when no fix has arrived yet.
		intent.putExtra("latitude",latitude+"");
		intent.putExtra("longitude",longitude+"");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	// 显示网络不可用状态
	private void showNetWorkUnAvailable() {
		// Shows the countdown row and the default images.
		time_ly.setVisibility(View.VISIBLE);
		sign_status_ly.setVisibility(View.GONE);
		sign_begin_iv.setImageResource(R.drawable.sign_begin);
		sign_state_iv.setImageResource(R.drawable.sgin_student_bef);
	}

	// 显示签到中追踪
	private void signIng() {
		time_ly.setVisibility(View.VISIBLE);
		sign_status_ly.setVisibility(View.GONE);
		sign_begin_iv.setImageResource(R.drawable.sign_begin);
		sign_state_iv.setImageResource(R.drawable.sgin_student_bef);

	}

	// 显示 老师未发起签到追踪
	private void signTeacherNoStart() {
		// Hides the countdown and shows the not-started status with greyed images.
		time_ly.setVisibility(View.GONE);
		sign_status_ly.setVisibility(View.VISIBLE);
		sign_status_image.setImageResource(R.drawable.sign_teacher_no_start);
		sign_status_text.setText(R.string.no_start_sign);
		sign_state_iv.setImageResource(R.drawable.sgin_student_unpress);
		sign_begin_iv.setImageResource(R.drawable.circle_sign_gray);
	}

	// 显示签到成功
	private void signSuccess() {
	// Cancels the countdown, disables the button and shows the finished status.
	if (counter!=null) {
		counter.cancel();
	}
		isEnable = false;
		// Clearing number makes the next fetched number always differ, so a later poll triggers a
		// new time fetch.
		number="";
		time_tx.setText("00:00:00");
		time_ly.setVisibility(View.GONE);
		sign_status_ly.setVisibility(View.VISIBLE);
		sign_status_image.setImageResource(R.drawable.sign_finish);
		sign_status_text.setText(R.string.sign_complete);
		sign_state_iv.setImageResource(R.drawable.sgin_student_aft);
		sign_begin_iv.setImageResource(R.drawable.circle_sign_gray);
		// Stops polling until onResume posts the runnable again.
		handler.removeCallbacks(runnable);
	}

	//自定义提醒框
	private void showCustomNewDialog(String customMessage){
				// One dialog is reused: each call replaces the message, and show runs only when it
				// is hidden, so repeated calls just update the text.
				if (customDialog == null) {
					customDialog = new CustomNewDialog(Sign_Student_Activity_New.this);
					customDialog.setButtonOne(true);
				}
				customDialog.setMessage(customMessage);
				if (!customDialog.isShowing()) {
					customDialog.show();
				}
	}
	
	/**
	 * Sends the tap sign with number, coordinates and uid, decodes the reply with Decrypt_Utils,
	 * and counts it a success only for code "1000" with a data field; code and msg are kept for
	 * onPostExecute.
	 */
	private class ShakeSign_AsynTask extends AsyncTask<String, Integer, Boolean> {
		private String code;
		private String msg;
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				String jsonStrDes =new CCM_File_down_up().Shake_SignIn("http://c.school.example/Mobile/Index/courseSignInAction?&deviceId="
								+pu.getImeiNum(), courseId,classId,number,String.valueOf(pu.getUid()), 
								 String.valueOf(pu.getUid()),"signIn",String.valueOf(latitude),String.valueOf(longitude),pu.getOauth_token(),pu.getOauth_token_secret(),"student",isCenter);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The reply is decoded before JSON parsing; an empty reply or any exception
					// counts as failure.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000") && jsonO.has("data")) {
						flag=true;
					} else {
						flag = false;
					}
				}else {
					flag = false;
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
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (!isFinishing()) {
				// Cleared on every outcome so the user can tap again after a failure.
				signIng = false;
				if (result) {
					playerawe_end = MediaPlayer.create(Sign_Student_Activity_New.this, R.raw.ok);
	        		playerawe_end.setLooping(false);
	        		playerawe_end.start();
					signSuccess();
				}else {
					
					// Code "1011" also plays the sound and shows the success view, and the msg
					// dialog is still shown after it.
					if ("1011".equals(code)) {
						playerawe_end = MediaPlayer.create(Sign_Student_Activity_New.this, R.raw.ok);
		        		playerawe_end.setLooping(false);
		        		playerawe_end.start();
						signSuccess();
					}
					showCustomNewDialog(msg); 
				}
			super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * Fetches the current signNumber; onPostExecute acts only when it changed.
	 */
	private class SignNumber_AsynTask extends AsyncTask<String, Integer, Boolean> {
		private String numberNew;
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://c.school.example/Mobile/Index/getSignNumberAction?&deviceId="
								 + pu.getImeiNum()+"&courseId="+courseId+"&classId="+classId+"&publicCourse="+isCenter+"&mid="+pu.getUid()
								 +"&oauth_token="
								 +pu.getOauth_token()+"&oauth_token_secret="+pu.getOauth_token_secret());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					if (jsonO.getString("code").equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
							numberNew = new JSONObject(jsonDec).getString("signNumber");
							flag = true;
						} else {
							flag = false;
						}
				}else {
					flag = false;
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
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isFinishing()) {
				// E.g. number "A1" and reply "A1": nothing happens; reply "B2": number becomes
				// "B2" and the time fetch restarts the countdown.
				if (result &&(!numberNew.equals(number))) {
					number=numberNew;
					 new ShakeSign_Time_AsynTask().execute("");
				}
				super.onPostExecute(result);
			}
		}
	}
	
	
	
	/**
	 * Fetches the seconds left for the current number along with code and msg, which onPostExecute
	 * uses to pick the view.
	 */
	private class ShakeSign_Time_AsynTask extends AsyncTask<String, Integer, Boolean> {
		String timeRemaining="";
		String code="";
		String msg="";
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://c.school.example/Mobile/Index/getSignInTimeAction?&deviceId="
								 + pu.getImeiNum()+"&courseId="+courseId+"&classId="+classId+"&number="+number+"&publicCourse="+isCenter+"&mid="+pu.getUid()
								 +"&oauth_token="
								 +pu.getOauth_token()+"&oauth_token_secret="+pu.getOauth_token_secret());
			
				
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					
					if (jsonO.getString("code").equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
							timeRemaining = new JSONObject(jsonDec).getString("timeRemaining");
							flag = true;
						} else {
							flag = false;
						}
				}else {
					flag = false;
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
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isFinishing()) {
				if (result) {
					isEnable = true;
					timefinish = false;
					signIng();
					if (counter!=null) {
						counter.cancel();
					}
					// "90" becomes a 90000 ms countdown ticking each 1000 ms; empty or "0" starts
					// none, and the old counter is already cancelled.
					if (!TextUtils.isEmpty(timeRemaining)&&(!timeRemaining.equals("0"))) {
						counter = new Counter(Sign_Student_Activity_New.this, time_tx, Integer.parseInt(timeRemaining)*1000, 1000);
						counter.start();	
					}
				} else {
					// Failure picks a view by code: "1006" success, "1004" not started, "1005" the
					// msg dialog if msg is non-empty, "2001" or "2004" a logout and re-login
					// prompt; other codes only disable the button.
					isEnable = false;
					if (code.equals("1006")) {
						signSuccess();
					}else if (code.equals("1004")) {
						signTeacherNoStart();
					}else if (code.equals("1005")) {
						if (!TextUtils.isEmpty(msg)) {
							showCustomNewDialog(msg);
						}
					}else if (code.equals("2001")||code.equals("2004")) {
						pu.setIsLogin("0");
						DialogUtil.restartLogin(Sign_Student_Activity_New.this);
					}
				}
				super.onPostExecute(result);
			}
		}
	}
	
	//广播接收
	private class MyReceiver extends BroadcastReceiver{
		 
        @Override
        public void onReceive(Context context,Intent intent) {
            String action = intent.getAction(); 
             // The time-over action only sets the flag; the success action switches straight to
             // the finished view.
             if (action.equals("android.intent.action.C_TIME_TO_COMPLETE")) {
            	 timefinish = true;
			}else if (action.equals("android.intent.action.C_SIGN_TO_SUCCESS")) {
				signSuccess();
			}
        }
    }

	private MediaPlayer playerawe_end;
	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
		
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getErrorCode() == 0) {
				latitude = amapLocation.getLatitude();
				longitude = amapLocation.getLongitude();
				mlocationClient.stopLocation();
			} else {
				if (NetworkUtil.isNetworkAvailable(Sign_Student_Activity_New.this)) {
					if (amapLocation.getErrorCode() == 12) {
						if (isFirstLocalDialog) {
							showLocalDialog();
						}
					}
				}
			}
			if (isShakeSign != null && isShakeSign) {
				new ShakeSign_AsynTask().execute("");//此处执行签到	
			}
			isShakeSign = false;
		}
	}
	//授权经纬度
	private void showLocalDialog() {
		// Builds a new dialog on each call; its button closes it and opens system settings,
		// ACTION_SETTINGS when Constants.API_LEVEL_11 is true, else wireless settings.
		localDialog = new CustomNewDialog(Sign_Student_Activity_New.this);
		localDialog.setMessage(getResources().getString(R.string.gps_to_location));
		localDialog.setRightText(getResources().getString(R.string.sets));
		localDialog.setRightClick(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				localDialog.cancel();
				if (Constants.API_LEVEL_11) {
				  startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
				  startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		localDialog.show();
		isFirstLocalDialog = false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		isEnable = true;

//每3秒刷新一次签到号码，只有在本Activity中重新启动计时
		runnable = new Runnable() {
            @Override 
            public void run() { 
            	if (NetworkUtil.isNetworkAvailable(Sign_Student_Activity_New.this)) {
            		 new SignNumber_AsynTask().execute("");
            			pu.commitOffSign(Sign_Student_Activity_New.this);
				}else {
					//不可用时签到号码设为123#456
					showNetWorkUnAvailable();
					number = "123#456";
				}
            	 if (handler != null) {
            		 handler.postDelayed(runnable, timeMilliSecond);
				}
            } 
        }; 
        // A new Handler on each resume; onPause removes the pending runnable from it.
        handler = new Handler();
        handler.post(runnable); 
        isFirstLocalDialog = true;
        startSignVoice();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Only future runs are removed; tasks already started still finish.
		if (handler!=null&&runnable!=null) {
			handler.removeCallbacks(runnable);
		}
		stopSignVoice();
	}
	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (mlocationClient != null) {
            mlocationClient.onDestroy();
            mlocationClient = null;
            mLocationOption = null;
		}
		if (counter!=null) {
			counter.cancel();
		}
		// The player is released only while it is still playing.
		if (playerawe_end!=null&&playerawe_end.isPlaying()) {
			playerawe_end.release();
		}
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);// 取消注册receiver
		super.onDestroy();
	}
}
