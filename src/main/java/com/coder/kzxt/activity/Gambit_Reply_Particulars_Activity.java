/*
 * Shows one reply to a topic with the comments under it, and lets the user comment on the reply,
 * answer a single comment, or like the reply. ReplyInfoTask fetches the reply and its comments in
 * one request. On success it swaps in new reply and comments objects, fills the list header and
 * refreshes CommentAdapter, which always reads the comments field. toCommentId holds the send
 * target and is set by tapping a comment or the reply text. A successful send or a failed like
 * reloads everything from the server, while a successful like changes nothing further.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.asyntask.utils.GambitPraiseTask;
import com.coder.kzxt.asyntask.utils.ReplyGambitAsyncTask;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.interfaces.GambitPraiseInterface;
import com.coder.kzxt.interfaces.ReplayGambitInterface;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题的一条回复及其下的评论: 评论这条回复 (点一条评论则回复那条评论), 给回复点赞
 */
public class Gambit_Reply_Particulars_Activity extends Activity implements GambitPraiseInterface,
		ReplayGambitInterface {

	private ImageView leftImage;
	private TextView title;
	private LinearLayout jiazai_layout, load_fail_layout;
	private Button load_fail_button, reply_send;
	private ListView comment_listview;
	private EditText reply_edit;
	private View header;
	private ImageView user_head_img;
	private TextView topic_title_tx, user_name_tx, time_tx, content_tx, praise_status_tx;
	private PublicUtils pu;
	private ImageLoader imageLoader;
	private String replyId, gambitId;
	/**
	 * Filled from ClassGambitParticularsActivity.replyMap. Each successful load replaces it with a
	 * new map instead of updating it in place.
	 */
	private HashMap<String, String> reply = new HashMap<String, String>();
	/**
	 * Replaced by a new list on each successful load; because CommentAdapter reads this field on
	 * every call, reassigning it and calling notifyDataSetChanged is enough.
	 */
	private ArrayList<HashMap<String, String>> comments = new ArrayList<HashMap<String, String>>();
	private CommentAdapter adapter;
	/** 正在回复的评论 id, 为空时评论这条回复 */
	private String toCommentId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gambit_reply_particulars);
		pu = new PublicUtils(this);
		imageLoader = ImageLoader.getInstance();
		replyId = getIntent().getStringExtra("reply_id");
		gambitId = getIntent().getStringExtra("gambitId");
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		comment_listview = (ListView) findViewById(R.id.comment_listview);
		reply_edit = (EditText) findViewById(R.id.reply_edit);
		reply_send = (Button) findViewById(R.id.reply_send);
		title.setText(R.string.particulars);

		header = LayoutInflater.from(this).inflate(R.layout.gambit_reply_header, null);
		topic_title_tx = (TextView) header.findViewById(R.id.topic_title_tx);
		user_head_img = (ImageView) header.findViewById(R.id.user_head_img);
		user_name_tx = (TextView) header.findViewById(R.id.user_name_tx);
		time_tx = (TextView) header.findViewById(R.id.time_tx);
		content_tx = (TextView) header.findViewById(R.id.content_tx);
		praise_status_tx = (TextView) header.findViewById(R.id.praise_status_tx);
		topic_title_tx.setText(getIntent().getStringExtra("topicTitle"));
		// Stays hidden until the first successful load fills it.
		header.setVisibility(View.GONE);
		// Added as a non-selectable header, so taps on it never reach onItemClick, but it still
		// shifts item positions by one.
		comment_listview.addHeaderView(header, null, false);
		adapter = new CommentAdapter();
		comment_listview.setAdapter(adapter);

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		praise_status_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The like state is flipped locally and shown at once; the request then sends the
				// op type togglePraise returned, "2" and replyId.
				String opType = ClassGambitParticularsActivity.togglePraise(reply);
				ClassGambitParticularsActivity.showPraise(Gambit_Reply_Particulars_Activity.this, praise_status_tx, reply);
				new GambitPraiseTask(Gambit_Reply_Particulars_Activity.this, Gambit_Reply_Particulars_Activity.this,
						gambitId, opType, "2", replyId).executeOnExecutor(Constants.exec);
			}
		});
		// 点评论: 改为回复这条评论; 点回复本身: 评论这条回复
		comment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the header, so with one header the first comment arrives as
				// position 1 and maps to index 0.
				HashMap<String, String> comment = comments.get(position - comment_listview.getHeaderViewsCount());
				toCommentId = comment.get("id");
				reply_edit.setHint(getResources().getString(R.string.reply) + " " + comment.get("userName"));
			}
		});
		// Tapping the reply's own text switches the target back to the reply and restores the
		// default hint.
		content_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toCommentId = "";
				reply_edit.setHint(R.string.input_comment_content_hint);
			}
		});
		reply_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = reply_edit.getText().toString().trim();
				// Whitespace-only input is trimmed to empty and rejected before any request.
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(Gambit_Reply_Particulars_Activity.this, R.string.input_comment_content_hint,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// toCommentId goes as the third argument, "" when commenting on the reply itself.
				new ReplyGambitAsyncTask(Gambit_Reply_Particulars_Activity.this, Gambit_Reply_Particulars_Activity.this,
						content).executeOnExecutor(Constants.exec, gambitId, replyId, toCommentId);
			}
		});
		load();
	}

	/**
	 * Hides the failure panel before each attempt. It is used for the first load, the retry
	 * button, after a send and after a failed like.
	 */
	private void load() {
		load_fail_layout.setVisibility(View.GONE);
		new ReplyInfoTask().executeOnExecutor(Constants.exec);
	}

	/** 取回复和它的评论 getClassThreadReplyAction(threadId, replyId) */
	private class ReplyInfoTask extends AsyncTask<String, Integer, BaseResult> {
		/**
		 * Built on the worker thread and copied into the activity fields only in onPostExecute, so
		 * the adapter never sees a half-filled list.
		 */
		private HashMap<String, String> info;
		private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected BaseResult doInBackground(String... params) {
			BaseResult result = PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(
					"http://c.school.example/Mobile/Index/getClassThreadReplyAction?threadId=" + gambitId + "&replyId="
							+ replyId + "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
							+ "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum()));
			// Only code 1000 is parsed; other codes pass through unchanged for onPostExecute to
			// branch on.
			if (result.getCode() == 1000) {
				try {
					JSONObject data = new JSONObject(result.getAllMsg()).getJSONObject("data");
					info = ClassGambitParticularsActivity.replyMap(data);
					JSONArray array = data.getJSONArray("comments");
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> comment = ClassGambitParticularsActivity.replyMap(array.getJSONObject(i));
						// Comments also carry replyUserName, "" when the key is absent, which
						// getView uses to name the comment being answered.
						comment.put("replyUserName", array.getJSONObject(i).optString("replyUserName", ""));
						list.add(comment);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure becomes code 0, which lands in the retry branch instead of
					// showing partial data.
					result.setCode(0);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			if (isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			// 1000 shows the data. 2001 or 2004 restarts login. 1002 shows the server message and
			// closes the screen. Anything else, including 0 from a parse error, shows the retry
			// panel.
			if (result.getCode() == 1000) {
				reply = info;
				comments = list;
				header.setVisibility(View.VISIBLE);
				imageLoader.displayImage(reply.get("userFace"), user_head_img, ImageLoaderOptions.headerOptions);
				user_name_tx.setText(reply.get("userName"));
				time_tx.setText(reply.get("createdTime"));
				content_tx.setText(reply.get("content"));
				ClassGambitParticularsActivity.showPraise(Gambit_Reply_Particulars_Activity.this, praise_status_tx, reply);
				adapter.notifyDataSetChanged();
			} else if (result.getCode() == 2001 || result.getCode() == 2004) {
				DialogUtil.restartLogin(Gambit_Reply_Particulars_Activity.this);
			} else if (result.getCode() == 1002) {
				Toast.makeText(Gambit_Reply_Particulars_Activity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				load_fail_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	private class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(Gambit_Reply_Particulars_Activity.this).inflate(R.layout.item_gambit_reply, null);
			ImageView head = (ImageView) convertView.findViewById(R.id.user_head_img);
			TextView name = (TextView) convertView.findViewById(R.id.user_name_tx);
			TextView time = (TextView) convertView.findViewById(R.id.time_tx);
			TextView content = (TextView) convertView.findViewById(R.id.content_tx);
			TextView praise = (TextView) convertView.findViewById(R.id.praise_status_tx);
			TextView comment_num = (TextView) convertView.findViewById(R.id.comment_num_tx);
			HashMap<String, String> comment = comments.get(position);
			imageLoader.displayImage(comment.get("userFace"), head, ImageLoaderOptions.headerOptions);
			name.setText(comment.get("userName"));
			time.setText(comment.get("createdTime"));
			String to = comment.get("replyUserName");
			// With replyUserName "A" and content "ok", the row shows the reply string, then " A:
			// ok"; without a name, only the content is shown.
			content.setText(TextUtils.isEmpty(to) ? comment.get("content")
					: getResources().getString(R.string.reply) + " " + to + ": " + comment.get("content"));
			// The shared row layout carries like and comment-count views that comments do not use.
			praise.setVisibility(View.GONE);
			comment_num.setVisibility(View.GONE);
			return convertView;
		}
	}

	/**
	 * The like was already shown locally, so success needs no further action.
	 */
	@Override
	public void requestSuccess() {
	}

	/** 赞失败: 重新取一次, 显示服务器上的状态 */
	@Override
	public void requestError() {
		Toast.makeText(this, R.string.opera_fail, Toast.LENGTH_SHORT).show();
		load();
	}

	@Override
	public void requestReplaySuccess(String content, String newId, String threadId) {
		// Clears the input and resets the target and hint to the reply before reloading to show
		// the new comment.
		reply_edit.setText("");
		toCommentId = "";
		reply_edit.setHint(R.string.input_comment_content_hint);
		Toast.makeText(this, R.string.send_success, Toast.LENGTH_SHORT).show();
		load();
	}

	@Override
	public void requesReplaytError(String msg) {
		// The server message is appended to the fixed text; a null message adds nothing.
		Toast.makeText(this, getResources().getString(R.string.send_message_wrong) + (msg == null ? "" : msg),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking, paired with the call in onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
