// The school server's API (part of the school server stand-in): one method per path or action,
// replying in the shapes the app reads.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

class Api {
	/** SMS codes sent by /user/verify, by phone number. */
	static final Map<String, String> codes = new java.util.concurrent.ConcurrentHashMap<String, String>();

	static JsonElement call(String path, Map<String, String> form, String uid, HttpExchange ex) {
		JsonObject state = SchoolServer.state;
		switch (path) {
		case "/softupdata/index": {
			JsonObject version = new JsonObject();
			version.add("version", state.get("version"));
			version.addProperty("url", "http://api.school.example/download/teacher.apk");
			JsonArray data = new JsonArray();
			data.add(version);
			return ok(null, data);
		}
		case "/user/login": {
			JsonObject user = SchoolServer.userByPhone(String.valueOf(form.get("user")));
			if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
				return fail(null, 1, "用户名或密码错误");
			}
			String id = user.get("uid").getAsString();
			SchoolServer.newSession(ex, id);
			JsonObject data = new JsonObject();
			data.addProperty("uid", id);
			data.addProperty("token", java.util.UUID.randomUUID().toString());
			data.addProperty("urole", user.get("user_type").getAsString());
			data.addProperty("usermenu1", menus(user.getAsJsonArray("usermenu1")).toString());
			data.addProperty("usermenu2", menus(user.getAsJsonArray("usermenu2")).toString());
			data.addProperty("menu1", menus(state.getAsJsonArray("menu1")).toString());
			data.addProperty("menu2", menus(state.getAsJsonArray("menu2")).toString());
			JsonArray abnormal = new JsonArray();
			for (JsonElement name : state.getAsJsonArray("abnormalTypes")) {
				JsonObject type = new JsonObject();
				type.add("dictionary_name", name);
				abnormal.add(type);
			}
			data.addProperty("AbnormalType", abnormal.toString());
			data.addProperty("AutoRefreshMessage", 0);
			return ok(null, data);
		}
		case "/user/verify": {
			if (SchoolServer.userByPhone(String.valueOf(form.get("phonenumber"))) == null) {
				return fail(null, 1, "手机号未注册", "errMsg");
			}
			String code = String.format("%06d", new java.util.Random().nextInt(1000000));
			codes.put(form.get("phonenumber"), code);
			System.out.println("school server: SMS code for " + form.get("phonenumber") + " is " + code);
			return ok(null, new JsonObject());
		}
		case "/user/resetpwd": {
			String phone = String.valueOf(form.get("phonenumber"));
			if (!String.valueOf(form.get("verify")).equals(codes.get(phone))) {
				return fail(null, 1, "验证码错误", "errMsg");
			}
			codes.remove(phone);
			SchoolServer.userByPhone(phone).addProperty("password", form.get("newpassword"));
			return ok(null, new JsonObject());
		}
		case "/user/changepwd": {
			JsonObject user = uid == null ? null : SchoolServer.user(uid);
			if (user == null) {
				return fail(null, 10, "请重新登录");
			}
			if (!user.get("password").getAsString().equals(form.get("oldpassword"))) {
				return fail(null, 1, "原密码错误");
			}
			user.addProperty("password", form.get("newpassword"));
			return ok(null, new JsonObject());
		}
		case "/api1/index": {
			JsonElement request = JsonParser.parseString(form.get("json"));
			if (request.isJsonArray()) {
				JsonArray replies = new JsonArray();
				for (JsonElement one : request.getAsJsonArray()) {
					replies.add(action(one.getAsJsonObject(), uid));
				}
				return replies;
			}
			return action(request.getAsJsonObject(), uid);
		}
		default:
			return fail(null, 1, "未知地址");
		}
	}

	static JsonObject action(JsonObject request, String uid) {
		String action = request.get("action").getAsString();
		if (uid == null) {
			return fail(action, 10, "请重新登录");
		}
		JsonObject state = SchoolServer.state;
		JsonObject me = SchoolServer.user(uid);
		switch (action) {
		case "info":
			return ok(action, publicUser(me));
		case "initializeTeacher": {
			JsonObject data = new JsonObject();
			data.addProperty("message", count(state.getAsJsonArray("leaves"), "3", "is_read"));
			data.addProperty("backlog", count(state.getAsJsonArray("leaves"), "1", "confirm_status")
					+ count(state.getAsJsonArray("leaves"), "2", "confirm_status"));
			return ok(action, data);
		}
		case "addressBookDepart":
			return ok(action, state.getAsJsonArray("departs"));
		case "addressBookUsers": {
			JsonArray users = new JsonArray();
			for (JsonElement u : state.getAsJsonArray("users")) {
				if (!u.getAsJsonObject().get("uid").getAsString().equals(uid)) {
					users.add(publicUser(u.getAsJsonObject()));
				}
			}
			return ok(action, users);
		}
		case "setinfo":
			me.addProperty("img", request.get("img").getAsString());
			return ok(action, new JsonObject());
		case "card": {
			long from = day(request.get("today").getAsString());
			long ts = request.get("timestamp").getAsLong();
			JsonArray today = new JsonArray();
			for (JsonElement c : newestFirst(state.getAsJsonArray("cards"))) {
				long at = c.getAsJsonObject().get("timestamp").getAsLong();
				if (at >= from && at < from + 86400 && (ts <= 0 || at <= ts)) {
					today.add(c);
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("count", today.size());
			data.add("list", page(today, request.get("count").getAsInt(), request.get("num").getAsInt()));
			return ok(action, data);
		}
		case "Addcollect":
		case "Updateisread": {
			String flag = action.equals("Addcollect") ? "collect" : "isread";
			for (JsonElement c : state.getAsJsonArray("cards")) {
				JsonObject card = c.getAsJsonObject();
				if (card.get("cardid").getAsInt() == request.get("cardid").getAsInt()) {
					card.addProperty(flag, flag.equals("collect") ? 1 - card.get("collect").getAsInt() : 1);
					return ok(action, new JsonObject());
				}
			}
			return fail(action, 1, "没有这张卡片");
		}
		case "Addcard": {
			JsonObject card = request.deepCopy();
			card.remove("action");
			card.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			card.addProperty("from_name", me.get("name").getAsString());
			card.addProperty("from_img", me.get("img").getAsString());
			if (card.get("type").getAsInt() == 3) {
				state.getAsJsonArray("notices").add(card);
			} else {
				card.addProperty("cardid", state.getAsJsonArray("cards").size() + 1);
				card.addProperty("collect", 0);
				card.addProperty("isread", 0);
				state.getAsJsonArray("cards").add(card);
			}
			return ok(action, new JsonObject());
		}
		case "getClassChildren": {
			String date = request.get("date").getAsString();
			JsonArray children = new JsonArray();
			for (JsonElement c : state.getAsJsonArray("children")) {
				JsonObject child = c.getAsJsonObject().deepCopy();
				String id = child.get("uid").getAsString();
				child.addProperty("askForLeave", onLeave(id, date) ? 1 : 0);
				for (String type : new String[] { "in", "out" }) {
					JsonObject mark = roll(date, type).getAsJsonObject().getAsJsonObject(id);
					String field = type.equals("in") ? "signin" : "signout";
					String reason = type.equals("in") ? "signInReason" : "signOutReason";
					child.addProperty(field, mark != null && !mark.has("reason") ? 1 : 0);
					child.addProperty(reason, mark != null && mark.has("reason") ? mark.get("reason").getAsString() : "");
				}
				children.add(child);
			}
			return ok(action, children);
		}
		case "signin": {
			String type = request.get("type").getAsString();
			String date = java.time.LocalDate.now().toString();
			JsonObject marks = roll(date, type).getAsJsonObject();
			String uids = request.get("uids").getAsString();
			for (String entry : uids.split(",")) {
				if (entry.isEmpty()) {
					continue;
				}
				if (entry.equals("0")) {
					for (JsonElement c : state.getAsJsonArray("children")) {
						String id = c.getAsJsonObject().get("uid").getAsString();
						if (!onLeave(id, date)) {
							marks.add(id, new JsonObject());
						}
					}
					continue;
				}
				JsonObject mark = new JsonObject();
				String[] reason = entry.split("\\|\\|\\|");
				if (reason.length == 2) {
					String[] texts = type.equals("in") ? new String[] { "病假", "事假", "其他" } : new String[] { "滞留", "其他" };
					mark.addProperty("reason", texts[Integer.parseInt(reason[1]) - 1]);
				}
				marks.add(reason[0], mark);
			}
			return ok(action, new JsonObject());
		}
		case "dailyCheck": {
			JsonObject check = new JsonObject();
			check.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			check.addProperty("from_name", me.get("name").getAsString());
			JsonArray uids = new JsonArray();
			for (String id : request.get("uids").getAsString().split(",")) {
				uids.add(id);
			}
			check.add("uids", uids);
			JsonObject info = new JsonObject();
			for (String key : new String[] { "checkpoint", "type", "abnormalities", "dispose" }) {
				info.add(key, request.get(key));
			}
			check.add("info", info);
			state.getAsJsonArray("checks").add(check);
			return ok(action, new JsonObject());
		}
		case "dailyCheckHistory": {
			int page = request.get("page").getAsInt();
			return ok(action, page(newestFirst(state.getAsJsonArray("checks")), (page - 1) * 10, 10));
		}
		case "teacherGetMsg2": {
			String type = request.get("type").getAsString();
			JsonArray leaves = new JsonArray();
			for (JsonElement l : state.getAsJsonArray("leaves")) {
				JsonObject leave = l.getAsJsonObject();
				if (leave.get("type").getAsString().equals(type)) {
					JsonObject copy = leave.deepCopy();
					int confirmed = leave.get("confirm_status").getAsInt();
					copy.addProperty("morning", confirmed & 4);
					copy.addProperty("noon", confirmed & 2);
					copy.addProperty("night", confirmed & 1);
					copy.addProperty("timestamp", leave.get("createtime").getAsString());
					leaves.add(copy);
				}
			}
			return ok(action, page(newestFirst(leaves), (request.get("page").getAsInt() - 1) * 10, 10));
		}
		case "teacherConfirm": {
			for (JsonElement l : state.getAsJsonArray("leaves")) {
				JsonObject leave = l.getAsJsonObject();
				if (leave.get("msgid").getAsString().equals(request.get("msgid").getAsString())) {
					leave.addProperty("confirm_status", request.has("update_type") ? request.get("update_type").getAsInt() : 1);
					leave.addProperty("is_read", 1);
					return ok(action, new JsonObject());
				}
			}
			return fail(action, 1, "没有这条消息");
		}
		case "notice":
			return ok(action, page(newestFirst(state.getAsJsonArray("notices")), (request.get("page").getAsInt() - 1) * 10, 10));
		case "getOneNotice":
		case "getOneBabyPic": {
			JsonArray latest = new JsonArray();
			JsonArray records = state.getAsJsonArray("notices");
			if (action.equals("getOneBabyPic")) {
				records = new JsonArray();
				for (JsonElement l : state.getAsJsonArray("leaves")) {
					JsonObject post = l.getAsJsonObject().deepCopy();
					if (post.get("type").getAsString().equals("3")) {
						post.addProperty("timestamp", post.get("createtime").getAsString());
						post.addProperty("from_img", SchoolServer.user(post.get("from_uid").getAsString()).get("img").getAsString());
						records.add(post);
					}
				}
			}
			for (JsonElement r : page(newestFirst(records), 0, 1)) {
				JsonObject one = new JsonObject();
				for (String key : new String[] { "from_name", "from_img", "content" }) {
					one.add(key, r.getAsJsonObject().get(key));
				}
				one.add("createtime", r.getAsJsonObject().get("timestamp"));
				latest.add(one);
			}
			return ok(action, latest);
		}
		case "addMenu":
		case "delMenu": {
			JsonArray mine = me.getAsJsonArray("usermenu" + request.get("type").getAsString());
			JsonElement id = request.get("menuid");
			mine.remove(id);
			if (action.equals("addMenu")) {
				mine.add(id);
			}
			return ok(action, new JsonObject());
		}
		case "getDietarytmp": {
			// The seed's menus dated in the week (Monday to Friday) whose Friday is given.
			java.time.LocalDate friday = java.time.Instant.ofEpochSecond(request.get("timestamp").getAsLong())
					.atZone(java.time.ZoneId.systemDefault()).toLocalDate();
			JsonArray week = new JsonArray();
			for (JsonElement d : state.getAsJsonArray("diets")) {
				JsonObject day = d.getAsJsonObject().deepCopy();
				java.time.LocalDate date = java.time.LocalDate.parse(day.remove("date").getAsString());
				if (date.isBefore(friday.minusDays(4)) || date.isAfter(friday)) {
					continue;
				}
				long at = date.atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
				for (String meal : new String[] { "morning", "noon", "night" }) {
					if (day.has(meal)) {
						day.getAsJsonObject(meal).addProperty("timestamp", String.valueOf(at));
					}
				}
				week.add(day);
			}
			return ok(action, week);
		}
		case "getCoursetmp":
		case "setCoursetmp": {
			long at = request.get(action.equals("getCoursetmp") ? "timestamp" : "datetime").getAsLong();
			String month = java.time.Instant.ofEpochSecond(at).atZone(java.time.ZoneId.systemDefault()).toLocalDate()
					.withDayOfMonth(1).toString();
			JsonObject timetables = state.getAsJsonObject("timetables");
			if (action.equals("setCoursetmp")) {
				timetables.add(month, request.get("imgs"));
			}
			JsonObject reply = ok(action, null);
			reply.add("imgs", timetables.has(month) ? timetables.get(month) : new JsonArray());
			return reply;
		}
		case "getCourse":
			return ok(action, state.getAsJsonArray("courses"));
		default:
			return fail(action, 1, "未知操作");
		}
	}

	/** The marks of one day's roll call ("in" or "out"), by child uid. */
	static JsonElement roll(String date, String type) {
		JsonObject rolls = SchoolServer.state.getAsJsonObject("rolls");
		if (!rolls.has(date + type)) {
			rolls.add(date + type, new JsonObject());
		}
		return rolls.get(date + type);
	}

	/** Whether an approved leave request covers this child on that day. */
	static boolean onLeave(String child, String date) {
		long day = day(date);
		for (JsonElement l : SchoolServer.state.getAsJsonArray("leaves")) {
			JsonObject leave = l.getAsJsonObject();
			if (leave.get("type").getAsString().equals("2") && leave.get("confirm_status").getAsInt() != 0
					&& child.equals(leave.get("child").getAsString())
					&& leave.get("starttime").getAsLong() < day + 86400 && leave.get("stoptime").getAsLong() >= day) {
				return true;
			}
		}
		return false;
	}

	/** Seconds at the start of a yyyy-MM-dd day, in this machine's time zone. */
	static long day(String date) {
		return java.time.LocalDate.parse(date).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
	}

	/** A copy of the records sorted by their "timestamp" seconds, newest first. */
	static JsonArray newestFirst(JsonArray records) {
		java.util.List<JsonElement> list = new java.util.ArrayList<JsonElement>();
		records.forEach(r -> list.add(0, r)); // among equal times, the later added comes first
		list.sort((a, b) -> Long.compare(b.getAsJsonObject().get("timestamp").getAsLong(),
				a.getAsJsonObject().get("timestamp").getAsLong()));
		JsonArray sorted = new JsonArray();
		list.forEach(sorted::add);
		return sorted;
	}

	/** count records from skip on. */
	static JsonArray page(JsonArray records, int skip, int count) {
		JsonArray page = new JsonArray();
		for (int i = skip; i < Math.min(records.size(), skip + count); i++) {
			page.add(records.get(i));
		}
		return page;
	}

	/** Leaves of a type whose flag is still 0 (unread posts, unconfirmed orders and requests). */
	static int count(JsonArray leaves, String type, String flag) {
		int n = 0;
		for (JsonElement l : leaves) {
			JsonObject leave = l.getAsJsonObject();
			if (leave.get("type").getAsString().equals(type) && leave.get(flag).getAsInt() == 0) {
				n++;
			}
		}
		return n;
	}

	static JsonArray menus(JsonArray ids) {
		JsonArray menus = new JsonArray();
		for (JsonElement id : ids) {
			for (JsonElement m : SchoolServer.state.getAsJsonArray("menus")) {
				if (m.getAsJsonObject().get("menuid").equals(id)) {
					menus.add(m);
				}
			}
		}
		return menus;
	}

	static JsonObject publicUser(JsonObject user) {
		JsonObject copy = user.deepCopy();
		copy.remove("password");
		copy.remove("usermenu1");
		copy.remove("usermenu2");
		return copy;
	}

	static JsonObject ok(String action, JsonElement data) {
		JsonObject reply = new JsonObject();
		if (action != null) {
			reply.addProperty("action", action);
		}
		reply.addProperty("state", 0);
		reply.add("data", data);
		return reply;
	}

	static JsonObject fail(String action, int state, String msg) {
		return fail(action, state, msg, "msg");
	}

	static JsonObject fail(String action, int state, String msg, String key) {
		JsonObject reply = new JsonObject();
		if (action != null) {
			reply.addProperty("action", action);
		}
		reply.addProperty("state", state);
		reply.addProperty(key, msg);
		return reply;
	}
}
