/*
 * Binds a phone number with an SMS code. The first button asks AccountHelper to send a code to the
 * entered number. The second validates both fields and runs BindAsyncTask, which calls the
 * bindPhoneAction endpoint in the background. On success it stores the number in PublicUtils, sets
 * result 1 and finishes. On failure it shows the server message or a network error. The loading
 * dialog is shared between the task and onDestroy so it is never left showing.
 */
package com.coder.wyzc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.activity.AccountHelper;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import org.json.JSONObject;

/**
 * 绑定手机（金币规则 BIND_MOBILE 打开）：手机号 + 短信验证码，绑定成功 setResult(1)
 */
public class Binding_MobilePhone_Activity extends Activity {

	private EditText et_bindPhoneNumber_getphonenumber, et_bindPhoneNumber_refer;
	private Button tv_bindPhoneNumber_getphonenumber_button;
	private PublicUtils pu;
	/**
	 * The loading dialog is created by BindAsyncTask and also closed in onDestroy, which is why it
	 * is a field.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_mobile);
		pu = new PublicUtils(this);

		Button back_title_button = (Button) findViewById(R.id.back_title_button);
		et_bindPhoneNumber_getphonenumber = (EditText) findViewById(R.id.et_bindPhoneNumber_getphonenumber);
		et_bindPhoneNumber_refer = (EditText) findViewById(R.id.et_bindPhoneNumber_refer);
		tv_bindPhoneNumber_getphonenumber_button = (Button) findViewById(R.id.tv_bindPhoneNumber_getphonenumber_button);
		Button tv_bindPhoneNumbe_referbutton = (Button) findViewById(R.id.tv_bindPhoneNumbe_referbutton);

		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_bindPhoneNumber_getphonenumber_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is trimmed before checking, so input made only of spaces counts as
				// empty.
				String phone = et_bindPhoneNumber_getphonenumber.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					et_bindPhoneNumber_getphonenumber.setError(getResources().getString(R.string.input_phone_hint));
				} else if (!NetworkUtil.isNetworkAvailable(Binding_MobilePhone_Activity.this)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				} else {
					// The number, a fixed "0" argument and the button are all handed to
					// AccountHelper.sendCode.
					AccountHelper.sendCode(Binding_MobilePhone_Activity.this, "getMobileCodeAction", "mobile", phone, "0",
							tv_bindPhoneNumber_getphonenumber_button, R.string.authcode_to_phone);
				}
			}
		});
		tv_bindPhoneNumbe_referbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = et_bindPhoneNumber_getphonenumber.getText().toString().trim();
				String code = et_bindPhoneNumber_refer.getText().toString().trim();
				// The checks run in order (phone, then code, then network), and only the first
				// failure is reported.
				if (TextUtils.isEmpty(phone)) {
					et_bindPhoneNumber_getphonenumber.setError(getResources().getString(R.string.input_phone_hint));
				} else if (TextUtils.isEmpty(code)) {
					et_bindPhoneNumber_refer.setError(getResources().getString(R.string.input_auth_code_hint));
				} else if (!NetworkUtil.isNetworkAvailable(Binding_MobilePhone_Activity.this)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				} else {
					// Runs on the shared Constants.exec executor rather than the default one.
					new BindAsyncTask().executeOnExecutor(Constants.exec, phone, code);
				}
			}
		});
	}

	private class BindAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private String msg;
		private String phone;

		@Override
		protected void onPreExecute() {
			dialog = MyPublicDialog.createLoadingDialog(Binding_MobilePhone_Activity.this, "请稍候...");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The number is kept so onPostExecute can save it after a successful bind.
			phone = params[0];
			// The request is the auth string from PublicUtils plus the encoded mobile and code
			// parameters.
			JSONObject result = AccountHelper.get("bindPhoneAction", AccountHelper.auth(pu) + "&mobile="
					+ AccountHelper.enc(params[0]) + "&code=" + AccountHelper.enc(params[1]));
			// A null response leaves msg null, so onPostExecute falls back to the
			// network-unavailable message.
			if (result == null) {
				return false;
			}
			msg = result.optString("msg");
			// Only a response code of exactly "1000" counts as success. Any other code returns
			// false with the server's msg.
			return "1000".equals(result.optString("code"));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// If the activity is already finishing, no toast, result or dialog work is done.
			if (isFinishing()) {
				return;
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result) {
				// The bound number is saved under both mobile and phone in PublicUtils.
				pu.setMobile(phone);
				pu.setPhone(phone);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.bind_success), Toast.LENGTH_SHORT).show();
				// Callers opened for a result receive 1 only after a successful bind.
				setResult(1);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), TextUtils.isEmpty(msg) ? getResources().getString(R.string.net_inAvailable) : msg,
						Toast.LENGTH_SHORT).show();
			}
		}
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
		// Dismissing here prevents the dialog from outliving the activity's window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
