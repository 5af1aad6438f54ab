/*
 * Lets a logged-in user rebind their account email in two steps. First they request a verification
 * code for a new address, then they submit that address together with the code. Each button runs a
 * validation method on the UI thread, which then starts an AsyncTask that posts to the server
 * through CCM_File_down_up. The task decodes the reply, and it counts as success only when the
 * code is "1000" and a "data" key is present. The two tasks share the activity's EditTexts, the pu
 * helper and the dialog field with the activity. A successful change stores the email locally and
 * finishes with result code 2.
 */
package com.coder.wyzc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import org.json.JSONObject;

/**
 *@description 修改绑定邮箱号
 */
public class ChangeEmailActivity extends Activity {
	
	private EditText et_changeEmailNumber_getEmailNumber,et_changeEmailNumber_refer;//输入新邮箱号、验证码
	/**
	 * Built once in onCreate and started on every valid code request; it locks the code button for
	 * the whole countdown.
	 */
	private TimeCount timeCount;//获取验证码时间计时器
	private Button tv_changeEmailNumber_getEmailNumber_button;//获取验证码
	private Button tv_changePhoneNumbe_referbutton;//提交修改
	
	
	
	private PublicUtils pu;
	/**
	 * Hold the trimmed address and code from the last validation; the background tasks read the
	 * EditTexts again rather than these fields.
	 */
	private String newEmailNUmber, newEmailNUmberText;
	/**
	 * Loading dialog created only by the change task's progress step; dismissed in that task's
	 * onPostExecute or in onDestroy.
	 */
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_changeemailnumber);
		//添加到app集合，可以统一管理
		UILApplication.getInstance().addActivity(this);
		// Supplies email format checking, the uid, OAuth token pair and IMEI sent with every
		// request, and local storage of the new email.
		pu=new PublicUtils(this);
		Button back_title_button=(Button) findViewById(R.id.back_title_button);
		
		back_title_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					//点击頭部返回按钮
					setResult(2);
					// Same result code as a successful change, so the caller receives 2 on both
					// paths.
					finish();
			}
		});
		
		et_changeEmailNumber_getEmailNumber=(EditText) findViewById(R.id.et_changeEmailNumber_getEmailNumber);
		et_changeEmailNumber_refer=(EditText) findViewById(R.id.et_changeEmailNumber_refer);
		//设置验证码倒计时
		timeCount = new TimeCount(60*1000, 1000);
		//设置获取验证码按钮
		tv_changeEmailNumber_getEmailNumber_button=(Button) findViewById(R.id.tv_changeEmailNumber_getEmailNumber_button);
		//设置提交修改绑定邮箱按钮
		tv_changePhoneNumbe_referbutton=(Button) findViewById(R.id.tv_changePhoneNumbe_referbutton);
		
		//点击获取验证码
		tv_changeEmailNumber_getEmailNumber_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				judgeNewEmail();
				
			}
		});
		//点击提交修改绑定邮箱
		tv_changePhoneNumbe_referbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//网络可用时校验输入并提交
				if(NetworkUtil.isNetworkAvailable(ChangeEmailActivity.this)){
					judgeIsEmailNumber();
				}else{
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	//判断新邮箱是否合格并发送验证码
	private void judgeNewEmail() {
		
		newEmailNUmber=et_changeEmailNumber_getEmailNumber.getText().toString().trim();
		// Empty input is checked before format, so an empty field gets its own message instead of
		// the format error.
		if(TextUtils.isEmpty(newEmailNUmber)){
			//输入为空
			et_changeEmailNumber_getEmailNumber.setError("请输入邮箱号");
			et_changeEmailNumber_getEmailNumber.setHintTextColor(getResources().getColor(R.color.hong_new));
		}else{
			if(!pu.isEmail(newEmailNUmber)){
				//邮箱格式错误
				et_changeEmailNumber_getEmailNumber.setError("邮箱号格式不正确");
				et_changeEmailNumber_getEmailNumber.setHintTextColor(getResources().getColor(R.color.hong_new));
			}else{
				//新邮箱正确，开始获取验证码，调整界面获取验证码按钮效果
				timeCount.start();
			
				// executeOnExecutor only exists from API level 11, so the flag chooses between it
				// with the shared Constants.exec and plain execute.
				if (Constants.API_LEVEL_11) {
					new RegisterEmailAsyncTask().executeOnExecutor(Constants.exec,
							new String[] {});
				} else {
					new RegisterEmailAsyncTask().execute(new String[] {});
				}

			}
		}
		
	}

	/**
	 * Checks run in order (email empty, email format, code empty), and only the first failing
	 * field gets an error; the change request is sent only when all three pass.
	 */
	private void judgeIsEmailNumber(){
		newEmailNUmber=et_changeEmailNumber_getEmailNumber.getText().toString().trim();
		newEmailNUmberText=et_changeEmailNumber_refer.getText().toString().trim();
		//判断新的邮箱号是否合法
		if(TextUtils.isEmpty(newEmailNUmber)){
			et_changeEmailNumber_getEmailNumber.setError("请输入邮箱号");
			et_changeEmailNumber_getEmailNumber.setHintTextColor(getResources().getColor(R.color.hong_new));
		}else{
			if(!pu.isEmail(newEmailNUmber)){
				//邮箱格式错误
				et_changeEmailNumber_getEmailNumber.setError("邮箱号格式不正确");
				et_changeEmailNumber_getEmailNumber.setHintTextColor(getResources().getColor(R.color.hong_new));
			}else if(TextUtils.isEmpty(newEmailNUmberText)){
				et_changeEmailNumber_refer.setError("请输入验证码");
				et_changeEmailNumber_refer.setHintTextColor(getResources().getColor(R.color.hong_new));
			}else{
				if (Constants.API_LEVEL_11) {
					new RegisterEmailChangeAsyncTask().executeOnExecutor(Constants.exec,
							new String[] {});
				} else {
					new RegisterEmailChangeAsyncTask().execute(new String[] {});
				}
			}
		}
	}

	/**
	 * 获取邮箱验证码
	 * 
	 */
	private class RegisterEmailAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Server message shown in the toast on both outcomes; it stays "" when the response is
		 * empty or parsing fails before "msg" is read.
		 */
		private String msg="";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				// Field text is read here, on the worker thread, at the moment the task runs.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_Post_EmailText(
								"http://www.edu-portal.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c",
								"getEmailCode",
								et_changeEmailNumber_getEmailNumber.getText().toString().trim(),
								pu.getImeiNum(),String.valueOf(pu.getUid()),
								pu.getOauth_token(), pu.getOauth_token_secret());
				// An empty response skips parsing, so flag stays false and msg stays "".
				if (!TextUtils.isEmpty(jsonStrDes)) {
					//解密
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code=jsonO.getString("code");
					msg=jsonO.getString("msg");
					// Both conditions are needed: {"code":"1000","msg":"ok"} without a "data" key
					// is still treated as failure.
					if(code.equals("1000")&&jsonO.has("data")){
						flag = true;
					}else{
						flag = false;
					}
				}
			} catch (Exception e) {
				// Any exception, including a JSONException from a missing "code" or "msg" key, is
				// reported as failure.
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// No toast is shown once the activity is finishing.
			if (!ChangeEmailActivity.this.isFinishing()) {
				if (result) {
					Toast.makeText(getApplicationContext(),
							"获取成功："+msg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							"获取失败："+msg,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * 网络请求AsyncTask 修改新的邮箱号
	 * 
	 */
	private class RegisterEmailChangeAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private String msg="";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Delivered to onProgressUpdate on the UI thread, where the loading dialog is shown
			// before the request completes.
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_Post_registerChangeNumber(
								"http://www.edu-portal.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c",
								"chgAccount",
								et_changeEmailNumber_getEmailNumber.getText().toString().trim(),
								et_changeEmailNumber_refer.getText().toString().trim(),
								String.valueOf(pu.getUid()), pu.getOauth_token(), pu.getOauth_token_secret(),
								pu.getImeiNum(),"1");
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					Log.i("info","修改邮箱号返回"+jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code=jsonO.getString("code");
					msg=jsonO.getString("msg");
					if(code.equals("1000")&&jsonO.has("data")){
						flag = true;
					}else{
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
			if(values[0]==1){
				// Kept in the activity field so that onPostExecute or onDestroy can dismiss it.
				dialog = MyPublicDialog.createLoadingDialog(ChangeEmailActivity.this, "加载中...");
		        dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!ChangeEmailActivity.this.isFinishing()) {
				// Dismissed only when the activity is not finishing; otherwise onDestroy dismisses
				// it.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				if (result) {

					//存入本地
					pu.setEmail(et_changeEmailNumber_getEmailNumber.getText().toString().trim());
					// Result code 2 tells the caller to refresh; the activity then closes.
					setResult(2);
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							"修改失败："+msg,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程

			// Colour and clickability are reapplied on every tick; repeating them each second has
			// no extra effect.
			tv_changeEmailNumber_getEmailNumber_button.setBackgroundColor(getResources().getColor(R.color.hui16_new));
			
			tv_changeEmailNumber_getEmailNumber_button.setClickable(false);// 防止重复点击

			// Integer division drops the fraction: 45300 ms left shows "45s后重新获取".
			tv_changeEmailNumber_getEmailNumber_button.setText(millisUntilFinished / 1000
					+ "s后重新获取");
		}

		@Override
		public void onFinish() {// 计时完毕时触发

			// Restores the label, clickability and colour that onTick changed, so a new code can
			// be requested.
			tv_changeEmailNumber_getEmailNumber_button.setText("重新获取验证码");

			tv_changeEmailNumber_getEmailNumber_button.setClickable(true);

			tv_changeEmailNumber_getEmailNumber_button.setBackgroundColor(getResources().getColor(R.color.huang2_new));
		}
	}
	
	@Override
	protected void onResume() {
	  super.onResume();
	  // Baidu statistics resume and pause calls are paired so it can measure time spent on this
	  // page.
	  StatService.onResume(this);
	}
	@Override
	protected void onPause() {
	  super.onPause();
	  StatService.onPause(this);
	}

	
	@Override
	protected void onDestroy() {
		// Closes a dialog still showing when the activity is destroyed mid-request.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		// Stops further ticks from updating the button after the activity is gone.
		timeCount.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back just finishes without setting a result; true is returned for every key code, so
		// each key event is consumed here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return true;
	}
}
