/*
 * Changes the account email in two steps: first ask the server to send a code to the new address,
 * then submit that address with the code. Each button checks the email field first and then starts
 * a background task. The task posts a form, decodes the reply with a fixed key and parses it as
 * JSON, and counts it a success only when code is "1000" and a "data" key is present. A successful
 * request starts the 60-second TimeCount and shows a notice. A successful submit saves the email,
 * sets result 2 and finishes. The two loading dialogs and the timer are shared fields, and
 * onDestroy releases all three.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import org.json.JSONObject;

/**
 * 更换邮箱
 */
public class ChangeEmailActivity extends Activity {

	/**
	 * Supplies the device id, uid and token pair that go into the requests, checks email format,
	 * and stores the new email after a successful change.
	 */
	private PublicUtils pu;
	private EditText et_changeEmailNumber_getEmailNumber;//输入新邮箱
	private EditText et_changeEmailNumber_refer;//输入验证码
	/**
	 * Created once in onCreate. It is started only after a successful code request and cancelled
	 * in onDestroy.
	 */
	private TimeCount timeCount;
	private Button tv_changeEmailNumber_getEmailNumber_button;//获取验证码按钮
	private Button tv_changePhoneNumbe_referbutton;//提交
	/**
	 * The loading dialog of the submit task. dialogCode belongs to the code-request task, so each
	 * task dismisses only its own dialog.
	 */
	private Dialog dialog;
	/**
	 * Each click refreshes this value from the trimmed field, but both tasks read the EditText
	 * again themselves.
	 */
	private String newEmailNUmber;
	private String newEmailNUmberText;
	private Dialog dialogCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeemailnumber);
		pu = new PublicUtils(this);
		ImageView leftimageview=(ImageView) this.findViewById(R.id.leftImage);
		TextView textview=(TextView) findViewById(R.id.title);
		textview.setText(getResources().getString(R.string.change_email));
		leftimageview.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The back arrow, the back key and a successful change each return result code 2.
				setResult(2);
				finish();
			}
		});	
		et_changeEmailNumber_getEmailNumber=(EditText) findViewById(R.id.et_changeEmailNumber_getEmailNumber);
		et_changeEmailNumber_refer=(EditText) findViewById(R.id.et_changeEmailNumber_refer);
		// 60000 ms counted down in 1000 ms ticks gives the 60-second lock on the request button.
		timeCount = new TimeCount(60000, 1000);
		tv_changeEmailNumber_getEmailNumber_button=(Button) findViewById(R.id.tv_changeEmailNumber_getEmailNumber_button);
		tv_changePhoneNumbe_referbutton=(Button) findViewById(R.id.tv_changePhoneNumbe_referbutton);
		tv_changeEmailNumber_getEmailNumber_button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				judgeNewEmail();
			}
		});
		tv_changePhoneNumbe_referbutton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The event is recorded on every submit tap, before the network check, so offline
				// taps are counted too.
				StatService.onEvent(getApplicationContext(), "EditUserInfo",
						getResources().getString(R.string.bind_email), 1);
				if (NetworkUtil.isNetworkAvailable(ChangeEmailActivity.this)) {
					judgeIsEmailNumber();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 验证新邮箱输入情况
	 */
	private void judgeNewEmail() {
		// Checks run in this order: empty, then format. A failure sets an error on the field,
		// turns its hint red and sends nothing.
		newEmailNUmber = et_changeEmailNumber_getEmailNumber.getText().toString().trim();
		if (TextUtils.isEmpty(newEmailNUmber)) {
			et_changeEmailNumber_getEmailNumber.setError(getResources().getString(R.string.input_email_hint));
			et_changeEmailNumber_getEmailNumber.setHintTextColor(getResources().getColor(R.color.font_red));
		}else if (!pu.isEmail(newEmailNUmber)) {
			et_changeEmailNumber_getEmailNumber.setError(getResources().getString(R.string.email_style_wrong));
			et_changeEmailNumber_getEmailNumber.setHintTextColor(getResources().getColor(R.color.font_red));
		}else {
			// Constants.API_LEVEL_11 chooses executeOnExecutor with Constants.exec over plain
			// execute. The array is empty because the tasks ignore their params.
			if (Constants.API_LEVEL_11) {
				new RegisterEmailAsyncTask().executeOnExecutor(Constants.exec,
						new String[] {});
			} else {
				new RegisterEmailAsyncTask().execute(new String[] {});
			}
		}
	}
	
	/**
	 * 验证输入情况
	 */
	private void judgeIsEmailNumber() {
		// Uses the same email checks as judgeNewEmail and adds only a non-empty check on the code;
		// the code's format is not checked.
		newEmailNUmber = et_changeEmailNumber_getEmailNumber.getText().toString().trim();
		newEmailNUmberText = et_changeEmailNumber_refer.getText().toString().trim();
		
		if (TextUtils.isEmpty(newEmailNUmber)) {
			et_changeEmailNumber_getEmailNumber.setError(getResources().getString(R.string.input_email_hint));
			et_changeEmailNumber_getEmailNumber.setHintTextColor(getResources().getColor(R.color.font_red));
		}else if (!pu.isEmail(newEmailNUmber)) {
			et_changeEmailNumber_getEmailNumber.setError(getResources().getString(R.string.email_style_wrong));
			et_changeEmailNumber_getEmailNumber.setHintTextColor(getResources().getColor(R.color.font_red));
		}else if (TextUtils.isEmpty(newEmailNUmberText)) {
			et_changeEmailNumber_refer.setError(getResources().getString(R.string.input_auth_code_hint));
			et_changeEmailNumber_refer.setHintTextColor(getResources().getColor(R.color.font_red));
		}else {
			if (Constants.API_LEVEL_11) {
				new RegisterEmailChangeAsyncTask().executeOnExecutor(Constants.exec,
						new String[] {});
			} else {
				new RegisterEmailChangeAsyncTask().execute(new String[] {});
			}
		}
	}
	
	/**
	 * 请求完验证码要显示的提示
	 */
	public void getDynamic(){
		// A dialog with one button telling the user the code was sent by email. It is shown only
		// from a successful code request.
		CustomNewDialog customDialog = new CustomNewDialog(ChangeEmailActivity.this);
		customDialog.setMessage(getResources().getString(R.string.authcode_to_email));
		customDialog.setButtonOne(true);
		customDialog.show();
	}
	
	/**
	 * Posts the uid, the new email, the code and the OAuth token pair to change the account email.
	 */
	private class RegisterEmailChangeAsyncTask extends AsyncTask<String, Integer, Boolean>
	{
		
		/**
		 * Holds the server's msg. It stays empty when the reply is empty or parsing fails before
		 * msg is read, and onPostExecute then shows the network-unavailable toast instead.
		 */
		private String msg="";
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) 
		{
			// Sends progress 1 first so onProgressUpdate shows the loading dialog on the UI thread
			// while the request runs.
			publishProgress(1);
			boolean flag = false;
			try {
				
				String jsonStrDes = new CCM_File_down_up().read_Json_Post_registerChangeNumber("https://c.school.example/Mobile/Index/modifyAccountAction?deviceId=" + pu.getImeiNum(), String.valueOf(pu.getUid()), et_changeEmailNumber_getEmailNumber.getText().toString().trim(), "1", et_changeEmailNumber_refer.getText().toString().trim(), pu.getOauth_token(), pu.getOauth_token_secret(), "");
				// An empty or null reply leaves flag false without any parsing. Any exception,
				// such as a decode failure or a missing "code" or "msg" key, also returns false.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Both conditions must hold. Code "1000" without a "data" key still fails, and
					// the server msg is shown.
					if (code.equals("1000") && jsonO.has("data")) {
						flag=true;
					}else {
						flag=false;
					}
				}
				
			} catch (Exception e) 
			{
				flag=false;
				e.printStackTrace();
			}
			return flag;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				dialog = MyPublicDialog.createLoadingDialog(ChangeEmailActivity.this);
				dialog.show();
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips the dialog dismissal and result handling if the activity is already finishing.
			if (!isFinishing()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result) {
					// Saves the field's text as it reads when the task completes.
					pu.setEmail(et_changeEmailNumber_getEmailNumber.getText().toString().trim());
					setResult(2);
					finish();
				}else {
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	private class RegisterEmailAsyncTask extends AsyncTask<String, Integer, Boolean>
	{
		
		private String msg="";
		@Override
		protected Boolean doInBackground(String... params) 
		{
			// Same progress trick as the submit task, but this one fills dialogCode, so the two
			// tasks never share a dialog field.
			publishProgress(1);
			boolean flag = false;
			try {
				
				String jsonStrDes = new CCM_File_down_up().read_Json_Post_EmailText("https://c.school.example/Mobile/Index/getEmailCodeAction?deviceId=" + pu.getImeiNum(), et_changeEmailNumber_getEmailNumber.getText().toString().trim(), "0");
				
				// Same empty, exception and "1000"-with-"data" rules as the submit task. Only the
				// endpoint and the form fields differ.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000") && jsonO.has("data")) {
						flag=true;
					}else {
						flag=false;
					}
				}
			} catch (Exception e) 
			{
				flag=false;
				e.printStackTrace();
			}
			return flag;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				dialogCode = MyPublicDialog.createLoadingDialog(ChangeEmailActivity.this);
				dialogCode.show();
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				if (dialogCode != null && dialogCode.isShowing()) {
					dialogCode.dismiss();
				}
				if (result) {
					// The timer starts only on success. After a failure the request button stays
					// clickable, so the user can retry at once.
					timeCount.start();
					getDynamic();
				}else {
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Gives the button back its theme colour, the "get again" text, the clickable state
			// and the active background.
			tv_changeEmailNumber_getEmailNumber_button.setTextColor(getResources().getColor(R.color.first_theme));
			tv_changeEmailNumber_getEmailNumber_button.setText(getResources().getString(R.string.get_auth_code_again));
			tv_changeEmailNumber_getEmailNumber_button.setClickable(true);
			tv_changeEmailNumber_getEmailNumber_button.setBackgroundResource(R.drawable.round_setdynamic);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick disables the button and shows the whole seconds left. For example, 45500
			// ms becomes 45 by integer division, followed by the get_again string.
			tv_changeEmailNumber_getEmailNumber_button.setTextColor(getResources().getColor(R.color.font_gray));
			tv_changeEmailNumber_getEmailNumber_button.setBackgroundResource(R.drawable.round_getdynamic);
			tv_changeEmailNumber_getEmailNumber_button.setClickable(false);
			tv_changeEmailNumber_getEmailNumber_button.setText(millisUntilFinished /1000 + getResources().getString(R.string.get_again));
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
	protected void onDestroy() {
		// Dismisses any dialog still showing so its window is not left attached to a destroyed
		// activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (dialogCode != null && dialogCode.isShowing()) {
			dialogCode.dismiss();
		}
		// Cancelling stops later ticks from touching the button after the activity is gone.
		timeCount.cancel();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result 2 and finishes. The method returns true for every key, so no key
		// reaches the default handling.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			setResult(2);
			finish();
		}
		return true;
	}
}
