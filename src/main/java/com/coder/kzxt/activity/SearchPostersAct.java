/*
 * Takes a poster search keyword and opens SearchPostersResultActivity with it. Tapping the search
 * text, or pressing search, done or Enter on the keyboard, all run search(), which rejects an
 * empty keyword with a toast.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

/**
 * 搜索海报: 输入关键字, 到 SearchPostersResultActivity 看结果
 */
public class SearchPostersAct extends Activity {

	private ImageView leftImage;
	private EditText search_et;
	private TextView search_tx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_posters);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		search_et = (EditText) findViewById(R.id.search_et);
		search_tx = (TextView) findViewById(R.id.search_tx);
		search_et.setHint("搜索海报内容");
		search_tx.setText("搜索");

		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search_tx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts the IME action ids as well as a raw Enter key event; event can be null,
				// so it is checked before use. Returning true marks the action as handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					search();
					return true;
				}
				return false;
			}
		});
	}

	private void search() {
		// Trimmed, so input made only of spaces counts as empty.
		String keyword = search_et.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			PublicUtils.makeToast(this, "请输入搜索内容");
			return;
		}
		Intent intent = new Intent(this, SearchPostersResultActivity.class);
		// The results activity has to read this exact key, which has two underscores.
		intent.putExtra("Search__Keyword", keyword);
		// This screen stays underneath, so the user can come back and search again.
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
