/*
 * After a login, offers to link the local account to a cloud account, or to skip linking. The
 * screen shows the local account name and avatar stored in PublicUtils. Submit checks the two
 * fields and runs RelateAsyncTask, which sends relateCenterAction with AccountHelper.auth(pu) and
 * the encoded cloud credentials, then saves the returned data. Both linking and skipping call
 * AccountHelper.finishLogin and return result 2. The back image and the back key both go through
 * giveUp, which clears the stored user and returns 3.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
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
 * 登录后本地账号还没有关联云平台账号（openId 为 "0"）：输入云账号和密码关联，
 * 或暂不关联；两者都完成登录并 setResult(2)。返回键放弃登录：清除用户信息，setResult(3)。
 */
public class RelateCenterActivity extends Activity {

	private EditText et_center_account, et_center_password;
	private PublicUtils pu;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relate_center);
		pu = new PublicUtils(this);

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		ImageView local_account_img = (ImageView) findViewById(R.id.local_account_img);
		TextView local_account = (TextView) findViewById(R.id.local_account);
		et_center_account = (EditText) findViewById(R.id.et_center_account);
		et_center_password = (EditText) findViewById(R.id.et_center_password);
		Button btn_relate_submit = (Button) findViewById(R.id.btn_relate_submit);
		TextView tv_relate_skip = (TextView) findViewById(R.id.tv_relate_skip);

		title.setText(getResources().getString(R.string.relate_center));
		local_account.setText(pu.getAccount());
		// Loads the avatar through Universal Image Loader's shared instance, using the header
		// display options.
		ImageLoader.getInstance().displayImage(pu.getUface(), local_account_img, ImageLoaderOptions.headerOptions);

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				giveUp();
			}
		});
		tv_relate_skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping sends no request; it completes the login with the data already stored
				// by the login step.
				AccountHelper.finishLogin(RelateCenterActivity.this, pu);
				setResult(2);
				finish();
			}
		});
		btn_relate_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = et_center_account.getText().toString().trim();
				String password = et_center_password.getText().toString().trim();
				if (TextUtils.isEmpty(account)) {
					et_center_account.setError(getResources().getString(R.string.input_yun_account_hint));
				} else if (TextUtils.isEmpty(password)) {
					et_center_password.setError(getResources().getString(R.string.input_password_hint));
				} else if (!NetworkUtil.isNetworkAvailable(RelateCenterActivity.this)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				} else {
					new RelateAsyncTask().executeOnExecutor(Constants.exec, account, password);
				}
			}
		});
	}

	/** 不关联也不跳过即放弃这次登录 */
	private void giveUp() {
		// Clears the user data stored by the login step, so nothing of it remains when the caller
		// receives result 3.
		pu.clearUserInfo();
		setResult(3);
		finish();
	}

	private class RelateAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private String msg;

		@Override
		protected void onPreExecute() {
			dialog = MyPublicDialog.createLoadingDialog(RelateCenterActivity.this);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// auth(pu) supplies the local account's session parameters; the cloud account and
			// password are appended after encoding.
			JSONObject result = AccountHelper.get("relateCenterAction", AccountHelper.auth(pu) + "&centerAccount="
					+ AccountHelper.enc(params[0]) + "&centerPassword=" + AccountHelper.enc(params[1]));
			if (result == null) {
				return false;
			}
			msg = result.optString("msg");
			try {
				// Only "1000" counts as success; the returned data is then stored through
				// AccountHelper.save before the login is finished.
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
			if (isFinishing()) {
				return;
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.relate_success), Toast.LENGTH_SHORT).show();
				// Runs after AccountHelper.save in doInBackground, so finishLogin works with the
				// data from the link reply.
				AccountHelper.finishLogin(RelateCenterActivity.this, pu);
				setResult(2);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), TextUtils.isEmpty(msg) ? getResources().getString(R.string.net_inAvailable) : msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press (repeat count 0) is consumed and gives up the login; repeats from a
		// held key fall through to the default handling.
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
		// Dismisses a loading dialog left showing if the activity is destroyed during a request.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
