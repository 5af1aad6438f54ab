/*
 * Keeps the logged-in user's data and the app settings in two SharedPreferences files, and offers
 * static helpers for views, device info and server replies. An instance opens both files once in
 * its constructor, and most getters and setters go through small private wrappers that write with
 * commit(). User data lives in userSp and is wiped by clearUserInfo. Device data, settings and
 * server-sent hints live in settingSp and survive logout. getJsonString decrypts a server reply
 * into a BaseResult, and its allMsg text can then be handed to JsonToBean for the typed body.
 */
package com.coder.kzxt.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.asyntask.utils.CommitOffSignTaskNew;
import com.coder.kzxt.entity.BaseResult;
import com.coder.wyzc_formal_c.activity.R;
import com.google.gson.Gson;

/**
 * 公共工具：保存在本地的用户信息、设置和一些静态的帮助方法
 */
public class PublicUtils {

	private static final String TAG = "PublicUtils";

	/** 服务器返回数据的解密密钥 */
	private static final String DES_KEY = "w2y0z1cx";

	/** 登录用户的信息（退出登录时清空） */
	private static final String USER_PREFS = "user_info";
	/** 设备、设置、服务器下发的提示等（退出登录时保留） */
	private static final String SETTING_PREFS = "setting_info";

	/** 班级、头像等的默认颜色 */
	private static final int[] COLORS = { 0xFF5CACEE, 0xFFF4A460, 0xFF66CDAA, 0xFFEE799F,
			0xFF9F79EE, 0xFFEEB422, 0xFF63B8FF, 0xFFFF7F50 };

	/**
	 * The context is kept only for getPageMargin. Each accessor below reads exactly one of the two
	 * preference files.
	 */
	private Context context;
	private SharedPreferences userSp;
	private SharedPreferences settingSp;

	public PublicUtils(Context context) {
		this.context = context;
		userSp = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
		settingSp = context.getSharedPreferences(SETTING_PREFS, Context.MODE_PRIVATE);
	}

	// ---------------------------------------------------------------
	// 读写SharedPreferences
	// ---------------------------------------------------------------

	private String getString(SharedPreferences sp, String key, String def) {
		return sp.getString(key, def);
	}

	private void putString(SharedPreferences sp, String key, String value) {
		// null is stored as "", so a string getter never returns null for a key that was written.
		// commit() writes synchronously, so every setter does file I/O on the caller's thread.
		sp.edit().putString(key, value == null ? "" : value).commit();
	}

	private int getInt(SharedPreferences sp, String key, int def) {
		return sp.getInt(key, def);
	}

	private void putInt(SharedPreferences sp, String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	private boolean getBoolean(SharedPreferences sp, String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	private void putBoolean(SharedPreferences sp, String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * 退出登录：清空用户信息（登录账号保留，下次登录时填上）
	 */
	public void clearUserInfo() {
		// Only userSp is cleared. Account, ImeiNum and all settings are in settingSp, so they
		// stay.
		userSp.edit().clear().commit();
	}

	// ---------------------------------------------------------------
	// 用户信息
	// ---------------------------------------------------------------

	/** 登录标识，""为未登录 */
	public String getIsLogin() {
		// An empty value means logged out; commitOffSign uses that test.
		return getString(userSp, "IsLogin", "");
	}

	public void setIsLogin(String isLogin) {
		putString(userSp, "IsLogin", isLogin);
	}

	public int getUid() {
		return getInt(userSp, "Uid", 0);
	}

	public void setUid(int uid) {
		putInt(userSp, "Uid", uid);
	}

	public int getOpenUid() {
		return getInt(userSp, "OpenUid", 0);
	}

	public void setOpenUid(int openUid) {
		putInt(userSp, "OpenUid", openUid);
	}

	public String getOauth_token() {
		return getString(userSp, "Oauth_token", "");
	}

	public void setOauth_token(String oauth_token) {
		putString(userSp, "Oauth_token", oauth_token);
	}

	public String getOauth_token_secret() {
		return getString(userSp, "Oauth_token_secret", "");
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		putString(userSp, "Oauth_token_secret", oauth_token_secret);
	}

	/** 用户类型：1学生，2老师，0未知 */
	public int getUserType() {
		return getInt(userSp, "UserType", 0);
	}

	public void setUserType(int userType) {
		putInt(userSp, "UserType", userType);
	}

	/** 登录账号（退出登录后保留） */
	public String getAccount() {
		// Stored in settingSp rather than userSp, so clearUserInfo does not remove it.
		return getString(settingSp, "Account", "");
	}

	public void setAccount(String account) {
		putString(settingSp, "Account", account);
	}

	public String getUname() {
		return getString(userSp, "Uname", "");
	}

	public void setUname(String uname) {
		putString(userSp, "Uname", uname);
	}

	public String getUface() {
		return getString(userSp, "Uface", "");
	}

	public void setUface(String uface) {
		putString(userSp, "Uface", uface);
	}

	public String getMotto() {
		return getString(userSp, "Motto", "");
	}

	public void setMotto(String motto) {
		putString(userSp, "Motto", motto);
	}

	public String getSex() {
		return getString(userSp, "Sex", "");
	}

	public void setSex(String sex) {
		putString(userSp, "Sex", sex);
	}

	public String getEmail() {
		return getString(userSp, "Email", "");
	}

	public void setEmail(String email) {
		putString(userSp, "Email", email);
	}

	public String getPhone() {
		return getString(userSp, "Phone", "");
	}

	public void setPhone(String phone) {
		putString(userSp, "Phone", phone);
	}

	public String getMobile() {
		return getString(userSp, "Mobile", "");
	}

	public void setMobile(String mobile) {
		putString(userSp, "Mobile", mobile);
	}

	public String getUQQ() {
		return getString(userSp, "UQQ", "");
	}

	public void setUQQ(String uqq) {
		putString(userSp, "UQQ", uqq);
	}

	public void setIdPhoto(String idPhoto) {
		putString(userSp, "IdPhoto", idPhoto);
	}

	public void setStudentNum(String studentNum) {
		putString(userSp, "StudentNum", studentNum);
	}

	/** 余额 */
	public String getBalance() {
		return getString(userSp, "Balance", "");
	}

	public void setBalance(String balance) {
		putString(userSp, "Balance", balance);
	}

	/** 金币 */
	public String getCoin() {
		return getString(userSp, "Coin", "");
	}

	public void setCoin(String coin) {
		putString(userSp, "Coin", coin);
	}

	/** 金币数（旧版） */
	public int getGoldNmber() {
		return getInt(userSp, "GoldNumber", 0);
	}

	public void setGoldNumber(int goldNumber) {
		putInt(userSp, "GoldNumber", goldNumber);
	}

	/** 未读通知数 */
	public String getNoticeNum() {
		return getString(userSp, "NoticeNum", "");
	}

	public void setNoticeNum(String noticeNum) {
		putString(userSp, "NoticeNum", noticeNum);
	}

	/** 腾讯云通信是否已登录 */
	public boolean getIsImLogin() {
		return getBoolean(userSp, "IsImLogin", false);
	}

	public void setIsImLogin(boolean isImLogin) {
		putBoolean(userSp, "IsImLogin", isImLogin);
	}

	/** 是否设置了个人中心背景图 */
	public boolean getIsUserBg() {
		return getBoolean(userSp, "IsUserBg", false);
	}

	public void setIsUserBg(boolean isUserBg) {
		putBoolean(userSp, "IsUserBg", isUserBg);
	}

	/** 加入课程学习的状态 */
	public void setIsJoinCourse(String isJoinCourse) {
		putString(userSp, "IsJoinCourse", isJoinCourse);
	}

	/** 班级消息最后获取的时间（旧版） */
	public String getLastTime() {
		return getString(userSp, "LastTime", "");
	}

	public void setLastTime(String lastTime) {
		putString(userSp, "LastTime", lastTime);
	}

	/** 领取金币计时剩余的毫秒数（旧版） */
	public long getUseringTime() {
		// The long value is read and written directly because the private wrappers cover only
		// String, int and boolean.
		return userSp.getLong("UseringTime", 0);
	}

	public void setUseringTime(long useringTime) {
		userSp.edit().putLong("UseringTime", useringTime).commit();
	}

	/** 领取金币计时是否已结束（旧版） */
	public boolean getIsStopUseringTime() {
		return getBoolean(userSp, "IsStopUseringTime", false);
	}

	public void setIsStopUseringTime(boolean isStopUseringTime) {
		putBoolean(userSp, "IsStopUseringTime", isStopUseringTime);
	}

	/** 发通知时选中的接收班级 */
	public ArrayList<HashMap<String, String>> getReceiveList() {
		// Rebuilds the list from the JSON array that setReceiveList wrote, one map per object with
		// every value read as a string. A missing or empty key gives an empty list. Malformed JSON
		// ends the loop at the failing element, and the maps parsed before it are still returned.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String json = getString(userSp, "ReceiveList", "");
		if (TextUtils.isEmpty(json)) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, object.getString(key));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void setReceiveList(ArrayList<HashMap<String, String>> receiveList) {
		// Each map becomes one JSON object. A null list stores "[]", which reads back as an empty
		// list.
		JSONArray array = new JSONArray();
		if (receiveList != null) {
			for (HashMap<String, String> map : receiveList) {
				array.put(new JSONObject(map));
			}
		}
		putString(userSp, "ReceiveList", array.toString());
	}

	public void clearReceiveList() {
		// Removes the key instead of writing "[]"; getReceiveList returns an empty list in both
		// cases.
		userSp.edit().remove("ReceiveList").commit();
	}

	// ---------------------------------------------------------------
	// 班级设置的本地记录
	// ---------------------------------------------------------------

	/** 班级成员是否有变化 */
	public boolean getClassState() {
		return getBoolean(userSp, "ClassState", false);
	}

	public String getClassImg() {
		return getString(userSp, "ClassImg", "");
	}

	public void setClassImg(String classImg) {
		putString(userSp, "ClassImg", classImg);
	}

	public void setClassName(String className) {
		putString(userSp, "ClassName", className);
	}

	public int getSelectYearPosition() {
		return getInt(userSp, "SelectYearPosition", 0);
	}

	public void setSelectYearPosition(int selectYearPosition) {
		putInt(userSp, "SelectYearPosition", selectYearPosition);
	}

	public String getProfessionalName() {
		return getString(userSp, "ProfessionalName", "");
	}

	public void setProfessionalName(String professionalName) {
		putString(userSp, "ProfessionalName", professionalName);
	}

	/** 加入班级的限制 */
	public String getStatusLimit() {
		return getString(userSp, "StatusLimit", "");
	}

	public void setStatusLimit(String statusLimit) {
		putString(userSp, "StatusLimit", statusLimit);
	}

	/** 发话题的限制 */
	public String getTopicStatusLimit() {
		return getString(userSp, "TopicStatusLimit", "");
	}

	public void setTopicStatusLimit(String topicStatusLimit) {
		putString(userSp, "TopicStatusLimit", topicStatusLimit);
	}

	public String getAboutText() {
		return getString(userSp, "AboutText", "");
	}

	public void setAboutText(String aboutText) {
		putString(userSp, "AboutText", aboutText);
	}

	public String getBlackBoardText() {
		return getString(userSp, "BlackBoardText", "");
	}

	public void setBlackboardText(String blackBoardText) {
		putString(userSp, "BlackBoardText", blackBoardText);
	}

	public String getJoinClassYear() {
		return getString(userSp, "JoinClassYear", "");
	}

	public void setJoinClassYear(String joinClassYear) {
		putString(userSp, "JoinClassYear", joinClassYear);
	}

	// ---------------------------------------------------------------
	// 设备与设置
	// ---------------------------------------------------------------

	/** 设备号 */
	public String getImeiNum() {
		return getString(settingSp, "ImeiNum", "");
	}

	public void setImeiNum(String imeiNum) {
		putString(settingSp, "ImeiNum", imeiNum);
	}

	/** 是否已显示过引导页 */
	public boolean getShowLauncher() {
		return getBoolean(settingSp, "ShowLauncher", false);
	}

	public void setShowLauncher(boolean showLauncher) {
		putBoolean(settingSp, "ShowLauncher", showLauncher);
	}

	/** 移动网络下是否允许下载："1"允许，"0"不允许 */
	public String getDownloadFlag() {
		return getString(settingSp, "DownloadFlag", "");
	}

	public void setDownloadFlag(String downloadFlag) {
		putString(settingSp, "DownloadFlag", downloadFlag);
	}

	/** 下载位置：0内置存储卡，1外置存储卡 */
	public int getSelectFlag() {
		return getInt(settingSp, "SelectFlag", 0);
	}

	public void setSelectAddress(int selectFlag) {
		putInt(settingSp, "SelectFlag", selectFlag);
	}

	/** 外置存储卡路径 */
	public String getSecondSdcard() {
		return getString(settingSp, "SecondSdcard", "");
	}

	public void setSecondSdcard(String secondSdcard) {
		putString(settingSp, "SecondSdcard", secondSdcard);
	}

	/** 非WiFi下是否仍然播放 */
	public void setWifiClose(boolean wifiClose) {
		putBoolean(settingSp, "WifiClose", wifiClose);
	}

	/** 海报显示方式 */
	public int getPostersType() {
		return getInt(settingSp, "PostersType", 0);
	}

	public void setPostersType(int postersType) {
		putInt(settingSp, "PostersType", postersType);
	}

	/** 通知设置："1"打开，"0"关闭 */
	public String getCourseNotifi() {
		// The notification switches default to "1" (on) when never set, unlike the string settings
		// above that default to "".
		return getString(settingSp, "CourseNotifi", "1");
	}

	public void setCourseNotifi(String courseNotifi) {
		putString(settingSp, "CourseNotifi", courseNotifi);
	}

	public String getClassNotifi() {
		return getString(settingSp, "ClassNotifi", "1");
	}

	public void setClassNotifi(String classNotifi) {
		putString(settingSp, "ClassNotifi", classNotifi);
	}

	public String getPosterNotifi() {
		return getString(settingSp, "PosterNotifi", "1");
	}

	public void setPosterNotifi(String posterNotifi) {
		putString(settingSp, "PosterNotifi", posterNotifi);
	}

	public String getShakesignNotifi() {
		return getString(settingSp, "ShakesignNotifi", "1");
	}

	public void setShakesignNotifi(String shakesignNotifi) {
		putString(settingSp, "ShakesignNotifi", shakesignNotifi);
	}

	public String getConversationNotifi() {
		return getString(settingSp, "ConversationNotifi", "1");
	}

	public void setConversationNotifi(String conversationNotifi) {
		putString(settingSp, "ConversationNotifi", conversationNotifi);
	}

	public String getNightNotifi() {
		return getString(settingSp, "NightNotifi", "1");
	}

	public void setNightNotifi(String nightNotifi) {
		putString(settingSp, "NightNotifi", nightNotifi);
	}

	/** 推送设置（旧版），默认打开 */
	public boolean getPushVoic() {
		// The old push switches likewise default to true when never set.
		return getBoolean(settingSp, "PushVoic", true);
	}

	public void setPushVoic(boolean pushVoic) {
		putBoolean(settingSp, "PushVoic", pushVoic);
	}

	public boolean getPushQuestion() {
		return getBoolean(settingSp, "PushQuestion", true);
	}

	public void setPushQuestion(boolean pushQuestion) {
		putBoolean(settingSp, "PushQuestion", pushQuestion);
	}

	public boolean getPushAnswer() {
		return getBoolean(settingSp, "PushAnswer", true);
	}

	public void setPushAnswer(boolean pushAnswer) {
		putBoolean(settingSp, "PushAnswer", pushAnswer);
	}

	public boolean getPushClass() {
		return getBoolean(settingSp, "PushClass", true);
	}

	public void setPushClass(boolean pushClass) {
		putBoolean(settingSp, "PushClass", pushClass);
	}

	// ---------------------------------------------------------------
	// 服务器下发的配置与提示（getInfoCfgAction）
	// ---------------------------------------------------------------

	public String getAdminMobile() {
		return getString(settingSp, "AdminMobile", "");
	}

	public void setAdminMobile(String adminMobile) {
		putString(settingSp, "AdminMobile", adminMobile);
	}

	public void setNoAccountHint(String noAccountHint) {
		putString(settingSp, "NoAccountHint", noAccountHint);
	}

	public void setErrPwdHint(String errPwdHint) {
		putString(settingSp, "ErrPwdHint", errPwdHint);
	}

	public void setLoginTip(String loginTip) {
		putString(settingSp, "LoginTip", loginTip);
	}

	public void setCreateCourseExoectTip(String tip) {
		putString(settingSp, "CreateCourseExoectTip", tip);
	}

	public String getProcessWorkExoectTip() {
		return getString(settingSp, "ProcessWorkExoectTip", "");
	}

	public void setProcessWorkExoectTip(String tip) {
		putString(settingSp, "ProcessWorkExoectTip", tip);
	}

	public String getLookScoreExoectTip() {
		return getString(settingSp, "LookScoreExoectTip", "");
	}

	public void setLookScoreExoectTip(String tip) {
		putString(settingSp, "LookScoreExoectTip", tip);
	}

	public String getAddWorkTip() {
		return getString(settingSp, "AddWorkTip", "");
	}

	public void setAddWorkTip(String tip) {
		putString(settingSp, "AddWorkTip", tip);
	}

	public String getAddExamTip() {
		return getString(settingSp, "AddExamTip", "");
	}

	public void setAddExamTip(String tip) {
		putString(settingSp, "AddExamTip", tip);
	}

	public String getCourseClassImportMemberTip() {
		return getString(settingSp, "CourseClassImportMemberTip", "");
	}

	public void setCourseClassImportMemberTip(String tip) {
		putString(settingSp, "CourseClassImportMemberTip", tip);
	}

	public void setTaskActivityPage(String taskActivityPage) {
		putString(settingSp, "TaskActivityPage", taskActivityPage);
	}

	public void setServiceIntroduce(String serviceIntroduce) {
		putString(settingSp, "ServiceIntroduce", serviceIntroduce);
	}

	public void setServiceAuth(String serviceAuth) {
		putString(settingSp, "ServiceAuth", serviceAuth);
	}

	public void setServiceJob(String serviceJob) {
		putString(settingSp, "ServiceJob", serviceJob);
	}

	// ---------------------------------------------------------------
	// 其他实例方法
	// ---------------------------------------------------------------

	/**
	 * 提交本地缓存的离线签到（学生普通签到、老师发起的签到、声波签到）
	 */
	public void commitOffSign(Context context) {
		// Does nothing when logged out or offline. Otherwise it starts three independent tasks,
		// one per sign kind, on Constants.exec without waiting for any of them. The passed context
		// is used here, not the one given to the constructor.
		if (TextUtils.isEmpty(getIsLogin()) || !NetworkUtil.isNetworkAvailable(context)) {
			return;
		}
		new CommitOffSignTaskNew(context, "normal").executeOnExecutor(Constants.exec);
		new CommitOffSignTaskNew(context, "teacher").executeOnExecutor(Constants.exec);
		new CommitOffSignTaskNew(context, "voice").executeOnExecutor(Constants.exec);
	}

	/**
	 * 声波签到收到的字符串是否合法：全是数字，最后一位是结束符
	 */
	public boolean isSignString(String signString) {
		// Needs at least two characters, each a digit: "12" passes, while "1", "12a" and null
		// fail. Character.isDigit also accepts non-ASCII digits such as full-width ones.
		if (signString == null || signString.length() < 2) {
			return false;
		}
		for (int i = 0; i < signString.length(); i++) {
			if (!Character.isDigit(signString.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * dp转为px，用作ViewPager页面间距
	 */
	public int getPageMargin(int dp) {
		// applyDimension multiplies dp by the display density, and the cast truncates. For
		// example, 10 dp at density 1.5 gives 15 px, and 3 dp gives 4.5, which becomes 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	// ---------------------------------------------------------------
	// 静态方法
	// ---------------------------------------------------------------

	public static boolean isEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			return false;
		}
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email.trim());
	}

	/**
	 * 是否有能处理该intent的Activity（拍照、相册、裁剪）
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY limits the query to activities that take CATEGORY_DEFAULT, which are
		// the ones startActivity can reach with this implicit intent.
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list != null && list.size() > 0;
	}

	public static void makeToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/** 设备IMEI，取不到时为null */
	public static String getIMEI(Context context) {
		// Any exception, such as a SecurityException when the phone permission is not granted, is
		// logged and turned into null.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
			Log.w(TAG, "getIMEI: " + e);
			return null;
		}
	}

	/** WiFi网卡MAC地址，取不到时为null */
	public static String getLocalMacAddress(Context context) {
		try {
			// Returns null when there is no WifiManager or no connection info. Exceptions are
			// logged and also give null.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifi == null) {
				return null;
			}
			WifiInfo info = wifi.getConnectionInfo();
			return info == null ? null : info.getMacAddress();
		} catch (Exception e) {
			Log.w(TAG, "getLocalMacAddress: " + e);
			return null;
		}
	}

	/** SIM卡序列号，取不到时为null */
	public static String getSimSerialNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getSimSerialNumber();
		} catch (Exception e) {
			Log.w(TAG, "getSimSerialNumber: " + e);
			return null;
		}
	}

	/** AndroidManifest里application的meta-data */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			// Returns null for null arguments, a missing metaData bundle, a missing key or an
			// unknown package. Non-string values are turned into text with String.valueOf; for
			// example, an int 5 gives "5".
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(metaKey);
				return value == null ? null : String.valueOf(value);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 版本名 */
	public static String getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Falls back to "" here, and to 0 in getVersionCodetwo, when the package lookup fails, so
		// callers never get null.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** 版本号 */
	public static int getVersionCodetwo(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * Both version getters share this helper; it returns null after logging when the package is
	 * not found.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 列表已滚动的距离
	 */
	public static int getScrollY(AbsListView listView) {
		// Estimates the pixels scrolled from the first visible row, assuming every row is as tall
		// as that row. For example, position 3 with 100 px rows and a top of -40 gives 40 + 300 =
		// 340. A list with no children counts as unscrolled.
		View c = listView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight();
	}

	/**
	 * 解密服务器返回的数据，取出code、msg，整段json放在allMsg里。不会返回null
	 */
	public static BaseResult getJsonString(String jsonStrDes) {
		BaseResult result = new BaseResult();
		// The result starts as a network-failure reply with code 0. An empty body, or one that
		// decodes to nothing, is returned as is with an empty allMsg.
		result.setCode(0);
		result.setMsg("网络连接失败，请稍后重试");
		result.setAllMsg("");
		result.setServerTime("");
		String jsonStr = Decrypt_Utils.decode(DES_KEY, jsonStrDes);
		if (TextUtils.isEmpty(jsonStr)) {
			return result;
		}
		// allMsg is set before parsing, so callers still get the decrypted text even when it is
		// not valid JSON. In that case code stays 0 and msg becomes the parse-failure text.
		result.setAllMsg(jsonStr);
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// optInt accepts a number or a numeric string, so "1000" gives 1000; a missing or
			// non-numeric code gives 0. msg and serverTime default to "".
			result.setCode(jsonObject.optInt("code", 0));
			result.setMsg(jsonObject.optString("msg", ""));
			result.setServerTime(jsonObject.optString("serverTime", ""));
		} catch (JSONException e) {
			e.printStackTrace();
			result.setMsg("数据解析失败");
		}
		return result;
	}

	/**
	 * json转为对象（Gson），失败时返回null
	 */
	public static <T> T JsonToBean(String json, Class<T> cls) {
		try {
			// Any Gson exception, such as malformed JSON or a field type mismatch, is printed and
			// gives null, so callers must check the result.
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 价格为空、"null"或为0时是免费
	 */
	public static boolean IsEmpty(String price) {
		// null, " ", "null", "0" and "0.00" all count as free. "12.5" does not, and non-numeric
		// text such as "abc" is treated as a price.
		if (price == null) {
			return true;
		}
		String p = price.trim();
		if (p.length() == 0 || p.equals("null")) {
			return true;
		}
		try {
			return Double.parseDouble(p) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 显示价格：免费（绿色）或 ¥价格（红色）
	 */
	public static void setCoursePriceGone(Context context, TextView textView, String price) {
		textView.setVisibility(View.VISIBLE);
		if (IsEmpty(price)) {
			textView.setText(context.getResources().getString(R.string.free));
			textView.setTextColor(context.getResources().getColor(R.color.font_green));
		} else {
			// Only reached when IsEmpty was false, so price is non-null here; it is shown trimmed
			// after the currency symbol.
			textView.setText(context.getResources().getString(R.string.money_symbol) + price.trim());
			textView.setTextColor(context.getResources().getColor(R.color.font_red));
		}
	}

	/**
	 * 班级状态："0"未开课，"1"开课中，"2"已结课
	 */
	public static void setTeachingClassStatus(TextView textView, String status) {
		// The view is made visible first because a recycled view may have been hidden. Any unknown
		// status, including null, hides it again.
		textView.setVisibility(View.VISIBLE);
		if ("0".equals(status)) {
			textView.setText("未开课");
			textView.setTextColor(Color.parseColor("#3388DD"));
		} else if ("1".equals(status)) {
			textView.setText("开课中");
			textView.setTextColor(Color.parseColor("#33AA55"));
		} else if ("2".equals(status)) {
			textView.setText("已结课");
			textView.setTextColor(Color.GRAY);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * 班级没有图片时，按班级id取一种颜色作为班级图
	 */
	public static void SetClassImage(ImageView imageView, int classId) {
		// Math.abs keeps the index non-negative: id 10 gives 10 % 8 = 2, and id -3 gives 3.
		imageView.setImageDrawable(new ColorDrawable(COLORS[Math.abs(classId) % COLORS.length]));
	}

	/**
	 * 聊天头像：按用户名取一种颜色作为圆形背景
	 */
	public static void SetChatHeadersImage(TextView textView, String name) {
		// Here the modulo comes before Math.abs, so a negative hashCode still lands in 0..7; a
		// hash of -13 gives -13 % 8 = -5 and then 5. A null name uses the first color.
		int index = name == null ? 0 : Math.abs(name.hashCode() % COLORS.length);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(COLORS[index]);
		textView.setBackgroundDrawable(drawable);
		textView.setTextColor(Color.WHITE);
	}

	/**
	 * 前半部分黑色、后半部分灰色的文字
	 */
	public static CharSequence getHeiHuiString(String black, String gray) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		String b = black == null ? "" : black;
		String g = gray == null ? "" : gray;
		builder.append(b);
		// The black span covers the first b.length() chars and the gray span the next g.length().
		// For example, "ab" and "cd" give black over 0..2 and gray over 2..4. null parts become
		// "".
		builder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, b.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(g);
		builder.setSpan(new ForegroundColorSpan(Color.GRAY), b.length(), b.length() + g.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * 通知媒体库扫描文件，保存的图片出现在相册里
	 */
	public static void scanFile(Context context, String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		// The application context is passed to the scanner. The scan runs with no MIME type and no
		// callback, so the caller is not told when the file appears.
		MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { filePath }, null, null);
	}

	/**
	 * 分享链接（系统分享）
	 */
	public static void shareSDK(Context context, String url, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
		// Text and URL are joined by one space, with nulls as "". For example, "Look" and "u" give
		// "Look u".
		intent.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text) + " " + (url == null ? "" : url));
		Intent chooser = Intent.createChooser(intent, context.getResources().getString(R.string.app_name));
		// A non-Activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is added;
		// startActivity from such a context needs it.
		if (!(context instanceof android.app.Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
