/*
 * The replacement server's actions for sign-in and teaching tasks (part of the stub server). It also stands in for
 * AMap's web service (restapi.amap.com), which can't be had: the reverse geocoding the sign place map asks for.
 */
package stub;

import static stub.Store.str;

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
			d.addProperty("signInNumber", open == null ? "" : str(open, "number"));
			d.addProperty("timeRemaining", open == null ? "0" : String.valueOf(Math.max(0, Long.parseLong(str(open, "etm")) - signNow())));
			d.addProperty("signRange", open == null ? "" : str(open, "range"));
			return d;
		});
		// 发起签到 (GET courseId, classId, publicCourse, time 分钟, range 米 ("0" 不限), latitude, longitude):
		// 新的一次签到 (number = 该班第几次), 已有进行中的则 1003; 给班上学生发 sign/onLineSign 通知
		s.on("startSignAction", r -> {
			JsonObject u = r.user();
			String courseId = r.need("courseId");
			String classId = r.need("classId");
			if (!"1".equals(str(u, "isTeacher"))) {
				throw new StubServer.ApiError("1002", "只有老师可以发起签到");
			}
			if (signOpen(s, courseId, classId) != null) {
				throw new StubServer.ApiError("1003", "签到正在进行中");
			}
			int minutes = r.get("time").isEmpty() ? 10 : Integer.parseInt(r.get("time"));
			JsonObject row = signSession(s, u, courseId, classId, r.get("publicCourse"), signNow(), minutes, r.get("range"),
					r.get("latitude"), r.get("longitude"));
			JsonObject d = new JsonObject();
			d.addProperty("signInNumber", str(row, "number"));
			d.addProperty("timeRemaining", String.valueOf(minutes * 60L));
			d.addProperty("signRange", str(row, "range"));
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
			row.addProperty("etm", String.valueOf(Math.min(signNow(), Long.parseLong(str(row, "etm")))));
			signClassNumber(s, r.get("courseId"), r.get("classId"), "");
			JsonObject d = new JsonObject();
			d.addProperty("signInNumber", str(row, "number"));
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
			for (String mid : signStudents(s, str(row, "courseId"), str(row, "classId"))) {
				(signRecord(s, str(row, "id"), mid) != null ? in : out).add(signStudent(s, mid));
			}
			JsonObject d = new JsonObject();
			d.addProperty("publicCourse", str(row, "publicCourse"));
			d.addProperty("stm", str(row, "stm"));
			d.addProperty("number", str(row, "number"));
			d.addProperty("courseId", Integer.parseInt(str(row, "courseId")));
			d.addProperty("classId", Integer.parseInt(str(row, "classId")));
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
				int minutes = str(o, "time").isEmpty() ? 10 : Integer.parseInt(str(o, "time"));
				long stm = str(o, "signTime").isEmpty() ? signNow() : Long.parseLong(str(o, "signTime"));
				signSession(s, u, str(o, "courseId"), str(o, "classId"), str(o, "publicCourse"), stm, minutes,
						str(o, "range"), str(o, "latitude"), str(o, "longitude"));
			}
			return new JsonObject();
		});

		// ---- 签到地点 (MapLocationAct) ----
		// AMap's reverse geocoding: POST /v3/geocode/regeo (location "经度,纬度", radius 米), answered as plain JSON from the seeded places:
		// pois = the places within radius, nearest first; formatted_address = the nearest place's address
		s.on("regeo", r -> {
			// Location is read longitude first, then latitude, as AMap reads it. The stub never
			// reads AMap's required key parameter, and it ignores extensions, so pois always come
			// back. AMap returns pois only when extensions is all; with the default, base, it
			// sends none.
			String[] at = r.need("location").split(",");
			final double lng = Double.parseDouble(at[0]);
			final double lat = Double.parseDouble(at[1]);
			// Radius must be given here: leaving it out gives code 1001 in the stub's encrypted
			// {"code","msg"} form rather than plain JSON. AMap treats radius as optional, defaults
			// it to 1000 metres and accepts only 0 to 3000. Here any value is used as given, so
			// 5000 lists seeded places up to 5 km away.
			double radius = Double.parseDouble(r.need("radius"));
			// Places come only from the seeded places table rather than from real map data, so a
			// point with no seeded place near it gets an empty pois list.
			List<JsonObject> places = s.store.table("places");
			places.sort((a, b) -> Double.compare(placeMetres(a, lat, lng), placeMetres(b, lat, lng)));
			JsonArray pois = new JsonArray();
			for (JsonObject place : places) {
				double metres = placeMetres(place, lat, lng);
				if (metres <= radius) {
					JsonObject poi = new JsonObject();
					poi.addProperty("id", str(place, "id"));
					poi.addProperty("name", str(place, "name"));
					poi.addProperty("address", str(place, "address"));
					poi.addProperty("location", str(place, "longitude") + "," + str(place, "latitude"));
					poi.addProperty("distance", String.valueOf(Math.round(metres)));
					pois.add(poi);
				}
			}
			JsonObject regeocode = new JsonObject();
			// formatted_address is the address of the nearest seeded place, even when that place
			// lies outside the radius, and "" when the table is empty. AMap gives the address of
			// the queried point itself. The regeocode object here also has no addressComponent,
			// which AMap includes in its successful answers.
			regeocode.addProperty("formatted_address", places.isEmpty() ? "" : str(places.get(0), "address"));
			regeocode.add("pois", pois);
			JsonObject d = new JsonObject();
			// Status, info and infocode are fixed success values, so this action never answers in
			// AMap's failure form (status "0" with an infocode naming the error). Failures instead
			// come back as the stub's encrypted code/msg answer: for example, a location without a
			// comma fails on at[1] and gives code 5000.
			d.addProperty("status", "1");
			d.addProperty("info", "OK");
			d.addProperty("infocode", "10000");
			d.add("regeocode", regeocode);
			return new StubServer.Plain(d);
		});

		// ---- 学生签到 (Sign_Student_Activity_New) ----
		// 班级当前 (或最近一次) 签到的次数 (GET courseId, classId): data {signNumber} ("" = 还没有签到)
		s.on("getSignNumberAction", r -> {
			r.user();
			JsonObject open = signOpen(s, r.need("courseId"), r.need("classId"));
			String number = open == null ? "" : str(open, "number");
			if (open == null) {
				long latest = -1;
				for (JsonObject row : signSessions(s, r.get("courseId"), r.get("classId"))) {
					if (Long.parseLong(str(row, "stm")) > latest) {
						latest = Long.parseLong(str(row, "stm"));
						number = str(row, "number");
					}
				}
			}
			JsonObject d = new JsonObject();
			d.addProperty("signNumber", number);
			return d;
		});
		// 一次签到的剩余时间 (GET courseId, classId, number): 1000 {timeRemaining 秒} 进行中且本人未签; 1006 已签; 1004 未开始; 1005 已结束
		s.on("getSignInTimeAction", r -> {
			JsonObject u = r.user();
			JsonObject row = signFind(s, r.need("courseId"), r.need("classId"), r.get("number"));
			if (row == null) {
				throw new StubServer.ApiError("1004", "老师还没有发起签到");
			}
			if (signRecord(s, str(row, "id"), str(u, "mid")) != null) {
				throw new StubServer.ApiError("1006", "你已经签过到了");
			}
			long left = Long.parseLong(str(row, "etm")) - signNow();
			if (!"open".equals(str(row, "status")) || left <= 0) {
				throw new StubServer.ApiError("1005", "本次签到已结束");
			}
			JsonObject d = new JsonObject();
			d.addProperty("timeRemaining", String.valueOf(left));
			return d;
		});
		// 离线签到补交 (POST data = [{courseId, classId, publicCourse, signTime, latitude, longitude}]): 记入 signTime 时进行中的签到, online "0"
		s.on("commitOffLineSignAction", r -> signCommit(s, r, false));
		// 声波签到补交 (POST data = [{courseId, classId, publicCourse, signTime, signNumber}]): 记入第 signNumber 次签到; 1001 = 只有部分记上
		s.on("commitVoiceSignAction", r -> signCommit(s, r, true));
		// 我的签到记录 (GET courseId, classId): data [{stm, isSignIn, online, inRange, log}] 该班每次签到和本人的状态, 新的在前
		s.on("getUserSignInListAction", r -> {
			JsonObject u = r.user();
			JsonArray list = new JsonArray();
			for (JsonObject row : signSessions(s, r.need("courseId"), r.need("classId"))) {
				JsonObject rec = signRecord(s, str(row, "id"), str(u, "mid"));
				String log = "";
				for (JsonObject l : s.store.table("sign_logs")) {
					if (str(l, "sessionId").equals(str(row, "id")) && str(l, "userId").equals(str(u, "mid"))) {
						log = str(l, "log");
					}
				}
				JsonObject o = new JsonObject();
				o.addProperty("stm", str(row, "stm"));
				o.addProperty("isSignIn", rec == null ? "0" : "1");
				o.addProperty("online", rec == null ? "1" : str(rec, "online"));
				o.addProperty("inRange", rec == null ? "1" : str(rec, "inRange"));
				o.addProperty("log", log);
				list.add(o);
			}
			return list;
		});

		// ---- 老师的点名记录 ----
		// 点名记录 (GET page, preNum 每页天数, courseId, classId, startTime/endTime "Y-M-D", month "1"/"6"/"all"):
		// 按天分组, 新的在前; data {startTime, endTime (秒), averageSigned, averageUnsigned, NowMemberNum, callTimes, totalPage, classSign[]}
		s.on("getSignRecordListInTeacherAction", r -> {
			r.user();
			String courseId = r.need("courseId");
			String classId = r.need("classId");
			java.util.Calendar cal = java.util.Calendar.getInstance();
			long end = signNow();
			long start = 0;
			if (!r.get("startTime").isEmpty() || (!r.get("endTime").isEmpty() && !"all".equals(r.get("month")))) {
				start = signDay(r.get("startTime"), 0);
				end = signDay(r.get("endTime"), 1) - 1;
			} else if ("1".equals(r.get("month")) || "6".equals(r.get("month"))) {
				cal.add(java.util.Calendar.MONTH, -Integer.parseInt(r.get("month")));
				start = cal.getTimeInMillis() / 1000;
			} else if (!r.get("endTime").isEmpty()) {
				end = signDay(r.get("endTime"), 1) - 1;
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject row : signSessions(s, courseId, classId)) {
				long stm = Long.parseLong(str(row, "stm"));
				if (stm >= start && stm <= end) {
					rows.add(row);
				}
			}
			if (start == 0) {
				start = end;
				for (JsonObject row : rows) {
					start = Math.min(start, Long.parseLong(str(row, "stm")));
				}
			}
			int members = signStudents(s, courseId, classId).size();
			java.util.LinkedHashMap<String, JsonArray> days = new java.util.LinkedHashMap<String, JsonArray>();
			java.util.Map<String, Long> dayStart = new java.util.HashMap<String, Long>();
			java.text.SimpleDateFormat dayFmt = new java.text.SimpleDateFormat("yyyy-MM-dd");
			java.text.SimpleDateFormat hm = new java.text.SimpleDateFormat("HH:mm");
			int signedSum = 0;
			for (JsonObject row : rows) {
				long stm = Long.parseLong(str(row, "stm"));
				String day = dayFmt.format(new java.util.Date(stm * 1000));
				int signed = 0;
				for (JsonObject rec : s.store.table("sign_records")) {
					if (str(rec, "sessionId").equals(str(row, "id"))) {
						signed++;
					}
				}
				signedSum += signed;
				JsonObject o = new JsonObject();
				o.addProperty("courseId", courseId);
				o.addProperty("classId", classId);
				o.addProperty("number", str(row, "number"));
				o.addProperty("signInNum", String.valueOf(signed));
				o.addProperty("unSignInNum", String.valueOf(Math.max(0, members - signed)));
				o.addProperty("totalNum", String.valueOf(Math.max(members, signed)));
				o.addProperty("stm", str(row, "stm"));
				o.addProperty("etm", str(row, "etm"));
				o.addProperty("friendStm", hm.format(new java.util.Date(stm * 1000)));
				o.addProperty("friendEtm", hm.format(new java.util.Date(Long.parseLong(str(row, "etm")) * 1000)));
				o.addProperty("publicCourse", str(row, "publicCourse"));
				if (!days.containsKey(day)) {
					days.put(day, new JsonArray());
					try {
						dayStart.put(day, dayFmt.parse(day).getTime() / 1000);
					} catch (java.text.ParseException e) {
						dayStart.put(day, stm);
					}
				}
				days.get(day).add(o);
			}
			int preNum = r.get("preNum").isEmpty() ? 7 : Integer.parseInt(r.get("preNum"));
			int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
			List<String> keys = new ArrayList<String>(days.keySet());
			JsonArray classSign = new JsonArray();
			for (int i = (page - 1) * preNum; i < Math.min(keys.size(), page * preNum); i++) {
				JsonObject g = new JsonObject();
				g.addProperty("signDate", String.valueOf(dayStart.get(keys.get(i))));
				g.add("signList", days.get(keys.get(i)));
				classSign.add(g);
			}
			JsonObject d = new JsonObject();
			d.addProperty("startTime", String.valueOf(start));
			d.addProperty("endTime", String.valueOf(end));
			d.addProperty("averageSigned", String.valueOf(rows.isEmpty() ? 0 : Math.round(signedSum / (double) rows.size())));
			d.addProperty("averageUnsigned", String.valueOf(rows.isEmpty() ? 0 : Math.max(0, members - Math.round(signedSum / (double) rows.size()))));
			d.addProperty("NowMemberNum", String.valueOf(members));
			d.addProperty("callTimes", String.valueOf(rows.size()));
			d.addProperty("totalPage", String.valueOf(Math.max(1, (keys.size() + preNum - 1) / preNum)));
			d.add("classSign", classSign);
			return d;
		});
		// 删除一次点名 (POST courseId, classId, number): 连同签到和日志
		s.on("deleteSignRecodeAction", r -> {
			JsonObject u = r.user();
			if (!"1".equals(str(u, "isTeacher"))) {
				throw new StubServer.ApiError("1002", "只有老师可以删除点名记录");
			}
			JsonObject row = signFind(s, r.need("courseId"), r.need("classId"), r.need("number"));
			if (row == null) {
				throw new StubServer.ApiError("1001", "点名记录不存在");
			}
			for (String t : new String[] { "sign_records", "sign_logs" }) {
				for (JsonObject rec : s.store.table(t)) {
					if (str(rec, "sessionId").equals(str(row, "id"))) {
						s.store.root.getAsJsonArray(t).remove(rec);
					}
				}
			}
			s.store.root.getAsJsonArray("sign_sessions").remove(row);
			if ("open".equals(str(row, "status"))) {
				signClassNumber(s, r.get("courseId"), r.get("classId"), "");
			}
			JsonObject d = new JsonObject();
			d.addProperty("number", str(row, "number"));
			return d;
		});
		// 一次签到的已签/未签学生 (GET courseId, classId, number): data {signInNum, unSignInNum, memberNum, signInList[], unSignInList[]}
		s.on("getSignInMemberListAction", r -> {
			r.user();
			JsonObject row = signFind(s, r.need("courseId"), r.need("classId"), r.need("number"));
			if (row == null) {
				throw new StubServer.ApiError("1001", "签到不存在");
			}
			JsonArray in = new JsonArray();
			JsonArray out = new JsonArray();
			List<String> mids = signStudents(s, str(row, "courseId"), str(row, "classId"));
			for (JsonObject rec : s.store.table("sign_records")) {
				if (str(rec, "sessionId").equals(str(row, "id")) && !mids.contains(str(rec, "mid"))) {
					mids.add(str(rec, "mid"));
				}
			}
			for (String mid : mids) {
				JsonObject rec = signRecord(s, str(row, "id"), mid);
				JsonObject st = signStudent(s, mid);
				JsonObject o = new JsonObject();
				o.addProperty("userId", mid);
				o.addProperty("classId", str(row, "classId"));
				o.addProperty("courseId", str(row, "courseId"));
				o.addProperty("userName", str(st, "userName"));
				o.addProperty("userFace", str(st, "userFace"));
				if (rec != null) {
					o.addProperty("online", str(rec, "online"));
					o.addProperty("inRange", str(rec, "inRange"));
					in.add(o);
				} else {
					out.add(o);
				}
			}
			JsonObject d = new JsonObject();
			d.addProperty("signInNum", String.valueOf(in.size()));
			d.addProperty("unSignInNum", String.valueOf(out.size()));
			d.addProperty("memberNum", String.valueOf(mids.size()));
			d.add("signInList", in);
			d.add("unSignInList", out);
			return d;
		});
		// 一次签到的操作日志 (GET courseId, classId, number, userType teacher/student, page): 顶层 totalPage, data [{log, signDate}] 新的在前
		s.on("getOperationDetaiListInTeacherAction", r -> {
			JsonObject u = r.user();
			JsonObject row = signFind(s, r.need("courseId"), r.need("classId"), r.need("number"));
			if (row == null) {
				throw new StubServer.ApiError("1001", "签到不存在");
			}
			List<JsonObject> logs = new ArrayList<JsonObject>();
			for (JsonObject l : s.store.table("sign_logs")) {
				if (str(l, "sessionId").equals(str(row, "id"))
						&& ("teacher".equals(r.get("userType")) || str(l, "userId").equals(str(u, "mid")))) {
					logs.add(0, l);
				}
			}
			int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * 20; i < Math.min(logs.size(), page * 20); i++) {
				JsonObject o = new JsonObject();
				o.addProperty("log", str(logs.get(i), "log"));
				o.addProperty("signDate", str(logs.get(i), "signDate"));
				list.add(o);
			}
			JsonObject top = new JsonObject();
			top.addProperty("totalPage", String.valueOf(Math.max(1, (logs.size() + 19) / 20)));
			top.add("data", list);
			return new StubServer.TopLevel(top);
		});

		// ---- 班级的作业/测验 (class_tests) ----
		// 列表 (GET courseId, classId, type 1 作业 / 0 测验): data [WorkBean]
		s.on("getCourseTestListAction", r -> {
			r.user();
			JsonArray list = new JsonArray();
			for (JsonObject t : s.store.table("class_tests")) {
				if (str(t, "courseId").equals(r.need("courseId")) && str(t, "classId").equals(r.need("classId"))
						&& str(t, "type").equals(r.need("type"))) {
					list.add(t);
				}
			}
			return list;
		});
		// 老师可加入班级的试卷 (GET courseId, type): data [{id, title, itemCount, score}] (testpapers 中该课程该类型的)
		s.on("selectTestPaperAction", r -> {
			r.user();
			JsonArray list = new JsonArray();
			for (JsonObject p : s.store.table("testpapers")) {
				if (str(p, "courseId").equals(r.need("courseId")) && str(p, "type").equals(r.need("type"))) {
					JsonObject o = new JsonObject();
					o.addProperty("id", str(p, "id"));
					o.addProperty("title", str(p, "name"));
					o.addProperty("itemCount", String.valueOf(paperItems(s, str(p, "id"))));
					o.addProperty("score", String.valueOf(paperScore(s, str(p, "id"))));
					list.add(o);
				}
			}
			return list;
		});
		// 把试卷加入班级 (GET classId, courseId, testId, type, publicCourse): 未发布 (release "0"); 已加过 1003
		s.on("addClassTestAction", r -> {
			r.user();
			JsonObject paper = s.store.find("testpapers", "id", r.need("testId"));
			if (paper == null) {
				throw new StubServer.ApiError("1001", "试卷不存在");
			}
			for (JsonObject t : s.store.table("class_tests")) {
				if (str(t, "classId").equals(r.need("classId")) && str(t, "testId").equals(r.get("testId"))) {
					throw new StubServer.ApiError("1003", "该试卷已在班级中");
				}
			}
			long secs = Long.parseLong(str(paper, "limitedTime").isEmpty() ? "0" : str(paper, "limitedTime"));
			JsonObject t = new JsonObject();
			t.addProperty("courseId", r.need("courseId"));
			t.addProperty("classId", r.get("classId"));
			t.addProperty("type", r.need("type"));
			t.addProperty("testId", str(paper, "id"));
			t.addProperty("title", str(paper, "name"));
			t.addProperty("itemCount", String.valueOf(paperItems(s, str(paper, "id"))));
			t.addProperty("score", String.valueOf(paperScore(s, str(paper, "id"))));
			t.addProperty("limitedTime", String.valueOf(secs / 3600.0));
			t.addProperty("startTime", String.valueOf(signNow()));
			t.addProperty("endTime", String.valueOf(signNow() + 7 * 86400));
			t.addProperty("release", "0");
			t.addProperty("show", "0");
			t.addProperty("perfect", "0");
			t.addProperty("publicCourse", r.get("publicCourse").isEmpty() ? "0" : r.get("publicCourse"));
			return s.store.insert("class_tests", t);
		});
		// 发布 (GET id, testId): release "1", 班上学生收到 beginHomework/beginTest 通知
		s.on("publishClassTestAction", r -> {
			JsonObject u = r.user();
			JsonObject t = s.store.find("class_tests", "id", r.need("id"));
			if (t == null) {
				throw new StubServer.ApiError("1001", "作业不存在");
			}
			t.addProperty("release", "1");
			for (String mid : signStudents(s, str(t, "courseId"), str(t, "classId"))) {
				JsonObject data = new JsonObject();
				data.addProperty("courseId", str(t, "courseId"));
				data.addProperty("courseClassId", str(t, "classId"));
				data.addProperty("testId", str(t, "testId"));
				data.addProperty("publicCourse", str(t, "publicCourse"));
				s.store.notice(mid, "course", "1".equals(str(t, "type")) ? "beginHomework" : "beginTest",
						str(u, "nickname") + "发布了" + str(t, "title"), u, signNow(), data);
			}
			return new JsonObject();
		});
		// 公布答案 (GET id): show "1"
		s.on("courseTestShowAction", r -> {
			r.user();
			JsonObject t = s.store.find("class_tests", "id", r.need("id"));
			if (t == null) {
				throw new StubServer.ApiError("1001", "作业不存在");
			}
			t.addProperty("show", "1");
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
				JsonObject rec = signRecord(s, str(row, "id"), userId);
				String name = signStudent(s, userId).get("userName").getAsString();
				if ("cancelSignIn".equals(r.get("status"))) {
					if (rec != null) {
						s.store.root.getAsJsonArray("sign_records").remove(rec);
					}
					signLog(s, row, userId, str(u, "nickname") + "取消了" + name + "的签到");
				} else if (rec == null) {
					rec = signRecordNew(s, row, userId, "1", "1");
					signLog(s, row, userId, str(u, "nickname") + "为" + name + "补签");
				}
				signNotice(s, u, row, userId, "revertSignStatus", "cancelSignIn".equals(r.get("status")) ? "老师取消了你的签到" : "老师为你补签了");
				JsonObject d = new JsonObject();
				d.addProperty("number", str(row, "number"));
				return d;
			}
			String mid = str(u, "mid");
			if (signRecord(s, str(row, "id"), mid) != null) {
				throw new StubServer.ApiError("1011", "你已经签过到了");
			}
			if (!"open".equals(str(row, "status")) || signNow() >= Long.parseLong(str(row, "etm"))) {
				throw new StubServer.ApiError("1005", "本次签到已结束");
			}
			JsonObject rec = signRecordNew(s, row, mid, "1", signInRange(row, r.get("latitude"), r.get("longitude")) ? "1" : "0");
			JsonObject d = new JsonObject();
			d.addProperty("number", str(row, "number"));
			d.addProperty("inRange", str(rec, "inRange"));
			return d;
		});
	}


	private static long signNow() {
		return System.currentTimeMillis() / 1000;
	}

	/** 该班的所有签到 */
	private static List<JsonObject> signSessions(StubServer s, String courseId, String classId) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject row : s.store.table("sign_sessions")) {
			if (str(row, "courseId").equals(courseId) && str(row, "classId").equals(classId)) {
				rows.add(row);
			}
		}
		rows.sort((a, b) -> Long.compare(Long.parseLong(str(b, "stm")), Long.parseLong(str(a, "stm"))));
		return rows;
	}

	/** "Y-M-D" 那天的 0 点 (+days 天), 秒 */
	private static long signDay(String ymd, int days) throws StubServer.ApiError {
		try {
			String[] p = ymd.split("-");
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.clear();
			c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]) + days);
			return c.getTimeInMillis() / 1000;
		} catch (Exception e) {
			throw new StubServer.ApiError("1001", "时间格式不对");
		}
	}

	/** 离线 / 声波签到的补交: 每条记入对应的签到; 全部记上 1000, 否则 1001 */
	private static Object signCommit(StubServer s, StubServer.Request r, boolean voice) throws StubServer.ApiError {
		JsonObject u = r.user();
		String mid = str(u, "mid");
		JsonArray items;
		try {
			items = JsonParser.parseString(r.need("data")).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new StubServer.ApiError("1001", "签到数据不对");
		}
		int ok = 0;
		for (com.google.gson.JsonElement e : items) {
			JsonObject o = e.getAsJsonObject();
			long at = Long.parseLong(str(o, "signTime").isEmpty() ? "0" : str(o, "signTime"));
			JsonObject row = null;
			if (voice) {
				row = signFind(s, str(o, "courseId"), str(o, "classId"), str(o, "signNumber"));
			} else {
				for (JsonObject x : signSessions(s, str(o, "courseId"), str(o, "classId"))) {
					if (row == null && Long.parseLong(str(x, "stm")) <= at) {
						row = x;
					}
				}
			}
			if (row == null || at < Long.parseLong(str(row, "stm")) || at > Long.parseLong(str(row, "etm"))) {
				continue;
			}
			if (signRecord(s, str(row, "id"), mid) == null) {
				signRecordNew(s, row, mid, voice ? "1" : "0",
						voice || signInRange(row, str(o, "latitude"), str(o, "longitude")) ? "1" : "0").addProperty("stm", String.valueOf(at));
			}
			ok++;
		}
		if (ok < items.size()) {
			throw new StubServer.ApiError("1001", "有" + (items.size() - ok) + "次签到没有对应的点名");
		}
		return new JsonObject();
	}

	private static int paperItems(StubServer s, String testId) {
		int n = 0;
		for (JsonObject q : s.store.table("test_questions")) {
			if (str(q, "testId").equals(testId)) {
				n++;
			}
		}
		return n;
	}

	private static double paperScore(StubServer s, String testId) {
		double sum = 0;
		for (JsonObject q : s.store.table("test_questions")) {
			if (str(q, "testId").equals(testId)) {
				sum += Double.parseDouble(str(q, "score").isEmpty() ? "0" : str(q, "score"));
			}
		}
		return sum;
	}

	/** sign_sessions 中该班的第 number 次签到 */
	private static JsonObject signFind(StubServer s, String courseId, String classId, String number) {
		for (JsonObject row : s.store.table("sign_sessions")) {
			if (str(row, "courseId").equals(courseId) && str(row, "classId").equals(classId)
					&& str(row, "number").equals(number)) {
				return row;
			}
		}
		return null;
	}

	/** 该班正在进行 (status open 且没到结束时间) 的签到 */
	static JsonObject signOpen(StubServer s, String courseId, String classId) {
		for (JsonObject row : s.store.table("sign_sessions")) {
			if (str(row, "courseId").equals(courseId) && str(row, "classId").equals(classId)
					&& "open".equals(str(row, "status")) && signNow() < Long.parseLong(str(row, "etm"))) {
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
			if (str(row, "courseId").equals(courseId) && str(row, "classId").equals(classId)) {
				number = Math.max(number, Integer.parseInt(str(row, "number")));
			}
		}
		JsonObject row = new JsonObject();
		row.addProperty("courseId", courseId);
		row.addProperty("classId", classId);
		row.addProperty("publicCourse", publicCourse.isEmpty() ? "0" : publicCourse);
		row.addProperty("number", String.valueOf(number + 1));
		row.addProperty("mid", str(teacher, "mid"));
		row.addProperty("stm", String.valueOf(stm));
		row.addProperty("etm", String.valueOf(stm + minutes * 60L));
		row.addProperty("status", "open");
		row.addProperty("range", range.isEmpty() ? "0" : range);
		row.addProperty("latitude", latitude);
		row.addProperty("longitude", longitude);
		s.store.insert("sign_sessions", row);
		if (signNow() < stm + minutes * 60L) {
			signClassNumber(s, courseId, classId, str(row, "number"));
			for (String mid : signStudents(s, courseId, classId)) {
				signNotice(s, teacher, row, mid, "onLineSign", "老师发起了签到");
			}
		}
		return row;
	}

	/** course_classes 的 signInNumber: 进行中的签到次数, 没有为 "" */
	private static void signClassNumber(StubServer s, String courseId, String classId, String number) {
		for (JsonObject c : s.store.table("course_classes")) {
			if (str(c, "id").equals(classId) && str(c, "courseId").equals(courseId)) {
				c.addProperty("signInNumber", number);
			}
		}
	}

	/** 班上的学生: course_students 中该课程的学生 (有 classId 的按班级) */
	private static List<String> signStudents(StubServer s, String courseId, String classId) {
		List<String> mids = new ArrayList<String>();
		for (JsonObject row : s.store.table("course_students")) {
			if (str(row, "courseId").equals(courseId) && (str(row, "classId").isEmpty() || str(row, "classId").equals(classId))
					&& !mids.contains(str(row, "mid"))) {
				mids.add(str(row, "mid"));
			}
		}
		return mids;
	}

	private static JsonObject signStudent(StubServer s, String mid) {
		JsonObject u = s.store.find("users", "mid", mid);
		JsonObject o = new JsonObject();
		o.addProperty("userId", mid);
		o.addProperty("userName", u == null ? "" : str(u, "nickname"));
		o.addProperty("userFace", str(u, "userface"));
		o.addProperty("gender", str(u, "sex"));
		o.addProperty("studNum", str(u, "studNum"));
		o.addProperty("className", "");
		return o;
	}

	private static JsonObject signRecord(StubServer s, String sessionId, String mid) {
		for (JsonObject rec : s.store.table("sign_records")) {
			if (str(rec, "sessionId").equals(sessionId) && str(rec, "mid").equals(mid)) {
				return rec;
			}
		}
		return null;
	}

	private static JsonObject signRecordNew(StubServer s, JsonObject session, String mid, String online, String inRange) {
		JsonObject rec = new JsonObject();
		rec.addProperty("sessionId", str(session, "id"));
		rec.addProperty("courseId", str(session, "courseId"));
		rec.addProperty("classId", str(session, "classId"));
		rec.addProperty("number", str(session, "number"));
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
		row.addProperty("sessionId", str(session, "id"));
		row.addProperty("userId", userId);
		row.addProperty("log", log);
		row.addProperty("signDate", String.valueOf(signNow()));
		s.store.insert("sign_logs", row);
	}

	/** 学生的位置是否在签到范围内 (范围 "0" 或没设地点 = 不限) */
	private static boolean signInRange(JsonObject session, String lat, String lng) {
		String range = str(session, "range");
		if (range.isEmpty() || range.equals("0") || str(session, "latitude").isEmpty()) {
			return true;
		}
		try {
			return placeMetres(session, Double.parseDouble(lat), Double.parseDouble(lng)) <= Double.parseDouble(range);
		} catch (Exception e) {
			return false;
		}
	}

	/** 两点间的距离 (米): 一行的 latitude/longitude 到 lat, lng */
	private static double placeMetres(JsonObject row, double lat, double lng) {
		double lat1 = Math.toRadians(Double.parseDouble(str(row, "latitude")));
		double lat2 = Math.toRadians(lat);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(lng - Double.parseDouble(str(row, "longitude")));
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** 给学生一条签到通知 (notifications, type sign) */
	private static void signNotice(StubServer s, JsonObject from, JsonObject session, String mid, String method, String title) {
		JsonObject course = s.store.find("courses", "id", str(session, "courseId"));
		JsonObject data = new JsonObject();
		data.addProperty("signId", str(session, "number"));
		data.addProperty("courseId", str(session, "courseId"));
		data.addProperty("courseClassId", str(session, "classId"));
		data.addProperty("publicCourse", str(session, "publicCourse"));
		data.addProperty("courseTitle", str(course, "title"));
		data.addProperty("image", "");
		s.store.notice(mid, "sign", method, title, from, signNow(), data);
	}
}
