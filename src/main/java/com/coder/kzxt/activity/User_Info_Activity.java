/*
 * Shows and edits the signed-in user's profile. A background task fetches the profile from the
 * server, stores its fields through PublicUtils, and the views are then filled from that cache. A
 * new avatar comes from the camera or the gallery, then goes through the system crop into a fixed
 * file, which is held in jpegFile. Saving first posts that file with the account credentials.
 * Then, whether the upload succeeds or fails, a second task posts sex, nickname and signature and
 * updates the cache. Request codes link the steps: 0 is the camera, 1 the gallery, 3 the crop, and
 * 2 the phone or email screens.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
import com.coder.kzxt.views.CustomListDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class User_Info_Activity extends Activity {
	private PublicUtils pu;
	private TextView tv_setting_save_userinfo_title,tv_setting_user_name;
	private ImageView leftImage;
	private ImageView iv_setting_user_photo;
	
	private RelativeLayout setting_user_photo_layout;//头像
	private TextView et_setting_user_nickname_content;//昵称
	private TextView et_setting_user_stuid_content;//学号
	private TextView iv_setting_username_phone_arrow;//手机号
	private TextView iv_setting_username_arrow;//邮箱
	private EditText iv_setting_signature;//签名
	
	private RadioGroup rg_setting_sex_title;
	private RadioButton rb_setting_sex_male,rb_setting_sex_female;
	/**
	 * Sent as the sex field on save. Only the radio group listener sets it, and that listener also
	 * fires when resultData checks a button in code.
	 */
	private String sex;
	
	/**
	 * Loading dialog for the profile fetch. It is created from onProgressUpdate and dismissed in
	 * onPostExecute or onDestroy.
	 */
	private Dialog infodialog;//loading
	private RelativeLayout setting_middle_three_version_layout,setting_middle_four_suggest_layout;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Loading dialog for the save. It is created on the save click and dismissed when
	 * Save_AsyncTask finishes.
	 */
	private Dialog dialog;
	/**
	 * Camera output path, set only by photo() and kept across recreation. While it is non-empty, a
	 * finished profile fetch does not repaint the views.
	 */
	private String path;
	/**
	 * Crop output file that setUserFace uploads. It is null when no avatar has been cropped, or
	 * after a crop is cancelled.
	 */
	private File jpegFile; 
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may run long enough for the system to recreate this activity. Restoring
		// path lets the request-code-0 result still find the photo file.
		if(savedInstanceState!=null){
			path = savedInstanceState.getString("ImageFilePath");// 重新写入数据
		}
		setContentView(R.layout.activity_userinfo);
		initConfigration();
		initView();
		initListener();
		initInfo();
	}
	
	/**
	 * 保存拍照图片路径
	 */
	@Override  
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ImageFilePath",path);
    }
	
	private void initConfigration(){
		pu=new PublicUtils(this);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_me_myimg) //设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_me_myimg)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_me_myimg)  //设置图片加载/解码过程中错误时候显示的图片
		.displayer(new RoundedBitmapDisplayer(100))//设置成圆角图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)//设置图片以如何的编码方式显示
		.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
		.build();
		imageLoader = ImageLoader.getInstance();
	}
	
	private void initView(){
		leftImage=(ImageView) findViewById(R.id.leftImage);
		TextView title=(TextView) findViewById(R.id.title);
		tv_setting_save_userinfo_title=(TextView) findViewById(R.id.rightText);
		tv_setting_save_userinfo_title.setText(R.string.save);
		title.setText(R.string.user_info);
		
		iv_setting_user_photo=(ImageView) findViewById(R.id.iv_setting_user_photo);
		setting_user_photo_layout=(RelativeLayout) findViewById(R.id.setting_user_photo_layout);
		tv_setting_user_name=(TextView) findViewById(R.id.tv_setting_user_name);
		et_setting_user_nickname_content=(TextView) findViewById(R.id.et_setting_user_nickname_content);
		et_setting_user_stuid_content=(TextView) findViewById(R.id.et_setting_user_stuid_content);
		setting_middle_three_version_layout=(RelativeLayout) findViewById(R.id.setting_middle_three_version_layout);
		iv_setting_username_phone_arrow=(TextView) findViewById(R.id.iv_setting_username_phone_arrow);
		setting_middle_four_suggest_layout=(RelativeLayout) findViewById(R.id.setting_middle_four_suggest_layout);
		iv_setting_username_arrow=(TextView) findViewById(R.id.iv_setting_username_arrow);
		rg_setting_sex_title=(RadioGroup) findViewById(R.id.rg_setting_sex_title);
		rb_setting_sex_male=(RadioButton) findViewById(R.id.rb_setting_sex_male);
		rb_setting_sex_female=(RadioButton) findViewById(R.id.rb_setting_sex_female);
		iv_setting_signature=(EditText) findViewById(R.id.iv_setting_signature);
	}
	
	private void initListener(){
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back key also returns result code 1, so the caller sees the same code
				// whichever way the user leaves.
				setResult(1);
				User_Info_Activity.this.finish();
			}
		});
		
		setting_user_photo_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getApplicationContext(), "EditUserInfo", "修改头像", 1);
				showDialog();
			}
		});
		
		//修改手机号
		setting_middle_three_version_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(User_Info_Activity.this,ChangePhoneNumberActivity.class); 
				// The phone and email screens share request code 2. onActivityResult refreshes
				// both labels from the cache only when either screen returns result code 2.
				startActivityForResult(intent, 2);
			}
		});
		//修改邮箱
		setting_middle_four_suggest_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(User_Info_Activity.this,ChangeEmailActivity.class); 
				startActivityForResult(intent, 2);
			}
		});
		//保存信息
		tv_setting_save_userinfo_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed signature is checked for emoji first. If any are found, only a toast
				// is shown: no dialog appears and nothing is sent.
				if(TextUitl.containsEmoji(iv_setting_signature.getText().toString().trim().toString())){
					Toast.makeText(User_Info_Activity.this, getResources().getString(R.string.not_support_emoji), Toast.LENGTH_SHORT).show();
				}else{
					StatService.onEvent(getApplicationContext(), "EditUserInfo", "修改用户信息", 1);
					dialog = MyPublicDialog.createLoadingDialog(User_Info_Activity.this);
					dialog.show();
					// The same file goes in as both the original and the big upload part. It is
					// null when no crop has completed.
					setUserFace(jpegFile, jpegFile);
				}
			}
		});
		//男女性别
		rg_setting_sex_title.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the group's checked id instead of checkedId. Any other id, such as -1 when
				// nothing is checked, falls back to "male".
				switch (group.getCheckedRadioButtonId()) {
				case R.id.rb_setting_sex_male:
					sex="male";
					break;
				case R.id.rb_setting_sex_female:
					sex="female";
					break;
				default:
					sex="male";
					break;
				}
			}
		});
	}
	
	
	private void initInfo(){
		// Both image caches are cleared so the avatar is loaded fresh rather than from an earlier
		// cached copy.
		imageLoader.clearDiskCache();
		imageLoader.clearMemoryCache();
		// A fetch needs a stored login marker and an available network. With no network nothing
		// happens and the views stay empty. With no login only a toast is shown.
		if (!TextUtils.isEmpty(pu.getIsLogin())) {
			if (NetworkUtil.isNetworkAvailable(this)) {
				// On API level 11 and above the task runs on Constants.exec; below that it uses
				// plain execute.
				if (Constants.API_LEVEL_11) {
					new User_Info_AsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new User_Info_AsyncTask().execute();
				}
			}
		}else{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_not_good), Toast.LENGTH_SHORT).show();
		}
	}
	//显示用户信息
	private void resultData(){
		// Every value here comes from the PublicUtils cache, so this must run after
		// User_Info_AsyncTask has stored fresh values.
		imageLoader.displayImage(pu.getUface(),iv_setting_user_photo, options);
		tv_setting_user_name.setText(pu.getUname());
		et_setting_user_nickname_content.setText(pu.getUname());
		if (pu.getPhone().length() > 0) {
			iv_setting_username_phone_arrow.setText(pu.getPhone());
		} else {
			iv_setting_username_phone_arrow.setText(R.string.no_bind_phone);
		}

		if (pu.getEmail().length() > 0) {
			iv_setting_username_arrow.setText(pu.getEmail());
		} else {
			iv_setting_username_arrow.setText(getResources().getString(R.string.no_bind_em));
		}
		// An empty motto leaves whatever the signature field already holds.
		if(pu.getMotto().length()>0){
			iv_setting_signature.setText(pu.getMotto());
		}
		String sex=pu.getSex();
		if(!TextUtils.isEmpty(sex)){
			// "secret" also checks the male button. Any other value leaves both buttons unchecked.
			// Checking a button fires the group listener, which sets the sex field.
			if(sex.equals("male") ||sex.equals("secret")){   //male和secret都选男
				rb_setting_sex_male.setChecked(true);
			}else if(sex.equals("female")){
				rb_setting_sex_female.setChecked(true);
			}
		}
	}

	/**
	 * 上传头像，完成后保存用户信息
	 */
	public void setUserFace(File file, File file2){
		RequestParams params = new RequestParams(); 
		try {
			// The user id is sent as a string, alongside the two OAuth tokens.
			params.put("mid", ""+pu.getUid());
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
			if (file!=null&&file2!=null) {
				params.put("original", file);
				params.put("big",file2); 
			} else {
				params.put("original", file);
				params.put("big",file2); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		HttpUtil.post("https://api.edu.example/Mobile/Index/setUserFaceAction?deviceId="+pu.getImeiNum(), params,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String jsonStr) {
				super.onSuccess(jsonStr);
				try {
					// The response is encrypted and is decoded with Decrypt_Utils before JSON
					// parsing. The cached face URL changes only when the code is 1000 and data is
					// non-empty.
					String jsonStr_deco = Decrypt_Utils.decode("w2y0z1cx", jsonStr);
					JSONObject jsonObject = new JSONObject(jsonStr_deco);
					String msg = jsonObject.getString("msg");
					int code = jsonObject.getInt("code");
					if (code==1000) {
						if(jsonObject.has("data")){
							String jsonStr2 = jsonObject.getString("data");
							if(!TextUtils.isEmpty(jsonStr2)){
								JSONObject jsonobject=new JSONObject(jsonStr2);
								String uface = jsonobject.getString("userface");
								pu.setUface(uface);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the try block, so the profile fields are still saved when parsing
				// throws. Save_AsyncTask is also what closes the loading dialog.
				new Save_AsyncTask().execute("");
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A failed upload still starts the profile save, so the loading dialog is always
				// dismissed.
				new Save_AsyncTask().execute("");
			}
		});
	}

	/**
	 * 初始化Menu 选择器
	 */
	private void showDialog() {
		final CustomListDialog customDialog = new CustomListDialog(this);
		customDialog.addData(getResources().getString(R.string.take_photo),getResources().getString(R.string.photo),getResources().getString(R.string.cancel));
		customDialog.show();
		customDialog.getListView().setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int ps, long id) {
				// Media must be mounted, otherwise a toast appears and the menu stays open.
				// Position 0 opens the camera, 1 the gallery, and 2 (cancel) only closes the menu.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File savedir = new File(Constants.HEAD_PIC_URL);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}
					if (ps == 0) {
						photo();
					} else if (ps == 1) {
						startActionPickCrop();
					}
					customDialog.cancel();
				} else {
					PublicUtils.showToast(getApplicationContext(),
							getResources().getString(R.string.check_sd), 0);
				}
			}
		});
	}

	// 拍照
	public void photo() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(Constants.HEAD_PIC_URL);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 原图
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to a fixed file name. The crop writes to that same name, so a
			// cropped camera shot replaces the original in place.
			File file = new File(dir, "yunketang_head.jpg");
			path = file.getPath();
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// If no app can handle the capture intent, a toast is shown instead. Starting the
			// intent anyway would throw ActivityNotFoundException.
			boolean intentAvailable=pu.isIntentAvailable(this, openCameraIntent);
			if(intentAvailable){
				startActivityForResult(openCameraIntent, 0);
			}else{
				Toast.makeText(this, getResources().getString(R.string.take_photo_error), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this,getResources().getString(R.string.take_photo_no_card),Toast.LENGTH_LONG).show();
		}
	}

	// 裁剪
	public void startPhotoCrop(Uri uri) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(Constants.HEAD_PIC_URL);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// jpegFile is set before the crop starts so the request-code-3 result knows where the
			// image went. Because return-data is false, the crop app writes to EXTRA_OUTPUT
			// instead of returning a bitmap in the intent.
			jpegFile = new File(dir, "yunketang_head.jpg");
			intent.putExtra("crop", "true");
		    intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(jpegFile));
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); 
			startActivityForResult(intent, 3); 
		} else {
			Toast.makeText(this,
							getResources().getString(R.string.take_photo_no_card),
							Toast.LENGTH_LONG).show();
		}
	}

	// 选择图片
	private void startActionPickCrop() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The pick result arrives as request code 1, with the chosen image's Uri in the intent
			// data.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");  
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this,
							getResources().getString(R.string.take_photo_no_card),
							Toast.LENGTH_LONG).show();
		}
	}

	// 回调入口
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2 acts only on result code 2. Any other result from those screens matches no
		// branch here and is ignored.
		if (requestCode == 2 && resultCode == 2) {
			//修改了手机号和邮箱
			if(pu.getPhone().length()>0){
				iv_setting_username_phone_arrow.setText(pu.getPhone());
			}else{
				iv_setting_username_phone_arrow.setText(getResources().getString(R.string.no_bind_phone));
			}
			if(pu.getEmail().length()>0){
				iv_setting_username_arrow.setText(pu.getEmail());
			}else{
				iv_setting_username_arrow.setText(getResources().getString(R.string.no_bind_em));
			}
		} else {
			if (requestCode == 0 && resultCode == RESULT_OK) {// 拍照
				File file = new File(path);
				startPhotoCrop(Uri.fromFile(file));
			}
			// This branch checks data instead of resultCode. A cancelled pick normally returns no
			// data, so nothing happens.
			if (requestCode == 1 && data != null) {// 相册
				Uri selectedImage = data.getData();
				startPhotoCrop(selectedImage);
			}
			// A cancelled crop clears jpegFile so the next save does not upload a file the user
			// rejected.
			if (requestCode == 3 && resultCode != RESULT_OK) {
				jpegFile = null;
			}
			if (requestCode == 3 && resultCode == RESULT_OK) {// 截照
				//清除缓存，保证显示最新图片
				imageLoader.clearDiskCache(); 
				imageLoader.clearMemoryCache();
				// Falls back to the camera path if jpegFile is still null.
				if (jpegFile == null) {  //没有进入裁剪
					jpegFile = new File(path);
				}
				imageLoader.displayImage("file://"+Uri.fromFile(jpegFile).getPath(), iv_setting_user_photo, options);
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKey = false;
		// A repeat count of 0 makes a held back key finish only once. Other keys return false and
		// are not consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(1);
			User_Info_Activity.this.finish();
			isKey = true;
		}
		return isKey;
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
	@Override
	protected void onDestroy() {
		// Both loading dialogs are dismissed so neither outlives the activity's window.
		if(dialog!=null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
		if(infodialog!=null){
			if(infodialog.isShowing()){
				infodialog.dismiss();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Fetches the profile off the UI thread. The fields hold parsed values until onPostExecute
	 * copies them into the cache and views. Defaults of "" cover values that parsing never
	 * reached.
	 */
	@SuppressLint("NewApi")
	private class User_Info_AsyncTask extends AsyncTask<String, Integer, Boolean>{
		private String msg;
		private String sex = "";
		private String uname;
		private String motto = "";
		private String email;
		private String phonenumber;
		private String userface = "";
		private String idPhoto;
		private String studNum="";
		/**
		 * Collects area_id/pid pairs from provinceArr, one map per array element.
		 */
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag;
			// Progress value 1 shows the loading dialog on the UI thread, since doInBackground
			// cannot touch views.
			publishProgress(1);
			try {
				CCM_File_down_up ccm_File_down_up=new CCM_File_down_up();
				// The query carries the uid, both OAuth tokens and the device id.
				String jsonStrDes = ccm_File_down_up.read_Json_NoThread("http://api.edu.example/Mobile/Index/getUserInfoAction&mid="+String.valueOf(pu.getUid()) + "&oauth_token="
						+ pu.getOauth_token() + "&oauth_token_secret="+ pu.getOauth_token_secret()+"&deviceId="+pu.getImeiNum());
				if(!TextUtils.isEmpty(jsonStrDes)){
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
                    String code=jsonO.getString("code");
                    msg=jsonO.getString("msg");
                    Log.v("UserInfo", "获取个人信息:"+jsonStr);
                    // The code is compared as a string. "1000" plus data means success. "2004" and
                    // "2001" publish 2 or 3, which clear the cached user info and show different
                    // toasts. Any exception, such as a missing key, makes the result false, so
                    // nothing is cached.
                    if(code.equals("1000") && jsonO.has("data")){
						String jsonDec = jsonO.getString("data");
						JSONObject jsonObject = new JSONObject(jsonDec);
						sex = jsonObject.getString("sex");
						uname = jsonObject.getString("nickname");
						motto = jsonObject.getString("signature");
						email = jsonObject.getString("email");
						phonenumber = jsonObject.getString("mobile");
						userface = jsonObject.getString("userface");
						studNum = jsonObject.getString("studNum");
						idPhoto = jsonObject.getString("idPhoto");
						
						if (jsonObject.has("provinceArr")) {
							String string_provinceArr = jsonObject.getString("provinceArr");
							JSONArray jsonArray = new JSONArray(string_provinceArr);
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonOb = jsonArray.getJSONObject(i);
								String area_id = jsonOb.getString("area_id");
								String pid = jsonOb.getString("pid");
								hashMap.put("area_id", area_id);
								hashMap.put("pid", pid);
								arrayList.add(hashMap);
							}
						} 
						flag=true;
					}else if(code.equals("2004")){
						publishProgress(2);
						flag=false;
					}else if(code.equals("2001")){
						publishProgress(3);
						flag=false;
					}else{
						flag=false;
					}
				}else{
					flag=false;
				} 
			} catch (Exception e) {
				flag=false;
				e.printStackTrace();
			}
			return flag;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// 1 shows the loading dialog; 2 and 3 log the user out locally, each with its own
			// message.
			if (values[0] == 1) {
				if (!isFinishing()) {
					infodialog = MyPublicDialog.createLoadingDialog(User_Info_Activity.this);
					infodialog.show();
				}
			} else if (values[0] == 2) {
				pu.clearUserInfo();
				Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.repeat_login_more),
								Toast.LENGTH_LONG).show();
			} else if (values[0] == 3) {
				pu.clearUserInfo();
				Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.repeat_login),
								Toast.LENGTH_LONG).show();
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Nothing is touched once the activity is finishing, because its views and dialogs may
			// already be gone.
			if (!isFinishing()) {
				if (infodialog != null) {
					if (infodialog.isShowing()) {
						infodialog.dismiss();
					}
				}
				if (result) {
					iv_setting_signature.setText(motto);
					pu.setUname(uname);
					pu.setSex(sex);
					pu.setMotto(motto);
					pu.setEmail(email);
					pu.setPhone(phonenumber);
					pu.setUface(userface);
					pu.setIdPhoto(idPhoto);
					// A studNum of "0" counts as no student number and shows as blank.
					if(studNum==null||studNum.equals("0")){
						et_setting_user_stuid_content.setText("");
					}else{
						et_setting_user_stuid_content.setText(studNum);
					}
						/**
						 * 点击拍照，占时不接受新的
						 */
						if(TextUtils.isEmpty(path)){
							resultData();
						}
				} else {
					// A server message is shown after a fixed prefix. Without one, the generic
					// network toast is shown.
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(getApplicationContext(), "获取个人信息"+msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_not_good), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
		
	/**
	 * Posts sex, nickname and signature after the avatar upload attempt. Success needs code "1000"
	 * together with data. An empty response or any exception counts as failure.
	 */
	private class Save_AsyncTask extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			boolean falg=false;
			publishProgress(1);
			try {
				CCM_File_down_up ccm_File_down_up=new CCM_File_down_up();
				// The nickname comes from the view's text, which resultData filled from the cached
				// uname. The signature is trimmed before sending.
				String jsonStrDes =  ccm_File_down_up.read_Json_Post_UserInfo("https://api.edu.example/Mobile/Index/setUserInfoAction?deviceId="+pu.getImeiNum(),String.valueOf(pu.getUid()),
						sex,et_setting_user_nickname_content.getText().toString().trim(),
						iv_setting_signature.getText().toString().trim(),
						pu.getOauth_token(),pu.getOauth_token_secret());
				if(!TextUtils.isEmpty(jsonStrDes)){
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code=jsonO.getString("code");
					if(code.equals("1000") && jsonO.has("data")){
						falg=true;
					}else{
						falg=false;
					}
				}else{
					falg=false;
				}
			} catch (Exception e) {
				falg=false;
				e.printStackTrace();
			}
			return falg;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0]==1){
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Closes the save dialog. On success, motto and sex are cached from the form. Sex is
			// cached as "female" whenever the male button is not checked, including when neither
			// button is checked.
			if(!isFinishing()){
				if(dialog!=null){
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
				if(result){
					pu.setMotto(iv_setting_signature.getText().toString().trim()); 
					if(rb_setting_sex_male.isChecked()){
						pu.setSex("male");
					}else{
						pu.setSex("female");
					}
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.edit_change_success), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.change_fail), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
}
