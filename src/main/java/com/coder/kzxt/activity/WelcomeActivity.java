/*
 * Shows a full-screen start screen and sets up the locale, the upload folder, a device id and the
 * download flag. After a two-second delay it opens SplashActivity on the first run, or the main
 * tab screen afterwards. At the same time InfoCfgActionTask fetches a configuration response,
 * decodes and parses it, and on success stores its tip and service texts through PublicUtils. The
 * task and the delayed start run independently, so the next screen may open before those values
 * are stored.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 这是引导的页面
 */
public class WelcomeActivity extends Activity{
	
	private PublicUtils pu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);
		
		//多语言标记
		Locale myLocale = null;
		if ("organization".equals("publish")){
			myLocale = new Locale("pu");
		} else if ("organization".equals("company")){
			myLocale = new Locale("cm");
		} else if ("organization".equals("organization")){
			myLocale = new Locale("og");
		} else if ("organization".equals("school")){
			myLocale = new Locale("sh");
		}
		// A locale replaces the resources' configuration only when one was chosen, so later string
		// lookups use that locale's resources.
		if (myLocale != null){
			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			conf.locale = myLocale;
			res.updateConfiguration(conf, null);
		}
		
		pu = new PublicUtils(WelcomeActivity.this);
		//设置上传的照片的路径
		getExternalFilesDir(null);
		
		// mkdirs also creates any missing parent folders of the photo path.
		File file = new File(Constants.POST_ORIGINAL_PHOTO);
		if(!file.exists()){
			file.mkdirs();
		}
		// The device id falls back in order: IMEI, then MAC address, then SIM serial. Each is
		// tried only when the one before is null or empty. Whatever results is stored, even an
		// empty value.
		String iname = PublicUtils.getIMEI(WelcomeActivity.this);
		if (iname != null && !iname.equals("")) {

		} else {
			iname = PublicUtils.getLocalMacAddress(WelcomeActivity.this);
			if (iname != null && !iname.equals("")) {
			} else {
				iname = PublicUtils.getSimSerialNumber(WelcomeActivity.this);
			}
		}
		pu.setImeiNum(iname);

		// An empty flag defaults to "0". An existing flag is written back unchanged.
		String downFlag = pu.getDownloadFlag();
		if(TextUtils.isEmpty(downFlag)){
			pu.setDownloadFlag("0");
		}else{
			pu.setDownloadFlag(pu.getDownloadFlag());
		}

		// The shared DAO is fetched and the connection it returns is closed at once. Nothing is
		// queried here.
		DataBaseDao dao = DataBaseDao.getInstance(this);
		dao.getConnection().close();
			
		// The task runs on the shared executor while one of the two delayed starts runs on its own
		// thread.
		new InfoCfgActionTask().executeOnExecutor(Constants.exec);
		if (pu.getShowLauncher()) {
			start();
		}else{
			start2();
		}
				
	}
	
	/**
	 * Waits two seconds on a worker thread, then opens the main tab screen with "from" set to
	 * "main". finish() removes this screen, so back cannot return to it.
	 */
	public void start(){
		new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.putExtra("from", "main");
				intent.setClass(WelcomeActivity.this, MainBottomTabPagerActivity.class);
				startActivity(intent);
				finish();
			}
		}.start();
	}
	
	/**
	 * First-run path. It marks the launcher as shown before opening SplashActivity, so the next
	 * launch takes start() instead.
	 */
	private void start2() {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				pu.setShowLauncher(true);
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, SplashActivity.class);
				startActivity(intent);
				finish();
			}
		}.start();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true consumes the release of the back key here. Other keys are left unhandled.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return false;
	}

	private class InfoCfgActionTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * These values start empty. They reach PublicUtils only when doInBackground returns true.
		 */
		String ADMIN_MOBILE = "";
		String TIP_LOGIN_NO_ACCOUNT = "";
		String TIP_LOGIN_ERR_PWD = "";

		String CREATE_COURSE_EXPECT_TIP = "";
		String PROCESS_WORK_EXPECT_TIP = "";
		String LOOK_SCORE_EXPECT_TIP = "";

		String ADD_WORK_TIP = "";
		String ADD_EXAM_TIP = "";
		String LOGIN_TIP = "";
		String COURSE_CLASS_IMPORT_MEMBER_TIP = "";

		String TASK_ACTIVITY_PAGE = "";

		//服务介绍
		String serviceIntroduction = "";
		String serviceAuth = "";
		String serviceJob = "";


		/**
		 * The response is decoded with the fixed key before parsing. Success needs code "1000" and
		 * a data entry. Each field is read with getString, which throws when a key is missing. One
		 * missing key therefore lands in the catch, the task returns false, and nothing is saved.
		 */
		protected Boolean doInBackground(String... params) {
			boolean b = false;
			try {
				String url = "http://api.courses.example/Mobile/Index/getInfoCfgAction?deviceId=" + pu.getImeiNum();

				// 网络获得 Json
				CCM_File_down_up cfdu = new CCM_File_down_up();
				String jsonStrDes = cfdu.read_Json_NoThread(url);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONObject jsondata = new JSONObject(jsonDec);
						ADMIN_MOBILE = jsondata.getString("ADMIN_MOBILE");
						TIP_LOGIN_NO_ACCOUNT = jsondata.getString("TIP_LOGIN_NO_ACCOUNT");
						TIP_LOGIN_ERR_PWD = jsondata.getString("TIP_LOGIN_ERR_PWD");

						LOGIN_TIP =jsondata.getString("LOGIN_TIP");
						CREATE_COURSE_EXPECT_TIP = jsondata.getString("CREATE_COURSE_EXPECT_TIP");
						PROCESS_WORK_EXPECT_TIP = jsondata.getString("PROCESS_WORK_EXPECT_TIP");
						LOOK_SCORE_EXPECT_TIP = jsondata.getString("LOOK_SCORE_EXPECT_TIP");
						ADD_WORK_TIP = jsondata.getString("ADD_WORK_TIP");
						ADD_EXAM_TIP = jsondata.getString("ADD_EXAM_TIP");
						COURSE_CLASS_IMPORT_MEMBER_TIP = jsondata.getString("COURSE_CLASS_IMPORT_MEMBER_TIP");
						TASK_ACTIVITY_PAGE = jsondata.getString("TASK_ACTIVITY_PAGE");

						serviceIntroduction = jsondata.getString("SERVICE_BRIEF");
						serviceJob = jsondata.getString("SERVICE_JOB");
						serviceAuth = jsondata.getString("SERVICE_AUTH");

						b = true;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return b;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values[0] == 1) {

			}

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// result is false on any network, decode or parse failure, and then the stored values
			// keep their earlier contents.
			if (WelcomeActivity.this != null && result) {
				pu.setAdminMobile(ADMIN_MOBILE);
				pu.setNoAccountHint(TIP_LOGIN_NO_ACCOUNT);
				pu.setErrPwdHint(TIP_LOGIN_ERR_PWD);
				pu.setCreateCourseExoectTip(CREATE_COURSE_EXPECT_TIP);
				pu.setProcessWorkExoectTip(PROCESS_WORK_EXPECT_TIP);
				pu.setLookScoreExoectTip(LOOK_SCORE_EXPECT_TIP);
				pu.setAddWorkTip(ADD_WORK_TIP);
				pu.setAddExamTip(ADD_EXAM_TIP);
				pu.setLoginTip(LOGIN_TIP);
				pu.setCourseClassImportMemberTip(COURSE_CLASS_IMPORT_MEMBER_TIP);

				pu.setTaskActivityPage(TASK_ACTIVITY_PAGE);

                Log.d("Msz","serviceIntroduction : "+serviceIntroduction);
				pu.setServiceIntroduce(serviceIntroduction);
				pu.setServiceAuth(serviceAuth);
				pu.setServiceJob(serviceJob);
			}

		}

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
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}
}
