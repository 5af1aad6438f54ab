/* The replacement server's actions for sign-in and teaching tasks (part of the stub server). */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

class TaskActions {

	static void register(final StubServer s) {
		// ---- 老师点名 (SignManageActivityNew) ----
		// 班级当前的签到 (GET courseId, classId, publicCourse, mid, tokens): data {signInNumber ("" = 没有进行中的), timeRemaining (秒), signRange}
		s.on("getSignStatusAction", r -> {
			r.user();
			JsonObject open = signOpen(s, r.need("courseId"), r.need("classId"));
			JsonObject d = new JsonObject();
			d.addProperty("signInNumber", open == null ? "" : signStr(open, "number"));
			d.addProperty("timeRemaining", open == null ? "0" : String.valueOf(Math.max(0, Long.parseLong(signStr(open, "etm")) - signNow())));
			d.addProperty("signRange", open == null ? "" : signStr(open, "range"));
			return d;
		});
		// 发起签到 (GET courseId, classId, publicCourse, time 分钟, range 米 ("0" 不限), latitude, longitude):
		// 新的一次签到 (number = 该班第几次), 已有进行中的则 1003; 给班上学生发 sign/onLineSign 通知
		s.on("startSignAction", r -> {
			JsonObject u = r.user();
			String courseId = r.need("courseId");
			String classId = r.need("classId");
			if (!"1".equals(signStr(u, "isTeacher"))) {
				throw new StubServer.ApiError("1002", "只有老师可以发起签到");
			}
			if (signOpen(s, courseId, classId) != null) {
				throw new StubServer.ApiError("1003", "签到正在进行中");
			}
			int minutes = r.get("time").isEmpty() ? 10 : Integer.parseInt(r.get("time"));
			JsonObject row = signSession(s, u, courseId, classId, r.get("publicCourse"), signNow(), minutes, r.get("range"),
					r.get("latitude"), r.get("longitude"));
			JsonObject d = new JsonObject();
			d.addProperty("signInNumber", signStr(row, "number"));
			d.addProperty("timeRemaining", String.valueOf(minutes * 60L));
			d.addProperty("signRange", signStr(row, "range"));
			return d;
		});
		// 结束签到 (GET courseId, classId, number)
		s.on("stopSignAction", r -> {
			r.user();
			JsonObject row = signFind(s, r.need("courseId"), r.need("classId"), r.need("number"));
			if (row == null) {
				throw new StubServer.ApiError("1001", "签到不存在");
			}
			row.addProperty("status", "closed");
			row.addProperty("etm", String.valueOf(Math.min(signNow(), Long.parseLong(signStr(row, "etm")))));
			signClassNumber(s, r.get("courseId"), r.get("classId"), "");
			JsonObject d = new JsonObject();
			d.addProperty("signInNumber", signStr(row, "number"));
			return d;
		});
		// 一次签到的名单 (GET courseId, classId, number): SignManageData {publicCourse, stm, number, courseId, classId (int),
		// signInNum, unSignInNum (int), signInList/unSignInList [StudentBean {userId, userName, userFace, gender, className, studNum}]}
		s.on("getSignManageAction", r -> {
			r.user();
			JsonObject row = signFind(s, r.need("courseId"), r.need("classId"), r.need("number"));
			if (row == null) {
				throw new StubServer.ApiError("1001", "签到不存在");
			}
			JsonArray in = new JsonArray();
			JsonArray out = new JsonArray();
			for (String mid : signStudents(s, signStr(row, "courseId"), signStr(row, "classId"))) {
				(signRecord(s, signStr(row, "id"), mid) != null ? in : out).add(signStudent(s, mid));
			}
			JsonObject d = new JsonObject();
			d.addProperty("publicCourse", signStr(row, "publicCourse"));
			d.addProperty("stm", signStr(row, "stm"));
			d.addProperty("number", signStr(row, "number"));
			d.addProperty("courseId", Integer.parseInt(signStr(row, "courseId")));
			d.addProperty("classId", Integer.parseInt(signStr(row, "classId")));
			d.addProperty("signInNum", in.size());
			d.addProperty("unSignInNum", out.size());
			d.add("signInList", in);
			d.add("unSignInList", out);
			return d;
		});
		// 老师离线时发起的签到, 联网后补交 (POST data = [{courseId, classId, publicCourse, signTime, time, range, latitude, longitude}])
		s.on("commitSignNumberAction", r -> {
			JsonObject u = r.user();
			JsonArray items = JsonParser.parseString(r.need("data")).getAsJsonArray();
			for (com.google.gson.JsonElement e : items) {
				JsonObject o = e.getAsJsonObject();
				int minutes = signStr(o, "time").isEmpty() ? 10 : Integer.parseInt(signStr(o, "time"));
				long stm = signStr(o, "signTime").isEmpty() ? signNow() : Long.parseLong(signStr(o, "signTime"));
				signSession(s, u, signStr(o, "courseId"), signStr(o, "classId"), signStr(o, "publicCourse"), stm, minutes,
						signStr(o, "range"), signStr(o, "latitude"), signStr(o, "longitude"));
			}
			return new JsonObject();
		});
		// 签到 (POST courseId, classId, number, mid, userId, status signIn/cancelSignIn, latitude, longitude, userType student/teacher):
		// 学生: 签到进行中才行 (1005 已结束), 已签过 1011; 记 online "1", inRange 按签到地点和范围;
		// 老师: 给学生 userId 补签或取消, 记操作日志 (log), 通知学生 (sign/revertSignStatus)
		s.on("courseSignInAction", r -> {
			JsonObject u = r.user();
			JsonObject row = signFind(s, r.need("courseId"), r.need("classId"), r.need("number"));
			if (row == null) {
				throw new StubServer.ApiError("1004", "签到未开始");
			}
			if ("teacher".equals(r.get("userType"))) {
				String userId = r.need("userId");
				JsonObject rec = signRecord(s, signStr(row, "id"), userId);
				String name = signStudent(s, userId).get("userName").getAsString();
				if ("cancelSignIn".equals(r.get("status"))) {
					if (rec != null) {
						s.store.root.getAsJsonArray("sign_records").remove(rec);
					}
					signLog(s, row, userId, signStr(u, "nickname") + "取消了" + name + "的签到");
				} else if (rec == null) {
					rec = signRecordNew(s, row, userId, "1", "1");
					signLog(s, row, userId, signStr(u, "nickname") + "为" + name + "补签");
				}
				signNotice(s, u, row, userId, "revertSignStatus", "cancelSignIn".equals(r.get("status")) ? "老师取消了你的签到" : "老师为你补签了");
				JsonObject d = new JsonObject();
				d.addProperty("number", signStr(row, "number"));
				return d;
			}
			String mid = signStr(u, "mid");
			if (signRecord(s, signStr(row, "id"), mid) != null) {
				throw new StubServer.ApiError("1011", "你已经签过到了");
			}
			if (!"open".equals(signStr(row, "status")) || signNow() >= Long.parseLong(signStr(row, "etm"))) {
				throw new StubServer.ApiError("1005", "本次签到已结束");
			}
			JsonObject rec = signRecordNew(s, row, mid, "1", signInRange(row, r.get("latitude"), r.get("longitude")) ? "1" : "0");
			JsonObject d = new JsonObject();
			d.addProperty("number", signStr(row, "number"));
			d.addProperty("inRange", signStr(rec, "inRange"));
			return d;
		});
	}

	private static String signStr(JsonObject o, String k) {
		return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	private static long signNow() {
		return System.currentTimeMillis() / 1000;
	}

	/** sign_sessions 中该班的第 number 次签到 */
	private static JsonObject signFind(StubServer s, String courseId, String classId, String number) {
		for (JsonObject row : s.store.table("sign_sessions")) {
			if (signStr(row, "courseId").equals(courseId) && signStr(row, "classId").equals(classId)
					&& signStr(row, "number").equals(number)) {
				return row;
			}
		}
		return null;
	}

	/** 该班正在进行 (status open 且没到结束时间) 的签到 */
	static JsonObject signOpen(StubServer s, String courseId, String classId) {
		for (JsonObject row : s.store.table("sign_sessions")) {
			if (signStr(row, "courseId").equals(courseId) && signStr(row, "classId").equals(classId)
					&& "open".equals(signStr(row, "status")) && signNow() < Long.parseLong(signStr(row, "etm"))) {
				return row;
			}
		}
		return null;
	}

	/** 新建一次签到, 并通知班上的学生 */
	private static JsonObject signSession(StubServer s, JsonObject teacher, String courseId, String classId, String publicCourse,
			long stm, int minutes, String range, String latitude, String longitude) {
		int number = 0;
		for (JsonObject row : s.store.table("sign_sessions")) {
			if (signStr(row, "courseId").equals(courseId) && signStr(row, "classId").equals(classId)) {
				number = Math.max(number, Integer.parseInt(signStr(row, "number")));
			}
		}
		JsonObject row = new JsonObject();
		row.addProperty("courseId", courseId);
		row.addProperty("classId", classId);
		row.addProperty("publicCourse", publicCourse.isEmpty() ? "0" : publicCourse);
		row.addProperty("number", String.valueOf(number + 1));
		row.addProperty("mid", signStr(teacher, "mid"));
		row.addProperty("stm", String.valueOf(stm));
		row.addProperty("etm", String.valueOf(stm + minutes * 60L));
		row.addProperty("status", "open");
		row.addProperty("range", range.isEmpty() ? "0" : range);
		row.addProperty("latitude", latitude);
		row.addProperty("longitude", longitude);
		s.store.insert("sign_sessions", row);
		if (signNow() < stm + minutes * 60L) {
			signClassNumber(s, courseId, classId, signStr(row, "number"));
			for (String mid : signStudents(s, courseId, classId)) {
				signNotice(s, teacher, row, mid, "onLineSign", "老师发起了签到");
			}
		}
		return row;
	}

	/** course_classes 的 signInNumber: 进行中的签到次数, 没有为 "" */
	private static void signClassNumber(StubServer s, String courseId, String classId, String number) {
		for (JsonObject c : s.store.table("course_classes")) {
			if (signStr(c, "id").equals(classId) && signStr(c, "courseId").equals(courseId)) {
				c.addProperty("signInNumber", number);
			}
		}
	}

	/** 班上的学生: course_students 中该课程的学生 (有 classId 的按班级) */
	private static List<String> signStudents(StubServer s, String courseId, String classId) {
		List<String> mids = new ArrayList<String>();
		for (JsonObject row : s.store.table("course_students")) {
			if (signStr(row, "courseId").equals(courseId) && (signStr(row, "classId").isEmpty() || signStr(row, "classId").equals(classId))
					&& !mids.contains(signStr(row, "mid"))) {
				mids.add(signStr(row, "mid"));
			}
		}
		return mids;
	}

	private static JsonObject signStudent(StubServer s, String mid) {
		JsonObject u = s.store.find("users", "mid", mid);
		JsonObject o = new JsonObject();
		o.addProperty("userId", mid);
		o.addProperty("userName", u == null ? "" : signStr(u, "nickname"));
		o.addProperty("userFace", signStr(u, "userface"));
		o.addProperty("gender", signStr(u, "sex"));
		o.addProperty("studNum", signStr(u, "studNum"));
		o.addProperty("className", "");
		return o;
	}

	private static JsonObject signRecord(StubServer s, String sessionId, String mid) {
		for (JsonObject rec : s.store.table("sign_records")) {
			if (signStr(rec, "sessionId").equals(sessionId) && signStr(rec, "mid").equals(mid)) {
				return rec;
			}
		}
		return null;
	}

	private static JsonObject signRecordNew(StubServer s, JsonObject session, String mid, String online, String inRange) {
		JsonObject rec = new JsonObject();
		rec.addProperty("sessionId", signStr(session, "id"));
		rec.addProperty("courseId", signStr(session, "courseId"));
		rec.addProperty("classId", signStr(session, "classId"));
		rec.addProperty("number", signStr(session, "number"));
		rec.addProperty("mid", mid);
		rec.addProperty("stm", String.valueOf(signNow()));
		rec.addProperty("isSignIn", "1");
		rec.addProperty("online", online);
		rec.addProperty("inRange", inRange);
		rec.addProperty("log", "");
		return s.store.insert("sign_records", rec);
	}

	/** 老师改签的操作日志 (sign_logs) */
	private static void signLog(StubServer s, JsonObject session, String userId, String log) {
		JsonObject row = new JsonObject();
		row.addProperty("sessionId", signStr(session, "id"));
		row.addProperty("userId", userId);
		row.addProperty("log", log);
		row.addProperty("signDate", String.valueOf(signNow()));
		s.store.insert("sign_logs", row);
	}

	/** 学生的位置是否在签到范围内 (范围 "0" 或没设地点 = 不限) */
	private static boolean signInRange(JsonObject session, String lat, String lng) {
		String range = signStr(session, "range");
		if (range.isEmpty() || range.equals("0") || signStr(session, "latitude").isEmpty()) {
			return true;
		}
		try {
			double lat1 = Math.toRadians(Double.parseDouble(signStr(session, "latitude")));
			double lat2 = Math.toRadians(Double.parseDouble(lat));
			double dLat = lat2 - lat1;
			double dLng = Math.toRadians(Double.parseDouble(lng) - Double.parseDouble(signStr(session, "longitude")));
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
			double metres = 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
			return metres <= Double.parseDouble(range);
		} catch (Exception e) {
			return false;
		}
	}

	/** 给学生一条签到通知 (notifications, type sign) */
	private static void signNotice(StubServer s, JsonObject from, JsonObject session, String mid, String method, String title) {
		JsonObject course = s.store.find("courses", "id", signStr(session, "courseId"));
		JsonObject data = new JsonObject();
		data.addProperty("signId", signStr(session, "number"));
		data.addProperty("courseId", signStr(session, "courseId"));
		data.addProperty("courseClassId", signStr(session, "classId"));
		data.addProperty("publicCourse", signStr(session, "publicCourse"));
		data.addProperty("courseTitle", signStr(course, "title"));
		data.addProperty("image", "");
		JsonObject n = new JsonObject();
		n.addProperty("mid", mid);
		n.addProperty("type", "sign");
		n.addProperty("method", method);
		n.addProperty("title", title);
		n.addProperty("userName", signStr(from, "nickname"));
		n.addProperty("userface", signStr(from, "userface"));
		n.addProperty("ctime", String.valueOf(signNow()));
		n.addProperty("isReaded", 0);
		n.add("data", data);
		s.store.insert("notifications", n);
		n.addProperty("noticeId", signStr(n, "id"));
	}
}
