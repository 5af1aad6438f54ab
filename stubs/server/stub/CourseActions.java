/* The replacement server's actions for courses (part of the stub server). */
package stub;

import static stub.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class CourseActions {

	static void register(final StubServer s) {
		// 首页 (RoleFragment MainTask; GET deviceId, useRule=1, type=1, mid, page (0 = 1), preNum=20, oauth_token, oauth_token_secret):
		// 回复顶层 totalPage (int, 全部公开课的页数) + data {noticeNum, courseLive[], offLineCourse[], payCourse[],
		// qualityCourse[], publicCourse[] (本页), 老师另有 myCourse[]}; 每页都带全部区块; mid 空或 "0" = 未登录, 只给公共内容
		s.on("getHomeAction", r -> tabHome(s, r));
		// 首页角标 (GET deviceId, mid, tokens): data {unreadedPushNum} = notifications 中本人未读条数; 未登录为 "0"
		s.on("getUnreadedPushNumAction", r -> {
			com.google.gson.JsonObject u = viewer(r);
			com.google.gson.JsonObject d = new com.google.gson.JsonObject();
			d.addProperty("unreadedPushNum", u == null ? "0" : String.valueOf(tabUnread(s, str(u, "mid"))));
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
		registerJobs(s);
		registerOld(s);
	}


	/** 用户是否已加入课程学习 */
	static boolean isCourseStudent(StubServer s, String mid, String courseId) {
		for (com.google.gson.JsonObject row : s.store.table("course_students")) {
			if (str(row, "mid").equals(mid) && str(row, "courseId").equals(courseId)) {
				return true;
			}
		}
		return false;
	}

	/** 用户是否已买了课程 (已付款订单含 "1_课程id") */
	static boolean hasBoughtCourse(StubServer s, String mid, String courseId) {
		for (com.google.gson.JsonObject o : s.store.table("orders")) {
			if (str(o, "mid").equals(mid) && str(o, "status").equals("paid")
					&& ("," + str(o, "items") + ",").contains(",1_" + courseId + ",")) {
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
		String mid = str(u, "mid");
		if (!isCourseStudent(s, mid, treeid)) {
			double price = 0;
			try {
				price = Double.parseDouble(str(course, "price").isEmpty() ? "0" : str(course, "price"));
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
				studyNum = Integer.parseInt(str(course, "studyNum").isEmpty() ? "0" : str(course, "studyNum"));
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
			if (!str(c, "quality").equals("1") || str(c, "status").equals("unpublished")) {
				continue;
			}
			com.google.gson.JsonObject b = new com.google.gson.JsonObject();
			b.addProperty("courseId", str(c, "id"));
			b.addProperty("courseName", str(c, "title"));
			b.addProperty("title", str(c, "title"));
			b.addProperty("classNum", str(c, "classNum"));
			b.addProperty("publicCourse", str(c, "publicCourse").isEmpty() ? "0" : str(c, "publicCourse"));
			b.addProperty("pic", str(c, "pic"));
			b.addProperty("status", str(c, "status").isEmpty() ? "published" : str(c, "status"));
			list.add(b);
		}
		com.google.gson.JsonObject d = new com.google.gson.JsonObject();
		d.add("course", list);
		return d;
	}

	// ---- 主界面各标签页 (首页, 全部课程, 发现) ----

	/** 调用者: mid 空或 "0" 为未登录 (null); 否则 mid + oauth_token 须对, 不对 2001 */
	static com.google.gson.JsonObject viewer(StubServer.Request r) throws StubServer.ApiError {
		String mid = r.get("mid");
		if (mid.isEmpty() || mid.equals("0")) {
			return null;
		}
		return r.user();
	}

	static int intOf(String v) {
		try {
			return (int) Math.floor(Double.parseDouble(v.trim()));
		} catch (Exception e) {
			return 0;
		}
	}

	static double doubleOf(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static boolean isPublished(com.google.gson.JsonObject c) {
		String status = str(c, "status");
		return status.isEmpty() || status.equals("published");
	}

	/** users 或 class_users 中的昵称 */
	static String nickname(StubServer s, String mid) {
		if (mid.isEmpty()) {
			return "";
		}
		com.google.gson.JsonObject u = s.store.find("users", "mid", mid);
		if (u == null) {
			u = s.store.find("class_users", "mid", mid);
		}
		return str(u, "nickname");
	}

	/** notifications 中发给 mid 的未读条数 */
	private static int tabUnread(StubServer s, String mid) {
		int n = 0;
		for (com.google.gson.JsonObject row : s.store.table("notifications")) {
			if (str(row, "mid").equals(mid) && !str(row, "isReaded").equals("1")) {
				n++;
			}
		}
		return n;
	}

	/** 首页列表中的一门课 (RoleFragment analysisComData / analysisPublicData 读的键; price 为整数) */
	static com.google.gson.JsonObject tabCourseItem(StubServer s, com.google.gson.JsonObject c) {
		String creater = nickname(s, str(c, "createUid"));
		com.google.gson.JsonObject b = new com.google.gson.JsonObject();
		b.addProperty("courseId", str(c, "id"));
		b.addProperty("title", str(c, "title"));
		b.addProperty("subtitle", str(c, "subtitle"));
		b.addProperty("pic", str(c, "pic"));
		b.addProperty("studyNum", str(c, "studyNum").isEmpty() ? "0" : str(c, "studyNum"));
		b.addProperty("lessonNum", str(c, "lessonNum").isEmpty() ? "0" : str(c, "lessonNum"));
		b.addProperty("price", intOf(str(c, "price")));
		b.addProperty("publicCourse", str(c, "publicCourse").isEmpty() ? "0" : str(c, "publicCourse"));
		b.addProperty("schoolName", str(c, "source"));
		b.addProperty("teacher", str(c, "teacher").isEmpty() ? creater : str(c, "teacher"));
		b.addProperty("creater", creater);
		return b;
	}

	private static Object tabHome(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		com.google.gson.JsonObject u = viewer(r);
		int preNum = intOf(r.get("preNum"));
		if (preNum <= 0) {
			preNum = 20;
		}
		int page = Math.max(1, intOf(r.get("page")));
		com.google.gson.JsonArray offLine = new com.google.gson.JsonArray();
		com.google.gson.JsonArray pay = new com.google.gson.JsonArray();
		com.google.gson.JsonArray quality = new com.google.gson.JsonArray();
		java.util.List<com.google.gson.JsonObject> publics = new java.util.ArrayList<com.google.gson.JsonObject>();
		java.util.Set<String> published = new java.util.HashSet<String>();
		for (com.google.gson.JsonObject c : s.store.table("courses")) {
			if (!isPublished(c)) {
				continue;
			}
			published.add(str(c, "id"));
			boolean isPublic = str(c, "publicCourse").equals("1");
			boolean charged = doubleOf(str(c, "price")) > 0;
			if (charged && pay.size() < 4) {
				pay.add(tabCourseItem(s, c)); // 校本课程 / 付费课
			}
			if (!isPublic && !charged && offLine.size() < 4) {
				offLine.add(tabCourseItem(s, c)); // 选修课程: 本校免费课
			}
			if (str(c, "quality").equals("1") && quality.size() < 4) {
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
			String status = str(l, "liveStatus");
			if (status.equals("3") || status.equals("4") || !published.contains(str(l, "courseId"))) {
				continue; // 已停止 / 临时关闭, 或课程未发布
			}
			com.google.gson.JsonObject b = new com.google.gson.JsonObject();
			for (String k : new String[] { "id", "liveTitle", "courseId", "publicCourse", "createUid", "rtmp", "liveStatus",
					"aboutBegin", "chatRoomStatus", "identifier", "roomId", "chatRoomId" }) {
				b.addProperty(k, str(l, k));
			}
			live.add(b);
		}
		com.google.gson.JsonObject d = new com.google.gson.JsonObject();
		d.addProperty("noticeNum", u == null ? "0" : String.valueOf(tabUnread(s, str(u, "mid"))));
		d.add("courseLive", live);
		d.add("offLineCourse", offLine);
		d.add("payCourse", pay);
		d.add("qualityCourse", quality);
		d.add("publicCourse", publicPage);
		if (u != null && str(u, "isTeacher").equals("1")) {
			d.add("myCourse", tabTeacherCourses(s, str(u, "mid")));
		}
		com.google.gson.JsonObject top = new com.google.gson.JsonObject();
		top.addProperty("totalPage", Math.max(1, (publics.size() + preNum - 1) / preNum));
		top.add("data", d);
		return tabTop(top);
	}

	/**
	 * getHomeAction 的 totalPage 在回复的顶层 (与 code, msg 并列), 不在 "data" 里:
	 * top 的各键 (totalPage, data) 应放到回复的顶层.
	 */
	private static Object tabTop(com.google.gson.JsonObject top) {
		return new StubServer.TopLevel(top);
	}

	/** 老师首页: 自己创建的课程 (含未发布), 各带课程班级 (course_classes) 和任课老师 */
	private static com.google.gson.JsonArray tabTeacherCourses(StubServer s, String mid) {
		com.google.gson.JsonArray list = new com.google.gson.JsonArray();
		for (com.google.gson.JsonObject c : s.store.table("courses")) {
			if (!str(c, "createUid").equals(mid)) {
				continue;
			}
			com.google.gson.JsonArray classes = new com.google.gson.JsonArray();
			for (com.google.gson.JsonObject k : s.store.table("course_classes")) {
				if (str(k, "courseId").equals(str(c, "id"))) {
					com.google.gson.JsonObject b = new com.google.gson.JsonObject();
					b.addProperty("id", str(k, "id"));
					b.addProperty("className", str(k, "className"));
					b.addProperty("signInNumber", str(k, "signInNumber").isEmpty() ? "0" : str(k, "signInNumber"));
					classes.add(b);
				}
			}
			com.google.gson.JsonArray teachers = new com.google.gson.JsonArray();
			java.util.LinkedHashSet<String> ids = new java.util.LinkedHashSet<String>();
			ids.add(str(c, "createUid"));
			for (String id : str(c, "teacherIds").split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
			for (String id : ids) {
				com.google.gson.JsonObject t = new com.google.gson.JsonObject();
				t.addProperty("id", id);
				t.addProperty("nickname", nickname(s, id));
				teachers.add(t);
			}
			com.google.gson.JsonObject b = new com.google.gson.JsonObject();
			b.addProperty("courseId", str(c, "id"));
			b.addProperty("title", str(c, "title"));
			b.addProperty("pic", str(c, "pic"));
			b.addProperty("publicCourse", str(c, "publicCourse").isEmpty() ? "0" : str(c, "publicCourse"));
			b.addProperty("classNum", String.valueOf(classes.size()));
			b.addProperty("status", str(c, "status").isEmpty() ? "published" : str(c, "status"));
			b.add("classDetail", classes);
			b.add("teachers", teachers);
			list.add(b);
		}
		return list;
	}

	private static java.util.List<com.google.gson.JsonObject> tabSorted(java.util.List<com.google.gson.JsonObject> rows) {
		java.util.List<com.google.gson.JsonObject> out = new java.util.ArrayList<com.google.gson.JsonObject>(rows);
		out.sort((a, b) -> Integer.compare(intOf(str(a, "sort")), intOf(str(b, "sort"))));
		return out;
	}

	/** directions 中 parentId 下的子树 (根: parentId "0" 或空) */
	static com.google.gson.JsonArray tabDirections(StubServer s, String parentId) {
		com.google.gson.JsonArray list = new com.google.gson.JsonArray();
		for (com.google.gson.JsonObject row : tabSorted(s.store.table("directions"))) {
			String p = str(row, "parentId").isEmpty() ? "0" : str(row, "parentId");
			if (!p.equals(parentId)) {
				continue;
			}
			com.google.gson.JsonArray children = tabDirections(s, str(row, "id"));
			com.google.gson.JsonObject b = new com.google.gson.JsonObject();
			b.addProperty("id", str(row, "id"));
			b.addProperty("name", str(row, "name"));
			b.addProperty("iconUrl", str(row, "iconUrl"));
			b.addProperty("level", str(row, "level"));
			b.addProperty("isLeafNode", children.size() == 0 ? "1" : "0");
			b.add("children", children);
			list.add(b);
		}
		return list;
	}

	private static Object tabDiscover(StubServer s) {
		com.google.gson.JsonArray banners = new com.google.gson.JsonArray();
		for (com.google.gson.JsonObject row : tabSorted(s.store.table("discover_banners"))) {
			if (str(row, "status").equals("0")) {
				continue;
			}
			com.google.gson.JsonObject b = new com.google.gson.JsonObject();
			b.addProperty("title", str(row, "title"));
			b.addProperty("img", str(row, "img"));
			b.addProperty("url", str(row, "url"));
			banners.add(b);
		}
		java.util.List<com.google.gson.JsonObject> settings = s.store.table("discover_settings");
		com.google.gson.JsonObject d = new com.google.gson.JsonObject();
		d.add("banner", banners);
		d.addProperty("newsUrl", settings.isEmpty() ? "" : str(settings.get(0), "newsUrl"));
		return d;
	}
	// ---- 课程的各项工作: 分类课程, 公开课, 搜索, 目录与播放, 金币兑换, 我的课程, 教学与课程管理, 创建课程 ----

	static void registerJobs(final StubServer s) {
		// 分类下的课程 (Course_List_First_Fragment; GET major_id): 该分类 (及其子分类) 的已发布课程
		s.on("getCourseListAction", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject c : s.store.table("courses")) {
				if (isPublished(c) && inCategory(s, str(c, "categoryId"), r.get("major_id"))) {
					list.add(courseItem(s, c));
				}
			}
			return list;
		});
		// 推荐 ("猜你喜欢", 分类没有课程时): 精品课程在前的已发布课程, 最多 6 门
		s.on("getWeekFineCourseAction", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject c : s.store.table("courses")) {
				if (isPublished(c)) {
					rows.add(c);
				}
			}
			rows.sort((a, b) -> str(b, "quality").compareTo(str(a, "quality")));
			JsonArray list = new JsonArray();
			for (int i = 0; i < rows.size() && i < 6; i++) {
				list.add(courseItem(s, rows.get(i)));
			}
			return list;
		});
		// 公开课分类 (CommonLesson_Activity): 与全部课程分类同一棵树
		s.on("getCategorySelectAction", r -> tabDirections(s, "0"));
		// 公开课 (GET page, preNum, category "" = 全部): 顶层 totalPage + data[]
		s.on("getPublicCourserAction", r -> {
			List<JsonElement> rows = new ArrayList<JsonElement>();
			for (JsonObject c : s.store.table("courses")) {
				if (isPublished(c) && str(c, "publicCourse").equals("1")
						&& (r.get("category").isEmpty() || inCategory(s, str(c, "categoryId"), r.get("category")))) {
					rows.add(courseItem(s, c));
				}
			}
			return paged(r, rows, "preNum");
		});
		// 搜索课程 (GET keywords, publicCourse 0 本校 / 1 公开课, page, preNum): 标题含关键字; 顶层 totalPage
		s.on("searchCourserAction", r -> {
			String kw = r.get("keywords").trim().toLowerCase();
			if (kw.isEmpty()) {
				return refuse("1001", "请输入搜索内容");
			}
			List<JsonElement> rows = new ArrayList<JsonElement>();
			for (JsonObject c : s.store.table("courses")) {
				String pc = str(c, "publicCourse").equals("1") ? "1" : "0";
				if (isPublished(c) && pc.equals(r.get("publicCourse").isEmpty() ? pc : r.get("publicCourse"))
						&& str(c, "title").toLowerCase().contains(kw)) {
					rows.add(courseItem(s, c));
				}
			}
			return paged(r, rows, "preNum");
		});
		// 首页"更多": 全部选修课程 (本校免费) / 全部校本课程 (收费)
		s.on("getMyCourseListAction", r -> courseSection(s, false));
		s.on("getMyPayCourseAction", r -> courseSection(s, true));
		// 课程目录 (Course_Catalogue_Fragment; GET treeid, classId, mid...): 章节与课时, 本人的加入/金币购买状态
		s.on("getTreeVideoAction", r -> catalogue(s, r));
		// 课程详情 (GET treeid)
		s.on("getCourserIntroAction", r -> intro(s, r));
		// 金币兑换课时 (POST treeid, id 课时): 扣金币, 记入 gold_lessons; 金币不够拒绝
		s.on("exchargeCourseWithGoldAction", r -> exchangeGold(s, r));
		// 我的课程 (My_Course_Activity; GET publicCourse): 加入学习的课程, 分收费/免费
		s.on("myCourseListAction", r -> myCourses(s, r));
		// 我的金币课时 (GET page): 用金币兑换的课时, 按课程分组
		s.on("getGoldCourseChapterAction", r -> goldLessons(s, r));
		// 我的教学 (GET status published|unpublished, publicCourse, page, pageNum): 本人创建的课程
		s.on("getMyTeachingCourseAction", r -> {
			JsonObject u = r.user();
			List<JsonElement> rows = new ArrayList<JsonElement>();
			for (JsonObject c : s.store.table("courses")) {
				String status = isPublished(c) ? "published" : "unpublished";
				if (str(c, "createUid").equals(str(u, "mid")) && status.equals(r.get("status"))
						&& pcOf(c).equals(r.get("publicCourse").isEmpty() ? pcOf(c) : r.get("publicCourse"))) {
					rows.add(courseItem(s, c));
				}
			}
			return paged(r, rows, "pageNum");
		});
		// 课程的班级 (CourseDetailTeacherActivity; GET courseId): id 0 为全部学员, 然后各班
		s.on("getCourseClassAction", r -> {
			r.user();
			JsonObject c = course(s, r.need("courseId"));
			JsonArray list = new JsonArray();
			JsonObject all = new JsonObject();
			all.addProperty("id", 0);
			all.addProperty("className", "全部学员");
			all.addProperty("status", "1");
			list.add(classOfCourse(s, c, all));
			for (JsonObject k : s.store.table("course_classes")) {
				if (str(k, "courseId").equals(str(c, "id"))) {
					list.add(classOfCourse(s, c, k));
				}
			}
			return list;
		});
		// 新建课程班级 (POST className, status 0|1, courseId)
		s.on("createCourseClassAction", r -> {
			JsonObject c = ownCourse(s, r);
			String name = r.get("className").trim();
			if (name.isEmpty()) {
				throw new StubServer.ApiError("1001", "请输入班级名称");
			}
			JsonObject k = new JsonObject();
			k.addProperty("courseId", str(c, "id"));
			k.addProperty("className", name);
			k.addProperty("status", r.get("status").equals("1") ? "1" : "0");
			k.addProperty("signInNumber", "0");
			k.addProperty("createUid", str(c, "createUid"));
			s.store.insert("course_classes", k);
			c.addProperty("classNum", String.valueOf(intOf(str(c, "classNum")) + 1));
			return k;
		});
		// 发布课程 (POST courseId)
		s.on("issueCourseAction", "发布成功", r -> {
			JsonObject c = ownCourse(s, r);
			if (isPublished(c)) {
				throw new StubServer.ApiError("1002", "课程已发布");
			}
			c.addProperty("status", "published");
			return null;
		});
		// 修改课程班级 (POST courseId, classId, className, status 0-2)
		s.on("updateCourseClassAction", r -> {
			ownCourse(s, r);
			JsonObject k = s.store.find("course_classes", "id", r.need("classId"));
			if (k == null || !str(k, "courseId").equals(r.get("courseId"))) {
				throw new StubServer.ApiError("1001", "班级不存在");
			}
			if (!r.get("className").trim().isEmpty()) {
				k.addProperty("className", r.get("className").trim());
			}
			if (r.get("status").matches("[012]")) {
				k.addProperty("status", r.get("status"));
			}
			return k;
		});
		// 课程/班级学员 (StudentManageActivity; GET courseId, classId (0 = 全部), page): 顶层 totalPage + data[]
		s.on("getCourseClassMemberAction", r -> {
			r.user();
			JsonObject c = course(s, r.need("courseId"));
			String classId = r.get("classId").isEmpty() ? "0" : r.get("classId");
			List<JsonElement> rows = new ArrayList<JsonElement>();
			for (JsonObject m : s.store.table("course_students")) {
				if (str(m, "courseId").equals(str(c, "id")) && (classId.equals("0") || str(m, "classId").equals(classId))) {
					rows.add(student(s, m));
				}
			}
			return paged(r, rows, "preNum");
		});
		// 把学员移出课程 (POST courseId, userId)
		s.on("removeUserCourseClassAction", r -> {
			JsonObject c = ownCourse(s, r);
			JsonObject m = member(s, str(c, "id"), r.need("userId"));
			s.store.root.getAsJsonArray("course_students").remove(m);
			c.addProperty("studyNum", String.valueOf(Math.max(0, intOf(str(c, "studyNum")) - 1)));
			return null;
		});
		// 把学员转到另一个班 (POST courseId, toClassId, userId)
		s.on("moveUserCourseClassAction", r -> {
			JsonObject c = ownCourse(s, r);
			JsonObject m = member(s, str(c, "id"), r.need("userId"));
			JsonObject k = s.store.find("course_classes", "id", r.get("toClassId"));
			if (k == null || !str(k, "courseId").equals(str(c, "id"))) {
				throw new StubServer.ApiError("1001", "请选择要转入的班级");
			}
			m.addProperty("classId", str(k, "id"));
			return null;
		});
		// 添加学员 (POST courseId, classId, accounts 账号/手机/邮箱, groupIds 班级 id)
		s.on("addClassMemberAction", r -> addMembers(s, r));
		// 课程封面预设图 (CreateCourseTwoAct)
		s.on("getCourseBgImageAction", r -> {
			r.user();
			JsonArray list = new JsonArray();
			for (JsonObject b : s.store.table("course_bg_images")) {
				JsonObject o = new JsonObject();
				o.addProperty("imageUrl", str(b, "imageUrl"));
				o.addProperty("imgKey", str(b, "imgKey"));
				list.add(o);
			}
			return list;
		});
		// 创建课程 (multipart: courseName, courseRange, courseFree, coursePrice, courseSyudyDay, courseClassify,
		// courseSignatrue, imageType "0" 预设 (imageId = imgKey) / 其它 本地图片 courseTitlePage): 未发布课程
		s.on("createCourseAction", r -> createCourse(s, r));
		// 公开课转为我的教学 (POST treeid, courseName, courseRange 0/1/2, courseFree 0/1/2, coursePrice, courseClassify): 记下待审核的申请
		s.on("applicationTurnToMyTeachingAction", r -> {
			JsonObject u = r.user();
			if (!str(u, "isTeacher").equals("1")) {
				throw new StubServer.ApiError("1003", "只有老师可以申请");
			}
			JsonObject c = course(s, r.need("treeid"));
			if (r.get("courseName").trim().isEmpty()) {
				throw new StubServer.ApiError("1001", "请输入课程名称");
			}
			JsonObject a = new JsonObject();
			for (String k : new String[] { "courseName", "courseRange", "courseFree", "coursePrice", "courseClassify" }) {
				a.addProperty(k, r.get(k));
			}
			a.addProperty("treeid", str(c, "id"));
			a.addProperty("mid", str(u, "mid"));
			a.addProperty("status", "pending");
			return s.store.insert("course_applications", a);
		});
	}

	/** 一个错误回复, 带 totalPage 0 (这些客户端在看 code 之前就读 totalPage) */
	private static Object refuse(String code, String msg) {
		JsonObject top = new JsonObject();
		top.addProperty("code", code);
		top.addProperty("msg", msg);
		top.addProperty("totalPage", 0);
		return new StubServer.TopLevel(top);
	}

	/** rows 的第 page 页 (从 1 起; 每页 size 参数, 默认 20): 顶层 totalPage + data */
	private static Object paged(StubServer.Request r, List<JsonElement> rows, String sizeParam) {
		int size = intOf(r.get(sizeParam));
		if (size <= 0) {
			size = 20;
		}
		int page = Math.max(1, intOf(r.get("page")));
		JsonArray data = new JsonArray();
		for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
			data.add(rows.get(i));
		}
		JsonObject top = new JsonObject();
		top.addProperty("totalPage", Math.max(1, (rows.size() + size - 1) / size));
		top.add("data", data);
		return new StubServer.TopLevel(top);
	}

	private static String pcOf(JsonObject c) {
		return str(c, "publicCourse").equals("1") ? "1" : "0";
	}

	/** 分类 ids (逗号分隔) 中有一个是 category 或在它下面 */
	static boolean inCategory(StubServer s, String ids, String category) {
		if (category.isEmpty()) {
			return false;
		}
		for (String id : ids.split(",")) {
			String at = id.trim();
			for (int depth = 0; !at.isEmpty() && !at.equals("0") && depth < 10; depth++) {
				if (at.equals(category)) {
					return true;
				}
				JsonObject d = s.store.find("directions", "id", at);
				at = d == null ? "" : str(d, "parentId");
			}
		}
		return false;
	}

	/** 列表中的一门课: 各客户端读的键的并集 (price 为整数) */
	static JsonObject courseItem(StubServer s, JsonObject c) {
		JsonObject b = tabCourseItem(s, c);
		b.addProperty("id", str(c, "id"));
		b.addProperty("treeid", str(c, "id"));
		b.addProperty("studentNum", b.get("studyNum").getAsString());
		b.addProperty("status", isPublished(c) ? "published" : "unpublished");
		b.addProperty("type", str(c, "categoryId"));
		b.addProperty("score", str(c, "score").isEmpty() ? "5" : str(c, "score"));
		b.addProperty("shareurl", shareUrl(c));
		b.addProperty("timeLength", str(c, "timeLength").isEmpty() ? "0" : str(c, "timeLength"));
		b.addProperty("classNum", String.valueOf(classesOf(s, str(c, "id")).size()));
		return b;
	}

	private static String shareUrl(JsonObject c) {
		return "http://c.school.example/course/" + str(c, "id") + ".html";
	}

	private static List<JsonObject> classesOf(StubServer s, String courseId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject k : s.store.table("course_classes")) {
			if (str(k, "courseId").equals(courseId)) {
				out.add(k);
			}
		}
		return out;
	}


	private static Object courseSection(StubServer s, boolean charged) {
		JsonArray list = new JsonArray();
		for (JsonObject c : s.store.table("courses")) {
			boolean isCharged = doubleOf(str(c, "price")) > 0;
			if (isPublished(c) && isCharged == charged && (charged || !pcOf(c).equals("1"))) {
				list.add(courseItem(s, c));
			}
		}
		return list;
	}

	private static JsonObject course(StubServer s, String id) throws StubServer.ApiError {
		JsonObject c = s.store.find("courses", "id", id);
		if (c == null) {
			throw new StubServer.ApiError("1001", "课程不存在");
		}
		return c;
	}

	/** 参数 courseId 的课程, 须是本人创建的 */
	private static JsonObject ownCourse(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		JsonObject u = r.user();
		JsonObject c = course(s, r.need("courseId"));
		if (!str(c, "createUid").equals(str(u, "mid"))) {
			throw new StubServer.ApiError("1003", "您不是该课程的老师");
		}
		return c;
	}

	private static JsonObject member(StubServer s, String courseId, String mid) throws StubServer.ApiError {
		for (JsonObject m : s.store.table("course_students")) {
			if (str(m, "courseId").equals(courseId) && str(m, "mid").equals(mid)) {
				return m;
			}
		}
		throw new StubServer.ApiError("1001", "该学员不在本课程");
	}

	private static JsonObject classOfCourse(StubServer s, JsonObject c, JsonObject k) {
		String id = str(k, "id");
		int n = 0;
		for (JsonObject m : s.store.table("course_students")) {
			if (str(m, "courseId").equals(str(c, "id")) && (id.equals("0") || str(m, "classId").equals(id))) {
				n++;
			}
		}
		JsonObject b = new JsonObject();
		b.addProperty("id", intOf(id));
		b.addProperty("className", str(k, "className"));
		b.addProperty("teachersName", nickname(s, str(c, "createUid")));
		b.addProperty("classNum", String.valueOf(n));
		b.addProperty("status", str(k, "status"));
		b.addProperty("courseId", intOf(str(c, "id")));
		b.addProperty("publicCourse", pcOf(c));
		b.addProperty("signInNumber", str(k, "signInNumber").isEmpty() ? "0" : str(k, "signInNumber"));
		JsonArray teachers = new JsonArray();
		JsonObject t = new JsonObject();
		t.addProperty("id", str(c, "createUid"));
		t.addProperty("nickname", nickname(s, str(c, "createUid")));
		teachers.add(t);
		b.add("teachers", teachers);
		return b;
	}

	private static JsonObject userRow(StubServer s, String mid) {
		JsonObject u = s.store.find("users", "mid", mid);
		return u != null ? u : s.store.find("class_users", "mid", mid);
	}

	private static JsonObject student(StubServer s, JsonObject m) {
		JsonObject u = userRow(s, str(m, "mid"));
		JsonObject k = s.store.find("course_classes", "id", str(m, "classId"));
		JsonObject b = new JsonObject();
		b.addProperty("userId", str(m, "mid"));
		b.addProperty("userName", str(u, "nickname"));
		b.addProperty("gender", str(u, "sex"));
		b.addProperty("className", str(k, "className"));
		b.addProperty("studNum", str(u, "studNum"));
		b.addProperty("userFace", str(u, "userface"));
		return b;
	}

	private static boolean goldBought(StubServer s, String mid, String lessonId) {
		for (JsonObject g : s.store.table("gold_lessons")) {
			if (str(g, "mid").equals(mid) && str(g, "lessonId").equals(lessonId)) {
				return true;
			}
		}
		return false;
	}

	private static List<JsonObject> sortedBy(List<JsonObject> rows, String key) {
		List<JsonObject> out = new ArrayList<JsonObject>(rows);
		out.sort((a, b) -> Integer.compare(intOf(str(a, key)), intOf(str(b, key))));
		return out;
	}

	private static JsonObject lessonItem(JsonObject l, boolean bought) {
		JsonObject v = new JsonObject();
		v.addProperty("id", str(l, "id"));
		v.addProperty("lessonId", str(l, "id"));
		v.addProperty("chapterId", str(l, "chapterId"));
		v.addProperty("free", str(l, "free").equals("1") ? "1" : "0");
		v.addProperty("isGoldBuy", bought ? "1" : "0");
		v.addProperty("supportGoldBuy", str(l, "supportGoldBuy").equals("1") ? "1" : "0");
		v.addProperty("needGoldNum", str(l, "needGoldNum").isEmpty() ? "0" : str(l, "needGoldNum"));
		v.addProperty("number", str(l, "number"));
		v.addProperty("title", str(l, "title"));
		v.addProperty("mediaUri", str(l, "mediaUri"));
		v.addProperty("status", str(l, "status").isEmpty() ? "published" : str(l, "status"));
		v.addProperty("type", str(l, "type"));
		v.addProperty("friendTm", str(l, "friendTm"));
		v.addProperty("mediaId", str(l, "mediaId"));
		return v;
	}

	/** 课程的学员行 (本人), 或 null */
	private static JsonObject studentRow(StubServer s, String courseId, String mid) {
		for (JsonObject m : s.store.table("course_students")) {
			if (str(m, "courseId").equals(courseId) && str(m, "mid").equals(mid)) {
				return m;
			}
		}
		return null;
	}

	private static Object catalogue(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		JsonObject u = viewer(r);
		JsonObject c = course(s, r.need("treeid"));
		String mid = u == null ? "" : str(u, "mid");
		JsonObject row = u == null ? null : studentRow(s, str(c, "id"), mid);
		boolean joined = row != null || (u != null && str(c, "createUid").equals(mid));
		String current = !r.get("classId").isEmpty() ? r.get("classId") : str(row, "classId");
		JsonObject currentClass = s.store.find("course_classes", "id", current);
		JsonArray classList = new JsonArray();
		for (JsonObject k : classesOf(s, str(c, "id"))) {
			JsonObject b = new JsonObject();
			b.addProperty("classId", str(k, "id"));
			b.addProperty("className", str(k, "className"));
			b.addProperty("isCurrent", str(k, "id").equals(current) ? "1" : "0");
			classList.add(b);
		}
		JsonArray chapters = new JsonArray();
		List<JsonObject> lessons = sortedBy(s.store.table("lessons"), "number");
		for (JsonObject ch : sortedBy(s.store.table("chapters"), "sort")) {
			if (!str(ch, "courseId").equals(str(c, "id"))) {
				continue;
			}
			JsonArray video = new JsonArray();
			for (JsonObject l : lessons) {
				if (str(l, "chapterId").equals(str(ch, "id"))) {
					video.add(lessonItem(l, u != null && goldBought(s, mid, str(l, "id"))));
				}
			}
			JsonObject g = new JsonObject();
			g.addProperty("id", str(ch, "id"));
			g.addProperty("title", str(ch, "title"));
			g.addProperty("sort", str(ch, "sort"));
			g.add("video", video);
			chapters.add(g);
		}
		JsonObject d = new JsonObject();
		d.addProperty("isJoinStudy", joined ? "1" : "0");
		d.addProperty("courseClassId", currentClass == null ? "" : str(currentClass, "id"));
		d.addProperty("signInNumber", currentClass == null ? "0" : str(currentClass, "signInNumber"));
		d.addProperty("signInStatus", "0");
		d.addProperty("shareUrl", shareUrl(c));
		d.add("classList", classList);
		d.add("data", chapters);
		return d;
	}

	private static Object intro(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		JsonObject u = viewer(r);
		JsonObject c = course(s, r.need("treeid"));
		String mid = u == null ? "" : str(u, "mid");
		boolean joined = u != null && (studentRow(s, str(c, "id"), mid) != null || str(c, "createUid").equals(mid));
		JsonObject teacher = userRow(s, str(c, "createUid"));
		JsonArray teachers = new JsonArray();
		JsonArray teacherList = new JsonArray();
		if (teacher != null) {
			JsonObject t = new JsonObject();
			t.addProperty("id", str(teacher, "mid"));
			t.addProperty("teacherName", str(teacher, "nickname"));
			t.addProperty("teacherImage", str(teacher, "userface"));
			teachers.add(t);
			JsonObject im = new JsonObject();
			im.addProperty("identifier", str(teacher, "mid"));
			im.addProperty("userName", str(teacher, "nickname"));
			im.addProperty("userFace", str(teacher, "userface"));
			teacherList.add(im);
		}
		JsonObject d = new JsonObject();
		d.addProperty("title", str(c, "title"));
		d.addProperty("studNum", str(c, "studyNum").isEmpty() ? "0" : str(c, "studyNum"));
		d.addProperty("info", str(c, "info").isEmpty() ? str(c, "subtitle") : str(c, "info"));
		d.addProperty("pic", str(c, "pic"));
		d.addProperty("price", intOf(str(c, "price")));
		d.addProperty("isJoinStudy", joined ? "1" : "0");
		d.addProperty("buyStatus", doubleOf(str(c, "price")) <= 0 || (u != null && hasBoughtCourse(s, mid, str(c, "id"))) ? "1" : "0");
		d.addProperty("chatRoomStatus", str(c, "chatRoomStatus").equals("1") ? 1 : 0);
		d.addProperty("shareUrl", shareUrl(c));
		d.addProperty("isTurnPrivate", pcOf(c).equals("1") && u != null && str(u, "isTeacher").equals("1") ? "1" : "0");
		d.add("teacher", teachers);
		d.add("relServices", new JsonArray());
		d.add("teacherList", teacherList);
		return d;
	}

	private static JsonObject wallet(StubServer s, String mid) {
		JsonObject w = s.store.find("wallets", "mid", mid);
		if (w == null) {
			w = new JsonObject();
			w.addProperty("mid", mid);
			w.addProperty("cash", "0.00");
			w.addProperty("gold", "0");
			s.store.insert("wallets", w);
		}
		return w;
	}

	private static Object exchangeGold(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		JsonObject u = r.user();
		String mid = str(u, "mid");
		JsonObject l = s.store.find("lessons", "id", r.need("id"));
		if (l == null || !str(l, "courseId").equals(r.get("treeid"))) {
			throw new StubServer.ApiError("1001", "课时不存在");
		}
		if (!str(l, "supportGoldBuy").equals("1")) {
			throw new StubServer.ApiError("1002", "该课时不支持金币兑换");
		}
		JsonObject w = wallet(s, mid);
		int gold = intOf(str(w, "gold"));
		if (!goldBought(s, mid, str(l, "id"))) {
			int need = intOf(str(l, "needGoldNum"));
			if (gold < need) {
				throw new StubServer.ApiError("1005", "金币不足，请先充值");
			}
			gold -= need;
			w.addProperty("gold", String.valueOf(gold));
			JsonObject g = new JsonObject();
			g.addProperty("mid", mid);
			g.addProperty("lessonId", str(l, "id"));
			g.addProperty("courseId", str(l, "courseId"));
			s.store.insert("gold_lessons", g);
		}
		JsonObject d = new JsonObject();
		d.addProperty("userGoldNum", String.valueOf(gold));
		return d;
	}

	private static Object myCourses(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		JsonObject u = r.user();
		String mid = str(u, "mid");
		JsonArray charge = new JsonArray();
		JsonArray free = new JsonArray();
		for (JsonObject m : s.store.table("course_students")) {
			JsonObject c = s.store.find("courses", "id", str(m, "courseId"));
			if (!str(m, "mid").equals(mid) || c == null
					|| !pcOf(c).equals(r.get("publicCourse").isEmpty() ? pcOf(c) : r.get("publicCourse"))) {
				continue;
			}
			JsonObject k = s.store.find("course_classes", "id", str(m, "classId"));
			JsonObject b = courseItem(s, c);
			b.addProperty("signInNumber", k == null ? "0" : str(k, "signInNumber"));
			b.addProperty("userSignInStatus", "0");
			b.addProperty("courseClassId", str(m, "classId"));
			b.addProperty("memberLearnedNum", "0");
			JsonArray teachers = new JsonArray();
			JsonObject t = new JsonObject();
			t.addProperty("nickname", nickname(s, str(c, "createUid")));
			teachers.add(t);
			b.add("teachers", teachers);
			(doubleOf(str(c, "price")) > 0 ? charge : free).add(b);
		}
		JsonObject d = new JsonObject();
		d.add("charge", charge);
		d.add("free", free);
		return d;
	}

	private static Object goldLessons(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		JsonObject u = r.user();
		String mid = str(u, "mid");
		java.util.LinkedHashMap<String, JsonArray> byCourse = new java.util.LinkedHashMap<String, JsonArray>();
		for (JsonObject g : s.store.table("gold_lessons")) {
			JsonObject l = s.store.find("lessons", "id", str(g, "lessonId"));
			if (!str(g, "mid").equals(mid) || l == null) {
				continue;
			}
			byCourse.computeIfAbsent(str(l, "courseId"), k -> new JsonArray()).add(lessonItem(l, true));
		}
		List<JsonElement> rows = new ArrayList<JsonElement>();
		JsonArray teacherList = new JsonArray();
		for (java.util.Map.Entry<String, JsonArray> e : byCourse.entrySet()) {
			JsonObject c = s.store.find("courses", "id", e.getKey());
			if (c == null) {
				continue;
			}
			JsonObject b = new JsonObject();
			b.addProperty("courseId", str(c, "id"));
			b.addProperty("maxTm", "0");
			b.addProperty("id", str(c, "id"));
			b.addProperty("title", str(c, "title"));
			b.addProperty("middlePicture", str(c, "pic"));
			b.addProperty("subtitle", str(c, "subtitle"));
			b.addProperty("studyNum", str(c, "studyNum"));
			b.addProperty("lessonNum", str(c, "lessonNum"));
			b.addProperty("price", str(c, "price"));
			b.addProperty("pic", str(c, "pic"));
			b.addProperty("shareUrl", shareUrl(c));
			b.addProperty("timeLength", "0");
			b.add("video", e.getValue());
			rows.add(b);
			JsonObject t = userRow(s, str(c, "createUid"));
			JsonObject im = new JsonObject();
			im.addProperty("userName", str(t, "nickname"));
			im.addProperty("identifier", str(c, "createUid"));
			im.addProperty("userFace", str(t, "userface"));
			teacherList.add(im);
		}
		int page = Math.max(1, intOf(r.get("page")));
		JsonArray data = new JsonArray();
		for (int i = (page - 1) * 20; i < rows.size() && i < page * 20; i++) {
			data.add(rows.get(i));
		}
		JsonObject d = new JsonObject();
		d.add("teacherList", teacherList);
		d.addProperty("totalPage", Math.max(1, (rows.size() + 19) / 20));
		d.add("data", data);
		return d;
	}

	private static Object addMembers(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		JsonObject u = r.user();
		JsonObject c = ownCourse(s, r);
		JsonObject k = s.store.find("course_classes", "id", r.get("classId"));
		if (k == null || !str(k, "courseId").equals(str(c, "id"))) {
			throw new StubServer.ApiError("1001", "请选择班级");
		}
		java.util.LinkedHashSet<String> mids = new java.util.LinkedHashSet<String>();
		for (String a : r.get("accounts").split("[,，;；\\s]+")) {
			if (a.isEmpty()) {
				continue;
			}
			JsonObject found = null;
			for (JsonObject x : s.store.table("users")) {
				if (a.equals(str(x, "account")) || a.equals(str(x, "mobile")) || a.equals(str(x, "email"))) {
					found = x;
				}
			}
			if (found == null) {
				throw new StubServer.ApiError("1003", "账号" + a + "不存在");
			}
			if (str(found, "mid").equals(str(u, "mid"))) {
				throw new StubServer.ApiError("1004", "不能添加自己");
			}
			mids.add(str(found, "mid"));
		}
		for (String g : r.get("groupIds").split(",")) {
			for (JsonObject m : s.store.table("class_members")) {
				if (!g.trim().isEmpty() && str(m, "classId").equals(g.trim()) && !str(m, "userId").equals(str(u, "mid"))) {
					mids.add(str(m, "userId"));
				}
			}
		}
		if (mids.isEmpty()) {
			throw new StubServer.ApiError("1001", "请填写要添加的学员");
		}
		for (String mid : mids) {
			JsonObject row = studentRow(s, str(c, "id"), mid);
			if (row == null) {
				row = new JsonObject();
				row.addProperty("courseId", str(c, "id"));
				row.addProperty("mid", mid);
				row.addProperty("publicCourse", pcOf(c));
				row.addProperty("joinedTime", String.valueOf(System.currentTimeMillis() / 1000));
				s.store.insert("course_students", row);
				c.addProperty("studyNum", String.valueOf(intOf(str(c, "studyNum")) + 1));
			}
			row.addProperty("classId", str(k, "id"));
		}
		return null;
	}

	private static Object createCourse(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		JsonObject u = r.user();
		if (!str(u, "isTeacher").equals("1")) {
			throw new StubServer.ApiError("1003", "只有老师可以创建课程");
		}
		String name = r.get("courseName").trim();
		if (name.isEmpty()) {
			throw new StubServer.ApiError("1001", "请输入课程名称");
		}
		if (r.get("courseClassify").isEmpty()) {
			throw new StubServer.ApiError("1001", "请选择课程分类");
		}
		JsonObject c = new JsonObject();
		c.addProperty("title", name);
		c.addProperty("categoryId", r.get("courseClassify"));
		c.addProperty("subtitle", r.get("courseSignatrue"));
		c.addProperty("info", r.get("courseSignatrue"));
		c.addProperty("price", r.get("courseFree").equals("1") ? r.get("coursePrice") : "0");
		c.addProperty("courseRange", r.get("courseRange"));
		c.addProperty("courseFree", r.get("courseFree"));
		c.addProperty("studyDay", r.get("courseSyudyDay"));
		c.addProperty("publicCourse", "0");
		c.addProperty("source", "本校");
		c.addProperty("lessonNum", "0");
		c.addProperty("studyNum", "0");
		c.addProperty("quality", "0");
		c.addProperty("status", "unpublished");
		c.addProperty("createUid", str(u, "mid"));
		c.addProperty("classNum", "0");
		byte[] cover = r.files.get("courseTitlePage");
		JsonObject bg = s.store.find("course_bg_images", "imgKey", r.get("imageId"));
		if (r.get("imageType").equals("0") ? bg == null : cover == null || cover.length == 0) {
			throw new StubServer.ApiError("1001", "请选择课程封面");
		}
		s.store.insert("courses", c);
		if (r.get("imageType").equals("0")) {
			c.addProperty("pic", str(bg, "imageUrl"));
		} else {
			c.addProperty("pic", "http://c.school.example/upload/course-" + str(c, "id") + ".jpg");
			c.addProperty("coverBytes", String.valueOf(cover.length));
		}
		JsonObject b = new JsonObject();
		b.addProperty("courseId", str(c, "id"));
		b.addProperty("courseName", name);
		b.addProperty("title", name);
		b.addProperty("classNum", "0");
		b.addProperty("pic", str(c, "pic"));
		b.addProperty("status", "unpublished");
		b.addProperty("publicCourse", "0");
		return b;
	}

	// ---- 旧版 (wyzc) 课程页: index.php?a=game&m=Mobile4&courseType=c&c=... ----

	static void registerOld(final StubServer s) {
		// 旧版首页 (wyzc MainFragment; GET deviceId, bannerImgWidth, type): data {banner[] {title, img, url},
		// tree[] 学院 {name, tree[] 课程 {name, pic (站内路径), treeid, studyNum, treeType 分类名, teacher, level 难度, type 1-3}}}
		s.on("getIndex", r -> {
			JsonArray banners = ((JsonObject) tabDiscover(s)).getAsJsonArray("banner");
			JsonArray tree = new JsonArray();
			for (JsonElement e : tabDirections(s, "0")) {
				JsonObject college = e.getAsJsonObject();
				JsonArray courses = new JsonArray();
				for (JsonObject c : s.store.table("courses")) {
					if (isPublished(c) && inCategory(s, str(c, "categoryId"), str(college, "id"))) {
						JsonObject b = oldCourse(s, c);
						b.addProperty("teacher", nickname(s, str(c, "createUid")));
						courses.add(b);
					}
				}
				if (courses.size() > 0) {
					JsonObject g = new JsonObject();
					g.addProperty("name", str(college, "name"));
					g.add("tree", courses);
					tree.add(g);
				}
			}
			JsonObject d = new JsonObject();
			d.add("banner", banners);
			d.add("tree", tree);
			return d;
		});
		// 旧版频道下的专业 (wyzc Courses_List_Activity; GET channel_id): data[] {id, name, info, img, ctime} = 该学院的下一级分类
		s.on("getMajorList", r -> {
			JsonObject channel = s.store.find("directions", "id", r.need("channel_id"));
			if (channel == null) {
				throw new StubServer.ApiError("1001", "频道不存在");
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : tabDirections(s, str(channel, "id"))) {
				JsonObject m = e.getAsJsonObject();
				JsonObject b = new JsonObject();
				b.addProperty("id", str(m, "id"));
				b.addProperty("name", str(m, "name"));
				b.addProperty("info", str(channel, "name") + " · " + str(m, "name"));
				b.addProperty("img", str(m, "iconUrl"));
				b.addProperty("ctime", "1704067200");
				list.add(b);
			}
			return list;
		});
		// 旧版专业下的课程 (wyzc Course_List_Fragment; GET major_id): data[] 小类 {id, name, tree[] 课程 {treeid, name, pic,
		// level, studyNum, teacher[] {teacherName}}}; 专业没有下级时它自己是唯一的一组
		s.on("getCourseList", r -> {
			JsonObject major = s.store.find("directions", "id", r.need("major_id"));
			if (major == null) {
				throw new StubServer.ApiError("1001", "专业不存在");
			}
			JsonArray groups = new JsonArray();
			List<JsonObject> kinds = new ArrayList<JsonObject>();
			for (JsonElement e : tabDirections(s, str(major, "id"))) {
				kinds.add(e.getAsJsonObject());
			}
			if (kinds.isEmpty()) {
				kinds.add(major);
			}
			for (JsonObject k : kinds) {
				JsonArray courses = new JsonArray();
				for (JsonObject c : s.store.table("courses")) {
					if (isPublished(c) && inCategory(s, str(c, "categoryId"), str(k, "id"))) {
						courses.add(oldCourse(s, c));
					}
				}
				JsonObject g = new JsonObject();
				g.addProperty("id", str(k, "id"));
				g.addProperty("name", str(k, "name"));
				g.add("tree", courses);
				groups.add(g);
			}
			return groups;
		});
		// 旧版课程详情 (wyzc Course_Particulars_Fragment; GET treeid): data {name, title, info[] {title, info}, comment {totalPages,
		// totalRows, nowPage, data[] {id, state, content, ctime, username, userface}}}; info 有三项时按 面向人群, 面向职位, 课程介绍
		s.on("getCourserIntro", r -> {
			JsonObject c = course(s, r.need("treeid"));
			JsonArray info = new JsonArray();
			JsonObject intro = oldInfo("课程介绍", str(c, "info").isEmpty() ? str(c, "subtitle") : str(c, "info"));
			if (!str(c, "crowd").isEmpty() && !str(c, "position").isEmpty()) {
				info.add(oldInfo("面向人群", str(c, "crowd")));
				info.add(oldInfo("面向职位", str(c, "position")));
				info.add(intro);
			} else {
				info.add(intro);
				if (!str(c, "crowd").isEmpty()) {
					info.add(oldInfo("面向人群", str(c, "crowd")));
				}
			}
			JsonArray comments = new JsonArray();
			for (JsonObject m : s.store.table("course_comments")) {
				if (str(m, "courseId").equals(str(c, "id"))) {
					JsonObject u = userRow(s, str(m, "mid"));
					JsonObject b = new JsonObject();
					b.addProperty("id", str(m, "id"));
					b.addProperty("state", str(m, "state").isEmpty() ? "1" : str(m, "state"));
					b.addProperty("content", str(m, "content"));
					b.addProperty("ctime", str(m, "ctime"));
					b.addProperty("username", str(u, "nickname"));
					b.addProperty("userface", str(u, "userface"));
					comments.add(b);
				}
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("totalPages", "1");
			comment.addProperty("totalRows", String.valueOf(comments.size()));
			comment.addProperty("nowPage", "1");
			comment.add("data", comments);
			JsonObject d = new JsonObject();
			d.addProperty("name", str(c, "title"));
			d.addProperty("title", str(c, "subtitle"));
			d.add("info", info);
			d.add("comment", comment);
			return d;
		});
		// 旧版按关键字搜索课程 (wyzc Search_Result_Activity; POST keyword, deviceId): 标题含关键字的已发布课程,
		// data[] {treeid, name, count 课时数, vimg, vurl, pic, view, score (int, 满分 10), studyNum, cmtNum 学员数, teacher[] {teacherName}}
		s.on("getTreeByKeyword", r -> {
			String kw = r.get("keyword").trim().toLowerCase();
			if (kw.isEmpty()) {
				throw new StubServer.ApiError("1001", "请输入搜索关键字");
			}
			JsonArray list = new JsonArray();
			for (JsonObject c : s.store.table("courses")) {
				if (isPublished(c) && str(c, "title").toLowerCase().contains(kw)) {
					JsonObject b = oldCourse(s, c);
					int students = 0;
					for (JsonObject m : s.store.table("course_students")) {
						if (str(m, "courseId").equals(str(c, "id"))) {
							students++;
						}
					}
					String vurl = "";
					for (JsonObject l : sortedBy(s.store.table("lessons"), "number")) {
						if (vurl.isEmpty() && str(l, "courseId").equals(str(c, "id")) && str(l, "type").equals("video")) {
							vurl = str(l, "mediaUri");
						}
					}
					b.addProperty("count", str(c, "lessonNum").isEmpty() ? "0" : str(c, "lessonNum"));
					b.addProperty("vimg", str(c, "pic"));
					b.addProperty("vurl", vurl);
					b.addProperty("view", b.get("studyNum").getAsString());
					b.addProperty("score", intOf(str(c, "score").isEmpty() ? "5" : str(c, "score")) * 2);
					b.addProperty("cmtNum", String.valueOf(students));
					list.add(b);
				}
			}
			return list;
		});
	}

	/** 旧版列表中的一门课: pic 为站内路径 (客户端在前面加站点地址), teacher[] 为任课老师 */
	private static JsonObject oldCourse(StubServer s, JsonObject c) {
		JsonObject b = new JsonObject();
		b.addProperty("treeid", str(c, "id"));
		b.addProperty("name", str(c, "title"));
		b.addProperty("pic", str(c, "pic").replaceFirst("^https?://[^/]+/", ""));
		b.addProperty("studyNum", str(c, "studyNum").isEmpty() ? "0" : str(c, "studyNum"));
		b.addProperty("level", str(c, "level").isEmpty() ? "3" : str(c, "level"));
		JsonObject leaf = s.store.find("directions", "id", str(c, "categoryId").split(",")[0].trim());
		b.addProperty("treeType", str(leaf, "name"));
		b.addProperty("type", str(c, "kind").isEmpty() ? "3" : str(c, "kind"));
		JsonArray teachers = new JsonArray();
		JsonObject t = new JsonObject();
		t.addProperty("teacherName", nickname(s, str(c, "createUid")));
		teachers.add(t);
		b.add("teacher", teachers);
		return b;
	}

	private static JsonObject oldInfo(String title, String info) {
		JsonObject b = new JsonObject();
		b.addProperty("title", title);
		b.addProperty("info", info);
		return b;
	}
}
