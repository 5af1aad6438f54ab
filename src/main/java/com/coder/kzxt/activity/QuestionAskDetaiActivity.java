/*
 * Shows one answer to a question with its follow-up posts, and lets the asker and the answerer
 * keep replying with text or a picture. DetailTask loads the answer and its replies into posts and
 * decides whether the bottom input bar is shown. send posts text or a picture file and hands the
 * returned post to the adapter. A picked gallery image is first copied into the cache directory
 * and then sent. Each successful send stores the returned answerId, so in new-answer mode the
 * first send creates the answer and later sends extend it. It also sets result 1, which back()
 * repeats when leaving.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.QuestionAskDetailAdapter;
import com.coder.kzxt.entity.AnswerInfo;
import com.coder.kzxt.entity.QuestionAskDeatilData;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 一个回答及其追问/追答: 回答者和提问者之间一问一答, 可发文字或图片。
 * answerId 为空时是给问题写一个新回答。发过内容后返回 1, 问题详情页据此刷新
 */
public class QuestionAskDetaiActivity extends Activity {

	/**
	 * Base path shared by the detail request and the send request.
	 */
	private static final String HOST = "http://api.learning.example/Mobile/Index/";
	/**
	 * Request code for the gallery pick. onActivityResult only copies and sends an image for this
	 * code.
	 */
	private static final int REQUEST_PICK = 1;

	private ImageView leftImage;
	private TextView title;
	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	private ListView ask_listview;
	private RelativeLayout bottom_ly;
	private EditText answer_ed;
	private TextView send_tx;
	private ImageView add_pic_img;

	private PublicUtils pu;
	/**
	 * isCenter is sent as publicCourse and picks which uid counts as the user. An empty answerId
	 * means a new answer is being written.
	 */
	private String courseId, questionId, isCenter, answerId, username;
	private List<AnswerInfo> posts = new ArrayList<AnswerInfo>();
	private QuestionAskDetailAdapter adapter;
	private Dialog dialog;
	/**
	 * Becomes true after any successful send. back() uses it to return result 1.
	 */
	private boolean posted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_ask_detai);
		pu = new PublicUtils(this);
		Intent intent = getIntent();
		courseId = intent.getStringExtra("courseId");
		questionId = intent.getStringExtra("questionId");
		// A missing or empty extra is treated as "0".
		isCenter = TextUtils.isEmpty(intent.getStringExtra("isCenter")) ? "0" : intent.getStringExtra("isCenter");
		// A null answerId becomes "", so it can be sent and checked with TextUtils.isEmpty.
		answerId = intent.getStringExtra("answerId") == null ? "" : intent.getStringExtra("answerId");
		username = intent.getStringExtra("username");

		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		ask_listview = (ListView) findViewById(R.id.ask_listview);
		bottom_ly = (RelativeLayout) findViewById(R.id.bottom_ly);
		answer_ed = (EditText) findViewById(R.id.answer_ed);
		send_tx = (TextView) findViewById(R.id.send_tx);
		add_pic_img = (ImageView) findViewById(R.id.add_pic_img);
		title.setText(TextUtils.isEmpty(username) ? "回答详情" : username);
		// The input bar stays hidden until DetailTask has checked who may post.
		bottom_ly.setVisibility(View.GONE);

		adapter = new QuestionAskDetailAdapter(this, posts);
		ask_listview.setAdapter(adapter);

		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		load_fail_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				new DetailTask().executeOnExecutor(Constants.exec);
			}
		});
		send_tx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = answer_ed.getText().toString().trim();
				// Checks run in order: network first, then empty text, then emoji. Only the first
				// failure is reported.
				if (!NetworkUtil.isNetworkAvailable(QuestionAskDetaiActivity.this)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(content)) {
					Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
				} else if (TextUitl.containsEmoji(content)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_support_emoji), Toast.LENGTH_SHORT).show();
				} else {
					send(content, null);
				}
			}
		});
		add_pic_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_PICK, null);
				pick.setType("image/*");
				// Starts the picker only if some app can handle an image pick. Otherwise it shows
				// an error toast.
				if (PublicUtils.isIntentAvailable(QuestionAskDetaiActivity.this, pick)) {
					startActivityForResult(pick, REQUEST_PICK);
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.take_photo_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
		new DetailTask().executeOnExecutor(Constants.exec);
	}

	private String myUid() {
		// With isCenter "1" the open uid is used, otherwise the normal uid. The value is only
		// compared with the asker and answerer uids. Requests still send pu.getUid() as mid.
		return String.valueOf(isCenter.equals("1") ? pu.getOpenUid() : pu.getUid());
	}

	/** 回答和追问 getAnswerDetailAction */
	private class DetailTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Filled in the background and read in onPostExecute. code and msg are kept even on
		 * failure, to pick the re-login or error branch.
		 */
		private QuestionAskDeatilData data;
		private String code = "";
		private String msg = "";

		@Override
		protected void onPreExecute() {
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String des = new CCM_File_down_up().read_Json_NoThread(HOST + "getAnswerDetailAction?mid=" + pu.getUid()
						+ "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret()
						+ "&deviceId=" + pu.getImeiNum() + "&publicCourse=" + isCenter + "&courseId=" + courseId
						+ "&questionId=" + questionId + "&answerId=" + answerId);
				if (TextUtils.isEmpty(des)) {
					return false;
				}
				JSONObject json = new JSONObject(Decrypt_Utils.decode("w2y0z1cx", des));
				code = json.getString("code");
				msg = json.optString("msg");
				if (!code.equals("1000") || !json.has("data")) {
					return false;
				}
				data = PublicUtils.JsonToBean(json.getJSONObject("data").toString(), QuestionAskDeatilData.class);
				// The load counts as successful only if the data parsed and includes the question.
				return data != null && data.getQuestion() != null;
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
			if (result) {
				String askerUid = data.getQuestion().getUid();
				adapter.setQuestionUid(askerUid);
				posts.clear();
				AnswerInfo answer = data.getAnswer();
				// The answer row is listed only if it has an id. In new-answer mode only the
				// replies, if any, are shown.
				if (!TextUtils.isEmpty(answer.getAnswerId())) {
					posts.add(answer);
				}
				if (data.getReplyList() != null) {
					posts.addAll(data.getReplyList());
				}
				adapter.notifyDataSetChanged();
				// Scrolls to the last post.
				ask_listview.setSelection(posts.size());
				// 回答者和提问者能继续对话; 没有回答时除提问者外都能作答
				String me = myUid();
				// Example: me = 7, asker = 3, answerer = 5, with answerId set. 7 matches neither,
				// so the bar is hidden. With answerId empty, every user except the asker may post.
				// In all cases a question whose isDelete is "1" hides the bar.
				boolean canPost = TextUtils.isEmpty(answerId) ? !me.equals(askerUid)
						: (me.equals(answer.getUid()) || me.equals(askerUid));
				bottom_ly.setVisibility(canPost && !"1".equals(data.getQuestion().getIsDelete()) ? View.VISIBLE : View.GONE);
			} else if ("2001".equals(code) || "2004".equals(code)) {
				pu.setIsLogin("0");
				DialogUtil.restartLogin(QuestionAskDetaiActivity.this);
			} else {
				load_fail_layout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/** 发一条文字或图片 answerQuestionAction (answerId 为空时新建回答) */
	private void send(final String content, final File picture) {
		dialog = MyPublicDialog.createLoadingDialog(this);
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("mid", "" + pu.getUid());
		params.put("oauth_token", pu.getOauth_token());
		params.put("oauth_token_secret", pu.getOauth_token_secret());
		params.put("publicCourse", isCenter);
		params.put("courseId", courseId);
		params.put("questionId", questionId);
		params.put("answerId", answerId);
		// A picture-only post sends an empty content string.
		params.put("content", content == null ? "" : content);
		if (picture != null) {
			try {
				params.put("picture", picture);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		HttpUtil.post(HOST + "answerQuestionAction?deviceId=" + pu.getImeiNum(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String text) {
				super.onSuccess(text);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					JSONObject json = new JSONObject(Decrypt_Utils.decode("w2y0z1cx", text));
					String code = json.getString("code");
					if (code.equals("1000") && json.has("data")) {
						JSONObject data = json.getJSONObject("data");
						// Stores the id the server returns, so the next send is added to this
						// answer instead of starting a new one.
						answerId = data.getString("answerId");
						AnswerInfo post = PublicUtils.JsonToBean(data.getJSONObject("post").toString(), AnswerInfo.class);
						// If the server returns no image for a picture post, the local cached path
						// is shown instead.
						if (picture != null && post.getImgs().size() == 0) {
							post.getImgs().add(picture.getPath());
						}
						adapter.addData(post);
						ask_listview.setSelection(posts.size());
						// The input is cleared and the result set only after a confirmed send. On
						// failure the text stays for another try.
						answer_ed.setText("");
						posted = true;
						setResult(1);
					} else if (code.equals("2001") || code.equals("2004")) {
						pu.setIsLogin("0");
						DialogUtil.restartLogin(QuestionAskDetaiActivity.this);
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.publish_fail) + json.optString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.publish_fail), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.publish_fail), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 把相册里选的图片复制成本地文件再上传 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			InputStream in = null;
			OutputStream out = null;
			try {
				in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
				// A timestamped name in the cache directory keeps each copy separate.
				File file = new File(getCacheDir(), "answer_" + System.currentTimeMillis() + ".jpg");
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				// Closes the output before sending, so the upload reads a complete file. out is
				// set to null so the finally block does not close it twice.
				out.close();
				out = null;
				send("", file);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.take_photo_error), Toast.LENGTH_SHORT).show();
			} finally {
				// Closes any stream still open after an error.
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void back() {
		// Without a send, the result is left unset and the caller gets the default cancelled
		// result.
		if (posted) {
			setResult(1);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every Back press, repeats included, goes through back() so the result is set before
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
