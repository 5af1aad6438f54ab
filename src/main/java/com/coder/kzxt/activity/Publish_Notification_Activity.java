/*
 * Lets a user write a notice with a title and body, choose the classes that receive it, confirm it
 * and post it to a server. The chosen classes come from PublicUtils.getReceiveList, read once at
 * creation and again whenever SelectReceiveActivity returns result code 1 for request 1;
 * PublishAdapter lists each entry's "title". The publish button checks the input, then
 * VerifyDialog shows a summary and, on confirm, gathers each entry's "classId" and calls
 * sumbit_Notification, which posts the form and decodes the reply. After a successful send,
 * leaving by the back arrow or the back key returns result code 1 to the calling screen.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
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

import org.json.JSONObject;

/**
 * 发布通知页面
 * 
 */
public class Publish_Notification_Activity extends Activity {

	private TextView title;
	private PublicUtils pu;
	private ImageView leftImage;
	private TextView rightText;
	private TextView cu_number_ti;
	private TextView cu_number_con;
	private EditText title_et;
	private EditText content_et;
	private RelativeLayout receive_ly;
	private TextView select_tx;
	private TextView class_number;
	private TextView class_tx;
	private TextView hint_tx;// 暂时没用
	private ListView hint_list;
	private PublishAdapter adapter;
	/**
	 * Chosen classes as maps, read through the keys "title" (shown in the list) and "classId"
	 * (sent to the server); the field is replaced by a fresh list on each reload.
	 */
	private ArrayList<HashMap<String, String>> receiveList;
	/**
	 * Confirmation dialog; a new one is built on each publish tap that passes the checks.
	 */
	private VerifyDialog verifyDialog;
	/**
	 * Loading dialog shown while the post runs; it is dismissed in both response callbacks and
	 * cancelled by the back key.
	 */
	private Dialog dialog;
	/**
	 * Becomes true only after the server answers code 1000 with data, and is read when the screen
	 * closes to decide whether to call setResult(1).
	 */
	private boolean refLastActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_notification);
		receiveList = new ArrayList<HashMap<String, String>>();
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.publish_notice));
		pu = new PublicUtils(this);

		leftImage = (ImageView) findViewById(R.id.leftImage);
		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result 1 tells the caller a notice was sent; otherwise no result is set and the
				// caller gets the default canceled result.
				if (refLastActivity) {
					setResult(1);
				}
				finish();
			}
		});
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText(getResources().getString(R.string.publish_poster));
		cu_number_ti = (TextView) findViewById(R.id.cu_number_ti);
		cu_number_con = (TextView) findViewById(R.id.cu_number_con);
		title_et = (EditText) findViewById(R.id.title_et);
		content_et = (EditText) findViewById(R.id.content_et);
		receive_ly = (RelativeLayout) findViewById(R.id.receive_ly);
		select_tx = (TextView) findViewById(R.id.select_tx);
		class_number = (TextView) findViewById(R.id.class_number);
		class_tx = (TextView) findViewById(R.id.class_tx);
		hint_tx = (TextView) findViewById(R.id.hint_tx);
		hint_list = (ListView) findViewById(R.id.hint_list);
		adapter = new PublishAdapter();
		// 从本地获取选择班级的集合
		receiveList = pu.getReceiveList();

		// The count and list show only when at least one class is chosen, e.g. three stored
		// classes show "3" beside the has-chosen text; onActivityResult repeats this branch after
		// a reload.
		if (receiveList.size() != 0) {
			hint_list.setVisibility(View.VISIBLE);
			class_number.setVisibility(View.VISIBLE);
			class_tx.setVisibility(View.VISIBLE);
			select_tx.setText(getResources().getString(R.string.has_choiced));
			class_number.setText("" + receiveList.size());
		} else {
			hint_list.setVisibility(View.GONE);
			class_number.setVisibility(View.GONE);
			class_tx.setVisibility(View.GONE);
			select_tx
					.setText(getResources().getString(R.string.choose_receive_people));
		}

		hint_list.setAdapter(adapter);
		receive_ly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Publish_Notification_Activity.this,
						SelectReceiveActivity.class);
				// Request code 1 is matched in onActivityResult, which reloads only when the
				// picker also returns result code 1.
				startActivityForResult(intent, 1);
			}
		});

		title_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter shows the current title length and turns red at 30 or more
				// characters, e.g. 29 is gray and 30 is red; typing is not blocked or cut here.
				if (s.length() < 30) {
					cu_number_ti.setText("" + s.length());
					cu_number_ti.setTextColor(getResources().getColor(
							R.color.font_gray));
				} else {
					cu_number_ti.setText("" + s.length());
					cu_number_ti.setTextColor(getResources().getColor(
							R.color.font_red));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		content_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same counter for the body, with the red threshold at 100 characters.
				if (s.length() < 100) {
					cu_number_con.setText("" + s.length());
					cu_number_con.setTextColor(getResources().getColor(
							R.color.font_gray));
				} else {
					cu_number_con.setText("" + s.length());
					cu_number_con.setTextColor(getResources().getColor(
							R.color.font_red));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		rightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The emoji check runs first on the trimmed text, so an emoji in either field
				// stops publishing before any empty-field check.
				if (TextUitl.containsEmoji(title_et.getText().toString().trim()
						.toString().trim())
						|| TextUitl.containsEmoji(content_et.getText()
								.toString().trim().toString())) {
					Toast.makeText(Publish_Notification_Activity.this,
							getResources().getString(R.string.not_support_emoji),
							Toast.LENGTH_SHORT).show();
				}else {
					// Checks run in order title, content, receivers; the first failure shows its
					// toast and nothing more happens.
					if (TextUtils.isEmpty(title_et.getText().toString()
							.trim())) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.input_notice_title_hint),
								Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(content_et.getText()
							.toString().trim())) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.input_notice_content_hint),
								Toast.LENGTH_SHORT).show();
					} else if (receiveList.size() == 0) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.choose_receive_people),
								Toast.LENGTH_SHORT).show();

					} else {
						// Only input that passes every check opens the confirmation, which reads
						// the fields and list when it is created.
						verifyDialog = new VerifyDialog(
								Publish_Notification_Activity.this);
						verifyDialog.show();
					}
				}
			}
		});
	}

	/**
	 * Posts the notice as form fields: mid, title, content, one class_id[i] per class and the two
	 * OAuth tokens, with the device id in the query string. For example, class ids "7" and "9"
	 * become class_id[0]=7 and class_id[1]=9.
	 */
	private void sumbit_Notification(String title, String content,
			ArrayList<String> stuName) {

		dialog = MyPublicDialog.createLoadingDialog(this);
		dialog.show();
		RequestParams params = new RequestParams();

		try {
			params.put("mid", "" + pu.getUid());
			params.put("title", title);
			params.put("content", content);

			// An empty list adds no class_id fields; the publish handler already refuses an empty
			// selection.
			if (stuName.size() > 0) {
				for (int i = 0; i < stuName.size(); i++) {
					String classid = stuName.get(i);
					params.put("class_id[" + i + "]", classid);
				}
			}
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
		} catch (Exception e1) {
			// If adding a field throws, the error is only printed and the request still goes out
			// with the fields added so far.
			e1.printStackTrace();
		}
		HttpUtil.post("https://api.example/Mobile/Index/sendPushMsgAction?deviceId="
				+ pu.getImeiNum(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String jsonStr) {
				super.onSuccess(jsonStr);
				// The spinner is dismissed before parsing, so it closes whatever the reply holds.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					// The body is decoded with a fixed key before JSON parsing; any decode or
					// parse error drops to the catch and shows the generic failure toast.
					String jsonStr_deco = Decrypt_Utils.decode(
							"w2y0z1cx", jsonStr);
					JSONObject jsonObject = new JSONObject(jsonStr_deco);

					// "msg" is read first, so a reply without it throws and counts as a failure
					// even when code is 1000.
					String msg = jsonObject.getString("msg");
					// Success needs code 1000 and a "data" key; the text fields are cleared but
					// the receiver list stays, so another notice can go to the same classes.
					if (jsonObject.getInt("code") == 1000
							&& jsonObject.has("data")) {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.send_success),
								Toast.LENGTH_SHORT).show();
						title_et.setText("");
						content_et.setText("");
						refLastActivity = true;
					} else {
						// The server's msg is appended to the error text so the user sees its
						// reason.
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.send_message_wrong)
										+ msg, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.send_fail),
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String message) {
				super.onFailure(error, message);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				error.printStackTrace();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.send_fail),
						Toast.LENGTH_LONG).show();
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu statistics needs onResume and onPause paired for its page tracking.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request or result codes leave the current list and views as they are.
		if (requestCode == 1 && resultCode == 1) {
			receiveList.clear();
			// A fresh list from PublicUtils replaces the field; the adapter reads the field on
			// every call, so notifyDataSetChanged below sees the new entries.
			receiveList = pu.getReceiveList();

			if (receiveList.size() != 0) {
				hint_list.setVisibility(View.VISIBLE);
				class_number.setVisibility(View.VISIBLE);
				class_tx.setVisibility(View.VISIBLE);
				select_tx.setText(getResources()
						.getString(R.string.has_choiced));
				class_number.setText("" + receiveList.size());
			} else {
				hint_list.setVisibility(View.GONE);
				class_number.setVisibility(View.GONE);
				class_tx.setVisibility(View.GONE);
				select_tx.setText(getResources().getString(
						R.string.choose_receive_people));
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Read-only view over receiveList, one row per class showing its "title"; a recycled row is
	 * reused by resetting only its text.
	 */
	class PublishAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return receiveList.size();
		}

		@Override
		public Object getItem(int position) {
			return receiveList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(
						Publish_Notification_Activity.this).inflate(
						R.layout.publish_notification_item, null);
			}
			TextView receive_tx = (TextView) convertView
					.findViewById(R.id.receive_tx);

			receive_tx.setText(receiveList.get(position).get("title"));
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press (repeat count 0) closes any open dialog, sets result 1 if a notice was
		// sent and finishes; held-key repeats and other keys return false for default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (verifyDialog != null && verifyDialog.isShowing()) {
				verifyDialog.cancel();
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			if (refLastActivity) {
				setResult(1);
			}
			finish();
			return true;
		}
		return false;
	}

	class VerifyDialog extends Dialog {
		public VerifyDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Dialog onCreate runs on the first show, and each tap builds a new dialog, so the
			// summary always reflects the current text and selection.
			setContentView(R.layout.verify_notification);
			setTitle(getResources().getString(R.string.message_ensure));
			TextView verify_ti_tx = (TextView) findViewById(R.id.verify_ti_tx);
			TextView verify_ti_co = (TextView) findViewById(R.id.verify_ti_co);
			TextView verify_obj_tx = (TextView) findViewById(R.id.verify_obj_tx);

			RelativeLayout cancel_bt_ly = (RelativeLayout) findViewById(R.id.cancel_bt_ly);
			RelativeLayout verify_bt_ly = (RelativeLayout) findViewById(R.id.verify_bt_ly);
			verify_ti_tx.setText(getResources().getString(R.string.title)
					+ ":" + title_et.getText().toString().trim());
			verify_ti_co
					.setText(getResources().getString(R.string.content) + ":"
							+ content_et.getText().toString().trim());
			// The scope line puts the class count between two labels, e.g. two chosen classes give
			// the scope label, then 2, then the class-count suffix.
			verify_obj_tx.setText(getResources().getString(
					R.string.receive_scope)
					+ receiveList.size()
					+ getResources().getString(
							R.string.notice_class_num_status));
			cancel_bt_ly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			verify_bt_ly.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The ids are collected in list order, which fixes the index each one gets as
					// class_id[i].
					ArrayList<String> classIdList = new ArrayList<String>();
					String classId;
					for (int i = 0; i < receiveList.size(); i++) {
						classId = receiveList.get(i).get("classId");
						classIdList.add(classId);
					}
					sumbit_Notification(
							title_et.getText().toString().trim(),
							content_et.getText().toString()
									.trim(), classIdList);
					// The dialog closes right after the async post starts; sumbit_Notification has
					// already shown the loading dialog.
					dismiss();
				}

			});
		}
	}
}
