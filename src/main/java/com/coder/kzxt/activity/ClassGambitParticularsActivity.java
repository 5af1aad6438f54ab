/*
 * Loads one class topic with its images and replies, shows the topic in a list header above the
 * replies, and lets the user reply, like the topic or a reply, pin or unpin it, or delete it.
 * GambitInfoTask fetches everything in one call and swaps in new gambit and replies data on
 * success. The shared task classes report back through the three callback interfaces this activity
 * implements; a failed like, a sent reply, and a return from a reply's detail screen each call
 * load() again. Likes are toggled locally first by the static togglePraise and drawn by
 * showPraise, so topic and reply maps are handled the same way. back() reports like and pin state
 * with result 1, while deleting the topic or load code 1002 finishes with result 2.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.coder.kzxt.asyntask.utils.GambitTriggerTask;
import com.coder.kzxt.asyntask.utils.ReplyGambitAsyncTask;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.interfaces.GambitPraiseInterface;
import com.coder.kzxt.interfaces.GambitTriggerInrerface;
import com.coder.kzxt.interfaces.ReplayGambitInterface;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题详情: 话题及其回复; 回复, 点赞, 置顶/取消置顶, 删除.
 * 返回 1 (freshId, ispra, istop) 让列表更新这一行, 删除后返回 2.
 */
public class ClassGambitParticularsActivity extends Activity implements GambitPraiseInterface,
		GambitTriggerInrerface, ReplayGambitInterface {

	private ImageView leftImage;
	private TextView title;
	private LinearLayout jiazai_layout, load_fail_layout;
	private Button load_fail_button, reply_send;
	private ListView reply_listview;
	private EditText reply_edit;
	private ImageView user_head_img;
	private TextView user_name_tx, time_tx, content_tx, is_top_tx, praise_status_tx, reply_num_tx, top_tx, delete_tx;
	private LinearLayout img_ly;
	/**
	 * Inflated once and kept hidden until the first successful load. It is added as a
	 * non-selectable header, so reply positions are shifted by one.
	 */
	private View header;
	private PublicUtils pu;
	private ImageLoader imageLoader;
	private String gambitId;
	/** 话题数据 (getClassThreadInfoAction 的 data) */
	private HashMap<String, String> gambit = new HashMap<String, String>();
	/**
	 * Replaced as a whole on each successful load rather than merged.
	 */
	private ArrayList<HashMap<String, String>> replies = new ArrayList<HashMap<String, String>>();
	private ReplyAdapter adapter;
	/** 进来时是否已赞, 用于返回时告诉列表赞的变化 */
	private String firstLiked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gambit_particulars);
		pu = new PublicUtils(this);
		imageLoader = ImageLoader.getInstance();
		gambitId = getIntent().getStringExtra("gambitId");
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		reply_listview = (ListView) findViewById(R.id.reply_listview);
		reply_edit = (EditText) findViewById(R.id.reply_edit);
		reply_send = (Button) findViewById(R.id.reply_send);
		title.setText(R.string.particulars);

		header = LayoutInflater.from(this).inflate(R.layout.gambit_particulars_header, null);
		user_head_img = (ImageView) header.findViewById(R.id.user_head_img);
		user_name_tx = (TextView) header.findViewById(R.id.user_name_tx);
		time_tx = (TextView) header.findViewById(R.id.time_tx);
		content_tx = (TextView) header.findViewById(R.id.content_tx);
		is_top_tx = (TextView) header.findViewById(R.id.is_top_tx);
		praise_status_tx = (TextView) header.findViewById(R.id.praise_status_tx);
		reply_num_tx = (TextView) header.findViewById(R.id.reply_num_tx);
		top_tx = (TextView) header.findViewById(R.id.top_tx);
		delete_tx = (TextView) header.findViewById(R.id.delete_tx);
		img_ly = (LinearLayout) header.findViewById(R.id.img_ly);
		header.setVisibility(View.GONE);
		// Added before setAdapter, because older platform versions reject addHeaderView after an
		// adapter is set.
		reply_listview.addHeaderView(header, null, false);
		adapter = new ReplyAdapter();
		reply_listview.setAdapter(adapter);

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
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
				// The local state is flipped and redrawn before the request is sent. If the
				// request fails, requestError reloads and restores the server's state. The topic
				// sends "1" with an empty id, while replies send "2" with their own id.
				String opType = togglePraise(gambit);
				showPraise(ClassGambitParticularsActivity.this, praise_status_tx, gambit);
				new GambitPraiseTask(ClassGambitParticularsActivity.this, ClassGambitParticularsActivity.this,
						gambitId, opType, "1", "").executeOnExecutor(Constants.exec);
			}
		});
		top_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A pinned topic ("1") sends "2", and anything else sends "1".
				// requestTriggerSuccess maps these back to isTop "1" or "0".
				new GambitTriggerTask(ClassGambitParticularsActivity.this, ClassGambitParticularsActivity.this,
						gambitId, gambit.get("isTop").equals("1") ? "2" : "1").executeOnExecutor(Constants.exec);
			}
		});
		delete_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomNewDialog dialog = new CustomNewDialog(ClassGambitParticularsActivity.this);
				dialog.setMessage(getResources().getString(R.string.sure_to_delete));
				dialog.setRightClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						// opType "3" makes requestTriggerSuccess toast, set result 2 and finish.
						new GambitTriggerTask(ClassGambitParticularsActivity.this, ClassGambitParticularsActivity.this,
								gambitId, "3").executeOnExecutor(Constants.exec);
					}
				});
				dialog.show();
			}
		});
		reply_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so input made only of whitespace counts as empty and nothing is
				// sent.
				String content = reply_edit.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(ClassGambitParticularsActivity.this, R.string.input_comment_content_hint,
							Toast.LENGTH_SHORT).show();
					return;
				}
				new ReplyGambitAsyncTask(ClassGambitParticularsActivity.this, ClassGambitParticularsActivity.this,
						content).executeOnExecutor(Constants.exec, gambitId, "", "");
			}
		});
		reply_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicked positions include the header, so the header count is subtracted, e.g.
				// position 1 with one header maps to reply index 0.
				HashMap<String, String> reply = replies.get(position - reply_listview.getHeaderViewsCount());
				Intent intent = new Intent(ClassGambitParticularsActivity.this, Gambit_Reply_Particulars_Activity.class);
				intent.putExtra("reply_id", reply.get("id"));
				intent.putExtra("gambitId", gambitId);
				intent.putExtra("topicTitle", gambit.get("title"));
				intent.putExtra("from", "ClassGambitParticulars");
				// Request code 1 is checked in onActivityResult, which reloads whatever result the
				// reply screen returns.
				startActivityForResult(intent, 1);
			}
		});
		load();
	}

	private void load() {
		load_fail_layout.setVisibility(View.GONE);
		new GambitInfoTask().executeOnExecutor(Constants.exec);
	}

	/** 本地切换赞的状态和数目, 返回要发给服务器的 opType (1 赞, 2 取消) */
	static String togglePraise(HashMap<String, String> item) {
		// Needs both isLiked and likeNum, and likeNum must parse as an int. Example: isLiked "1",
		// likeNum "5" becomes "0", "4" and returns "2". The reverse case adds one and returns "1".
		boolean liked = item.get("isLiked").equals("1");
		item.put("isLiked", liked ? "0" : "1");
		item.put("likeNum", String.valueOf(Integer.parseInt(item.get("likeNum")) + (liked ? -1 : 1)));
		return liked ? "2" : "1";
	}

	/** 显示赞的状态和数目 (话题或回复) */
	static void showPraise(Context context, TextView tx, HashMap<String, String> item) {
		boolean liked = item.get("isLiked").equals("1");
		Drawable drawable = context.getResources().getDrawable(
				liked ? R.drawable.gambit_praise_down : R.drawable.gambit_praise_up);
		// setCompoundDrawables draws with the drawable's current bounds, so they are set to its
		// minimum size first, or the icon would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tx.setCompoundDrawables(drawable, null, null, null);
		tx.setTextColor(context.getResources().getColor(liked ? R.color.font_red : R.color.font_gray));
		tx.setText(item.get("likeNum"));
	}

	private void showGambit() {
		header.setVisibility(View.VISIBLE);
		imageLoader.displayImage(gambit.get("userFace"), user_head_img, ImageLoaderOptions.headerOptions);
		user_name_tx.setText(gambit.get("userName"));
		time_tx.setText(gambit.get("createdTime"));
		content_tx.setText(gambit.get("title"));
		// isTop, canTop and canDelete are all "1"/other flags. The pin button's label flips with
		// isTop.
		is_top_tx.setVisibility(gambit.get("isTop").equals("1") ? View.VISIBLE : View.GONE);
		top_tx.setText(gambit.get("isTop").equals("1") ? "取消置顶" : "置顶");
		top_tx.setVisibility(gambit.get("canTop").equals("1") ? View.VISIBLE : View.GONE);
		delete_tx.setVisibility(gambit.get("canDelete").equals("1") ? View.VISIBLE : View.GONE);
		// The reply count comes from the size of the loaded list, not from a server field.
		reply_num_tx.setText(getResources().getString(R.string.reply) + " " + replies.size());
		showPraise(this, praise_status_tx, gambit);
	}

	/** 取话题详情和回复 getClassThreadInfoAction(threadId) */
	private class GambitInfoTask extends AsyncTask<String, Integer, BaseResult> {
		/**
		 * Filled off the UI thread and copied into the activity fields only on success, so a
		 * failed load leaves the previous topic on screen.
		 */
		private ArrayList<String> imgs = new ArrayList<String>();
		private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		private HashMap<String, String> info = new HashMap<String, String>();

		@Override
		protected void onPreExecute() {
			jiazai_layout.setVisibility(View.VISIBLE);
		}

		@Override
		protected BaseResult doInBackground(String... params) {
			BaseResult result = PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(
					"https://c.school.example/Mobile/Index/getClassThreadInfoAction?threadId=" + gambitId + "&mid="
							+ pu.getUid() + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret="
							+ pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum()));
			if (result.getCode() == 1000) {
				try {
					JSONObject data = new JSONObject(result.getAllMsg()).getJSONObject("data");
					// Every listed key is required. A missing one throws, the code is set to 0,
					// and the retry screen is shown.
					for (String key : new String[] { "title", "userName", "userFace", "createdTime", "isTop",
							"isLiked", "likeNum", "canTop", "canDelete" }) {
						info.put(key, data.getString(key));
					}
					JSONArray img = data.getJSONArray("img");
					for (int i = 0; i < img.length(); i++) {
						imgs.add(img.getString(i));
					}
					JSONArray array = data.getJSONArray("replies");
					for (int i = 0; i < array.length(); i++) {
						list.add(replyMap(array.getJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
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
			if (result.getCode() == 1000) {
				gambit = info;
				if (firstLiked == null) {
					firstLiked = gambit.get("isLiked");
				}
				replies = list;
				// Old thumbnails are removed first, so a reload does not duplicate images.
				img_ly.removeAllViews();
				// Every thumbnail is a square of this dimension, cropped to fill.
				int size = (int) getResources().getDimension(R.dimen.woying_80_dip);
				for (String url : imgs) {
					ImageView iv = new ImageView(ClassGambitParticularsActivity.this);
					iv.setLayoutParams(new LinearLayout.LayoutParams(size, size));
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageLoader.displayImage(url, iv, ImageLoaderOptions.topicSquare);
					img_ly.addView(iv);
				}
				img_ly.setVisibility(imgs.isEmpty() ? View.GONE : View.VISIBLE);
				showGambit();
				adapter.notifyDataSetChanged();
			} else if (result.getCode() == 2001 || result.getCode() == 2004) {
				DialogUtil.restartLogin(ClassGambitParticularsActivity.this);
			} else if (result.getCode() == 1002) {
				Toast.makeText(ClassGambitParticularsActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				setResult(2);
				finish();
			} else {
				load_fail_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 回复或评论的一行 */
	static HashMap<String, String> replyMap(JSONObject o) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String key : new String[] { "id", "userName", "userFace", "content", "createdTime", "likeNum", "isLiked",
				"commentNum" }) {
			// optString turns missing reply fields into empty strings instead of failing the whole
			// load, unlike the topic fields above.
			map.put(key, o.optString(key, ""));
		}
		return map;
	}

	private class ReplyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return replies.size();
		}

		@Override
		public Object getItem(int position) {
			return replies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(ClassGambitParticularsActivity.this).inflate(R.layout.item_gambit_reply, null);
			ImageView head = (ImageView) convertView.findViewById(R.id.user_head_img);
			TextView name = (TextView) convertView.findViewById(R.id.user_name_tx);
			TextView time = (TextView) convertView.findViewById(R.id.time_tx);
			TextView content = (TextView) convertView.findViewById(R.id.content_tx);
			final TextView praise = (TextView) convertView.findViewById(R.id.praise_status_tx);
			TextView comment = (TextView) convertView.findViewById(R.id.comment_num_tx);
			final HashMap<String, String> reply = replies.get(position);
			imageLoader.displayImage(reply.get("userFace"), head, ImageLoaderOptions.headerOptions);
			name.setText(reply.get("userName"));
			time.setText(reply.get("createdTime"));
			content.setText(reply.get("content"));
			comment.setText(getResources().getString(R.string.reply) + " " + reply.get("commentNum"));
			// Uses the same static helpers as the topic header, so the toggle-then-request order
			// and the drawing are the same.
			showPraise(ClassGambitParticularsActivity.this, praise, reply);
			praise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String opType = togglePraise(reply);
					showPraise(ClassGambitParticularsActivity.this, praise, reply);
					new GambitPraiseTask(ClassGambitParticularsActivity.this, ClassGambitParticularsActivity.this,
							gambitId, opType, "2", reply.get("id")).executeOnExecutor(Constants.exec);
				}
			});
			return convertView;
		}
	}

	/**
	 * Nothing to do on success, since the like was already applied locally before the request.
	 */
	@Override
	public void requestSuccess() {
	}

	/** 赞失败: 重新取一次, 显示服务器上的状态 */
	@Override
	public void requestError() {
		// The reload replaces the optimistic local toggle with the server's current state.
		Toast.makeText(this, R.string.opera_fail, Toast.LENGTH_SHORT).show();
		load();
	}

	@Override
	public void requestTriggerSuccess(String opType) {
		if (opType.equals("3")) {
			Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT).show();
			setResult(2);
			finish();
		} else {
			// Any opType other than "3" is a pin change; only "1" marks the topic pinned, then the
			// header is redrawn.
			gambit.put("isTop", opType.equals("1") ? "1" : "0");
			showGambit();
			Toast.makeText(this, R.string.opera_success, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void requesTriggertError(String msg) {
		// Falls back to the generic failure text when the server message is empty or null.
		Toast.makeText(this, TextUtils.isEmpty(msg) ? getResources().getString(R.string.opera_fail) : msg,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void requestReplaySuccess(String content, String newId, String threadId) {
		// The input is cleared and the topic reloaded so the new reply and the updated count
		// appear.
		reply_edit.setText("");
		Toast.makeText(this, R.string.send_success, Toast.LENGTH_SHORT).show();
		load();
	}

	@Override
	public void requesReplaytError(String msg) {
		Toast.makeText(this, getResources().getString(R.string.send_message_wrong) + (msg == null ? "" : msg),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			load();
		}
	}

	/** 返回: 告诉话题列表这条话题的赞和置顶状态 */
	private void back() {
		// If nothing ever loaded, no result data is set and the caller gets the default result.
		if (gambit.containsKey("isTop")) {
			String liked = gambit.get("isLiked");
			Intent data = new Intent();
			data.putExtra("freshId", gambitId);
			// ispra is "" when the like state matches firstLiked, "1" when it is now liked and "2"
			// when it is now unliked, e.g. firstLiked "0" and now "1" gives "1".
			data.putExtra("ispra", liked.equals(firstLiked) ? "" : liked.equals("1") ? "1" : "2");
			data.putExtra("istop", gambit.get("isTop"));
			setResult(1, data);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through back() too, so the result is set however the user leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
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
}
