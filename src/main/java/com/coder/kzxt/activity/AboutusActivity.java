/*
 * Shows the about screen: the title, the app name with the current version, the about text and,
 * only when one is known, the admin phone number. The back image closes the screen, and Baidu
 * StatService is told each time the screen resumes or pauses.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

/**
 * 关于我们：应用名、版本号、简介和管理员电话
 */
public class AboutusActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		PublicUtils pu = new PublicUtils(this);

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		TextView current_version_text = (TextView) findViewById(R.id.current_version_text);
		TextView about_content_text = (TextView) findViewById(R.id.about_content_text);
		TextView about_phone_text = (TextView) findViewById(R.id.about_phone_text);

		title.setText(getResources().getString(R.string.aboutus));
		// The text is the app name, a space, the version label, and then PublicUtils.getVersion
		// appended with no separator.
		current_version_text.setText(getResources().getString(R.string.app_name) + " "
				+ getResources().getString(R.string.version_rightnow) + PublicUtils.getVersion(this));
		about_content_text.setText(getResources().getString(R.string.about_content));
		// TextUtils.isEmpty treats both null and "" as having no number. GONE also removes the
		// row's space from the layout.
		if (TextUtils.isEmpty(pu.getAdminMobile())) {
			about_phone_text.setVisibility(View.GONE);
		} else {
			about_phone_text.setVisibility(View.VISIBLE);
			about_phone_text.setText(getResources().getString(R.string.account_no_text4) + pu.getAdminMobile());
		}

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The onResume and onPause calls come as a pair so that StatService can time each visit to
		// the page.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
