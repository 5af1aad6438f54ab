/*
 * Shows the registration terms screen. The title and the terms text both come from string
 * resources, and the back image just finishes the activity, returning to whichever screen opened
 * it.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.wyzc_formal_c.activity.R;

/**
 * 注册条款（用户协议）：设置页和注册页打开
 */
public class RegisterItem extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_item);

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		TextView register_item_content = (TextView) findViewById(R.id.register_item_content);
		// The terms live entirely in the r_agree_item resource, so changing the wording means
		// editing that string, not this code.
		title.setText(getResources().getString(R.string.register_item));
		register_item_content.setText(getResources().getString(R.string.r_agree_item));

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
