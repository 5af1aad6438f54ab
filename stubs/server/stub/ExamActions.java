/* The replacement server's actions for exams, homework and questions (part of the stub server). */
package stub;

import static stub.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ExamActions {

	static void register(final StubServer s) {
		// ---- 我的考试 / 我的作业 / 课程的考试作业 / 试卷封面 / 成绩 ----
		// 我的考试 (type 0) 或作业 (type 1), publicCourse 范围: data [{title, middlePicture, teacherName, testpaper[] {id (答卷 id 或 ""),
		// testStatus 1..6, title, paperName, startTime, testId, limit}}]
		s.on("getMyTestpaterAction", r -> {
			JsonObject u = r.user();
			String mid = str(u, "mid");
			String type = r.get("type").isEmpty() ? "0" : r.get("type");
			String pc = r.get("publicCourse").isEmpty() ? "0" : r.get("publicCourse");
			JsonArray list = new JsonArray();
			for (JsonObject course : s.store.table("courses")) {
				if (!pcOf(course).equals(pc) || !examInCourse(s, mid, str(course, "id"))) {
					continue;
				}
				JsonArray papers = new JsonArray();
				for (JsonObject paper : s.store.table("testpapers")) {
					if (str(paper, "courseId").equals(str(course, "id")) && str(paper, "type").equals(type)) {
						JsonObject result = examResult(s, mid, str(paper, "id"));
						JsonObject o = new JsonObject();
						o.addProperty("id", str(result, "id"));
						o.addProperty("testStatus", examListStatus(paper, result));
						o.addProperty("title", str(paper, "name"));
						o.addProperty("paperName", str(course, "title"));
						o.addProperty("startTime", str(paper, "startTime").isEmpty() ? "0" : str(paper, "startTime"));
						o.addProperty("testId", str(paper, "id"));
						o.addProperty("limit", examLimit(paper));
						papers.add(o);
					}
				}
				JsonObject teacher = s.store.find("users", "mid", str(course, "createUid"));
				JsonObject c = new JsonObject();
				c.addProperty("title", str(course, "title"));
				c.addProperty("middlePicture", str(course, "pic"));
				c.addProperty("teacherName", teacher == null ? str(course, "source") : str(teacher, "nickname"));
				c.add("testpaper", papers);
				list.add(c);
			}
			return list;
		});
		// 一门课的考试和作业 (GET courseId, publicCourse): data {testpaper[], homework[]} {title, startTime, endTime, status 1..6, testId, limit};
		// 都没有时 1002
		s.on("getCourseTestpaperAction", r -> {
			JsonObject u = r.user();
			String mid = str(u, "mid");
			String courseId = r.need("courseId");
			JsonArray exams = new JsonArray();
			JsonArray works = new JsonArray();
			for (JsonObject paper : s.store.table("testpapers")) {
				if (!str(paper, "courseId").equals(courseId) || !(str(paper, "type").equals("0") || str(paper, "type").equals("1"))) {
					continue;
				}
				JsonObject o = new JsonObject();
				o.addProperty("title", str(paper, "name"));
				o.addProperty("startTime", str(paper, "startTime").isEmpty() ? "0" : str(paper, "startTime"));
				o.addProperty("endTime", str(paper, "endTime").isEmpty() ? "0" : str(paper, "endTime"));
				o.addProperty("status", examListStatus(paper, examResult(s, mid, str(paper, "id"))));
				o.addProperty("testId", str(paper, "id"));
				o.addProperty("limit", examLimit(paper));
				(str(paper, "type").equals("0") ? exams : works).add(o);
			}
			if (exams.size() == 0 && works.size() == 0) {
				throw new StubServer.ApiError("1002", "暂无考试和作业");
			}
			JsonObject d = new JsonObject();
			d.add("testpaper", exams);
			d.add("homework", works);
			return d;
		});
		// 试卷封面 (GET testId): data {description[], limitedTime, limit, name, testStatus 0 未开始/2 作答中/1 已交卷, testpaperType,
		// testpaperResultId (没有答卷时建一份), total[] {questionType, score, number}}
		s.on("getTestpaperInfoAction", r -> {
			JsonObject u = r.user();
			JsonObject paper = s.store.find("testpapers", "id", r.need("testId"));
			if (paper == null) {
				throw new StubServer.ApiError("1001", "试卷不存在");
			}
			JsonObject result = examResult(s, str(u, "mid"), str(paper, "id"));
			if (result == null) {
				result = new JsonObject();
				result.addProperty("testId", str(paper, "id"));
				result.addProperty("mid", str(u, "mid"));
				result.addProperty("status", "doing");
				result.addProperty("answers", "");
				result.addProperty("score", "0");
				result.addProperty("beginTime", "");
				result.addProperty("endTime", "");
				s.store.insert("test_results", result);
			}
			String status = str(result, "status");
			JsonObject d = new JsonObject();
			d.add("description", examParts(str(paper, "description")));
			d.addProperty("limitedTime", eLong(paper, "limitedTime"));
			d.addProperty("limit", examLimit(paper));
			d.addProperty("name", str(paper, "name"));
			d.addProperty("testStatus", !status.equals("doing") ? "1" : str(result, "beginTime").isEmpty() ? "0" : "2");
			d.addProperty("testpaperType", str(paper, "type"));
			d.addProperty("testpaperResultId", str(result, "id"));
			JsonArray total = examTotal(s, paper, str(u, "mid"), null, false);
			for (JsonElement t : total) {
				t.getAsJsonObject().remove("testValue");
			}
			d.add("total", total);
			return d;
		});
		// 成绩与解析 (GET resultId): data {show, total[] (题目、正确答案、我的答案、解析), accuracy[] {questionType, score, totalScore,
		// right, all}, paperResult {status, score}}; 由存下的作答判分
		s.on("testResultAction", r -> {
			JsonObject u = r.user();
			JsonObject result = s.store.find("test_results", "id", r.need("resultId"));
			if (result == null || !str(result, "mid").equals(str(u, "mid"))) {
				throw new StubServer.ApiError("1001", "答卷不存在");
			}
			if (str(result, "status").equals("doing")) {
				throw new StubServer.ApiError("1005", "试卷还没有提交");
			}
			JsonObject paper = s.store.find("testpapers", "id", str(result, "testId"));
			JsonObject answers = examAnswers(result);
			JsonObject grades = examGrades(result);
			JsonArray accuracy = new JsonArray();
			for (String type : EXAM_TYPES) {
				double got = 0, all = 0;
				int right = 0, n = 0;
				for (JsonObject q : examQuestions(s, str(paper, "id"))) {
					if (!str(q, "type").equals(type)) {
						continue;
					}
					n++;
					all += Double.parseDouble(str(q, "score"));
					double g = examScore(q, answers.get(str(q, "id")), grades);
					got += g;
					if (g > 0 && g >= Double.parseDouble(str(q, "score"))) {
						right++;
					}
				}
				JsonObject a = new JsonObject();
				a.addProperty("questionType", type);
				a.addProperty("score", String.valueOf(got));
				a.addProperty("totalScore", String.valueOf(all));
				a.addProperty("right", String.valueOf(right));
				a.addProperty("all", String.valueOf(n));
				accuracy.add(a);
			}
			boolean finished = str(result, "status").equals("finished");
			JsonObject pr = new JsonObject();
			pr.addProperty("status", str(result, "status"));
			pr.addProperty("score", str(result, "score"));
			JsonObject d = new JsonObject();
			d.addProperty("show", finished ? "1" : "0");
			d.add("total", examTotal(s, paper, str(u, "mid"), result, true));
			d.add("accuracy", accuracy);
			d.add("paperResult", pr);
			return d;
		});

		// ---- 答题 (TestPageActivity) ----
		// 试卷的题目 (GET resultId = 本人的答卷 (作答) 或 testId (老师预览)): data {name, remainTime (秒, 0 不限时), total[] {questionType,
		// score, number, testValue[]}}; testValue 与 testResultAction 同样: {questionType, questionId, testId, favorites, question {score,
		// stem[], metas {choices[]} 或 "", answer[] (作答时为 ""), testResult {answer[]} (已存的作答), analysis[] (作答时为 "")}}
		s.on("getTestpaperQuestionsAction", r -> {
			JsonObject u = r.user();
			String mid = str(u, "mid");
			JsonObject paper;
			JsonObject result = null;
			long remain = 0;
			if (!r.get("testId").isEmpty()) {
				paper = s.store.find("testpapers", "id", r.get("testId"));
				if (!"1".equals(str(u, "isTeacher"))) {
					throw new StubServer.ApiError("1002", "只有老师可以预览试卷");
				}
			} else {
				result = s.store.find("test_results", "id", r.need("resultId"));
				if (result == null || !str(result, "mid").equals(mid)) {
					throw new StubServer.ApiError("1001", "答卷不存在");
				}
				paper = s.store.find("testpapers", "id", str(result, "testId"));
				if (!"doing".equals(str(result, "status")) && "2".equals(str(paper, "type"))) {
					// 练习可以再做一次: 重新开始这份答卷
					result.addProperty("status", "doing");
					result.addProperty("answers", "");
					result.addProperty("grades", "");
					result.addProperty("beginTime", "");
				}
				if (!"doing".equals(str(result, "status"))) {
					throw new StubServer.ApiError("1005", "试卷已提交");
				}
				if (str(result, "beginTime").isEmpty()) {
					result.addProperty("beginTime", String.valueOf(now()));
				}
				long limit = eLong(paper, "limitedTime");
				if (limit > 0) {
					remain = Math.max(1, limit - (now() - eLong(result, "beginTime")));
				}
			}
			if (paper == null) {
				throw new StubServer.ApiError("1001", "试卷不存在");
			}
			JsonObject d = new JsonObject();
			d.addProperty("name", str(paper, "name"));
			d.addProperty("remainTime", String.valueOf(remain));
			d.add("total", examTotal(s, paper, mid, result, result == null));
			return d;
		});
		// 交卷或保存作答 (POST resultId, status submit|save, answers = [{questionId, questionType, answer[]}]):
		// 保存只记下作答; 交卷时客观题自动判分, 有问答题则 status reviewing (待批阅), 否则 finished; data {status, score}
		s.on("submitTestpaperAction", r -> {
			JsonObject u = r.user();
			JsonObject result = s.store.find("test_results", "id", r.need("resultId"));
			if (result == null || !str(result, "mid").equals(str(u, "mid"))) {
				throw new StubServer.ApiError("1001", "答卷不存在");
			}
			if (!"doing".equals(str(result, "status"))) {
				throw new StubServer.ApiError("1005", "试卷已提交");
			}
			JsonObject answers = examAnswers(result);
			if (!r.get("answers").isEmpty()) {
				for (JsonElement e : JsonParser.parseString(r.get("answers")).getAsJsonArray()) {
					JsonObject a = e.getAsJsonObject();
					answers.add(str(a, "questionId"), a.has("answer") ? a.get("answer") : new JsonArray());
				}
			}
			result.addProperty("answers", answers.toString());
			if ("submit".equals(r.get("status"))) {
				result.addProperty("status", "reviewing");
				result.addProperty("endTime", String.valueOf(now()));
				examFinishIfGraded(s, result);
			}
			JsonObject d = new JsonObject();
			d.addProperty("status", str(result, "status"));
			d.addProperty("score", str(result, "score"));
			return d;
		});
		// 收藏 / 取消收藏试题 (GET testId, id = 题目 id): data {id}
		s.on("favoriteQuestionAction", r -> {
			JsonObject u = r.user();
			JsonObject q = s.store.find("test_questions", "id", r.need("id"));
			if (q == null) {
				throw new StubServer.ApiError("1001", "题目不存在");
			}
			if (examFavorite(s, str(u, "mid"), str(q, "id")) == null) {
				JsonObject f = new JsonObject();
				f.addProperty("mid", str(u, "mid"));
				f.addProperty("testId", str(q, "testId"));
				f.addProperty("questionId", str(q, "id"));
				f.addProperty("createdTime", String.valueOf(now()));
				s.store.insert("question_favorites", f);
			}
			JsonObject d = new JsonObject();
			d.addProperty("id", str(q, "id"));
			return d;
		});
		s.on("unFavoriteQuestionAction", r -> {
			JsonObject u = r.user();
			JsonObject f = examFavorite(s, str(u, "mid"), r.need("id"));
			if (f == null) {
				throw new StubServer.ApiError("1001", "没有收藏这道题");
			}
			s.store.root.getAsJsonArray("question_favorites").remove(f);
			JsonObject d = new JsonObject();
			d.addProperty("id", r.get("id"));
			return d;
		});
		// 收藏的试题 (GET publicCourse): data {questions[] {type, testId, id, score, testpaper, createdTime, stem[], metas, answer, analysis}}
		s.on("showFavoriteQuestionAction", r -> {
			JsonObject u = r.user();
			String pc = r.get("publicCourse").isEmpty() ? "0" : r.get("publicCourse");
			JsonArray list = new JsonArray();
			List<JsonObject> favs = s.store.table("question_favorites");
			for (int i = favs.size() - 1; i >= 0; i--) {
				JsonObject f = favs.get(i);
				JsonObject q = s.store.find("test_questions", "id", str(f, "questionId"));
				JsonObject paper = q == null ? null : s.store.find("testpapers", "id", str(q, "testId"));
				JsonObject course = paper == null ? null : s.store.find("courses", "id", str(paper, "courseId"));
				String coursePc = str(course, "publicCourse").isEmpty() ? "0" : str(course, "publicCourse");
				if (!str(f, "mid").equals(str(u, "mid")) || q == null || !coursePc.equals(pc)) {
					continue;
				}
				JsonObject body = examQuestion(q, null, true);
				JsonObject o = new JsonObject();
				o.addProperty("type", str(q, "type"));
				o.addProperty("testId", str(q, "testId"));
				o.addProperty("id", str(q, "id"));
				o.addProperty("score", str(q, "score"));
				o.addProperty("testpaper", str(paper, "name"));
				o.addProperty("createdTime", str(f, "createdTime"));
				o.add("stem", body.get("stem"));
				o.add("metas", body.get("metas"));
				o.add("answer", body.get("answer"));
				o.add("analysis", body.get("analysis"));
				list.add(o);
			}
			JsonObject d = new JsonObject();
			d.add("questions", list);
			return d;
		});

		// ---- 问答 ----
		// 我的问答 (GET type ("" = 分类), page, preNum, publicCourse): 顶层 totalPages + data {typeList[] {type, name}, questionList[]}
		// type ask = 我提的问题, answer = 我回答过的问题
		s.on("getMyQuestionAction", r -> {
			JsonObject u = r.user();
			String mid = str(u, "mid");
			String type = r.get("type").isEmpty() ? "ask" : r.get("type");
			String pc = r.get("publicCourse").isEmpty() ? "0" : r.get("publicCourse");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			List<JsonObject> all = s.store.table("course_questions");
			for (int i = all.size() - 1; i >= 0; i--) {
				JsonObject q = all.get(i);
				if (!pc.equals(str(q, "publicCourse").isEmpty() ? "0" : str(q, "publicCourse"))) {
					continue;
				}
				boolean mine = type.equals("answer") ? examAnswered(s, str(q, "id"), mid) : str(q, "mid").equals(mid);
				if (mine) {
					rows.add(q);
				}
			}
			int per = r.get("preNum").isEmpty() ? 20 : Integer.parseInt(r.get("preNum"));
			int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * per; i < rows.size() && i < page * per; i++) {
				list.add(examQ(s, rows.get(i)));
			}
			JsonArray types = new JsonArray();
			String[][] names = { { "ask", "我的提问" }, { "answer", "我的回答" } };
			for (String[] n : names) {
				JsonObject t = new JsonObject();
				t.addProperty("type", n[0]);
				t.addProperty("name", n[1]);
				types.add(t);
			}
			JsonObject data = new JsonObject();
			data.add("typeList", types);
			data.add("questionList", list);
			JsonObject top = new JsonObject();
			top.addProperty("totalPages", Math.max(1, (rows.size() + per - 1) / per));
			top.add("data", data);
			return new StubServer.TopLevel(top);
		});
		// 课程的问题 (GET courseId, page, preNum, publicCourse): 顶层 totalPages + data [Q]; 关闭的问题只有老师看得到
		s.on("getQuestionListAction", r -> {
			JsonObject u = r.user();
			String courseId = r.need("courseId");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			List<JsonObject> all = s.store.table("course_questions");
			for (int i = all.size() - 1; i >= 0; i--) {
				JsonObject q = all.get(i);
				if (str(q, "courseId").equals(courseId) && (!"1".equals(str(q, "isDelete")) || "1".equals(str(u, "isTeacher")))) {
					rows.add(q);
				}
			}
			return examPage(s, r, rows, null);
		});
		// 我收藏的问题 (GET page, preNum, publicCourse): 顶层 totalPages + data [Q]
		s.on("getMyFavoriteQuestionAction", r -> {
			JsonObject u = r.user();
			String pc = r.get("publicCourse").isEmpty() ? "0" : r.get("publicCourse");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			List<JsonObject> favs = s.store.table("question_collections");
			for (int i = favs.size() - 1; i >= 0; i--) {
				JsonObject q = s.store.find("course_questions", "id", str(favs.get(i), "questionId"));
				if (str(favs.get(i), "mid").equals(str(u, "mid")) && q != null && pcOfQ(q).equals(pc)) {
					rows.add(q);
				}
			}
			return examPage(s, r, rows, null);
		});
		// 问题详情 (GET questionId, courseId, page, preNum, imgNum, publicCourse): 顶层 totalPages + data {question (Q + uid, lockedUid,
		// shareUrl, isGrab, canGrab, isDelete, isCollect), answerList[] 一页回答}
		s.on("getQuestionDetailAction", r -> {
			JsonObject u = r.user();
			JsonObject q = s.store.find("course_questions", "id", r.need("questionId"));
			if (q == null) {
				throw new StubServer.ApiError("1001", "问题不存在");
			}
			String pc = pcOfQ(q);
			JsonObject question = examQ(s, q);
			question.addProperty("uid", examUid(s, str(q, "mid"), pc));
			String locked = str(q, "lockedUid");
			boolean isLocked = !locked.isEmpty() && !locked.equals("0");
			question.addProperty("lockedUid", isLocked ? examUid(s, locked, pc) : "0");
			question.addProperty("shareUrl", "http://www.school.example/question/" + str(q, "id") + ".html");
			question.addProperty("isGrab", str(q, "isGrab").isEmpty() ? "0" : str(q, "isGrab"));
			question.addProperty("canGrab", isLocked ? "0" : "1");
			question.addProperty("isDelete", str(q, "isDelete").isEmpty() ? "0" : str(q, "isDelete"));
			question.addProperty("isCollect", examCollection(s, str(u, "mid"), str(q, "id")) == null ? "0" : "1");
			List<JsonObject> answers = new ArrayList<JsonObject>();
			for (JsonObject a : s.store.table("question_answers")) {
				if (str(a, "questionId").equals(str(q, "id"))) {
					answers.add(a);
				}
			}
			JsonObject data = new JsonObject();
			data.add("question", question);
			StubServer.TopLevel page = examPage(s, r, answers, str(q, "id"));
			data.add("answerList", page.fields.get("data"));
			page.fields.add("data", data);
			return page;
		});
		// 抢答 (POST questionId): 锁定给本人; 已被别人锁定时 1002
		s.on("grabQuestionAction", r -> {
			JsonObject u = r.user();
			JsonObject q = examOpenQuestion(s, r);
			String locked = str(q, "lockedUid");
			if (!locked.isEmpty() && !locked.equals("0") && !locked.equals(str(u, "mid"))) {
				throw new StubServer.ApiError("1002", "问题已被其他人抢答");
			}
			if (str(q, "mid").equals(str(u, "mid"))) {
				throw new StubServer.ApiError("1002", "不能抢答自己的问题");
			}
			q.addProperty("lockedUid", str(u, "mid"));
			JsonObject d = new JsonObject();
			d.addProperty("lockedUid", str(u, "mid"));
			return d;
		});
		// 关闭 / 恢复问题 (POST questionId): 老师或提问者; isDelete 1 / 0
		s.on("closeQuestionAction", r -> examSetDeleted(s, r, "1"));
		s.on("revertQuestionAction", r -> examSetDeleted(s, r, "0"));
		// 收藏 / 取消收藏问题 (POST questionId, type collect|cancel)
		s.on("collectQuestionAction", r -> {
			JsonObject u = r.user();
			JsonObject q = s.store.find("course_questions", "id", r.need("questionId"));
			if (q == null) {
				throw new StubServer.ApiError("1001", "问题不存在");
			}
			JsonObject c = examCollection(s, str(u, "mid"), str(q, "id"));
			if ("collect".equals(r.get("type"))) {
				if (c == null) {
					JsonObject row = new JsonObject();
					row.addProperty("mid", str(u, "mid"));
					row.addProperty("questionId", str(q, "id"));
					row.addProperty("ctime", String.valueOf(now()));
					s.store.insert("question_collections", row);
				}
			} else if ("cancel".equals(r.get("type"))) {
				if (c == null) {
					throw new StubServer.ApiError("1001", "没有收藏这个问题");
				}
				s.store.root.getAsJsonArray("question_collections").remove(c);
			} else {
				throw new StubServer.ApiError("1001", "缺少参数 type");
			}
			JsonObject d = new JsonObject();
			d.addProperty("isCollect", "collect".equals(r.get("type")) ? "1" : "0");
			return d;
		});
		// 采纳回答 (POST questionId, answerId, role, score): 只有提问者, 问题未解决时; 回答 isBest 1, 分数存整数, 问题 questionStatus 1
		s.on("adoptionQuestionAction", r -> {
			JsonObject u = r.user();
			JsonObject q = examOpenQuestion(s, r);
			if (!str(q, "mid").equals(str(u, "mid"))) {
				throw new StubServer.ApiError("1002", "只有提问者可以采纳");
			}
			if ("1".equals(str(q, "questionStatus"))) {
				throw new StubServer.ApiError("1002", "问题已经解决");
			}
			JsonObject a = s.store.find("question_answers", "id", r.need("answerId"));
			if (a == null || !str(a, "questionId").equals(str(q, "id"))) {
				throw new StubServer.ApiError("1001", "回答不存在");
			}
			int score = 0;
			if (!r.get("score").isEmpty()) {
				score = (int) Double.parseDouble(r.get("score"));
			}
			a.addProperty("isBest", "1");
			a.addProperty("score", String.valueOf(score));
			q.addProperty("questionStatus", "1");
			JsonObject d = new JsonObject();
			d.addProperty("answerId", str(a, "id"));
			return d;
		});
		// 举报 (POST id, type): 记下举报
		s.on("reportAction", r -> {
			JsonObject u = r.user();
			JsonObject row = new JsonObject();
			row.addProperty("mid", str(u, "mid"));
			row.addProperty("targetId", r.need("id"));
			row.addProperty("type", r.need("type"));
			row.addProperty("ctime", String.valueOf(now()));
			s.store.insert("reports", row);
			JsonObject d = new JsonObject();
			d.addProperty("id", str(row, "id"));
			return d;
		});
		// 一个回答及追问 (GET questionId, answerId ("" = 还没有回答)): QuestionAskDeatilData {question, answer, replyList[], lastPostId}
		s.on("getAnswerDetailAction", r -> {
			r.user();
			JsonObject q = s.store.find("course_questions", "id", r.need("questionId"));
			if (q == null) {
				throw new StubServer.ApiError("1001", "问题不存在");
			}
			JsonObject question = examQ(s, q);
			question.addProperty("uid", str(q, "mid"));
			question.addProperty("isDelete", str(q, "isDelete").isEmpty() ? "0" : str(q, "isDelete"));
			JsonObject d = new JsonObject();
			d.add("question", question);
			JsonArray replies = new JsonArray();
			String last = "";
			if (!r.get("answerId").isEmpty()) {
				JsonObject a = s.store.find("question_answers", "id", r.get("answerId"));
				if (a == null || !str(a, "questionId").equals(str(q, "id"))) {
					throw new StubServer.ApiError("1001", "回答不存在");
				}
				d.add("answer", examPost(s, a, str(a, "id"), str(q, "id")));
				last = "a" + str(a, "id");
				for (JsonObject x : s.store.table("answer_replies")) {
					if (str(x, "answerId").equals(str(a, "id"))) {
						replies.add(examPost(s, x, str(a, "id"), str(q, "id")));
						last = str(x, "id");
					}
				}
			}
			d.add("replyList", replies);
			d.addProperty("lastPostId", last);
			return d;
		});
		// 回答 / 追问追答 (POST multipart questionId, answerId ("" = 新回答), content, picture (文件)): data {answerId, post}
		// 新回答: 提问者不能回答, 被别人抢答锁定的不能回答, 问题回答数 +1; 追问追答: 只有回答者和提问者, 回答的 postNum +1
		s.on("answerQuestionAction", r -> {
			JsonObject u = r.user();
			String mid = str(u, "mid");
			JsonObject q = s.store.find("course_questions", "id", r.need("questionId"));
			if (q == null || "1".equals(str(q, "isDelete"))) {
				throw new StubServer.ApiError("1001", "问题不存在或已关闭");
			}
			byte[] picture = r.files.get("picture");
			String content = r.get("content").trim();
			if (content.isEmpty() && (picture == null || picture.length == 0)) {
				throw new StubServer.ApiError("1003", "请输入内容");
			}
			JsonObject post = new JsonObject();
			post.addProperty("mid", mid);
			post.addProperty("content", content);
			post.addProperty("ctime", String.valueOf(now()));
			JsonObject answer;
			if (r.get("answerId").isEmpty()) {
				if (str(q, "mid").equals(mid)) {
					throw new StubServer.ApiError("1002", "不能回答自己的问题");
				}
				String locked = str(q, "lockedUid");
				if (!locked.isEmpty() && !locked.equals("0") && !locked.equals(mid)) {
					throw new StubServer.ApiError("1002", "问题已被其他人抢答");
				}
				post.addProperty("questionId", str(q, "id"));
				post.addProperty("isBest", "0");
				post.addProperty("score", "0");
				post.addProperty("postNum", "0");
				post.addProperty("imgs", "");
				answer = s.store.insert("question_answers", post);
				q.addProperty("postNum", String.valueOf(eLong(q, "postNum") + 1));
			} else {
				answer = s.store.find("question_answers", "id", r.get("answerId"));
				if (answer == null || !str(answer, "questionId").equals(str(q, "id"))) {
					throw new StubServer.ApiError("1001", "回答不存在");
				}
				if (!mid.equals(str(answer, "mid")) && !mid.equals(str(q, "mid"))) {
					throw new StubServer.ApiError("1002", "只有提问者和回答者可以追问追答");
				}
				post.addProperty("answerId", str(answer, "id"));
				post.addProperty("imgs", "");
				s.store.insert("answer_replies", post);
				answer.addProperty("postNum", String.valueOf(eLong(answer, "postNum") + 1));
			}
			if (picture != null && picture.length > 0) {
				post.addProperty("imgs", "http://api.learning.example/upload/answer-" + str(answer, "id") + "-" + str(post, "id") + ".jpg");
			}
			JsonObject d = new JsonObject();
			d.addProperty("answerId", str(answer, "id"));
			d.add("post", examPost(s, post, str(answer, "id"), str(q, "id")));
			return d;
		});

		// ---- 老版本问答 (wyzc, index.php?c=...) ----
		// 我的提问 / 我回答过的问题 (条目用 askId) / 等我回答的问题 (我教的课或我抢答锁定的、还没解决、我还没回答的别人的问题) /
		// 一门课的问题 (treeid, 不需要登录)
		s.on("myAsk", r -> {
			String mid = str(r.user(), "mid");
			return examOldPage(s, r, q -> str(q, "mid").equals(mid), "id");
		});
		s.on("myAnswer", r -> {
			String mid = str(r.user(), "mid");
			return examOldPage(s, r, q -> examAnswered(s, str(q, "id"), mid), "askId");
		});
		s.on("waitMeAsk", r -> {
			String mid = str(r.user(), "mid");
			return examOldPage(s, r, q -> {
				String locked = str(q, "lockedUid");
				boolean free = locked.isEmpty() || locked.equals("0");
				JsonObject course = s.store.find("courses", "id", str(q, "courseId"));
				return !str(q, "mid").equals(mid) && !"1".equals(str(q, "questionStatus")) && !examAnswered(s, str(q, "id"), mid)
						&& (locked.equals(mid) || (free && str(course, "createUid").equals(mid)));
			}, "id");
		});
		s.on("getQuestion", r -> {
			String treeid = r.need("treeid");
			return examOldPage(s, r, q -> str(q, "courseId").equals(treeid), "id");
		});
		s.on("*.jpg", r -> examPicture(s, r));
	}

	private static String pcOf(JsonObject course) {
		return str(course, "publicCourse").isEmpty() ? "0" : str(course, "publicCourse");
	}

	/** 用户在这门课里: 学这门课、教这门课, 或有这门课的答卷 */
	private static boolean examInCourse(StubServer s, String mid, String courseId) {
		for (JsonObject cs : s.store.table("course_students")) {
			if (str(cs, "mid").equals(mid) && str(cs, "courseId").equals(courseId)) {
				return true;
			}
		}
		JsonObject course = s.store.find("courses", "id", courseId);
		if (str(course, "createUid").equals(mid)) {
			return true;
		}
		for (JsonObject res : s.store.table("test_results")) {
			JsonObject paper = s.store.find("testpapers", "id", str(res, "testId"));
			if (str(res, "mid").equals(mid) && str(paper, "courseId").equals(courseId)) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject examResult(StubServer s, String mid, String testId) {
		for (JsonObject res : s.store.table("test_results")) {
			if (str(res, "mid").equals(mid) && str(res, "testId").equals(testId)) {
				return res;
			}
		}
		return null;
	}

	private static String examLimit(JsonObject paper) {
		return eLong(paper, "limitedTime") > 0 ? "1" : "0";
	}

	/** 列表里的状态: 1 可看成绩, 2 可开始, 3 作答中, 4 待批阅, 5 已过期, 6 未开始 */
	private static String examListStatus(JsonObject paper, JsonObject result) {
		String status = str(result, "status");
		if (status.equals("finished")) {
			return "1";
		}
		if (status.equals("reviewing")) {
			return "4";
		}
		if (eLong(paper, "startTime") > now()) {
			return "6";
		}
		if (eLong(paper, "endTime") > 0 && eLong(paper, "endTime") < now()) {
			return "5";
		}
		return result != null && !str(result, "beginTime").isEmpty() ? "3" : "2";
	}

	private static JsonObject examGrades(JsonObject result) {
		String g = str(result, "grades");
		return g.isEmpty() ? new JsonObject() : JsonParser.parseString(g).getAsJsonObject();
	}

	/** 一道题的得分: 客观题按正确答案, 问答题按老师批阅的分 */
	private static double examScore(JsonObject q, JsonElement given, JsonObject grades) {
		if (str(q, "type").equals("essay")) {
			return grades.has(str(q, "id")) ? grades.get(str(q, "id")).getAsDouble() : 0;
		}
		return examRight(q, given) ? Double.parseDouble(str(q, "score")) : 0;
	}

	/** 交卷后: 总分重算; 问答题都批阅过 (或没有问答题) 时 finished */
	private static void examFinishIfGraded(StubServer s, JsonObject result) {
		JsonObject answers = examAnswers(result);
		JsonObject grades = examGrades(result);
		double score = 0;
		boolean graded = true;
		for (JsonObject q : examQuestions(s, str(result, "testId"))) {
			if (str(q, "type").equals("essay") && !grades.has(str(q, "id"))) {
				graded = false;
			}
			score += examScore(q, answers.get(str(q, "id")), grades);
		}
		result.addProperty("score", String.valueOf(score));
		if (!str(result, "status").equals("doing")) {
			result.addProperty("status", graded ? "finished" : "reviewing");
		}
	}

	private static String pcOfQ(JsonObject q) {
		return str(q, "publicCourse").isEmpty() ? "0" : str(q, "publicCourse");
	}

	/** 给客户端看的用户 id: 本校课程为 mid, 公开课为关联的云账号 id */
	private static String examUid(StubServer s, String mid, String pc) {
		if (pc.equals("1")) {
			for (JsonObject c : s.store.table("center_users")) {
				if (str(c, "mid").equals(mid)) {
					return str(c, "id");
				}
			}
		}
		return mid.isEmpty() ? "0" : mid;
	}

	private static JsonObject examCollection(StubServer s, String mid, String questionId) {
		for (JsonObject c : s.store.table("question_collections")) {
			if (str(c, "mid").equals(mid) && str(c, "questionId").equals(questionId)) {
				return c;
			}
		}
		return null;
	}

	private static JsonObject examOpenQuestion(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		JsonObject q = s.store.find("course_questions", "id", r.need("questionId"));
		if (q == null || "1".equals(str(q, "isDelete"))) {
			throw new StubServer.ApiError("1001", "问题不存在或已关闭");
		}
		return q;
	}

	private static Object examSetDeleted(StubServer s, StubServer.Request r, String deleted) throws StubServer.ApiError {
		JsonObject u = r.user();
		JsonObject q = s.store.find("course_questions", "id", r.need("questionId"));
		if (q == null) {
			throw new StubServer.ApiError("1001", "问题不存在");
		}
		if (!"1".equals(str(u, "isTeacher")) && !str(q, "mid").equals(str(u, "mid"))) {
			throw new StubServer.ApiError("1002", "没有权限");
		}
		q.addProperty("isDelete", deleted);
		JsonObject d = new JsonObject();
		d.addProperty("isDelete", deleted);
		return d;
	}

	/** 一页问题 (questionId 为空) 或回答: 顶层 totalPages + data [] */
	private static StubServer.TopLevel examPage(StubServer s, StubServer.Request r, List<JsonObject> rows, String questionId) {
		int per = r.get("preNum").isEmpty() ? 20 : Integer.parseInt(r.get("preNum"));
		int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * per; i < rows.size() && i < page * per; i++) {
			if (questionId == null) {
				list.add(examQ(s, rows.get(i)));
			} else {
				JsonObject q = s.store.find("course_questions", "id", questionId);
				JsonObject a = examPost(s, rows.get(i), str(rows.get(i), "id"), questionId);
				a.addProperty("uid", Integer.parseInt(examUid(s, str(rows.get(i), "mid"), pcOfQ(q))));
				list.add(a);
			}
		}
		JsonObject top = new JsonObject();
		top.addProperty("totalPages", Math.max(1, (rows.size() + per - 1) / per));
		top.add("data", list);
		return new StubServer.TopLevel(top);
	}


	private static long eLong(JsonObject o, String k) {
		try {
			return Long.parseLong(str(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static final String[] EXAM_TYPES = { "single_choice", "choice", "uncertain_choice", "determine", "fill", "essay" };

	/** 试卷的题目 (test_questions), 按 id */
	private static List<JsonObject> examQuestions(StubServer s, String testId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject q : s.store.table("test_questions")) {
			if (str(q, "testId").equals(testId)) {
				list.add(q);
			}
		}
		return list;
	}

	/** 答卷里存的作答 {题目id: [答案]} */
	private static JsonObject examAnswers(JsonObject result) {
		String a = str(result, "answers");
		return a.isEmpty() ? new JsonObject() : JsonParser.parseString(a).getAsJsonObject();
	}

	/** 正确答案的列表: 选择题 "A,B", 填空题 "空1||空2", 其它原样 */
	private static List<String> examRightAnswer(JsonObject q) {
		String type = str(q, "type");
		String answer = str(q, "answer");
		List<String> list = new ArrayList<String>();
		if (answer.isEmpty()) {
			return list;
		}
		if (type.equals("fill")) {
			list.addAll(Arrays.asList(answer.split("\\|\\|")));
		} else if (type.equals("essay") || type.equals("determine")) {
			list.add(answer);
		} else {
			list.addAll(Arrays.asList(answer.split(",")));
		}
		return list;
	}

	/** 作答是否正确: 选择题集合相同, 填空题每空相同 */
	private static boolean examRight(JsonObject q, JsonElement given) {
		List<String> mine = new ArrayList<String>();
		if (given != null && given.isJsonArray()) {
			for (JsonElement e : given.getAsJsonArray()) {
				mine.add(e.getAsString().trim());
			}
		}
		List<String> right = examRightAnswer(q);
		if (str(q, "type").equals("fill")) {
			return mine.equals(right);
		}
		return mine.size() == right.size() && mine.containsAll(right);
	}

	private static JsonArray examParts(String text) {
		JsonArray a = new JsonArray();
		if (!text.isEmpty()) {
			JsonObject o = new JsonObject();
			o.addProperty("type", "text");
			o.addProperty("content", text);
			a.add(o);
		}
		return a;
	}

	/** 一道题的 question 部分; showAnswer 为 false 时不给答案和解析 */
	private static JsonObject examQuestion(JsonObject q, JsonElement myAnswer, boolean showAnswer) {
		JsonObject o = new JsonObject();
		o.addProperty("score", str(q, "score"));
		o.add("stem", examParts(str(q, "stem")));
		String choices = str(q, "choices");
		if (choices.isEmpty()) {
			o.addProperty("metas", "");
		} else {
			JsonArray list = new JsonArray();
			String[] items = choices.split("\\|\\|");
			for (int i = 0; i < items.length; i++) {
				JsonObject c = new JsonObject();
				c.addProperty("key", String.valueOf((char) ('A' + i)));
				c.add("content", examParts(items[i]));
				list.add(c);
			}
			JsonObject metas = new JsonObject();
			metas.add("choices", list);
			o.add("metas", metas);
		}
		if (showAnswer) {
			JsonArray answer = new JsonArray();
			for (String a : examRightAnswer(q)) {
				answer.add(a);
			}
			o.add("answer", answer);
			o.add("analysis", str(q, "analysis").isEmpty() ? new JsonPrimitive("") : examParts(str(q, "analysis")));
		} else {
			o.addProperty("answer", "");
			o.addProperty("analysis", "");
		}
		if (myAnswer != null) {
			JsonObject tr = new JsonObject();
			tr.add("answer", myAnswer);
			o.add("testResult", tr);
		}
		return o;
	}

	/** 按题型分组的 total[] */
	private static JsonArray examTotal(StubServer s, JsonObject paper, String mid, JsonObject result, boolean showAnswer) {
		JsonObject answers = result == null ? new JsonObject() : examAnswers(result);
		JsonArray total = new JsonArray();
		for (String type : EXAM_TYPES) {
			JsonArray values = new JsonArray();
			double score = 0;
			for (JsonObject q : examQuestions(s, str(paper, "id"))) {
				if (!str(q, "type").equals(type)) {
					continue;
				}
				score += Double.parseDouble(str(q, "score"));
				JsonObject v = new JsonObject();
				v.addProperty("questionType", type);
				v.addProperty("questionId", str(q, "id"));
				v.addProperty("testId", str(q, "testId"));
				v.addProperty("favorites", examFavorite(s, mid, str(q, "id")) == null ? "0" : "1");
				v.add("question", examQuestion(q, answers.get(str(q, "id")), showAnswer));
				values.add(v);
			}
			if (values.size() > 0) {
				JsonObject t = new JsonObject();
				t.addProperty("questionType", type);
				t.addProperty("score", String.valueOf(score));
				t.addProperty("number", String.valueOf(values.size()));
				t.add("testValue", values);
				total.add(t);
			}
		}
		return total;
	}

	private static JsonObject examFavorite(StubServer s, String mid, String questionId) {
		for (JsonObject f : s.store.table("question_favorites")) {
			if (str(f, "mid").equals(mid) && str(f, "questionId").equals(questionId)) {
				return f;
			}
		}
		return null;
	}

	private static boolean examAnswered(StubServer s, String questionId, String mid) {
		for (JsonObject a : s.store.table("question_answers")) {
			if (str(a, "questionId").equals(questionId) && str(a, "mid").equals(mid)) {
				return true;
			}
		}
		return false;
	}

	private static JsonArray examImgs(JsonObject row) {
		JsonArray imgs = new JsonArray();
		for (String img : str(row, "imgs").split(",")) {
			if (!img.trim().isEmpty()) {
				imgs.add(img.trim());
			}
		}
		return imgs;
	}

	/** 问答列表里的一个问题 (QuestionEntity 的字段) */
	private static JsonObject examQ(StubServer s, JsonObject q) {
		JsonObject u = s.store.find("users", "mid", str(q, "mid"));
		JsonObject course = s.store.find("courses", "id", str(q, "courseId"));
		JsonObject o = new JsonObject();
		o.addProperty("questionId", str(q, "id"));
		o.addProperty("courseId", str(q, "courseId"));
		o.addProperty("title", str(q, "title"));
		o.addProperty("content", str(q, "content"));
		o.addProperty("score", str(q, "score").isEmpty() ? "0" : str(q, "score"));
		o.addProperty("ctime", str(q, "ctime"));
		o.addProperty("postNum", str(q, "postNum").isEmpty() ? "0" : str(q, "postNum"));
		o.addProperty("isFine", str(q, "isFine").isEmpty() ? "0" : str(q, "isFine"));
		o.addProperty("courseName", str(course, "title"));
		o.addProperty("questionStatus", str(q, "questionStatus").isEmpty() ? "0" : str(q, "questionStatus"));
		o.addProperty("username", str(u, "nickname"));
		o.addProperty("userface", str(u, "userface"));
		o.addProperty("audioUrl", str(q, "audioUrl"));
		o.addProperty("audioDuration", str(q, "audioDuration"));
		o.add("imgs", examImgs(q));
		return o;
	}

	/** 老版本问答列表 (index.php c=...): 新的在前, preNum 条一页 (p); 顶层 totalPages + data [{idKey, title, score, ctime, ans_count,
	 * treename, treetitle, username, userface, audioUrl, audioDuration, img[] "<img src=..>"}] */
	private static StubServer.TopLevel examOldPage(StubServer s, StubServer.Request r, java.util.function.Predicate<JsonObject> which, String idKey) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		List<JsonObject> all = s.store.table("course_questions");
		for (int i = all.size() - 1; i >= 0; i--) {
			if (!"1".equals(str(all.get(i), "isDelete")) && which.test(all.get(i))) {
				rows.add(all.get(i));
			}
		}
		int per = r.get("preNum").isEmpty() ? 10 : Integer.parseInt(r.get("preNum"));
		int page = r.get("p").isEmpty() ? 1 : Integer.parseInt(r.get("p"));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * per; i < rows.size() && i < page * per; i++) {
			JsonObject q = rows.get(i);
			JsonObject u = s.store.find("users", "mid", str(q, "mid"));
			JsonObject course = s.store.find("courses", "id", str(q, "courseId"));
			JsonObject o = new JsonObject();
			o.addProperty(idKey, str(q, "id"));
			o.addProperty("title", str(q, "title"));
			o.addProperty("score", str(q, "score").isEmpty() ? "0" : str(q, "score"));
			o.addProperty("ctime", str(q, "ctime"));
			o.addProperty("ans_count", str(q, "postNum").isEmpty() ? "0" : str(q, "postNum"));
			o.addProperty("treename", str(course, "title"));
			o.addProperty("treetitle", str(course, "title"));
			o.addProperty("username", str(u, "nickname"));
			o.addProperty("userface", str(u, "userface"));
			o.addProperty("audioUrl", str(q, "audioUrl"));
			o.addProperty("audioDuration", str(q, "audioDuration"));
			JsonArray img = new JsonArray();
			for (JsonElement url : examImgs(q)) {
				img.add("<img src=\"" + url.getAsString() + "\" />");
			}
			o.add("img", img);
			list.add(o);
		}
		JsonObject top = new JsonObject();
		top.addProperty("totalPages", Math.max(1, (rows.size() + per - 1) / per));
		top.add("data", list);
		return new StubServer.TopLevel(top);
	}

	/** 问题图片的 400 宽版本 (地址 + ".w400.jpg"): 库里有这张图时给一张 400x300 的 jpg */
	private static Object examPicture(StubServer s, StubServer.Request r) throws StubServer.ApiError {
		for (JsonObject q : s.store.table("course_questions")) {
			for (JsonElement url : examImgs(q)) {
				String u = url.getAsString();
				if (r.action.equals(u.substring(u.lastIndexOf('/') + 1) + ".w400.jpg")) {
					try {
						java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
						java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
						javax.imageio.ImageIO.write(img, "jpg", out);
						return new StubServer.Raw(out.toByteArray(), "image/jpeg");
					} catch (java.io.IOException e) {
						throw new StubServer.ApiError("5000", String.valueOf(e));
					}
				}
			}
		}
		throw new StubServer.ApiError("4004", "没有这张图片");
	}

	/** 回答或追问追答 (AnswerInfo 的字段) */
	private static JsonObject examPost(StubServer s, JsonObject row, String answerId, String questionId) {
		JsonObject u = s.store.find("users", "mid", str(row, "mid"));
		JsonObject o = new JsonObject();
		o.addProperty("answerId", answerId);
		o.addProperty("questionId", questionId);
		o.addProperty("uid", str(row, "mid"));
		o.addProperty("username", str(u, "nickname"));
		o.addProperty("userface", str(u, "userface"));
		o.addProperty("role", "1".equals(str(u, "isTeacher")) ? "teacher" : "student");
		o.addProperty("content", str(row, "content"));
		o.addProperty("ctime", str(row, "ctime"));
		o.addProperty("postNum", str(row, "postNum").isEmpty() ? "0" : str(row, "postNum"));
		o.addProperty("score", str(row, "score").isEmpty() ? "0" : str(row, "score"));
		o.addProperty("isBest", str(row, "isBest").isEmpty() ? "0" : str(row, "isBest"));
		o.add("imgs", examImgs(row));
		return o;
	}
}
