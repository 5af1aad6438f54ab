/*
 * Resets a forgotten password on one screen: the user enters an account, asks for a verification
 * code, then enters the code and a new password twice. The protected hooks (accountHint,
 * checkAccount, codeAction, codeParam, sentText) decide the account kind and can be overridden, so
 * the same view and flow can serve another kind of account. The code button validates the account
 * and the network, then hands off to AccountHelper.sendCode. Submit validates the fields in order
 * and runs ResetPasswordAsyncTask. That task shares the dialog field with onDestroyView and, on
 * success, gives the host activity result code 3 and closes it.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import org.json.JSONObject;

/**
 * 通过手机号找回密码：手机号 -> 验证码 -> 新密码。
 * 成功后所在界面 setResult(3) 并关闭（LoginActivity 收到 3 清空密码框）。
 */
public class ForgotPasswordPhone_Fragment extends Fragment {

	/**
	 * Protected so an overriding checkAccount can set its own error on this field.
	 */
	protected EditText forgot_account;
	private EditText forgot_code, forgot_password, forgot_password_again;
	private Button forgot_get_code;
	/**
	 * Created by ResetPasswordAsyncTask and kept as a field so both onPostExecute and
	 * onDestroyView can dismiss it.
	 */
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forgotpassword, container, false);
		forgot_account = (EditText) view.findViewById(R.id.forgot_account);
		forgot_code = (EditText) view.findViewById(R.id.forgot_code);
		forgot_password = (EditText) view.findViewById(R.id.forgot_password);
		forgot_password_again = (EditText) view.findViewById(R.id.forgot_password_again);
		forgot_get_code = (Button) view.findViewById(R.id.forgot_get_code);
		Button forgot_submit = (Button) view.findViewById(R.id.forgot_submit);
		forgot_account.setHint(getResources().getString(accountHint()));

		forgot_get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = forgot_account.getText().toString().trim();
				// Short-circuits: an empty account only sets the field error and skips the network
				// check, and being offline only shows a toast.
				if (checkAccount(account) && netAvailable()) {
					// With the default hooks, AccountHelper receives getMobileCodeAction and the
					// parameter name mobile. The button and the sentText message go along with
					// them.
					AccountHelper.sendCode(getActivity(), codeAction(), codeParam(), account, "2", forgot_get_code, sentText());
				}
			}
		});
		forgot_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		return view;
	}

	/** 账号输入框的提示 */
	protected int accountHint() {
		return R.string.input_phone_hint;
	}

	/** 检查输入的账号，不合格时在输入框上提示 */
	protected boolean checkAccount(String account) {
		// Only emptiness is checked, so any non-empty string passes.
		if (TextUtils.isEmpty(account)) {
			forgot_account.setError(getResources().getString(R.string.input_phone_hint));
			return false;
		}
		return true;
	}

	/** 发验证码的服务器接口及参数名 */
	protected String codeAction() {
		return "getMobileCodeAction";
	}

	protected String codeParam() {
		return "mobile";
	}

	/** 验证码已发出的提示 */
	protected int sentText() {
		return R.string.authcode_to_phone;
	}

	private boolean netAvailable() {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			return true;
		}
		Toast.makeText(getActivity(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Checks run account, code, password length, repeat match, then network, and stop at the first
	 * failure, so at most one field shows an error per tap.
	 */
	private void submit() {
		String account = forgot_account.getText().toString().trim();
		String code = forgot_code.getText().toString().trim();
		// Trimmed before the length check, so " abc12 " counts as 5 characters and fails the
		// six-character minimum.
		String password = forgot_password.getText().toString().trim();
		if (!checkAccount(account)) {
			return;
		}
		if (TextUtils.isEmpty(code)) {
			forgot_code.setError(getResources().getString(R.string.input_auth_code_hint));
		} else if (password.length() < 6) {
			forgot_password.setError(getResources().getString(R.string.password_length_hint));
		} else if (!password.equals(forgot_password_again.getText().toString().trim())) {
			forgot_password_again.setError(getResources().getString(R.string.password_not_same));
		} else if (netAvailable()) {
			// Order account, code, password matches params[0], params[1] and params[2] in
			// doInBackground.
			new ResetPasswordAsyncTask().executeOnExecutor(Constants.exec, account, code, password);
		}
	}

	private class ResetPasswordAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private String msg;

		@Override
		protected void onPreExecute() {
			dialog = MyPublicDialog.createLoadingDialog(getActivity());
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			JSONObject result = AccountHelper.get("resetPasswordAction", "account=" + AccountHelper.enc(params[0])
					+ "&code=" + AccountHelper.enc(params[1]) + "&password=" + AccountHelper.enc(params[2])
					+ "&deviceId=" + AccountHelper.enc(new PublicUtils(getActivity()).getImeiNum()));
			// A null reply leaves msg null, so the failure toast falls back to the
			// network-unavailable text.
			if (result == null) {
				return false;
			}
			msg = result.optString("msg");
			return "1000".equals(result.optString("code"));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Activity activity = getActivity();
			// Nothing is touched once the host is gone or finishing; a dialog still showing is
			// then left to onDestroyView.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result) {
				Toast.makeText(activity, getResources().getString(R.string.password_reset_success), Toast.LENGTH_SHORT).show();
				activity.setResult(3);
				activity.finish();
			} else {
				Toast.makeText(activity, TextUtils.isEmpty(msg) ? getResources().getString(R.string.net_inAvailable) : msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Dismisses a dialog still showing when the view is torn down in the middle of a request.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroyView();
	}
}
