/* The replacement server's actions for chat, live lessons and services (part of the stub server). */
package stub;

import static stub.Store.str;

class ChatActions {

	static void register(final StubServer s) {
		// 服务介绍页 (ServiceIntroductionFragment, relId): 服务关联的课程 (services.courseIds "1,3" -> courses), data {relCourse[]}
		s.on("getServiceIntroductionAction", r -> serviceIntroduction(s, r));
		// 服务视频页 (ServiceVideoListFragment, relId): service_videos 中该服务的视频 (VideoListBean 的字段);
		// 已加入该服务 (AccountActions.joined) 的用户才拿到 videoUri, 否则为 ""
		s.on("getServiceVideoListAction", r -> serviceVideoList(s, r));

		// IM 帐号和签名 (LoginImAsynTask, GET mid, oauth_token, oauth_token_secret, deviceId): data UserSignImBean
		// {sdkAppID, identifier (= mid), accountType, userSig}; 未登录 2001
		s.on("getUserSigAction", r -> imIdentity(s, r.user()));
		// 班级成员私聊前取对方的 IM 帐号 (Members_Of_ClassInfo_Activity, GET deviceId, userId, publicCourse): data {identifier}
		s.on("exportUserToTencentAction", r -> {
			com.google.gson.JsonObject u = s.store.find("users", "mid", r.need("userId"));
			if (u == null) {
				throw new StubServer.ApiError("1001", "用户不存在");
			}
			com.google.gson.JsonObject d = new com.google.gson.JsonObject();
			d.addProperty("identifier", str(u, "mid"));
			return d;
		});
		// 进入聊天室 (Course_Chat_Fragment, POST deviceId, mid, oauth_token, oauth_token_secret, courseId, liveId, publicCourse):
		// liveId 空 -> 课程的聊天室 (chat_rooms, 没有就建), 否则直播课 (live_lessons) 的 chatRoomId; chatRoomStatus "0" 或没有聊天室 -> 1001;
		// data ChatRoomBean {chatRoomId, identifier, userSig, accountType, sdkAppID, visitor}: 未登录为游客 (guest-deviceId, visitor 1)
		s.on("getChatRoomAction", r -> chatRoom(s, r));
		// 聊天室心跳 (GET mid, oauth_token, oauth_token_secret, chatRoomId, identifier): chat_room_members 记下最后在线时间
		s.on("chatRoomHeartBeatAction", r -> {
			com.google.gson.JsonObject u = r.user();
			String room = r.need("chatRoomId");
			com.google.gson.JsonObject m = null;
			for (com.google.gson.JsonObject row : s.store.table("chat_room_members")) {
				if (str(row, "chatRoomId").equals(room) && str(row, "mid").equals(str(u, "mid"))) {
					m = row;
				}
			}
			if (m == null) {
				m = new com.google.gson.JsonObject();
				m.addProperty("chatRoomId", room);
				m.addProperty("mid", str(u, "mid"));
				s.store.insert("chat_room_members", m);
			}
			m.addProperty("identifier", r.get("identifier"));
			m.addProperty("lastSeen", String.valueOf(System.currentTimeMillis() / 1000));
			return null;
		});
		// 全部直播课 (LiveLesson_SeeMore_Activity, GET page, pageNum, 可不登录): live_lessons 中未临时关闭的, 按开始时间, 字符串字段
		s.on("getAllLiveListAction", r -> {
			java.util.List<com.google.gson.JsonObject> all = new java.util.ArrayList<com.google.gson.JsonObject>();
			for (com.google.gson.JsonObject l : lives(s)) {
				all.add(liveItem(l));
			}
			return page(all, r, "pageNum", 100);
		});
		// 课程的直播 (GET courseId, publicCourse, page, pageNum, isNewVersion, classId):
		// isNewVersion 1 (LiveLesson_Fragment): data = 全部课节 (classId 非空时只要该班的和不分班的), recordList = 回放分页, 顶层 totalPage = 回放页数;
		// isNewVersion 0 (VideoPlayClassActivity): data = 课节分页 (isFree), 顶层 totalPage
		s.on("getCourseLiveListAction", r -> {
			String courseId = r.need("courseId");
			String classId = r.get("classId");
			java.util.List<com.google.gson.JsonObject> sessions = new java.util.ArrayList<com.google.gson.JsonObject>();
			java.util.List<String> liveIds = new java.util.ArrayList<String>();
			for (com.google.gson.JsonObject l : lives(s)) {
				if (str(l, "courseId").equals(courseId)
						&& (classId.isEmpty() || str(l, "classId").isEmpty() || str(l, "classId").equals(classId))) {
					sessions.add(liveItem(l));
					liveIds.add(str(l, "id"));
				}
			}
			com.google.gson.JsonObject top = new com.google.gson.JsonObject();
			if ("1".equals(r.get("isNewVersion"))) {
				java.util.List<com.google.gson.JsonObject> records = records(s, courseId, null, liveIds);
				top.add("data", list(sessions));
				top.add("recordList", page(records, r, "pageNum", 20));
				top.addProperty("totalPage", pages(records.size(), r, "pageNum", 20));
			} else {
				top.add("data", page(sessions, r, "pageNum", 20));
				top.addProperty("totalPage", pages(sessions.size(), r, "pageNum", 20));
			}
			top.addProperty("code", "1000");
			top.addProperty("msg", "ok");
			return new StubServer.TopLevel(top);
		});
		// 直播详情 (URL 无 "?": .../getLiveDetailtAction&mid=...; teacherUid, liveId, page, pageNum, isNewVersion):
		// 该老师的课节 (liveId 那节在前); v1 data {teacherUid, userName, about, userFace, liveList[] (第一节带 shareUrl),
		// recordList[] 回放分页, recordTotalPage, teacherList[] 主讲与嘉宾}; v0 data {liveList[] 分页, totalPage}
		s.on("getLiveDetailtAction", r -> liveDetail(s, r));

		// 服务列表 (ServiceListActivity, GET page, preNum, type, publicCourse "0" 本校 / "1" 全部; 可不登录):
		// 顶层 totalPages, data[] ServiceListBean (joined 为本人是否已买)
		s.on("getServiceListAction", r -> {
			String mid = optionalMid(s, r);
			java.util.List<com.google.gson.JsonObject> all = new java.util.ArrayList<com.google.gson.JsonObject>();
			for (com.google.gson.JsonObject svc : s.store.table("services")) {
				if ("0".equals(r.get("publicCourse")) && !"0".equals(str(svc, "publicCourse"))) {
					continue;
				}
				com.google.gson.JsonObject b = new com.google.gson.JsonObject();
				for (String k : new String[] { "relId", "title", "coverImage", "source", "price", "isAlone", "relCourseNum", "publicCourse" }) {
					b.addProperty(k, str(svc, k));
				}
				b.addProperty("joined", mid != null && AccountActions.joined(s, mid, str(svc, "relId")) ? "1" : "0");
				all.add(b);
			}
			com.google.gson.JsonObject top = new com.google.gson.JsonObject();
			top.addProperty("code", "1000");
			top.addProperty("msg", "ok");
			top.addProperty("totalPages", pages(all.size(), r, "preNum", 20));
			top.add("data", page(all, r, "preNum", 20));
			return new StubServer.TopLevel(top);
		});
		// 服务详情里本人是否已加入 (ServiceDetailActivity, GET relId): data {joined}; 未登录为 "0"
		s.on("getServiceBriefAction", r -> {
			com.google.gson.JsonObject svc = serviceOf(s, r.need("relId"));
			String mid = optionalMid(s, r);
			com.google.gson.JsonObject d = new com.google.gson.JsonObject();
			d.addProperty("relId", str(svc, "relId"));
			d.addProperty("title", str(svc, "title"));
			d.addProperty("joined", mid != null && AccountActions.joined(s, mid, str(svc, "relId")) ? "1" : "0");
			return d;
		});
		// 服务考核 (ServiceTestListFragment, GET relId): 本人的 service_checks 按 state 分 commonList / checkingList / passedList,
		// service_check_status 的 ensure, allPassedStatus, schoolUrl, imageUrl; 未登录 2001
		s.on("getServiceCheckAction", r -> {
			com.google.gson.JsonObject u = r.user();
			String relId = str(serviceOf(s, r.need("relId")), "relId");
			String mid = str(u, "mid");
			com.google.gson.JsonObject d = new com.google.gson.JsonObject();
			d.addProperty("ensure", AccountActions.joined(s, mid, relId) ? "1" : "0");
			d.addProperty("allPassedStatus", "");
			d.addProperty("schoolUrl", "");
			d.addProperty("imageUrl", "");
			for (com.google.gson.JsonObject st : s.store.table("service_check_status")) {
				if (str(st, "serviceId").equals(relId) && str(st, "mid").equals(mid)) {
					for (String k : new String[] { "ensure", "allPassedStatus", "schoolUrl", "imageUrl" }) {
						d.addProperty(k, str(st, k));
					}
				}
			}
			String[][] lists = { { "common", "commonList" }, { "checking", "checkingList" }, { "passed", "passedList" } };
			for (String[] l : lists) {
				com.google.gson.JsonArray a = new com.google.gson.JsonArray();
				for (com.google.gson.JsonObject c : s.store.table("service_checks")) {
					if (str(c, "serviceId").equals(relId) && str(c, "mid").equals(mid) && str(c, "state").equals(l[0])) {
						com.google.gson.JsonObject b = new com.google.gson.JsonObject();
						b.addProperty("title", str(c, "title"));
						b.addProperty("testId", str(c, "testId"));
						b.addProperty("status", str(c, "status"));
						a.add(b);
					}
				}
				d.add(l[1], a);
			}
			return d;
		});
	}


	private static com.google.gson.JsonObject serviceOf(StubServer s, String relId) throws StubServer.ApiError {
		com.google.gson.JsonObject svc = s.store.find("services", "relId", relId);
		if (svc == null) {
			throw new StubServer.ApiError("1001", "服务不存在");
		}
		return svc;
	}

	private static Object serviceIntroduction(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		com.google.gson.JsonObject svc = serviceOf(s, r.need("relId"));
		com.google.gson.JsonArray list = new com.google.gson.JsonArray();
		for (String id : str(svc, "courseIds").split(",")) {
			com.google.gson.JsonObject c = s.store.find("courses", "id", id.trim());
			if (c == null) {
				continue;
			}
			com.google.gson.JsonObject b = new com.google.gson.JsonObject();
			b.addProperty("courseId", str(c, "id"));
			b.addProperty("title", str(c, "title"));
			b.addProperty("pic", str(c, "pic"));
			b.addProperty("lessonNum", str(c, "lessonNum"));
			b.addProperty("source", str(c, "source"));
			b.addProperty("price", str(c, "price").isEmpty() ? "0.00" : str(c, "price"));
			list.add(b);
		}
		com.google.gson.JsonObject d = new com.google.gson.JsonObject();
		d.add("relCourse", list);
		return d;
	}

	private static Object serviceVideoList(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		com.google.gson.JsonObject svc = serviceOf(s, r.need("relId"));
		String relId = str(svc, "relId");
		boolean joined = false;
		com.google.gson.JsonObject u = s.store.find("users", "mid", r.get("mid"));
		if (u != null && str(u, "oauth_token").equals(r.get("oauth_token"))) {
			joined = AccountActions.joined(s, str(u, "mid"), relId);
		}
		com.google.gson.JsonArray list = new com.google.gson.JsonArray();
		for (com.google.gson.JsonObject v : s.store.table("service_videos")) {
			if (!str(v, "serviceId").equals(relId)) {
				continue;
			}
			com.google.gson.JsonObject b = new com.google.gson.JsonObject();
			b.addProperty("videoId", str(v, "id"));
			b.addProperty("serviceId", relId);
			b.addProperty("serviceName", str(svc, "title"));
			b.addProperty("servicePic", str(svc, "coverImage"));
			b.addProperty("videoName", str(v, "videoName"));
			b.addProperty("videoSource", str(v, "videoSource"));
			b.addProperty("videoUri", joined ? str(v, "videoUri") : "");
			b.addProperty("videoSize", str(v, "videoSize"));
			b.addProperty("videoLength", str(v, "videoLength"));
			list.add(b);
		}
		return list;
	}

	/** 登录了的用户的 mid, 没登录 (或 token 不对) 为 null */
	private static String optionalMid(StubServer s, StubServer.Request r) {
		com.google.gson.JsonObject u = s.store.find("users", "mid", r.get("mid"));
		return u != null && str(u, "oauth_token").equals(r.get("oauth_token")) ? str(u, "mid") : null;
	}

	private static com.google.gson.JsonObject imIdentity(StubServer s, com.google.gson.JsonObject u) {
		com.google.gson.JsonObject d = new com.google.gson.JsonObject();
		d.addProperty("sdkAppID", 1400000001);
		d.addProperty("identifier", str(u, "mid"));
		d.addProperty("accountType", 884);
		// A made-up userSig built from mid and token, not a signature the real IM service would
		// accept.
		d.addProperty("userSig", "sig-" + str(u, "mid") + "-" + str(u, "oauth_token"));
		return d;
	}

	private static Object chatRoom(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		String liveId = r.get("liveId");
		String roomId;
		if (!liveId.isEmpty()) {
			com.google.gson.JsonObject l = s.store.find("live_lessons", "id", liveId);
			if (l == null) {
				throw new StubServer.ApiError("1001", "直播不存在");
			}
			if (str(l, "chatRoomId").isEmpty() || "0".equals(str(l, "chatRoomStatus"))) {
				throw new StubServer.ApiError("1001", "聊天室已关闭");
			}
			roomId = str(l, "chatRoomId");
		} else {
			String courseId = r.need("courseId");
			if (s.store.find("courses", "id", courseId) == null) {
				throw new StubServer.ApiError("1001", "课程不存在");
			}
			com.google.gson.JsonObject room = s.store.find("chat_rooms", "courseId", courseId);
			if (room == null) {
				room = new com.google.gson.JsonObject();
				room.addProperty("courseId", courseId);
				room.addProperty("chatRoomId", "course-" + courseId);
				s.store.insert("chat_rooms", room);
			}
			roomId = str(room, "chatRoomId");
		}
		String mid = optionalMid(s, r);
		com.google.gson.JsonObject d;
		if (mid != null) {
			d = imIdentity(s, s.store.find("users", "mid", mid));
			d.addProperty("visitor", 0);
		} else {
			d = new com.google.gson.JsonObject();
			d.addProperty("sdkAppID", 1400000001);
			d.addProperty("accountType", 884);
			d.addProperty("identifier", "guest-" + r.get("deviceId"));
			d.addProperty("userSig", "sig-guest-" + r.get("deviceId"));
			d.addProperty("visitor", 1);
		}
		d.addProperty("sdkAppID", "1400000001");
		d.addProperty("accountType", "884");
		d.addProperty("chatRoomId", roomId);
		return d;
	}

	/** 可见的直播课 (临时关闭的 4 不列出), 开始时间早的在前 */
	private static java.util.List<com.google.gson.JsonObject> lives(StubServer s) {
		java.util.List<com.google.gson.JsonObject> list = new java.util.ArrayList<com.google.gson.JsonObject>();
		for (com.google.gson.JsonObject l : s.store.table("live_lessons")) {
			if (!"4".equals(str(l, "liveStatus"))) {
				list.add(l);
			}
		}
		list.sort(java.util.Comparator.comparingLong(l -> Long.parseLong(str(l, "readyStartTime").isEmpty() ? "0" : str(l, "readyStartTime"))));
		return list;
	}

	/** 一节直播课在列表中的字段 (rtmp 与 liveUrl 同为直播地址, viewRange 与 isFree 同为是否公开) */
	private static com.google.gson.JsonObject liveItem(com.google.gson.JsonObject l) {
		com.google.gson.JsonObject b = new com.google.gson.JsonObject();
		for (String k : new String[] { "id", "liveTitle", "courseId", "publicCourse", "createUid", "rtmp", "liveStatus", "aboutBegin",
				"readyStartTime", "readyEndTime", "identifier", "roomId", "chatRoomId", "chatRoomStatus", "viewRange" }) {
			b.addProperty(k, str(l, k));
		}
		b.addProperty("liveUrl", str(l, "rtmp"));
		b.addProperty("isFree", str(l, "viewRange"));
		return b;
	}

	/** 回放: courseId 或 liveIds 中直播课的 live_records, 各带 list[] 视频 */
	private static java.util.List<com.google.gson.JsonObject> records(StubServer s, String courseId, String unused, java.util.List<String> liveIds) {
		java.util.List<com.google.gson.JsonObject> list = new java.util.ArrayList<com.google.gson.JsonObject>();
		for (com.google.gson.JsonObject rec : s.store.table("live_records")) {
			if (!liveIds.contains(str(rec, "liveId")) && (courseId == null || !str(rec, "courseId").equals(courseId))) {
				continue;
			}
			com.google.gson.JsonObject b = new com.google.gson.JsonObject();
			b.addProperty("title", str(rec, "title"));
			b.addProperty("readyStartTime", str(rec, "readyStartTime"));
			b.addProperty("readyEndTime", str(rec, "readyEndTime"));
			com.google.gson.JsonArray videos = new com.google.gson.JsonArray();
			for (com.google.gson.JsonObject v : s.store.table("live_record_videos")) {
				if (str(v, "recordId").equals(str(rec, "id"))) {
					com.google.gson.JsonObject c = new com.google.gson.JsonObject();
					for (String k : new String[] { "id", "title", "friendTm", "mediaUri" }) {
						c.addProperty(k, str(v, k));
					}
					videos.add(c);
				}
			}
			b.add("list", videos);
			list.add(b);
		}
		return list;
	}

	private static Object liveDetail(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		String liveId = r.get("liveId");
		String teacherUid = r.get("teacherUid");
		com.google.gson.JsonObject live = s.store.find("live_lessons", "id", liveId);
		if (teacherUid.isEmpty() && live != null) {
			teacherUid = str(live, "createUid");
		}
		if (teacherUid.isEmpty()) {
			throw new StubServer.ApiError("1001", "缺少参数 teacherUid");
		}
		java.util.List<com.google.gson.JsonObject> sessions = new java.util.ArrayList<com.google.gson.JsonObject>();
		java.util.List<String> liveIds = new java.util.ArrayList<String>();
		for (com.google.gson.JsonObject l : lives(s)) {
			if (str(l, "createUid").equals(teacherUid)) {
				com.google.gson.JsonObject b = liveItem(l);
				if (str(l, "id").equals(liveId)) {
					sessions.add(0, b);
				} else {
					sessions.add(b);
				}
				liveIds.add(str(l, "id"));
			}
		}
		com.google.gson.JsonObject d = new com.google.gson.JsonObject();
		if (!"1".equals(r.get("isNewVersion"))) {
			d.add("liveList", page(sessions, r, "pageNum", 20));
			d.addProperty("totalPage", pages(sessions.size(), r, "pageNum", 20));
			return d;
		}
		if (!sessions.isEmpty()) {
			// The .example domain is reserved and never resolves, so this share link opens
			// nothing.
			sessions.get(0).addProperty("shareUrl", "http://www.school.example/live/" + str(sessions.get(0), "id"));
		}
		com.google.gson.JsonObject t = s.store.find("users", "mid", teacherUid);
		d.addProperty("teacherUid", teacherUid);
		d.addProperty("userName", str(t, "nickname"));
		d.addProperty("about", str(t, "signature"));
		d.addProperty("userFace", str(t, "userface"));
		d.add("liveList", list(sessions));
		java.util.List<com.google.gson.JsonObject> records = records(s, null, null, liveIds);
		d.add("recordList", page(records, r, "pageNum", 20));
		d.addProperty("recordTotalPage", pages(records.size(), r, "pageNum", 20));
		com.google.gson.JsonArray teachers = new com.google.gson.JsonArray();
		String guests = live != null ? str(live, "teachers") : teacherUid;
		for (String id : (guests.isEmpty() ? teacherUid : guests).split(",")) {
			com.google.gson.JsonObject g = s.store.find("users", "mid", id.trim());
			if (g != null) {
				com.google.gson.JsonObject b = new com.google.gson.JsonObject();
				b.addProperty("userName", str(g, "nickname"));
				b.addProperty("identifier", str(g, "mid"));
				b.addProperty("userFace", str(g, "userface"));
				teachers.add(b);
			}
		}
		d.add("teacherList", teachers);
		return d;
	}

	private static int num(StubServer.Request r, String name, int dflt) {
		try {
			int n = Integer.parseInt(r.get(name));
			return n > 0 ? n : dflt;
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static int pages(int size, StubServer.Request r, String sizeParam, int dflt) {
		int per = num(r, sizeParam, dflt);
		return Math.max(1, (size + per - 1) / per);
	}

	/** 第 page 页 (从 1 起) 的行 */
	private static com.google.gson.JsonArray page(java.util.List<com.google.gson.JsonObject> rows, StubServer.Request r, String sizeParam, int dflt) {
		int per = num(r, sizeParam, dflt);
		int page = num(r, "page", 1);
		com.google.gson.JsonArray a = new com.google.gson.JsonArray();
		for (int i = (page - 1) * per; i < rows.size() && i < page * per; i++) {
			a.add(rows.get(i));
		}
		return a;
	}

	private static com.google.gson.JsonArray list(java.util.List<com.google.gson.JsonObject> rows) {
		com.google.gson.JsonArray a = new com.google.gson.JsonArray();
		for (com.google.gson.JsonObject o : rows) {
			a.add(o);
		}
		return a;
	}
}
