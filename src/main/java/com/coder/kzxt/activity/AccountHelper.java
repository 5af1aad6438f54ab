/*
 * Static helpers for the account screens. They build URL-encoded query strings, fetch an action
 * under HOST, decode the reply into JSON, copy a login data object into PublicUtils and finish a
 * login. sendCode runs get on Constants.exec, and on code "1000" it starts a CodeTimer that keeps
 * the button locked for 60 seconds. After a successful login reply, call save before finishLogin,
 * because finishLogin builds the login flag from the token that save stores.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.coder.kzxt.im.LoginImAsynTask;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.wyzc_formal_c.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 注册、绑定手机、关联云账号、云账号登录、找回密码、订单等界面共用的小工具：
 * 请求服务器并解密，保存登录信息（与 LoginActivity 相同），完成登录。
 */
public final class AccountHelper {

	public static final String HOST = "http://api.example/Mobile/Index/";

	/**
	 * The private constructor stops instances from being created, since every member is static.
	 */
	private AccountHelper() {
	}

	/** 参数值做 URL 编码 */
	public static String enc(String value) {
		try {
			// A null value becomes an empty string. UTF-8 is a required charset on Java platforms,
			// so the empty fallback is not normally reached.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** 登录用户的参数 mid/oauth_token/oauth_token_secret/deviceId */
	public static String auth(PublicUtils pu) {
		// The uid is appended as it is, and the two tokens and the device id are URL-encoded.
		return "mid=" + pu.getUid() + "&oauth_token=" + enc(pu.getOauth_token()) + "&oauth_token_secret="
				+ enc(pu.getOauth_token_secret()) + "&deviceId=" + enc(pu.getImeiNum());
	}

	/** GET 请求 action，返回解密后的 {code,msg,data}；网络不通返回 null */
	public static JSONObject get(String action, String params) {
		try {
			// The call blocks until read_Json_NoThread returns, so the callers shown here run it
			// inside AsyncTask.doInBackground.
			String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(HOST + action + "?" + params);
			if (TextUtils.isEmpty(jsonStrDes)) {
				return null;
			}
			// The reply is decoded with a fixed key before parsing. An empty reply and any
			// exception in reading, decoding or parsing both return null, so callers cannot tell a
			// network failure from a bad reply.
			return new JSONObject(Decrypt_Utils.decode("w2y0z1cx", jsonStrDes));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 保存登录返回的用户信息（loginAction 的 data） */
	public static void save(PublicUtils pu, JSONObject data) throws JSONException {
		// getString throws JSONException on a missing key, and parseInt throws
		// NumberFormatException on a non-numeric id. Either one stops save partway, with the
		// setters before it already applied.
		pu.setUid(Integer.parseInt(data.getString("uid")));
		pu.setOpenUid(Integer.parseInt(data.getString("openId")));
		pu.setIdPhoto(data.getString("idPhoto"));
		pu.setStudentNum(data.getString("studNum"));
		pu.setUname(data.getString("nickname"));
		pu.setMotto(data.getString("signature"));
		pu.setUface(data.getString("userface"));
		pu.setAccount(data.getString("account"));
		String sex = data.getString("sex");
		// A missing value or the literal text "null" defaults to "male".
		if (TextUtils.isEmpty(sex) || sex.equals("null")) {
			sex = "male";
		}
		pu.setSex(sex);
		// isTeacher 1 maps to user type 2, and any other value maps to 1.
		pu.setUserType(data.getInt("isTeacher") == 1 ? 2 : 1);
		pu.setBalance(data.getString("cash"));
		pu.setCoin(data.getString("gold"));
		pu.setPhone(data.getString("mobile"));
		pu.setEmail(data.getString("email"));
		pu.setOauth_token(data.getString("oauth_token"));
		pu.setOauth_token_secret(data.getString("oauth_token_secret"));
	}

	/** 完成登录：登录标识、通知首页刷新、IM 登录、百度推送 */
	public static void finishLogin(Activity activity, PublicUtils pu) {
		// The flag is Base64 of the IMEI followed by the token. For example, IMEI "123" and token
		// "ab" encode "123ab". Base64.DEFAULT adds a trailing newline.
		String deviceToken = PublicUtils.getIMEI(activity) + pu.getOauth_token();
		pu.setIsLogin(Base64.encodeToString(deviceToken.getBytes(), Base64.DEFAULT));
		UILApplication app = UILApplication.getInstance();
		// When there is no application instance or no handler, message 1 is skipped, and the IM
		// login and push start still run.
		Handler handler = app == null ? null : app.getHandler();
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
		new LoginImAsynTask(activity).execute();
		PushManager.startWork(activity.getApplicationContext(), 0, PublicUtils.getMetaValue(activity, "api_key"));
	}

	/**
	 * 发送验证码：action 为 getMobileCodeAction / getEmailCodeAction，name 为 phone / email，
	 * type "1" 注册，"0" 绑定，"2" 找回密码。成功后按钮倒计时 60 秒并提示 sentText，失败提示服务器信息。
	 */
	public static void sendCode(final Activity activity, final String action, final String name, final String value,
			final String type, final Button button, final int sentText) {
		// The button is locked before the request so repeated taps cannot send several requests.
		// Only the failure branch unlocks it; on success CodeTimer keeps it locked.
		button.setClickable(false);
		new AsyncTask<String, Integer, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... params) {
				return AccountHelper.get(action, name + "=" + enc(value) + "&type=" + type + "&deviceId="
						+ enc(new PublicUtils(activity).getImeiNum()));
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// If the activity is closing, nothing is shown, so no dialog or toast opens on a
				// window that is going away.
				if (activity.isFinishing()) {
					return;
				}
				// Only code "1000" counts as success. A null result shows the network-unavailable
				// text, and any other reply shows the server's msg.
				if (result != null && "1000".equals(result.optString("code"))) {
					new CodeTimer(activity, button).start();
					CustomNewDialog customDialog = new CustomNewDialog(activity);
					customDialog.setMessage(activity.getResources().getString(sentText));
					customDialog.setButtonOne(true);
					customDialog.show();
				} else {
					button.setClickable(true);
					Toast.makeText(activity, result == null ? activity.getResources().getString(R.string.net_inAvailable)
							: result.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		}.executeOnExecutor(Constants.exec);
	}

	/** 获取验证码按钮的 60 秒倒计时 */
	static class CodeTimer extends CountDownTimer {
		private final Activity activity;
		private final Button button;

		CodeTimer(Activity activity, Button button) {
			// The timer runs 60000 ms in total with one tick per 1000 ms. For example, with 45300
			// ms left, 45300 / 1000 = 45, so the button shows "45" followed by the get_again text.
			super(60000, 1000);
			this.activity = activity;
			this.button = button;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Cancelling stops further ticks from touching the button of a closing activity, and
			// onFinish is then not called.
			if (activity.isFinishing()) {
				cancel();
				return;
			}
			button.setClickable(false);
			button.setTextColor(activity.getResources().getColor(R.color.font_gray));
			button.setBackgroundResource(R.drawable.round_getdynamic);
			button.setText(millisUntilFinished / 1000 + activity.getResources().getString(R.string.get_again));
		}

		@Override
		public void onFinish() {
			// Restores the button's click state, colour, background and text to the ready state.
			button.setClickable(true);
			button.setTextColor(activity.getResources().getColor(R.color.first_theme));
			button.setBackgroundResource(R.drawable.round_setdynamic);
			button.setText(activity.getResources().getString(R.string.get_auth_code_again));
		}
	}
}
