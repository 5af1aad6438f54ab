/*
 * Shows a title, one message and a back button that closes the screen.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.wyzc_formal_c.activity.R;

/**
 * 敬请期待：告诉用户该功能还未开放，提示文字由调用者通过 "Looking_forward_string" 传入
 */
public class LookingForwardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_looking_forward);

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		TextView looking_forward_text = (TextView) findViewById(R.id.looking_forward_text);

		title.setText(getResources().getString(R.string.looking_forward));
		String tip = getIntent().getStringExtra("Looking_forward_string");
		// A null extra and an empty extra both fall back to the default tip string.
		if (TextUtils.isEmpty(tip)) {
			tip = getResources().getString(R.string.looking_forward_tip);
		}
		looking_forward_text.setText(tip);

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
