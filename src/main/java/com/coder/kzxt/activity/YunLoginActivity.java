/*
 * Signs a user in with a cloud-platform account and reports success to the caller with result code
 * 2. The login button checks the input and starts YunLoginAsyncTask. Its background step calls the
 * server; its UI step either finishes the login or hands the cloud identity to
 * CreateLocalActivity. onActivityResult passes that screen's success back up, and the loading
 * dialog is a field shared by the task and onDestroy.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 云平台账号登录：已关联本地账号则直接登录（setResult(2)）；
 * 否则打开 CreateLocalActivity（centerMap: centerAccount, centerUid, centerUserFace）创建并关联本地账号。
 */
public class YunLoginActivity extends Activity {

	private EditText et_yun_account, et_yun_password;
	private PublicUtils pu;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute or, if the screen closes first, in
	 * onDestroy.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yun_login);
		pu = new PublicUtils(this);

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		et_yun_account = (EditText) findViewById(R.id.et_yun_account);
		et_yun_password = (EditText) findViewById(R.id.et_yun_password);
		Button btn_yun_login = (Button) findViewById(R.id.btn_yun_login);
		title.setText(getResources().getString(R.string.yun_login));

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_yun_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = et_yun_account.getText().toString().trim();
				String password = et_yun_password.getText().toString().trim();
				// Checks run in the order account, password, network, so only the first problem is
				// reported; both values are trimmed, so blank input counts as empty.
				if (TextUtils.isEmpty(account)) {
					et_yun_account.setError(getResources().getString(R.string.input_yun_account_hint));
				} else if (TextUtils.isEmpty(password)) {
					et_yun_password.setError(getResources().getString(R.string.input_password_hint));
				} else if (!NetworkUtil.isNetworkAvailable(YunLoginActivity.this)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				} else {
					new YunLoginAsyncTask().executeOnExecutor(Constants.exec, account, password);
				}
			}
		});
	}

	private class YunLoginAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private String msg;
		private JSONObject data;

		@Override
		protected void onPreExecute() {
			dialog = MyPublicDialog.createLoadingDialog(YunLoginActivity.this);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Each value, including the device id, passes through AccountHelper.enc before it
			// joins the query string.
			JSONObject result = AccountHelper.get("yunLoginAction", "account=" + AccountHelper.enc(params[0])
					+ "&password=" + AccountHelper.enc(params[1]) + "&deviceId=" + AccountHelper.enc(pu.getImeiNum()));
			// A null response leaves msg null, so the failure toast falls back to the
			// network-unavailable text.
			if (result == null) {
				return false;
			}
			msg = result.optString("msg");
			try {
				// Success means code "1000"; a missing code or data field throws into the catch
				// and counts as failure. For a bound account the returned data is given to
				// AccountHelper.save here, off the main thread.
				if ("1000".equals(result.getString("code"))) {
					data = result.getJSONObject("data");
					if ("1".equals(data.getString("bound"))) {
						AccountHelper.save(pu, data);
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips all UI work while the activity is closing; onDestroy dismisses the dialog in
			// that case.
			if (isFinishing()) {
				return;
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (!result) {
				Toast.makeText(getApplicationContext(), TextUtils.isEmpty(msg) ? getResources().getString(R.string.net_inAvailable) : msg,
						Toast.LENGTH_SHORT).show();
			} else if ("1".equals(data.optString("bound"))) {
				AccountHelper.finishLogin(YunLoginActivity.this, pu);
				setResult(2);
				finish();
			} else {
				// 云账号还没有本地账号：创建并关联
				HashMap<String, String> centerMap = new HashMap<String, String>();
				centerMap.put("centerAccount", data.optString("centerAccount"));
				centerMap.put("centerUid", data.optString("centerUid"));
				centerMap.put("centerUserFace", data.optString("centerUserFace"));
				// Request code 1 lets onActivityResult recognize this screen's answer.
				Intent intent = new Intent(YunLoginActivity.this, CreateLocalActivity.class);
				intent.putExtra("centerMap", centerMap);
				startActivityForResult(intent, 1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a code-2 result from the create screen ends this screen with code 2 too; any other
		// result leaves the user here to try again.
		if (requestCode == 1 && resultCode == 2) {
			setResult(2);
			finish();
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
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
