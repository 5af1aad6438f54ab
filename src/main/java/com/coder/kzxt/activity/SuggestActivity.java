/*
 * Collects feedback text and posts it to the service. Pressing send rejects blank or
 * emoji-containing input, then runs SuggestAsyncTask. The task shows a loading dialog through a
 * progress update, posts the text, decodes the response and reads its code and msg fields. A code
 * of "1000" counts as success, which clears the field; any other outcome shows a generic network
 * message.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import org.json.JSONObject;

/**
 * 意见反馈界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class SuggestActivity extends Activity {

	private PublicUtils pu;
	private EditText et_suggest_content;
	private ImageView leftImage;
	private TextView rightText;
	/**
	 * Created anew for each submission in onProgressUpdate. It is dismissed in onPostExecute, or
	 * in onDestroy if it is still showing.
	 */
	private Dialog dialog;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		pu = new PublicUtils(this);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		((TextView) findViewById(R.id.title)).setText("意见反馈");
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText("发送");
		et_suggest_content = (EditText) findViewById(R.id.et_suggest_content);

		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 content = et_suggest_content.getText().toString();
				// 判断内容是否为空
				if (TextUtils.isEmpty(content.trim())) {
					Toast.makeText(getApplicationContext(), "请填写您的宝贝建议,谢谢！", Toast.LENGTH_SHORT)
							.show();
				}
				//过滤EmoJi表情
				else if(TextUitl.containsEmoji(et_suggest_content.getText().toString().trim()))
				{
					Toast.makeText(SuggestActivity.this, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
				}else {
					// When the API_LEVEL_11 flag is set, the task runs on the shared executor;
					// otherwise it runs through plain execute().
					if (Constants.API_LEVEL_11) {
						new SuggestAsyncTask().executeOnExecutor(Constants.exec);
					} else {
						new SuggestAsyncTask().execute();
					}
				}
			}
		});

	}

	/**
	 * 提起反馈AsyncTask
	 */
	private class SuggestAsyncTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * The server's message, set only after a response is parsed and shown only on success.
		 */
		private String msg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress value 1 tells the UI thread to show the loading dialog before the request
			// is sent.
			publishProgress(1);
			try {
				CCM_File_down_up cFile = new CCM_File_down_up();
				// Sends the user id and the field's current text, with the device id in the query
				// string. The other arguments are fixed literals.
				String jsonStrDes = cFile.read_Json_Post_suggest(
						"http://service.example" + "/Mobile/Index/doFeedBackAction?"
								+ "deviceId=" + pu.getImeiNum(),
						String.valueOf(pu.getUid()), "1", "", et_suggest_content
								.getText().toString(),
						"", "", "1");
				// An empty response skips parsing and leaves flag false.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response is decoded with a fixed key before being parsed as JSON.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					Log.v("suggest_debug", "suggest:" + jsonStr);
					JSONObject jsonO;
					jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// The code is compared as a string. A missing "code" or "msg" key throws and
					// is handled below as a failure.
					if (code.equals("1000")) {
						flag = true;
					} else {
						flag = false;
					}
				}
			} catch (Exception e) {
				// Any exception from the request, decoding or JSON parsing makes the submission
				// fail.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				// 显示加载对话框
				dialog = MyPublicDialog.createLoadingDialog(SuggestActivity.this);
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// On failure, the server's msg is not shown; the generic net_not_good string is
				// used instead.
				if (result) {
					et_suggest_content.setText("");
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.net_not_good),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}


	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing dialog from outliving its destroyed activity window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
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
