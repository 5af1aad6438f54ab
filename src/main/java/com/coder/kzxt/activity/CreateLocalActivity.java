/*
 * Offers to create a local account tied to an existing account handed in by the caller, then
 * creates it over the network and stores the returned user profile. onCreate reads the account,
 * uid and face image from the "centerMap" intent extra, and initView shows them in two
 * display-only rows. The submit button opens a confirm dialog whose button starts
 * CreateBindAccountAsy, which posts the request, decodes and parses the reply, saves every field
 * through PublicUtils and finishes with result 2. Leaving through judge, from the close icon or
 * the back key, finishes with result 1.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.im.LoginImAsynTask;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

public class CreateLocalActivity extends Activity {

	private TextView title;
	private ImageView rightImage;
	private ImageView account_img;
	private TextView yun_account;
	private LinearLayout yun_account_ll;
	private ImageView connect;
	private ImageView local_account_img_one;
	private TextView local_account_one;
	private LinearLayout local_account_ll_one;
	private TextView warn_info;
	private Button btn_login_submit;

	private ImageLoader imageLoader;
	private PublicUtils pu;
	/**
	 * The empty map is replaced in onCreate by the intent extra.
	 */
	private HashMap<String, String> hashMap = new HashMap<String, String>();
	/**
	 * Application-wide handler; message 1 is sent on it after a successful bind.
	 */
	private Handler handler;

	private String userFace;
	private String account;
	private String uid;	
	
	/**
	 * Loading dialog shown by onProgressUpdate and dismissed in onPostExecute.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Entry animation, paired with the exit animation played in finish().
		overridePendingTransition(R.anim.login_up_in, 0);
		setContentView(R.layout.activity_relate);

		pu = new PublicUtils(this);
		handler = UILApplication.getInstance().getHandler();
		imageLoader = ImageLoader.getInstance();
		// The caller must pass a HashMap under "centerMap" with the keys centerAccount, centerUid
		// and centerUserFace; these three values feed the screen, the confirm dialog and the bind
		// request.
		hashMap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"centerMap");
		account = hashMap.get("centerAccount");
		uid = hashMap.get("centerUid");
		userFace = hashMap.get("centerUserFace");

		initView();
		initListener();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		// Each label is built the same way: a left string, the app name, then a right string.
		title.setText(getResources().getString(R.string.create_local_left)
				+ getResources().getString(R.string.app_name)
				+ getResources().getString(R.string.create_local_right));
		rightImage = (ImageView) findViewById(R.id.rightImage);
		account_img = (ImageView) findViewById(R.id.account_img);
		yun_account = (TextView) findViewById(R.id.yun_account);
		yun_account.setText(account);
		imageLoader.displayImage(userFace, account_img,
				ImageLoaderOptions.headerOptions);
		yun_account_ll = (LinearLayout) findViewById(R.id.yun_account_ll);
		// Both account rows only display the account, so they are neither clickable nor selected.
		yun_account_ll.setClickable(false);
		yun_account_ll.setSelected(false);
		connect = (ImageView) findViewById(R.id.connect);
		connect.setBackgroundResource(R.drawable.yun_copy);
		local_account_img_one = (ImageView) findViewById(R.id.local_account_img_one);
		local_account_one = (TextView) findViewById(R.id.local_account_one);
		local_account_one.setText(account);
		imageLoader.displayImage(userFace, local_account_img_one,
				ImageLoaderOptions.headerOptions);
		local_account_ll_one = (LinearLayout) findViewById(R.id.local_account_ll_one);
		local_account_ll_one.setSelected(false);
		local_account_ll_one.setClickable(false);
		warn_info = (TextView) findViewById(R.id.warn_info);
		warn_info.setText(getResources().getString(
				R.string.local_relate_yun_left)
				+ getResources().getString(R.string.app_name)
				+ getResources().getString(R.string.local_relate_yun_right));
		btn_login_submit = (Button) findViewById(R.id.btn_login_submit);
		btn_login_submit.setText(getResources().getString(
				R.string.create_local_left)
				+ getResources().getString(R.string.app_name)
				+ getResources().getString(R.string.create_local_right));
	}

	/**
	 * Asks for confirmation before leaving: cancel only closes the dialog, while sure closes it,
	 * sets result code 1 and finishes.
	 */
	private void judge() {
		final CustomNewDialog customNewDialog = new CustomNewDialog(this,
				R.layout.yun_exit_info);
		TextView yun_exit_cancel = (TextView) customNewDialog
				.findViewById(R.id.yun_exit_cancel);
		TextView yun_exit_sure = (TextView) customNewDialog
				.findViewById(R.id.yun_exit_sure);
		customNewDialog.show();
		yun_exit_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				customNewDialog.cancel();
			}
		});

		yun_exit_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				customNewDialog.cancel();
				setResult(1);
				finish();
			}
		});
	}

	private void initListener() {
		rightImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				judge();
			}
		});

		btn_login_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm dialog repeats the face image and account name, so the user sees
				// which account will be created.
				final CustomNewDialog customNewDialog = new CustomNewDialog(
						CreateLocalActivity.this, R.layout.create_account_info);
				customNewDialog.show();
				ImageView account_img = (ImageView) customNewDialog
						.findViewById(R.id.account_img);
				imageLoader.displayImage(userFace, account_img,
						ImageLoaderOptions.headerOptions);
				TextView tv_account = (TextView) customNewDialog
						.findViewById(R.id.tv_account);
				tv_account.setText(account);
				TextView warn_info = (TextView) customNewDialog
						.findViewById(R.id.warn_info);
				warn_info.setText(getResources().getString(
						R.string.yun_account_same_left)
						+ getResources().getString(R.string.app_name)
						+ getResources().getString(
								R.string.yun_account_same_right));
				TextView make_sure = (TextView) customNewDialog
						.findViewById(R.id.make_sure);

				make_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Runs on Constants.exec; the empty params array is enough because
						// doInBackground reads uid and account from the activity.
						new CreateBindAccountAsy().executeOnExecutor(
								Constants.exec, new String[] {});
						customNewDialog.cancel();
					}
				});
			}
		});
	}

	// 创建并绑定
	private class CreateBindAccountAsy extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * Server message shown as a toast on failure; it stays empty if the reply was empty or
		 * parsing failed before it was read.
		 */
		String msg = "";
		String useruid, useraccount, email, mobile, gold, signature, sex,
				nickname, studNum, userFace, deviceId, oauth_token,
				oauth_token_secret, openId,cash,idPhoto;
		/**
		 * Defaults to 0, which maps to user type 1 unless the server sends another value.
		 */
		int isTeacher; 

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress value 1 makes the UI thread show the loading dialog before the network call
			// starts.
			publishProgress(1);
			try {
				CCM_File_down_up ccm = new CCM_File_down_up();
				// Sends the device IMEI, the uid, the literal "2" and the account name.
				String jsonStrDes = ccm.addBindAccount(pu.getImeiNum(), uid,
						"2", account);

				// An empty reply leaves flag false, so the failure toast shows an empty msg.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The reply is decoded with a fixed key before it is parsed as JSON.
					String jsonStr = Decrypt_Utils
							.decode("w2y0z1cx",
									jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					String data = jsonO.getString("data");
					// Success needs code "1000". Any missing key makes getString or getInt throw,
					// and the catch below turns that into false.
					if (code.equals("1000")
							&& jsonO.has("data")) {
						JSONObject jsonData = new JSONObject(data);
						useraccount = jsonData.getString("account");
						useruid = jsonData.getString("uid");
						email = jsonData.getString("email");
						mobile = jsonData.getString("mobile");
						gold = jsonData.getString("gold");
						signature = jsonData.getString("signature");
						sex = jsonData.getString("sex");
						nickname = jsonData.getString("nickname");
						studNum = jsonData.getString("studNum");
						userFace = jsonData.getString("userface");
						deviceId = jsonData.getString("deviceId");
						oauth_token = jsonData
								.getString("oauth_token");
						oauth_token_secret = jsonData
								.getString("oauth_token_secret");
						isTeacher = jsonData.getInt("isTeacher");
						openId = jsonData.getString("openId");
						cash=jsonData.getString("cash");	
						idPhoto=jsonData.getString("idPhoto");
						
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
			// 1 is the only progress value published.
			if (values[0] == 1) {
				if (!CreateLocalActivity.this.isFinishing()) {
					dialog = MyPublicDialog
							.createLoadingDialog(CreateLocalActivity.this);
					dialog.show();
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Once the activity is finishing, nothing is dismissed, stored or shown.
			if (!CreateLocalActivity.this.isFinishing()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result) { 

					// useruid and openId must be numeric strings for parseInt.
					pu.setUid(Integer.parseInt(useruid));
					pu.setOpenUid(Integer.parseInt(openId));	
					pu.setIdPhoto(idPhoto);
					pu.setStudentNum(studNum);	
					pu.setUname(nickname);
					pu.setMotto(signature);
					pu.setUface(userFace);
					pu.setAccount(useraccount);
					// An empty sex or the literal string "null" is stored as "male".
					if (TextUtils.isEmpty(sex) || sex.equals("null")) {
						sex = "male";
					}
					// isTeacher 1 gives user type 2 and 0 gives type 1; any other value leaves the
					// stored type unchanged.
					if (isTeacher == 1) {
						pu.setUserType(2);
					} else if(isTeacher==0){
						pu.setUserType(1);
					}
					pu.setSex(sex);
					pu.setBalance(cash);	
					pu.setCoin(gold);
					pu.setPhone(mobile);
					pu.setEmail(email);
					pu.setOauth_token(oauth_token);
					pu.setOauth_token_secret(oauth_token_secret);

					// The login marker is the IMEI joined with the OAuth token and Base64-encoded.
					// For example, IMEI "123" and token "abc" give "123abc", which encodes to
					// "MTIzYWJj" plus the trailing newline that DEFAULT adds.
					String devicesId = PublicUtils.getIMEI(CreateLocalActivity.this);
					String deviceInfo = devicesId + oauth_token;
					String encodeStr = Base64.encodeToString(
							deviceInfo.getBytes(), Base64.DEFAULT);
					pu.setIsLogin(encodeStr);

					// Notifies the shared handler, starts the IM login, then returns result 2 to
					// the caller.
					handler.sendEmptyMessage(1);
					new LoginImAsynTask(CreateLocalActivity.this).execute();
					setResult(2);
					finish();
				}else{
					pu.showToast(CreateLocalActivity.this, msg, 0);
				}
			}
		}
	}
 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press opens the confirm dialog. Repeated back events and other keys
		// return false and are not handled here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			judge();
			return true;
		} else {
			return false;
		}

	}

	   protected void onResume() {
			super.onResume();
			// Page statistics: onResume and onPause calls are paired.
			StatService.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			StatService.onPause(this);
		} 
		
	/**
	 * Every close, from judge or from a successful bind, passes through here and plays the exit
	 * animation.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.login_down_out);
	}

}
