/*
 * Shows one comment on a poster with its paged list of replies, and lets the user like the comment
 * or a reply and post new replies. PostersCommentReplyTask fetches and decodes a page of replies
 * together with the comment's own fields, and its onPostExecute swaps the result into arrayList,
 * the list that CommentAdapter renders under a header view. SubmitPosetersCommnetReplyAsyncTask
 * posts a reply and inserts it locally at the top instead of reloading. The fields isreply,
 * replyId and i_replyName hold the reply target chosen by tapping a row, and InputHandler resets
 * them when the layout resizes. On leaving, the counts gathered in refresh, refreshGood and
 * showReplyNum are handed back to the caller as the activity result.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.asyntask.utils.PraiseAsynTask;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.kzxt.views.ResizeLayout;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Posters_Comment_Particulars_Activity extends Activity {
	private ImageLoader imageLoader;
	private ImageView leftImage,like0_img,like1_img,like2_img,like3_img,like4_img;
	private TextView title,user_name,user_time,posters_content_text,praise_num_tx,commentNum,
	replay_num_tx,tv_one,likeNum;
	private Button load_fail_button;
	private LinearLayout load_fail_layout,jiazai_layout;
	private View headerView,fenge1,fenge2;
	/**
	 * Intent extras read once in onCreate: comment_id and cmtStatId go into every request, and
	 * postersId is used only when submitting a reply; isGood is the header comment's "1" or other
	 * liked flag, filled by the load task.
	 */
	private String postersId,comment_id,cmtStatId,isGood;
	private ImageView user_head_img;
	private PublicUtils pu;
	private PullToRefreshListView mPullListView;
	private ListView my_listview;
	private RelativeLayout like_pe_num_ly,bottom_ly;
	private EditText comment_ed;
	/**
	 * Header comment fields copied from the last successful load; good and total are numeric
	 * strings that later code parses and increments in place.
	 */
	private String replyId,com_content,sendName,sendFace,ctm,good,total,replyCnt,
	replyString,i_replyName="";
	private TextView post_button;
	private Dialog likeDialog;
	/**
	 * Message code and its two arg1 values passed from the resize listener to InputHandler.
	 */
	private final static int MSG_RESIZE = 1;
	private final static int BIGGER = 1;
	private final static int SMALLER = 2;
	private InputHandler mHandler;
	private CommentAdapter adapter;
	/**
	 * Page count reported by the server; compared with page to decide whether scroll-loading may
	 * continue.
	 */
	private int totalpage;
	/**
	 * comlist is the working copy a load task fills off the UI thread; arrayList is what the
	 * adapter shows and is replaced by comlist only after a successful load.
	 */
	private ArrayList<HashMap<String, String>> comlist,arrayList;
	/**
	 * Avatar URLs of users who liked the header comment, in server order; a new list is created by
	 * each load task's constructor.
	 */
	private ArrayList<String> goodPList;
	/**
	 * Highest page already requested; load-more increments it before requesting and rolls it back
	 * on failure.
	 */
	private int page = 1;
	/**
	 * refresh marks that something changed and a result must be returned; refreshGood marks that
	 * the header comment was liked here; isreply selects whether a submit targets replyId or the
	 * comment itself.
	 */
	private boolean refresh,refreshGood,isreply = false;
	/**
	 * Reply count shown in the header, and returned to the caller as the string "replyNum".
	 */
	private int showReplyNum;

	/**
	 * Binds the views, builds the list header, wires every listener and starts the first load with
	 * mode "0" for page 1; the list stays hidden until that load succeeds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posters_comment_particulars);
		mHandler = new InputHandler();
		pu = new PublicUtils(this);
		imageLoader = ImageLoader.getInstance();
		comlist = new ArrayList<HashMap<String, String>>();
		arrayList = new ArrayList<HashMap<String, String>>();
		postersId = getIntent().getStringExtra("postersId");
		comment_id = getIntent().getStringExtra("comment_id");
		cmtStatId = getIntent().getStringExtra("cmtStatId");
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.particulars));
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		bottom_ly = (RelativeLayout) findViewById(R.id.bottom_ly);
		ResizeLayout layout = (ResizeLayout) findViewById(R.id.my_layout);
		// Keyboard show and hide is detected through layout size changes and forwarded as a
		// message, so the reply state is reset on the handler's thread rather than inside the
		// layout callback.
		layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A shrink means h < oldh; an equal or taller height counts as BIGGER, so
				// InputHandler also clears the reply target then.
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
        });
		leftImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A result is set only when refresh is true, so the caller receives RESULT code 1
				// with the id, reply count and like flag only after a like or a posted reply.
				if(refresh){
					Intent intent=new Intent();
					intent.putExtra("comment_id",comment_id);
					intent.putExtra("replyNum", showReplyNum+"");
					intent.putExtra("refreshGood", refreshGood);
					setResult(1, intent);
				}
				finish();
			}
		}); 
		comment_ed = (EditText) findViewById(R.id.comment_ed);
		post_button = (TextView) findViewById(R.id.post_button);
		mPullListView = (PullToRefreshListView) findViewById(R.id.mpull_listview);
		// Pulling up is turned off and loading more is driven by scrolling to the end instead.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		my_listview = mPullListView.getRefreshableView();
		// The comment itself is rendered in a header view added before setAdapter, so list
		// position 0 is the header and replies start at position 1.
		headerView =  getLayoutInflater().inflate(R.layout.posters_comment_header, null);
		user_head_img = (ImageView) headerView.findViewById(R.id.user_head_img);
		user_name = (TextView) headerView.findViewById(R.id.user_name);
		user_time = (TextView) headerView.findViewById(R.id.user_time);
		posters_content_text = (TextView) headerView.findViewById(R.id.posters_content_text);
		praise_num_tx = (TextView) headerView.findViewById(R.id.praise_num_tx);
		replay_num_tx = (TextView) headerView.findViewById(R.id.replay_num_tx);
		like_pe_num_ly = (RelativeLayout) headerView.findViewById(R.id.like_pe_num_ly);
		tv_one = (TextView) headerView.findViewById(R.id.tv_one);
		like0_img = (ImageView) headerView.findViewById(R.id.like0_img);
		like1_img = (ImageView) headerView.findViewById(R.id.like1_img);
		like2_img = (ImageView) headerView.findViewById(R.id.like2_img);
		like3_img = (ImageView) headerView.findViewById(R.id.like3_img);
		like4_img = (ImageView) headerView.findViewById(R.id.like4_img);
		commentNum = (TextView) headerView.findViewById(R.id.commentNum);
		likeNum = (TextView) headerView.findViewById(R.id.likeNum);
		fenge1 = (View) headerView.findViewById(R.id.fenge1);
		fenge2 = (View) headerView.findViewById(R.id.fenge2);
		my_listview.addHeaderView(headerView);
		adapter = new CommentAdapter();
		my_listview.setAdapter(adapter);
		my_listview.setDivider(null);
		my_listview.setCacheColorHint(getResources().getColor(R.color.transparent));
		my_listview.setSelector(R.color.transparent);
		my_listview.setVisibility(View.GONE);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Mode "2" is a pull-down refresh that always fetches page 1; on API 11 and later
				// it runs on the shared executor from Constants.
				if(Constants.API_LEVEL_11){
					new PostersCommentReplyTask("2").executeOnExecutor(
							Constants.exec, new String[] { String.valueOf(1) });
				}else{
					new PostersCommentReplyTask("2").execute(String.valueOf(1));
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is advanced before the request so the task asks for the next page; a failed
				// load-more decrements it again in onPostExecute.
				int movepage = ++page;
				if(Constants.API_LEVEL_11){
					new PostersCommentReplyTask("1").executeOnExecutor(
							Constants.exec, new String[] { String.valueOf(movepage) });
				}else{
					new PostersCommentReplyTask("1").execute(String.valueOf(movepage));
				}
			}
		});

		mPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (my_listview.getLastVisiblePosition() == my_listview.getCount() - 1) {
						//滚到到底部
					}
					if (my_listview.getFirstVisiblePosition() == 0) {
						//滚动到顶部
					}
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull-down refresh is allowed only while the list is scrolled to the very top, so
				// dragging mid-list scrolls instead of refreshing.
				int scrollY = PublicUtils.getScrollY((ListView) Posters_Comment_Particulars_Activity.this.my_listview);
				if (scrollY == 0) {
					mPullListView.setPullRefreshEnabled(true);
				} else {
					mPullListView.setPullRefreshEnabled(false);
				}
				// When every row fits on screen there is nothing further to scroll to, so
				// load-more is switched off.
				if(totalItemCount<=visibleItemCount){
					mPullListView.setHasMoreData(false);
				}
			}
		});
		//点赞人
		like_pe_num_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Posters_Comment_Particulars_Activity.this, Posters_All_like_User_Activity.class);
				intent.putExtra("type", "praise");
				// The liked-users screen is given comment_id under the key "postersId" together
				// with type "praise".
				intent.putExtra("postersId", comment_id);
				startActivity(intent);
			}
		});
		//点赞按钮
		praise_num_tx.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {			
				// An empty login flag sends the user to the login screen instead of liking.
				if(TextUtils.isEmpty(pu.getIsLogin())){
					Intent intent = new Intent(Posters_Comment_Particulars_Activity.this, LoginActivity.class);
					startActivity(intent);
				}else{				
					// A like is only ever added here, never removed; isGood comes from the last
					// load, so the header can only be liked after one load has succeeded.
					if(!isGood.equals("1")){
						Animation animation = AnimationUtils.loadAnimation(Posters_Comment_Particulars_Activity.this,
								R.anim.praise_add1);
						tv_one.setVisibility(View.VISIBLE);
						tv_one.startAnimation(animation);
						// The UI update waits 800 ms so the "+1" animation on tv_one plays first;
						// the request below is sent at once, without waiting for this delay.
						new Handler().postDelayed(new Runnable(){
					         public void run(){
					        	 tv_one.setVisibility(View.GONE);
					        	 Drawable drawable = getResources().getDrawable(R.drawable.praise_later);
									drawable.setBounds(0, 0, drawable
											.getMinimumWidth(), drawable
											.getMinimumHeight());
									praise_num_tx.setCompoundDrawables(drawable, null, null, null);
									praise_num_tx.setTextColor(getResources().getColor(R.color.font_red));
									// The count is incremented locally, e.g. "12" becomes "13",
									// and the user's own avatar is appended so showGoodHeader can
									// redraw the avatar row.
									good = String.valueOf(Integer.parseInt(good)+1);
									praise_num_tx.setText(good);
									likeNum.setText(good);
									goodPList.add(pu.getUface());
									showGoodHeader();
									isGood = "1";
									refresh = true;
									refreshGood = true;
					        }
					  }, 800);	
						// The like request is sent with the comment id and the type "comment";
						// rows use the same task with their own id and "reply".
						new PraiseAsynTask(Posters_Comment_Particulars_Activity.this,comment_id,
								"comment").executeOnExecutor(
										Constants.exec, new String[] {});	
					}
				}
			}
		});
		//重新加载
		load_fail_button.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The retry uses mode "0" for page 1, so the loading layout is shown again as on
				// first open.
				load_fail_layout.setVisibility(View.GONE);
				if(Constants.API_LEVEL_11){
					new PostersCommentReplyTask("0").executeOnExecutor(
							Constants.exec, new String[] { String.valueOf(1) });
				}else{
					new PostersCommentReplyTask("0").execute(String.valueOf(1));
				}
			}
		});
		//提交评论按钮
		post_button.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(pu.getIsLogin())){
					Intent intent = new Intent(Posters_Comment_Particulars_Activity.this, LoginActivity.class);
					startActivity(intent);
				}else{
					if(NetworkUtil.isNetworkAvailable(Posters_Comment_Particulars_Activity.this)){
						// Input is checked in order: emoji first, then empty text after trimming;
						// only non-empty emoji-free text is stored in replyString for the submit
						// task.
						if(TextUitl.containsEmoji(comment_ed.getText().toString().trim())){
							Toast.makeText(Posters_Comment_Particulars_Activity.this, 
									getResources().getString(R.string.not_support_emoji), Toast.LENGTH_SHORT).show();
						}else{
							if(TextUtils.isEmpty(comment_ed.getText().toString().trim())){
								Toast.makeText(getApplicationContext(), 
										getResources().getString(R.string.input_comment_content_hint), Toast.LENGTH_SHORT).show();
							}else{
								replyString = comment_ed.getText().toString().trim(); 
								//提交评论
								if(!isreply){
									new SubmitPosetersCommnetReplyAsyncTask().executeOnExecutor(
											Constants.exec, new String[] { "" });
								}else{
									new SubmitPosetersCommnetReplyAsyncTask().executeOnExecutor(
											Constants.exec, new String[] { replyId });
								}
							}
						}
					}else{
						Toast.makeText(getApplicationContext(), 
								getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		if(Constants.API_LEVEL_11){
			new PostersCommentReplyTask("0").executeOnExecutor(
					Constants.exec, new String[] { String.valueOf(1) });
		}else{
			new PostersCommentReplyTask("0").execute(String.valueOf(1));
		}
	}
	/**
	 * Shows the like row when at least one avatar is known and loads the first five avatars into
	 * the five image slots, hiding the unused ones; e.g. three URLs fill like0 to like2 and hide
	 * like3 and like4, and any list of five or more shows only its first five.
	 */
	private void showGoodHeader() {	
		if(goodPList.size()>0){
			like_pe_num_ly.setVisibility(View.VISIBLE);
			fenge1.setVisibility(View.VISIBLE);
			if(goodPList.size()==1){
				like0_img.setVisibility(View.VISIBLE);
				like1_img.setVisibility(View.GONE);
				like2_img.setVisibility(View.GONE);
				like3_img.setVisibility(View.GONE);
				like4_img.setVisibility(View.GONE);
				imageLoader.displayImage(goodPList.get(0), like0_img,ImageLoaderOptions.headerOptions);
			}else if(goodPList.size()==2){
				like0_img.setVisibility(View.VISIBLE);
				like1_img.setVisibility(View.VISIBLE);
				like2_img.setVisibility(View.GONE);
				like3_img.setVisibility(View.GONE);
				like4_img.setVisibility(View.GONE);
				imageLoader.displayImage(goodPList.get(0), like0_img,ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodPList.get(1), like1_img,ImageLoaderOptions.headerOptions);
			}else if(goodPList.size()==3){
				like0_img.setVisibility(View.VISIBLE);
				like1_img.setVisibility(View.VISIBLE);
				like2_img.setVisibility(View.VISIBLE);
				like3_img.setVisibility(View.GONE);
				like4_img.setVisibility(View.GONE);
				imageLoader.displayImage(goodPList.get(0), like0_img,ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodPList.get(1), like1_img,ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodPList.get(2), like2_img,ImageLoaderOptions.headerOptions);
			}else if(goodPList.size()==4){
				like0_img.setVisibility(View.VISIBLE);
				like1_img.setVisibility(View.VISIBLE);
				like2_img.setVisibility(View.VISIBLE);
				like3_img.setVisibility(View.VISIBLE);
				like4_img.setVisibility(View.GONE);
				imageLoader.displayImage(goodPList.get(0), like0_img,ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodPList.get(1), like1_img,ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodPList.get(2), like2_img,ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodPList.get(3), like3_img,ImageLoaderOptions.headerOptions);
			}else if(goodPList.size()>=5){
				like0_img.setVisibility(View.VISIBLE);
				like1_img.setVisibility(View.VISIBLE);
				like2_img.setVisibility(View.VISIBLE);
				like3_img.setVisibility(View.VISIBLE);
				like4_img.setVisibility(View.VISIBLE);
				imageLoader.displayImage(goodPList.get(0), like0_img,ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodPList.get(1), like1_img,ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodPList.get(2), like2_img,ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodPList.get(3), like3_img,ImageLoaderOptions.headerOptions);
				imageLoader.displayImage(goodPList.get(4), like4_img,ImageLoaderOptions.headerOptions);
			}
		}else{
			like_pe_num_ly.setVisibility(View.GONE);
			fenge1.setVisibility(View.GONE);
		}
	}
	/**
	 * Back without key repeat behaves like the title-bar back image, returning the same result
	 * when refresh is set; any other key falls through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(refresh){
				Intent intent=new Intent();
				intent.putExtra("comment_id",comment_id);
				intent.putExtra("replyNum", showReplyNum+"");
				intent.putExtra("refreshGood", refreshGood);
				setResult(1, intent);
			}
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * Cancels the submit task's loading dialog if it is still on screen when the activity is
	 * destroyed.
	 */
	protected void onDestroy() {
		if (likeDialog != null && likeDialog.isShowing()) {
			likeDialog.cancel();
		}
		super.onDestroy();
	}
	/**
	 * Loads one page of replies plus the header comment; isload_more is "0" for the first load or
	 * a retry, "1" for load-more and "2" for pull-down refresh, and it controls the spinner, list
	 * reset and completion calls.
	 */
	private class PostersCommentReplyTask extends AsyncTask<String, Integer, Boolean>{
		private String isload_more;
		/**
		 * Server result code kept for onPostExecute so that session-expiry codes can be recognised
		 * on failure.
		 */
		String code ="";
		/**
		 * Runs on the UI thread when the task is created: goodPList is emptied for the new load,
		 * and comlist starts as a copy of the displayed list so load-more appends to the replies
		 * already shown.
		 */
		public PostersCommentReplyTask(String isload_more){
			this.isload_more = isload_more;
			goodPList = new ArrayList<String>();
			comlist = new ArrayList<HashMap<String, String>>(arrayList);
		}
		/**
		 * Builds the query with the comment ids, device and session values, a page size of 20 and
		 * the requested page, then decodes the response with a fixed key and parses it; any
		 * exception or non-"1000" code yields false.
		 */
		protected Boolean doInBackground(String... params){
			boolean flag;	
			// Triggers onProgressUpdate on the UI thread, where the full-screen loading layout is
			// shown only for mode "0".
			publishProgress(new Integer[]{1});
			CCM_File_down_up upload_check = new CCM_File_down_up();
			String url = "https://api.example/Mobile/Index/getReplyByCmtIdAction?";
			 StringBuffer buffer = new StringBuffer(url);
			 buffer.append("cmtId=").append(comment_id)
			 .append("&cmtStatId=").append(cmtStatId)
			 .append("&deviceId=").append(pu.getImeiNum())
			 .append("&mid=").append(pu.getUid())
			 .append("&oauth_token=").append(pu.getOauth_token())
			 .append("&oauth_token_secret=").append(pu.getOauth_token_secret())
			 .append("&cmtType=Poster")
			 .append("&pageNum=").append("20")
			 .append("&page=").append(params[0]);
			String url_ = buffer.toString();
			try {
				String jsonStrDes = upload_check.read_Json_NoThread(url_);				
					if(!TextUtils.isEmpty(jsonStrDes)){
						String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
						JSONObject jsonO = new JSONObject(jsonStr);
						code = jsonO.getString("code");
						jsonO.getString("msg");						
						// A pull-down refresh discards the copied list so page 1 replaces, rather
						// than extends, what is shown.
						if(isload_more.equals("2")){
							comlist = new ArrayList<HashMap<String,String>>();
						}
						// Success needs code "1000" and a data object; a "1000" without data still
						// returns false.
						if(code.equals("1000") && jsonO.has("data")){					
								String data = jsonO.getString("data");
								JSONObject jsonoData = new JSONObject(data);
								//分页
								if (jsonoData.has("totalPage")) {
									totalpage = jsonoData.getInt("totalPage");
								}
								total = jsonoData.getString("total");
								// The header comment's fields are written to activity fields from
								// this background thread and read by onPostExecute on the UI
								// thread.
								if (jsonoData.has("comment")) {
									String comment = jsonoData.getString("comment");
									final JSONObject comObject = new JSONObject(
											comment);
									com_content = comObject.getString("comment");
									sendName = comObject.getString("sendName");
									sendFace =comObject.getString("userFace");
									replyCnt = comObject.getString("replyCnt");
									ctm = comObject.getString("ctm");
									good = comObject.getString("good");
									isGood = comObject.getString("isGood");
									//点赞人头像
									if (comObject.has("goodList")) {
										String goodList = comObject.getString("goodList");
										JSONArray jsonArray = new JSONArray(goodList);
										if (jsonArray.length() > 0) {
											for (int j = 0; j < jsonArray.length(); j++) {
												JSONObject jsonObject2 = jsonArray.getJSONObject(j);
												String goodFace = jsonObject2.getString("userFace");								
												goodPList.add(goodFace);
											}

										}
									}
								}
								// Each reply becomes a string map keyed by the names
								// CommentAdapter reads back; every listed field must exist, or the
								// whole load fails through the catch.
								if (jsonoData.has("reply")) {
									String reply = jsonoData.getString("reply");
									if (!TextUtils.isEmpty(reply)) {
										JSONArray array_reply = new JSONArray(
												reply);
										if (array_reply.length() > 0) {
											for (int i = 0; i < array_reply
													.length(); i++) {
												HashMap<String, String> hashMap = new HashMap<String, String>();
												JSONObject jsonObject = array_reply.getJSONObject(i);
												String id = jsonObject
														.getString("id");
												String cmtId = jsonObject
														.getString("cmtId");
												String cmtStatId = jsonObject
														.getString("cmtStatId");
												String ctm = jsonObject
														.getString("ctm");
												String replyString = jsonObject
														.getString("reply");
												String replyName = jsonObject
														.getString("replyName");
												String replyUid = jsonObject
														.getString("replyUid");
												String replyFace = jsonObject
														.getString("userFace");
												String beReplyName = jsonObject
														.getString("beReplyName");
												String good = jsonObject
														.getString("good");
												String isGood = jsonObject
														.getString("isGood");
												hashMap.put("id", id);
												hashMap.put("cmtId", cmtId);
												hashMap.put("cmtStatId", cmtStatId);
												hashMap.put("ctm", ctm);
												hashMap.put("replyString", replyString);
												hashMap.put("replyName", replyName);
												hashMap.put("replyUid", replyUid);
												hashMap.put("replyFace",
														replyFace);
												hashMap.put("beReplyName", beReplyName);
												hashMap.put("good", good);
												hashMap.put("isGood", isGood);
												comlist.add(hashMap);
											}
										}

									}
								}
							flag = true;
						}else{
							flag = false;
						}		
				}else{
					flag = false;
				}
				
			} catch (Exception e) {
				flag=false;
				e.printStackTrace();
			}
	    	return flag;
	    }
		/**
		 * Only mode "0" shows the full-screen loading layout; load-more and refresh rely on the
		 * pull list's own indicators.
		 */
		protected void onProgressUpdate(Integer... values) {
			if(values[0]==1){
				if(isload_more.equals("1")||isload_more.equals("2")){
					jiazai_layout.setVisibility(View.GONE);
				}else{
					jiazai_layout.setVisibility(View.VISIBLE);
				}	
			}
			super.onProgressUpdate(values);
		}
		/**
		 * On success publishes comlist and updates the header; on failure either ends the pull
		 * gesture or, for mode "0", shows the retry layout.
		 */
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			// Skips all view updates once the activity is finishing.
			if (Posters_Comment_Particulars_Activity.this.isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			if(result){
				// The adapter reads arrayList, so this assignment, followed by
				// notifyDataSetChanged, is the moment new rows appear.
				arrayList = comlist;
				adapter.notifyDataSetChanged();
				likeNum.setText(good);
				if(arrayList.size()>0){
					commentNum.setVisibility(View.VISIBLE);
					fenge2.setVisibility(View.VISIBLE);
					commentNum.setText(getResources().getString(R.string.input_comment_hint)+"("+total+")");
				}else{
					commentNum.setVisibility(View.GONE);
					fenge2.setVisibility(View.GONE);
				}
				bottom_ly.setVisibility(View.VISIBLE);
				my_listview.setVisibility(View.VISIBLE);
				load_fail_layout.setVisibility(View.GONE);
				
				if(isload_more.equals("1")){
					mPullListView.onPullUpRefreshComplete();
				}
				// A refresh always loads page 1, so the page counter is reset to match.
				if(isload_more.equals("2")){
					page = 1;
					mPullListView.onPullDownRefreshComplete();
				}
				// Load-more stays enabled until the page just loaded equals totalPage; e.g. with
				// totalPage 3 it turns off after the third page arrives.
				if (totalpage == page) {
					mPullListView.setHasMoreData(false);
				} else {
					mPullListView.setHasMoreData(true);
				}
				// A load-more leaves the header alone, since the header text, like state, counts
				// and avatar row are redrawn only on a first load, retry or refresh.
				if(!isload_more.equals("1")){
					posters_content_text.setText(com_content);
					user_name.setText(sendName);
					user_time.setText(DateUtil.getDistanceTime(ctm));
					imageLoader.displayImage(sendFace,user_head_img,ImageLoaderOptions.headerOptions);
					if(isGood.equals("1")){
						Drawable drawable = getResources().getDrawable(R.drawable.praise_later);
						drawable.setBounds(0, 0, drawable
								.getMinimumWidth(), drawable
								.getMinimumHeight());
						praise_num_tx.setCompoundDrawables(drawable, null, null, null);
						praise_num_tx.setTextColor(getResources().getColor(R.color.font_red));
					}else{
						Drawable drawable = getResources().getDrawable(R.drawable.praise);
						drawable.setBounds(0, 0, drawable
								.getMinimumWidth(), drawable
								.getMinimumHeight());
						praise_num_tx.setCompoundDrawables(drawable, null, null, null);
						praise_num_tx.setTextColor(getResources().getColor(R.color.font_gray));
					}
					// Counts above 10000 are shown as whole ten-thousands with the 万 suffix, e.g.
					// 25000 becomes "2万", while exactly 10000 is shown as "10000".
					if(!TextUtils.isEmpty(good)){
						if(Integer.parseInt(good)>10000){
							int num = Integer.parseInt(good)/10000;
							praise_num_tx.setText(num+"万");
						}else{
							praise_num_tx.setText(good);
						}
					}
					// The header reply count comes from the page's total, and this same value is
					// returned to the caller as replyNum.
					showReplyNum = Integer.parseInt(total);
					if(showReplyNum>10000){
						int num = showReplyNum/10000;
						replay_num_tx.setText(num+"万");
					}else{
						replay_num_tx.setText(showReplyNum+"");
					}
					showGoodHeader();
				}
			}else{
				// Codes 2001 and 2004 clear the stored login flag and open the re-login dialog
				// before the usual failure handling.
				if(code.equals("2001") || code.equals("2004")){
					pu.setIsLogin("0");
					DialogUtil.restartLogin(Posters_Comment_Particulars_Activity.this);
				}
				// A failed load-more undoes the page increment from onPullUpToRefresh, so the same
				// page is asked for next time.
				if(isload_more.equals("1")){
					page--;
					mPullListView.onPullUpRefreshComplete();
					return;
				}
				if(isload_more.equals("2")){
					mPullListView.onPullDownRefreshComplete();
					return;
				}
				// Only a failed first load or retry hides the list and input bar and shows the
				// retry button; failed refresh and load-more keep the current rows.
				bottom_ly.setVisibility(View.GONE);
				my_listview.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * Renders arrayList as reply rows; rows are reused through convertView, so every view state is
	 * set again on each call.
	 */
	class CommentAdapter extends BaseAdapter{
		public int getCount() {
			return arrayList.size();
		}
		public Object getItem(int position) {
			return arrayList.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(
						Posters_Comment_Particulars_Activity.this).inflate(
						R.layout.posters_replay_comment_item, null);
			}
			RelativeLayout posters_zong_layout = (RelativeLayout) convertView
					.findViewById(R.id.posters_zong_layout);
			ImageView user_head_img = (ImageView) convertView
					.findViewById(R.id.user_head_img);
			TextView user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			TextView posters_content_text = (TextView) convertView
					.findViewById(R.id.posters_content_text);
			TextView user_time = (TextView) convertView
					.findViewById(R.id.user_time);
			TextView replay_num_tx = (TextView) convertView
					.findViewById(R.id.replay_num_tx);
			TextView praise_num_tx = (TextView) convertView
					.findViewById(R.id.praise_num_tx);
			final TextView tv_one = (TextView) convertView
					.findViewById(R.id.tv_one);
			// Rows never show a reply count, so this view is always hidden here.
			replay_num_tx.setVisibility(View.GONE);
			final HashMap<String, String> hashMap = arrayList.get(position);
			final String id = hashMap.get("id");
			final String cmtId = hashMap.get("cmtId");
			final String cmtStatId = hashMap.get("cmtStatId");
			final String ctm = hashMap.get("ctm");
			final String replyString = hashMap.get("replyString");
			final String replyName = hashMap.get("replyName");
			final String replyUid = hashMap.get("replyUid");
			final String replyFace = hashMap.get("replyFace");
			final String beReplyName = hashMap.get("beReplyName");
			final String good = hashMap.get("good");
			final String isGood = hashMap.get("isGood");
		    // Like state must be set in both branches because a recycled row may still show the
		    // previous reply's state.
		    if(isGood.equals("1")){
		    	Drawable drawable = getResources().getDrawable(R.drawable.praise_later);
				drawable.setBounds(0, 0, drawable
						.getMinimumWidth(), drawable
						.getMinimumHeight());
				praise_num_tx.setCompoundDrawables(drawable, null, null, null);
				praise_num_tx.setTextColor(getResources().getColor(R.color.font_red));
			}else{
				Drawable drawable = getResources().getDrawable(R.drawable.praise);
				drawable.setBounds(0, 0, drawable
						.getMinimumWidth(), drawable
						.getMinimumHeight());
				praise_num_tx.setCompoundDrawables(drawable, null, null, null);
				praise_num_tx.setTextColor(getResources().getColor(R.color.font_gray));
			}
			if(!TextUtils.isEmpty(good)){
				if(Integer.parseInt(good)>10000){
					int num = Integer.parseInt(good)/10000;
					praise_num_tx.setText(num+"万");
				}else{
					praise_num_tx.setText(good);
				}
			}			
			// A reply to the comment itself has an empty beReplyName and shows its text plainly; a
			// reply to another reply gets the reply_style2 prefix and the target's name.
			if(TextUtils.isEmpty(beReplyName)){
				posters_content_text.setText(replyString);
			}else{
				String content = getResources().getString(R.string.reply_style2)+beReplyName+":"+replyString;
				String replyatx = beReplyName+":"+replyString;
				String replycontent = replyString;
				// The span covers only the target name and its colon: with name "Ann" and text
				// "hi" after a prefix of length P, content has length P+6, so the span runs from P
				// to P+4, which is "Ann:".
				SpannableString styledText = new SpannableString(content);
				styledText.setSpan(new TextAppearanceSpan(Posters_Comment_Particulars_Activity.this, R.style.style_text0), content.length()-replyatx.length(),
						content.length()-replycontent.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				posters_content_text.setText(styledText,TextView.BufferType.SPANNABLE);
			}
			user_name.setText(replyName);
			user_time.setText(DateUtil.getDistanceTime(ctm));
			imageLoader.displayImage(replyFace,user_head_img,ImageLoaderOptions.headerOptions);
			// Each click listener closes over this row's map and values, so the like is applied to
			// the right reply even after the row view is reused.
			praise_num_tx.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {			
					if(TextUtils.isEmpty(pu.getIsLogin())){
						Intent intent = new Intent(Posters_Comment_Particulars_Activity.this, LoginActivity.class);
						startActivity(intent);
					}else{				
						// Tests the isGood captured when the row was bound; after the delayed
						// update below, the rebind captures "1" and further taps do nothing.
						if(!isGood.equals("1")){
							Animation animation = AnimationUtils.loadAnimation(Posters_Comment_Particulars_Activity.this,
									R.anim.praise_add1);
							tv_one.setVisibility(View.VISIBLE);
							tv_one.startAnimation(animation);
							// After the 800 ms animation, the count and like flag are written into
							// the row's map and the list is refreshed, so the change survives
							// scrolling until the next load replaces the map.
							new Handler().postDelayed(new Runnable(){
						         public void run(){
						        	 tv_one.setVisibility(View.GONE);
						        	 hashMap.put("isGood", "1");
						        	 hashMap.put("good", String.valueOf(Integer.parseInt(good)+1));
										adapter.notifyDataSetChanged();
						        }
						  }, 800);	
							new PraiseAsynTask(Posters_Comment_Particulars_Activity.this,id,
									"reply").executeOnExecutor(
											Constants.exec, new String[] {});	
						}
					}
				}
			});
			// Tapping a row makes it the reply target: its id and name are stored, isreply is set
			// and the keyboard is opened on the input.
			posters_zong_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					replyId = id;
					i_replyName = replyName;
					isreply = true;
					comment_ed.setFocusable(true);
					comment_ed.setFocusableInTouchMode(true);
					comment_ed.requestFocus();
					InputMethodManager inputManager = ((InputMethodManager) comment_ed
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE));
					inputManager.showSoftInput(comment_ed, 0);
					// Clears any draft and shows the target's name in the hint; InputHandler
					// undoes this target when the layout grows again.
					comment_ed.setText("");
			        comment_ed.setHint(getResources().getString(R.string.reply)+replyName);
				}
			});
			
			return convertView;
		}
	}
	/**
	 * Posts replyString as a reply, with params[0] as the target reply id or an empty string for
	 * the comment itself, then shows it locally without reloading.
	 */
	private class SubmitPosetersCommnetReplyAsyncTask extends AsyncTask<String, Integer, Boolean>{
		/**
		 * id is the new reply's id from the response; msg is the server message appended to the
		 * failure toast.
		 */
		private String id,msg;
		protected Boolean doInBackground(String... params) {
			boolean flag=false;
			publishProgress(new Integer[]{1});	
			try {
				CCM_File_down_up upload_check = new CCM_File_down_up();
				// Sends the session values, poster id, the fixed type "Poster", the reply text,
				// both comment ids and the target id, and decodes the response with the same fixed
				// key as the load task.
				String jsonStrDes = upload_check.submitPostersCommentReply(
						"http://api.example/Mobile/Index/replyCommentAction?", 
						pu.getImeiNum(), pu.getUid()+"", 
						pu.getOauth_token(), pu.getOauth_token_secret(), 
						postersId, "Poster", 
						replyString, cmtStatId, comment_id, params[0]);
				if(!TextUtils.isEmpty(jsonStrDes)){
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if(code.equals("1000")){
						if (jsonO.has("data")) {
							String data = jsonO.getString("data");
							JSONObject jsonoData = new JSONObject(data);
							if (jsonoData.has("comment")) {
								String comment = jsonoData.getString("comment");
								JSONObject jsonoComment = new JSONObject(comment);
								id = jsonoComment.getString("id");
							}
						}
					}
					// Only code "1000" counts as success, even when the response carries no new
					// comment id.
					if(code.equals("1000")){
						flag = true;
					}else{
						flag = false;
					}
				}else{
					flag = false;
				}
			} catch (Exception e) {
				flag=false;
				e.printStackTrace();
			}			
			return flag;
		}
		/**
		 * Shows a modal loading dialog for the whole request; onPostExecute and onDestroy both
		 * cancel it.
		 */
		protected void onProgressUpdate(Integer... values) {
			if(values[0]==1){
				likeDialog = MyPublicDialog.createLoadingDialog(Posters_Comment_Particulars_Activity.this);
				likeDialog.show();			
			}
			super.onProgressUpdate(values);
		}
		/**
		 * Closes the dialog, then on success inserts the new reply and bumps the counters,
		 * otherwise shows the failure toast with the server message.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (likeDialog != null && likeDialog.isShowing()) {
				likeDialog.cancel();
			}
			if(result){
				// The local row uses the same keys as loaded replies so CommentAdapter renders it
				// the same way, with zero likes and the current user's name and avatar.
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("cmtId", id);//服务器保存后返回的id
				hashMap.put("id", id);
				hashMap.put("replyString", replyString);//评论内容
				hashMap.put("replyName", pu.getUname());
				hashMap.put("replyUid", pu.getUid()+"");
				hashMap.put("replyCnt", "0");
				hashMap.put("cmtStatId", cmtStatId);
				hashMap.put("good", "0");
				hashMap.put("isGood", "0");
				// ctm is stored in seconds, e.g. 1700000000123 ms becomes "1700000000", the same
				// unit the rows pass to DateUtil.
				hashMap.put("ctm", (System.currentTimeMillis()/1000)+"");
				hashMap.put("replyFace", pu.getUface());
				hashMap.put("beReplyName", i_replyName);
				// Inserted at index 0 so the new reply appears directly under the header.
				arrayList.add(0, hashMap);
				adapter.notifyDataSetChanged();
				comment_ed.setText("");
				comment_ed.setHint(getResources().getString(R.string.input_comment_hint));
				// total is incremented for the "(n)" label, and showReplyNum is incremented below
				// for the header count and the activity result.
				total = String.valueOf(Integer.parseInt(total)+1);
				if(arrayList.size()>0){
					commentNum.setVisibility(View.VISIBLE);
					fenge2.setVisibility(View.VISIBLE);
					commentNum.setText(getResources().getString(R.string.input_comment_hint)+"("+total+")");
				}else{
					commentNum.setVisibility(View.GONE);
					fenge2.setVisibility(View.GONE);
				}
				// Marks that a result must be returned, and clears i_replyName so the next
				// top-level reply carries no target name.
				refresh = true;
				i_replyName = "";
				showReplyNum = showReplyNum+1;
				if(showReplyNum>10000){
					int num = showReplyNum/10000;
					replay_num_tx.setText(num+"万");
				}else{
					replay_num_tx.setText(showReplyNum+"");
				}
				Toast.makeText(Posters_Comment_Particulars_Activity.this, 
						getResources().getString(R.string.publish_success), Toast.LENGTH_SHORT).show();
			}else{
				// msg may still be null when the request failed before a response was parsed.
				Toast.makeText(Posters_Comment_Particulars_Activity.this, 
						getResources().getString(R.string.publish_fail)+msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Runs resize messages on the main thread; when the layout grows or keeps its height, the
	 * reply target is dropped and the input is cleared so the next submit is a reply to the
	 * comment itself.
	 */
	class InputHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 == BIGGER) {
					isreply = false;
					comment_ed.setText("");
					comment_ed.setHint(getResources().getString(R.string.input_comment_hint));
				}
				break;
			}
		}
	}
}
