/*
 * Runs a class chat screen: on start it fetches the ten latest messages for the class id passed in
 * the intent, decodes the reply, and renders each chat or question message as an inflated row in a
 * pull-to-refresh scroll view. Pulling down fetches older pages, using the minTm cursor saved from
 * the previous reply. The user can attach up to three photos from the camera or the gallery. Their
 * paths and decoded bitmaps live in the static Bimp lists, which the picker grid, the send handler
 * and the preview screen all share, and which are cleared after a send and in onDestroy. Sending
 * posts the text and the saved JPEG copies as a multipart request and, on success, renders the
 * message locally. A broadcast receiver appends pushed messages for this class, and remote message
 * images are downloaded by an AsyncTask and recycled on destroy.
 */
package com.coder.wyzc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.coder.wyzc.entity.ClassMsgsHd;
import com.coder.kzxt.activity.Class_Particulars_Activity;
import com.coder.kzxt.activity.QuestionDetaiActivity;
import com.coder.kzxt.activity.TextView_Link_Activity;
import com.coder.kzxt.utils.Bimp;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.SdcardUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.wyzc.views.ElasticScrollView;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Class_Interaction_Activity extends Activity {

	private Button back_class_intera_title_button,class_details_button;
	private TextView class_inrera_text, chat_post_button;
	private Dialog dialog;
	private PublicUtils pu;
	private MyReceiver receiver;
	/**
	 * id is the class id from the launching intent. path holds the file path handed to the most
	 * recent camera or gallery request, and onActivityResult reads it back. minTm is the
	 * oldest-message cursor returned by the server; it starts empty, so the first request asks for
	 * the newest page.
	 */
	private String id,name, path = "", minTm = "";
	private ElasticScrollView chat_scrollview;
	private LayoutInflater inflater;
	/**
	 * arrayList collects the messages from the initial load. The receiver also checks whether it
	 * is empty to decide how to treat a pushed message.
	 */
	private ArrayList<ClassMsgsHd> arrayList;
	/**
	 * This handler is replaced in several places, but it is only used to post the scroll runnables
	 * to the main thread.
	 */
	private Handler handler;
	private EditText chat_write_edit;
	// 图片获取
	private boolean post_photo;
	private Button photo_post_button;
	private GridView photo_gridview;
	private ImageBucketAdapter adapter2;

	// 图片加载
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Holds every bitmap that DownLoadImage places into a message row, so onDestroy can recycle
	 * them.
	 */
	private ArrayList<Bitmap> bitmaps;
	//请求服务
	private RequestQueue mQueue;
	//历史消息seoll
	private ArrayList<ClassMsgsHd> historyList;
	//加载
	private LinearLayout class_inter_jiazai_layout,class_inter_no_info_layouts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_interaction);
		UILApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		pu = new PublicUtils(this);
		bitmaps = new ArrayList<Bitmap>();
		// 图片加载
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// These options apply only to the avatar images in message rows: a rounded placeholder is
		// used while loading, on an empty URI and on failure.
		options = new DisplayImageOptions.Builder()// 缓存单个baner的设置
		.showImageOnLoading(R.drawable.note_def_head)// 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.note_def_head)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.note_def_head)// 设置图片加载或解码过程中发生错误显示的图片
		.displayer(new RoundedBitmapDisplayer(10))// 设置图片圆角角度
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
		.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)// 设置图片的解码类型
		.build();
		imageLoader = ImageLoader.getInstance();
		//请求服务
		mQueue = Volley.newRequestQueue(Class_Interaction_Activity.this);
		//传递参数
		id = getIntent().getStringExtra("id");
	    name = getIntent().getStringExtra("name");
		back_class_intera_title_button = (Button) findViewById(R.id.back_class_intera_title_button);
		class_details_button = (Button) findViewById(R.id.class_details_button);
		class_inrera_text = (TextView) findViewById(R.id.class_inrera_text);
		//历史消息
		class_inter_jiazai_layout = (LinearLayout) findViewById(R.id.class_inter_jiazai_layout);
		class_inter_no_info_layouts = (LinearLayout) findViewById(R.id.class_inter_no_info_layouts);
		//设置班级名称
		class_inrera_text.setText(name);
		// Returns result code 2 with the class id, the same result the hardware back key produces
		// in onKeyDown.
		back_class_intera_title_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("back_class_id", id);
				setResult(2, intent);
				finish();
			}
		});
		class_details_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Class_Interaction_Activity.this, Class_Particulars_Activity.class);
				intent.putExtra("classid", id);
				startActivity(intent);
			}
		});
		chat_scrollview = (ElasticScrollView) findViewById(R.id.chat_scrollview);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		handler = new Handler();
		arrayList = new ArrayList<ClassMsgsHd>();
		historyList = new ArrayList<ClassMsgsHd>();
		chat_write_edit = (EditText) findViewById(R.id.chat_write_edit);
		chat_post_button = (TextView) findViewById(R.id.chat_post_button);
		//下拉刷新
		chat_scrollview.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The history list is emptied so that only the page from this request gets
				// reversed and inserted.
				historyList.clear();
				// Passing minTm makes each pull ask for messages older than the oldest one loaded
				// so far; every successful reply moves minTm further back.
				ChatHistoryAsyncTask(true,id,minTm);
			}
		});
		// 发送图片
		photo_post_button = (Button) findViewById(R.id.photo_post_button);
		photo_gridview = (GridView) findViewById(R.id.photo_gridview);
		adapter2 = new ImageBucketAdapter();
		// Starts decoding any paths already in Bimp.drr. When the list is empty, this only
		// triggers a grid refresh.
		adapter2.update_img();
		photo_gridview.setAdapter(adapter2);
		photo_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The grid has one more cell than there are bitmaps, and its last cell is the add
				// button. A tap there opens the source picker unless three photos are already
				// selected; a tap on any other cell opens the preview screen for the selected
				// paths.
				if (arg2 == Bimp.bmp.size()) {
					if (Bimp.bmp.size() < 3) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard before the popup appears. This relies on some view
						// having focus, because getCurrentFocus supplies the window token.
						imm.hideSoftInputFromWindow(Class_Interaction_Activity.this.getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						new PopupWindows(Class_Interaction_Activity.this, photo_gridview);
					} else {
						Toast.makeText(getApplicationContext(), "最多只能发送三张图片", Toast.LENGTH_LONG).show();
					}
				} else {
					Intent intent = new Intent(Class_Interaction_Activity.this, ViewPagePicsActivity.class);
					intent.putStringArrayListExtra("sd_urls", (ArrayList<String>) Bimp.drr);
					intent.putExtra("isShowDel", "0");
					// Request code 2 makes onActivityResult refresh the grid after the preview
					// closes.
					startActivityForResult(intent, 2);
				}
			}
		});
		photo_post_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!post_photo) {
					photo_gridview.setVisibility(View.VISIBLE);
					post_photo = true;
				} else {
					photo_gridview.setVisibility(View.GONE);
					post_photo = false;
				}
			}
		});
		// 发送消息
		chat_post_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable(Class_Interaction_Activity.this)) {
					String post_chat = chat_write_edit.getText().toString();
					int drr_size = Bimp.drr.size();
					ArrayList<File> files = new ArrayList<File>();
					// A send is refused only when the trimmed text is empty and no photo is
					// attached; text alone or photos alone are both accepted.
					if (TextUtils.isEmpty(post_chat.trim()) && drr_size == 0) {
						Toast.makeText(getApplicationContext(), "发送内容不能为空", Toast.LENGTH_SHORT).show();
					} else {
						if (drr_size > 0) {
							for (int i = 0; i < drr_size; i++) {
								String path = Bimp.drr.get(i);
								// Maps each selected path to the resized copy that loading_img
								// recorded in Bimp.thumbnail_drr: the base name without its
								// extension plus ".JPEG" under Constants.POST_PHOTO. For example,
								// ".../DCIM/1234.jpg" becomes POST_PHOTO + "1234.JPEG". The path
								// must contain a dot after its last slash.
								String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
								File file = new File(Constants.POST_PHOTO + newStr + ".JPEG");
								files.add(file);
							}
							PostChat(id, post_chat, files);
						} else {
							PostChat(id, post_chat, files);
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				}

			}
		});
		// Listens for pushed class messages while this activity exists; onDestroy unregisters it.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("c.intent.action.CLASS_NEW_MSG_C");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// are not delivered to it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		// The initial load uses isHistory false and an empty cursor, so it shows the loading
		// layout and fetches the newest page.
		ChatHistoryAsyncTask(false,id,minTm);
	}

	/** 发送消息 */
	public void PostChat(final String classId, final String msg, ArrayList<File> files) {
		// A modal loading dialog is stored in the field so that the response callbacks and
		// onDestroy can dismiss it.
		dialog = MyPublicDialog.createLoadingDialog(this, "请稍后...");
		dialog.show();
		RequestParams params = new RequestParams();
		try {
			params.put("mid", pu.getUid() + "");
			params.put("classId", classId);
			params.put("msg", msg);
			if (files.size() > 0) {
				for (int i = 0; i < files.size(); i++) {
					File file = files.get(i);
					if (file.exists()) {
						// Each key keeps the index the file had in the list, and files missing on
						// disk are skipped. If only files 0 and 2 exist, the request carries
						// img[0] and img[2].
						params.put("img[" + i + "]", file);
					}
				}
			}
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
			params.put("deviceId", pu.getImeiNum());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The handler keeps code and msgs as fields. If decoding or parsing throws, code stays 0,
		// and the failure branch below runs with msgs possibly unset.
		HttpUtil.post("http://www.school.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c&c=sendMsg", params, new AsyncHttpResponseHandler() {
			int code;
			String msgs;

			@Override
			public void onSuccess(String jsonStr) {
				super.onSuccess(jsonStr);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// 解析String
				try {
					// The response body is decoded with Decrypt_Utils and a fixed key before it is
					// parsed as JSON; the listing request below does the same.
					String jsonStr_deco = Decrypt_Utils.decode("w2y0z1cx", jsonStr);
					JSONObject jsonObject = new JSONObject(jsonStr_deco);
					msgs = jsonObject.getString("msg");
					code = jsonObject.getInt("code");
					if (code == 1000) {
						if (jsonObject.has("data")) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On success the sent message is rebuilt locally instead of being refetched. The
				// receiver later skips pushed messages from this user, so they are not shown
				// twice.
				if (code == 1000) {
					Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
					ClassMsgsHd classMsgs = new ClassMsgsHd();
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
					String date = sDateFormat.format(new Date());
					classMsgs.setCtm(date);
					classMsgs.setId(id);
					classMsgs.setPhoto(pu.getUface());
					classMsgs.setUid(pu.getUid() + "");
					classMsgs.setUname(pu.getUname());
					classMsgs.setMsgTitle("");
					classMsgs.setQid("");
					// Type "0" with source type "0" makes getChatView choose the "my chat" layout.
					classMsgs.setType("0");
					classMsgs.setSource_type("0");
					ArrayList<HashMap<String, String>> msgList = new ArrayList<HashMap<String, String>>();
					// The text is read from the edit box at response time, not from the msg
					// argument, and is cleared only further down.
					if (!TextUtils.isEmpty(chat_write_edit.getText().toString())) {
						HashMap<String, String> teMap = new HashMap<String, String>();
						teMap.put("type_msg", "text");
						teMap.put("content", chat_write_edit.getText().toString());
						msgList.add(teMap);
					}
					if (Bimp.drr.size() != 0) {
						for (int i = 0; i < Bimp.drr.size(); i++) {
							HashMap<String, String> imgMap = new HashMap<String, String>();
							imgMap.put("type_msg", "img");
							// Images are wrapped as an img tag around the local file path, because
							// addImagView extracts the src attribute with Jsoup before it loads
							// the image.
							imgMap.put("content", "<img src=" + Bimp.drr.get(i) + " />");
							msgList.add(imgMap);
						}
					}
					classMsgs.setList_msg(msgList);
					// isSd 0 tells getChatView that the images are local files, not server URLs.
					getChatView(0, classMsgs, false);
					handler = new Handler();
					// Posting the scroll defers it until after the current message, so the row
					// just added can be laid out before the view is scrolled to the bottom.
					handler.postDelayed(runnable, 0);
				} else {
					Toast.makeText(getApplicationContext(), "发送失败：" + msgs, Toast.LENGTH_SHORT).show();
				}
				// The rest of this method runs on success and on a non-1000 code alike. It hides
				// the grid, resets the shared Bimp selection (cursor, paths and bitmaps),
				// refreshes the grid and clears the input.
				photo_gridview.setVisibility(View.GONE);
				post_photo = false;
				Bimp.max = 0;
				Bimp.drr.clear();
				Bimp.bmp.clear();
				adapter2.notifyDataSetChanged();
				chat_write_edit.setText("");

			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Network failures do not reset the selection or the text, so the user can retry.
				Toast.makeText(getApplicationContext(), "发送失败：" + msgs, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 获取消息列表 true:加载历史消息 false:获取最新消息*/
	public void ChatHistoryAsyncTask(final Boolean isHistory,final String id,String post_minTm) {
		// The full-screen loading layout appears only for the initial load; a history pull relies
		// on the scroll view's own refresh indicator.
		if (!isHistory) {
			class_inter_jiazai_layout.setVisibility(View.VISIBLE);
		}else{
			class_inter_jiazai_layout.setVisibility(View.GONE);
		}
		StringRequest stringRequest = new StringRequest("https://www.school.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c&c=getChatLastMsgList"
				+ "&mid=" + pu.getUid() + "&oauth_token="+ pu.getOauth_token() 
		        + "&oauth_token_secret="+ pu.getOauth_token_secret() + "&deviceId="+ pu.getImeiNum()  
		        + "&num="+ "10" + "&classId="+ id+"&lastMsgTm="+ post_minTm ,       
		        new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						class_inter_jiazai_layout.setVisibility(View.GONE);
						try {
							if (!TextUtils.isEmpty(response)) {
								String jsonStr = Decrypt_Utils.decode("w2y0z1cx", response);
								JSONObject jsonO = new JSONObject(jsonStr);
								String code = jsonO.getString("code");
								// Any code other than "1000", or a reply without data, shows the
								// empty-state layout.
								if (code.equals("1000") && jsonO.has("data")) {
										String jsonDec = jsonO.getString("data");
										if (!TextUtils.isEmpty(jsonDec)) {
											JSONObject jsonO_data = new JSONObject(jsonDec);
											String msgList = jsonO_data.getString("msgList");
											// Saves the cursor for the next pull-to-refresh before
											// any message is parsed, so the cursor advances even
											// if a later message fails to parse.
											minTm = jsonO_data.getString("minTm");
											JSONArray jsonArray_msgList = new JSONArray(msgList);
											for (int j = 0; j < jsonArray_msgList.length(); j++) {
												ArrayList<HashMap<String, String>> list_msg = new ArrayList<HashMap<String, String>>();
												JSONObject msg_object = jsonArray_msgList.getJSONObject(j);
												String msgType = msg_object.getString("msgType");
												// 判断消息类型
												if (msgType.equals("3")) {
													ClassMsgsHd classMsgs = new ClassMsgsHd();
													classMsgs.setId(id);
													String uid = msg_object.getString("uid");
													String ctm = msg_object.getString("ctm");
													classMsgs.setUid(uid);
													// The last six characters of ctm are removed before
													// it is parsed as a long. A 16-character value keeps
													// its first 10 characters.
													classMsgs.setCtm(DateUtil.getDateString(Long.parseLong(ctm.substring(0, ctm.length() - 6))));
													String data = msg_object.getString("data");
													JSONObject json_data = new JSONObject(data);
													String type = json_data.getString("type");
													// 获取信息，用于判断是谁发送的消息
													if (uid.equals(String.valueOf(pu.getUid()))) {
														classMsgs.setSource_type("0");
													} else {
														classMsgs.setSource_type("1");
													}
													classMsgs.setType(type);
													if (type.equals("0")) {
														// 获取info
														String minfo = json_data.getString("minfo");
														JSONObject json_info = new JSONObject(minfo);
														String uname = json_info.getString("uname");
														String photo = json_info.getString("photo");
														classMsgs.setUname(uname);
														classMsgs.setPhoto(photo);
														// 获取发送信息和图片列表
														String msg = json_data.getString("msg");
														if (!TextUtils.isEmpty(msg)) {
															JSONArray jsonArray_msg = new JSONArray(msg);
															classMsgs.setQid("");
															classMsgs.setMsgTitle("");
															//获取消息列表
															for (int k = 0; k < jsonArray_msg.length(); k++) {
																HashMap<String, String> hashMap_msg = new HashMap<String, String>();
																JSONObject jsonObject_msg = jsonArray_msg.getJSONObject(k);
																String type_msg = jsonObject_msg.getString("type");
																String content = jsonObject_msg.getString("content");
																hashMap_msg.put("type_msg", type_msg);
																hashMap_msg.put("content", content);
																Log.v("chat_msg", "消息内容为"+ content);
																list_msg.add(hashMap_msg);
																classMsgs.setList_msg(list_msg);
															}
														} else {
															// An empty msg still produces one entry, with an
															// empty type. getChatView matches neither "text" nor
															// "img" for it, so the row shows the header without
															// any content.
															HashMap<String, String> hashMap_msg = new HashMap<String, String>();
															hashMap_msg.put("type_msg", "");
															hashMap_msg.put("content", "");
															list_msg.add(hashMap_msg);
															classMsgs.setList_msg(list_msg);
														}
													} else if (type.equals("1")) {
														// 获取info
														String minfo = json_data.getString("minfo");
														String msgTitle = json_data.getString("msgTitle");
														String qid = json_data.getString("qid");
														JSONObject json_info = new JSONObject(minfo);
														String uname = json_info.getString("uname");
														String photo = json_info.getString("photo");
														classMsgs.setUname(uname);
														classMsgs.setPhoto(photo);
														classMsgs.setMsgTitle(msgTitle);
														classMsgs.setQid(qid);
														// 获取发送信息和图片列表
														String msg = json_data.getString("msg");
														if (!TextUtils.isEmpty(msg)) {
															JSONArray jsonArray_msg = new JSONArray(msg);
															for (int k = 0; k < jsonArray_msg.length(); k++) {
																HashMap<String, String> hashMap_msg = new HashMap<String, String>();
																JSONObject jsonObject_msg = jsonArray_msg.getJSONObject(k);
																String type_msg = jsonObject_msg.getString("type");
																String content = jsonObject_msg.getString("content");
																hashMap_msg.put("type_msg",type_msg);
																hashMap_msg.put("content", content);
																list_msg.add(hashMap_msg);
																classMsgs.setList_msg(list_msg);
															}
														} else {
															HashMap<String, String> hashMap_msg = new HashMap<String, String>();
															hashMap_msg.put("type_msg", "");
															hashMap_msg.put("content", "");
															list_msg.add(hashMap_msg);
															classMsgs.setList_msg(list_msg);
														}

													}
													if(type.equals("0") || type.equals("1")){
														if(!isHistory){
															arrayList.add(classMsgs);	
														}else{
															historyList.add(classMsgs);
														}
													}
												}
											}
										}else{
											// An empty data string ends the refresh spinner here,
											// but the code below still renders whatever the lists
											// already hold.
											chat_scrollview.onRefreshComplete();
										}
										if(!isHistory){
											// Initial load: each row is appended in server order,
											// then the view scrolls to the bottom.
											for (int i = 0; i < arrayList.size(); i++) {
												ClassMsgsHd classMsgs = arrayList.get(i);
												getChatView(1, classMsgs, false);
											}
											handler.postDelayed(runnable, 0);
										}else{
											// Each reversed item is inserted at child index 1, so
											// the last one inserted ends up on top. With a reply
											// [c, b, a], the reversed list is [a, b, c], and the
											// inserts give c, b, a above the older content, which
											// is the server's order again.
											Collections.reverse(historyList);
											for(int i = 0; i < historyList.size();i++){
												ClassMsgsHd classMsgs = historyList.get(i);
												getChatView(1, classMsgs, true);
											}
											// After more than five older messages are inserted,
											// the view jumps to a fixed offset of 2000 pixels
											// instead of staying at the top.
											if(historyList.size() > 5){
												handler.postDelayed(runnable1, 0);
											}
										}
								}else{
									class_inter_no_info_layouts.setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {
							// A parse error anywhere shows the empty-state layout, even if some
							// rows were already added.
							class_inter_no_info_layouts.setVisibility(View.VISIBLE);
							e.printStackTrace();
						}
						// Every response path ends the pull-to-refresh state, including early
						// returns from the data branches.
						chat_scrollview.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						class_inter_jiazai_layout.setVisibility(View.GONE);
						class_inter_no_info_layouts.setVisibility(View.VISIBLE);
						chat_scrollview.onRefreshComplete();
					}
				});
		mQueue.add(stringRequest);
	}
	/**
	 * Scrolls to the newest message at the bottom; it is posted after rows are appended.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			chat_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
		}
	};
	/**
	 * Scrolls to a fixed vertical offset after a large history page has been inserted at the top.
	 */
	private Runnable runnable1 = new Runnable() {
		@Override
		public void run() {
			chat_scrollview.scrollTo(0, 2000);
		}
	};

	/** 根据返回的数据动态设置消息，isSd 0：本地图片，1：网络图片；ishistory为true时添加在开头 */
	private void getChatView(int isSd, ClassMsgsHd classMsgs,Boolean ishistory) {
		// The id and uid getters below are called without using their results; the layout choice
		// depends only on source_type and type.
		String ctm = classMsgs.getCtm();
		classMsgs.getId();
		String photo = classMsgs.getPhoto();
		String type = classMsgs.getType();
		String uname = classMsgs.getUname();
		classMsgs.getUid();
		String msgTitle = classMsgs.getMsgTitle();
		final String qid = classMsgs.getQid();
		String source_type = classMsgs.getSource_type();
		ArrayList<HashMap<String, String>> list_msg = classMsgs.getList_msg();
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 添加信息布局
		RelativeLayout newView = (RelativeLayout) inflater.inflate(R.layout.chat_list_item, null);
		// 聊天布局
		RelativeLayout chat_other_layout = (RelativeLayout) newView.findViewById(R.id.chat_other_layout);
		RelativeLayout chat_my_layout = (RelativeLayout) newView.findViewById(R.id.chat_my_layout);
		// 问题布局
		RelativeLayout question_other_layout = (RelativeLayout) newView.findViewById(R.id.question_other_layout);
		RelativeLayout question_my_layout = (RelativeLayout) newView.findViewById(R.id.question_my_layout);
		// 别人发送的聊天消息
		ImageView other_head_img = (ImageView) newView.findViewById(R.id.other_head_img);
		TextView other_name_text = (TextView) newView.findViewById(R.id.other_name_text);
		TextView chat_time_text = (TextView) newView.findViewById(R.id.chat_time_text);
		LinearLayout other_content_layout = (LinearLayout) newView.findViewById(R.id.other_content_layout);
		// 自己发送的聊天消息
		LinearLayout my_content_layout = (LinearLayout) newView.findViewById(R.id.my_content_layout);
		ImageView my_head_img = (ImageView) newView.findViewById(R.id.my_head_img);
		TextView my_name_text = (TextView) newView.findViewById(R.id.my_name_text);
		TextView chat_my_time_text = (TextView) newView.findViewById(R.id.chat_my_time_text);
		// 别人发送的问题
		ImageView question_head_img = (ImageView) newView.findViewById(R.id.question_head_img);
		TextView question_name_text = (TextView) newView.findViewById(R.id.question_name_text);
		TextView question_title = (TextView) newView.findViewById(R.id.question_title);
		TextView question_time_text = (TextView) newView.findViewById(R.id.question_time_text);
		// 自己发送的问题
		ImageView question_my_head_img = (ImageView) newView.findViewById(R.id.question_my_head_img);
		TextView question_my_name_text = (TextView) newView.findViewById(R.id.question_my_name_text);
		TextView question_my_title = (TextView) newView.findViewById(R.id.question_my_title);
		TextView question_my_time_text = (TextView) newView.findViewById(R.id.question_my_time_text);
		// Each row layout contains all four variants: other chat, my chat, other question and my
		// question. The matching one is made visible and the rest are hidden; an unknown type
		// hides all four, which leaves an empty row.
		if (source_type.equals("1")) {
			if (type.equals("0")) {
				chat_other_layout.setVisibility(View.VISIBLE);
				chat_my_layout.setVisibility(View.GONE);
				question_other_layout.setVisibility(View.GONE);
				question_my_layout.setVisibility(View.GONE);
				imageLoader.displayImage(photo, other_head_img, options);
				other_name_text.setText(uname);
				chat_time_text.setText(ctm);
				// 解析ArrayList
				for (int j = 0; j < list_msg.size(); j++) {
					HashMap<String, String> hashMap = list_msg.get(j);
					String string_type = hashMap.get("type_msg");
					if (string_type.equals("text")) {
						// Content is rendered through Html.fromHtml, which ignores raw newlines,
						// so each newline is converted to a br tag first.
						addTextView(other_content_layout, hashMap.get("content").trim().replace("\n", "<br/>"), inflater);
					} else if (string_type.equals("img")) {
						String content = hashMap.get("content");
						addImagView(isSd, other_content_layout, content, inflater);
					}
				}
			} else if (type.equals("1")) {
				question_other_layout.setVisibility(View.VISIBLE);
				chat_other_layout.setVisibility(View.GONE);
				chat_my_layout.setVisibility(View.GONE);
				question_my_layout.setVisibility(View.GONE);
				imageLoader.displayImage(photo, question_head_img, options);
				question_name_text.setText(uname);
				question_title.setText(msgTitle);
				question_time_text.setText(ctm);
			} else {
				chat_other_layout.setVisibility(View.GONE);
				chat_my_layout.setVisibility(View.GONE);
				question_other_layout.setVisibility(View.GONE);
				question_my_layout.setVisibility(View.GONE);
			}

		} else if (source_type.equals("0")) {
			if (type.equals("0")) {
				chat_other_layout.setVisibility(View.GONE);
				chat_my_layout.setVisibility(View.VISIBLE);
				question_other_layout.setVisibility(View.GONE);
				question_my_layout.setVisibility(View.GONE);
				imageLoader.displayImage(photo, my_head_img, options);
				my_name_text.setText(uname);
				chat_my_time_text.setText(ctm);
				// 解析ArrayList
				for (int k = 0; k < list_msg.size(); k++) {
					HashMap<String, String> hashMap = list_msg.get(k);
					String string_type = hashMap.get("type_msg");
					if (string_type.equals("text")) {
						addTextView(my_content_layout, hashMap.get("content").trim().replace("\n", "<br/>"), inflater);
					} else if (string_type.equals("img")) {
						String content = hashMap.get("content");
						addImagView(isSd, my_content_layout, content, inflater);
					}
				}
			} else if (type.equals("1")) {
				chat_other_layout.setVisibility(View.GONE);
				chat_my_layout.setVisibility(View.GONE);
				question_other_layout.setVisibility(View.GONE);
				question_my_layout.setVisibility(View.VISIBLE);
				imageLoader.displayImage(photo, question_my_head_img, options);
				question_my_name_text.setText(uname);
				question_my_title.setText(msgTitle);
				question_my_time_text.setText(ctm);
			} else {
				chat_other_layout.setVisibility(View.GONE);
				chat_my_layout.setVisibility(View.GONE);
				question_other_layout.setVisibility(View.GONE);
				question_my_layout.setVisibility(View.GONE);
			}
		}
		// 别人发送的问题
		question_other_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Class_Interaction_Activity.this, QuestionDetaiActivity.class);
				intent.putExtra("id", qid);
				startActivity(intent);
			}
		});
		// 自己发送的问题
		question_my_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Class_Interaction_Activity.this, QuestionDetaiActivity.class);
				intent.putExtra("id", qid);
				startActivity(intent);
			}
		});

		newView.setLayoutParams(params);
	    // History rows go in at index 1 so they appear above the existing rows. New and sent
	    // messages are appended at the end.
	    if(ishistory){
	    	chat_scrollview.addChild(newView,1);
	    }else{
	    	chat_scrollview.addChild(newView);
	    }
	}

	/** 文本信息 */
	@SuppressLint("ClickableViewAccessibility")
	private void addTextView(LinearLayout myLayout, String texturl, LayoutInflater inflater) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.add_textview, null);
		final TextView textView = (TextView) v.findViewById(R.id.add_text);
		textView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyText(textView);
				return true;
			}
		});
		v.setLayoutParams(params);
		// Loads each inline HTML image synchronously from its URL and sizes it to a 24-dip square.
		// When the load throws, the getter returns null.
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				try {
					URL url = new URL(source);
					drawable = Drawable.createFromStream(url.openStream(), "");
				} catch (Exception e) {
					return drawable;
				}
				drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.woying_24_dip),(int) getResources().getDimension(R.dimen.woying_24_dip));
				return drawable;
			}
		};
		textView.setText(Html.fromHtml(texturl, imgGetter, null));
		myLayout.addView(v);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		// 将textview中的url取出来
		CharSequence text = textView.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(style);
		}
	}

	// 长按复制文本
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void copyText(TextView textView) {
		// The Constants flag chooses between the content clipboard service and the older text-only
		// clipboard service; both copy the visible text without its markup.
		if (Constants.API_LEVEL_11) {
			// 得到剪贴板管理器
			ClipboardManager mMnamager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// 将文本内容放到系统剪贴板里。
			ClipData newPlainText = ClipData.newPlainText("copy_text", textView.getText().toString());
			mMnamager.setPrimaryClip(newPlainText);
			Toast.makeText(getApplicationContext(), "已将文本复制到剪切板", Toast.LENGTH_SHORT).show();
		} else {
		    android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		    cmb.setText(textView.getText().toString());
		    Toast.makeText(getApplicationContext(), "已将文本复制到剪切板", Toast.LENGTH_SHORT).show();
		}
		
	}

	/** 图片信息 */
	private void addImagView(int isSd, LinearLayout myLayout, String texturl, LayoutInflater inflater) {
		Document doc = Jsoup.parse(texturl);
		// Content arrives as an img tag; when no img element is present, the extracted source is
		// an empty string.
		String imageUrl = doc.getElementsByTag("img").attr("src");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(
				R.dimen.woying_80_dip), (int) getResources().getDimension(R.dimen.woying_80_dip));
		RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.add_imageview, null);
		// 加载进度条
		final ProgressBar add_progressBar = (ProgressBar) v.findViewById(R.id.add_progressBar);
		// 加载图片
		ImageView add_imgview = (ImageView) v.findViewById(R.id.add_imgview);
		add_imgview.setImageResource(R.drawable.default_question_clalss);
		v.setLayoutParams(params);
		// 本地sd图片、网络请求
		if (isSd == 0) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true)
					.bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();
			ImageLoader imageLoaderSd = ImageLoader.getInstance();
			imageLoaderSd.displayImage("file://" + imageUrl, add_imgview, options);
			add_imgview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Class_Interaction_Activity.this, ViewPagePicsActivity.class);
					intent.putStringArrayListExtra("sd_urls", (ArrayList<String>) Bimp.drr);
					intent.putExtra("isShowDel", "1");
					startActivity(intent);
				}
			});
		} else {
			if (Constants.API_LEVEL_11) {
				// The download requests a ".w170.jpg" variant of the server image. For example,
				// "a.png" becomes "a.png.w170.jpg", while the plain URL is kept for the full-size
				// viewer. The Constants executor is used where API_LEVEL_11 allows it.
				new DownLoadImage(add_imgview, add_progressBar, imageUrl).executeOnExecutor(Constants.exec, imageUrl
		                                                                                            + ".w170" + ".jpg");
			} else {
				new DownLoadImage(add_imgview, add_progressBar, imageUrl)
		                    .execute(imageUrl + ".w170" + ".jpg");
			}
		}
		myLayout.addView(v);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 百度统计
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isCon = false;
		// Only the first back key event is handled, not repeats: pending Volley work is cancelled,
		// the queue is stopped, and result code 2 with the class id is returned. Every other key
		// returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			mQueue.cancelAll(Class_Interaction_Activity.this);
			mQueue.stop();
			setResult(2);
			Intent intent = new Intent();
			intent.putExtra("back_class_id", id);
			setResult(2, intent);
			finish();
			isCon = true;
		}
		return isCon;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		mQueue.cancelAll(Class_Interaction_Activity.this);
		mQueue.stop();
		 // 图片获取
		Bimp.max = 0;
		Bimp.drr.clear();
		Bimp.bmp.clear();
		unregisterReceiver(receiver);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		//释放内存
		if (bitmaps.size() > 0) {
			for (int i = 0; i < bitmaps.size(); i++) {
				Bitmap bitmap = bitmaps.get(i);
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		super.onDestroy();
	}

	/**
	 * Feeds the photo grid from Bimp.bmp and adds one trailing add-button cell. It also runs the
	 * background decoding that fills Bimp.bmp from Bimp.drr.
	 */
	class ImageBucketAdapter extends BaseAdapter {

		/**
		 * Created on the main thread together with the adapter in onCreate, so a what=1 message
		 * sent from the decoding thread refreshes the grid on the UI thread.
		 */
		Handler handler = new Handler() { // handle为处理返回的msg
          // 自定义消息类型
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) { 
				case 1:
					adapter2.notifyDataSetChanged(); // 通知gridview更新列表
					break;
				}
				super.handleMessage(msg);
			}
		};

		public void update_img() { // 加载待发送的图片
			loading_img();
		}

		public int getCount() { 
			// The extra cell is the add button, so an empty selection still shows one cell.
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int position) { 
			return null;
		}

		public long getItemId(int position) { 
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) { 
			if (convertView == null) {
				convertView = LayoutInflater.from(Class_Interaction_Activity.this).inflate(R.layout.item_grid_img, null);
			}
			ImageView item_grida_image;
			item_grida_image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			// The position equal to the bitmap count is the trailing add cell and shows the
			// add-picture icon.
			if (position == Bimp.bmp.size()) { // 如果是最后一个，那么就应该是“加号”
				item_grida_image.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_addpic_unfocused));
			} else {
				item_grida_image.setImageBitmap(Bimp.bmp.get(position)); // 如果不是最后一个，那么就把相应position上的图片显示出来
			}
			return convertView;
		}

		/**
		 * Bimp.max is the index of the next path in Bimp.drr still to decode. Each call therefore
		 * processes only paths added since the last call. If drr holds two paths and max is 1,
		 * index 1 is decoded, max becomes 2, and the loop sends a final refresh and exits.
		 */
		public void loading_img() {
			// 开启线程，避免阻塞主线程的执行
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.drr.size()) { // 全部加载完后，退出循环
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								String path = Bimp.drr.get(Bimp.max); // 查找到要去请求访问的路径，在drr中
								// The cursor is advanced before decoding, so an empty path or an
								// IOException skips that entry and the loop never retries it.
								Bimp.max += 1;
								if (!TextUtils.isEmpty(path)) {
									// 得到位图
									Bitmap bm = Bimp.revitionImageSize(path);
									Bimp.bmp.add(bm);
									String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
									// 保存到Sd卡中
									SdcardUtils.saveBitmap(bm, "" + newStr);
									Bimp.thumbnail_drr.add(Constants.POST_PHOTO + newStr + ".JPEG");
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		}
	}


	/**
	 * A full-screen popup anchored at the bottom offers camera, gallery or cancel. Each button
	 * dismisses it after starting its action.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			super(mContext);

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// A background drawable is set because PopupWindow needs one for outside touches and
			// the back key to dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			// 拍照	
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			// 从相册中获取
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActionPickCrop();
					dismiss();
				}

			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}
	
	/**
	 * Accepts lists of pushed messages under the "lists" extra and renders those whose id matches
	 * this class.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("c.intent.action.CLASS_NEW_MSG_C")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					ArrayList<ClassMsgsHd> arrayList_msg = (ArrayList<ClassMsgsHd>) bundle.getSerializable("lists");
					if(arrayList_msg != null && arrayList_msg.size() != 0){
						for(int i = 0; i < arrayList_msg.size();i++){
							ClassMsgsHd classMsgs = arrayList_msg.get(i);
							String classid = classMsgs.getId();
							if(classid.equals(id)){
								// Before the initial load has filled arrayList, a matching message
								// is recorded and rendered whatever its sender. Afterwards,
								// messages from the current user are skipped, because PostChat has
								// already rendered them locally.
								if(arrayList.size() == 0 ){
									arrayList.add(classMsgs);
									//解析ArrayList 
									getChatView(1, classMsgs,false);
								}else{
									if(!String.valueOf(pu.getUid()).equals(classMsgs.getUid())){
										getChatView(1, classMsgs,false);
										handler = new Handler();
										handler.postDelayed(runnable, 0);
									}
								}	
							}
						}
					}
				}
			}
		}
	}
	
	// 拍照
	public void photo() {
		// Writes the photo to a timestamp-named file under Constants.POST_ORIGINAL_PHOTO. The path
		// is kept in the field for onActivityResult, under request code 0.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断sd卡是否存在
			File dir = new File(Constants.POST_ORIGINAL_PHOTO);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
			path = file.getPath();// path  返回当前文件路径
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			// The capture activity is started only if some app can handle the intent; otherwise a
			// camera-error toast is shown.
			boolean intentAvailable = pu.isIntentAvailable(this, openCameraIntent);
			if (intentAvailable) {
				startActivityForResult(openCameraIntent, 0);
			} else {
				Toast.makeText(getApplicationContext(), "检测您的android相机出现问题。", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(Class_Interaction_Activity.this, "没有检测到SdCard卡", Toast.LENGTH_LONG).show();
		}

	}

	// 从相册中获取
	private void startActionPickCrop() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断sd卡是否存在
			File dir = new File(Constants.POST_ORIGINAL_PHOTO);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
			// Like photo(), this picks a timestamp-named output file, but it asks the gallery
			// picker to crop into that file and to return no inline data, under request code 1.
			path = file.getPath();// path 返回当前文件路径
			Uri imageUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("crop", "true");
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(Class_Interaction_Activity.this, "没有检测到SdCard卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:// 拍照	
			// resultCode is not consulted: the path is added only when the target file now exists
			// and fewer than three photos are selected. update_img then decodes any new entries.
			if (Bimp.drr.size() < 3) {
				if (!TextUtils.isEmpty(path)) {
					File file = new File(path);
					if (file.exists()) {
						Bimp.drr.add(path);
					}
				}
			}
			adapter2.update_img();
			break;
		case 1:// 从相册中获取图片
			if (Bimp.drr.size() < 3) {
				if (!TextUtils.isEmpty(path)) {
					File file = new File(path);
					if (file.exists()) {
						Bimp.drr.add(path);
					}
				}
			}
			adapter2.update_img();
			break;
		// Returning from the preview only refreshes the grid, because Bimp.bmp is shared with the
		// preview screen.
		case 2:// 预览完返回
			adapter2.notifyDataSetChanged();
			break;
		}
	}

	// 动态加载改变
	private class DownLoadImage extends AsyncTask<String, Integer, Boolean> {
		private String imageUrl;
		private ImageView imageView;
		private ProgressBar progressBar;
		private Bitmap tmpBitmap = null;

		public DownLoadImage(ImageView imageView, ProgressBar progressBar, String imageUrl) {
			this.imageView = imageView;
			this.progressBar = progressBar;
			this.imageUrl = imageUrl;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Publishing progress 1 makes onProgressUpdate show the progress bar on the UI thread
			// before the download starts.
			publishProgress(1);
			boolean flag = false;
			try {
				URL url = new URL(params[0]);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				tmpBitmap = BitmapFactory.decodeStream(input);
				// The flag is true even when decodeStream returns null; onPostExecute checks the
				// bitmap separately and shows the failure image in that case.
				flag = true;
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Once the activity is finishing, the result is dropped and no view is touched.
			if (!isFinishing()) {
				progressBar.setVisibility(View.GONE);
				if (result) {
					if (tmpBitmap != null) {
						imageView.setImageBitmap(tmpBitmap);
						// The bitmap is tracked so that onDestroy can recycle it.
						bitmaps.add(tmpBitmap);
						imageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Class_Interaction_Activity.this, Show_Image_Activity.class);
								intent.putExtra("imgurl",imageUrl);
								startActivity(intent);
							}
						});
					} else {
						imageView.setImageResource(R.drawable.load_failure_big);
					}
				} else {
					imageView.setImageResource(R.drawable.load_failure_big);
				}
				super.onPostExecute(result);
			}
		}
	}
	
	// 链接跳转
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			// The URL is matched with contains, so any URL containing "tel:" opens the dialer and
			// any containing "mailto:" opens an email chooser. The whole URL string, prefix
			// included, is passed as the address, and everything else opens in the in-app link
			// activity.
			if (mUrl.contains("tel:")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse(mUrl));
				startActivity(intent);
			} else if (mUrl.contains("mailto:")) {
				String[] email = { mUrl };
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL, email);
				intent.putExtra(Intent.EXTRA_SUBJECT, "");
				intent.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
			} else {
				Intent intent = new Intent(Class_Interaction_Activity.this, TextView_Link_Activity.class);
				intent.putExtra("web_url", mUrl);
				intent.putExtra("title", "");
				startActivity(intent);
			}
		}
	}
}
