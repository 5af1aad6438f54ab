/* The replacement server's actions for posters and notifications (part of the stub server). */
package stub;

import static stub.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class PosterActions {

	static void register(final StubServer s) {
		// ---- 海报 ----
		// 海报墙 (GET cid (0 = 全部), page, preNum, [keyword], mid/tokens 可无): 顶层 totalPage + data {posterType[] {id:int, name, icon}, list[]};
		// 新的在前, keyword 在文字或发布者里找, likePoster 按调用者的点赞
		s.on("getPosterListAction", r -> {
			String cid = r.get("cid");
			String keyword = r.get("keyword").trim();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject p : posterAll(s)) {
				if ((cid.isEmpty() || cid.equals("0") || cid.equals(str(p, "cid")))
						&& (keyword.isEmpty() || str(p, "desc").contains(keyword) || posterUserName(s, str(p, "mid")).contains(keyword))) {
					rows.add(p);
				}
			}
			return posterPage(s, r, rows);
		});
		// 我发布的海报 (GET page, preNum, 要登录)
		s.on("getMyPosterListAction", r -> {
			JsonObject u = r.user();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject p : posterAll(s)) {
				if (str(p, "mid").equals(str(u, "mid"))) {
					rows.add(p);
				}
			}
			return posterPage(s, r, rows);
		});
		// 我喜欢的海报 (GET page, preNum, 要登录)
		s.on("getMyLikePosterListAction", r -> {
			JsonObject u = r.user();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject p : posterAll(s)) {
				if (posterLiked(s, str(p, "id"), str(u, "mid"))) {
					rows.add(p);
				}
			}
			return posterPage(s, r, rows);
		});
		// 海报详情 (GET id): 浏览数 +1, data {poster}
		s.on("getPosterInfoAction", r -> {
			JsonObject p = posterGet(s, r.need("id"));
			p.addProperty("pv", String.valueOf(pInt(p, "pv") + 1));
			JsonObject d = new JsonObject();
			d.add("poster", posterBean(s, p, r.get("mid"), r));
			return d;
		});
		// 点赞/取消 (POST id, isLike = 点之前的状态: "1" 取消, 否则点赞); 点赞时通知发布者 (poster/apprisePoster)
		s.on("LikePosterAction", r -> {
			JsonObject u = r.user();
			JsonObject p = posterGet(s, r.need("id"));
			String mid = str(u, "mid");
			JsonObject like = null;
			for (JsonObject l : s.store.table("poster_likes")) {
				if (str(l, "posterId").equals(str(p, "id")) && str(l, "mid").equals(mid)) {
					like = l;
				}
			}
			if ("1".equals(r.get("isLike"))) {
				if (like != null) {
					s.store.root.getAsJsonArray("poster_likes").remove(like);
					p.addProperty("like", String.valueOf(Math.max(0, pInt(p, "like") - 1)));
				}
			} else if (like == null) {
				JsonObject l = new JsonObject();
				l.addProperty("posterId", str(p, "id"));
				l.addProperty("mid", mid);
				s.store.insert("poster_likes", l);
				p.addProperty("like", String.valueOf(pInt(p, "like") + 1));
				posterNotice(s, u, str(p, "mid"), "apprisePoster", str(u, "nickname") + "赞了你的海报", p, "");
			}
			JsonObject d = new JsonObject();
			d.addProperty("like", str(p, "like"));
			return d;
		});
		// 点赞的人 (GET id, page, pageNum): 顶层 totalPage 和 totalPages + data[] {gender, userName, userFace, className}
		s.on("getUsersOfLikePosterAction", r -> {
			List<String> mids = new ArrayList<String>();
			for (JsonObject l : s.store.table("poster_likes")) {
				if (str(l, "posterId").equals(r.need("id"))) {
					mids.add(str(l, "mid"));
				}
			}
			return posterUsers(s, r, mids);
		});
		// 评论点赞的人 (GET appraiseid = "cmt"+评论id, type=Poster)
		s.on("getAppraiseInfoAction", r -> {
			String commentId = r.need("appraiseid").replace("cmt", "");
			List<String> mids = new ArrayList<String>();
			for (JsonObject g : s.store.table("poster_goods")) {
				if (str(g, "type").equals("comment") && str(g, "targetId").equals(commentId)) {
					mids.add(str(g, "mid"));
				}
			}
			return posterUsers(s, r, mids);
		});
		// 发帖前的配置 (GET, 要登录): data {posterType[] {id, name}, posterTemplate[] {id, src, bgColor}}
		s.on("createPosterAction", r -> {
			r.user();
			JsonArray types = new JsonArray();
			for (JsonObject t : s.store.table("poster_types")) {
				JsonObject o = new JsonObject();
				o.addProperty("id", str(t, "id"));
				o.addProperty("name", str(t, "name"));
				types.add(o);
			}
			JsonArray templates = new JsonArray();
			for (JsonObject t : s.store.table("poster_templates")) {
				templates.add(t.deepCopy());
			}
			JsonObject d = new JsonObject();
			d.add("posterType", types);
			d.add("posterTemplate", templates);
			return d;
		});
		// 发帖 (POST multipart mid, tokens, type image|text, cid, desc, picture (文件), bgColorId, bgColor)
		s.on("storePosterAction", r -> {
			JsonObject u = r.user();
			String type = r.need("type");
			String cid = r.need("cid");
			if (s.store.find("poster_types", "id", cid) == null) {
				throw new StubServer.ApiError("1002", "海报分类不存在");
			}
			JsonObject p = new JsonObject();
			p.addProperty("mid", str(u, "mid"));
			p.addProperty("cid", cid);
			p.addProperty("type", type);
			p.addProperty("desc", r.get("desc"));
			p.addProperty("picture", "");
			p.addProperty("picWidth", "0");
			p.addProperty("picHeight", "0");
			p.addProperty("bgColor", "");
			p.addProperty("bgColorId", "");
			if (type.equals("text")) {
				if (r.get("desc").trim().isEmpty()) {
					throw new StubServer.ApiError("1003", "请输入海报内容");
				}
				JsonObject t = s.store.find("poster_templates", "id", r.get("bgColorId"));
				p.addProperty("bgColorId", t == null ? "1" : str(t, "id"));
				p.addProperty("bgColor", t == null ? "#FFFFFF" : str(t, "bgColor"));
			} else {
				byte[] picture = r.files.get("picture");
				if (picture == null || picture.length == 0) {
					throw new StubServer.ApiError("1003", "请选择图片");
				}
				int[] size = posterImageSize(picture);
				p.addProperty("picWidth", String.valueOf(size[0]));
				p.addProperty("picHeight", String.valueOf(size[1]));
			}
			p.addProperty("ctm", String.valueOf(System.currentTimeMillis() / 1000));
			p.addProperty("pv", "0");
			p.addProperty("comment", "0");
			p.addProperty("like", "0");
			s.store.insert("posters", p);
			if (type.equals("image")) {
				p.addProperty("picture", "http://posters.example/upload/poster-" + str(p, "id") + ".jpg");
			}
			JsonObject d = new JsonObject();
			d.addProperty("id", str(p, "id"));
			return d;
		});
		// 海报的评论 (GET postersId, page, pageNum): data {totalPage, total, comment[] {id, com_content, sendName, sendFace, sendUid,
		// replyCnt, good, isGood, cmtStatId, ctm, list[] 点赞人头像}} 新的在前
		s.on("getPosterCommentListAction", r -> {
			JsonObject p = posterGet(s, r.need("postersId"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject c : s.store.table("poster_comments")) {
				if (str(c, "posterId").equals(str(p, "id"))) {
					rows.add(0, c);
				}
			}
			int per = r.get("pageNum").isEmpty() ? 20 : Integer.parseInt(r.get("pageNum"));
			int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * per; i < rows.size() && i < page * per; i++) {
				list.add(posterComment(s, rows.get(i), r.get("mid")));
			}
			JsonObject d = new JsonObject();
			d.addProperty("totalPage", Math.max(1, (rows.size() + per - 1) / per));
			d.addProperty("total", String.valueOf(rows.size()));
			d.add("comment", list);
			return d;
		});
		// 评论海报 (POST postersId, content): 评论数 +1, 通知发布者 (poster/commentPoster); data {comment}
		s.on("commentPosterAction", r -> {
			JsonObject u = r.user();
			JsonObject p = posterGet(s, r.need("postersId"));
			String content = r.need("content").trim();
			JsonObject c = new JsonObject();
			c.addProperty("posterId", str(p, "id"));
			c.addProperty("mid", str(u, "mid"));
			c.addProperty("content", content);
			c.addProperty("ctm", String.valueOf(System.currentTimeMillis() / 1000));
			c.addProperty("good", "0");
			c.addProperty("replyCnt", "0");
			s.store.insert("poster_comments", c);
			p.addProperty("comment", String.valueOf(pInt(p, "comment") + 1));
			posterNotice(s, u, str(p, "mid"), "commentPoster", str(u, "nickname") + "评论了你的海报", p, str(c, "id"));
			JsonObject d = new JsonObject();
			d.add("comment", posterComment(s, c, str(u, "mid")));
			return d;
		});
		// 评论的回复 (GET cmtId, cmtStatId, page, pageNum): data {totalPage:int, total, comment {...}, reply[] 新的在前}
		s.on("getReplyByCmtIdAction", r -> {
			JsonObject c = s.store.find("poster_comments", "id", r.need("cmtId"));
			if (c == null) {
				throw new StubServer.ApiError("1001", "评论不存在");
			}
			String mid = r.get("mid");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject x : s.store.table("poster_replies")) {
				if (str(x, "commentId").equals(str(c, "id"))) {
					rows.add(0, x);
				}
			}
			int per = r.get("pageNum").isEmpty() ? 20 : Integer.parseInt(r.get("pageNum"));
			int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
			JsonArray replies = new JsonArray();
			for (int i = (page - 1) * per; i < rows.size() && i < page * per; i++) {
				JsonObject x = rows.get(i);
				JsonObject o = new JsonObject();
				o.addProperty("id", str(x, "id"));
				o.addProperty("cmtId", str(c, "id"));
				o.addProperty("cmtStatId", str(c, "posterId"));
				o.addProperty("ctm", str(x, "ctm"));
				o.addProperty("reply", str(x, "content"));
				o.addProperty("replyName", posterUserName(s, str(x, "mid")));
				o.addProperty("replyUid", str(x, "mid"));
				o.addProperty("userFace", posterUserFace(s, str(x, "mid")));
				o.addProperty("beReplyName", str(x, "beReplyMid").isEmpty() ? "" : posterUserName(s, str(x, "beReplyMid")));
				o.addProperty("good", str(x, "good"));
				o.addProperty("isGood", posterGood(s, "reply", str(x, "id"), mid) ? "1" : "0");
				replies.add(o);
			}
			JsonObject cm = new JsonObject();
			cm.addProperty("comment", str(c, "content"));
			cm.addProperty("sendName", posterUserName(s, str(c, "mid")));
			cm.addProperty("userFace", posterUserFace(s, str(c, "mid")));
			cm.addProperty("replyCnt", str(c, "replyCnt"));
			cm.addProperty("ctm", str(c, "ctm"));
			cm.addProperty("good", str(c, "good"));
			cm.addProperty("isGood", posterGood(s, "comment", str(c, "id"), mid) ? "1" : "0");
			JsonArray goods = new JsonArray();
			for (JsonObject g : s.store.table("poster_goods")) {
				if (str(g, "type").equals("comment") && str(g, "targetId").equals(str(c, "id"))) {
					JsonObject o = new JsonObject();
					o.addProperty("userFace", posterUserFace(s, str(g, "mid")));
					goods.add(o);
				}
			}
			cm.add("goodList", goods);
			JsonObject d = new JsonObject();
			d.addProperty("totalPage", Math.max(1, (rows.size() + per - 1) / per));
			d.addProperty("total", String.valueOf(rows.size()));
			d.add("comment", cm);
			d.add("reply", replies);
			return d;
		});
		// 回复评论 (POST id = 海报 id, type, content, cmtStatId, cmtId, replyId ("" = 回复评论本身)): 回复数 +1,
		// 通知被回复的人 (poster/replyPoster 或 replyPosterComment, data.replyId = 评论 id); data {comment {id}}
		s.on("replyCommentAction", r -> {
			JsonObject u = r.user();
			JsonObject c = s.store.find("poster_comments", "id", r.need("cmtId"));
			if (c == null) {
				throw new StubServer.ApiError("1001", "评论不存在");
			}
			String content = r.need("content").trim();
			JsonObject to = r.get("replyId").isEmpty() ? null : s.store.find("poster_replies", "id", r.get("replyId"));
			JsonObject x = new JsonObject();
			x.addProperty("commentId", str(c, "id"));
			x.addProperty("posterId", str(c, "posterId"));
			x.addProperty("mid", str(u, "mid"));
			x.addProperty("content", content);
			x.addProperty("beReplyMid", to == null ? "" : str(to, "mid"));
			x.addProperty("ctm", String.valueOf(System.currentTimeMillis() / 1000));
			x.addProperty("good", "0");
			s.store.insert("poster_replies", x);
			c.addProperty("replyCnt", String.valueOf(pInt(c, "replyCnt") + 1));
			JsonObject p = s.store.find("posters", "id", str(c, "posterId"));
			posterNotice(s, u, to == null ? str(c, "mid") : str(to, "mid"), to == null ? "replyPoster" : "replyPosterComment",
					str(u, "nickname") + "回复了你的评论", p, str(c, "id"));
			JsonObject id = new JsonObject();
			id.addProperty("id", str(x, "id"));
			JsonObject d = new JsonObject();
			d.add("comment", id);
			return d;
		});
		// 评论/回复点赞 (POST type comment|reply, appraiseid): 每人一次, good +1
		s.on("appraiseAction", r -> {
			JsonObject u = r.user();
			String type = r.need("type");
			String id = r.need("appraiseid");
			JsonObject target = s.store.find(type.equals("reply") ? "poster_replies" : "poster_comments", "id", id);
			if (target == null) {
				throw new StubServer.ApiError("1001", "内容不存在");
			}
			if (posterGood(s, type, id, str(u, "mid"))) {
				throw new StubServer.ApiError("1002", "已经赞过了");
			}
			JsonObject g = new JsonObject();
			g.addProperty("type", type);
			g.addProperty("targetId", id);
			g.addProperty("mid", str(u, "mid"));
			s.store.insert("poster_goods", g);
			target.addProperty("good", String.valueOf(pInt(target, "good") + 1));
			JsonObject d = new JsonObject();
			d.addProperty("good", str(target, "good"));
			return d;
		});

		// ---- 通知 ----
		// 通知列表 (GET page, preNum, platform, 要登录): 顶层 totalPages (int) + data[] NoticeBean, 新的在前;
		// 设置里关掉的类别 (course, noticeclass, poster, sign, chat) 不列出
		s.on("getNotificationListAction", r -> {
			JsonObject u = r.user();
			JsonObject set = noticeSettings(s, str(u, "mid"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject n : s.store.table("notifications")) {
				if (str(n, "mid").equals(str(u, "mid")) && !"0".equals(str(set, str(n, "type")))) {
					rows.add(n);
				}
			}
			Collections.sort(rows, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					int c = Long.compare(pLong(b, "ctime"), pLong(a, "ctime"));
					return c != 0 ? c : Integer.compare(pInt(b, "id"), pInt(a, "id"));
				}
			});
			int per = r.get("preNum").isEmpty() ? 20 : Integer.parseInt(r.get("preNum"));
			int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * per; i < rows.size() && i < page * per; i++) {
				JsonObject n = rows.get(i);
				JsonObject o = new JsonObject();
				o.addProperty("noticeId", str(n, "id"));
				for (String k : new String[] { "type", "method", "title", "userName", "userface", "ctime" }) {
					o.addProperty(k, str(n, k));
				}
				o.addProperty("isReaded", pInt(n, "isReaded"));
				JsonObject data = n.has("data") && n.get("data").isJsonObject() ? n.getAsJsonObject("data").deepCopy() : new JsonObject();
				if (!data.has("image")) {
					data.addProperty("image", "");
				}
				o.add("data", data);
				list.add(o);
			}
			JsonObject top = new JsonObject();
			top.addProperty("totalPages", Math.max(1, (rows.size() + per - 1) / per));
			top.add("data", list);
			return new StubServer.TopLevel(top);
		});
		// 标为已读 (POST noticeId 或 isAll=1, 要登录)
		s.on("reportNoticeficationStatusAction", r -> {
			JsonObject u = r.user();
			boolean all = "1".equals(r.get("isAll"));
			String id = all ? "" : r.need("noticeId");
			for (JsonObject n : s.store.table("notifications")) {
				if (str(n, "mid").equals(str(u, "mid")) && (all || str(n, "id").equals(id))) {
					n.addProperty("isReaded", 1);
				}
			}
			return null;
		});
		// 删除一条通知 (POST noticeId, 要登录; 只能删自己的)
		s.on("deleteNotificationAction", r -> {
			JsonObject u = r.user();
			JsonObject n = s.store.find("notifications", "id", r.need("noticeId"));
			if (n == null || !str(n, "mid").equals(str(u, "mid"))) {
				throw new StubServer.ApiError("1002", "通知不存在");
			}
			s.store.root.getAsJsonArray("notifications").remove(n);
			return null;
		});
		// 通知设置 (GET platform, 要登录): data {course, noticeclass, poster, sign, chat, night} "1"/"0"
		s.on("getNotificationSetAction", r -> {
			JsonObject set = noticeSettings(s, str(r.user(), "mid"));
			JsonObject d = new JsonObject();
			for (String k : NOTICE_KINDS) {
				d.addProperty(k, str(set, k));
			}
			return d;
		});
		// 保存通知设置 (POST setting = JSON, 要登录)
		s.on("setNotificationAction", r -> {
			JsonObject u = r.user();
			JsonObject given;
			try {
				given = com.google.gson.JsonParser.parseString(r.need("setting")).getAsJsonObject();
			} catch (RuntimeException e) {
				throw new StubServer.ApiError("1002", "设置格式不对");
			}
			JsonObject set = noticeSettings(s, str(u, "mid"));
			for (String k : NOTICE_KINDS) {
				if (given.has(k)) {
					set.addProperty(k, "1".equals(str(given, k)) ? "1" : "0");
				}
			}
			return null;
		});
		// 可发通知的班级树 (GET, 要登录): data[] {name, categoryId, group[] {classId, className}}; 1002 = 不是老师
		s.on("getPushCategoryTreeAction", r -> {
			JsonObject u = r.user();
			if (!"1".equals(str(u, "isTeacher"))) {
				throw new StubServer.ApiError("1002", "没有发送通知的权限");
			}
			JsonArray tree = new JsonArray();
			for (JsonObject c : noticeClasses(s, str(u, "mid"))) {
				JsonObject cat = null;
				for (com.google.gson.JsonElement e : tree) {
					if (str(e.getAsJsonObject(), "categoryId").equals(str(c, "categoryId"))) {
						cat = e.getAsJsonObject();
					}
				}
				if (cat == null) {
					cat = new JsonObject();
					cat.addProperty("name", str(c, "categoryName"));
					cat.addProperty("categoryId", str(c, "categoryId"));
					cat.add("group", new JsonArray());
					tree.add(cat);
				}
				JsonObject g = new JsonObject();
				g.addProperty("classId", str(c, "id"));
				g.addProperty("className", str(c, "className"));
				cat.getAsJsonArray("group").add(g);
			}
			return tree;
		});
		// 发通知 (POST mid, tokens, title, content, class_id[i]): 记下通知和收件人数, 每个班的成员 (发送者除外) 收到一条
		// noticeclass/pushMsg 通知; data {id}
		s.on("sendPushMsgAction", r -> {
			JsonObject u = r.user();
			if (!"1".equals(str(u, "isTeacher"))) {
				throw new StubServer.ApiError("1002", "没有发送通知的权限");
			}
			String title = r.need("title").trim();
			String content = r.need("content").trim();
			List<JsonObject> allowed = noticeClasses(s, str(u, "mid"));
			JsonArray classIds = new JsonArray();
			for (int i = 0; r.params.containsKey("class_id[" + i + "]"); i++) {
				boolean ok = false;
				for (JsonObject c : allowed) {
					ok |= str(c, "id").equals(r.get("class_id[" + i + "]"));
				}
				if (!ok) {
					throw new StubServer.ApiError("1003", "不能给这个班级发通知");
				}
				classIds.add(r.get("class_id[" + i + "]"));
			}
			if (classIds.size() == 0) {
				throw new StubServer.ApiError("1001", "请选择接收班级");
			}
			String now = String.valueOf(System.currentTimeMillis() / 1000);
			List<String> students = new ArrayList<String>();
			List<String> teachers = new ArrayList<String>();
			for (com.google.gson.JsonElement cid : classIds) {
				JsonObject c = s.store.find("classes", "id", cid.getAsString());
				for (JsonObject m : s.store.table("class_members")) {
					String mid = str(m, "userId");
					if (!str(m, "classId").equals(str(c, "id")) || mid.equals(str(u, "mid")) || students.contains(mid)
							|| teachers.contains(mid)) {
						continue;
					}
					JsonObject mu = s.store.find("users", "mid", mid);
					(("1".equals(str(mu, "isTeacher")) || "owner".equals(str(m, "role"))) ? teachers : students).add(mid);
					JsonObject data = new JsonObject();
					data.addProperty("className", str(c, "className"));
					data.addProperty("classId", str(c, "id"));
					data.addProperty("image", "");
					s.store.notice(mid, "noticeclass", "pushMsg", title + "：" + content, u, Long.parseLong(now), data);
				}
			}
			JsonObject m = new JsonObject();
			m.addProperty("mid", str(u, "mid"));
			m.addProperty("title", title);
			m.addProperty("content", content);
			m.addProperty("ctime", now);
			m.add("classIds", classIds);
			m.addProperty("studentNum", String.valueOf(students.size()));
			m.addProperty("teacherNum", String.valueOf(teachers.size()));
			s.store.insert("push_msgs", m);
			JsonObject d = new JsonObject();
			d.addProperty("id", str(m, "id"));
			return d;
		});
		// 我发的通知 (GET preNum, page, 要登录): 顶层 totalPage, isAllowPush ("0" 学生) + data[] {title, content, ctime, status,
		// classNum, studentNum, teacherNum, type, rangeType "0", receiveRange[] {categoryName, className}} 新的在前
		s.on("getPushMsgListAction", r -> {
			JsonObject u = r.user();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject m : s.store.table("push_msgs")) {
				if (str(m, "mid").equals(str(u, "mid"))) {
					rows.add(0, m);
				}
			}
			Collections.sort(rows, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return Long.compare(pLong(b, "ctime"), pLong(a, "ctime"));
				}
			});
			int per = r.get("preNum").isEmpty() ? 15 : Integer.parseInt(r.get("preNum"));
			int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * per; i < rows.size() && i < page * per; i++) {
				JsonObject m = rows.get(i);
				JsonObject o = new JsonObject();
				for (String k : new String[] { "title", "content", "ctime", "studentNum", "teacherNum" }) {
					o.addProperty(k, str(m, k));
				}
				o.addProperty("status", "已发送");
				o.addProperty("type", "class");
				o.addProperty("rangeType", "0");
				JsonArray range = new JsonArray();
				for (com.google.gson.JsonElement cid : m.getAsJsonArray("classIds")) {
					JsonObject c = s.store.find("classes", "id", cid.getAsString());
					JsonObject x = new JsonObject();
					x.addProperty("categoryName", str(c, "categoryName"));
					x.addProperty("className", str(c, "className"));
					range.add(x);
				}
				o.addProperty("classNum", String.valueOf(range.size()));
				o.add("receiveRange", range);
				list.add(o);
			}
			JsonObject top = new JsonObject();
			top.addProperty("totalPage", Math.max(1, (rows.size() + per - 1) / per));
			top.addProperty("isAllowPush", "1".equals(str(u, "isTeacher")) ? "1" : "0");
			top.add("data", list);
			return new StubServer.TopLevel(top);
		});
	}

	private static final String[] NOTICE_KINDS = { "course", "noticeclass", "poster", "sign", "chat", "night" };

	/** mid 的通知设置 (notification_settings; 没有时建一行: 各类 "1", 夜间 "0") */
	private static JsonObject noticeSettings(StubServer s, String mid) {
		JsonObject set = s.store.find("notification_settings", "mid", mid);
		if (set == null) {
			set = new JsonObject();
			set.addProperty("mid", mid);
			for (String k : NOTICE_KINDS) {
				set.addProperty(k, k.equals("night") ? "0" : "1");
			}
			s.store.insert("notification_settings", set);
		}
		return set;
	}

	/** mid 能发通知的班级: 自己是 owner 的班 */
	private static List<JsonObject> noticeClasses(StubServer s, String mid) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : s.store.table("classes")) {
			if (str(c, "ownerId").equals(mid)) {
				rows.add(c);
			}
		}
		return rows;
	}

	private static long pLong(JsonObject o, String k) {
		try {
			return Long.parseLong(str(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}



	private static int pInt(JsonObject o, String k) {
		try {
			return Integer.parseInt(str(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 全部海报, 新的在前 */
	private static List<JsonObject> posterAll(StubServer s) {
		List<JsonObject> rows = new ArrayList<JsonObject>(s.store.table("posters"));
		Collections.sort(rows, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int c = Long.compare(Long.parseLong(str(b, "ctm")), Long.parseLong(str(a, "ctm")));
				return c != 0 ? c : Integer.compare(pInt(b, "id"), pInt(a, "id"));
			}
		});
		return rows;
	}

	private static JsonObject posterGet(StubServer s, String id) throws StubServer.ApiError {
		JsonObject p = s.store.find("posters", "id", id);
		if (p == null) {
			throw new StubServer.ApiError("1001", "海报不存在");
		}
		return p;
	}

	private static boolean posterLiked(StubServer s, String posterId, String mid) {
		for (JsonObject l : s.store.table("poster_likes")) {
			if (str(l, "posterId").equals(posterId) && str(l, "mid").equals(mid)) {
				return true;
			}
		}
		return false;
	}

	private static boolean posterGood(StubServer s, String type, String id, String mid) {
		for (JsonObject g : s.store.table("poster_goods")) {
			if (str(g, "type").equals(type) && str(g, "targetId").equals(id) && str(g, "mid").equals(mid)) {
				return true;
			}
		}
		return false;
	}

	private static String posterUserName(StubServer s, String mid) {
		return str(s.store.find("users", "mid", mid), "nickname");
	}

	private static String posterUserFace(StubServer s, String mid) {
		return str(s.store.find("users", "mid", mid), "userface");
	}

	/** 调用者: mid 和 oauth_token 对得上才算, 否则当作未登录 */
	private static String posterViewer(StubServer s, StubServer.Request r) {
		JsonObject u = s.store.find("users", "mid", r.get("mid"));
		return u != null && str(u, "oauth_token").equals(r.get("oauth_token")) ? str(u, "mid") : "";
	}

	/** PostersBean 的字段 */
	private static JsonObject posterBean(StubServer s, JsonObject p, String mid, StubServer.Request r) {
		String viewer = posterViewer(s, r);
		JsonObject o = new JsonObject();
		for (String k : new String[] { "id", "ctm", "pv", "comment", "like", "type", "desc", "picture", "picWidth", "picHeight",
				"bgColor", "bgColorId" }) {
			o.addProperty(k, str(p, k));
		}
		o.addProperty("userName", posterUserName(s, str(p, "mid")));
		o.addProperty("userFace", posterUserFace(s, str(p, "mid")));
		o.addProperty("likePoster", !viewer.isEmpty() && posterLiked(s, str(p, "id"), viewer) ? "1" : "0");
		return o;
	}

	/** 一页海报: 顶层 totalPage, data {posterType[], list[]} */
	private static Object posterPage(StubServer s, StubServer.Request r, List<JsonObject> rows) {
		int per = r.get("preNum").isEmpty() ? 20 : Integer.parseInt(r.get("preNum"));
		int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * per; i < rows.size() && i < page * per; i++) {
			list.add(posterBean(s, rows.get(i), "", r));
		}
		JsonArray types = new JsonArray();
		for (JsonObject t : s.store.table("poster_types")) {
			JsonObject o = new JsonObject();
			o.addProperty("id", pInt(t, "id"));
			o.addProperty("name", str(t, "name"));
			o.addProperty("icon", str(t, "icon"));
			types.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("posterType", types);
		data.add("list", list);
		JsonObject top = new JsonObject();
		top.addProperty("totalPage", Math.max(1, (rows.size() + per - 1) / per));
		top.add("data", data);
		return new StubServer.TopLevel(top);
	}

	/** 一页用户: 顶层 totalPage 和 totalPages + data[] {gender, userName, userFace, className} */
	private static Object posterUsers(StubServer s, StubServer.Request r, List<String> mids) {
		int per = r.get("pageNum").isEmpty() ? 20 : Integer.parseInt(r.get("pageNum"));
		int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * per; i < mids.size() && i < page * per; i++) {
			JsonObject u = s.store.find("users", "mid", mids.get(i));
			JsonObject o = new JsonObject();
			o.addProperty("gender", str(u, "sex").isEmpty() ? "male" : str(u, "sex"));
			o.addProperty("userName", str(u, "nickname"));
			o.addProperty("userFace", str(u, "userface"));
			o.addProperty("className", str(u, "className"));
			list.add(o);
		}
		JsonObject top = new JsonObject();
		int total = Math.max(1, (mids.size() + per - 1) / per);
		top.addProperty("totalPage", total);
		top.addProperty("totalPages", total);
		top.add("data", list);
		return new StubServer.TopLevel(top);
	}

	/** PostersComment 的字段 */
	private static JsonObject posterComment(StubServer s, JsonObject c, String mid) {
		JsonObject o = new JsonObject();
		o.addProperty("id", str(c, "id"));
		o.addProperty("com_content", str(c, "content"));
		o.addProperty("sendName", posterUserName(s, str(c, "mid")));
		o.addProperty("sendFace", posterUserFace(s, str(c, "mid")));
		o.addProperty("sendUid", str(c, "mid"));
		o.addProperty("replyCnt", str(c, "replyCnt"));
		o.addProperty("good", str(c, "good"));
		o.addProperty("isGood", posterGood(s, "comment", str(c, "id"), mid) ? "1" : "0");
		o.addProperty("cmtStatId", str(c, "posterId"));
		o.addProperty("ctm", str(c, "ctm"));
		JsonArray faces = new JsonArray();
		for (JsonObject g : s.store.table("poster_goods")) {
			if (str(g, "type").equals("comment") && str(g, "targetId").equals(str(c, "id")) && faces.size() < 5) {
				faces.add(posterUserFace(s, str(g, "mid")));
			}
		}
		o.add("list", faces);
		return o;
	}

	/** 图片的宽高 (读不出时为 0) */
	private static int[] posterImageSize(byte[] bytes) {
		try {
			java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
			if (img != null) {
				return new int[] { img.getWidth(), img.getHeight() };
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new int[] { 0, 0 };
	}

	/** 给海报的人一条通知 (notifications, type poster); 自己对自己的不发 */
	private static void posterNotice(StubServer s, JsonObject from, String mid, String method, String title, JsonObject poster,
			String commentId) {
		if (mid.isEmpty() || mid.equals(str(from, "mid"))) {
			return;
		}
		JsonObject data = new JsonObject();
		data.addProperty("posterId", str(poster, "id"));
		data.addProperty("posterTitle", str(poster, "desc"));
		data.addProperty("replyId", commentId);
		data.addProperty("cmtStatId", str(poster, "id"));
		data.addProperty("image", str(poster, "picture"));
		s.store.notice(mid, "poster", method, title, from, System.currentTimeMillis() / 1000, data);
	}
}
