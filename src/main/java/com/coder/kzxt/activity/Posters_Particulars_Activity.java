/*
 * Shows one poster with its author, its content and its counts in a list header, and below that a
 * paged list of comments. PosterTask loads the poster and then starts CommentTask for page 1.
 * Scrolling to the bottom loads the next pages, and pulling down reloads everything. Likes are
 * toggled in the UI at once, and LikeTask undoes the change if the server refuses it. Comments are
 * posted through HttpUtil and inserted at the top of the list. Every change to the view, comment
 * or like counts sets changed, and back() uses that flag to return either result 5 with position
 * and bean, or result 4.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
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
import com.coder.kzxt.entity.PostersBean;
import com.coder.kzxt.entity.PostersComment;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 海报详情: 海报内容, 点赞, 评论列表和发表评论; 点评论进评论详情, 点赞的人进点赞列表。
 * 从列表进入时带 bean/position, 返回 5 {position, bean}; 从通知进入时只带 postersId
 */
public class Posters_Particulars_Activity extends Activity {

	/**
	 * Every request path in this class is appended to this base address.
	 */
	private static final String HOST = "http://posters.example/Mobile/Index/";

	private ImageView leftImage;
	private TextView title;
	private LinearLayout jiazai_layout;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	private PullToRefreshListView mPullListView;
	private ListView my_listview;
	private EditText comment_ed;
	private TextView post_button;

	private ImageView user_head_img;
	private TextView user_name;
	private TextView user_time;
	private ImageView posters_img;
	private TextView posters_content_text;
	private TextView look_count;
	private TextView comment_count;
	private TextView like_count;
	private LinearLayout likeLy;
	private ImageView likeImage;
	private LinearLayout like_users_ly;

	private PublicUtils pu;
	private PostersBean bean;
	private String postersId;
	/**
	 * -1 means the screen was not opened from a list row. back() then returns result 4 instead of
	 * result 5.
	 */
	private int position = -1;
	/**
	 * Set when the view count, the comment count or the like state differs from what was passed
	 * in. Without it, back() sets no result.
	 */
	private boolean changed;
	/**
	 * page is the last comment page loaded successfully. totalPage comes from the server and
	 * defaults to 1.
	 */
	private int page = 1;
	private int totalPage = 1;
	/**
	 * Shared with CommentAdapter. Newest comments come first, and a newly posted comment is
	 * inserted at index 0.
	 */
	private List<PostersComment> comments = new ArrayList<PostersComment>();
	private CommentAdapter adapter;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posters_particulars_activity);
		pu = new PublicUtils(this);
		bean = (PostersBean) getIntent().getSerializableExtra("bean");
		position = getIntent().getIntExtra("position", -1);
		// A bean passed from a list supplies the id and is shown before the network load. Without
		// a bean, the id comes from the postersId extra alone.
		postersId = bean != null ? bean.getId() : getIntent().getStringExtra("postersId");

		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		comment_ed = (EditText) findViewById(R.id.comment_ed);
		post_button = (TextView) findViewById(R.id.post_button);
		mPullListView = (PullToRefreshListView) findViewById(R.id.mpull_listview);
		// Pull-up loading is turned off and scroll loading is turned on. Loading further pages is
		// still handled in onPullUpToRefresh.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		my_listview = mPullListView.getRefreshableView();
		title.setText(getResources().getString(R.string.particulars));

		View headerView = getLayoutInflater().inflate(R.layout.posters_particulars_header, null);
		user_head_img = (ImageView) headerView.findViewById(R.id.user_head_img);
		user_name = (TextView) headerView.findViewById(R.id.user_name);
		user_time = (TextView) headerView.findViewById(R.id.user_time);
		posters_img = (ImageView) headerView.findViewById(R.id.posters_img);
		posters_content_text = (TextView) headerView.findViewById(R.id.posters_content_text);
		look_count = (TextView) headerView.findViewById(R.id.look_count);
		comment_count = (TextView) headerView.findViewById(R.id.comment_count);
		like_count = (TextView) headerView.findViewById(R.id.like_count);
		likeLy = (LinearLayout) headerView.findViewById(R.id.likeLy);
		likeImage = (ImageView) headerView.findViewById(R.id.likeImage);
		like_users_ly = (LinearLayout) headerView.findViewById(R.id.like_users_ly);
		// The header is added before setAdapter. Older ListView versions refuse addHeaderView once
		// an adapter has been set.
		my_listview.addHeaderView(headerView);
		adapter = new CommentAdapter();
		my_listview.setAdapter(adapter);
		// The list stays hidden until the first poster load succeeds. PosterTask uses this
		// visibility to decide whether a failure should show the retry layout.
		mPullListView.setVisibility(View.GONE);

		initListener();
		new PosterTask().executeOnExecutor(Constants.exec);
	}

	private void initListener() {
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load_fail_layout.setVisibility(View.GONE);
				new PosterTask().executeOnExecutor(Constants.exec);
			}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down reloads the poster. On success, PosterTask loads comment page 1
				// again, which replaces the list.
				new PosterTask().executeOnExecutor(Constants.exec);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// For example, with page 2 and totalPage 3, page 3 is requested. When page equals
				// totalPage, the refresh is closed and no more data is reported.
				if (page < totalPage) {
					new CommentTask(page + 1).executeOnExecutor(Constants.exec);
				} else {
					mPullListView.onPullUpRefreshComplete();
					mPullListView.setHasMoreData(false);
				}
			}
		});
		likeLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored until a poster has loaded, because the toggle reads and writes the bean.
				if (bean == null) {
					return;
				}
				// Only an empty login value counts as logged out here.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					startActivity(new Intent(Posters_Particulars_Activity.this, LoginActivity.class));
					return;
				}
				// The task is given the state from before the click, and then the UI is toggled at
				// once. For example, with likePoster "1" and like "5", the UI shows "0" and "4".
				new LikeTask(bean.getLikePoster()).executeOnExecutor(Constants.exec);
				int likeNum = Integer.valueOf(bean.getLike());
				if (bean.getLikePoster().equals("1")) {
					bean.setLikePoster("0");
					bean.setLike((likeNum - 1) + "");
				} else {
					bean.setLikePoster("1");
					bean.setLike((likeNum + 1) + "");
				}
				likeImage.startAnimation(AnimationUtils.loadAnimation(Posters_Particulars_Activity.this, R.anim.img_scale_in));
				changed = true;
				// Redraws the header from the updated bean, including the like count and the like
				// icon.
				showPoster();
			}
		});
		like_users_ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Posters_Particulars_Activity.this, Posters_All_like_User_Activity.class);
				intent.putExtra("type", "like");
				intent.putExtra("postersId", postersId);
				startActivity(intent);
			}
		});
		my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// ListView positions include the header rows. Clicking the header gives -1, and
				// clicking a footer gives a value past the end, so both are ignored.
				int i = index - my_listview.getHeaderViewsCount();
				if (i < 0 || i >= comments.size()) {
					return;
				}
				PostersComment comment = comments.get(i);
				Intent intent = new Intent(Posters_Particulars_Activity.this, Posters_Comment_Particulars_Activity.class);
				intent.putExtra("postersId", postersId);
				intent.putExtra("comment_id", comment.getId());
				intent.putExtra("cmtStatId", comment.getCmtStatId());
				// Request code 1 is matched in onActivityResult, which copies back the reply count
				// and like changes for the comment.
				startActivityForResult(intent, 1);
			}
		});
		post_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in this order: login, network, emoji, empty text. If bean is
				// still null, a valid comment is silently not sent.
				String content = comment_ed.getText().toString().trim();
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					startActivity(new Intent(Posters_Particulars_Activity.this, LoginActivity.class));
				} else if (!NetworkUtil.isNetworkAvailable(Posters_Particulars_Activity.this)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				} else if (TextUitl.containsEmoji(content)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_support_emoji), Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(content)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_comment_content_hint), Toast.LENGTH_SHORT).show();
				} else if (bean != null) {
					submitComment(content);
				}
			}
		});
	}

	/** 海报头部 */
	private void showPoster() {
		// Needs a non-null bean. Every caller calls it only after bean is set.
		ImageLoader.getInstance().displayImage(bean.getUserFace(), user_head_img, ImageLoaderOptions.headerOptions);
		user_name.setText(bean.getUserName());
		if (!TextUtils.isEmpty(bean.getCtm())) {
			// When ctm is empty, the time view keeps whatever text it had before.
			user_time.setText(DateUtil.getDistanceTime(bean.getCtm()));
		}
		posters_content_text.setText(bean.getDesc());
		// Text posters hide the image and use a parsed background color instead. An invalid color
		// string is caught and leaves the background unchanged. The text is black when bgColorId
		// is "1" and white otherwise.
		if ("text".equals(bean.getType())) {
			posters_img.setVisibility(View.GONE);
			try {
				posters_content_text.setBackgroundColor(Color.parseColor(bean.getBgColor()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			posters_content_text.setTextColor(getResources().getColor("1".equals(bean.getBgColorId()) ? R.color.font_black : R.color.white));
		} else {
			posters_img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(bean.getPicture(), posters_img, ImageLoaderOptions.posterTemplate1);
		}
		look_count.setText(bean.getPv());
		comment_count.setText(bean.getComment());
		like_count.setText(bean.getLike());
		likeImage.setImageResource("1".equals(bean.getLikePoster()) ? R.drawable.like_select : R.drawable.like_unselect);
	}

	private String auth() {
		// This returns the credentials as query parameters without a leading "?" or "&". Callers
		// join it to the path themselves.
		return "mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret="
				+ pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum();
	}

	private static JSONObject decode(String des) throws Exception {
		// An empty reply gives null, and callers treat null as failure. In submitComment, a null
		// here throws inside its try block and ends in the publish-fail toast.
		if (TextUtils.isEmpty(des)) {
			return null;
		}
		return new JSONObject(Decrypt_Utils.decode("w2y0z1cx", des));
	}

	private static String str(JSONObject o, String key) {
		// isNull is true both for a missing key and for an explicit JSON null, so both give "".
		return o.isNull(key) ? "" : o.optString(key, "");
	}

	private static PostersComment toComment(JSONObject o) {
		PostersComment c = new PostersComment();
		c.setId(str(o, "id"));
		c.setCom_content(str(o, "com_content"));
		c.setSendName(str(o, "sendName"));
		c.setSendFace(str(o, "sendFace"));
		c.setSendUid(str(o, "sendUid"));
		c.setReplyCnt(str(o, "replyCnt"));
		c.setGood(str(o, "good"));
		c.setIsGood(str(o, "isGood"));
		c.setCmtStatId(str(o, "cmtStatId"));
		c.setCtm(str(o, "ctm"));
		ArrayList<String> faces = new ArrayList<String>();
		JSONArray list = o.optJSONArray("list");
		// The optional "list" array of strings is copied as it is. When the array is absent, the
		// list is empty, never null.
		for (int i = 0; list != null && i < list.length(); i++) {
			faces.add(list.optString(i));
		}
		c.setList(faces);
		return c;
	}

	/** 海报详情 getPosterInfoAction (浏览数+1), 然后第一页评论 */
	private class PosterTask extends AsyncTask<String, Integer, Boolean> {
		private String code = "";
		private String msg = "";
		private PostersBean loaded;

		@Override
		protected void onPreExecute() {
			// The full-screen loading view is shown only when there is nothing to display yet.
			// Reloads with a bean already present rely on the pull indicator instead.
			if (bean == null) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The server counts each call as a view, so every reload can change the view
				// count.
				JSONObject json = decode(new CCM_File_down_up().read_Json_NoThread(HOST + "getPosterInfoAction?" + auth()
						+ "&id=" + postersId));
				if (json == null) {
					return false;
				}
				code = json.getString("code");
				msg = json.optString("msg");
				if (!code.equals("1000") || !json.has("data")) {
					return false;
				}
				// Only data.poster is converted into a PostersBean. A null conversion counts as
				// failure.
				loaded = PublicUtils.JsonToBean(json.getJSONObject("data").getJSONObject("poster").toString(), PostersBean.class);
				return loaded != null;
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
			mPullListView.onPullDownRefreshComplete();
			if (result) {
				// A different view count means the list row is out of date, so a result will be
				// returned on back.
				if (bean != null && !bean.getPv().equals(loaded.getPv())) {
					changed = true;
				}
				bean = loaded;
				mPullListView.setVisibility(View.VISIBLE);
				load_fail_layout.setVisibility(View.GONE);
				showPoster();
				// Comments are reloaded from page 1 after every successful poster load, and that
				// load clears the old list.
				new CommentTask(1).executeOnExecutor(Constants.exec);
			} else if ("2001".equals(code) || "2004".equals(code)) {
				pu.setIsLogin("0");
				DialogUtil.restartLogin(Posters_Particulars_Activity.this);
			} else {
				// The retry layout appears only if nothing has been shown yet. After an earlier
				// success, a failed refresh keeps the old content and only shows a toast.
				if (mPullListView.getVisibility() != View.VISIBLE) {
					mPullListView.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.VISIBLE);
				}
				Toast.makeText(getApplicationContext(), TextUtils.isEmpty(msg) ? getResources().getString(R.string.net_inAvailable) : msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 评论列表 getPosterCommentListAction, 新的在前 */
	private class CommentTask extends AsyncTask<String, Integer, Boolean> {
		private int loadPage;
		private List<PostersComment> loaded = new ArrayList<PostersComment>();
		private String total = "";

		CommentTask(int loadPage) {
			this.loadPage = loadPage;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				JSONObject json = decode(new CCM_File_down_up().read_Json_NoThread(HOST + "getPosterCommentListAction?"
						+ auth() + "&postersId=" + postersId + "&pageNum=20&page=" + loadPage));
				if (json == null || !json.getString("code").equals("1000") || !json.has("data")) {
					return false;
				}
				JSONObject data = json.getJSONObject("data");
				// totalPage and total are taken from the same reply. total is compared with the
				// bean's comment count in onPostExecute.
				totalPage = data.optInt("totalPage", 1);
				total = data.optString("total");
				JSONArray array = data.optJSONArray("comment");
				for (int i = 0; array != null && i < array.length(); i++) {
					loaded.add(toComment(array.getJSONObject(i)));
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
			mPullListView.onPullUpRefreshComplete();
			if (result) {
				// page moves forward only on success, so a failed page is requested again next
				// time.
				page = loadPage;
				if (loadPage == 1) {
					comments.clear();
				}
				comments.addAll(loaded);
				adapter.notifyDataSetChanged();
				// If the server's comment total differs from the bean's, the header count is
				// corrected and a result will be returned on back.
				if (!TextUtils.isEmpty(total) && bean != null && !total.equals(bean.getComment())) {
					bean.setComment(total);
					comment_count.setText(total);
					changed = true;
				}
				// More pages are reported only while page < totalPage.
				mPullListView.setHasMoreData(page < totalPage);
			}
		}
	}

	/** 点赞/取消 LikePosterAction, 带的是点之前的状态 */
	private class LikeTask extends AsyncTask<String, Integer, Boolean> {
		private String isLike;

		LikeTask(String isLike) {
			this.isLike = isLike;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				JSONObject json = decode(new CCM_File_down_up().likePosters(HOST + "LikePosterAction?", pu.getImeiNum(),
						pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(), postersId, isLike));
				return json != null && json.getString("code").equals("1000");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// isLike holds the state from before the click, so restoring it undoes the optimistic
			// toggle. For example, a click on a liked poster with 5 likes showed 4; a failure
			// restores "1" and 5.
			if (!result && !isFinishing() && bean != null) {
				// 失败时恢复
				int likeNum = Integer.valueOf(bean.getLike());
				bean.setLikePoster(isLike);
				bean.setLike((isLike.equals("1") ? likeNum + 1 : likeNum - 1) + "");
				showPoster();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.opera_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 发表评论 commentPosterAction */
	private void submitComment(String content) {
		dialog = MyPublicDialog.createLoadingDialog(this);
		dialog.show();
		RequestParams params = new RequestParams();
		// The credentials travel as form fields here. Only deviceId goes in the URL.
		params.put("mid", "" + pu.getUid());
		params.put("oauth_token", pu.getOauth_token());
		params.put("oauth_token_secret", pu.getOauth_token_secret());
		params.put("postersId", postersId);
		params.put("content", content);
		HttpUtil.post(HOST + "commentPosterAction?deviceId=" + pu.getImeiNum(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String text) {
				super.onSuccess(text);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					JSONObject json = decode(text);
					if (json.getString("code").equals("1000") && json.has("data")) {
						// The comment the server returns is placed at the top of the list. The
						// input is cleared and the header count goes up by one, for example from
						// "7" to "8".
						comments.add(0, toComment(json.getJSONObject("data").getJSONObject("comment")));
						adapter.notifyDataSetChanged();
						comment_ed.setText("");
						bean.setComment(String.valueOf(Integer.valueOf(bean.getComment()) + 1));
						comment_count.setText(bean.getComment());
						changed = true;
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.publish_success), Toast.LENGTH_SHORT).show();
					} else if (json.getString("code").equals("2001") || json.getString("code").equals("2004")) {
						pu.setIsLogin("0");
						DialogUtil.restartLogin(Posters_Particulars_Activity.this);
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

	/** 评论详情返回: 回复数、点赞变了 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 and result code 1 both come from the comment detail screen. Other results
		// only reach super.
		if (requestCode == 1 && resultCode == 1 && data != null) {
			String commentId = data.getStringExtra("comment_id");
			for (PostersComment c : comments) {
				if (c.getId().equals(commentId)) {
					if (data.getStringExtra("replyNum") != null) {
						// The reply count is replaced with the one from the detail screen when
						// that screen sends it.
						c.setReplyCnt(data.getStringExtra("replyNum"));
					}
					// The like count goes up by one, and only if this comment was not already
					// liked. For example, good "3" with isGood "0" becomes "4" with isGood "1".
					if (data.getBooleanExtra("refreshGood", false) && !"1".equals(c.getIsGood())) {
						c.setIsGood("1");
						c.setGood(String.valueOf(Integer.valueOf(c.getGood()) + 1));
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void back() {
		// If nothing changed, no result is set, so the caller gets RESULT_CANCELED. Result 5
		// carries the row position and the updated bean; result 4 carries neither.
		if (changed && bean != null) {
			Intent intent = new Intent();
			if (position >= 0) {
				intent.putExtra("position", position);
				intent.putExtra("bean", bean);
				setResult(5, intent);
			} else {
				setResult(4, intent);
			}
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so that it goes through back() and sets the result, just like
		// the title bar's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int i) {
			return comments.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The item id is simply the position in comments.
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and filled from comments[i]. The like count
			// turns red when isGood is "1".
			View view = LayoutInflater.from(Posters_Particulars_Activity.this).inflate(R.layout.posters_comment_item, null);
			ImageView head = (ImageView) view.findViewById(R.id.user_head_img);
			TextView name = (TextView) view.findViewById(R.id.user_name);
			TextView time = (TextView) view.findViewById(R.id.user_time);
			TextView content = (TextView) view.findViewById(R.id.posters_content_text);
			TextView replyNum = (TextView) view.findViewById(R.id.replay_num_tx);
			TextView praiseNum = (TextView) view.findViewById(R.id.praise_num_tx);
			PostersComment c = comments.get(i);
			ImageLoader.getInstance().displayImage(c.getSendFace(), head, ImageLoaderOptions.headerOptions);
			name.setText(c.getSendName());
			if (!TextUtils.isEmpty(c.getCtm())) {
				time.setText(DateUtil.getDistanceTime(c.getCtm()));
			}
			content.setText(c.getCom_content());
			replyNum.setText(c.getReplyCnt());
			praiseNum.setText(c.getGood());
			praiseNum.setTextColor(getResources().getColor("1".equals(c.getIsGood()) ? R.color.font_red : R.color.font_gray));
			return view;
		}
	}

	@Override
	protected void onResume() {
		// StatService.onResume and onPause are called as a pair to record page statistics.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
