/*
 * Shows six notification toggles, keeps each one's "1"/"0" state in PublicUtils, and syncs that
 * state with the server. On create, the checkboxes are filled from stored values before listeners
 * are attached. A background task then fetches the server's settings, stores them and refreshes
 * the boxes. Each toggle writes its new state straight to storage. Leaving by the back arrow or
 * the back key posts all six stored values as one JSON string, sets result code 1 and finishes
 * without waiting for the reply.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class NotificatSettingActivity extends Activity {

	private Context cvContext;
	/**
	 * Holds the user credentials and the six notification flags; the UI thread reads and writes
	 * it, and the background task writes to it as well.
	 */
	private PublicUtils pu;
	private ImageView leftImage;
	private CheckBox course_notifi, class_notifi, post_notifi,
			shakesign_notifi, conversation_notifi, night_notifi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notificat_setting);
		cvContext = this;
		pu = new PublicUtils(this);
		// initView already applies stored flags, so registering listeners afterwards keeps that
		// first fill from firing them.
		initView();
		initListener();
		// Runs on the shared executor in Constants rather than the default serial one.
		new MyNotifiAsyncTask().executeOnExecutor(Constants.exec);
		
	}

	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		((TextView)findViewById(R.id.title)).setText(R.string.noti_set);
		course_notifi = (CheckBox) findViewById(R.id.course_notifi_check);
		class_notifi = (CheckBox) findViewById(R.id.class_notifi_check);
		post_notifi = (CheckBox) findViewById(R.id.post_notifi_check);
		shakesign_notifi = (CheckBox) findViewById(R.id.shakesign_notifi_check);
		conversation_notifi = (CheckBox) findViewById(R.id.conversation_notifi_check);
		night_notifi = (CheckBox) findViewById(R.id.night_notifi_check);
		// Runs while no listeners are set, so setChecked here writes nothing back to storage.
		setNotificat();

	}
	private void setNotificat(){
		String course_notifi_setting = pu.getCourseNotifi();
		String class_notifi_setting = pu.getClassNotifi();
		String post_notifi_setting = pu.getPosterNotifi();
		String shakesign_notifi_setting = pu.getShakesignNotifi();
		String conversation_notifi_setting = pu.getConversationNotifi();
		String night_notifi_setting = pu.getNightNotifi();
		isCourseNotifi(course_notifi_setting);
		isClassNotifi(class_notifi_setting);
		isPosterNotifi(post_notifi_setting);
		isShakesignNotifi(shakesign_notifi_setting);
		isConversationNotifi(conversation_notifi_setting);
		isNightNotifi(night_notifi_setting);
	}

	/**
	 * Only "1" and "0" change the box; any other stored string leaves the box in its current
	 * state. The five methods below follow the same rule.
	 */
	private void isCourseNotifi(String course_notifi_setting) {
		if (course_notifi_setting.equals("1")) {// 打开
			course_notifi.setChecked(true);
		} else if (course_notifi_setting.equals("0")) {// 关闭
			course_notifi.setChecked(false);
		}
	}

	private void isClassNotifi(String class_notifi_setting) {
		if (class_notifi_setting.equals("1")) { // 打开
			class_notifi.setChecked(true);
		} else if (class_notifi_setting.equals("0")) { // 关闭
			class_notifi.setChecked(false);
		}
	}

	private void isPosterNotifi(String post_notifi_setting) {
		if (post_notifi_setting.equals("1")) {// 打开
			post_notifi.setChecked(true);
		} else if (post_notifi_setting.equals("0")) { // 关闭
			post_notifi.setChecked(false);
		}
	}

	private void isShakesignNotifi(String shakesign_notifi_setting) {
		if (shakesign_notifi_setting.equals("1")) { // 打开
			shakesign_notifi.setChecked(true);
		} else if (shakesign_notifi_setting.equals("0")) {// 关闭
			shakesign_notifi.setChecked(false);
		}
	}

	private void isConversationNotifi(String conversation_notifi_setting) {
		if (conversation_notifi_setting.equals("1")) {// 打开
			conversation_notifi.setChecked(true);
		} else if (conversation_notifi_setting.equals("0")) {// 关闭
			conversation_notifi.setChecked(false);
		}
	}

	private void isNightNotifi(String night_notifi_setting) {
		if (night_notifi_setting.equals("1")) {// 打开
			night_notifi.setChecked(true);
		} else if (night_notifi_setting.equals("0")) {// 关闭
			night_notifi.setChecked(false);
		}
	}

	/**
	 * Every listener maps checked to "1" and unchecked to "0". They also fire on programmatic
	 * setChecked calls from onPostExecute, which store the value just read again.
	 */
	private void initListener() {
		course_notifi
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// 选中
							pu.setCourseNotifi("1");
						} else {
							// 未选中
							pu.setCourseNotifi("0");
						}
					}
				});
		class_notifi.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// 选中
					pu.setClassNotifi("1");
				} else {
					// 未选中
					pu.setClassNotifi("0");
				}
			}
		});
		post_notifi.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// 选中
					pu.setPosterNotifi("1");
				} else {
					// 未选中
					pu.setPosterNotifi("0");
				}
			}
		});
		shakesign_notifi
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// 选中
							pu.setShakesignNotifi("1");
						} else {
							// 未选中
							pu.setShakesignNotifi("0");
						}
					}
				});
		conversation_notifi
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// 选中
							pu.setConversationNotifi("1");
						} else {
							// 未选中
							pu.setConversationNotifi("0");
						}
					}
				});
		night_notifi.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// 选中
					pu.setNightNotifi("1");
				} else {
					// 未选中
					pu.setNightNotifi("0");
				}
			}
		});
		leftImage.setOnClickListener(new View.OnClickListener() {
			// This field initializer runs once, when initListener creates the listener, so uid,
			// tokens and device id are taken at that moment, not at click time.
			String URL = "http://c.edu-portal.example/Mobile/Index/setNotificationAction?mid="
					+ pu.getUid() + "&oauth_token="
					+ pu.getOauth_token() +"&oauth_token_secret="
					+ pu.getOauth_token_secret() +"&deviceId="
					+ pu.getImeiNum() + "&platform=android";
			public void onClick(View v) {
				// Set before finish so the calling activity receives result code 1.
				setResult(1);
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params= new RequestParams();
				// Keys are the server's field names; the same six keys are read back in
				// doInBackground.
				HashMap hashM = new HashMap();
				hashM.put("course", pu.getCourseNotifi());
				hashM.put("noticeclass", pu.getClassNotifi());
				hashM.put("poster", pu.getPosterNotifi());
				hashM.put("sign", pu.getShakesignNotifi());
				hashM.put("chat", pu.getConversationNotifi());
				hashM.put("night", pu.getNightNotifi());
				String jsonStr = hashMapToJson(hashM);
				params.put("setting", jsonStr);
				// Both handlers only defer to the base class, so the reply is ignored; finish
				// below does not wait for the request.
				client.post(URL, params,new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						
					}});
				finish();
			}

			
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first event of a held key, so the settings are
		// posted once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {			
			String URL = "http://c.edu-portal.example/Mobile/Index/setNotificationAction?mid="
					+ pu.getUid() + "&oauth_token="
					+ pu.getOauth_token() +"&oauth_token_secret="
					+ pu.getOauth_token_secret() +"&deviceId="
					+ pu.getImeiNum() + "&platform=android";
			setResult(1);
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params= new RequestParams();
			HashMap hashM = new HashMap();
			hashM.put("course", pu.getCourseNotifi());
			hashM.put("noticeclass", pu.getClassNotifi());
			hashM.put("poster", pu.getPosterNotifi());
			hashM.put("sign", pu.getShakesignNotifi());
			hashM.put("chat", pu.getConversationNotifi());
			hashM.put("night", pu.getNightNotifi());
			String jsonStr = hashMapToJson(hashM);
			params.put("setting", jsonStr);
			client.post(URL, params,new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
				}});
			finish();
			// The activity is already finishing here, so the base class never sees this key press.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics are paired here and in onPause so each visit is timed.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	//HashMap转换成Json
		public static String hashMapToJson(HashMap c){
	        // Builds JSON by hand with every value quoted as a string. Example: {course=1} gives
	        // {"course": then "1", and the trailing comma is cut before the closing brace,
	        // yielding {"course":"1"}.
	        String keys = "{";
	        // Entry order follows HashMap iteration, so key order in the output is not fixed.
	        Iterator it = c.entrySet().iterator();  
	        while(it.hasNext()){     
	            Map.Entry e = (Map.Entry)it.next();     
	            keys += "\"" + e.getKey() + "\":";
	            keys += "\"" + e.getValue() + "\",";
	        }
	        // Drops the comma after the last pair; both callers pass six entries, so one is always
	        // present.
	        keys = keys.substring(0,keys.lastIndexOf(","));
	        keys += "}";
	        return keys;
		}
	private class MyNotifiAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isSuccess = false;
			// onProgressUpdate only calls the base class, so this has no visible effect.
			this.publishProgress(1);

			try {
				CCM_File_down_up filedown = new CCM_File_down_up();
			    String URL ="http://c.edu-portal.example/Mobile/Index/getNotificationSetAction?mid="
			     	 +pu.getUid()+"&oauth_token="
			     	 +pu.getOauth_token() +"&oauth_token_secret="
			     	 + pu.getOauth_token_secret() +"&deviceId="
			     	 +pu.getImeiNum()+"&platform=android";
				// Blocking read, which is acceptable here because doInBackground runs off the UI
				// thread.
				String _jsonStr = filedown.read_Json_NoThread(URL);

				// An empty response leaves isSuccess false, so the checkboxes keep the stored
				// values.
				if (!TextUtils.isEmpty(_jsonStr)) {

					// The response is encoded and is decoded with a fixed key before parsing.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", _jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					// If code is not "1000" or data is absent, nothing is stored but isSuccess
					// still becomes true, so the boxes are refreshed from the old stored values.
					if (jsonO.getString("code").equals("1000")
							&& jsonO.has("data")) {
						String data = jsonO.getString("data");

						JSONObject typeStatus = new JSONObject(data);
						// Writes happen in this order; if a later key such as "night" is missing,
						// getString throws after the earlier flags are stored, the result is
						// false, and the boxes are not refreshed.
						pu.setCourseNotifi(typeStatus.getString("course")
								.toString());
						pu.setClassNotifi(typeStatus.getString("noticeclass")
								.toString());
						pu.setPosterNotifi(typeStatus.getString("poster")
								.toString());
						pu.setShakesignNotifi(typeStatus.getString("sign")
								.toString());
						pu.setConversationNotifi(typeStatus.getString("chat")
								.toString());
						pu.setNightNotifi(typeStatus.getString("night")
								.toString());
					}

					isSuccess = true;
				}

			} catch (Exception e) {
				// Any parse, network or missing-key error ends up here.
				isSuccess = false;
				e.printStackTrace();
			}

			return isSuccess;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread, so touching the checkboxes here is allowed.
			if(result){
			setNotificat();
			}
			super.onPostExecute(result);
		}

	}
}
