/*
 * Sends the app's server requests over HttpURLConnection and returns the reply body as text, or
 * null on any failure. Each public method picks a URL: the caller's, the caller's with a c= action
 * added by oldAction, or BASE_URL plus an action name. It then passes name/value pairs to post,
 * which form-encodes them, while read_Json_NoThread issues a plain GET. Both paths go through
 * open, for timeouts and URL escaping, and through readResponse, for the status check and UTF-8
 * decoding. The class keeps no state between calls, and each call blocks until the reply arrives
 * or a timeout occurs.
 */
package com.coder.kzxt.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.util.Log;

/**
 * 与服务器的网络交互（同步，须在子线程里调用）。
 * 各方法返回服务器回复的原文（加密文本，由调用者 Decrypt_Utils.decode 解密），失败时返回null。
 * POST的参数以表单（application/x-www-form-urlencoded）提交，字段名与GET请求里的相同：
 * mid、oauth_token、oauth_token_secret、deviceId、courseId、classId、publicCourse ...
 * 旧版（index.php?a=game&m=Mobile4...）接口的动作名以 &c=动作 加在地址后面。
 */
public class CCM_File_down_up {

	private static final String TAG = "CCM_File_down_up";

	/** 地址里没有给出服务器的接口都在这里 */
	private static final String BASE_URL = "http://api.example/Mobile/Index/";

	/**
	 * Connecting may take up to 15 s, and each read may wait up to 30 s. Exceeding either throws,
	 * and the request methods turn that into null.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	// ---------------------------------------------------------------
	// 基础方法
	// ---------------------------------------------------------------

	/**
	 * GET请求，返回回复的文本
	 */
	public String read_Json_NoThread(String url) {
		// Any exception, from a malformed URL to a timeout, is logged and gives null, as does a
		// non-2xx status from readResponse. The connection is released in every case.
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("GET");
			return readResponse(conn);
		} catch (Exception e) {
			Log.e(TAG, "GET " + url + " 失败: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POST表单，参数为 名,值,名,值...
	 */
	private String post(String url, String... nameValues) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are read two at a time, and a trailing name without a value is dropped. A null
			// value is sent as an empty field, so ("status", null) yields status=.
			for (int i = 0; i + 1 < nameValues.length; i += 2) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Names and values are form-encoded, so a space becomes + and an & or = inside a
				// value cannot split fields.
				body.append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=');
				String value = nameValues[i + 1];
				body.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
			}
			// Content-Length comes from the UTF-8 bytes, not the characters, so it stays correct
			// for Chinese text. Fixed-length mode streams the body without buffering it.
			byte[] data = body.toString().getBytes("UTF-8");
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			// Fixed-length mode needs exactly data.length bytes written and the stream closed
			// before the response is read.
			return readResponse(conn);
		} catch (Exception e) {
			Log.e(TAG, "POST " + url + " 失败: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		// Every request passes through here, so URL escaping, both timeouts, disabled caching and
		// redirect following apply to GET and POST alike.
		HttpURLConnection conn = (HttpURLConnection) new URL(asciiUrl(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		conn.setInstanceFollowRedirects(true);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		return conn;
	}

	/** Android's HTTP stack percent-encodes what a URL holds beyond ASCII (e.g. typed Chinese keywords); the JVM's does not. */
	private static String asciiUrl(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (char ch : url.toCharArray()) {
			// Printable ASCII passes unchanged, including % and &, so an already-escaped query
			// survives. A space becomes %20 because + stands for a space only in form data, and
			// every other character becomes its UTF-8 bytes in %XX form.
			sb.append(ch > 0x20 && ch < 0x7f ? String.valueOf(ch) : URLEncoder.encode(String.valueOf(ch), "UTF-8").replace("+", "%20"));
		}
		return sb.toString();
	}

	private String readResponse(HttpURLConnection conn) throws IOException {
		// Any status outside 200–299, including a redirect that was not followed, returns null
		// without reading the body.
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			Log.e(TAG, conn.getURL() + " 返回 " + code);
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// Bytes are collected first and decoded once, so a multi-byte character split across
			// two 4096-byte reads is not broken.
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** 旧版接口：在地址后加上动作名 */
	private static String oldAction(String url, String action) {
		// For example, x.php?a=b with getTreeByKeyword gives x.php?a=b&c=getTreeByKeyword, while a
		// URL without ? gets ?c= instead. The action text is not escaped.
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + "c=" + action;
	}

	// ---------------------------------------------------------------
	// 账号
	// ---------------------------------------------------------------

	/** 登录 loginAction */
	public String read_Json_Post_login(String url, String account, String password, String status) {
		// The account and password travel only in the form body; the endpoint is the caller's url
		// exactly as given.
		return post(url, "account", account, "password", password, "status", status);
	}

	/** 把云课堂账号绑定到本地账号 addBindAccountAction */
	public String addBindAccount(String deviceId, String uid, String type, String account) {
		// The URL is built from BASE_URL. deviceId is appended to its query without form-encoding,
		// since asciiUrl escapes only spaces, controls and non-ASCII characters, and it is sent
		// again in the form. createOrder, setPositionAction, revokePositionAction,
		// removeClassMemberAction, intiteJoinClass, grabQuestion and commitNotOnlineSignHistory
		// build their URLs the same way.
		return post(BASE_URL + "addBindAccountAction?deviceId=" + deviceId, "deviceId", deviceId, "uid", uid,
				"type", type, "account", account);
	}

	/** 修改个人资料 setUserInfoAction */
	public String read_Json_Post_UserInfo(String url, String mid, String sex, String nickname, String signature,
			String oauth_token, String oauth_token_secret) {
		// Posts to url unchanged. Only the argument count separates this from the
		// fifteen-parameter overload, and that count decides between the direct url and the
		// oldAction one.
		return post(url, "mid", mid, "sex", sex, "nickname", nickname, "signature", signature, "oauth_token",
				oauth_token, "oauth_token_secret", oauth_token_secret);
	}

	/** 旧版修改个人资料 c=setUserInfo */
	public String read_Json_Post_UserInfo(String url, String action, String mid, String sex, String qq,
			String nickname, String signature, String province, String city, String area, String school,
			String profession, String oauth_token, String oauth_token_secret, String deviceId) {
		// The c= action is added through oldAction, and thirteen fields are sent. Any profile
		// field passed as null is posted empty.
		return post(oldAction(url, action), "mid", mid, "sex", sex, "qq", qq, "nickname", nickname, "signature",
				signature, "province", province, "city", city, "area", area, "school", school, "profession",
				profession, "oauth_token", oauth_token, "oauth_token_secret", oauth_token_secret, "deviceId",
				deviceId);
	}

	/** 获取邮箱验证码 getEmailCodeAction */
	public String read_Json_Post_EmailText(String url, String email, String type) {
		// Sends only email and type, with no mid or token fields.
		return post(url, "email", email, "type", type);
	}

	/** 旧版获取邮箱验证码 c=getEmailCode */
	public String read_Json_Post_EmailText(String url, String action, String email, String deviceId, String mid,
			String oauth_token, String oauth_token_secret) {
		// The url gets the c= action, and the session fields plus deviceId are sent with the
		// email.
		return post(oldAction(url, action), "email", email, "deviceId", deviceId, "mid", mid, "oauth_token",
				oauth_token, "oauth_token_secret", oauth_token_secret);
	}

	/** 获取手机验证码 getMobileCodeAction */
	public String read_Json_Post_PhoneText(String url, String mobile, String type) {
		// Same shape as the e-mail request, with the address in a field named mobile.
		return post(url, "mobile", mobile, "type", type);
	}

	/** 修改绑定的邮箱/手机 modifyAccountAction，type "1"邮箱 "2"手机 */
	public String read_Json_Post_registerChangeNumber(String url, String mid, String account, String type,
			String code, String oauth_token, String oauth_token_secret, String password) {
		// The password goes in the form body together with the verification code.
		return post(url, "mid", mid, "account", account, "type", type, "code", code, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "password", password);
	}

	/** 旧版修改绑定的邮箱 c=chgAccount */
	public String read_Json_Post_registerChangeNumber(String url, String action, String account, String code,
			String mid, String oauth_token, String oauth_token_secret, String deviceId, String type) {
		// Unlike the five-field-plus-credentials variant above, no password field is sent.
		return post(oldAction(url, action), "account", account, "code", code, "mid", mid, "oauth_token",
				oauth_token, "oauth_token_secret", oauth_token_secret, "deviceId", deviceId, "type", type);
	}

	/** 旧版解除第三方账号绑定 c=removeBind */
	public String read_Json_Post_removeBind(String url, String action, String platform, String mid,
			String oauth_token, String oauth_token_secret, String deviceId) {
		// Sends platform with the session fields and deviceId, to the url extended by oldAction.
		return post(oldAction(url, action), "platform", platform, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "deviceId", deviceId);
	}

	/** 意见反馈 doFeedBackAction */
	public String read_Json_Post_suggest(String url, String mid, String type, String title, String content,
			String phone, String email, String platform) {
		// phone and email may be null, in which case they are posted as empty fields.
		return post(url, "mid", mid, "type", type, "title", title, "content", content, "phone", phone, "email",
				email, "platform", platform);
	}

	/** 旧版意见反馈 c=doFeedBack */
	public String read_Json_Post_suggest(String url, String action, int mid, String type, String content,
			String deviceId) {
		// mid arrives as an int and passes through String.valueOf, so 0 is posted as "0", never
		// empty.
		return post(oldAction(url, action), "mid", String.valueOf(mid), "type", type, "content", content,
				"deviceId", deviceId);
	}

	// ---------------------------------------------------------------
	// 余额、金币、订单
	// ---------------------------------------------------------------

	/** 余额 getCoinAction */
	public String GetCoin(String url, String deviceId, String mid, String oauth_token, String oauth_token_secret) {
		// Only deviceId and the three session fields are posted.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token, "oauth_token_secret",
				oauth_token_secret);
	}

	/** 创建充值订单 createCoinOrderAction */
	public String CreateCoinOrderAction(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String amount) {
		// amount is posted exactly as the caller formatted it; no numeric check or rounding
		// happens here.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token, "oauth_token_secret",
				oauth_token_secret, "amount", amount);
	}

	/** 订单的支付宝支付参数 getAlipayPayAction / 取消订单 cancelCoinOrdersAction */
	public String PostZfbPayAction(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String id) {
		// Which action runs depends only on url. The order id goes in the field id, so one method
		// serves both endpoints.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token, "oauth_token_secret",
				oauth_token_secret, "id", id);
	}

	/** 充值记录 myRechargeOrdersAction */
	public String GetMyRechargeOrders(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String page) {
		// page is passed through unchanged as text.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token, "oauth_token_secret",
				oauth_token_secret, "page", page);
	}

	/** 购买服务 createOrderAction */
	public String createOrder(String mid, String oauth_token, String oauth_token_secret, String deviceId,
			String targetId, String targetType, String publicCourse, String selectIds, String totalPrice) {
		// A fixed BASE_URL endpoint; selectIds and totalPrice are posted as the caller built them.
		return post(BASE_URL + "createOrderAction?deviceId=" + deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "deviceId", deviceId, "targetId", targetId, "targetType",
				targetType, "publicCourse", publicCourse, "selectIds", selectIds, "totalPrice", totalPrice);
	}

	/** 用金币兑换课时 exchargeCourseWithGoldAction */
	public String exchargeCoinAction(String url, String treeid, String id, String publicCourse, String mid,
			String deviceId, String oauth_token, String oauth_token_secret) {
		// deviceId goes only into the form here, not into the URL.
		return post(url, "treeid", treeid, "id", id, "publicCourse", publicCourse, "mid", mid, "deviceId",
				deviceId, "oauth_token", oauth_token, "oauth_token_secret", oauth_token_secret);
	}

	/** 旧版用金币购买视频 c=goldCoinBuy */
	public String get_Gold_Video(String url, String action, String treeid, String id, String tid, String mid,
			String oauth_token, String oauth_token_secret, String deviceId) {
		// Old endpoint, with tid sent as an extra field beside treeid and id.
		return post(oldAction(url, action), "treeid", treeid, "id", id, "tid", tid, "mid", mid, "oauth_token",
				oauth_token, "oauth_token_secret", oauth_token_secret, "deviceId", deviceId);
	}

	// ---------------------------------------------------------------
	// 课程
	// ---------------------------------------------------------------

	/** 加入学习 joinStudyAction */
	public String join_course_study(String url, String treeid, String publicCourse, String mid, String oauth_token,
			String oauth_token_secret) {
		// No deviceId field is sent for this action.
		return post(url, "treeid", treeid, "publicCourse", publicCourse, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret);
	}

	/** 课程下新建班级 createCourseClassAction */
	public String CreateCourseClass(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String className, String status, String courseId, String publicCourse) {
		// className is form-encoded, so Chinese names and spaces arrive intact.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token, "oauth_token_secret",
				oauth_token_secret, "className", className, "status", status, "courseId", courseId, "publicCourse",
				publicCourse);
	}

	/** 发布课程 issueCourseAction */
	public String issueCourseAction(String url, String courseId, String publicCourse, String mid, String deviceId,
			String oauth_token, String oauth_token_secret) {
		// Seven fields, deviceId included, posted to the url unchanged.
		return post(url, "courseId", courseId, "publicCourse", publicCourse, "mid", mid, "deviceId", deviceId,
				"oauth_token", oauth_token, "oauth_token_secret", oauth_token_secret);
	}

	/** 修改课程班级 updateCourseClassAction */
	public String updateCourseInfo(String url, String courseId, String classId, String className, String status,
			String mid, String oauth_token, String oauth_token_secret, String publicCourse) {
		// Same fields as class creation, plus classId and minus deviceId.
		return post(url, "courseId", courseId, "classId", classId, "className", className, "status", status, "mid",
				mid, "oauth_token", oauth_token, "oauth_token_secret", oauth_token_secret, "publicCourse",
				publicCourse);
	}

	/** 把公共课转为我的授课 applicationTurnToMyTeachingAction */
	public String conversionCourseAction(String url, String treeid, String courseName, String courseRange,
			String courseFree, String coursePrice, String courseClassify, String mid, String oauth_token,
			String oauth_token_secret) {
		// courseFree and coursePrice are sent as text exactly as given, beside the other course
		// fields.
		return post(url, "treeid", treeid, "courseName", courseName, "courseRange", courseRange, "courseFree",
				courseFree, "coursePrice", coursePrice, "courseClassify", courseClassify, "mid", mid, "oauth_token",
				oauth_token, "oauth_token_secret", oauth_token_secret);
	}

	/** 把学员移出课程 removeUserCourseClassAction */
	public String RemoveUserClass(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String courseId, String userId, String publicCourse) {
		// Sends userId with courseId and publicCourse; no classId field is part of this request.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token, "oauth_token_secret",
				oauth_token_secret, "courseId", courseId, "userId", userId, "publicCourse", publicCourse);
	}

	/** 把学员移到另一个班 moveUserCourseClassAction */
	public String MoveStudentClass(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String courseId, String toClassId, String userId, String publicCourse) {
		// toClassId is sent, but the member's current class is not.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token, "oauth_token_secret",
				oauth_token_secret, "courseId", courseId, "toClassId", toClassId, "userId", userId, "publicCourse",
				publicCourse);
	}

	/** 向课程班级添加学员 addClassMemberAction */
	public String AddStudentClass(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String courseId, String classId, String accounts, String groupIds,
			String publicCourse) {
		// accounts and groupIds are single strings, so combining several values into each is left
		// to the caller.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token, "oauth_token_secret",
				oauth_token_secret, "courseId", courseId, "classId", classId, "accounts", accounts, "groupIds",
				groupIds, "publicCourse", publicCourse);
	}

	/** 旧版搜索课程 c=getTreeByKeyword */
	public String read_Json_Post_Search(String url, String action, String keyword, String deviceId) {
		// keyword is form-encoded in the body, so the caller need not escape Chinese search text.
		return post(oldAction(url, action), "keyword", keyword, "deviceId", deviceId);
	}

	// ---------------------------------------------------------------
	// 班级
	// ---------------------------------------------------------------

	/** 旧版加入班级 c=addClass */
	public String Add_Class(String url, String action, String classId, String treeid, String mid,
			String oauth_token, String oauth_token_secret, String deviceId) {
		// Both classId and treeid are sent, with the session fields and deviceId.
		return post(oldAction(url, action), "classId", classId, "treeid", treeid, "mid", mid, "oauth_token",
				oauth_token, "oauth_token_secret", oauth_token_secret, "deviceId", deviceId);
	}

	/** 旧版退出班级 c=exitClass */
	public String Exit_Class(String url, String action, String classId, String mid, String oauth_token,
			String oauth_token_secret, String deviceId) {
		return post(oldAction(url, action), "classId", classId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "deviceId", deviceId);
	}

	/** 设置班级职务 setPositionAction（position 1管理员 2班长） */
	public String setPositionAction(String mid, String oauth_token, String oauth_token_secret, String deviceId,
			String classId, String memberId, String position) {
		// Setting and revoking a position post identical fields and differ only in the action name
		// in the URL.
		return post(BASE_URL + "setPositionAction?deviceId=" + deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "deviceId", deviceId, "classId", classId, "memberId",
				memberId, "position", position);
	}

	/** 撤销班级职务 revokePositionAction */
	public String revokePositionAction(String mid, String oauth_token, String oauth_token_secret, String deviceId,
			String classId, String memberId, String position) {
		return post(BASE_URL + "revokePositionAction?deviceId=" + deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "deviceId", deviceId, "classId", classId, "memberId",
				memberId, "position", position);
	}

	/** 把成员移出班级 removeClassMemberAction */
	public String removeClassMemberAction(String mid, String oauth_token, String oauth_token_secret,
			String deviceId, String classId, String userId) {
		// Uses the field userId where the position methods use memberId.
		return post(BASE_URL + "removeClassMemberAction?deviceId=" + deviceId, "mid", mid, "oauth_token",
				oauth_token, "oauth_token_secret", oauth_token_secret, "deviceId", deviceId, "classId", classId,
				"userId", userId);
	}

	/** 邀请用户加入班级 inviteJoinClassAction */
	public String intiteJoinClass(String mid, String oauth_token, String oauth_token_secret, String deviceId,
			String classId, String userId) {
		// Same fields and URL pattern as removeClassMemberAction; only the action name differs.
		return post(BASE_URL + "inviteJoinClassAction?deviceId=" + deviceId, "mid", mid, "oauth_token",
				oauth_token, "oauth_token_secret", oauth_token_secret, "deviceId", deviceId, "classId", classId,
				"userId", userId);
	}

	/** 话题、评论点赞 classThreadAppraiseAction */
	public String praiseGambitAction(String url, String mid, String oauth_token, String oauth_token_secret,
			String threadId, String opType, String type, String cmtId) {
		// cmtId may be null, in which case it is posted as an empty field.
		return post(url, "mid", mid, "oauth_token", oauth_token, "oauth_token_secret", oauth_token_secret,
				"threadId", threadId, "opType", opType, "type", type, "cmtId", cmtId);
	}

	/** 话题置顶、加精、删除等 triggerClassThreadAction */
	public String TriggerGambitAction(String url, String mid, String oauth_token, String oauth_token_secret,
			String threadId, String opType) {
		// Beyond the session fields, only threadId and opType are sent.
		return post(url, "mid", mid, "oauth_token", oauth_token, "oauth_token_secret", oauth_token_secret,
				"threadId", threadId, "opType", opType);
	}

	/** 回复话题 postClassThreadAction */
	public String read_Json_Post_Gambit(String url, String threadId, String cmtId, String replyId, String content,
			String mid, String oauth_token, String oauth_token_secret) {
		// cmtId and replyId may be null and are then posted empty.
		return post(url, "threadId", threadId, "cmtId", cmtId, "replyId", replyId, "content", content, "mid", mid,
				"oauth_token", oauth_token, "oauth_token_secret", oauth_token_secret);
	}

	// ---------------------------------------------------------------
	// 签到
	// ---------------------------------------------------------------

	/** 签到 courseSignInAction（学生签到，或老师为学生补签/取消） */
	public String Shake_SignIn(String url, String courseId, String classId, String number, String mid,
			String userId, String status, String latitude, String longitude, String oauth_token,
			String oauth_token_secret, String userType, String publicCourse) {
		// Twelve fields are sent; latitude and longitude go out as text, so their precision is
		// whatever the caller formatted.
		return post(url, "courseId", courseId, "classId", classId, "number", number, "mid", mid, "userId", userId,
				"status", status, "latitude", latitude, "longitude", longitude, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "userType", userType, "publicCourse", publicCourse);
	}

	/** 删除一次签到 deleteSignRecodeAction */
	public String cancelSignRecord(String url, String courseId, String classId, String publicCourse, String number,
			String mid, String deviceId, String oauth_token, String oauth_token_secret) {
		// Sends number together with the course, class, publicCourse and session fields.
		return post(url, "courseId", courseId, "classId", classId, "publicCourse", publicCourse, "number", number,
				"mid", mid, "deviceId", deviceId, "oauth_token", oauth_token, "oauth_token_secret",
				oauth_token_secret);
	}

	/**
	 * 提交离线签到记录，action为 commitOffLineSignAction / commitSignNumberAction / commitVoiceSignAction，
	 * data为记录的json数组
	 */
	public String commitNotOnlineSignHistory(String action, String mid, String oauth_token,
			String oauth_token_secret, String deviceId, String data) {
		// action is placed unescaped in the path after BASE_URL. data, the JSON array text, is
		// form-encoded as one field, so its quotes and brackets need no escaping.
		return post(BASE_URL + action + "?deviceId=" + deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "deviceId", deviceId, "data", data);
	}

	/** 提交离线签到记录 commitOffLineSignAction */
	public String commitNotOnlineSignHistory(String mid, String oauth_token, String oauth_token_secret,
			String deviceId, String data) {
		// Delegates to the six-parameter overload, so both overloads share one request path.
		return commitNotOnlineSignHistory("commitOffLineSignAction", mid, oauth_token, oauth_token_secret, deviceId,
				data);
	}

	// ---------------------------------------------------------------
	// 海报
	// ---------------------------------------------------------------

	/** 喜欢/取消喜欢海报 LikePosterAction */
	public String likePosters(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String id, String isLike) {
		// isLike is posted as given, so the same call covers liking and unliking.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token, "oauth_token_secret",
				oauth_token_secret, "id", id, "isLike", isLike);
	}

	/** 评论点赞 appraiseAction */
	public String praise(String url, String deviceId, String mid, String oauth_token, String oauth_token_secret,
			String type, String appraiseid) {
		// The posted field name is appraiseid, all lower case.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token, "oauth_token_secret",
				oauth_token_secret, "type", type, "appraiseid", appraiseid);
	}

	/** 举报 reportAction */
	public String report(String url, String deviceId, String mid, String oauth_token, String oauth_token_secret,
			String id, String type) {
		// Sends id and type along with deviceId and the session fields.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token, "oauth_token_secret",
				oauth_token_secret, "id", id, "type", type);
	}

	/** 回复评论 replyCommentAction */
	public String submitPostersCommentReply(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String id, String type, String content, String cmtStatId, String cmtId,
			String replyId) {
		// Ten fields are sent; cmtStatId, cmtId and replyId may be null and then go out empty.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token, "oauth_token_secret",
				oauth_token_secret, "id", id, "type", type, "content", content, "cmtStatId", cmtStatId, "cmtId",
				cmtId, "replyId", replyId);
	}

	// ---------------------------------------------------------------
	// 问答
	// ---------------------------------------------------------------

	/** 采纳回答 adoptionQuestionAction */
	public String adopAction(String url, String mid, String oauth_token, String oauth_token_secret, String courseId,
			String questionId, String publicCourse, String answerId, String role, String score) {
		// role and score are sent as text together with the question and answer ids.
		return post(url, "mid", mid, "oauth_token", oauth_token, "oauth_token_secret", oauth_token_secret,
				"courseId", courseId, "questionId", questionId, "publicCourse", publicCourse, "answerId", answerId,
				"role", role, "score", score);
	}

	/** 关闭问题 closeQuestionAction */
	public String closeQuestionAction(String url, String mid, String courseId, String questionId,
			String oauth_token, String oauth_token_secret, String publicCourse) {
		return post(url, "mid", mid, "courseId", courseId, "questionId", questionId, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "publicCourse", publicCourse);
	}

	/** 撤销问题 revertQuestionAction */
	public String revertQuestionAction(String url, String mid, String courseId, String questionId,
			String oauth_token, String oauth_token_secret, String publicCourse) {
		// Closing and reverting post the same six fields; only url differs.
		return post(url, "mid", mid, "courseId", courseId, "questionId", questionId, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "publicCourse", publicCourse);
	}

	/** 收藏/取消收藏问题 collectQuestionAction */
	public String collectQuestionAction(String url, String mid, String courseId, String questionId, String type,
			String oauth_token, String oauth_token_secret, String publicCourse) {
		// Same fields as closing a question, plus type.
		return post(url, "mid", mid, "courseId", courseId, "questionId", questionId, "type", type, "oauth_token",
				oauth_token, "oauth_token_secret", oauth_token_secret, "publicCourse", publicCourse);
	}

	/** 抢答问题 grabQuestionAction */
	public String grabQuestion(String mid, String oauth_token, String oauth_token_secret, String deviceId,
			String publicCourse, String courseId, String questionId) {
		// The only question action here that builds its URL from BASE_URL; the others take a url.
		return post(BASE_URL + "grabQuestionAction?deviceId=" + deviceId, "mid", mid, "oauth_token", oauth_token,
				"oauth_token_secret", oauth_token_secret, "deviceId", deviceId, "publicCourse", publicCourse,
				"courseId", courseId, "questionId", questionId);
	}

	// ---------------------------------------------------------------
	// 直播聊天室
	// ---------------------------------------------------------------

	/** 直播聊天室信息 getChatRoomAction */
	public String getChatRoomAction(String url, String deviceId, String mid, String oauth_token,
			String oauth_token_secret, String courseId, String liveId, String publicCourse) {
		// liveId and courseId both go in the form, and the reply text is returned untouched, as in
		// every method here.
		return post(url, "deviceId", deviceId, "mid", mid, "oauth_token", oauth_token, "oauth_token_secret",
				oauth_token_secret, "courseId", courseId, "liveId", liveId, "publicCourse", publicCourse);
	}
}
