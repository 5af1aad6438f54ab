/*
 * Logs the current user into Tencent IM in two stages that share the fields beanResult and
 * signBean. doInBackground runs off the main thread and fetches the IM identifier and signature
 * from the server, parsing them into signBean. onPostExecute runs on the main thread and either
 * reports failure or passes those values to TIMManager.login. The login callback then updates
 * PublicUtils and UserInfoManagerNew, and notifies the optional ImLoginResult.
 */
package com.coder.kzxt.im;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.UserSignImBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;

import org.json.JSONObject;

import java.util.List;

/**
 * 登录腾讯云通信（IM）：先向服务器取当前用户的 IM 帐号和签名（getUserSigAction），
 * 再用它登录 TIMManager；成功后记下 IM 已登录、把昵称设为用户名，并刷新未读消息数。
 */
public class LoginImAsynTask extends AsyncTask<String, Integer, Boolean> {

	private static final String TAG = "LoginImAsynTask";

	/** 登录结果回调 */
	public interface ImLoginResult {
		void imLoginSuccess();

		void imLoginFail(int code, String desc);
	}

	private Context context;
	private ImLoginResult imLoginResult;
	private PublicUtils pu;
	private BaseResult beanResult;
	private UserSignImBean signBean;

	public LoginImAsynTask(Context context) {
		this(context, null);
	}

	public LoginImAsynTask(Context context, ImLoginResult imLoginResult) {
		// Only the application context is kept, so the task holds no reference to the calling
		// screen.
		this.context = context.getApplicationContext();
		this.imLoginResult = imLoginResult;
		this.pu = new PublicUtils(this.context);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// An empty login flag ends the task before any network call. beanResult then stays null,
		// which onPostExecute reports as code 0 with "未登录".
		if (TextUtils.isEmpty(pu.getIsLogin())) {
			return false;
		}
		String url = "http://api.example/Mobile/Index/getUserSigAction?mid=" + pu.getUid()
				+ "&oauth_token=" + pu.getOauth_token()
				+ "&oauth_token_secret=" + pu.getOauth_token_secret()
				+ "&deviceId=" + pu.getImeiNum();
		String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(url);
		beanResult = PublicUtils.getJsonString(jsonStrDes);
		// Any server code other than 1000 is a failure. The server's code and message are passed
		// on to imLoginFail.
		if (beanResult.getCode() != 1000) {
			return false;
		}
		try {
			// The credentials come from the "data" object inside getAllMsg. If parsing throws, the
			// task returns false with beanResult kept, so the failure is reported with code 1000
			// and the server's msg.
			JSONObject jsonObject = new JSONObject(beanResult.getAllMsg());
			signBean = PublicUtils.JsonToBean(jsonObject.getJSONObject("data").toString(), UserSignImBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// A bean that parsed is still rejected unless both the identifier and the signature are
		// non-empty.
		return signBean != null && !TextUtils.isEmpty(signBean.getidentifier())
				&& !TextUtils.isEmpty(signBean.getuserSig());
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (!result) {
			pu.setIsImLogin(false);
			String desc = beanResult == null ? "未登录" : beanResult.getMsg();
			int code = beanResult == null ? 0 : beanResult.getCode();
			Log.d(TAG, "get userSig fail " + code + ";" + desc);
			if (imLoginResult != null) {
				imLoginResult.imLoginFail(code, desc);
			}
			return;
		}
		final String identifier = signBean.getidentifier();
		// A zero from the server means the value is unset, so the constants in Constants are used
		// instead. The same values then go into TIMUser as strings.
		int sdkAppId = signBean.getsdkAppID() != 0 ? signBean.getsdkAppID() : Constants.SDK_APPID;
		int accountType = signBean.getaccountType() != 0 ? signBean.getaccountType() : Constants.ACCOUNT_TYPE;
		TIMUser user = new TIMUser();
		user.setIdentifier(identifier);
		user.setAccountType(String.valueOf(accountType));
		user.setAppIdAt3rd(String.valueOf(sdkAppId));
		// The TIMCallBack runs after the SDK finishes. Every outcome there ends in either
		// imLoginSuccess or imLoginFail, but only when a listener was supplied.
		TIMManager.getInstance().login(sdkAppId, user, signBean.getuserSig(), new TIMCallBack() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "IM login success " + identifier);
				pu.setIsImLogin(true);
				// setLoginUser runs before the black list is fetched, because a change of account
				// clears the old lists that the fetch then refills.
				UserInfoManagerNew.getInstance().setLoginUser(identifier);
				// 别人看到的昵称即用户名
				TIMFriendshipManager.getInstance().setNickName(pu.getUname(), null);
				// 黑名单以 IM 里保存的为准（聊天设置页读这一份）
				TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<String>>() {
					@Override
					public void onSuccess(List<String> users) {
						// Clearing and then calling addAll replaces the contents of the shared
						// list in place, so anyone already holding getBlackList sees the new
						// entries.
						UserInfoManagerNew.getInstance().getBlackList().clear();
						UserInfoManagerNew.getInstance().getBlackList().addAll(users);
					}

					@Override
					public void onError(int code, String desc) {
						Log.d(TAG, "get black list fail " + code + ";" + desc);
					}
				});
				// The unread count is recomputed only once login has succeeded.
				UserInfoManagerNew.getInstance().UpdateUnreadMessage();
				if (imLoginResult != null) {
					imLoginResult.imLoginSuccess();
				}
			}

			@Override
			public void onError(int code, String desc) {
				Log.d(TAG, "IM login fail " + code + ";" + desc);
				pu.setIsImLogin(false);
				if (imLoginResult != null) {
					imLoginResult.imLoginFail(code, desc);
				}
			}
		});
	}
}
