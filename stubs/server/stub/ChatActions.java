/* The replacement server's actions for chat, live lessons and services (part of the stub server). */
package stub;

class ChatActions {

	static void register(final StubServer s) {
		// 服务介绍页 (ServiceIntroductionFragment, relId): 服务关联的课程 (services.courseIds "1,3" -> courses), data {relCourse[]}
		s.on("getServiceIntroductionAction", r -> serviceIntroduction(s, r));
		// 服务视频页 (ServiceVideoListFragment, relId): service_videos 中该服务的视频 (VideoListBean 的字段);
		// 已加入该服务 (AccountActions.joined) 的用户才拿到 videoUri, 否则为 ""
		s.on("getServiceVideoListAction", r -> serviceVideoList(s, r));
	}

	private static String svcStr(com.google.gson.JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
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
		for (String id : svcStr(svc, "courseIds").split(",")) {
			com.google.gson.JsonObject c = s.store.find("courses", "id", id.trim());
			if (c == null) {
				continue;
			}
			com.google.gson.JsonObject b = new com.google.gson.JsonObject();
			b.addProperty("courseId", svcStr(c, "id"));
			b.addProperty("title", svcStr(c, "title"));
			b.addProperty("pic", svcStr(c, "pic"));
			b.addProperty("lessonNum", svcStr(c, "lessonNum"));
			b.addProperty("source", svcStr(c, "source"));
			b.addProperty("price", svcStr(c, "price").isEmpty() ? "0.00" : svcStr(c, "price"));
			list.add(b);
		}
		com.google.gson.JsonObject d = new com.google.gson.JsonObject();
		d.add("relCourse", list);
		return d;
	}

	private static Object serviceVideoList(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		com.google.gson.JsonObject svc = serviceOf(s, r.need("relId"));
		String relId = svcStr(svc, "relId");
		boolean joined = false;
		com.google.gson.JsonObject u = s.store.find("users", "mid", r.get("mid"));
		if (u != null && svcStr(u, "oauth_token").equals(r.get("oauth_token"))) {
			joined = AccountActions.joined(s, svcStr(u, "mid"), relId);
		}
		com.google.gson.JsonArray list = new com.google.gson.JsonArray();
		for (com.google.gson.JsonObject v : s.store.table("service_videos")) {
			if (!svcStr(v, "serviceId").equals(relId)) {
				continue;
			}
			com.google.gson.JsonObject b = new com.google.gson.JsonObject();
			b.addProperty("videoId", svcStr(v, "id"));
			b.addProperty("serviceId", relId);
			b.addProperty("serviceName", svcStr(svc, "title"));
			b.addProperty("servicePic", svcStr(svc, "coverImage"));
			b.addProperty("videoName", svcStr(v, "videoName"));
			b.addProperty("videoSource", svcStr(v, "videoSource"));
			b.addProperty("videoUri", joined ? svcStr(v, "videoUri") : "");
			b.addProperty("videoSize", svcStr(v, "videoSize"));
			b.addProperty("videoLength", svcStr(v, "videoLength"));
			list.add(b);
		}
		return list;
	}
}
