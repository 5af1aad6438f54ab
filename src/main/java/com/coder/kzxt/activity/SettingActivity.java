/*
 * Runs the settings screen, where the user sees their login state, the app version, the cache size
 * and the chosen download storage, and where each row opens another screen or changes a stored
 * preference. onCreate reads the stored flags from PublicUtils, probes the storage volumes and
 * then attaches every click handler. Two AsyncTasks do the network work: one removes a third-party
 * account binding and the other checks for a newer version, handing off to VersionUpDialog. The
 * loading dialog is kept in a field so that the unbind task and onDestroy can both reach it. The
 * caller receives result code 1 when the user simply leaves and 2 after a logout.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.wyzc.activity.Notification_Set_Actvity;
import com.coder.wyzc.activity.Recommend_App_Activity;
import com.coder.wyzc.download.NotificationUpdateService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.FileUtil;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.SdcardUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Result code 1 is set on a normal exit, through the title button or the back key. Result code 2
 * is set after a logout, or when the login or profile screen it started returns 2.
 */
public class SettingActivity extends Activity {
	
	private Button back_title_button;
	private RelativeLayout setting_middle_second_suggest_layout;
	private RelativeLayout cache_cleaner_layout;
	private RelativeLayout remove_other_account_layout;
	private Button tv_setting_logout_title;
	private TextView tv_setting_switch_title;
	
	private TextView current_version_text;
	private RelativeLayout setting_middle_second_version_layout;
	private TextView cache_size_text;
	private RelativeLayout setting_middle_second_aboutus_layout;
	/**
	 * Captured once in onCreate, so the download-address handler uses the card state from when the
	 * screen was created rather than checking again.
	 */
	private boolean existSdcard;
	private RelativeLayout setting_middle_second_firstrow_layout;
	
	private RelativeLayout setting_user_photo_layout;
	private ImageView iv_setting_user_photo;
	private TextView tv_setting_user_name;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context cvContext;
	private PublicUtils pu;
	private RelativeLayout dowload_address_layout;
	private TextView dowload_address_text;
	private RelativeLayout notification_layout;
	/**
	 * Volume mount points obtained by reflection; this stays null if that call throws. Index 1 is
	 * treated as the removable card everywhere in this class, so every use first requires at least
	 * two entries.
	 */
	private String[] paths;
	/**
	 * Free space text for primary external storage, shown in the storage choice dialog. It stays
	 * null when no card was detected.
	 */
	private String formetFileSize;
	/**
	 * Free space text for the second volume. It is "00B" when that volume's app data folder isn't
	 * writable.
	 */
	private String formetFileSize_Second;
	private boolean checkFsWritable;
	/**
	 * 0 means the internal card and 1 means the external card. Any other stored value leaves the
	 * address label at its layout default.
	 */
	private int select_download_address;

	private RelativeLayout setting_recommend_app_layout;
	/**
	 * Loading dialog of the unbind task. It is held here so onDestroy can dismiss it if the task
	 * is still running.
	 */
	private Dialog dialog;
	private VersionUpDialog versionUpDialog;
	private CheckBox public_check;
	private final String[] check_items = new String[] { "接收班级消息推送", "班级消息提示音，震动",
			"接收提问消息推送","接收回答消息推送" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		UILApplication.getInstance().addActivity(this);
		cvContext = this;
		pu = new PublicUtils(this);
		// Every failure state shows the default head image. RGB_565 uses two bytes per pixel
		// instead of four, and IN_SAMPLE_INT downsamples by whole powers of two.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.note_def_head)
		.showImageForEmptyUri(R.drawable.note_def_head)
		.showImageOnFail(R.drawable.note_def_head)
		.displayer(new RoundedBitmapDisplayer(10))
		.cacheInMemory(true)
		.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Stored as "1" or "0". The checkbox and the switch hint mirror it here, and the check
		// listener below writes it back.
		String downloadFlag = pu.getDownloadFlag();
		imageLoader = ImageLoader.getInstance();

		back_title_button = (Button) findViewById(R.id.back_title_button);
		setting_middle_second_suggest_layout = (RelativeLayout) findViewById(R.id.setting_middle_suggest_layout);
		setting_middle_second_version_layout = (RelativeLayout) findViewById(R.id.setting_middle_second_version_layout);
		setting_middle_second_aboutus_layout = (RelativeLayout) findViewById(R.id.setting_middle_second_aboutus_layout);
		setting_middle_second_firstrow_layout = (RelativeLayout) findViewById(R.id.setting_middle_second_firstrow_layout);
		cache_cleaner_layout = (RelativeLayout) findViewById(R.id.cache_cleaner_layout);
		remove_other_account_layout = (RelativeLayout) findViewById(R.id.remove_other_account_layout);
		dowload_address_layout = (RelativeLayout) findViewById(R.id.dowload_address_layout);
		setting_user_photo_layout = (RelativeLayout) findViewById(R.id.setting_user_photo_layout);
		notification_layout = (RelativeLayout) findViewById(R.id.notification_layout);
		setting_recommend_app_layout = (RelativeLayout) findViewById(R.id.setting_recommend_app_layout);
		public_check= (CheckBox) findViewById(R.id.public_check);
		tv_setting_logout_title = (Button) findViewById(R.id.tv_setting_logout_title);
		tv_setting_switch_title = (TextView) findViewById(R.id.tv_setting_switch_title);
		iv_setting_user_photo = (ImageView) findViewById(R.id.iv_setting_user_photo);
		tv_setting_user_name = (TextView) findViewById(R.id.tv_setting_user_name);
		current_version_text = (TextView) findViewById(R.id.current_version_text);
		dowload_address_text = (TextView) findViewById(R.id.dowload_address_text);
		cache_size_text = (TextView) findViewById(R.id.cache_size_text);
		// This runs before the check listener is attached, so setting the initial state does not
		// trigger a write of the same value.
		if(downloadFlag.equals("1"))
		{
			public_check.setChecked(true);
			tv_setting_switch_title.setVisibility(View.VISIBLE);
		}else if(downloadFlag.equals("0"))
		{
			public_check.setChecked(false);
			tv_setting_switch_title.setVisibility(View.GONE);
		}
		// Must come after imageLoader and options are assigned above, because setUserInfo uses
		// both.
		setUserInfo();
		// 设置版本号
		String version = PublicUtils.getVersion(this);
		current_version_text.setText("当前版本：" + version);	
		//获取内置卡和外置SD卡路径
		StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		try {
			// getVolumePaths is reached through reflection. Any failure is only printed, and paths
			// stays null, which later disables the external card choice.
			paths = (String[]) sm.getClass().getMethod("getVolumePaths").invoke(sm);
			if(paths!=null && paths.length>=2){
				// The second mount point is persisted through PublicUtils so that code outside
				// this screen can read it.
				pu.setSecondSdcard(paths[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//设置下载到那个路径
		select_download_address = pu.getSelectFlag();		
		if(select_download_address==0)
			dowload_address_text.setText("内置卡");
		else if(select_download_address==1)
			dowload_address_text.setText("外置卡");
		//存在SD卡与否
		existSdcard = SdcardUtils.isExistSdcard();
		if (existSdcard) {
			long sdFreeSize = SdcardUtils.getSDFreeSizeByte(Environment.getExternalStorageDirectory().getPath());
			formetFileSize = FileUtil.FormetFileSize(sdFreeSize);			
		} 
		if (paths != null && paths.length>=2) {
			Log.v("tangcy", "外置卡路径"+paths[1]);
			// Writability is probed on the app's own data folder on that volume rather than on the
			// volume root.
			checkFsWritable = SdcardUtils.checkFsWritable(paths[1] + "/Android/data/"+getPackageName());
			if (checkFsWritable) {
				long sdFreeSize_Second = SdcardUtils.getSDFreeSizeByte(paths[1]);
				formetFileSize_Second = FileUtil.FormetFileSize(sdFreeSize_Second);				
			}else {
				formetFileSize_Second = "00B";
			}
		} 
		
		//获取缓存大小
		getCacheSize();
		
		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same result code as the back key in onKeyDown.
				setResult(1);
				finish();
			}
		});
		
		setting_user_photo_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty login marker means the user is not logged in, so LoginActivity opens
				// with a "from" extra; otherwise the profile screen opens. Both use request code
				// 1, which onActivityResult handles.
				if(TextUtils.isEmpty(pu.getIsLogin()))
				{
					Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
					intent.putExtra("from", "SettingActivity");
					startActivityForResult(intent, 1);
				}else
				{
					Intent intent = new Intent(SettingActivity.this,User_Info_Activity.class);
					startActivityForResult(intent, 1);
				}
			}
		});
		
		public_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					pu.setDownloadFlag("1");
					tv_setting_switch_title.setVisibility(View.VISIBLE);
				}else
				{
					tv_setting_switch_title.setVisibility(View.GONE);
					pu.setDownloadFlag("0");
				}
			}
		});
		notification_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,Notification_Set_Actvity.class);
				startActivity(intent);
			}
		});
		
		setting_middle_second_firstrow_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,RegisterItem.class);
				startActivity(intent);
			}
		});
		
		setting_middle_second_suggest_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,SuggestActivity.class);
				startActivity(intent);
			}
		});
		
		cache_cleaner_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears both caches, then getCacheSize measures the cache folder again so the
				// label shows the new size before the toast appears.
				imageLoader.clearDiskCache();
				imageLoader.clearMemoryCache();
				getCacheSize();
				Toast.makeText(getApplicationContext(), "清除缓存成功。", Toast.LENGTH_SHORT).show();
			}
		});
		
		setting_middle_second_version_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When no network is available, nothing happens and no message is shown.
				if (NetworkUtil.isNetworkAvailable(cvContext)) {
					// When the API-11 flag is set, the task runs on the shared Constants.exec
					// executor; otherwise it uses the default execute().
					if (Constants.API_LEVEL_11) {
						new Check_version_Task().executeOnExecutor(Constants.exec, new String[] {});
					}else {
						new Check_version_Task().execute(new String[] {});
					}
				}
			}
		});
		setting_recommend_app_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,Recommend_App_Activity.class);
				startActivity(intent);
			}
		});
		
		setting_middle_second_aboutus_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,AboutusActivity.class);
				startActivity(intent);
			}
		});

		dowload_address_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any download record whose stored percent isn't exactly "0" blocks the change.
				// For example, percents ["0", "45"] show the unfinished-download toast, and an
				// empty list allows the dialog.
				Boolean isSelectFlag = false;
				ArrayList<String> query_All_DownPercent = DataBaseDao.getInstance(
						cvContext).query_All_DownPercent();
				for (int i = 0; i < query_All_DownPercent.size(); i++) {
					if (!query_All_DownPercent.get(i).equals("0")) {
						isSelectFlag = true;
					}
				}
				if (!isSelectFlag) {
					if (existSdcard) {
						if (paths != null && paths.length>=2) {
							final AlertDialog.Builder builder = new AlertDialog.Builder(cvContext,R.style.dialog);
							builder.setTitle("请选择");
							builder.setIcon(android.R.drawable.ic_dialog_info);
							// Row order matches the stored flag: 0 is internal and 1 is external.
							// The current flag preselects its row, and each row shows the
							// free-space text computed in onCreate.
							builder.setSingleChoiceItems(new String[] {"内置卡    可用空间:" + formetFileSize, "外置卡    可用空间:" + formetFileSize_Second},
											pu.getSelectFlag(), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											// The clicked index is stored as the new select flag,
											// which is the same value getSelectFlag returns at
											// startup.
											pu.setSelectAddress(which);
											if(which==0)
											{
												dowload_address_text.setText("内置卡");
											}else if(which==1){
												dowload_address_text.setText("外置卡");
											}
											dialog.dismiss();
										}
									});
							AlertDialog dlg = builder.create();
							dlg.show();
						} else {
							Toast.makeText(getApplicationContext(),"检测您的机器扩展SD卡不存在或空间不足。", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "检测到SD卡不存在",Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "您有下载未完成的视频，请下载完成后进行设置。", Toast.LENGTH_LONG).show();
				}
			}
		});
		remove_other_account_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(pu.getIsLogin()))
				{
					Toast.makeText(getApplicationContext(), "您还没有登录，不需要解除绑定。", Toast.LENGTH_SHORT).show();
				}else
				{
					// Item 0 unbinds "sina" and item 1 unbinds "qzone". The preselected item only
					// highlights a row; a task starts only after a click.
					new AlertDialog.Builder(cvContext).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(new String[] { "新浪微博", "腾讯QQ" }, 0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									if (Constants.API_LEVEL_11) {
										new Check_binding_yncTask().executeOnExecutor(Constants.exec, new String[] {"sina" });
									} else {
										new Check_binding_yncTask().execute(new String[] {"sina" });
									}
								} else if (which == 1) {
									if (Constants.API_LEVEL_11) {
										new Check_binding_yncTask().executeOnExecutor(Constants.exec, new String[] {"qzone" });
									} else {
										new Check_binding_yncTask().execute(new String[] {"qzone" });
									}
								}
								dialog.dismiss();
							}
						}).show();
				}
			}
		});
		
		tv_setting_logout_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SettingActivity.this);
				builder.setTitle("提示");
				builder.setMessage("您确定要退出么？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the stored user info first and sets result 2. It then stops push
						// delivery and removes any valid QZone or Sina Weibo authorisation before
						// finishing.
						pu.clearUserInfo();
						setResult(2);
						//反注册百度云推送
						PushManager.stopWork(getApplicationContext());
						Platform qzone = ShareSDK.getPlatform(SettingActivity.this, QZone.NAME);
						if (qzone.isValid()) {
							qzone.removeAccount(true);
						}
						Platform sinaWeibo = ShareSDK.getPlatform(SettingActivity.this, SinaWeibo.NAME);
						if (sinaWeibo.isValid()) {
							sinaWeibo.removeAccount(true);
						}

						finish();
					}
				});
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				android.app.AlertDialog dlg = builder.create();
				dlg.show();
				
			}
		});
		
	}

	/**
	 * 设置用户信息
	 */
	private void setUserInfo() {
		//是否登录显示用户信息、是否显示退出登陆按钮
		if(TextUtils.isEmpty(pu.getIsLogin()))
		{
			// The avatar is requested in both states with the same options. Only the logged-in
			// state shows the name and the logout button.
			tv_setting_logout_title.setVisibility(View.GONE);
			imageLoader.displayImage(pu.getUface(), iv_setting_user_photo, options);
			tv_setting_user_name.setVisibility(View.GONE);
		}else
		{
			tv_setting_logout_title.setVisibility(View.VISIBLE);
			imageLoader.displayImage(pu.getUface(), iv_setting_user_photo, options);
			tv_setting_user_name.setVisibility(View.VISIBLE);
			tv_setting_user_name.setText(pu.getUname());
		}
		
	}

	/**
	 * 获取缓存大小
	 */
	private void getCacheSize() {
		if(SdcardUtils.isExistSdcard()) {
			// Measures the app's cache folder under primary external storage. The label is hidden
			// when there's no card or the folder doesn't exist.
			String cache_url = Environment.getExternalStorageDirectory().getPath() + "/Android" + "/data" + "/" + getPackageName() + "/cache";
			File file = new File(cache_url);
			if (file.exists()) {
				cache_size_text.setVisibility(View.VISIBLE);
				try {
					long fileSize = FileUtil.getFileSize(file);
					String cache_size = FileUtil.FormetFileSize(fileSize);
					// A formatted size containing ".00" is shown as "0B". If measuring throws, the
					// label stays visible with its previous text.
					if(cache_size.contains(".00")) {
						cache_size_text.setText("0B");
					}else {
						cache_size_text.setText(cache_size);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				cache_size_text.setVisibility(View.GONE);
			}
		}else {
			cache_size_text.setVisibility(View.GONE);
		}
	}

	/**
	 * 登录、注销回调此方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes only from the photo row. Result 1 refreshes the header. Result 2 is
		// passed on to this screen's caller and the screen closes. Other results change nothing.
		if(requestCode==1 && resultCode ==1)
		{
			setUserInfo();
		}else if(requestCode ==1 && resultCode ==2)
		{
			setResult(2);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 捕获back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back press, with repeat count 0, is handled. Repeats and all other keys
		// return false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			setResult(1);
			finish();
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu statistics page tracking, kept as a pair with onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	
	/**
	 * The single parameter is the platform key, "sina" or "qzone". The task returns true only when
	 * the decoded reply has code "1000"; an empty reply, any other code or an exception returns
	 * false.
	 */
	private class Check_binding_yncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Published from the background thread so onProgressUpdate shows the loading dialog on
			// the UI thread while the request runs.
			publishProgress(1);
			try {
				// Posts a removeBind request with the platform key, the user id, the OAuth token
				// pair and the device IMEI.
				String jsonStrDes = new CCM_File_down_up().read_Json_Post_removeBind("http://www.edu-host.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c","removeBind",params[0], String.valueOf(pu.getUid()), pu.getOauth_token(), pu.getOauth_token_secret(),pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// 解密并解析
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					Log.v("tangcy", "解除绑定第三方账号:" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// The value is unused, but getString throws when "msg" is absent, which makes
					// the result false even for code "1000".
					jsonO.getString("msg");
					if (code.equals("1000")) {// Operation successful
						flag = true;
					} else if (code.equals("1001")) {// Operation failure
						flag = false;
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
			super.onProgressUpdate(values);
			// The isFinishing check keeps the dialog from being shown on an activity that is
			// closing.
			if (values[0] == 1 && !isFinishing()) {
				dialog = MyPublicDialog.createLoadingDialog(SettingActivity.this, "请稍后...");
				dialog.show();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// While finishing, no toast is shown and the dialog is left to onDestroy.
			if (!isFinishing()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result) {
					Toast.makeText(getApplicationContext(), "解除绑定成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "解除绑定失败", Toast.LENGTH_LONG).show();
				}
			}
		}
		
	}
	
	
	
	/**
	 * Its fields are filled in doInBackground and read in onPostExecute. AsyncTask makes the
	 * background writes visible to the UI thread.
	 */
	private class Check_version_Task extends AsyncTask<String, Integer, Boolean> {
		private String name;
		private String version;
		private String function;
		private String publicTm;
		private String url;
		private String version_name;
		private String isForceUpdate;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				// A GET request carrying the device id. The reply is plain JSON, parsed without
				// the decoding step the unbind reply uses.
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("http://www.edu-host.example/index.php?a=game&m=Mobile4&c=getVersionInfo&type=4&m3u8=1&courseType=c&deviceId=" + pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// 解析
					version_name = PublicUtils.getVersion(SettingActivity.this);
					int versionCodetwo = PublicUtils.getVersionCodetwo(SettingActivity.this);
					Log.v("tangcy", "版本名：" + version_name +"版本号：" + versionCodetwo );
					JSONObject jsonO = new JSONObject(jsonStrDes);
					String code = jsonO.getString("code");
					if (code.equals("1000") && jsonO.has("data")) {// Operation successful
						String jsonDec = jsonO.getString("data");
						// When data is the literal "null", no progress is published and the result
						// stays false, so the user sees nothing.
						if (!jsonDec.equals("null")) {
							JSONObject jsonObject = new JSONObject(jsonDec);
							name = jsonObject.getString("name");
							version = jsonObject.getString("version");
							function = jsonObject.getString("function");
							publicTm = jsonObject.getString("publicTm");
							url = jsonObject.getString("url");
							isForceUpdate = jsonObject.getString("isForceUpdate");
							Log.v("tangcy", name + " " + version + " "+ function + " " + publicTm + " " + url);
							// Only the integer part of the server version is compared with the
							// local code. For example, "5.8" parses to 5.8, floors to 5.0 and
							// casts to 5. A local code of 4 triggers the update, while a local
							// code of 5 shows the latest-version toast.
							double parseDouble = Double.parseDouble(version);
							double anotherDoubleValue = Math.floor(parseDouble);
							int intValue = (int) anotherDoubleValue;
							if (versionCodetwo < intValue) {
								flag = true;
								publishProgress(1);
							}else {
								flag = false;
								publishProgress(6);
							}
						}
					}else if (code.equals("1001")) {
						flag = false;
						publishProgress(2);
					}else if (code.equals("1003")) {
						flag = false;
						publishProgress(3);
					} 
				} else {
					flag = false;
					publishProgress(4);
				}
			} catch (Exception e) {
				flag = false;
				publishProgress(5);
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Only code 6 reaches the user. Code 1 is shown by onPostExecute, and codes 2 to 5 are
			// only logged.
			switch (values[0]) {
			case 6:
				Toast.makeText(getApplicationContext(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
				Log.v("tangcy", "版本升级调用接口成功,不升级");
				break;
			case 1:
				Log.v("tangcy", "版本升级调用接口成功,并且升级");
				break;
			case 2:
				Log.v("tangcy", "版本升级调用接口失败_非法参数type");
				break;
			case 3:
				Log.v("tangcy", "版本升级调用接口失败_非法提交方式");
				break;
			case 4:
				Log.v("tangcy", "版本升级调用接口失败_jsonStr为空");
				break;
			case 5:
				Log.v("tangcy", "版本升级调用接口失败_网络异常");
				break;
			default:
				break;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog receives the installed version name from version_name, not the server's
			// version field.
			if (result && !isFinishing()) {
				versionUpDialog = new VersionUpDialog(SettingActivity.this,name, version_name, function, publicTm, url, isForceUpdate);
				versionUpDialog.show();
				// "1" makes the dialog impossible to dismiss by back press or outside touch; any
				// other value allows both.
				if (isForceUpdate.equals("1")) {// 强制更新
					versionUpDialog.setCanceledOnTouchOutside(false);
					versionUpDialog.setCancelable(false);
				}else {// 普通更新
					versionUpDialog.setCanceledOnTouchOutside(true);
					versionUpDialog.setCancelable(true);
				}
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Shows the update notes with an upgrade button and a cancel button. How both buttons behave
	 * depends on whether isForceUpdate equals "0".
	 */
	class VersionUpDialog extends Dialog {
		private String name;
		private String version;
		private String function;
		private String publicTm;
		private String url;
		private String isForceUpdate;
		
		public VersionUpDialog(Context context,String name,String version,String function,String publicTm,String url,String isForceUpdate) {
			super(context);
			this.name = name;
			this.version = version;
			this.function = function;
			this.publicTm = publicTm;
			this.url = url;
			this.isForceUpdate = isForceUpdate;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.verison_up);
			setTitle("升级提示");
			TextView content_text = (TextView) findViewById(R.id.content_text);
			TextView view = (TextView) findViewById(R.id.vierson_text);
			TextView time_text = (TextView) findViewById(R.id.time_text);
			TextView next_text = (TextView) findViewById(R.id.next_text);
			if (!TextUtils.isEmpty(function)) {
				content_text.setVisibility(View.VISIBLE);
				content_text.setText("更新内容：" + function);
			}else {
				content_text.setVisibility(View.GONE);
			}
			// The release time is hidden whatever publicTm holds.
			time_text.setVisibility(View.GONE);
			// Here any value other than "0" gets the forced-update label and button behaviour.
			if (isForceUpdate.equals("0")) {// 非强制更新
				next_text.setText("下次在说");
			}else {// 强制更新
				next_text.setText("退出程序");
			}
			RelativeLayout ver_up_layout = (RelativeLayout) findViewById(R.id.ver_up_layout);
			RelativeLayout ver_cancel_layout = (RelativeLayout) findViewById(R.id.ver_cancel_layout);
			ver_up_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转到一个后台升级的Service
					Intent intent = new Intent(SettingActivity.this,NotificationUpdateService.class);
					// The APK address goes to NotificationUpdateService under "apkUrl". For a
					// forced update, the dialog stays open afterwards.
					intent.putExtra("apkUrl", url);
					startService(intent);
					if (isForceUpdate.equals("0")) {// 非强制更新
						dismiss();
					}
				}
			});
			ver_cancel_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isForceUpdate.equals("0")) {// 非强制更新
						dismiss();
					}else {// 强制更新
						// On a forced update, cancelling exits the whole app through
						// UILApplication instead of closing the dialog.
						UILApplication.getInstance().exit();
					}
				}
			});
		}

	}

}
