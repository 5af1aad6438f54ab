/*
 * Hosts the phone reset fragment and offers the email reset screen as an alternative, and both
 * paths return result code 3. The fragment sets 3 on this activity directly, while a 3 from the
 * email screen arrives through onActivityResult and is passed on.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.wyzc_formal_c.activity.R;

/**
 * 忘记密码（从登录页打开）：先用手机号找回（ForgotPasswordPhone_Fragment），
 * 也可改用邮箱找回（NewForgotPassword_Activity）。找回成功 setResult(3)。
 */
public class LoginPhoneFirstActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_phone_first);

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		FrameLayout forgot_container = (FrameLayout) findViewById(R.id.forgot_container);
		TextView forgot_by_email = (TextView) findViewById(R.id.forgot_by_email);
		title.setText(getResources().getString(R.string.password_error_text2_centre));
		forgot_by_email.setText(getResources().getString(R.string.find_by_email));

		// Added only on first creation; after recreation the fragment manager restores the
		// existing fragment, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(forgot_container.getId(), new ForgotPasswordPhone_Fragment()).commit();
		}

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		forgot_by_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 identifies the email screen in onActivityResult.
				startActivityForResult(new Intent(LoginPhoneFirstActivity.this, NewForgotPassword_Activity.class), 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome from the email screen, such as backing out, leaves this screen open.
		if (requestCode == 1 && resultCode == 3) {
			setResult(3);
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
}
