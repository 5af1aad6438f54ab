/*
 * Registers a new account by phone number and logs the user in. The code button asks
 * AccountHelper.sendCode to send an SMS code, and submit() checks the form before running
 * RegisterAsyncTask. That task sends registerAction off the main thread and saves the returned
 * account data through PublicUtils. On success AccountHelper.finishLogin completes the login and
 * the activity closes with result 2; on failure the server's msg, or the network-unavailable text,
 * is toasted. The loading dialog is a field so that both the task and onDestroy can dismiss it.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import org.json.JSONObject;

/**
 * 手机号注册：手机号 + 短信验证码 + 昵称 + 密码 + 同意注册条款。
 * 注册成功即登录，setResult(2)（LoginActivity 随之返回 2）。
 */
public class RegisterPhoneActivity extends Activity {

	private EditText et_phone, et_code, et_name, et_password;
	private Button btn_get_code, btn_register_submit;
	private CheckBox cb_register_agree;
	private PublicUtils pu;
	/**
	 * Created in onPreExecute; kept here so onPostExecute and onDestroy can both dismiss it.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_register);
		// pu supplies the device id for the request and receives the saved account data.
		pu = new PublicUtils(this);

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.register));
		et_phone = (EditText) findViewById(R.id.register_getphonetext_inputphonenumber);
		btn_get_code = (Button) findViewById(R.id.register_getphonetext_button);
		et_code = (EditText) findViewById(R.id.register_getphonetextnumber_inputnumber);
		et_name = (EditText) findViewById(R.id.register_getphoneperson_inputname);
		et_password = (EditText) findViewById(R.id.register_getphonepassword_inputpassword);
		cb_register_agree = (CheckBox) findViewById(R.id.cb_register_agree);
		TextView tv_register_agree_item = (TextView) findViewById(R.id.tv_register_agree_item);
		btn_register_submit = (Button) findViewById(R.id.btn_register_submit);

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_register_agree_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterPhoneActivity.this, RegisterItem.class));
			}
		});
		btn_get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = et_phone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					et_phone.setError(getResources().getString(R.string.input_phone_hint));
				} else if (!NetworkUtil.isNetworkAvailable(RegisterPhoneActivity.this)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				} else {
					// Only reached with a non-empty trimmed number and a network, so no request is
					// made offline. The action name, the "mobile" parameter, the flag "1", the
					// button and the message resource all go to AccountHelper.sendCode, which
					// handles the request itself.
					AccountHelper.sendCode(RegisterPhoneActivity.this, "getMobileCodeAction", "mobile", phone, "1",
							btn_get_code, R.string.authcode_to_phone);
				}
			}
		});
		btn_register_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Runs the checks in this order and reports only the first failure. For example, with the code
	 * and the name both empty, only the code field shows an error. The password is trimmed first,
	 * so "  12345 " counts as 5 characters and is rejected.
	 */
	private void submit() {
		String phone = et_phone.getText().toString().trim();
		String code = et_code.getText().toString().trim();
		String name = et_name.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			et_phone.setError(getResources().getString(R.string.input_phone_hint));
		} else if (TextUtils.isEmpty(code)) {
			et_code.setError(getResources().getString(R.string.input_auth_code_hint));
		} else if (TextUtils.isEmpty(name)) {
			et_name.setError(getResources().getString(R.string.input_name_hint));
		} else if (TextUitl.containsEmoji(name)) {
			et_name.setError(getResources().getString(R.string.not_support_emoji));
		} else if (password.length() < 6) {
			et_password.setError(getResources().getString(R.string.password_length_hint));
		} else if (!cb_register_agree.isChecked()) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.r_agree_attenytion), Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
		} else {
			// The values are passed in the order phone, code, name, password, which is the order
			// params[0..3] reads them.
			new RegisterAsyncTask().executeOnExecutor(Constants.exec, phone, code, name, password);
		}
	}

	/**
	 * Returns true only when the server answered code "1000" and the data was saved; msg keeps the
	 * server's message for the failure toast.
	 */
	private class RegisterAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private String msg;

		@Override
		protected void onPreExecute() {
			dialog = MyPublicDialog.createLoadingDialog(RegisterPhoneActivity.this);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Each value is run through AccountHelper.enc before it is joined into the query, and
			// the device id from pu is sent as deviceId.
			JSONObject result = AccountHelper.get("registerAction", "mobile=" + AccountHelper.enc(params[0]) + "&code="
					+ AccountHelper.enc(params[1]) + "&nickname=" + AccountHelper.enc(params[2]) + "&password="
					+ AccountHelper.enc(params[3]) + "&deviceId=" + AccountHelper.enc(pu.getImeiNum()));
			// No usable response: msg stays null, so the toast falls back to the
			// network-unavailable text.
			if (result == null) {
				return false;
			}
			msg = result.optString("msg");
			try {
				// Any code other than "1000" returns false and keeps msg. A missing "code" or
				// "data" throws, is logged, and also returns false.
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
			// Skips all UI work once the activity is finishing; onDestroy dismisses the dialog in
			// that case.
			if (isFinishing()) {
				return;
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result) {
				AccountHelper.finishLogin(RegisterPhoneActivity.this, pu);
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_success), Toast.LENGTH_SHORT).show();
				// Result 2 tells the caller that registration ended logged in.
				setResult(2);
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
		// Covers the activity being destroyed while a request is still running, so the dialog does
		// not outlive its window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
