/* The replacement server's actions for posters and notifications (part of the stub server). */
package stub;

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
				if ((cid.isEmpty() || cid.equals("0") || cid.equals(pStr(p, "cid")))
						&& (keyword.isEmpty() || pStr(p, "desc").contains(keyword) || posterUserName(s, pStr(p, "mid")).contains(keyword))) {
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
				if (pStr(p, "mid").equals(pStr(u, "mid"))) {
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
				if (posterLiked(s, pStr(p, "id"), pStr(u, "mid"))) {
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
			String mid = pStr(u, "mid");
			JsonObject like = null;
			for (JsonObject l : s.store.table("poster_likes")) {
				if (pStr(l, "posterId").equals(pStr(p, "id")) && pStr(l, "mid").equals(mid)) {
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
				l.addProperty("posterId", pStr(p, "id"));
				l.addProperty("mid", mid);
				s.store.insert("poster_likes", l);
				p.addProperty("like", String.valueOf(pInt(p, "like") + 1));
				posterNotice(s, u, pStr(p, "mid"), "apprisePoster", pStr(u, "nickname") + "赞了你的海报", p, "");
			}
			JsonObject d = new JsonObject();
			d.addProperty("like", pStr(p, "like"));
			return d;
		});
		// 点赞的人 (GET id, page, pageNum): 顶层 totalPage 和 totalPages + data[] {gender, userName, userFace, className}
		s.on("getUsersOfLikePosterAction", r -> {
			List<String> mids = new ArrayList<String>();
			for (JsonObject l : s.store.table("poster_likes")) {
				if (pStr(l, "posterId").equals(r.need("id"))) {
					mids.add(pStr(l, "mid"));
				}
			}
			return posterUsers(s, r, mids);
		});
		// 评论点赞的人 (GET appraiseid = "cmt"+评论id, type=Poster)
		s.on("getAppraiseInfoAction", r -> {
			String commentId = r.need("appraiseid").replace("cmt", "");
			List<String> mids = new ArrayList<String>();
			for (JsonObject g : s.store.table("poster_goods")) {
				if (pStr(g, "type").equals("comment") && pStr(g, "targetId").equals(commentId)) {
					mids.add(pStr(g, "mid"));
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
				o.addProperty("id", pStr(t, "id"));
				o.addProperty("name", pStr(t, "name"));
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
			p.addProperty("mid", pStr(u, "mid"));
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
				p.addProperty("bgColorId", t == null ? "1" : pStr(t, "id"));
				p.addProperty("bgColor", t == null ? "#FFFFFF" : pStr(t, "bgColor"));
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
				p.addProperty("picture", "http://posters.example/upload/poster-" + pStr(p, "id") + ".jpg");
			}
			JsonObject d = new JsonObject();
			d.addProperty("id", pStr(p, "id"));
			return d;
		});
		// 海报的评论 (GET postersId, page, pageNum): data {totalPage, total, comment[] {id, com_content, sendName, sendFace, sendUid,
		// replyCnt, good, isGood, cmtStatId, ctm, list[] 点赞人头像}} 新的在前
		s.on("getPosterCommentListAction", r -> {
			JsonObject p = posterGet(s, r.need("postersId"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject c : s.store.table("poster_comments")) {
				if (pStr(c, "posterId").equals(pStr(p, "id"))) {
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
			c.addProperty("posterId", pStr(p, "id"));
			c.addProperty("mid", pStr(u, "mid"));
			c.addProperty("content", content);
			c.addProperty("ctm", String.valueOf(System.currentTimeMillis() / 1000));
			c.addProperty("good", "0");
			c.addProperty("replyCnt", "0");
			s.store.insert("poster_comments", c);
			p.addProperty("comment", String.valueOf(pInt(p, "comment") + 1));
			posterNotice(s, u, pStr(p, "mid"), "commentPoster", pStr(u, "nickname") + "评论了你的海报", p, pStr(c, "id"));
			JsonObject d = new JsonObject();
			d.add("comment", posterComment(s, c, pStr(u, "mid")));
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
				if (pStr(x, "commentId").equals(pStr(c, "id"))) {
					rows.add(0, x);
				}
			}
			int per = r.get("pageNum").isEmpty() ? 20 : Integer.parseInt(r.get("pageNum"));
			int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
			JsonArray replies = new JsonArray();
			for (int i = (page - 1) * per; i < rows.size() && i < page * per; i++) {
				JsonObject x = rows.get(i);
				JsonObject o = new JsonObject();
				o.addProperty("id", pStr(x, "id"));
				o.addProperty("cmtId", pStr(c, "id"));
				o.addProperty("cmtStatId", pStr(c, "posterId"));
				o.addProperty("ctm", pStr(x, "ctm"));
				o.addProperty("reply", pStr(x, "content"));
				o.addProperty("replyName", posterUserName(s, pStr(x, "mid")));
				o.addProperty("replyUid", pStr(x, "mid"));
				o.addProperty("userFace", posterUserFace(s, pStr(x, "mid")));
				o.addProperty("beReplyName", pStr(x, "beReplyMid").isEmpty() ? "" : posterUserName(s, pStr(x, "beReplyMid")));
				o.addProperty("good", pStr(x, "good"));
				o.addProperty("isGood", posterGood(s, "reply", pStr(x, "id"), mid) ? "1" : "0");
				replies.add(o);
			}
			JsonObject cm = new JsonObject();
			cm.addProperty("comment", pStr(c, "content"));
			cm.addProperty("sendName", posterUserName(s, pStr(c, "mid")));
			cm.addProperty("userFace", posterUserFace(s, pStr(c, "mid")));
			cm.addProperty("replyCnt", pStr(c, "replyCnt"));
			cm.addProperty("ctm", pStr(c, "ctm"));
			cm.addProperty("good", pStr(c, "good"));
			cm.addProperty("isGood", posterGood(s, "comment", pStr(c, "id"), mid) ? "1" : "0");
			JsonArray goods = new JsonArray();
			for (JsonObject g : s.store.table("poster_goods")) {
				if (pStr(g, "type").equals("comment") && pStr(g, "targetId").equals(pStr(c, "id"))) {
					JsonObject o = new JsonObject();
					o.addProperty("userFace", posterUserFace(s, pStr(g, "mid")));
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
			x.addProperty("commentId", pStr(c, "id"));
			x.addProperty("posterId", pStr(c, "posterId"));
			x.addProperty("mid", pStr(u, "mid"));
			x.addProperty("content", content);
			x.addProperty("beReplyMid", to == null ? "" : pStr(to, "mid"));
			x.addProperty("ctm", String.valueOf(System.currentTimeMillis() / 1000));
			x.addProperty("good", "0");
			s.store.insert("poster_replies", x);
			c.addProperty("replyCnt", String.valueOf(pInt(c, "replyCnt") + 1));
			JsonObject p = s.store.find("posters", "id", pStr(c, "posterId"));
			posterNotice(s, u, to == null ? pStr(c, "mid") : pStr(to, "mid"), to == null ? "replyPoster" : "replyPosterComment",
					pStr(u, "nickname") + "回复了你的评论", p, pStr(c, "id"));
			JsonObject id = new JsonObject();
			id.addProperty("id", pStr(x, "id"));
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
			if (posterGood(s, type, id, pStr(u, "mid"))) {
				throw new StubServer.ApiError("1002", "已经赞过了");
			}
			JsonObject g = new JsonObject();
			g.addProperty("type", type);
			g.addProperty("targetId", id);
			g.addProperty("mid", pStr(u, "mid"));
			s.store.insert("poster_goods", g);
			target.addProperty("good", String.valueOf(pInt(target, "good") + 1));
			JsonObject d = new JsonObject();
			d.addProperty("good", pStr(target, "good"));
			return d;
		});
	}

	private static String pStr(JsonObject o, String k) {
		return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	private static int pInt(JsonObject o, String k) {
		try {
			return Integer.parseInt(pStr(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 全部海报, 新的在前 */
	private static List<JsonObject> posterAll(StubServer s) {
		List<JsonObject> rows = new ArrayList<JsonObject>(s.store.table("posters"));
		Collections.sort(rows, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				int c = Long.compare(Long.parseLong(pStr(b, "ctm")), Long.parseLong(pStr(a, "ctm")));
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
			if (pStr(l, "posterId").equals(posterId) && pStr(l, "mid").equals(mid)) {
				return true;
			}
		}
		return false;
	}

	private static boolean posterGood(StubServer s, String type, String id, String mid) {
		for (JsonObject g : s.store.table("poster_goods")) {
			if (pStr(g, "type").equals(type) && pStr(g, "targetId").equals(id) && pStr(g, "mid").equals(mid)) {
				return true;
			}
		}
		return false;
	}

	private static String posterUserName(StubServer s, String mid) {
		return pStr(s.store.find("users", "mid", mid), "nickname");
	}

	private static String posterUserFace(StubServer s, String mid) {
		return pStr(s.store.find("users", "mid", mid), "userface");
	}

	/** 调用者: mid 和 oauth_token 对得上才算, 否则当作未登录 */
	private static String posterViewer(StubServer s, StubServer.Request r) {
		JsonObject u = s.store.find("users", "mid", r.get("mid"));
		return u != null && pStr(u, "oauth_token").equals(r.get("oauth_token")) ? pStr(u, "mid") : "";
	}

	/** PostersBean 的字段 */
	private static JsonObject posterBean(StubServer s, JsonObject p, String mid, StubServer.Request r) {
		String viewer = posterViewer(s, r);
		JsonObject o = new JsonObject();
		for (String k : new String[] { "id", "ctm", "pv", "comment", "like", "type", "desc", "picture", "picWidth", "picHeight",
				"bgColor", "bgColorId" }) {
			o.addProperty(k, pStr(p, k));
		}
		o.addProperty("userName", posterUserName(s, pStr(p, "mid")));
		o.addProperty("userFace", posterUserFace(s, pStr(p, "mid")));
		o.addProperty("likePoster", !viewer.isEmpty() && posterLiked(s, pStr(p, "id"), viewer) ? "1" : "0");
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
			o.addProperty("name", pStr(t, "name"));
			o.addProperty("icon", pStr(t, "icon"));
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
			o.addProperty("gender", pStr(u, "sex").isEmpty() ? "male" : pStr(u, "sex"));
			o.addProperty("userName", pStr(u, "nickname"));
			o.addProperty("userFace", pStr(u, "userface"));
			o.addProperty("className", pStr(u, "className"));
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
		o.addProperty("id", pStr(c, "id"));
		o.addProperty("com_content", pStr(c, "content"));
		o.addProperty("sendName", posterUserName(s, pStr(c, "mid")));
		o.addProperty("sendFace", posterUserFace(s, pStr(c, "mid")));
		o.addProperty("sendUid", pStr(c, "mid"));
		o.addProperty("replyCnt", pStr(c, "replyCnt"));
		o.addProperty("good", pStr(c, "good"));
		o.addProperty("isGood", posterGood(s, "comment", pStr(c, "id"), mid) ? "1" : "0");
		o.addProperty("cmtStatId", pStr(c, "posterId"));
		o.addProperty("ctm", pStr(c, "ctm"));
		JsonArray faces = new JsonArray();
		for (JsonObject g : s.store.table("poster_goods")) {
			if (pStr(g, "type").equals("comment") && pStr(g, "targetId").equals(pStr(c, "id")) && faces.size() < 5) {
				faces.add(posterUserFace(s, pStr(g, "mid")));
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
		if (mid.isEmpty() || mid.equals(pStr(from, "mid"))) {
			return;
		}
		JsonObject data = new JsonObject();
		data.addProperty("posterId", pStr(poster, "id"));
		data.addProperty("posterTitle", pStr(poster, "desc"));
		data.addProperty("replyId", commentId);
		data.addProperty("cmtStatId", pStr(poster, "id"));
		data.addProperty("image", pStr(poster, "picture"));
		JsonObject n = new JsonObject();
		n.addProperty("mid", mid);
		n.addProperty("type", "poster");
		n.addProperty("method", method);
		n.addProperty("title", title);
		n.addProperty("userName", pStr(from, "nickname"));
		n.addProperty("userface", pStr(from, "userface"));
		n.addProperty("ctime", String.valueOf(System.currentTimeMillis() / 1000));
		n.addProperty("isReaded", 0);
		n.add("data", data);
		s.store.insert("notifications", n);
		n.addProperty("noticeId", pStr(n, "id"));
	}
}
