/*
 * Collects a phone number and a verification code. It asks for the code through
 * AccountHelper.sendCode with type "0", then submits bindPhoneAction with the user's auth
 * parameters. A "1000" reply is saved into PublicUtils. Then either RelateCenterActivity is opened
 * with request 1 and its non-cancel result is passed back, or finishLogin runs and the result is
 * 2. Both the back arrow and the back key clear the user's info and return 3. A loading dialog
 * covers the submit and is dismissed when it finishes or when the activity is destroyed.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 学号登录且没有手机号/邮箱时，登录后先绑定手机号（extras uid, userface, openId）。
 * 绑定后：openId 为 "0" 还要关联云账号（RelateCenterActivity），否则完成登录 setResult(2)。
 * 返回键放弃登录：清除用户信息，setResult(3)（回到登录页）。
 */
public class BindPhoneActivity extends Activity {

	private EditText et_bindPhoneNumber_getphonenumber, et_bindPhoneNumber_refer;
	private Button tv_bindPhoneNumber_getphonenumber_button;
	private PublicUtils pu;
	private Dialog dialog;
	/**
	 * openId comes from the caller's intent extra and decides, after binding, whether the cloud
	 * account still needs linking.
	 */
	private String openId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphonenumber);
		pu = new PublicUtils(this);
		openId = getIntent().getStringExtra("openId");

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		ImageView bind_user_face = (ImageView) findViewById(R.id.bind_user_face);
		TextView bind_hint = (TextView) findViewById(R.id.bind_hint);
		et_bindPhoneNumber_getphonenumber = (EditText) findViewById(R.id.et_bindPhoneNumber_getphonenumber);
		et_bindPhoneNumber_refer = (EditText) findViewById(R.id.et_bindPhoneNumber_refer);
		tv_bindPhoneNumber_getphonenumber_button = (Button) findViewById(R.id.tv_bindPhoneNumber_getphonenumber_button);
		Button tv_bindPhoneNumbe_referbutton = (Button) findViewById(R.id.tv_bindPhoneNumbe_referbutton);

		title.setText(getResources().getString(R.string.bind_phone));
		bind_hint.setText(getResources().getString(R.string.bind_attention));
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("userface"), bind_user_face,
				ImageLoaderOptions.headerOptions);

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				giveUp();
			}
		});
		tv_bindPhoneNumber_getphonenumber_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = et_bindPhoneNumber_getphonenumber.getText().toString().trim();
				// The checks run in order: an empty phone number first, then the network. A
				// request is sent only when both pass.
				if (TextUtils.isEmpty(phone)) {
					et_bindPhoneNumber_getphonenumber.setError(getResources().getString(R.string.input_phone_hint));
				} else if (!NetworkUtil.isNetworkAvailable(BindPhoneActivity.this)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				} else {
					// The button is passed in so that sendCode can lock it and run its 60-second
					// countdown on it.
					AccountHelper.sendCode(BindPhoneActivity.this, "getMobileCodeAction", "mobile", phone, "0",
							tv_bindPhoneNumber_getphonenumber_button, R.string.authcode_to_phone);
				}
			}
		});
		tv_bindPhoneNumbe_referbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = et_bindPhoneNumber_getphonenumber.getText().toString().trim();
				String code = et_bindPhoneNumber_refer.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					et_bindPhoneNumber_getphonenumber.setError(getResources().getString(R.string.input_phone_hint));
				} else if (TextUtils.isEmpty(code)) {
					et_bindPhoneNumber_refer.setError(getResources().getString(R.string.input_auth_code_hint));
				} else if (!NetworkUtil.isNetworkAvailable(BindPhoneActivity.this)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				} else {
					// The phone and the code reach doInBackground as params[0] and params[1].
					new BindPhoneAsyncTask().executeOnExecutor(Constants.exec, phone, code);
				}
			}
		});
	}

	/** 放弃绑定即放弃这次登录 */
	private void giveUp() {
		// Clearing the saved user info undoes the partly finished login, so leaving this screen
		// means the user is not logged in.
		pu.clearUserInfo();
		setResult(3);
		finish();
	}

	private class BindPhoneAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * msg keeps the server's message. It stays null when get returns null, and onPostExecute
		 * then falls back to the network-unavailable text.
		 */
		private String msg;

		@Override
		protected void onPreExecute() {
			// The dialog is kept in a field so that onDestroy can dismiss it if the activity ends
			// during the request.
			dialog = MyPublicDialog.createLoadingDialog(BindPhoneActivity.this);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			JSONObject result = AccountHelper.get("bindPhoneAction", AccountHelper.auth(pu) + "&mobile="
					+ AccountHelper.enc(params[0]) + "&code=" + AccountHelper.enc(params[1]));
			if (result == null) {
				return false;
			}
			msg = result.optString("msg");
			try {
				// Only code "1000" saves the data. A JSONException from getString or save is
				// caught and returns false.
				if ("1000".equals(result.getString("code"))) {
					AccountHelper.save(pu, result.getJSONObject("data"));
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A closing activity skips all UI here, and onDestroy dismisses the dialog.
			if (isFinishing()) {
				return;
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.bind_success), Toast.LENGTH_SHORT).show();
				// Only the exact string "0" opens linking. Any other value, including a missing
				// extra (null), goes straight to finishLogin.
				if ("0".equals(openId)) {
					// 还没有关联云账号
					startActivityForResult(new Intent(BindPhoneActivity.this, RelateCenterActivity.class), 1);
				} else {
					AccountHelper.finishLogin(BindPhoneActivity.this, pu);
					setResult(2);
					finish();
				}
			} else {
				Toast.makeText(getApplicationContext(), TextUtils.isEmpty(msg) ? getResources().getString(R.string.net_inAvailable) : msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_CANCELED from linking keeps this screen open so the user can try again. Any
		// other result is passed up and this screen closes.
		if (requestCode == 1 && resultCode != RESULT_CANCELED) {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held back key is handled. Returning true consumes it, so
		// the default back handling cannot close the screen without setResult(3).
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			giveUp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so that its window is not leaked.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
