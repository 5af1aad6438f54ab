/*
 * Shows a login screen, posts the trimmed credentials on a background task, decrypts and parses
 * the JSON reply, and stores the returned profile through PublicUtils. After a successful login
 * the reply picks the next step: a phone-binding screen, an account-linking screen, or, when
 * openId is not "0", a stored login marker, an IM login task and jumpIntent. jumpIntent routes by
 * the "from" extra given at launch. The hasAccount, hasPwd and focus flags are shared by all the
 * field listeners, and each listener that changes them calls isLogin and isChange so the button
 * state and underline colors follow. Child screens are started with request code 1, and
 * onActivityResult turns their result codes into closing the screen, routing onward or clearing
 * the password.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.coder.kzxt.im.LoginImAsynTask;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.LogWriter;
import com.coder.kzxt.utils.MyActivityManager;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import org.json.JSONObject;

public class LoginActivity extends Activity {

	private EditText et_login_email, et_login_password;
	private RelativeLayout delete_login, open_password_rl;
	private ImageView leftImage, open_password;
	private Button btn_login_submit;
	private String email, password;
	private TextView title, register, forget_password, yun_login;
	//直播相关
	private String liveLessonId = "", createUid = "", publicCourse = "",
				   courseId = "", viewRange = "", chatRoomStatus = "";
	private boolean isCourse = false;
	/**
	 * Loading dialog created in onProgressUpdate; kept as a field so onPostExecute,
	 * onActivityResult and onDestroy can each dismiss it if it is still showing.
	 */
	private Dialog dialog;
	private PublicUtils pu;
	/**
	 * Application-wide handler; message 1 is sent when a login ends with a stored login marker and
	 * also when it fails.
	 */
	private Handler handler;
	private boolean isLive;
	/**
	 * Caller tag from the launch intent; it may be null, and a null, empty or unmatched value
	 * makes jumpIntent simply finish.
	 */
	private String from;
	private View iv_login_line, iv_pwd_line;
	
	/**
	 * True while the password is masked; each tap on the eye toggle flips it and swaps the
	 * transformation method.
	 */
	boolean click = true;//是否显示密码
	/**
	 * hasAccount and hasPwd mean the field holds non-blank text and gate the submit button in
	 * isLogin; the two focus flags below add to them only for the underline colors in isChange.
	 */
	boolean hasAccount = false;
	boolean hasPwd = false;
	boolean accountFocus = false;
	boolean pwdFocus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Slide-in enter animation, matched by the slide-out set in finish().
		overridePendingTransition(R.anim.login_up_in, 0);

		handler = UILApplication.getInstance().getHandler();
		pu = new PublicUtils(this);

		from = getIntent().getStringExtra("from");

		// initView must run first because initType writes into the views; initType runs before the
		// watchers exist, so it sets hasAccount itself instead of relying on them.
		initView();
		initType();
		initListenner();
	}

	private void initView() {
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.login);
		et_login_email = (EditText) findViewById(R.id.et_login_email);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		delete_login = (RelativeLayout) findViewById(R.id.delete_login);
		open_password_rl = (RelativeLayout) findViewById(R.id.open_password_rl);
		open_password = (ImageView) findViewById(R.id.open_password);
		btn_login_submit = (Button) findViewById(R.id.btn_login_submit);
		// Submit starts dimmed and unclickable; isLogin brings it to full opacity once both fields
		// hold non-blank text.
		btn_login_submit.setAlpha(0.5f);
		btn_login_submit.setClickable(false);
		register = (TextView) findViewById(R.id.register);
		forget_password = (TextView) findViewById(R.id.forget_password);
		yun_login = (TextView) findViewById(R.id.yun_login);

		iv_login_line = findViewById(R.id.iv_login_line);
		iv_pwd_line = findViewById(R.id.iv_pwd_line);
	}

	/**
	 * 填充上次登录的账号
	 */
	private void initType()
	{
		// Prefills the last saved account, which onPostExecute stores after each successful login.
		String account = pu.getAccount();
		if(!TextUtils.isEmpty(account))
		{
			et_login_email.setText(account);
			delete_login.setVisibility(View.VISIBLE);
			iv_login_line.setBackgroundResource(R.color.first_theme);
			hasAccount = true;
		}else 
		{
			iv_login_line.setBackgroundResource(R.color.font_gray);
			hasAccount = false;
		}
		// hasPwd is still false here, so even with a prefilled account isLogin keeps the button
		// dimmed until a password is typed.
		isChange();
		isLogin();
	}
	
	private void initListenner() {

		et_login_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus changes only recolor the underlines; they never change whether login is
				// allowed.
				if(hasFocus)
				{
					accountFocus = true;
				}else 
				{
					accountFocus = false;
				}
				
				isChange();
			}
		});
		et_login_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					pwdFocus = true;
				}else 
				{
					pwdFocus = false;
				}
				
				isChange();
			}
		});
		
		et_login_email.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// trim() makes whitespace-only input count as empty, so typing "   " leaves
				// hasAccount false and hides the clear button; the same check repeats in
				// afterTextChanged, so the state agrees with the final text after each edit.
				if (!TextUtils.isEmpty(s.toString().trim()) && s.length() != 0) {
					delete_login.setVisibility(View.VISIBLE);
					hasAccount = true;
				} else {
					delete_login.setVisibility(View.INVISIBLE);
					hasAccount = false;
				}
				isLogin();
				isChange();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString().trim()) && s.length() != 0) {
					delete_login.setVisibility(View.VISIBLE);
					hasAccount = true;
				} else {
					delete_login.setVisibility(View.INVISIBLE);
					hasAccount = false;
				}
				isLogin();
				isChange();
			}
		});
		
		et_login_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same non-blank rule as the account field, but the password field has no clear
				// button to toggle.
				if (!TextUtils.isEmpty(s.toString().trim()) && s.length() != 0) {
					hasPwd = true;
				} else {
					hasPwd = false;
				}
				isLogin();
				isChange();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString().trim()) && s.length() != 0) {
					hasPwd = true;
				} else {
					hasPwd = false;
				}
				isLogin();
				isChange();
			}
		});
		
		delete_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher above, which hides this button, clears
				// hasAccount and dims submit.
				et_login_email.setText("");
			}
		});
		
		open_password_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(click)
				{
					// Switching to HideReturnsTransformationMethod shows the password as plain
					// text; the else branch masks it again.
					open_password.setImageResource(R.drawable.open_password);
					et_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					click = false;
				}else 
				{
					open_password.setImageResource(R.drawable.close_password);
					et_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					click = true;
				}
			}
		});
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_login_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the name of the activity MyActivityManager reports as current, as a debug
				// trace.
				LogWriter.d("activitName "+MyActivityManager.getInstance().getCurrentActivity().getLocalClassName());
					// These raw, untrimmed values only drive the emptiness checks below;
					// LoginAsyncTask reads and trims the fields again when it is created.
					email = et_login_email.getText().toString();
					password = et_login_password.getText().toString();

					// 统计----登录
					StatService.onEvent(getApplicationContext(), "UserLogin", getResources().getString(R.string.login), 1);

					// With no network nothing is sent and a toast appears; otherwise an empty
					// field is marked by turning its hint red instead of sending.
					if (NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
						if (TextUtils.isEmpty(email)) {
							et_login_email.setHintTextColor(getResources().getColor(R.color.font_red));
						} else if (TextUtils.isEmpty(password)) {
							et_login_password.setHintTextColor(getResources().getColor(R.color.font_red));
						} else {
							// Runs on the shared executor in Constants rather than the default
							// serial one.
							new LoginAsyncTask().executeOnExecutor(Constants.exec);
						}

					} else {
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
					}
				}
		});
		forget_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, LoginPhoneFirstActivity.class);
				// Request code 1 lets onActivityResult react when the reset screen returns result
				// 1, 2 or 3.
				startActivityForResult(intent,1);
			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterPhoneActivity.class);
				startActivityForResult(intent,1);
			}
		});
		
		yun_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, YunLoginActivity.class);
				startActivityForResult(intent,1);
			}
		});
	}

	/**
	 * Button state depends only on the two content flags; focus plays no part here.
	 */
	private void isLogin() {
		if (hasAccount && hasPwd) {
			btn_login_submit.setClickable(true);
			btn_login_submit.setAlpha(1f);
		} else {
			btn_login_submit.setClickable(false);
			btn_login_submit.setAlpha(0.5f);
		}
	}

	/**
	 * An underline takes the theme color while its field is focused or non-empty, and gray only
	 * when both are false.
	 */
	private void isChange() {
		if (accountFocus || hasAccount) {
			iv_login_line.setBackgroundResource(R.color.first_theme);
		} else {
			iv_login_line.setBackgroundResource(R.color.font_gray);
		}
		if (pwdFocus || hasPwd) {
			iv_pwd_line.setBackgroundResource(R.color.first_theme);
		} else {
			iv_pwd_line.setBackgroundResource(R.color.font_gray);
		}
	}

	/**
	 * @param str
	 *            1003:密码错误 1005:账号错误
	 * 
	 */
	@SuppressLint("InflateParams")
	private void showDialog(String str, String toastMsg) {
		View view = null;
		// Per the codes in the javadoc, "1003" inflates the password-error layout and "1005" the
		// account-not-found layout; any other code only toasts toastMsg when it is non-empty and
		// returns before a dialog is built.
		if (str.equals("1003")) {
			view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.dialog_password_error, null);
		} else if (str.equals("1005")) {
			view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.dialog_account_no, null);
		} else {
			if(!TextUtils.isEmpty(toastMsg))
			{
				Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Dialog window is sized to its content and centered before it is shown; listeners are
		// wired after show() on the same inflated view.
		final Dialog dialogNotification = new Dialog(LoginActivity.this, R.style.DialogBlack);
		Window window = dialogNotification.getWindow();
		window.setContentView(view);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialogNotification.show();
		if (str.equals("1003")) {
			TextView password_error_getpassword = (TextView) view.findViewById(R.id.password_error_getpassword);
			TextView ensureView = (TextView) view.findViewById(R.id.password_error_ensurebtn);
			// Underline flag makes the "get password" text look like a link; tapping it opens the
			// reset flow without a request code.
			password_error_getpassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			password_error_getpassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoginActivity.this, LoginPhoneFirstActivity.class);
					startActivity(intent);
				}
			});
			ensureView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogNotification.dismiss();
				}
			});
		} else if (str.equals("1005")) {
			TextView account_no_rigester = (TextView) view.findViewById(R.id.account_no_rigester);
			account_no_rigester.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			TextView account_no_phone = (TextView) view.findViewById(R.id.account_no_phone);
			// The admin phone number is appended to the hint text only when one is stored;
			// otherwise an alternative text is shown.
			if (TextUtils.isEmpty(pu.getAdminMobile())) {
				account_no_phone.setText(getResources().getString(R.string.account_no_text4_another));
			} else {
				account_no_phone.setText(getResources().getString(R.string.account_no_text4)
						+ pu.getAdminMobile());
			}
			TextView ensureView = (TextView) view.findViewById(R.id.account_no_ensurebtn);
			account_no_rigester.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoginActivity.this, RegisterPhoneActivity.class);
					startActivityForResult(intent,1);
				}
			});
			ensureView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogNotification.dismiss();
				}
			});
		}
		// Both layouts must contain a dialog_finish view, since this close button is wired for
		// either code.
		ImageView dialog_finish = (ImageView) view.findViewById(R.id.dialog_finish);
		dialog_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogNotification.dismiss();
			}
		});
	}

	/**
	 * Starts the push service with the api_key meta-data value, then routes by from. Most tags set
	 * result 2 before finishing; "notificatsettingactivity" and "myclass" set 1, and the
	 * mainfragment_ tags set none, leaving the caller the default result. finish() only marks this
	 * screen to close, so startActivity after it still opens the target.
	 */
	private void jumpIntent() {
		//百度云推送
		PushManager.startWork(getApplicationContext(),0,PublicUtils.getMetaValue(this, "api_key"));
		
		if (TextUtils.isEmpty(from)) {
			finish();
		} else {
			if (from.equals("mainActivity")) {
				setResult(2);
				finish();
			} else if (from.equals("SettingActivity")) {
				setResult(2);
				finish();
				Intent intent = new Intent(LoginActivity.this, User_Info_Activity.class);
				startActivity(intent);
			} else if (from.equals("my_course_activity")) {
				setResult(2);
				finish();
				Intent intent = new Intent(LoginActivity.this, My_Course_Activity.class);
				startActivity(intent);
			} else if (from.equals("my_question_activity")) {
				setResult(2);
				finish();
				Intent intent = new Intent(LoginActivity.this, My_Question_Activity.class);
				startActivity(intent);
			} else if (from.equals("myclassAcitvity")) {
				setResult(2);
				finish();
				Intent intent = new Intent(LoginActivity.this, My_Class_Activity.class);
				startActivity(intent);
			} else if (from.equals("myServiceAcitvity")) {
				setResult(2);
				finish();
				Intent intent = new Intent(LoginActivity.this, My_Service_Activity.class);
				startActivity(intent);
			} else if (from.equals("downloadManagerActvity")) {
				setResult(2);
				finish();
				Intent intent = new Intent(LoginActivity.this, Download_Centre_Activity.class);
				startActivity(intent);
			} else if (from.equals("mysendgambitactivity")) {
				setResult(2);
				finish();
				Intent intent = new Intent(LoginActivity.this, MyGambitsActivity.class);
				// Empty userId and userName plus from "MainFragment" are passed to the gambits
				// screen.
				intent.putExtra("userId", "");
				intent.putExtra("userName", "");
				intent.putExtra("from", "MainFragment");
				startActivity(intent);

			} else if (from.equals("myorderactivity")) {
				setResult(2);
				finish();
				Intent intent = new Intent(LoginActivity.this, My_Order_Activity.class);
				startActivity(intent);

			} else if (from.equals("myExamActivity")) {
				setResult(2);
				finish();
				Intent intent = new Intent(LoginActivity.this, My_Exam_Activity.class);
				startActivity(intent);

			} else if (from.equals("myHomeWorkActivity")) {
				setResult(2);
				finish();
				Intent intent = new Intent(LoginActivity.this, My_HomeWork_Activity.class);
				startActivity(intent);

			} else if (from.equals("mysendcollectionactivity")) {
				setResult(2);
				finish();
				Intent intent = new Intent(LoginActivity.this, My_Collection_Activity.class);
				startActivity(intent);

			} else if (from.equals("alreadysendnotificationactivity")) {
				setResult(2);
				finish();
				Intent intent = new Intent(LoginActivity.this, AlreadySendNotificationActivity.class);
				startActivity(intent);
			}else if (from.equals("mypostersactivity")) {
				setResult(2);
				finish();
				Intent intent = new Intent(LoginActivity.this, My_Posters_Activity.class);
				startActivity(intent);
				
			}else if (from.equals("mainfragment_stu")) {
				finish();
				Intent intent = new Intent(LoginActivity.this, AllClassActivity.class);
				startActivity(intent);
			}else if (from.equals("mainfragment_tea")) {
				finish();
				// User type 2 is what onPostExecute stores for isTeacher == 1, so only teachers
				// reach the course-creation screen; others see a toast.
				if(pu.getUserType() == 2){
					Intent intent = new Intent(LoginActivity.this, CreateCourseAct.class);
					startActivity(intent);
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.only_tea_create_course), Toast.LENGTH_SHORT).show();
				}
			}else if (from.equals("mainfragment_noti")) {
				finish();
				startActivity(new Intent(LoginActivity.this, Notification_Activity.class));
			}else if (from.equals("mainfragment_class")) {
				finish();
				Intent intent = new Intent(LoginActivity.this, My_Class_Activity.class);
				startActivity(intent);
			}else if (from.equals("mainfragment_chat")) {
				finish();
				Intent intent = new Intent(LoginActivity.this, ChatListHistoryActivity.class);
				startActivity(intent);
			}else if (from.equals("mainfragment_down")) {
				finish();
				startActivity(new Intent(LoginActivity.this, Download_Centre_Activity.class));
			}else if (from.equals("notificatsettingactivity")) {
				setResult(1);
				finish();
				startActivity(new Intent(LoginActivity.this, NotificatSettingActivity.class));
			}else if(from.equals("close_login")) {
				setResult(2);
				finish();
			}else if (from.equals("myclass"))
			{
				setResult(1);
				finish();
				startActivity(new Intent(LoginActivity.this, My_Class_Activity.class));
			}else if(from.equals("classparticulars")) {
				// Class id and state come from this screen's own launch intent and are forwarded
				// to the class details screen.
				String classid =  getIntent().getStringExtra("classId");
				String myClassState = getIntent().getStringExtra("myClassState");
				setResult(2);
				finish();
				Intent i = new Intent(LoginActivity.this, Class_Particulars_Activity.class);
				i.putExtra("classId", classid);
				i.putExtra("myClassState", myClassState);
				startActivity(i);
			} else {
				finish();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results 1 and 2 from a child started with code 1 are passed to this screen's caller and
		// close it. Result 3 with code 1 re-runs onResume and clears the password; code 3 with
		// result 3 routes onward through jumpIntent.
		if (requestCode == 1 && resultCode == 1) {
			setResult(1);
			finish();
		}else if(requestCode == 1 && resultCode == 2){
			setResult(2);
			finish();
		}
		else if(requestCode == 3 && resultCode == 3){
			jumpIntent();
		}else if(requestCode == 1 && resultCode == 3)
		{
			onResume();
			et_login_password.setText("");
		}
		// A child may return while the loading dialog is still up, so it is dismissed here
		// regardless of the result.
		if (dialog != null && dialog.isShowing() == true) {
			dialog.dismiss();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean sign = false;
		// Only the first back press finishes, so the slide-out animation runs; repeats and other
		// keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			sign = true;
			finish();
		}

		return sign;
	}

	@Override
	protected void onDestroy() {
		// Dismissing before destruction keeps the dialog from outliving its window.
		if (dialog != null && dialog.isShowing() == true) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Placed in finish() so every exit path, including each branch of jumpIntent, slides out
		// the same way.
		overridePendingTransition(0, R.anim.login_down_out);
	}

	/**
	 * Performs one login request; its fields carry the parsed profile from doInBackground to
	 * onPostExecute.
	 */
	private class LoginAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private String code, msg;
		String uid, uname, studNum, signature, phoneNumber, idPhoto, emailNumber, oauth_token, userSex, uface, cash, openId, coin;
		String oauth_token_secret;
		int isTeacher;
		String account;// 添加账号
		/**
		 * Field initializers run on the UI thread when the task is constructed, so the credentials
		 * sent are the trimmed text at the moment of the click.
		 */
		String tempEt_login_email = et_login_email.getText().toString().trim();
		String tempEt_login_password = et_login_password.getText().toString().trim();
		String deviceId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			boolean flag = false;
			// Called from the background thread; onProgressUpdate receives 1 on the UI thread and
			// shows the loading dialog there.
			publishProgress(1);
			try {
				CCM_File_down_up ccm = new CCM_File_down_up();
				// The device id is taken from pu.getImeiNum(), whereas the login marker in
				// onPostExecute uses PublicUtils.getIMEI.
				String urlJson = "http://api.example/Mobile/Index/loginAction?deviceId=" + pu.getImeiNum();
				String status = "0";

				String jsonStrDes = ccm.read_Json_Post_login(urlJson, tempEt_login_email,
						tempEt_login_password, status);

				// An empty reply leaves flag false and code and msg null, so onPostExecute falls
				// back to the network-unavailable toast.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The reply is decoded with a fixed key before parsing; any decode or JSON
					// error lands in the catch and yields false.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);

					JSONObject jsonO = new JSONObject(jsonStr);

					code = jsonO.getString("code");
					msg = jsonO.getString("msg");

					// Only code "1000" with a data object counts as success; every getString below
					// throws when a key is missing, which also ends in false, though msg may
					// already hold the server message for the toast.
					if (code.equals("1000") && jsonO.has("data")) {

						JSONObject jsonObject = jsonO.getJSONObject("data");
						uid = jsonObject.getString("uid");
						openId = jsonObject.getString("openId");
						oauth_token = jsonObject.getString("oauth_token");

						oauth_token_secret = jsonObject.getString("oauth_token_secret");
						uname = jsonObject.getString("nickname");
						phoneNumber = jsonObject.getString("mobile");
						emailNumber = jsonObject.getString("email");
						userSex = jsonObject.getString("sex");
						
						cash = jsonObject.getString("cash");
						coin = jsonObject.getString("gold");
						uface = jsonObject.getString("userface");
						signature = jsonObject.getString("signature");
						studNum = jsonObject.getString("studNum");
						idPhoto = jsonObject.getString("idPhoto");
						// isTeacher is read as an int; onPostExecute maps 1 and 0 to user types
						// and leaves the type unchanged for any other value.
						isTeacher = jsonObject.getInt("isTeacher");
						account = jsonObject.getString("account");
						flag = true;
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
			switch (values[0]) {
			case 1:
				// Skips showing the dialog if the screen is already closing, which would otherwise
				// fail on a dead window.
				if (!LoginActivity.this.isFinishing()) {
					dialog = MyPublicDialog.createLoadingDialog(LoginActivity.this);
					dialog.show();
				}
				break;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);

			// Nothing is saved or shown when the screen is finishing, so a login that completes
			// after the user left is dropped.
			if (!LoginActivity.this.isFinishing()) {
				if (dialog != null && dialog.isShowing() == true) {
					dialog.dismiss();
				}
				if (result) {

					// uid and openId are stored as ints, so both must be numeric strings.
					pu.setUid(Integer.parseInt(uid));
					pu.setOpenUid(Integer.parseInt(openId));
					pu.setIdPhoto(idPhoto);
					pu.setStudentNum(studNum);
					pu.setUname(uname);
					pu.setMotto(signature);
					pu.setUface(uface);
					// The stored account is the field's current text, not the account returned by
					// the server, so initType prefills what the user typed.
					pu.setAccount(et_login_email.getText().toString().trim());
					// A missing sex, including the literal string "null", defaults to "male".
					if (TextUtils.isEmpty(userSex) || userSex.equals("null")) {
						userSex = "male";
					}
					if(isTeacher == 1){
						pu.setUserType(2);
					}else if(isTeacher == 0){
						pu.setUserType(1);
					}
					pu.setSex(userSex);
					pu.setBalance(cash);
					pu.setCoin(coin);
					pu.setPhone(phoneNumber);
					pu.setEmail(emailNumber);
					pu.setOauth_token(oauth_token);
					pu.setOauth_token_secret(oauth_token_secret);

					// Student-number accounts with no phone or email must bind a phone first, e.g.
					// account "2015001" equal to studNum "2015001" with empty mobile and email
					// goes to BindPhoneActivity.
					if (account.equals(studNum) && TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(emailNumber)) {
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, BindPhoneActivity.class);
						intent.putExtra("uid", uid);
						intent.putExtra("userface", uface);
						intent.putExtra("openId", openId);
						startActivityForResult(intent, 1);
					} else {
						// openId "0" means no linked account yet, so the linking screen opens and
						// the login marker is not stored.
						if (openId.equals("0")) {
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this, RelateCenterActivity.class);
							startActivityForResult(intent, 1);
						} else {

							// The marker is Base64 of the device id joined with the token; for "A"
							// plus "B" it encodes "AB" as "QUI=" followed by the newline
							// Base64.DEFAULT appends.
							String devicesId = PublicUtils.getIMEI(LoginActivity.this);
							String deviceToken = devicesId + oauth_token;
							String encodeStr = Base64.encodeToString(deviceToken.getBytes(), Base64.DEFAULT);
							pu.setIsLogin(encodeStr);

							handler.sendEmptyMessage(1);
							new LoginImAsynTask(LoginActivity.this).execute();
							
							jumpIntent();

						}
					}
				} else {
					// Failure stores "0" as the marker and clears the saved profile, then shows
					// the server message if there is one.
					pu.setIsLogin("0");
					pu.clearUserInfo();
					handler.sendEmptyMessage(1);
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginActivity.this, getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}
}
