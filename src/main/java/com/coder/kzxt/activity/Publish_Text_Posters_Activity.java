/*
 * Lets the user write a text-only poster, pick a category and a background colour, and publish it.
 * ConfigurationTask runs on create and on retry. It downloads and decodes the category and
 * colour-template lists into typeList and colorList. On success, showChoices builds one TextView
 * per entry in two rows, and each view list stays index-aligned with its data list. Taps update
 * cid, or bgColorId and bgColor, through mark and selectColor. publish checks the text and the
 * category, then submit posts all of it. On code 1000 the screen finishes with result 4.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 纯文字海报: 写文字, 选分类和背景色后发布
 */
public class Publish_Text_Posters_Activity extends Activity {

	private ImageView leftImage;
	private TextView title;
	private TextView rightText;
	private ScrollView my_srcoll;
	private EditText posters_text;
	private TextView cu_number_con;
	private LinearLayout type_ly;
	private LinearLayout color_ly;
	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;

	private PublicUtils pu;
	private Dialog dialog;
	private ArrayList<HashMap<String, String>> typeList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> colorList = new ArrayList<HashMap<String, String>>();
	/**
	 * typeViews.get(i) is the view for typeList.get(i). mark depends on this alignment.
	 */
	private ArrayList<TextView> typeViews = new ArrayList<TextView>();
	/**
	 * colorViews.get(i) is the swatch for colorList.get(i), kept in the same index order as
	 * colorList.
	 */
	private ArrayList<TextView> colorViews = new ArrayList<TextView>();
	private String cid = "0";// 未选择分类时为0
	/**
	 * Set only by selectColor. If no colour template arrives, both fields stay empty and are
	 * posted empty.
	 */
	private String bgColorId = "";
	private String bgColor = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_text_posters_activity);
		pu = new PublicUtils(this);

		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		my_srcoll = (ScrollView) findViewById(R.id.my_srcoll);
		posters_text = (EditText) findViewById(R.id.posters_text);
		cu_number_con = (TextView) findViewById(R.id.cu_number_con);
		type_ly = (LinearLayout) findViewById(R.id.type_ly);
		color_ly = (LinearLayout) findViewById(R.id.color_ly);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);

		title.setText(getResources().getString(R.string.create_poster));
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(getResources().getString(R.string.publish));

		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Updates a live character counter on every edit.
		posters_text.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				cu_number_con.setText("" + s.length());
				// The counter is gray below 500 characters and red from 500 on. publish rejects
				// only text longer than 500, so exactly 500 is still accepted.
				cu_number_con.setTextColor(getResources().getColor(s.length() < 500 ? R.color.font_gray : R.color.font_red));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				new ConfigurationTask().executeOnExecutor(Constants.exec);
			}
		});
		// Loads the categories and colours first. Until they arrive the scroll view stays as laid
		// out and cid stays "0".
		new ConfigurationTask().executeOnExecutor(Constants.exec);
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported. For example, 600
	 * characters with no category reports the length limit, not the missing category. The trimmed
	 * text is both checked and sent.
	 */
	private void publish() {
		String desc = posters_text.getText().toString().trim();
		if (TextUtils.isEmpty(desc)) {
			PublicUtils.makeToast(this, "请输入海报内容");
		} else if (TextUitl.containsEmoji(desc)) {
			PublicUtils.makeToast(this, getResources().getString(R.string.not_support_emoji));
		} else if (desc.length() > 500) {
			PublicUtils.makeToast(this, "海报内容不能超过500字");
		} else if (cid.equals("0")) {
			PublicUtils.makeToast(this, getResources().getString(R.string.choice_poster_type));
		} else {
			submit(desc);
		}
	}

	/** 分类和背景色两排选项 */
	private void showChoices() {
		// Clears the old rows and views first, so a reload after a retry does not add duplicate
		// options.
		type_ly.removeAllViews();
		typeViews.clear();
		for (int i = 0; i < typeList.size(); i++) {
			final HashMap<String, String> map = typeList.get(i);
			TextView tv = choiceView(map.get("name"));
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each listener captures its own map, so the tapped option's id becomes cid.
					// The row is then re-marked against that id.
					cid = map.get("id");
					mark(typeViews, typeList, cid);
				}
			});
			typeViews.add(tv);
			type_ly.addView(tv);
		}
		color_ly.removeAllViews();
		colorViews.clear();
		for (int i = 0; i < colorList.size(); i++) {
			final HashMap<String, String> map = colorList.get(i);
			// The swatch starts with a single space so it has text height. selectColor later swaps
			// in a check mark.
			TextView tv = choiceView(" ");
			// A colour string that Color.parseColor cannot read leaves the swatch with its default
			// background instead of stopping the build.
			try {
				tv.setBackgroundColor(Color.parseColor(map.get("bgColor")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectColor(map);
				}
			});
			colorViews.add(tv);
			color_ly.addView(tv);
		}
		// Preselects the first colour, so bgColorId and bgColor are set whenever at least one
		// template loaded.
		if (colorList.size() > 0) {
			selectColor(colorList.get(0));
		}
	}

	/**
	 * Width 0 with weight 1 gives every option in a row an equal share of the row width. Margins
	 * and padding are raw pixel values.
	 */
	private TextView choiceView(String text) {
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(6, 6, 6, 6);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(8, 16, 8, 16);
		tv.setText(text);
		return tv;
	}

	/** 选中的项文字标为主题色 */
	private void mark(ArrayList<TextView> views, ArrayList<HashMap<String, String>> list, String id) {
		// Compares each entry's id with the chosen id. The match gets the selected state and the
		// theme colour, and the rest are reset to black, so only one option per row looks
		// selected.
		for (int i = 0; i < views.size(); i++) {
			boolean selected = id.equals(list.get(i).get("id"));
			views.get(i).setSelected(selected);
			views.get(i).setTextColor(getResources().getColor(selected ? R.color.first_theme : R.color.font_black));
		}
	}

	/**
	 * Records the chosen template, marks it, and previews the colour on the edit box itself.
	 */
	private void selectColor(HashMap<String, String> map) {
		bgColorId = map.get("id");
		bgColor = map.get("bgColor");
		mark(colorViews, colorList, bgColorId);
		for (int i = 0; i < colorViews.size(); i++) {
			// Only the swatch whose id matches bgColorId shows the check mark. Every other swatch
			// goes back to a blank space.
			colorViews.get(i).setText(bgColorId.equals(colorList.get(i).get("id")) ? "✓" : " ");
		}
		try {
			posters_text.setBackgroundColor(Color.parseColor(bgColor));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 浅色背景(id 1)用黑字, 其它用白字, 与海报列表一致
		posters_text.setTextColor(getResources().getColor(bgColorId.equals("1") ? R.color.font_black : R.color.white));
	}

	/** 海报分类和背景模板 createPosterAction */
	private class ConfigurationTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			// Shown on the first load and again on each retry.
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String des = new CCM_File_down_up().read_Json_NoThread("http://c.service.example/Mobile/Index/createPosterAction?mid="
						+ pu.getUid() + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret="
						+ pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum());
				// An empty response counts as a failed load.
				if (TextUtils.isEmpty(des)) {
					return false;
				}
				// The body is decoded with Decrypt_Utils before JSON parsing. A decode or parse
				// error lands in the catch and also counts as failure.
				JSONObject json = new JSONObject(Decrypt_Utils.decode("w2y0z1cx", des));
				// Success needs code "1000" and a data object.
				if (!json.getString("code").equals("1000") || !json.has("data")) {
					return false;
				}
				JSONObject data = json.getJSONObject("data");
				typeList.clear();
				colorList.clear();
				// A missing posterType or posterTemplate array yields an empty list rather than a
				// failure.
				JSONArray types = data.optJSONArray("posterType");
				for (int i = 0; types != null && i < types.length(); i++) {
					JSONObject o = types.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", o.getString("id"));
					map.put("name", o.getString("name"));
					typeList.add(map);
				}
				JSONArray templates = data.optJSONArray("posterTemplate");
				for (int i = 0; templates != null && i < templates.length(); i++) {
					JSONObject o = templates.getJSONObject(i);
					// Templates without a bgColor are skipped, so every colorList entry has a
					// colour string.
					if (TextUtils.isEmpty(o.optString("bgColor"))) {
						continue;
					}
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", o.getString("id"));
					map.put("bgColor", o.getString("bgColor"));
					colorList.add(map);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			// On failure the form is hidden and the retry layout shown. On success, showChoices
			// rebuilds both option rows.
			if (result) {
				load_fail_layout.setVisibility(View.GONE);
				my_srcoll.setVisibility(View.VISIBLE);
				showChoices();
			} else {
				load_fail_layout.setVisibility(View.VISIBLE);
				my_srcoll.setVisibility(View.GONE);
			}
		}
	}

	/** 发布 storePosterAction, type=text */
	private void submit(String desc) {
		// A loading dialog covers the screen until one of the two callbacks dismisses it.
		dialog = MyPublicDialog.createLoadingDialog(this);
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("mid", "" + pu.getUid());
		params.put("oauth_token", pu.getOauth_token());
		params.put("oauth_token_secret", pu.getOauth_token_secret());
		// type is fixed to text. The category, the text and the chosen template travel as form
		// fields, with deviceId in the query string.
		params.put("type", "text");
		params.put("cid", cid);
		params.put("desc", desc);
		params.put("bgColorId", bgColorId);
		params.put("bgColor", bgColor);
		HttpUtil.post("http://c.service.example/Mobile/Index/storePosterAction?deviceId=" + pu.getImeiNum(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// The dialog is closed before the response is parsed, so a parse failure
						// still leaves the screen usable.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						try {
							JSONObject json = new JSONObject(Decrypt_Utils.decode("w2y0z1cx", content));
							// Result 4 tells the calling screen that a poster was published. On
							// any other code the form stays open so the user can retry.
							if (json.getInt("code") == 1000) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.commit_poster_success),
										Toast.LENGTH_LONG).show();
								setResult(4);
								finish();
							} else {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.commit_poster_fail)
										+ json.optString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.commit_poster_fail),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.commit_poster_fail),
								Toast.LENGTH_LONG).show();
					}
				});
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
