/*
 * Shows and edits the signed-in user's profile: avatar, nickname, mobile, email, sex, signature
 * and QQ. onCreate fills the views from values cached in PublicUtils, and then, when a login
 * marker is present and the network is up, User_Info_AsyncTask fetches the server copy, refreshes
 * the views and writes it back to the cache. The avatar dialog starts a gallery crop or a camera
 * capture, and both write to one fixed file under FILE_SAVEPATH that onActivityResult keeps in
 * jpegFile. Tapping confirm first posts the avatar through setUserFace, and only once that request
 * ends does Save_AsyncTask post the text fields, so goldNum is already set when the save result
 * adds it to qqGoldNum.
 */
package com.coder.wyzc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class User_Info_Activity extends Activity {

	/** 返回 */
	private Button back_title_button;
	/** 确定 */
	private Button tv_setting_save_userinfo_title;
	/** 头像 */
	private ImageView iv_setting_user_photo;
	/** 用户头像 */
	private RelativeLayout setting_user_photo_layout;
	/** 用户昵称 */
	private TextView et_setting_user_nickname_content;
	/** 手机号码 */
	private TextView iv_setting_mobile_arrow;
	/** 邮箱 */
	private TextView iv_setting_username_arrow;
	/** 男 */
	private RadioButton rb_setting_sex_male;
	/** 女 */
	private RadioButton rb_setting_sex_female;
	/** 签名 */
	private EditText iv_setting_signature;
	/** QQ */
	private EditText iv_setting_qq;
	/** 修改手机号码 */
	private RelativeLayout setting_mobile_layout;
	/** 修改邮箱 */
	private RelativeLayout setting_middle_second_suggest_layout;
	/** 性别 */
	private RadioGroup rg_setting_sex_title;
	/** 性别 0是男，1是女 */
	private String sex;
	/**
	 * Holds the area_id/title/pid maps from the last successful profile fetch;
	 * User_Info_AsyncTask.onPostExecute replaces the whole list.
	 */
	private ArrayList<HashMap<String, String>> arrayList_all;
	/**
	 * Loading dialog shown when confirm is tapped; Save_AsyncTask.onPostExecute or onDestroy
	 * dismisses it.
	 */
	private Dialog dialog;
	/**
	 * Loading dialog for the initial profile fetch, created from onProgressUpdate(1) of
	 * User_Info_AsyncTask.
	 */
	private Dialog infodialog;
	private PublicUtils pu;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Stays null until onActivityResult sees a successful pick or capture and finds the head file
	 * on disk; setUserFace then receives it as both original and big.
	 */
	private File jpegFile;
	/**
	 * Coins reported by a successful avatar upload and read by Save_AsyncTask.onPostExecute;
	 * nothing in this class resets it to zero.
	 */
	private int goldNum;
	/**
	 * Coins reported by a successful profile save; like goldNum, it keeps its last value between
	 * saves.
	 */
	private int qqGoldNum;

	/** 保存存储头像的路径 */
	private static final String FILE_SAVEPATH = Constants.HEAD_PIC_URL;

	/** 设置头像对话框里的选项名称 */
	private String[] items = { "从手机相册选择", "拍一张" };

	/**
	 * Builds the image options before any displayImage call and binds every view before cached
	 * values are written into them. The sex listener is attached only after the cached sex is
	 * applied, so that initial setChecked call does not pass through it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		// Uses note_def_head for the loading, empty-URI and failed states, rounds corners by 10
		// px, and decodes as RGB_565 (2 bytes per pixel instead of 4) after integer-factor
		// downsampling.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.note_def_head)
				// resource or drawable
				.showImageForEmptyUri(R.drawable.note_def_head)
				// resource or drawable
				.showImageOnFail(R.drawable.note_def_head)
				// resource or drawable
				.displayer(new RoundedBitmapDisplayer(10))
				.cacheInMemory(true)// cache in memory
				.cacheOnDisk(true)// cache on SD Card
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)// bitmap to decode
				.build();
		imageLoader = ImageLoader.getInstance();
		arrayList_all = new ArrayList<HashMap<String, String>>();
		back_title_button = (Button) findViewById(R.id.back_title_button);
		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 1 tells the caller this screen was left with back; onKeyDown returns
				// the same code.
				User_Info_Activity.this.setResult(1);
				User_Info_Activity.this.finish();
			}
		});
		iv_setting_user_photo = (ImageView) findViewById(R.id.iv_setting_user_photo);
		setting_user_photo_layout = (RelativeLayout) findViewById(R.id.setting_user_photo_layout);
		setting_user_photo_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		et_setting_user_nickname_content = (TextView) findViewById(R.id.et_setting_user_nickname_content);
		iv_setting_mobile_arrow = (TextView) findViewById(R.id.iv_setting_mobile_arrow);
		iv_setting_username_arrow = (TextView) findViewById(R.id.iv_setting_username_arrow);
		rg_setting_sex_title = (RadioGroup) findViewById(R.id.rg_setting_sex_title);
		rb_setting_sex_male = (RadioButton) findViewById(R.id.rb_setting_sex_male);
		rb_setting_sex_female = (RadioButton) findViewById(R.id.rb_setting_sex_female);
		iv_setting_signature = (EditText) findViewById(R.id.iv_setting_signature);
		iv_setting_qq = (EditText) findViewById(R.id.iv_setting_qq);
		tv_setting_save_userinfo_title = (Button) findViewById(R.id.tv_setting_save_userinfo_title);
		setting_mobile_layout = (RelativeLayout) findViewById(R.id.setting_mobile_layout);
		setting_middle_second_suggest_layout = (RelativeLayout) findViewById(R.id.setting_middle_second_suggest_layout);
		// 修改手机号码
		setting_mobile_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(User_Info_Activity.this,
						ChangePhoneNumberActivity.class);
				// The phone and email screens share request code 2; onActivityResult refreshes
				// both texts from the cache when either one returns result code 2.
				startActivityForResult(intent, 2);
			}
		});
		// 修改邮箱
		setting_middle_second_suggest_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(User_Info_Activity.this,
						ChangeEmailActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		// 点击确定
		tv_setting_save_userinfo_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the signature is screened for emoji; a rejected tap shows a toast and sends
				// no request.
				if (TextUitl.containsEmoji(iv_setting_signature.getText()
						.toString().trim().toString())) {
					Toast.makeText(User_Info_Activity.this, "不支持输入Emoji表情符号",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					dialog = MyPublicDialog.createLoadingDialog(
							User_Info_Activity.this, "加载中...");
					dialog.show();
					// With no new avatar picked, jpegFile is still null and goes into both file
					// parameters.
					setUserFace(jpegFile, jpegFile);
				}

			}
		});
		// 开始加载数据
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
		imageLoader.displayImage(pu.getUface(), iv_setting_user_photo,
				options);
		iv_setting_mobile_arrow.setText(pu.getMobile());
		et_setting_user_nickname_content.setText(pu.getUname());
		iv_setting_username_arrow.setText(pu.getEmail());
		iv_setting_signature.setText(pu.getMotto());
		iv_setting_qq.setText(pu.getUQQ());
		// "0" checks male and "1" checks female; any other value, or an empty one, leaves both
		// buttons unchecked.
		String userSex = pu.getSex();
		if (!TextUtils.isEmpty(userSex)) {
			if (userSex.equals("0")) {
				rb_setting_sex_male.setChecked(true);
			} else if (userSex.equals("1")) {
				rb_setting_sex_female.setChecked(true);
			}
		}
		rg_setting_sex_title
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						// Reads the group's current checked id rather than checkedId; anything
						// other than the two buttons, such as -1 after clearCheck, maps to "0".
						// Save_AsyncTask reads the female button directly, not this field.
						switch (group.getCheckedRadioButtonId()) {

						case R.id.rb_setting_sex_male: {
							sex = "0";
							break;
						}
						case R.id.rb_setting_sex_female: {
							sex = "1";
							break;
						}
						default: {
							sex = "0";
							break;
						}

						}

					}
				});
		// The fetch runs only with a non-empty login marker and a network; on API 11 and up it
		// goes to Constants.exec instead of the default executor.
		if (!TextUtils.isEmpty(pu.getIsLogin())
				&& NetworkUtil.isNetworkAvailable(this)) {
			if (Constants.API_LEVEL_11) {
				new User_Info_AsyncTask().executeOnExecutor(Constants.exec);
			} else {
				new User_Info_AsyncTask()
						.execute();
			}
		}
	}

	/**
	 * Sends a multipart POST with the avatar files and credentials. When the reply has code 1000
	 * and data, it stores the new face URL with a seconds timestamp. Save_AsyncTask runs after
	 * both success and failure, so the text fields are saved whatever happens to the avatar.
	 */
	public void setUserFace(File original, File big) {
		RequestParams params = new RequestParams();
		// RequestParams.put with a File throws FileNotFoundException for a missing file; the
		// exception is logged, and the request still goes out with the parameters added before it.
		try {
			if (original != null && big != null) {
				params.put("original", original);
				params.put("big", big);
			} else {
				params.put("original", original);
				params.put("big", big);
			}
			params.put("mid", pu.getUid() + "");
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
			params.put("deviceId", pu.getImeiNum());

		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtil.post("http://www.learnhub.example/index.php"
				+ "?a=game&m=Mobile4&m3u8=1&courseType=c&c=setUserFace",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String jsonStr) {
						super.onSuccess(jsonStr);
						try {
							// The reply is decoded before JSON parsing; a decode or parse
							// exception falls into the outer catch, and the save still starts.
							String jsonStr_deco = Decrypt_Utils.decode(
									"w2y0z1cx", jsonStr);
							Log.v("UserInfo", "我上传头像返回"
									+ jsonStr_deco.toString().trim());

							JSONObject json = new JSONObject(jsonStr_deco);
							// The message is read and discarded, but a missing msg key throws, so
							// such a reply skips the avatar update.
							json.getString("msg");
							int code = json.getInt("code");
							if (code == 1000) {
								// 获取成功
								if (json.has("data")) {
									String dataStr = json.getString("data");
									if (!TextUtils.isEmpty(dataStr)) {
										JSONObject dataObject = new JSONObject(
												dataStr);
										String uface = dataObject
												.getString("middle");
										// goldNum is read before setUface, so a reply without
										// goldNum throws first and leaves the cached face URL
										// unchanged.
										goldNum = dataObject.getInt("goldNum");
										// 时间戳
										SimpleDateFormat sDateFormat = new SimpleDateFormat(
												"yyyy/MM/dd HH:mm:ss");
										// The time is formatted to whole seconds and then parsed
										// back, so the milliseconds drop out; for example,
										// 1000000.750 s becomes 1000000.
										String date = sDateFormat
												.format(new java.util.Date());
										try {
											SimpleDateFormat sdf = new SimpleDateFormat(
													"yyyy/MM/dd HH:mm:ss");
											Date date_time = sdf.parse(date);
											long timeStamp = date_time
													.getTime() / 1000;

											// The changing query string gives each upload a new
											// URL, so the image loader does not serve an older
											// cached bitmap for the same path.
											pu.setUface("http://www.learnhub.example/"
													+ uface + "?" + timeStamp);
										} catch (ParseException e) {
											e.printStackTrace();
										}

									}
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						// Called on the response callback, so the profile save always follows the
						// avatar attempt and runs on AsyncTask's default executor.
						new Save_AsyncTask().execute("");
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						new Save_AsyncTask().execute("");
					}

				});
	}

	/**
	 * External storage must be mounted and FILE_SAVEPATH must exist before either source can write
	 * user_head.jpg; otherwise a toast is shown and neither picker starts.
	 */
	private void showDialog() {

		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							File savedir = new File(FILE_SAVEPATH);
							if (!savedir.exists()) {
								savedir.mkdirs();
							}
						} else {
							PublicUtils.showToast(getApplicationContext(),
									"无法保存上传的头像，请检查SD卡是否存在", 0);
							return;
						}
						// Index 0 is the gallery entry and index 1 is the camera entry, matching
						// the order of items.
						if (item == 0) {
							startActionPickCrop();// 图库选取图片
						} else if (item == 1) {
							startActionCamera();// 拍一张
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 拍照获取图片
	 */
	private void startActionCamera() {
		// The camera writes straight to user_head.jpg under request code 1; when
		// pu.isIntentAvailable returns false, a toast is shown instead of starting it.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(FILE_SAVEPATH, "user_head.jpg")));
		boolean result = pu.isIntentAvailable(this, intent);
		if (result) {
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(getApplicationContext(), "检测到您的android相机出现问题。",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从相册中去获取
	 */
	private void startActionPickCrop() {
		/********************* 选取并裁剪头像 ********************/
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		// The crop extras ask a crop-capable picker to write a JPEG into the same user_head.jpg;
		// with return-data false, no bitmap travels in the result intent. Request code 0.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output",
				Uri.fromFile(new File(FILE_SAVEPATH, "user_head.jpg")));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 返回格式

		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, 0);
	}

	/**
	 * Crops the camera image back into the same file and reuses request code 0, so the finished
	 * crop goes through the gallery branch of onActivityResult.
	 */
	public void startPhotoCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("output",
				Uri.fromFile(new File(FILE_SAVEPATH, "user_head.jpg")));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 返回格式

		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 0);
	}

	/**
	 * Both avatar sources share one file, and a result counts only with RESULT_OK, request code 0
	 * or 1, and that file present.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		File headFile = new File(FILE_SAVEPATH, "user_head.jpg");
		if (resultCode == RESULT_OK && (requestCode == 0 || requestCode == 1)
				&& headFile.exists()) {
			jpegFile = headFile;
			// After a camera capture, the crop starts and the uncropped image shows as a preview;
			// if the crop is cancelled, jpegFile still points to the camera image.
			if (requestCode == 1) {
				startPhotoCrop(Uri.fromFile(jpegFile)); // 直接把图片的路径传递给修剪图片的方法
				imageLoader.clearDiscCache();
				imageLoader.clearMemoryCache();
				// The file name never changes, so both caches are cleared first; otherwise the
				// loader could show the bitmap cached from an earlier pick.
				imageLoader.displayImage("file://"
						+ Uri.fromFile(jpegFile).getPath(),
						iv_setting_user_photo, options);
			}
			if (requestCode == 0) {
				imageLoader.clearDiscCache();
				imageLoader.clearMemoryCache();
				imageLoader.displayImage("file://"
						+ Uri.fromFile(jpegFile).getPath(),
						iv_setting_user_photo, options);

			}
		}
		// Both child screens return result code 2 after a change, and the new values come from the
		// PublicUtils cache, not from the intent.
		if (requestCode == 2 && resultCode == 2) {
			iv_setting_mobile_arrow.setText(pu.getMobile());
			iv_setting_username_arrow.setText(pu.getEmail());
		}

		if (requestCode == 2 && resultCode == 2) {

			iv_setting_mobile_arrow.setText(pu.getMobile());
			iv_setting_username_arrow.setText(pu.getEmail());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back without key repeat finishes with result 1 and consumes the key; every other key,
		// and a repeated back, returns false without calling super.
		boolean isTrue = true;

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			User_Info_Activity.this.setResult(1);
			finish();
		} else {
			isTrue = false;

		}

		return isTrue;
	}

	/* 提交修改后的个人信息 */
	private class Save_AsyncTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * String表示传递的参数类型，Interger表示表示在onProgressUpdate()中使用的参数类型
		 * Boolean表示返回值的类型，与doInBackground()返回值类型相对应
		 * */

		@Override
		protected Boolean doInBackground(String... arg0) {
			// 需要执行耗时操作方法
			boolean flag = false;
			// 显示，需要调用publishProgress()方法
			publishProgress(1);

			try {

				// Sends sex as "1" when the female button is checked and "0" otherwise, the QQ
				// number trimmed and the signature as typed; the empty strings fill the unused
				// profile parameters.
				CCM_File_down_up ccm_file_down_up = new CCM_File_down_up();
				final String jsonStrDes = ccm_file_down_up
						.read_Json_Post_UserInfo(
								"http://www.learnhub.example/index.php"
										+ "?a=game&m=Mobile4&m3u8=1&courseType=c",
								"setUserInfo", String.valueOf(pu.getUid()),
								rb_setting_sex_female.isChecked() ? "1" : "0",
								iv_setting_qq.getText().toString().trim(),
								"", iv_setting_signature.getText()
										.toString(),
								"", "", "", "", "", pu.getOauth_token(),
								pu.getOauth_token_secret(), pu.getImeiNum());
				// An empty reply skips parsing and the task returns false, which leads to the
				// failure toast.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					Log.v("UserInfo", "获取修改个人信息:" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					jsonO.getString("msg");
					// Success needs code "1000" and a data object with qqGoldNum; a "1000" reply
					// without data still returns false.
					if (code.equals("1000")) {
						// 修改成功
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONObject dataObject = new JSONObject(jsonDec);
							qqGoldNum = dataObject.getInt("qqGoldNum");
							flag = true;
						}

					} else {
						flag = false;
					}

				}

			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}

			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// 在调用publishProgress()时触发执行
			super.onProgressUpdate(values);
			// Progress updates have no visible effect in this task.
			values[0].intValue();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Nothing is touched once the activity is finishing, because its dialog and toasts
			// would belong to a closing window.
			if (User_Info_Activity.this.isFinishing() == false) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result) {
					// Only non-zero rewards are added to the cached total. For example, goldNum 5
					// and qqGoldNum 0 adds 5; 5 and 3 adds 8 and reports 8; both 0 adds nothing
					// and shows only the success toast.
					if (goldNum != 0 && qqGoldNum == 0) {
						int goldNmber = pu.getGoldNmber();
						pu.setGoldNumber(goldNum + goldNmber);
						Toast.makeText(User_Info_Activity.this,
								"恭喜您获得" + goldNum + "枚金币", Toast.LENGTH_LONG)
								.show();
					} else if (qqGoldNum != 0 && goldNum == 0) {
						int goldNmber = pu.getGoldNmber();
						pu.setGoldNumber(qqGoldNum + goldNmber);
						Toast.makeText(User_Info_Activity.this,
								"恭喜您获得" + qqGoldNum + "枚金币", Toast.LENGTH_LONG)
								.show();
					} else if (qqGoldNum != 0 && goldNum != 0) {
						int goldNmber = pu.getGoldNmber();
						pu.setGoldNumber(qqGoldNum + goldNmber + goldNum);
						int allGoldNum = qqGoldNum + goldNum;
						Toast.makeText(User_Info_Activity.this,
								"恭喜您获得" + allGoldNum + "枚金币", Toast.LENGTH_LONG)
								.show();
					}
					Toast toast_success = Toast.makeText(
							User_Info_Activity.this.getApplicationContext(),
							"修改成功", Toast.LENGTH_SHORT);
					toast_success.show();

				} else {
					Toast toast_error = Toast.makeText(
							User_Info_Activity.this.getApplicationContext(),
							"修改失败", Toast.LENGTH_LONG);
					toast_error.show();
				}
			}

		}
	}

	/** 获取个人信息的异步任务 */
	private class User_Info_AsyncTask extends
			AsyncTask<String, Integer, Boolean> {

		/**
		 * Hold the parsed profile between doInBackground and onPostExecute; sex starts as an empty
		 * string so onPostExecute can call equals on it.
		 */
		private String uname;
		private String mobile = "";
		private String userface = "";
		private String email;
		private String sex = "";
		private String motto = "";
		private String qq = "";
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

		@Override
		protected Boolean doInBackground(String... arg0) {
			// 需要执行耗时操作方法
			boolean flag = false;
			// 显示，需要调用publishProgress()方法
			publishProgress(1);
			try {
				CCM_File_down_up ccm_file_down_up = new CCM_File_down_up();
				final String jsonStrDes = ccm_file_down_up
						.read_Json_NoThread("https://www.learnhub.example/index.php"
								+ "?a=game&m=Mobile4&m3u8=1&courseType=c&c=getUserInfo&mid="

								+ String.valueOf(pu.getUid())
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+ "&deviceId="
								+ pu.getImeiNum());
				// An empty reply leaves flag false, and the views keep their cached values.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					Log.v("UserInfo", "获取个人信息:" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					String msg = jsonO.getString("msg");
					Log.v("UserInfo", "获取个人信息:msg:" + msg);
					// The code is compared as a string; 2001 publishes progress 3 and 2004
					// publishes progress 2, and each one clears the cached login on the UI thread.
					if (code.equals("1000")) {
						// 获取成功
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONObject jsonObject = new JSONObject(jsonDec);
							email = jsonObject.getString("email");
							mobile = jsonObject.getString("mobile");
							uname = jsonObject.getString("uname");
							userface = jsonObject.getString("userface");
							sex = jsonObject.getString("sex");
							qq = jsonObject.getString("qq");
							motto = jsonObject.getString("motto");
							// provinceArr is optional. Each element needs area_id, title and pid,
							// and a missing key throws, which sets flag to false for the whole
							// fetch.
							if (jsonObject.has("provinceArr")) {
								String string_provinceArr = jsonObject
										.getString("provinceArr");
								JSONArray jsonArray = new JSONArray(
										string_provinceArr);
								for (int i = 0; i < jsonArray.length(); i++) {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									JSONObject areaJson = jsonArray
											.getJSONObject(i);
									String area_id = areaJson.getString("area_id");
									String title = areaJson.getString("title");
									String pid = areaJson.getString("pid");
									hashMap.put("area_id", area_id);
									hashMap.put("title", title);
									hashMap.put("pid", pid);
									arrayList.add(hashMap);
								}
							}
						}

					} else {
						if (code.equals("2001")) {
							// 请重新登录
							publishProgress(3);
						} else if (code.equals("2004")) {
							// 检测您的账号已经在其他设备登录，请重新登录
							publishProgress(2);
						}
					}
					// 只要收到并解析了服务器的返回即视为完成
					flag = true;

				}

			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// 在调用publishProgress()时触发执行
			super.onProgressUpdate(values);
			// 1 opens the loading dialog, and 2 and 3 clear the cached user info with different
			// toasts; publishProgress routes these calls from the background thread to the UI
			// thread.
			Integer progresss = values[0];
			if (progresss == 1) {
				// 加载中
				if (User_Info_Activity.this.isFinishing() == false) {
					infodialog = MyPublicDialog.createLoadingDialog(
							User_Info_Activity.this, "加载中...");
					infodialog.show();
				}
			} else if (progresss == 2) {
				// 提示重新登录
				pu.clearUserInfo();
				Toast.makeText(
						User_Info_Activity.this.getApplicationContext(),
						"检测您的账号已经在其他设备登录，请重新登录。", Toast.LENGTH_LONG)
						.show();
			} else if (progresss == 3) {
				// 提示重新登录
				pu.clearUserInfo();
				Toast.makeText(
						User_Info_Activity.this.getApplicationContext(),
						"请重新登录。", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (User_Info_Activity.this.isFinishing() == false) {
				if (infodialog != null && infodialog.isShowing()) {
					infodialog.dismiss();
				}
				// On success the views, the avatar and the PublicUtils cache all get the fetched
				// values, so the next onCreate starts from them.
				if (result) {
					arrayList_all = arrayList;
					et_setting_user_nickname_content.setText(uname);
					iv_setting_signature.setText(motto);
					iv_setting_mobile_arrow.setText(mobile);
					iv_setting_username_arrow.setText(email);
					// A sex value other than "0" or "1" leaves the radio buttons as they were.
					if (sex.equals("0")) {
						rb_setting_sex_male.setChecked(true);
					} else if (sex.equals("1")) {
						rb_setting_sex_female.setChecked(true);
					}
					iv_setting_qq.setText(qq);
					imageLoader.clearDiscCache();
					imageLoader.clearMemoryCache();
					imageLoader.displayImage(userface, iv_setting_user_photo,
							options);
					pu.setUname(uname);
					pu.setEmail(email);
					pu.setMobile(mobile);
					pu.setSex(sex);
					pu.setMotto(motto);
					pu.setUface(userface);
					pu.setUQQ(qq);
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The StatService page session starts here and ends in onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Open dialogs are dismissed before super.onDestroy, so no dialog window outlives the
		// destroyed activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (infodialog != null && infodialog.isShowing()) {
			infodialog.dismiss();
		}
		super.onDestroy();
	}

}
