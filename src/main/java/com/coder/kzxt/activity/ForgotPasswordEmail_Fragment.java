/*
 * Runs the same recovery flow as ForgotPasswordPhone_Fragment and replaces only its
 * account-specific hooks with email versions: the hint text, the account check, the action and
 * parameter name used to request a code, and the message shown once the code is sent.
 */
package com.coder.kzxt.activity;

import android.text.TextUtils;

import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

/**
 * 通过邮箱找回密码：邮箱 -> 验证码 -> 新密码（流程同手机号找回）
 */
public class ForgotPasswordEmail_Fragment extends ForgotPasswordPhone_Fragment {

	@Override
	protected int accountHint() {
		return R.string.input_email_hint;
	}

	@Override
	protected boolean checkAccount(String account) {
		if (TextUtils.isEmpty(account)) {
			forgot_account.setError(getResources().getString(R.string.input_email_hint));
			return false;
		}
		if (!PublicUtils.isEmail(account)) {
			forgot_account.setError(getResources().getString(R.string.email_style_wrong));
			return false;
		}
		return true;
	}

	@Override
	protected String codeAction() {
		return "getEmailCodeAction";
	}

	@Override
	protected String codeParam() {
		return "email";
	}

	@Override
	protected int sentText() {
		return R.string.authcode_to_email;
	}
}
