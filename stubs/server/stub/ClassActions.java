/* The replacement server's actions for classes (part of the stub server). */
package stub;

import static stub.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class ClassActions {

	static void register(final StubServer s) {
		registerClasses(s);
		registerChat(s);
		// 班级话题列表: type 为空或 "0" 时全部; 置顶的在前, 新的在前; isLiked 按当前用户
		s.on("getClassThreadAction", r -> {
			JsonObject u = r.user();
			JsonObject c = classOf(s, r.need("classId"));
			String type = r.get("type");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject t : s.store.table("class_threads")) {
				if (str(t, "classId").equals(str(c, "id"))
						&& (type.isEmpty() || type.equals("0") || type.equals(str(t, "type")))) {
					rows.add(t);
				}
			}
			sortThreads(rows);
			JsonObject d = pageOf(rows, r, s, u);
			d.addProperty("canSubmitTopic", canSubmit(s, c, str(u, "mid")) ? "1" : "0");
			JsonArray types = new JsonArray();
			for (JsonObject t : s.store.table("class_thread_types")) {
				JsonObject o = new JsonObject();
				o.addProperty("type", str(t, "type"));
				o.addProperty("name", str(t, "name"));
				types.add(o);
			}
			d.add("typeList", types);
			return top(d);
		});

		// 某用户(userId 为空时为自己)发的话题, 及他所在的班级 myClass
		s.on("getMyClassThreadAction", r -> {
			JsonObject u = r.user();
			String userId = r.get("userId").isEmpty() ? str(u, "mid") : r.get("userId");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject t : s.store.table("class_threads")) {
				if (str(t, "userId").equals(userId)) {
					rows.add(t);
				}
			}
			Collections.reverse(rows);
			JsonObject d = pageOf(rows, r, s, u);
			JsonArray classes = new JsonArray();
			for (JsonObject m : s.store.table("class_members")) {
				JsonObject c = s.store.find("classes", "id", str(m, "classId"));
				if (c != null && str(m, "userId").equals(userId)) {
					JsonObject o = new JsonObject();
					o.addProperty("classId", str(c, "id"));
					o.addProperty("className", str(c, "className"));
					o.addProperty("status", c.has("status") ? str(c, "status") : "1");
					classes.add(o);
				}
			}
			d.add("myClass", classes);
			return top(d);
		});

		// 话题详情及其回复; canTop / canDelete 按当前用户在班级中的身份
		s.on("getClassThreadInfoAction", r -> {
			JsonObject u = r.user();
			String mid = str(u, "mid");
			JsonObject t = thread(s, r.need("threadId"));
			JsonObject c = s.store.find("classes", "id", str(t, "classId"));
			String role = role(s, str(t, "classId"), mid);
			boolean manager = role.equals("owner") || role.equals("admin");
			JsonObject d = threadJson(s, t, mid);
			d.addProperty("classId", str(t, "classId"));
			d.addProperty("className", c == null ? "" : str(c, "className"));
			d.addProperty("canTop", manager || role.equals("header") ? "1" : "0");
			d.addProperty("canDelete", manager || str(t, "userId").equals(mid) ? "1" : "0");
			JsonArray replies = new JsonArray();
			for (JsonObject p : s.store.table("class_thread_posts")) {
				if (str(p, "threadId").equals(str(t, "id")) && str(p, "cmtId").isEmpty()) {
					replies.add(postJson(s, p, mid));
				}
			}
			d.add("replies", replies);
			return d;
		});

		// 一条回复及其下的评论
		s.on("getClassThreadReplyAction", r -> {
			JsonObject u = r.user();
			JsonObject p = s.store.find("class_thread_posts", "id", r.need("replyId"));
			if (p == null || !str(p, "cmtId").isEmpty()) {
				throw new StubServer.ApiError("1002", "该回复已被删除");
			}
			JsonObject d = postJson(s, p, str(u, "mid"));
			JsonArray comments = new JsonArray();
			for (JsonObject c : s.store.table("class_thread_posts")) {
				if (str(c, "cmtId").equals(str(p, "id"))) {
					JsonObject o = postJson(s, c, str(u, "mid"));
					JsonObject to = s.store.find("class_thread_posts", "id", str(c, "replyId"));
					o.addProperty("replyUserName", to == null ? "" : nick(s, str(to, "userId")));
					comments.add(o);
				}
			}
			d.add("comments", comments);
			return d;
		});

		// 发话题: 按班级的 topicStatus 判断能否发
		s.on("addClassThreadAction", r -> {
			JsonObject u = r.user();
			JsonObject c = classOf(s, r.need("classId"));
			String title = r.need("title");
			if (!canSubmit(s, c, str(u, "mid"))) {
				throw new StubServer.ApiError("1003", "只有班级成员才能发话题");
			}
			JsonObject t = new JsonObject();
			t.addProperty("classId", str(c, "id"));
			t.addProperty("type", r.get("type").isEmpty() || r.get("type").equals("0") ? "2" : r.get("type"));
			t.addProperty("userId", str(u, "mid"));
			t.addProperty("title", title);
			t.addProperty("isTop", "0");
			t.addProperty("img", "");
			t.addProperty("audioUrl", "");
			t.addProperty("audioDuration", "0");
			t.addProperty("createdTime", now());
			s.store.insert("class_threads", t);
			return idOf(t);
		});

		// 回复话题 (cmtId 为空), 或评论一条回复 (cmtId = 回复 id, replyId = 被回复的评论)
		s.on("postClassThreadAction", r -> {
			JsonObject u = r.user();
			JsonObject t = thread(s, r.need("threadId"));
			String content = r.need("content");
			String cmtId = r.get("cmtId");
			if (!cmtId.isEmpty() && s.store.find("class_thread_posts", "id", cmtId) == null) {
				throw new StubServer.ApiError("1002", "该回复已被删除");
			}
			JsonObject p = new JsonObject();
			p.addProperty("threadId", str(t, "id"));
			p.addProperty("cmtId", cmtId);
			p.addProperty("replyId", r.get("replyId"));
			p.addProperty("userId", str(u, "mid"));
			p.addProperty("content", content);
			p.addProperty("createdTime", now());
			s.store.insert("class_thread_posts", p);
			return idOf(p);
		});

		// 赞 / 取消赞: type "1" 话题, 其他为回复 (cmtId); opType 1 赞, 2 取消
		s.on("classThreadAppraiseAction", r -> {
			JsonObject u = r.user();
			JsonObject t = thread(s, r.need("threadId"));
			String cmtId = r.get("type").equals("1") ? "" : r.need("cmtId");
			if (!cmtId.isEmpty() && s.store.find("class_thread_posts", "id", cmtId) == null) {
				throw new StubServer.ApiError("1002", "该回复已被删除");
			}
			toggleLike(s, "class_thread_likes", "threadId", str(t, "id"), cmtId, str(u, "mid"), r.need("opType"));
			JsonObject d = new JsonObject();
			d.addProperty("likeNum", String.valueOf(likes(s, "class_thread_likes", "threadId", str(t, "id"), cmtId)));
			return d;
		});

		// 话题操作: opType 1 置顶, 2 取消置顶 (班主任/督导/班委), 3 删除 (作者或班主任/督导)
		s.on("triggerClassThreadAction", r -> {
			JsonObject u = r.user();
			String mid = str(u, "mid");
			JsonObject t = thread(s, r.need("threadId"));
			String op = r.need("opType");
			String role = role(s, str(t, "classId"), mid);
			boolean manager = role.equals("owner") || role.equals("admin");
			JsonObject d = new JsonObject();
			if (op.equals("1") || op.equals("2")) {
				if (!manager && !role.equals("header")) {
					throw new StubServer.ApiError("1003", "没有权限");
				}
				t.addProperty("isTop", op.equals("1") ? "1" : "0");
				d.addProperty("isTop", str(t, "isTop"));
			} else if (op.equals("3")) {
				if (!manager && !str(t, "userId").equals(mid)) {
					throw new StubServer.ApiError("1003", "没有权限");
				}
				remove(s, "class_threads", t);
				for (JsonObject p : s.store.table("class_thread_posts")) {
					if (str(p, "threadId").equals(str(t, "id"))) {
						remove(s, "class_thread_posts", p);
					}
				}
				d.addProperty("deleted", "1");
			} else {
				throw new StubServer.ApiError("1001", "未知操作");
			}
			return d;
		});

		// 班级相册, 新的在前; isLiked 按当前用户
		s.on("getClassPhotoListAction", r -> {
			JsonObject u = r.user();
			JsonObject c = classOf(s, r.need("classId"));
			JsonArray all = new JsonArray();
			for (JsonObject p : s.store.table("class_photos")) {
				if (str(p, "classId").equals(str(c, "id"))) {
					JsonObject o = new JsonObject();
					o.addProperty("id", str(p, "id"));
					o.addProperty("url", str(p, "url"));
					o.addProperty("userId", str(p, "userId"));
					o.addProperty("userName", nick(s, str(p, "userId")));
					o.addProperty("createdTime", str(p, "createdTime"));
					o.addProperty("likeNum", String.valueOf(likes(s, "class_photo_likes", "photoId", str(p, "id"), "")));
					o.addProperty("isLiked", liked(s, "class_photo_likes", "photoId", str(p, "id"), "", str(u, "mid")) ? "1" : "0");
					all.add(o);
				}
			}
			return listPage(all, r);
		});

		// 赞 / 取消赞班级照片: opType 1 赞, 2 取消
		s.on("classPhotoAppraiseAction", r -> {
			JsonObject u = r.user();
			JsonObject p = s.store.find("class_photos", "id", r.need("photoId"));
			if (p == null) {
				throw new StubServer.ApiError("1002", "照片已被删除");
			}
			toggleLike(s, "class_photo_likes", "photoId", str(p, "id"), "", str(u, "mid"), r.need("opType"));
			JsonObject d = new JsonObject();
			d.addProperty("likeNum", String.valueOf(likes(s, "class_photo_likes", "photoId", str(p, "id"), "")));
			return d;
		});

		// 删除照片: 上传者或班主任/督导
		s.on("deleteClassPhotoAction", r -> {
			JsonObject u = r.user();
			JsonObject p = s.store.find("class_photos", "id", r.need("photoId"));
			if (p == null) {
				throw new StubServer.ApiError("1002", "照片已被删除");
			}
			checkOwnerOrManager(s, p, str(u, "mid"));
			remove(s, "class_photos", p);
			return idOf(p);
		});

		// 班级文件, 新的在前
		s.on("getClassFileListAction", r -> {
			r.user();
			JsonObject c = classOf(s, r.need("classId"));
			JsonArray all = new JsonArray();
			for (JsonObject f : s.store.table("class_files")) {
				if (str(f, "classId").equals(str(c, "id"))) {
					JsonObject o = new JsonObject();
					for (String k : new String[] { "id", "name", "url", "size", "userId", "createdTime" }) {
						o.addProperty(k, str(f, k));
					}
					o.addProperty("userName", nick(s, str(f, "userId")));
					all.add(o);
				}
			}
			return listPage(all, r);
		});

		// 删除文件: 上传者或班主任/督导
		s.on("deleteClassFileAction", r -> {
			JsonObject u = r.user();
			JsonObject f = s.store.find("class_files", "id", r.need("fileId"));
			if (f == null) {
				throw new StubServer.ApiError("1002", "文件已被删除");
			}
			checkOwnerOrManager(s, f, str(u, "mid"));
			remove(s, "class_files", f);
			return idOf(f);
		});

		// 待审核的入班申请: type 1 学生, 2 老师; 只有班主任/督导能看
		s.on("getClassApplyListAction", r -> {
			JsonObject u = r.user();
			JsonObject c = classOf(s, r.need("classId"));
			checkManager(s, str(c, "id"), str(u, "mid"));
			String type = r.get("type");
			JsonArray list = new JsonArray();
			for (JsonObject a : s.store.table("class_applies")) {
				if (str(a, "classId").equals(str(c, "id")) && str(a, "status").equals("0")
						&& (type.isEmpty() || type.equals(str(a, "type")))) {
					JsonObject o = new JsonObject();
					o.addProperty("id", str(a, "id"));
					o.addProperty("userId", str(a, "userId"));
					o.addProperty("userName", nick(s, str(a, "userId")));
					o.addProperty("userFace", face(s, str(a, "userId")));
					o.addProperty("reason", str(a, "reason"));
					o.addProperty("createdTime", str(a, "createdTime"));
					list.add(o);
				}
			}
			return list;
		});

		// 审核入班申请: status 1 同意 (加入班级, 成员数 +1), 2 拒绝
		s.on("auditClassApplyAction", r -> {
			JsonObject u = r.user();
			JsonObject a = s.store.find("class_applies", "id", r.need("applyId"));
			if (a == null || !str(a, "status").equals("0")) {
				throw new StubServer.ApiError("1002", "该申请已处理");
			}
			checkManager(s, str(a, "classId"), str(u, "mid"));
			String status = r.need("status");
			if (!status.equals("1") && !status.equals("2")) {
				throw new StubServer.ApiError("1001", "status 应为 1 或 2");
			}
			a.addProperty("status", status);
			if (status.equals("1")) {
				// 同一人的其他待审核申请 (另一种身份) 随之通过
				for (JsonObject o : s.store.table("class_applies")) {
					if (str(o, "classId").equals(str(a, "classId")) && str(o, "userId").equals(str(a, "userId"))
							&& str(o, "status").equals("0")) {
						o.addProperty("status", "1");
					}
				}
			}
			if (status.equals("1") && role(s, str(a, "classId"), str(a, "userId")).isEmpty()) {
				JsonObject m = new JsonObject();
				m.addProperty("classId", str(a, "classId"));
				m.addProperty("userId", str(a, "userId"));
				m.addProperty("role", "member");
				s.store.insert("class_members", m);
				JsonObject c = s.store.find("classes", "id", str(a, "classId"));
				if (c != null) {
					c.addProperty("memberNum", String.valueOf(members(s, str(c, "id")).size()));
				}
			}
			// 申请人收到通知 (NotifiAdapter: applyClassOk / applyClassNo, data className, classId)
			JsonObject k = s.store.find("classes", "id", str(a, "classId"));
			JsonObject data = new JsonObject();
			data.addProperty("className", str(k, "className"));
			data.addProperty("classId", str(a, "classId"));
			data.addProperty("image", "");
			s.store.notice(str(a, "userId"), "noticeclass", status.equals("1") ? "applyClassOk" : "applyClassNo",
					"你加入" + str(k, "className") + "的申请" + (status.equals("1") ? "已通过" : "未通过"), u, System.currentTimeMillis() / 1000, data);
			JsonObject d = new JsonObject();
			d.addProperty("status", status);
			return d;
		});

		// 旧版(wyzc)班级详情: 公告, 在线/总人数, 成员 (当前用户记为在线)
		s.on("getUserClassDetail", r -> {
			JsonObject u = r.user();
			JsonObject c = classOf(s, r.need("classId"));
			JsonArray list = new JsonArray();
			for (JsonObject m : members(s, str(c, "id"))) {
				String role = str(m, "role");
				boolean self = str(m, "userId").equals(str(u, "mid"));
				JsonObject o = new JsonObject();
				o.addProperty("uid", str(m, "userId"));
				o.addProperty("uname", nick(s, str(m, "userId")));
				o.addProperty("status", self ? "1" : "0");
				o.addProperty("role", role.equals("owner") ? "3" : role.equals("admin") || role.equals("header") ? "2" : "0");
				o.addProperty("roleName", role.equals("owner") ? "班主任" : role.equals("admin") ? "督导" : role.equals("header") ? "班委" : "");
				o.addProperty("photo", face(s, str(m, "userId")));
				o.addProperty("trueRole", role);
				o.addProperty("mute", "0");
				o.addProperty("isMonitor", role.equals("header") ? "1" : "0");
				o.addProperty("isStudy", "0");
				o.addProperty("status_order", self ? "0" : "1");
				list.add(o);
			}
			JsonObject d = new JsonObject();
			d.addProperty("id", str(c, "id"));
			d.addProperty("name", str(c, "className"));
			d.addProperty("treeid", str(c, "categoryId"));
			d.addProperty("notice", str(c, "announcement"));
			d.addProperty("img", str(c, "logo"));
			d.addProperty("onlineNum", list.size() > 0 && role(s, str(c, "id"), str(u, "mid")).length() > 0 ? "1" : "0");
			d.addProperty("totalNum", String.valueOf(list.size()));
			d.add("member", list);
			return d;
		});
	}

	// ---------------------------------------------------------------- 班级, 成员
	private static void registerClasses(final StubServer s) {
		// 某专业(及其上下级专业)的班级, 按页 (page, preNum): 顶层 totalPage, data[]; 未登录也可看 (课程分类页)
		s.on("getClassListAction", r -> {
			String mid = viewer(r);
			String cat = r.need("categoryId");
			JsonArray all = new JsonArray();
			for (JsonObject c : s.store.table("classes")) {
				if (inCategory(s, str(c, "categoryId"), cat) || inCategory(s, cat, str(c, "categoryId"))) {
					all.add(classRow(s, c, mid));
				}
			}
			return classPage(all, r);
		});

		// 按名称搜索班级 (keywords, page, preNum): 顶层 totalPage, data[]
		s.on("searchClassAction", r -> {
			String mid = viewer(r);
			String kw = r.need("keywords");
			JsonArray all = new JsonArray();
			for (JsonObject c : s.store.table("classes")) {
				if (str(c, "className").contains(kw)) {
					all.add(classRow(s, c, mid));
				}
			}
			return classPage(all, r);
		});

		// 我的班级: isMy 0 我加入的 (含自己创建的), 1 我创建的; p, preNum
		s.on("myClassAction", r -> {
			JsonObject u = r.user();
			String mid = str(u, "mid");
			boolean mine = r.get("isMy").equals("1");
			JsonArray all = new JsonArray();
			for (JsonObject c : s.store.table("classes")) {
				String role = role(s, str(c, "id"), mid);
				if (mine ? role.equals("owner") : !role.isEmpty()) {
					all.add(classRow(s, c, mid));
				}
			}
			return classPage(all, r);
		});

		// 创建班级 (multipart: className, year, categoryId, joinStatus, topicStatus, about, announcement, logo 文件)
		s.on("createClassAction", r -> {
			JsonObject u = r.user();
			JsonObject c = new JsonObject();
			c.addProperty("ownerId", str(u, "mid"));
			c.addProperty("createName", str(u, "nickname"));
			c.addProperty("memberNum", "1");
			c.addProperty("status", "1");
			c.addProperty("logo", "");
			c.addProperty("joinStatus", "0");
			c.addProperty("topicStatus", "0");
			editClass(s, c, r, "logo", true);
			s.store.insert("classes", c);
			JsonObject m = new JsonObject();
			m.addProperty("classId", str(c, "id"));
			m.addProperty("userId", str(u, "mid"));
			m.addProperty("role", "owner");
			s.store.insert("class_members", m);
			return idOf(c);
		});

		// 班级设置的内容
		s.on("getClassInfoAction", r -> {
			r.user();
			JsonObject c = classOf(s, r.need("classId"));
			JsonObject d = new JsonObject();
			d.addProperty("classId", str(c, "id"));
			for (String k : new String[] { "about", "announcement", "categoryId", "categoryName", "className", "joinStatus", "logo", "topicStatus" }) {
				d.addProperty(k, str(c, k));
			}
			d.addProperty("year", str(c, "year").isEmpty() ? "0" : str(c, "year"));
			return d;
		});

		// 修改班级设置 (班主任/督导; 同创建的字段 + classId, 图片文件 img)
		s.on("setClassInfoAction", r -> {
			JsonObject u = r.user();
			JsonObject c = classOf(s, r.need("classId"));
			checkManager(s, str(c, "id"), str(u, "mid"));
			editClass(s, c, r, "img", false);
			return idOf(c);
		});

		// 班级成员: 班主任, 督导, 班委, 成员
		s.on("getClassMemberListAction", r -> {
			r.user();
			JsonObject c = classOf(s, r.need("classId"));
			JsonArray list = new JsonArray();
			for (String want : new String[] { "owner", "admin", "header", "member" }) {
				for (JsonObject m : members(s, str(c, "id"))) {
					if (str(m, "role").equals(want)) {
						JsonObject o = new JsonObject();
						o.addProperty("role", want);
						o.addProperty("userId", str(m, "userId"));
						o.addProperty("userName", nick(s, str(m, "userId")));
						o.addProperty("userFace", face(s, str(m, "userId")));
						list.add(o);
					}
				}
			}
			return list;
		});

		// 任命 (position 1 督导 admin, 2 班委 header) / 撤销 (回到成员); 班主任/督导可任命, 班委由班主任/督导撤销
		s.on("setPositionAction", r -> position(s, r, true));
		s.on("revokePositionAction", r -> position(s, r, false));

		// 把成员移出班级, 成员数 -1
		s.on("removeClassMemberAction", r -> {
			JsonObject u = r.user();
			JsonObject c = classOf(s, r.need("classId"));
			String userId = r.need("userId");
			String mine = role(s, str(c, "id"), str(u, "mid"));
			String his = role(s, str(c, "id"), userId);
			if (his.isEmpty()) {
				throw new StubServer.ApiError("1002", "该用户不在班级中");
			}
			if (his.equals("owner") || !(mine.equals("owner") || mine.equals("admin") || (mine.equals("header") && his.equals("member")))) {
				throw new StubServer.ApiError("1003", "没有权限");
			}
			leave(s, c, userId);
			return idOf(c);
		});

		// 按姓名找用户 (邀请入班): keyword, page, preNum; 顶层 totalPages, data[]
		s.on("searchClassMemberListAction", r -> {
			r.user();
			String kw = r.need("keyword");
			JsonArray all = new JsonArray();
			for (JsonObject p : people(s)) {
				if (str(p, "nickname").contains(kw) || str(p, "studNum").equals(kw)) {
					JsonObject o = new JsonObject();
					o.addProperty("userId", str(p, "mid"));
					o.addProperty("userName", str(p, "nickname"));
					o.addProperty("userFace", str(p, "userface"));
					o.addProperty("email", str(p, "email"));
					o.addProperty("mobile", str(p, "mobile"));
					o.addProperty("studNum", str(p, "studNum"));
					o.addProperty("gender", str(p, "sex"));
					JsonArray cats = new JsonArray();
					for (JsonObject m : s.store.table("class_members")) {
						JsonObject c = s.store.find("classes", "id", str(m, "classId"));
						if (c != null && str(m, "userId").equals(str(p, "mid"))) {
							JsonObject cat = new JsonObject();
							cat.addProperty("id", str(c, "categoryId"));
							cat.addProperty("name", str(c, "categoryName"));
							cats.add(cat);
						}
					}
					o.add("categoryList", cats);
					all.add(o);
				}
			}
			JsonObject d = listPage(all, r);
			d.add("data", d.remove("list"));
			return top(d);
		});

		// 成员资料: 昵称, 性别, 签名, 大头像, 所在班级, 最近的话题
		s.on("getUserProfileAction", r -> {
			String userId = r.need("userId");
			JsonObject p = null;
			for (JsonObject x : people(s)) {
				if (str(x, "mid").equals(userId)) {
					p = x;
				}
			}
			if (p == null) {
				throw new StubServer.ApiError("1002", "用户不存在");
			}
			JsonObject d = new JsonObject();
			d.addProperty("nickname", str(p, "nickname"));
			d.addProperty("sex", str(p, "sex"));
			d.addProperty("signature", str(p, "signature"));
			d.addProperty("largeUserface", str(p, "userface"));
			d.addProperty("importedTencent", "1");
			JsonArray classes = new JsonArray();
			for (JsonObject m : s.store.table("class_members")) {
				JsonObject c = s.store.find("classes", "id", str(m, "classId"));
				if (c != null && str(m, "userId").equals(userId)) {
					JsonObject o = new JsonObject();
					o.addProperty("classId", str(c, "id"));
					o.addProperty("className", str(c, "className"));
					classes.add(o);
				}
			}
			d.add("classes", classes);
			JsonObject last = null;
			for (JsonObject t : s.store.table("class_threads")) {
				if (str(t, "userId").equals(userId)) {
					last = t;
				}
			}
			if (last == null) {
				d.addProperty("thread", "");
			} else {
				JsonObject t = new JsonObject();
				t.addProperty("title", str(last, "title"));
				JsonArray img = new JsonArray();
				for (String url : str(last, "img").split(",")) {
					if (!url.trim().isEmpty()) {
						img.add("<img src=\"" + url.trim() + "\"/>");
					}
				}
				t.add("img", img);
				d.add("thread", t);
			}
			return d;
		});

		// 聊天用的 IM 账号
		// 邀请用户入班: 班主任/督导/班委; 直接记为成员, 成员数 +1
		s.on("inviteJoinClassAction", r -> {
			JsonObject u = r.user();
			JsonObject c = classOf(s, r.need("classId"));
			String userId = r.need("userId");
			if (role(s, str(c, "id"), str(u, "mid")).equals("member") || role(s, str(c, "id"), str(u, "mid")).isEmpty()) {
				throw new StubServer.ApiError("1003", "没有权限");
			}
			if (!role(s, str(c, "id"), userId).isEmpty()) {
				throw new StubServer.ApiError("1004", "该用户已在班级中");
			}
			join(s, c, userId);
			return idOf(c);
		});

		// 课程的学生 (courseId, page, preNum): 顶层 totalPage, data[]{userId,className,userName,userFace,gender}
		s.on("getCourseMemberListAction", r -> {
			r.user();
			String courseId = r.need("courseId");
			JsonArray all = new JsonArray();
			for (JsonObject cs : s.store.table("course_students")) {
				if (str(cs, "courseId").equals(courseId)) {
					String uid = str(cs, "mid");
					JsonObject p = person(s, uid);
					JsonObject o = new JsonObject();
					o.addProperty("userId", uid);
					o.addProperty("userName", str(p, "nickname"));
					o.addProperty("userFace", str(p, "userface"));
					o.addProperty("gender", str(p, "sex"));
					JsonObject own = s.store.find("classes", "id", str(cs, "classId")); // the class the student takes the course with
					String cls = str(own, "className");
					for (JsonObject m : s.store.table("class_members")) {
						JsonObject c = s.store.find("classes", "id", str(m, "classId"));
						if (c != null && str(m, "userId").equals(uid) && cls.isEmpty()) {
							cls = str(c, "className");
						}
					}
					o.addProperty("className", cls);
					all.add(o);
				}
			}
			return classPage(all, r);
		});

		// 班级课表: data{day_1..day_7:{tip, list[]{classroom,courseName,startTime,endTime}}}
		s.on("getClassSyllabusAction", r -> {
			r.user();
			JsonObject c = classOf(s, r.need("classId"));
			String[] tips = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
			JsonObject d = new JsonObject();
			for (int i = 1; i <= 7; i++) {
				JsonObject day = new JsonObject();
				day.addProperty("tip", tips[i - 1]);
				JsonArray list = new JsonArray();
				for (JsonObject x : s.store.table("class_syllabus")) {
					if (str(x, "classId").equals(str(c, "id")) && str(x, "day").equals(String.valueOf(i))) {
						JsonObject o = new JsonObject();
						for (String k : new String[] { "classroom", "courseName", "startTime", "endTime" }) {
							o.addProperty(k, str(x, k));
						}
						list.add(o);
					}
				}
				day.add("list", list);
				d.add("day_" + i, day);
			}
			return d;
		});

		// 旧版(wyzc)可加入的班级 (p, preNum): 顶层 totalPages, data[]; isOwn 表示当前用户已在班级中
		s.on("getTreeClassList", r -> {
			JsonObject u = r.user();
			JsonArray all = new JsonArray();
			for (JsonObject c : s.store.table("classes")) {
				JsonObject o = new JsonObject();
				o.addProperty("treeid", str(c, "categoryId"));
				o.addProperty("treeName", str(c, "categoryName"));
				o.addProperty("pic", str(c, "logo"));
				o.addProperty("classId", str(c, "id"));
				o.addProperty("className", str(c, "className"));
				o.addProperty("is_allow_guest", str(c, "joinStatus").equals("1") ? "1" : "0");
				o.addProperty("memNum", String.valueOf(members(s, str(c, "id")).size()));
				o.addProperty("isOwn", role(s, str(c, "id"), str(u, "mid")).isEmpty() ? "0" : "1");
				all.add(o);
			}
			JsonObject d = listPage(all, r);
			d.add("data", d.remove("list"));
			return top(d);
		});

		// 旧版加入班级: joinStatus 1 直接加入; 0 记下申请等待审核; 2 不允许加入
		s.on("addClass", "加入成功", r -> {
			JsonObject u = r.user();
			JsonObject c = classOf(s, r.need("classId"));
			String mid = str(u, "mid");
			if (!role(s, str(c, "id"), mid).isEmpty()) {
				throw new StubServer.ApiError("1004", "你已在该班级中");
			}
			String join = str(c, "joinStatus");
			if (join.equals("2")) {
				throw new StubServer.ApiError("1003", "该班级不允许加入");
			}
			if (join.equals("0")) {
				JsonObject a = new JsonObject();
				a.addProperty("classId", str(c, "id"));
				a.addProperty("userId", mid);
				a.addProperty("type", str(u, "isTeacher").equals("1") ? "2" : "1");
				a.addProperty("status", "0");
				a.addProperty("reason", "");
				a.addProperty("createdTime", now());
				s.store.insert("class_applies", a);
				throw new StubServer.ApiError("1005", "已提交申请，等待班主任审核");
			}
			join(s, c, mid);
			return idOf(c);
		});

		// 旧版退出班级 (班主任不能退出)
		s.on("exitClass", "已退出班级", r -> {
			JsonObject u = r.user();
			JsonObject c = classOf(s, r.need("classId"));
			String role = role(s, str(c, "id"), str(u, "mid"));
			if (role.isEmpty()) {
				throw new StubServer.ApiError("1002", "你不在该班级中");
			}
			if (role.equals("owner")) {
				throw new StubServer.ApiError("1003", "班主任不能退出班级");
			}
			leave(s, c, str(u, "mid"));
			return idOf(c);
		});
	}

	// ---------------------------------------------------------------- 旧版(wyzc)班级聊天室 (index.php c=...)
	private static void registerChat(final StubServer s) {
		// 我的聊天班级: 用户所在的班级, 在线人数, 未读条数; 调用者记为在线
		s.on("getChatClass", r -> {
			JsonObject u = r.user();
			String mid = str(u, "mid");
			online(s, mid, "1");
			JsonArray list = new JsonArray();
			for (JsonObject c : s.store.table("classes")) {
				if (role(s, str(c, "id"), mid).isEmpty()) {
					continue;
				}
				String read = "0", last = "";
				JsonObject mark = chatRead(s, str(c, "id"), mid);
				if (mark != null) {
					read = str(mark, "lastId");
				}
				int unread = 0;
				for (JsonObject m : chatMsgs(s, str(c, "id"))) {
					last = str(m, "ctm");
					if (Integer.parseInt(str(m, "id")) > Integer.parseInt(read) && !str(m, "userId").equals(mid)) {
						unread++;
					}
				}
				JsonObject o = new JsonObject();
				o.addProperty("id", str(c, "id"));
				o.addProperty("treeid", str(c, "categoryId"));
				o.addProperty("name", str(c, "className"));
				o.addProperty("notice", str(c, "announcement"));
				o.addProperty("img", str(c, "logo"));
				o.addProperty("onlineNum", String.valueOf(onlineIn(s, str(c, "id"))));
				o.addProperty("totalNum", String.valueOf(members(s, str(c, "id")).size()));
				o.addProperty("lastRecvTm", last);
				o.addProperty("noReadNum", String.valueOf(unread));
				list.add(o);
			}
			JsonObject d = new JsonObject();
			d.add("allClassInfo", list);
			return d;
		});

		// 长轮询: lastMsgTmStr 之后用户各班级的新消息 (最多等 1 秒); 空的 lastMsgTmStr 只取当前时间点
		s.on("poll", r -> {
			JsonObject u = r.user();
			String mid = str(u, "mid");
			String since = r.get("lastMsgTmStr");
			JsonObject d = new JsonObject();
			if (since.isEmpty()) {
				String newest = "0";
				for (JsonObject m : s.store.table("class_chat_msgs")) {
					newest = Long.parseLong(str(m, "ctm")) > Long.parseLong(newest) ? str(m, "ctm") : newest;
				}
				d.addProperty("recvMsgList", newest);
				return d;
			}
			long after = Long.parseLong(since), newest = after;
			JsonArray classes = new JsonArray();
			for (long end = System.currentTimeMillis() + 1000; classes.size() == 0 && System.currentTimeMillis() < end;) {
				for (JsonObject c : s.store.table("classes")) {
					JsonArray msgs = new JsonArray();
					for (JsonObject m : chatMsgs(s, str(c, "id"))) {
						if (Long.parseLong(str(m, "ctm")) > after && !role(s, str(c, "id"), mid).isEmpty()) {
							msgs.add(chatJson(s, m));
							newest = Math.max(newest, Long.parseLong(str(m, "ctm")));
						}
					}
					if (msgs.size() > 0) {
						JsonObject o = new JsonObject();
						o.addProperty("classId", str(c, "id"));
						o.add("msgList", msgs);
						classes.add(o);
					}
				}
				if (classes.size() == 0) {
					try {
						s.wait(200); // 放开服务器, 等新消息
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			d.addProperty("recvMsgList", String.valueOf(newest));
			if (classes.size() > 0) {
				d.add("classMsgArr", classes);
			}
			return d;
		});

		// 在线状态: status 0 离线, 1 在线
		s.on("changeStatus", r -> {
			JsonObject u = r.user();
			online(s, str(u, "mid"), r.need("status"));
			JsonObject d = new JsonObject();
			d.addProperty("status", r.get("status"));
			return d;
		});

		// 发消息 (classId, msg, 图片 img[i]): 只有班级成员能发
		s.on("sendMsg", r -> {
			JsonObject u = r.user();
			JsonObject c = classOf(s, r.need("classId"));
			if (role(s, str(c, "id"), str(u, "mid")).isEmpty()) {
				throw new StubServer.ApiError("1003", "你不在该班级中");
			}
			StringBuilder imgs = new StringBuilder();
			for (String k : r.files.keySet()) {
				if (k.startsWith("img[")) {
					// The uploaded image is not kept: each one only gets a new URL on the reserved
					// .example domain, which opens nothing.
					imgs.append(imgs.length() == 0 ? "" : ",").append("http://classes.example/img/chat/" + System.nanoTime() + ".jpg");
				}
			}
			if (r.get("msg").trim().isEmpty() && imgs.length() == 0) {
				throw new StubServer.ApiError("1001", "发送内容不能为空");
			}
			long newest = System.currentTimeMillis() * 1000;
			for (JsonObject m : s.store.table("class_chat_msgs")) {
				newest = Math.max(newest, Long.parseLong(str(m, "ctm")) + 1);
			}
			JsonObject m = new JsonObject();
			m.addProperty("classId", str(c, "id"));
			m.addProperty("userId", str(u, "mid"));
			m.addProperty("msg", r.get("msg"));
			m.addProperty("img", imgs.toString());
			m.addProperty("ctm", String.valueOf(newest));
			s.store.insert("class_chat_msgs", m);
			s.notifyAll();
			return idOf(m);
		});

		// 历史消息: lastMsgTm 之前的最后 num 条, 时间顺序; minTm 为其中最早的; 取最新一页时记为已读
		s.on("getChatLastMsgList", r -> {
			JsonObject u = r.user();
			JsonObject c = classOf(s, r.need("classId"));
			String before = r.get("lastMsgTm");
			int num = r.get("num").isEmpty() ? 10 : Integer.parseInt(r.get("num"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject m : chatMsgs(s, str(c, "id"))) {
				if (before.isEmpty() || Long.parseLong(str(m, "ctm")) < Long.parseLong(before)) {
					rows.add(m);
				}
			}
			rows = rows.subList(Math.max(0, rows.size() - num), rows.size());
			JsonArray list = new JsonArray();
			for (JsonObject m : rows) {
				list.add(chatJson(s, m));
			}
			if (before.isEmpty() && !rows.isEmpty()) {
				JsonObject mark = chatRead(s, str(c, "id"), str(u, "mid"));
				if (mark == null) {
					mark = new JsonObject();
					mark.addProperty("classId", str(c, "id"));
					mark.addProperty("userId", str(u, "mid"));
					s.store.insert("class_chat_reads", mark);
				}
				mark.addProperty("lastId", str(rows.get(rows.size() - 1), "id"));
			}
			JsonObject d = new JsonObject();
			d.add("msgList", list);
			d.addProperty("minTm", rows.isEmpty() ? before : str(rows.get(0), "ctm"));
			return d;
		});
	}

	private static List<JsonObject> chatMsgs(StubServer s, String classId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject m : s.store.table("class_chat_msgs")) {
			if (str(m, "classId").equals(classId)) {
				list.add(m);
			}
		}
		return list;
	}

	private static JsonObject chatRead(StubServer s, String classId, String userId) {
		for (JsonObject m : s.store.table("class_chat_reads")) {
			if (str(m, "classId").equals(classId) && str(m, "userId").equals(userId)) {
				return m;
			}
		}
		return null;
	}

	private static void online(StubServer s, String userId, String status) {
		JsonObject o = s.store.find("class_chat_online", "userId", userId);
		if (o == null) {
			o = new JsonObject();
			o.addProperty("userId", userId);
			s.store.insert("class_chat_online", o);
		}
		o.addProperty("status", status);
	}

	private static int onlineIn(StubServer s, String classId) {
		int n = 0;
		for (JsonObject m : members(s, classId)) {
			JsonObject o = s.store.find("class_chat_online", "userId", str(m, "userId"));
			n += o != null && str(o, "status").equals("1") ? 1 : 0;
		}
		return n;
	}

	/** 一条聊天消息: msgType 3, data{type 0, minfo, msg[]{type text|img, content}} */
	private static JsonObject chatJson(StubServer s, JsonObject m) {
		JsonArray parts = new JsonArray();
		if (!str(m, "msg").isEmpty()) {
			JsonObject t = new JsonObject();
			t.addProperty("type", "text");
			t.addProperty("content", str(m, "msg"));
			parts.add(t);
		}
		for (String url : str(m, "img").split(",")) {
			if (!url.trim().isEmpty()) {
				JsonObject t = new JsonObject();
				t.addProperty("type", "img");
				t.addProperty("content", "<img src=\"" + url.trim() + "\" />");
				parts.add(t);
			}
		}
		JsonObject info = new JsonObject();
		info.addProperty("uname", nick(s, str(m, "userId")));
		info.addProperty("photo", face(s, str(m, "userId")));
		JsonObject data = new JsonObject();
		data.addProperty("type", "0");
		data.add("minfo", info);
		data.add("msg", parts);
		data.addProperty("msgTitle", "");
		data.addProperty("qid", "");
		JsonObject o = new JsonObject();
		o.addProperty("msgType", "3");
		o.addProperty("uid", str(m, "userId"));
		o.addProperty("ctm", str(m, "ctm"));
		o.add("data", data);
		return o;
	}

	private static Object position(StubServer s, StubServer.Request r, boolean set) throws StubServer.ApiError {
		JsonObject u = r.user();
		JsonObject c = classOf(s, r.need("classId"));
		checkManager(s, str(c, "id"), str(u, "mid"));
		String userId = r.need("memberId");
		String pos = r.need("position");
		if (!pos.equals("1") && !pos.equals("2")) {
			throw new StubServer.ApiError("1001", "position 应为 1 或 2");
		}
		JsonObject m = null;
		for (JsonObject x : members(s, str(c, "id"))) {
			if (str(x, "userId").equals(userId)) {
				m = x;
			}
		}
		if (m == null || str(m, "role").equals("owner")) {
			throw new StubServer.ApiError("1002", "该用户不是班级成员");
		}
		m.addProperty("role", set ? (pos.equals("1") ? "admin" : "header") : "member");
		JsonObject d = new JsonObject();
		d.addProperty("role", str(m, "role"));
		return d;
	}

	/** 班级的各字段 (创建或修改), 图片文件存为 logo */
	private static void editClass(StubServer s, JsonObject c, StubServer.Request r, String file, boolean create) throws StubServer.ApiError {
		String name = create ? r.need("className") : r.get("className");
		if (!name.isEmpty()) {
			if (name.length() > 30) {
				throw new StubServer.ApiError("1001", "班级名称不能超过30个字");
			}
			c.addProperty("className", name);
		}
		String cat = create ? r.need("categoryId") : r.get("categoryId");
		if (!cat.isEmpty()) {
			JsonObject dir = s.store.find("directions", "id", cat);
			if (dir == null) {
				throw new StubServer.ApiError("1002", "专业不存在");
			}
			c.addProperty("categoryId", cat);
			c.addProperty("categoryName", str(dir, "name"));
		}
		for (String k : new String[] { "joinStatus", "topicStatus", "about", "announcement", "year" }) {
			if (r.params.containsKey(k) && !(k.endsWith("Status") && r.get(k).isEmpty())) {
				c.addProperty(k, r.get(k));
			}
		}
		if (r.files.containsKey(file)) {
			// The uploaded picture is not kept: the logo becomes a new URL on the reserved
			// .example domain, which opens nothing.
			c.addProperty("logo", "http://classes.example/img/logo/" + System.nanoTime() + ".jpg");
		}
	}

	/** 专业 cat 或其下级专业 */
	private static boolean inCategory(StubServer s, String catId, String want) {
		for (int i = 0; i < 5 && !catId.isEmpty(); i++) {
			if (catId.equals(want)) {
				return true;
			}
			JsonObject dir = s.store.find("directions", "id", catId);
			catId = dir == null ? "" : str(dir, "parentId");
		}
		return false;
	}

	/** 班级列表的一行 (各列表读的字段的并集) */
	/** The logged-in user's mid, or "" for a visitor (mid empty or 0); a wrong token is still 2001. */
	private static String viewer(StubServer.Request r) throws StubServer.ApiError {
		return r.get("mid").isEmpty() || r.get("mid").equals("0") ? "" : str(r.user(), "mid");
	}

	private static JsonObject classRow(StubServer s, JsonObject c, String mid) {
		JsonObject o = new JsonObject();
		o.addProperty("classId", str(c, "id"));
		o.addProperty("className", str(c, "className"));
		o.addProperty("createName", nick(s, str(c, "ownerId")));
		o.addProperty("createUid", str(c, "ownerId"));
		o.addProperty("ownerId", str(c, "ownerId"));
		o.addProperty("logo", str(c, "logo"));
		o.addProperty("defaultLogo", "");
		o.addProperty("memberNum", String.valueOf(members(s, str(c, "id")).size()));
		o.addProperty("categoryId", str(c, "categoryId"));
		o.addProperty("categoryName", str(c, "categoryName"));
		o.addProperty("status", str(c, "status").isEmpty() ? "1" : str(c, "status"));
		o.addProperty("role", role(s, str(c, "id"), mid));
		return o;
	}

	/** 一页 (page 或 p, preNum): 顶层 totalPage, data */
	private static Object classPage(JsonArray all, StubServer.Request r) {
		JsonObject d = listPage(all, r);
		d.add("totalPage", d.remove("totalPages"));
		d.add("data", d.remove("list"));
		return top(d);
	}

	/** users 与 class_users 中的所有人 */
	private static List<JsonObject> people(StubServer s) {
		List<JsonObject> all = new ArrayList<JsonObject>(s.store.table("users"));
		all.addAll(s.store.table("class_users"));
		return all;
	}

	private static JsonObject person(StubServer s, String mid) {
		for (JsonObject p : people(s)) {
			if (str(p, "mid").equals(mid)) {
				return p;
			}
		}
		return new JsonObject();
	}

	static void join(StubServer s, JsonObject c, String userId) {
		JsonObject m = new JsonObject();
		m.addProperty("classId", str(c, "id"));
		m.addProperty("userId", userId);
		m.addProperty("role", "member");
		s.store.insert("class_members", m);
		c.addProperty("memberNum", String.valueOf(members(s, str(c, "id")).size()));
	}

	static void leave(StubServer s, JsonObject c, String userId) {
		for (JsonObject m : members(s, str(c, "id"))) {
			if (str(m, "userId").equals(userId)) {
				remove(s, "class_members", m);
			}
		}
		c.addProperty("memberNum", String.valueOf(members(s, str(c, "id")).size()));
	}

	/**
	 * ClassGambitsTask 在回复的顶层读 totalPages, data, typeList, canSubmitTopic, myClass:
	 * d 的各键应放到回复的顶层 (与 code, msg 并列), 而不是放进 "data" 里.
	 */
	private static Object top(JsonObject d) {
		return new StubServer.TopLevel(d);
	}


	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static JsonObject idOf(JsonObject row) {
		JsonObject d = new JsonObject();
		d.addProperty("id", str(row, "id"));
		return d;
	}

	private static JsonObject classOf(StubServer s, String classId) throws StubServer.ApiError {
		JsonObject c = s.store.find("classes", "id", classId);
		if (c == null) {
			throw new StubServer.ApiError("1002", "班级不存在");
		}
		return c;
	}

	private static JsonObject thread(StubServer s, String threadId) throws StubServer.ApiError {
		JsonObject t = s.store.find("class_threads", "id", threadId);
		if (t == null) {
			throw new StubServer.ApiError("1002", "该话题已被删除");
		}
		return t;
	}

	private static List<JsonObject> members(StubServer s, String classId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject m : s.store.table("class_members")) {
			if (str(m, "classId").equals(classId)) {
				list.add(m);
			}
		}
		return list;
	}

	/** 用户在班级中的身份 owner|admin|header|member, 不在班级为 "" */
	private static String role(StubServer s, String classId, String userId) {
		for (JsonObject m : members(s, classId)) {
			if (str(m, "userId").equals(userId)) {
				return str(m, "role");
			}
		}
		JsonObject c = s.store.find("classes", "id", classId);
		return c != null && str(c, "ownerId").equals(userId) ? "owner" : "";
	}

	private static void checkManager(StubServer s, String classId, String userId) throws StubServer.ApiError {
		String role = role(s, classId, userId);
		if (!role.equals("owner") && !role.equals("admin")) {
			throw new StubServer.ApiError("1003", "没有权限");
		}
	}

	private static void checkOwnerOrManager(StubServer s, JsonObject row, String userId) throws StubServer.ApiError {
		if (!str(row, "userId").equals(userId)) {
			checkManager(s, str(row, "classId"), userId);
		}
	}

	/** topicStatus: 0 班级成员, 1 所有人, 2 本校 (登录用户) */
	private static boolean canSubmit(StubServer s, JsonObject c, String userId) {
		String status = str(c, "topicStatus");
		return status.equals("1") || status.equals("2") || !role(s, str(c, "id"), userId).isEmpty();
	}

	/** 用户昵称: 先看 users, 再看班级区的 class_users (只在班级里出现的人) */
	private static String nick(StubServer s, String userId) {
		JsonObject u = s.store.find("users", "mid", userId);
		if (u == null) {
			u = s.store.find("class_users", "mid", userId);
		}
		return str(u, "nickname");
	}

	private static String face(StubServer s, String userId) {
		JsonObject u = s.store.find("users", "mid", userId);
		if (u == null) {
			u = s.store.find("class_users", "mid", userId);
		}
		return str(u, "userface");
	}

	private static void remove(StubServer s, String table, JsonObject row) {
		s.store.table(table);
		s.store.root.getAsJsonArray(table).remove(row);
	}

	private static int likes(StubServer s, String table, String key, String id, String cmtId) {
		int n = 0;
		for (JsonObject l : s.store.table(table)) {
			if (str(l, key).equals(id) && str(l, "cmtId").equals(cmtId)) {
				n++;
			}
		}
		return n;
	}

	private static boolean liked(StubServer s, String table, String key, String id, String cmtId, String userId) {
		for (JsonObject l : s.store.table(table)) {
			if (str(l, key).equals(id) && str(l, "cmtId").equals(cmtId) && str(l, "userId").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private static void toggleLike(StubServer s, String table, String key, String id, String cmtId, String userId,
			String opType) throws StubServer.ApiError {
		boolean has = liked(s, table, key, id, cmtId, userId);
		if (opType.equals("1")) {
			if (has) {
				throw new StubServer.ApiError("1004", "已经赞过了");
			}
			JsonObject l = new JsonObject();
			l.addProperty(key, id);
			l.addProperty("cmtId", cmtId);
			l.addProperty("userId", userId);
			s.store.insert(table, l);
		} else if (opType.equals("2")) {
			for (JsonObject l : s.store.table(table)) {
				if (str(l, key).equals(id) && str(l, "cmtId").equals(cmtId) && str(l, "userId").equals(userId)) {
					remove(s, table, l);
				}
			}
		} else {
			throw new StubServer.ApiError("1001", "opType 应为 1 或 2");
		}
	}

	private static void sortThreads(List<JsonObject> rows) {
		Collections.sort(rows, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int top = str(b, "isTop").compareTo(str(a, "isTop"));
				return top != 0 ? top : Integer.parseInt(str(b, "id")) - Integer.parseInt(str(a, "id"));
			}
		});
	}

	/** 话题列表的一行 (ClassGambitsTask 读的字段) */
	private static JsonObject threadJson(StubServer s, JsonObject t, String mid) {
		JsonObject o = new JsonObject();
		o.addProperty("id", str(t, "id"));
		o.addProperty("userId", str(t, "userId"));
		o.addProperty("userName", nick(s, str(t, "userId")));
		o.addProperty("userFace", face(s, str(t, "userId")));
		o.addProperty("title", str(t, "title"));
		o.addProperty("isTop", str(t, "isTop").isEmpty() ? "0" : str(t, "isTop"));
		o.addProperty("isLiked", liked(s, "class_thread_likes", "threadId", str(t, "id"), "", mid) ? "1" : "0");
		o.addProperty("likeNum", String.valueOf(likes(s, "class_thread_likes", "threadId", str(t, "id"), "")));
		o.addProperty("createdTime", str(t, "createdTime"));
		o.addProperty("audioUrl", str(t, "audioUrl"));
		o.addProperty("audioDuration", str(t, "audioDuration").isEmpty() ? "0" : str(t, "audioDuration"));
		JsonArray img = new JsonArray();
		for (String url : str(t, "img").split(",")) {
			if (!url.trim().isEmpty()) {
				img.add(url.trim());
			}
		}
		o.add("img", img);
		return o;
	}

	/** 一条回复或评论 */
	private static JsonObject postJson(StubServer s, JsonObject p, String mid) {
		int comments = 0;
		for (JsonObject c : s.store.table("class_thread_posts")) {
			if (str(c, "cmtId").equals(str(p, "id"))) {
				comments++;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", str(p, "id"));
		o.addProperty("threadId", str(p, "threadId"));
		o.addProperty("userId", str(p, "userId"));
		o.addProperty("userName", nick(s, str(p, "userId")));
		o.addProperty("userFace", face(s, str(p, "userId")));
		o.addProperty("content", str(p, "content"));
		o.addProperty("createdTime", str(p, "createdTime"));
		o.addProperty("likeNum", String.valueOf(likes(s, "class_thread_likes", "threadId", str(p, "threadId"), str(p, "id"))));
		o.addProperty("isLiked", liked(s, "class_thread_likes", "threadId", str(p, "threadId"), str(p, "id"), mid) ? "1" : "0");
		o.addProperty("commentNum", String.valueOf(comments));
		return o;
	}

	/** 话题的一页 (p, preNum): {totalPages, data} */
	private static JsonObject pageOf(List<JsonObject> rows, StubServer.Request r, StubServer s, JsonObject u) {
		JsonArray all = new JsonArray();
		for (JsonObject t : rows) {
			all.add(threadJson(s, t, str(u, "mid")));
		}
		JsonObject d = listPage(all, r);
		d.add("data", d.remove("list"));
		return d;
	}

	/** 列表的第 p 页 (每页 preNum 条, 默认 20): {totalPages, list} */
	private static JsonObject listPage(JsonArray all, StubServer.Request r) {
		int pre = r.get("preNum").isEmpty() ? 20 : Integer.parseInt(r.get("preNum"));
		String pp = r.get("p").isEmpty() ? r.get("page") : r.get("p");
		int p = pp.isEmpty() ? 1 : Math.max(1, Integer.parseInt(pp));
		JsonArray data = new JsonArray();
		for (int i = (p - 1) * pre; i < all.size() && i < p * pre; i++) {
			data.add(all.get(i));
		}
		JsonObject d = new JsonObject();
		d.addProperty("totalPages", Math.max(1, (all.size() + pre - 1) / pre));
		d.add("list", data);
		return d;
	}
}
