/* The replacement server's actions for the start and the account (part of the stub server). */
package stub;

import static stub.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

class AccountActions {

	static void register(final StubServer s) {
		// 登录 (LoginActivity, POST account, password, status): 账号或手机号 + 密码; data 为登录信息 (loginData)
		s.on("loginAction", r -> {
			String account = r.need("account");
			JsonObject u = s.store.find("users", "account", account);
			if (u == null) {
				u = s.store.find("users", "mobile", account);
			}
			if (u == null) {
				throw new StubServer.ApiError("1002", str(s.store.config(), "TIP_LOGIN_NO_ACCOUNT"));
			}
			if (!str(u, "password").equals(r.get("password"))) {
				throw new StubServer.ApiError("1003", str(s.store.config(), "TIP_LOGIN_ERR_PWD"));
			}
			return loginData(s, u);
		});
		// 余额 (PersonCentreFragment / My_Balance_Activity, CCM GetCoin POST deviceId, mid, oauth_token, oauth_token_secret):
		// data {cash} = wallets 中本人的 cash (小数字符串); 未登录 / token 不对 2001
		s.on("getCoinAction", r -> {
			JsonObject d = new JsonObject();
			d.addProperty("cash", str(wallet(s, str(r.user(), "mid")), "cash"));
			return d;
		});
		// 个人信息 (PersonCentreFragment 读 gold, User_Info_Activity 读 sex, nickname, signature, email, mobile, userface,
		// studNum, idPhoto, 可选 provinceArr[]; Course_Catalogue_Fragment 读 gold): GET mid, oauth_token, oauth_token_secret, deviceId;
		// 与登录相同的用户信息 (gold 为 wallets 的 gold), 不含 token; 未登录 2001
		s.on("getUserInfoAction", r -> userInfoData(s, r.user()));
		// the start's configuration: tips and numbers WelcomeActivity stores
		s.on("getInfoCfgAction", r -> s.store.config());

		// 发送短信验证码 (mobile): type "1" 注册, "0" 绑定/更换 (号码不能已被使用), "2" 找回密码 (号码须属于某账号)
		s.on("getMobileCodeAction", r -> sendCode(s, r.need("mobile"), "mobile", r.get("type")));
		// 发送邮箱验证码, 同上
		s.on("getEmailCodeAction", r -> sendCode(s, r.need("email"), "email", r.get("type")));

		// 手机号注册: 验证码对才建账号, 返回与登录相同的用户信息
		s.on("registerAction", r -> {
			String phone = r.need("mobile");
			String password = r.need("password");
			String nickname = r.need("nickname");
			if (owner(s, phone, "mobile") != null) {
				throw new StubServer.ApiError("1004", "该手机号已注册");
			}
			useCode(s, phone, r.need("code"));
			JsonObject u = new JsonObject();
			u.addProperty("mid", String.valueOf(nextMid(s)));
			u.addProperty("account", phone);
			u.addProperty("password", password);
			u.addProperty("nickname", nickname);
			u.addProperty("isTeacher", "0");
			u.addProperty("mobile", phone);
			u.addProperty("oauth_token", "tok-" + token());
			u.addProperty("oauth_token_secret", "sec-" + token());
			s.store.table("users");
			s.store.root.getAsJsonArray("users").add(u);
			return loginData(s, u);
		});

		// 找回密码: 手机号或邮箱 + 验证码 + 新密码
		s.on("resetPasswordAction", r -> {
			String account = r.need("account");
			String password = r.need("password");
			JsonObject u = owner(s, account, account.contains("@") ? "email" : "mobile");
			if (u == null) {
				throw new StubServer.ApiError("1005", "该账号不存在");
			}
			useCode(s, account, r.need("code"));
			u.addProperty("password", password);
			return null;
		});

		// 已登录用户绑定手机号
		s.on("bindPhoneAction", r -> {
			JsonObject u = r.user();
			String phone = r.need("mobile");
			JsonObject other = owner(s, phone, "mobile");
			if (other != null && other != u) {
				throw new StubServer.ApiError("1004", "该手机号已被其他账号绑定");
			}
			useCode(s, phone, r.need("code"));
			u.addProperty("mobile", phone);
			return loginData(s, u);
		});

		// 已登录用户关联云平台账号 (center_users)
		s.on("relateCenterAction", r -> {
			JsonObject u = r.user();
			JsonObject c = center(s, r.need("centerAccount"), r.need("centerPassword"));
			String mid = str(c, "mid");
			if (!mid.isEmpty() && !mid.equals(str(u, "mid"))) {
				throw new StubServer.ApiError("1004", "该云账号已关联其他账号");
			}
			c.addProperty("mid", str(u, "mid"));
			return loginData(s, u);
		});

		// 云账号登录: 已关联本地账号 -> 登录信息 (bound "1"); 否则云账号信息 (bound "0")
		s.on("yunLoginAction", r -> {
			JsonObject c = center(s, r.need("account"), r.need("password"));
			JsonObject u = s.store.find("users", "mid", str(c, "mid"));
			if (u != null) {
				JsonObject d = loginData(s, u);
				d.addProperty("bound", "1");
				return d;
			}
			JsonObject d = new JsonObject();
			d.addProperty("bound", "0");
			d.addProperty("centerUid", str(c, "id"));
			d.addProperty("centerAccount", str(c, "account"));
			d.addProperty("centerUserFace", str(c, "userface"));
			return d;
		});

		// 云账号还没有本地账号时创建并关联 (CreateLocalActivity, POST deviceId, uid = 云账号 id, type "2", account = 云账号):
		// 新建本地用户 (账号、昵称、头像、密码随云账号), 云账号关联到它; data 为登录信息加 deviceId
		s.on("addBindAccountAction", r -> {
			JsonObject c = s.store.find("center_users", "id", r.need("uid"));
			if (c == null || !str(c, "account").equals(r.need("account"))) {
				throw new StubServer.ApiError("1001", "云账号不存在");
			}
			if (!str(c, "mid").isEmpty()) {
				throw new StubServer.ApiError("1004", "该云账号已关联其他账号");
			}
			JsonObject u = new JsonObject();
			u.addProperty("mid", String.valueOf(nextMid(s)));
			u.addProperty("account", str(c, "account"));
			u.addProperty("password", str(c, "password"));
			u.addProperty("nickname", str(c, "nickname"));
			u.addProperty("userface", str(c, "userface"));
			u.addProperty("isTeacher", "0");
			u.addProperty("oauth_token", "tok-" + token());
			u.addProperty("oauth_token_secret", "sec-" + token());
			s.store.table("users");
			s.store.root.getAsJsonArray("users").add(u);
			c.addProperty("mid", str(u, "mid"));
			JsonObject d = loginData(s, u);
			d.addProperty("deviceId", r.get("deviceId"));
			return d;
		});

		// 旧版设置页解除第三方账号绑定 (platform sina / qzone; third_bindings: mid, platform)
		s.on("removeBind", r -> {
			JsonObject u = r.user();
			String platform = r.need("platform");
			for (JsonObject b : s.store.table("third_bindings")) {
				if (str(b, "mid").equals(str(u, "mid")) && str(b, "platform").equals(platform)) {
					s.store.root.getAsJsonArray("third_bindings").remove(b);
					return null;
				}
			}
			throw new StubServer.ApiError("1001", "没有绑定该账号");
		});

		// 下单前的商品信息: targetType "2" 服务 (services.relId), "1" 课程 (courses.id)
		s.on("getOrderTargetAction", r -> {
			JsonObject t = target(s, r.need("targetType"), r.need("targetId"));
			if (t == null) {
				throw new StubServer.ApiError("1001", "商品不存在");
			}
			JsonArray list = new JsonArray();
			list.add(t);
			JsonObject d = new JsonObject();
			d.add("purchaseInfo", list);
			return d;
		});

		// 下单 (CCM createOrder): selectIds = "type_id,type_id", 空时为 targetType_targetId;
		// 余额够 (免费的总是够) 就直接付款, 否则订单待付款 (status created)
		s.on("createOrderAction", r -> {
			JsonObject u = r.user();
			String selected = r.get("selectIds").isEmpty() ? r.need("targetType") + "_" + r.need("targetId") : r.get("selectIds");
			String[] ids = selected.split(",");
			StringBuilder title = new StringBuilder();
			double amount = 0;
			for (String id : ids) {
				String[] p = id.split("_");
				JsonObject t = p.length == 2 ? target(s, p[0], p[1]) : null;
				if (t == null) {
					throw new StubServer.ApiError("1001", "商品不存在: " + id);
				}
				if (p[0].equals("2") && joined(s, str(u, "mid"), p[1])) {
					throw new StubServer.ApiError("1001", "已购买过: " + str(t, "title"));
				}
				title.append(title.length() == 0 ? "" : "、").append(str(t, "title"));
				amount += Double.parseDouble(str(t, "price").isEmpty() ? "0" : str(t, "price"));
			}
			JsonObject o = new JsonObject();
			o.addProperty("mid", str(u, "mid"));
			o.addProperty("sn", "KZ" + System.currentTimeMillis() + new Random().nextInt(10));
			o.addProperty("title", title.toString());
			o.addProperty("items", selected);
			o.addProperty("amount", String.format(java.util.Locale.US, "%.2f", amount));
			o.addProperty("status", "created");
			o.addProperty("createdTime", String.valueOf(System.currentTimeMillis() / 1000));
			o.addProperty("paidTime", "");
			s.store.insert("orders", o);
			pay(s, o, false);
			return o;
		});

		// 我的订单, 新的在前, 分页 (每页 10): data {totalPage, list[]}
		s.on("myOrdersAction", r -> {
			JsonObject u = r.user();
			List<JsonObject> mine = new java.util.ArrayList<JsonObject>();
			for (JsonObject o : s.store.table("orders")) {
				if (str(o, "mid").equals(str(u, "mid"))) {
					mine.add(0, o);
				}
			}
			int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * 10; i < mine.size() && i < page * 10; i++) {
				list.add(mine.get(i));
			}
			JsonObject d = new JsonObject();
			d.addProperty("totalPage", String.valueOf(Math.max(1, (mine.size() + 9) / 10)));
			d.add("list", list);
			return d;
		});

		// 用余额支付自己的待付款订单
		s.on("payOrderAction", r -> {
			JsonObject o = ownOrder(s, r.user(), r.need("id"));
			pay(s, o, true);
			return o;
		});

		// 取消 (删除) 自己的待付款订单
		s.on("cancelOrderAction", r -> {
			JsonObject o = ownOrder(s, r.user(), r.need("id"));
			if (!str(o, "status").equals("created")) {
				throw new StubServer.ApiError("1001", "订单已支付, 不能取消");
			}
			s.store.root.getAsJsonArray("orders").remove(o);
			return null;
		});

		// 上传头像 (User_Info_Activity, multipart mid, oauth_token, oauth_token_secret, original, big; 可能没有图片):
		// 有图片就存下并换头像地址, data {userface}
		s.on("setUserFaceAction", r -> {
			JsonObject u = r.user();
			byte[] pic = r.files.containsKey("big") ? r.files.get("big") : r.files.get("original");
			if (pic != null && pic.length > 0) {
				JsonObject f = new JsonObject();
				f.addProperty("mid", str(u, "mid"));
				f.addProperty("size", String.valueOf(pic.length));
				f.addProperty("base64", java.util.Base64.getEncoder().encodeToString(pic));
				s.store.insert("faces", f);
				u.addProperty("userface", "http://c.school.example/img/face/" + str(u, "mid") + "-" + str(f, "id") + ".jpg");
			}
			JsonObject d = new JsonObject();
			d.addProperty("userface", str(u, "userface"));
			return d;
		});
		// 保存个人信息 (User_Info_Activity, POST mid, sex male/female, nickname, signature, tokens): data = 新的个人信息
		s.on("setUserInfoAction", r -> {
			JsonObject u = r.user();
			String sex = r.get("sex");
			if (!sex.equals("male") && !sex.equals("female") && !sex.equals("secret")) {
				throw new StubServer.ApiError("1001", "性别不对");
			}
			u.addProperty("sex", sex);
			if (!r.get("nickname").isEmpty()) {
				u.addProperty("nickname", r.get("nickname"));
			}
			u.addProperty("signature", r.get("signature"));
			return userInfoData(s, u);
		});
		// 更换手机号 / 邮箱 (ChangePhoneNumberActivity type "2", ChangeEmailActivity type "1"; POST mid, account, type, code, tokens):
		// 验证码须是发到这个号码 / 邮箱的
		s.on("modifyAccountAction", r -> {
			JsonObject u = r.user();
			String account = r.need("account");
			String field = r.get("type").equals("1") ? "email" : r.get("type").equals("2") ? "mobile" : null;
			if (field == null) {
				throw new StubServer.ApiError("1001", "类型不对");
			}
			JsonObject other = owner(s, account, field);
			if (other != null && other != u) {
				throw new StubServer.ApiError("1004", "该号码已被其他账号使用");
			}
			useCode(s, account, r.need("code"));
			u.addProperty(field, account);
			return userInfoData(s, u);
		});
		// 意见反馈 (SuggestActivity, POST mid, type, title, content, phone, email, platform; 未登录时 mid 为 0)
		s.on("doFeedBackAction", r -> {
			JsonObject f = new JsonObject();
			f.addProperty("mid", r.get("mid"));
			f.addProperty("type", r.get("type"));
			f.addProperty("content", r.need("content"));
			f.addProperty("platform", r.get("platform"));
			f.addProperty("createdTime", String.valueOf(System.currentTimeMillis() / 1000));
			s.store.insert("feedbacks", f);
			JsonObject top = new JsonObject();
			top.addProperty("msg", "感谢您的反馈，我们会尽快处理");
			top.add("data", f);
			return new StubServer.TopLevel(top);
		});

		// 充值下单 (My_Balance_Activity, POST amount + auth): 新的待付款充值订单, data {id}
		s.on("createCoinOrderAction", r -> {
			JsonObject u = r.user();
			double amount;
			try {
				amount = Double.parseDouble(r.need("amount"));
			} catch (NumberFormatException e) {
				throw new StubServer.ApiError("1001", "充值金额不对");
			}
			if (amount <= 0) {
				throw new StubServer.ApiError("1001", "充值金额不对");
			}
			JsonObject o = new JsonObject();
			o.addProperty("mid", str(u, "mid"));
			o.addProperty("sn", "CZ" + System.currentTimeMillis() + new Random().nextInt(10));
			o.addProperty("title", "余额充值");
			o.addProperty("amount", String.format(java.util.Locale.US, "%.2f", amount));
			o.addProperty("status", "created");
			o.addProperty("createdTime", String.valueOf(System.currentTimeMillis() / 1000));
			o.addProperty("paidTime", "");
			s.store.insert("recharge_orders", o);
			JsonObject d = new JsonObject();
			d.addProperty("id", str(o, "id"));
			return d;
		});
		// 充值订单的支付宝参数 (My_Balance_Activity / ChargeHistoryAdapter, POST id + auth):
		// data {order {id, sn, title, amount}, partner, seller_email, rsa_private, rsa_public, callbackUrl}
		s.on("getAlipayPayAction", r -> {
			JsonObject o = ownRecharge(s, r.user(), r.need("id"));
			if (!str(o, "status").equals("created")) {
				throw new StubServer.ApiError("1001", "订单已支付");
			}
			JsonObject order = new JsonObject();
			for (String k : new String[] { "id", "sn", "title", "amount" }) {
				order.addProperty(k, str(o, k));
			}
			JsonObject d = new JsonObject();
			d.add("order", order);
			d.addProperty("partner", "2088000000000000");
			d.addProperty("seller_email", "pay@school.example");
			d.addProperty("rsa_private", "");
			d.addProperty("rsa_public", "");
			d.addProperty("callbackUrl", "http://api.example/Mobile/Index/alipayNotifyAction");
			return d;
		});
		// 支付宝的异步通知 (callbackUrl; 支付服务付款后调用, 这里只有测试自己调用): out_trade_no = sn, trade_status
		// TRADE_SUCCESS -> 订单已付, paidTime, 余额 += amount
		s.on("alipayNotifyAction", r -> {
			JsonObject o = s.store.find("recharge_orders", "sn", r.need("out_trade_no"));
			if (o == null) {
				throw new StubServer.ApiError("1001", "订单不存在");
			}
			if (str(o, "status").equals("created") && r.get("trade_status").equals("TRADE_SUCCESS")) {
				JsonObject w = wallet(s, str(o, "mid"));
				double cash = Double.parseDouble(str(w, "cash").isEmpty() ? "0" : str(w, "cash"));
				w.addProperty("cash", String.format(java.util.Locale.US, "%.2f", cash + Double.parseDouble(str(o, "amount"))));
				o.addProperty("status", "paid");
				o.addProperty("paidTime", String.valueOf(System.currentTimeMillis() / 1000));
			}
			return o;
		});
		// 取消自己的待付款充值订单 (POST id + auth): 从记录中去掉
		s.on("cancelCoinOrdersAction", r -> {
			JsonObject o = ownRecharge(s, r.user(), r.need("id"));
			if (!str(o, "status").equals("created")) {
				throw new StubServer.ApiError("1001", "订单已支付, 不能取消");
			}
			s.store.root.getAsJsonArray("recharge_orders").remove(o);
			return o;
		});
		// 充值记录 (BalanceChargeHistoryAct, POST page + auth): 顶层 serverTime, totalPage, data[] {id, sn, status, createdTime,
		// paidTime, amount}, 新的在前, 每页 10 条
		s.on("myRechargeOrdersAction", r -> {
			JsonObject u = r.user();
			List<JsonObject> mine = new java.util.ArrayList<JsonObject>();
			for (JsonObject o : s.store.table("recharge_orders")) {
				if (str(o, "mid").equals(str(u, "mid"))) {
					mine.add(o);
				}
			}
			mine.sort((a, b) -> Long.compare(Long.parseLong(str(b, "createdTime")), Long.parseLong(str(a, "createdTime"))));
			JsonObject top = page(mine, r.get("page"));
			top.addProperty("serverTime", String.valueOf(System.currentTimeMillis() / 1000));
			top.addProperty("totalPage", top.get("totalPage").getAsString());
			return new StubServer.TopLevel(top);
		});
		// 金币记录 (My_Coin_Activity, GET auth, page): 顶层 totalPage (int), gold, data[] {desc, create_time, amount}, 新的在前
		s.on("getMyGoldLogAction", r -> {
			JsonObject u = r.user();
			List<JsonObject> mine = new java.util.ArrayList<JsonObject>();
			for (JsonObject g : s.store.table("gold_logs")) {
				if (str(g, "mid").equals(str(u, "mid"))) {
					JsonObject row = new JsonObject();
					row.addProperty("desc", str(g, "desc"));
					row.addProperty("create_time", str(g, "create_time"));
					row.addProperty("amount", str(g, "amount"));
					mine.add(row);
				}
			}
			mine.sort((a, b) -> Long.compare(Long.parseLong(str(b, "create_time")), Long.parseLong(str(a, "create_time"))));
			JsonObject top = page(mine, r.get("page"));
			top.addProperty("totalPage", top.get("totalPage").getAsInt());
			top.addProperty("gold", str(wallet(s, str(u, "mid")), "gold"));
			return new StubServer.TopLevel(top);
		});

		// 旧版设置页检查更新 (c=getVersionInfo&type=4, 不加密): data = app_versions 中最新的一个 {name, version, function, publicTm, url,
		// isForceUpdate}, 没有为 "null"
		s.on("getVersionInfo", r -> {
			if (!r.get("type").equals("4")) {
				throw new StubServer.ApiError("1001", "非法参数type");
			}
			JsonObject top = new JsonObject();
			top.addProperty("code", "1000");
			top.addProperty("msg", "ok");
			JsonObject latest = null;
			for (JsonObject v : s.store.table("app_versions")) {
				if (latest == null || Double.parseDouble(str(v, "version")) > Double.parseDouble(str(latest, "version"))) {
					latest = v;
				}
			}
			if (latest == null) {
				top.addProperty("data", "null");
			} else {
				JsonObject d = latest.deepCopy();
				d.remove("id");
				top.add("data", d);
			}
			return new StubServer.Plain(top);
		});
		// 旧版推荐应用 (c=getOtherCourseApp&type=4): data[] {icon, url, appName, wyzcdesc}
		s.on("getOtherCourseApp", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject a : s.store.table("recommend_apps")) {
				JsonObject d = a.deepCopy();
				d.remove("id");
				list.add(d);
			}
			return list;
		});

		// 旧版金币规则 (Gold_Regulation_Fragment / Consume_Explain_Fragment, c=getGoldRule GET auth): data.getGoldRule[] {title, coin_num,
		// status, upper_limit, goldType, isReceive} (isReceive "1" = 本人已领过: gold_logs 有该 type 的记录, 签到只看今天),
		// data.useGoldRule[] {intro, coin_num, upper_limit, trade_type}; 未登录 2001
		s.on("getGoldRule", r -> {
			JsonObject u = r.user();
			JsonArray get = new JsonArray();
			for (JsonObject rule : s.store.table("gold_rules")) {
				JsonObject d = rule.deepCopy();
				d.remove("id");
				d.addProperty("isReceive", received(s, str(u, "mid"), str(rule, "goldType")) ? "1" : "0");
				get.add(d);
			}
			JsonArray use = new JsonArray();
			for (JsonObject rule : s.store.table("use_gold_rules")) {
				JsonObject d = rule.deepCopy();
				d.remove("id");
				use.add(d);
			}
			JsonObject d = new JsonObject();
			d.add("getGoldRule", get);
			d.add("useGoldRule", use);
			return d;
		});
		// 旧版签到 (c=signIn GET auth): 每天一次, 加上 SIGN_IN 规则的金币并记一条金币记录; data.goldNum (int); 今天签过 1001
		s.on("signIn", r -> {
			JsonObject u = r.user();
			String mid = str(u, "mid");
			if (received(s, mid, "SIGN_IN")) {
				throw new StubServer.ApiError("1001", "今天已经签到过了");
			}
			JsonObject rule = s.store.find("gold_rules", "goldType", "SIGN_IN");
			int num = Integer.parseInt(str(rule, "coin_num"));
			JsonObject w = wallet(s, mid);
			w.addProperty("gold", String.valueOf(Integer.parseInt(str(w, "gold")) + num));
			JsonObject log = new JsonObject();
			log.addProperty("mid", mid);
			log.addProperty("desc", str(rule, "title"));
			log.addProperty("amount", "+" + num);
			log.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
			log.addProperty("type", "SIGN_IN");
			s.store.insert("gold_logs", log);
			JsonObject d = new JsonObject();
			d.addProperty("goldNum", num);
			return d;
		});
		// 旧版金币记录 (My_Consume_Fragment, c=getMyGoldLog GET auth, preNum, p, merge=1): 本人的记录新的在前, 每页 preNum 条,
		// 页内按日期分组: 顶层 totalPages (int), data[] {date (yyyy-MM-dd), log[] {content, delta}}
		s.on("getMyGoldLog", r -> {
			JsonObject u = r.user();
			List<JsonObject> mine = new java.util.ArrayList<JsonObject>();
			for (JsonObject g : s.store.table("gold_logs")) {
				if (str(g, "mid").equals(str(u, "mid"))) {
					mine.add(g);
				}
			}
			mine.sort((a, b) -> Long.compare(Long.parseLong(str(b, "create_time")), Long.parseLong(str(a, "create_time"))));
			int per;
			int p;
			try {
				per = r.get("preNum").isEmpty() ? 10 : Integer.parseInt(r.get("preNum"));
				p = r.get("p").isEmpty() ? 1 : Integer.parseInt(r.get("p"));
			} catch (NumberFormatException e) {
				throw new StubServer.ApiError("1001", "页码不对");
			}
			JsonArray groups = new JsonArray();
			JsonObject group = null;
			for (int i = (p - 1) * per; i >= 0 && i < mine.size() && i < p * per; i++) {
				String date = day(Long.parseLong(str(mine.get(i), "create_time")));
				if (group == null || !str(group, "date").equals(date)) {
					group = new JsonObject();
					group.addProperty("date", date);
					group.add("log", new JsonArray());
					groups.add(group);
				}
				JsonObject row = new JsonObject();
				row.addProperty("content", str(mine.get(i), "desc"));
				row.addProperty("delta", str(mine.get(i), "amount"));
				group.getAsJsonArray("log").add(row);
			}
			JsonObject top = new JsonObject();
			top.addProperty("totalPages", Math.max(1, (mine.size() + per - 1) / per));
			top.add("data", groups);
			return new StubServer.TopLevel(top);
		});

		// 课时视频文件 (下载中心的下载, GET /media/xxx.mp4 = lessons.mediaUri 的路径): 一小段字节 (4K), 没有这个视频 4004
		s.on("media", r -> {
			for (JsonObject l : s.store.table("lessons")) {
				if (str(l, "mediaUri").endsWith(r.path)) {
					byte[] one = ("KZXT " + str(l, "id") + " " + str(l, "title") + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
					// The reply is not a real video: the line naming the lesson's id and title is
					// repeated to fill exactly 4096 bytes and sent as video/mp4. A download
					// therefore gets the right content type and a fixed size, but the bytes cannot
					// be played, unlike a real media file.
					byte[] body = new byte[4096];
					for (int i = 0; i < body.length; i++) {
						body[i] = one[i % one.length];
					}
					return new StubServer.Raw(body, "video/mp4");
				}
			}
			throw new StubServer.ApiError("4004", "没有这个视频");
		});

		// 我的增值服务: 已付款订单里的服务 (ServiceListBean 的字段)
		s.on("myServicesAction", r -> {
			JsonObject u = r.user();
			JsonArray list = new JsonArray();
			for (JsonObject svc : s.store.table("services")) {
				if (joined(s, str(u, "mid"), str(svc, "relId"))) {
					JsonObject b = new JsonObject();
					for (String k : new String[] { "relId", "title", "coverImage", "source", "price", "isAlone", "relCourseNum", "publicCourse" }) {
						b.addProperty(k, str(svc, k));
					}
					b.addProperty("joined", "1");
					list.add(b);
				}
			}
			return list;
		});
	}

	/** 日期 (北京时间) */
	private static String day(long seconds) {
		return java.time.Instant.ofEpochSecond(seconds).atZone(java.time.ZoneId.of("Asia/Shanghai")).toLocalDate().toString();
	}

	/** 用户是否已领过该规则的金币 (gold_logs 里有该 type 的记录; 签到只算今天的) */
	private static boolean received(StubServer s, String mid, String type) {
		for (JsonObject g : s.store.table("gold_logs")) {
			if (str(g, "mid").equals(mid) && str(g, "type").equals(type)
					&& (!type.equals("SIGN_IN") || day(Long.parseLong(str(g, "create_time"))).equals(day(System.currentTimeMillis() / 1000)))) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject ownRecharge(StubServer s, JsonObject u, String id) throws StubServer.ApiError {
		JsonObject o = s.store.find("recharge_orders", "id", id);
		if (o == null || !str(o, "mid").equals(str(u, "mid"))) {
			throw new StubServer.ApiError("1001", "订单不存在");
		}
		return o;
	}

	/** 一页 (每页 10 条, page 从 1 起): {totalPage, data[]} */
	private static JsonObject page(List<JsonObject> rows, String pageParam) throws StubServer.ApiError {
		int page;
		try {
			page = pageParam.isEmpty() ? 1 : Integer.parseInt(pageParam);
		} catch (NumberFormatException e) {
			throw new StubServer.ApiError("1001", "页码不对");
		}
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * 10; i >= 0 && i < rows.size() && i < page * 10; i++) {
			list.add(rows.get(i));
		}
		JsonObject top = new JsonObject();
		top.addProperty("totalPage", String.valueOf(Math.max(1, (rows.size() + 9) / 10)));
		top.add("data", list);
		return top;
	}


	private static String token() {
		return Long.toHexString(new Random().nextLong());
	}

	private static int nextMid(StubServer s) {
		int max = 0;
		for (JsonObject u : s.store.table("users")) {
			max = Math.max(max, Integer.parseInt(str(u, "mid")));
		}
		return max + 1;
	}

	/** 手机号 / 邮箱所属的用户 (account 或绑定的 mobile/email) */
	private static JsonObject owner(StubServer s, String target, String field) {
		for (JsonObject u : s.store.table("users")) {
			if (str(u, field).equals(target) || str(u, "account").equals(target)) {
				return u;
			}
		}
		return null;
	}

	private static Object sendCode(StubServer s, String target, String field, String type) throws StubServer.ApiError {
		JsonObject u = owner(s, target, field);
		if (type.equals("2") && u == null) {
			throw new StubServer.ApiError("1005", "该账号不存在");
		}
		if (!type.equals("2") && u != null) {
			throw new StubServer.ApiError("1004", "该号码已被使用");
		}
		JsonObject c = new JsonObject();
		c.addProperty("target", target);
		c.addProperty("type", type);
		c.addProperty("code", String.valueOf(100000 + new Random().nextInt(900000)));
		// The code is only stored in the codes table, where useCode later matches it; nothing here
		// sends it to the phone or mailbox, unlike a real verification-code service. The reply
		// carries only the target, so a test has to read the code from the store.
		s.store.insert("codes", c);
		JsonObject d = new JsonObject();
		d.addProperty(field, target);
		return d;
	}

	/** 验证码对则用掉它, 否则 1002 */
	private static void useCode(StubServer s, String target, String code) throws StubServer.ApiError {
		for (JsonObject c : s.store.table("codes")) {
			if (str(c, "target").equals(target) && str(c, "code").equals(code)) {
				s.store.root.getAsJsonArray("codes").remove(c);
				return;
			}
		}
		throw new StubServer.ApiError("1002", "验证码错误");
	}

	private static JsonObject center(StubServer s, String account, String password) throws StubServer.ApiError {
		JsonObject c = s.store.find("center_users", "account", account);
		if (c == null || !str(c, "password").equals(password)) {
			throw new StubServer.ApiError("1003", "云账号或密码错误");
		}
		return c;
	}

	/** 余额 (wallets: mid, cash, gold), 没有就建一行 */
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

	/** 与 loginAction 相同的用户信息; openId = 关联的云账号 id, 没有为 "0" */
	static JsonObject loginData(StubServer s, JsonObject u) {
		String mid = str(u, "mid");
		String openId = "0";
		for (JsonObject c : s.store.table("center_users")) {
			if (str(c, "mid").equals(mid)) {
				openId = str(c, "id");
			}
		}
		JsonObject w = wallet(s, mid);
		JsonObject d = new JsonObject();
		d.addProperty("uid", mid);
		d.addProperty("openId", openId);
		d.addProperty("oauth_token", str(u, "oauth_token"));
		d.addProperty("oauth_token_secret", str(u, "oauth_token_secret"));
		d.addProperty("nickname", str(u, "nickname"));
		d.addProperty("mobile", str(u, "mobile"));
		d.addProperty("email", str(u, "email"));
		d.addProperty("sex", str(u, "sex"));
		d.addProperty("cash", str(w, "cash"));
		d.addProperty("gold", str(w, "gold"));
		d.addProperty("userface", str(u, "userface"));
		d.addProperty("signature", str(u, "signature"));
		d.addProperty("studNum", str(u, "studNum"));
		d.addProperty("idPhoto", str(u, "idPhoto"));
		d.addProperty("isTeacher", "1".equals(str(u, "isTeacher")) ? 1 : 0);
		d.addProperty("account", str(u, "account"));
		return d;
	}

	/** 可购买的一项 (PurchaseInfoBean 的字段) */
	private static JsonObject target(StubServer s, String type, String id) {
		JsonObject row = type.equals("2") ? s.store.find("services", "relId", id) : s.store.find("courses", "id", id);
		if (row == null) {
			return null;
		}
		JsonObject t = new JsonObject();
		t.addProperty("targetType", type);
		t.addProperty("targetId", id);
		t.addProperty("title", str(row, "title"));
		t.addProperty("coverImage", str(row, type.equals("2") ? "coverImage" : "pic"));
		t.addProperty("price", str(row, "price").isEmpty() ? "0.00" : str(row, "price"));
		t.addProperty("publicCourse", str(row, "publicCourse").isEmpty() ? "0" : str(row, "publicCourse"));
		t.addProperty("source", str(row, "source"));
		t.addProperty("lessonNum", str(row, "lessonNum"));
		return t;
	}

	/** 用户是否已买了该服务 (有已付款订单含 "2_relId") */
	static boolean joined(StubServer s, String mid, String relId) {
		for (JsonObject o : s.store.table("orders")) {
			if (str(o, "mid").equals(mid) && str(o, "status").equals("paid")
					&& ("," + str(o, "items") + ",").contains(",2_" + relId + ",")) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject ownOrder(StubServer s, JsonObject u, String id) throws StubServer.ApiError {
		JsonObject o = s.store.find("orders", "id", id);
		if (o == null || !str(o, "mid").equals(str(u, "mid"))) {
			throw new StubServer.ApiError("1001", "订单不存在");
		}
		return o;
	}

	/** 用余额付款: 够 -> 扣款, status paid; 不够 -> must 时 1006 余额不足, 否则留待付款 */
	private static void pay(StubServer s, JsonObject o, boolean must) throws StubServer.ApiError {
		if (!str(o, "status").equals("created")) {
			throw new StubServer.ApiError("1001", "订单已支付");
		}
		JsonObject w = wallet(s, str(o, "mid"));
		double cash = Double.parseDouble(str(w, "cash").isEmpty() ? "0" : str(w, "cash"));
		double amount = Double.parseDouble(str(o, "amount"));
		if (cash + 1e-9 < amount) {
			if (must) {
				throw new StubServer.ApiError("1006", "余额不足, 请先充值");
			}
			return;
		}
		w.addProperty("cash", String.format(java.util.Locale.US, "%.2f", cash - amount));
		o.addProperty("status", "paid");
		o.addProperty("paidTime", String.valueOf(System.currentTimeMillis() / 1000));
	}

	/** getUserInfoAction 的 data: loginData 去掉 token, 用户有 provinceArr 时带上 */
	private static JsonObject userInfoData(StubServer s, JsonObject u) {
		JsonObject d = loginData(s, u);
		d.remove("oauth_token");
		d.remove("oauth_token_secret");
		if (u.has("provinceArr") && u.get("provinceArr").isJsonArray()) {
			d.add("provinceArr", u.get("provinceArr"));
		}
		return d;
	}
}
