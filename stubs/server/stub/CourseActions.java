/* The replacement server's actions for courses (part of the stub server). */
package stub;

class CourseActions {

	static void register(final StubServer s) {
		// 首页 (RoleFragment MainTask; GET deviceId, useRule=1, type=1, mid, page (0 = 1), preNum=20, oauth_token, oauth_token_secret):
		// 回复顶层 totalPage (int, 全部公开课的页数) + data {noticeNum, courseLive[], offLineCourse[], payCourse[],
		// qualityCourse[], publicCourse[] (本页), 老师另有 myCourse[]}; 每页都带全部区块; mid 空或 "0" = 未登录, 只给公共内容
		s.on("getHomeAction", r -> tabHome(s, r));
		// 首页角标 (GET deviceId, mid, tokens): data {unreadedPushNum} = notifications 中本人未读条数; 未登录为 "0"
		s.on("getUnreadedPushNumAction", r -> {
			com.google.gson.JsonObject u = tabViewer(r);
			com.google.gson.JsonObject d = new com.google.gson.JsonObject();
			d.addProperty("unreadedPushNum", u == null ? "0" : String.valueOf(tabUnread(s, strOf(u, "mid"))));
			return d;
		});
		// 全部课程分类 (AllCourseFragment, AllClassActivity; GET deviceId): data[] 三级树 (directions 表, parentId/sort),
		// 每个节点 {id, name, iconUrl, level, isLeafNode "1"/"0", children[]}
		s.on("getDirectionAction", r -> tabDirections(s, "0"));
		// 发现 (DiscoveryFragment; GET deviceId, bannerImgWidth, mid, tokens): data {banner[] {title, img, url}, newsUrl};
		// banner 来自 discover_banners (status "1", 按 sort), newsUrl 来自 discover_settings; 登录与否内容相同
		s.on("getDiscoverAction", r -> tabDiscover(s));
		// 加入课程学习 (VideoViewPlayingActivity 的"加入学习" -> JoinCourseStudyAsynTask, POST treeid, publicCourse):
		// 记入 course_students (courseId, mid), 课程 studyNum + 1; 已加入也算成功; 收费课程要先买 (已付款订单含 "1_课程id")
		s.on("joinStudyAction", r -> joinCourseStudy(s, r));
		// 精品课程 (GoodCourseAct): courses 中 quality "1" 的已发布课程, data {course[]} (MyCourseBean 的字段)
		s.on("getGoodCourseAction", r -> goodCourseList(s));
	}

	private static String strOf(com.google.gson.JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** 用户是否已加入课程学习 */
	static boolean isCourseStudent(StubServer s, String mid, String courseId) {
		for (com.google.gson.JsonObject row : s.store.table("course_students")) {
			if (strOf(row, "mid").equals(mid) && strOf(row, "courseId").equals(courseId)) {
				return true;
			}
		}
		return false;
	}

	/** 用户是否已买了课程 (已付款订单含 "1_课程id") */
	private static boolean hasBoughtCourse(StubServer s, String mid, String courseId) {
		for (com.google.gson.JsonObject o : s.store.table("orders")) {
			if (strOf(o, "mid").equals(mid) && strOf(o, "status").equals("paid")
					&& ("," + strOf(o, "items") + ",").contains(",1_" + courseId + ",")) {
				return true;
			}
		}
		return false;
	}

	private static Object joinCourseStudy(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		com.google.gson.JsonObject u = r.user();
		String treeid = r.need("treeid");
		com.google.gson.JsonObject course = s.store.find("courses", "id", treeid);
		if (course == null) {
			throw new StubServer.ApiError("1001", "课程不存在");
		}
		String mid = strOf(u, "mid");
		if (!isCourseStudent(s, mid, treeid)) {
			double price = 0;
			try {
				price = Double.parseDouble(strOf(course, "price").isEmpty() ? "0" : strOf(course, "price"));
			} catch (NumberFormatException e) {
				price = 0;
			}
			if (price > 0 && !hasBoughtCourse(s, mid, treeid)) {
				throw new StubServer.ApiError("1006", "该课程需要购买后才能加入");
			}
			com.google.gson.JsonObject row = new com.google.gson.JsonObject();
			row.addProperty("courseId", treeid);
			row.addProperty("mid", mid);
			row.addProperty("publicCourse", r.get("publicCourse"));
			row.addProperty("joinedTime", String.valueOf(System.currentTimeMillis() / 1000));
			s.store.insert("course_students", row);
			int studyNum = 0;
			try {
				studyNum = Integer.parseInt(strOf(course, "studyNum").isEmpty() ? "0" : strOf(course, "studyNum"));
			} catch (NumberFormatException e) {
				studyNum = 0;
			}
			course.addProperty("studyNum", String.valueOf(studyNum + 1));
		}
		com.google.gson.JsonObject d = new com.google.gson.JsonObject();
		d.addProperty("courseId", treeid);
		d.addProperty("isJoinStudy", "1");
		return d;
	}

	private static Object goodCourseList(StubServer s) {
		com.google.gson.JsonArray list = new com.google.gson.JsonArray();
		for (com.google.gson.JsonObject c : s.store.table("courses")) {
			if (!strOf(c, "quality").equals("1") || strOf(c, "status").equals("unpublished")) {
				continue;
			}
			com.google.gson.JsonObject b = new com.google.gson.JsonObject();
			b.addProperty("courseId", strOf(c, "id"));
			b.addProperty("courseName", strOf(c, "title"));
			b.addProperty("title", strOf(c, "title"));
			b.addProperty("classNum", strOf(c, "classNum"));
			b.addProperty("publicCourse", strOf(c, "publicCourse").isEmpty() ? "0" : strOf(c, "publicCourse"));
			b.addProperty("pic", strOf(c, "pic"));
			b.addProperty("status", strOf(c, "status").isEmpty() ? "published" : strOf(c, "status"));
			list.add(b);
		}
		com.google.gson.JsonObject d = new com.google.gson.JsonObject();
		d.add("course", list);
		return d;
	}

	// ---- 主界面各标签页 (首页, 全部课程, 发现) ----

	/** 调用者: mid 空或 "0" 为未登录 (null); 否则 mid + oauth_token 须对, 不对 2001 */
	private static com.google.gson.JsonObject tabViewer(StubServer.Request r) throws StubServer.ApiError {
		String mid = r.get("mid");
		if (mid.isEmpty() || mid.equals("0")) {
			return null;
		}
		return r.user();
	}

	private static int tabInt(String v) {
		try {
			return (int) Math.floor(Double.parseDouble(v.trim()));
		} catch (Exception e) {
			return 0;
		}
	}

	private static double tabPrice(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean tabPublished(com.google.gson.JsonObject c) {
		String status = strOf(c, "status");
		return status.isEmpty() || status.equals("published");
	}

	/** users 或 class_users 中的昵称 */
	private static String tabNickname(StubServer s, String mid) {
		if (mid.isEmpty()) {
			return "";
		}
		com.google.gson.JsonObject u = s.store.find("users", "mid", mid);
		if (u == null) {
			u = s.store.find("class_users", "mid", mid);
		}
		return strOf(u, "nickname");
	}

	/** notifications 中发给 mid 的未读条数 */
	private static int tabUnread(StubServer s, String mid) {
		int n = 0;
		for (com.google.gson.JsonObject row : s.store.table("notifications")) {
			if (strOf(row, "mid").equals(mid) && !strOf(row, "isReaded").equals("1")) {
				n++;
			}
		}
		return n;
	}

	/** 首页列表中的一门课 (RoleFragment analysisComData / analysisPublicData 读的键; price 为整数) */
	private static com.google.gson.JsonObject tabCourseItem(StubServer s, com.google.gson.JsonObject c) {
		String creater = tabNickname(s, strOf(c, "createUid"));
		com.google.gson.JsonObject b = new com.google.gson.JsonObject();
		b.addProperty("courseId", strOf(c, "id"));
		b.addProperty("title", strOf(c, "title"));
		b.addProperty("subtitle", strOf(c, "subtitle"));
		b.addProperty("pic", strOf(c, "pic"));
		b.addProperty("studyNum", strOf(c, "studyNum").isEmpty() ? "0" : strOf(c, "studyNum"));
		b.addProperty("lessonNum", strOf(c, "lessonNum").isEmpty() ? "0" : strOf(c, "lessonNum"));
		b.addProperty("price", tabInt(strOf(c, "price")));
		b.addProperty("publicCourse", strOf(c, "publicCourse").isEmpty() ? "0" : strOf(c, "publicCourse"));
		b.addProperty("schoolName", strOf(c, "source"));
		b.addProperty("teacher", strOf(c, "teacher").isEmpty() ? creater : strOf(c, "teacher"));
		b.addProperty("creater", creater);
		return b;
	}

	private static Object tabHome(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		com.google.gson.JsonObject u = tabViewer(r);
		int preNum = tabInt(r.get("preNum"));
		if (preNum <= 0) {
			preNum = 20;
		}
		int page = Math.max(1, tabInt(r.get("page")));
		com.google.gson.JsonArray offLine = new com.google.gson.JsonArray();
		com.google.gson.JsonArray pay = new com.google.gson.JsonArray();
		com.google.gson.JsonArray quality = new com.google.gson.JsonArray();
		java.util.List<com.google.gson.JsonObject> publics = new java.util.ArrayList<com.google.gson.JsonObject>();
		java.util.Set<String> published = new java.util.HashSet<String>();
		for (com.google.gson.JsonObject c : s.store.table("courses")) {
			if (!tabPublished(c)) {
				continue;
			}
			published.add(strOf(c, "id"));
			boolean isPublic = strOf(c, "publicCourse").equals("1");
			boolean charged = tabPrice(strOf(c, "price")) > 0;
			if (charged && pay.size() < 4) {
				pay.add(tabCourseItem(s, c)); // 校本课程 / 付费课
			}
			if (!isPublic && !charged && offLine.size() < 4) {
				offLine.add(tabCourseItem(s, c)); // 选修课程: 本校免费课
			}
			if (strOf(c, "quality").equals("1") && quality.size() < 4) {
				quality.add(tabCourseItem(s, c)); // 精品课程
			}
			if (isPublic) {
				publics.add(c); // 全部课程 (公开课), 分页
			}
		}
		com.google.gson.JsonArray publicPage = new com.google.gson.JsonArray();
		for (int i = (page - 1) * preNum; i < publics.size() && i < page * preNum; i++) {
			publicPage.add(tabCourseItem(s, publics.get(i)));
		}
		com.google.gson.JsonArray live = new com.google.gson.JsonArray();
		for (com.google.gson.JsonObject l : s.store.table("live_lessons")) {
			String status = strOf(l, "liveStatus");
			if (status.equals("3") || status.equals("4") || !published.contains(strOf(l, "courseId"))) {
				continue; // 已停止 / 临时关闭, 或课程未发布
			}
			com.google.gson.JsonObject b = new com.google.gson.JsonObject();
			for (String k : new String[] { "id", "liveTitle", "courseId", "publicCourse", "createUid", "rtmp", "liveStatus",
					"aboutBegin", "chatRoomStatus", "identifier", "roomId", "chatRoomId" }) {
				b.addProperty(k, strOf(l, k));
			}
			live.add(b);
		}
		com.google.gson.JsonObject d = new com.google.gson.JsonObject();
		d.addProperty("noticeNum", u == null ? "0" : String.valueOf(tabUnread(s, strOf(u, "mid"))));
		d.add("courseLive", live);
		d.add("offLineCourse", offLine);
		d.add("payCourse", pay);
		d.add("qualityCourse", quality);
		d.add("publicCourse", publicPage);
		if (u != null && strOf(u, "isTeacher").equals("1")) {
			d.add("myCourse", tabTeacherCourses(s, strOf(u, "mid")));
		}
		com.google.gson.JsonObject top = new com.google.gson.JsonObject();
		top.addProperty("totalPage", Math.max(1, (publics.size() + preNum - 1) / preNum));
		top.add("data", d);
		return tabTop(top);
	}

	/**
	 * getHomeAction 的 totalPage 在回复的顶层 (与 code, msg 并列), 不在 "data" 里:
	 * top 的各键 (totalPage, data) 应放到回复的顶层. 需要 StubServer 支持 (同 ClassActions.top).
	 */
	private static Object tabTop(com.google.gson.JsonObject top) {
		return new StubServer.TopLevel(top);
	}

	/** 老师首页: 自己创建的课程 (含未发布), 各带课程班级 (course_classes) 和任课老师 */
	private static com.google.gson.JsonArray tabTeacherCourses(StubServer s, String mid) {
		com.google.gson.JsonArray list = new com.google.gson.JsonArray();
		for (com.google.gson.JsonObject c : s.store.table("courses")) {
			if (!strOf(c, "createUid").equals(mid)) {
				continue;
			}
			com.google.gson.JsonArray classes = new com.google.gson.JsonArray();
			for (com.google.gson.JsonObject k : s.store.table("course_classes")) {
				if (strOf(k, "courseId").equals(strOf(c, "id"))) {
					com.google.gson.JsonObject b = new com.google.gson.JsonObject();
					b.addProperty("id", strOf(k, "id"));
					b.addProperty("className", strOf(k, "className"));
					b.addProperty("signInNumber", strOf(k, "signInNumber").isEmpty() ? "0" : strOf(k, "signInNumber"));
					classes.add(b);
				}
			}
			com.google.gson.JsonArray teachers = new com.google.gson.JsonArray();
			java.util.LinkedHashSet<String> ids = new java.util.LinkedHashSet<String>();
			ids.add(strOf(c, "createUid"));
			for (String id : strOf(c, "teacherIds").split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
			for (String id : ids) {
				com.google.gson.JsonObject t = new com.google.gson.JsonObject();
				t.addProperty("id", id);
				t.addProperty("nickname", tabNickname(s, id));
				teachers.add(t);
			}
			com.google.gson.JsonObject b = new com.google.gson.JsonObject();
			b.addProperty("courseId", strOf(c, "id"));
			b.addProperty("title", strOf(c, "title"));
			b.addProperty("pic", strOf(c, "pic"));
			b.addProperty("publicCourse", strOf(c, "publicCourse").isEmpty() ? "0" : strOf(c, "publicCourse"));
			b.addProperty("classNum", String.valueOf(classes.size()));
			b.addProperty("status", strOf(c, "status").isEmpty() ? "published" : strOf(c, "status"));
			b.add("classDetail", classes);
			b.add("teachers", teachers);
			list.add(b);
		}
		return list;
	}

	private static java.util.List<com.google.gson.JsonObject> tabSorted(java.util.List<com.google.gson.JsonObject> rows) {
		java.util.List<com.google.gson.JsonObject> out = new java.util.ArrayList<com.google.gson.JsonObject>(rows);
		out.sort((a, b) -> Integer.compare(tabInt(strOf(a, "sort")), tabInt(strOf(b, "sort"))));
		return out;
	}

	/** directions 中 parentId 下的子树 (根: parentId "0" 或空) */
	private static com.google.gson.JsonArray tabDirections(StubServer s, String parentId) {
		com.google.gson.JsonArray list = new com.google.gson.JsonArray();
		for (com.google.gson.JsonObject row : tabSorted(s.store.table("directions"))) {
			String p = strOf(row, "parentId").isEmpty() ? "0" : strOf(row, "parentId");
			if (!p.equals(parentId)) {
				continue;
			}
			com.google.gson.JsonArray children = tabDirections(s, strOf(row, "id"));
			com.google.gson.JsonObject b = new com.google.gson.JsonObject();
			b.addProperty("id", strOf(row, "id"));
			b.addProperty("name", strOf(row, "name"));
			b.addProperty("iconUrl", strOf(row, "iconUrl"));
			b.addProperty("level", strOf(row, "level"));
			b.addProperty("isLeafNode", children.size() == 0 ? "1" : "0");
			b.add("children", children);
			list.add(b);
		}
		return list;
	}

	private static Object tabDiscover(StubServer s) {
		com.google.gson.JsonArray banners = new com.google.gson.JsonArray();
		for (com.google.gson.JsonObject row : tabSorted(s.store.table("discover_banners"))) {
			if (strOf(row, "status").equals("0")) {
				continue;
			}
			com.google.gson.JsonObject b = new com.google.gson.JsonObject();
			b.addProperty("title", strOf(row, "title"));
			b.addProperty("img", strOf(row, "img"));
			b.addProperty("url", strOf(row, "url"));
			banners.add(b);
		}
		java.util.List<com.google.gson.JsonObject> settings = s.store.table("discover_settings");
		com.google.gson.JsonObject d = new com.google.gson.JsonObject();
		d.add("banner", banners);
		d.addProperty("newsUrl", settings.isEmpty() ? "" : strOf(settings.get(0), "newsUrl"));
		return d;
	}
}
