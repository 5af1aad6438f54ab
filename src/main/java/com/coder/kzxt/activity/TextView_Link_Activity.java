/*
 * Shows a web page in a WebView, with the URL and an optional header title taken from intent
 * extras. Links open inside the same view, and a progress bar follows each load. The page's own
 * title fills the header only when the caller passed no title. Back steps through the page history
 * before it closes the screen.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.wyzc_formal_c.activity.R;

/**
 * 网页查看：extras "web_url" 网址，"title" 标题（为空时用网页自己的标题）
 */
public class TextView_Link_Activity extends Activity {

	private WebView mywebView;
	private ProgressBar pb_web_url;
	private TextView title;
	/**
	 * Kept so onReceivedTitle can tell whether the caller supplied a title; null or empty lets the
	 * page title take over.
	 */
	private String titleText;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_link);

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		mywebView = (WebView) findViewById(R.id.mywebView);
		pb_web_url = (ProgressBar) findViewById(R.id.pb_web_url);

		String webUrl = getIntent().getStringExtra("web_url");
		titleText = getIntent().getStringExtra("title");
		title.setText(TextUtils.isEmpty(titleText) ? "" : titleText);

		WebSettings settings = mywebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		// Wide viewport together with overview mode makes pages open zoomed out to fit the screen
		// width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mywebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 链接在本页面内打开
				view.loadUrl(url);
				// Returning true tells the WebView the app handled the navigation; because loadUrl
				// was already called, the link stays in this view instead of leaving for a
				// browser.
				return true;
			}
		});
		mywebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb_web_url.setProgress(newProgress);
				// The bar hides at 100 and reappears when a later load reports a lower value.
				pb_web_url.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				if (TextUtils.isEmpty(titleText) && !TextUtils.isEmpty(pageTitle)) {
					title.setText(pageTitle);
				}
			}
		});
		// With no URL the view simply stays blank.
		if (!TextUtils.isEmpty(webUrl)) {
			mywebView.loadUrl(webUrl);
		}

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves back through the page history first; only once no history is left does the
		// default handling finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mywebView.canGoBack()) {
			mywebView.goBack();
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
		// The WebView is destroyed before super.onDestroy so its resources are released while the
		// activity still exists.
		mywebView.destroy();
		super.onDestroy();
	}
}
