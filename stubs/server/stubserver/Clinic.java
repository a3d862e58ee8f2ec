// Test replacement of the clinic's server (the real one cannot be had): the interfaces. Accounts,
// favourites, check-ins, bookings, sign-ups and uploads live in memory; content comes from data.json.
package stubserver;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class Clinic {
	/** Points a check-in adds to the user's account. */
	public static final int SIGN_POINTS = 1;
	/** The version setting/getVersion answers; "1.0" unless data.json or a test says otherwise. */
	public volatile String version;
	/** Decides onlineStatus in user/listKefu from an agent's jid: connected to the XMPP server now. */
	public volatile Predicate<String> online;
	/** Stored uploads by path ("/upload/..."). */
	final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	/** Image paths named in data.json, answered with a placeholder picture. */
	final Set<String> paths = new HashSet<>();
	private final JsonObject data;
	private final List<JsonObject> users = new ArrayList<>();
	private final List<JsonObject> favs = new ArrayList<>();
	private final Map<Integer, Set<LocalDate>> signs = new HashMap<>();
	/** Bookings and activity sign-ups as sent, for tests to look at. */
	public final List<Map<String, String>> bookings = new ArrayList<>(), signUps = new ArrayList<>();
	/** The last verification code sent to each phone by user/getCode (its text message), for tests to read. */
	public final Map<String, String> codes = new ConcurrentHashMap<>();
	private final Random random = new Random();
	private int lastFav, lastUpload;

	Clinic(String json) {
		data = Json.parse(json).asObject();
		version = data.getString("version", "1.0");
		collect(data);
		online = Xmpp.agents(data.get("kefu").asArray());
	}

	private void collect(JsonValue v) {
		if (v.isString() && v.asString().startsWith("/") && v.asString().matches(".*\\.(jpg|png)")) {
			paths.add(v.asString());
		} else if (v.isObject()) {
			for (JsonObject.Member m : v.asObject()) {
				collect(m.getValue());
			}
		} else if (v.isArray()) {
			for (JsonValue e : v.asArray()) {
				collect(e);
			}
		}
	}

	/** Answers one interface; ep is the path between /iface/ and .shtml, base the "http://host/sais" asked. */
	synchronized JsonObject call(String ep, Map<String, String> p, Map<String, String[]> files, String base) {
		JsonObject u = users.stream().filter(x -> x.getInt("id", 0) == num(p, p.containsKey("userId") ? "userId" : "id", 0))
				.findFirst().orElse(null);
		switch (ep) {
		case "user/getCode": {
			String code = String.format("%06d", random.nextInt(1000000));
			System.out.println("getCode " + p.get("phoneNo") + ": " + code);
			codes.put(p.getOrDefault("phoneNo", ""), code);
			return ok(Json.value(code));
		}
		case "user/register": {
			if (account(p.get("account")) != null) {
				return fail("该手机号已注册");
			}
			u = new JsonObject().add("id", users.size() + 1).add("account", p.getOrDefault("account", ""))
					.add("password", p.getOrDefault("password", "")).add("username", p.getOrDefault("username", ""))
					.add("nickname", p.getOrDefault("nickname", "")).add("sex", num(p, "sex", 0))
					.add("mobile", p.getOrDefault("mobile", "")).add("address", p.getOrDefault("address", ""))
					.add("cardId", p.getOrDefault("cardId", "")).add("age", num(p, "age", 0)).add("email", "")
					.add("pic", "").add("point", 0);
			users.add(u);
			Xmpp.register(u.getString("account", ""), Xmpp.USER_PASSWORD);
			return ok(user(u));
		}
		case "user/login":
			u = account(p.get("account"));
			if (u == null || !u.getString("password", "").equals(p.get("password"))) {
				return fail("账号或密码错误");
			}
			return ok(user(u));
		case "user/getPassword":
			u = account(p.get("account"));
			if (u == null) {
				return fail("该账号未注册");
			}
			System.out.println("getPassword " + p.get("account") + ": " + u.getString("password", ""));
			return ok(null).add("message", "密码已发送到您的手机");
		case "user/checkPwd":
			return u != null && u.getString("password", "").equals(p.get("oldPwd")) ? ok(null) : fail("原密码错误");
		case "user/modifyPwd":
			if (u == null) {
				return fail("用户不存在");
			}
			u.set("password", p.getOrDefault("newPwd", ""));
			return ok(null);
		case "user/edit":
			if (u == null) {
				return fail("用户不存在");
			}
			if (files.containsKey("url")) {
				String pic = store(files.get("url"));
				u.set("pic", pic);
				return ok(Json.value(pic));
			}
			for (String k : Arrays.asList("nickname", "username", "mobile", "email", "address", "cardId")) {
				if (p.containsKey(k)) {
					u.set(k, p.get(k));
				}
			}
			for (String k : Arrays.asList("age", "sex")) {
				if (p.containsKey(k)) {
					u.set(k, num(p, k, 0));
				}
			}
			return ok(null);
		case "user/listKefu": {
			JsonArray a = new JsonArray();
			for (JsonValue k : data.get("kefu").asArray()) {
				String jid = k.asObject().getString("jid", "");
				a.add(new JsonObject(k.asObject()).remove("password").add("onlineStatus", online.test(jid) ? 1 : 0));
			}
			return ok(a);
		}
		case "setting/adList":
			return ok(data.get("banners"));
		case "setting/getVersion":
			return ok(new JsonObject().add("version", version).add("url", base + data.getString("apk", "")));
		case "setting/aboutus":
			return ok(data.get("about"));
		case "setting/getTips":
		case "setting/searchTags": {
			JsonValue tips = data.get("tips").asObject().get(ep.endsWith("Tags") ? "searchTags" : p.getOrDefault("kind", ""));
			return ok(tips == null ? new JsonArray() : tips);
		}
		case "setting/imgUpload":
			return files.containsKey("filedata") ? ok(Json.value(store(files.get("filedata")))) : fail("没有文件");
		case "sign/signIn": {
			Set<LocalDate> days = signs.computeIfAbsent(num(p, "userId", 0), k -> new HashSet<>());
			if (!days.add(LocalDate.now())) {
				return fail("今天已签到");
			}
			if (u != null) {
				u.set("point", u.getInt("point", 0) + SIGN_POINTS);
			}
			return ok(Json.value(days.size()));
		}
		case "sign/signCnt":
			return ok(Json.value(signs.getOrDefault(num(p, "userId", 0), new HashSet<>()).size()));
		case "sign/signState":
			return ok(Json.value(signs.getOrDefault(num(p, "userId", 0), new HashSet<>()).contains(LocalDate.now())));
		case "news/list":
			return page(p, table("news", null, p.get("type")));
		case "museum/list":
		case "expo/list":
			return page(p, table(ep.substring(0, ep.indexOf('/')), p.get("section"), p.get("type")));
		case "hospitalGuide/listFront":
			return page(p, table("front", null, null));
		case "activity/list":
			return page(p, table("activities", null, p.get("type")));
		case "hospitalGuide/listDoctor": {
			List<JsonObject> rows = table("doctors", null, null);
			// an empty deptId (no department chosen yet) lists every department's experts
			rows.removeIf(d -> !p.getOrDefault("deptId", "").isEmpty() && d.getInt("deptId", 0) != num(p, "deptId", 0));
			return page(p, rows);
		}
		case "news/info":
		case "museum/info":
		case "expo/info":
			return detail(ep.substring(0, ep.indexOf('/')), num(p, "id", 0), num(p, "userId", 0), base);
		case "activity/activityInfo":
		case "hospitalGuide/frontInfo":
		case "hospitalGuide/toothInfo": {
			JsonObject it = item(ep.endsWith("activityInfo") ? "activities" : ep.endsWith("frontInfo") ? "front" : "tooth",
					num(p, "id", 0));
			if (it == null) {
				return fail("内容不存在");
			}
			return ok(new JsonObject().add("id", it.getInt("id", 0)).add("title", it.getString("title", ""))
					.add("content", it.getString("content", "")).add("url", base + "/iface/" + ep + ".shtml?id=" + it.getInt("id", 0))
					.add("sign", it.getBoolean("is_sign", false)));
		}
		case "news/getImg": {
			String table = "01".equals(p.get("source")) ? "museum" : "03".equals(p.get("source")) ? "expo" : "news";
			JsonObject it = item(table, num(p, "bizId", 0));
			return ok(new JsonObject().add("imgFav", fav(num(p, "userId", 0), 2, section(table), num(p, "bizId", 0)) != null)
					.add("imgs", it == null ? new JsonArray() : it.get("imgs")));
		}
		case "news/saveFav": {
			int uid = num(p, "userId", 0), type = num(p, "type", 1), sec = num(p, "section", 1), biz = num(p, "bizId", 0);
			JsonObject f = fav(uid, type, sec, biz);
			if ("2".equals(p.get("favType"))) {
				favs.remove(f);
			} else if (f == null) {
				favs.add(new JsonObject().add("id", ++lastFav).add("type", type).add("createTime", System.currentTimeMillis())
						.add("section", sec).add("userId", uid).add("title", p.getOrDefault("title", ""))
						.add("bizId", biz).add("cover", p.getOrDefault("cover", "").replaceFirst("^https?://[^/]+/sais", "")));
			}
			return ok(null);
		}
		case "news/favList": {
			JsonArray a = new JsonArray();
			for (int i = favs.size() - 1; i >= 0; i--) {
				if (favs.get(i).getInt("userId", 0) == num(p, "userId", 0)) {
					a.add(favs.get(i));
				}
			}
			return ok(a);
		}
		case "news/deleteFav": {
			List<String> ids = Arrays.asList(p.getOrDefault("id", "").split(","));
			favs.removeIf(f -> ids.contains(String.valueOf(f.getInt("id", 0))));
			return ok(null);
		}
		case "hospitalGuide/department": {
			JsonArray a = new JsonArray();
			for (JsonObject d : table("departments", null, null)) {
				a.add(new JsonObject().add("id", d.get("id")).add("code", d.get("code")).add("name", d.get("name")));
			}
			return ok(a);
		}
		case "hospitalGuide/deptInfo":
		case "hospitalGuide/getDoctorInfo": {
			JsonObject it = ep.endsWith("deptInfo") ? item("departments", num(p, "deptId", 0)) : item("doctors", num(p, "doctorId", 0));
			return it == null ? fail("没有找到") : ok(it);
		}
		case "hospitalGuide/getInfo":
			return ok(data.get("info"));
		case "hospitalGuide/booking":
			bookings.add(new HashMap<>(p));
			return ok(null).add("message", "预约成功，我们会尽快与您联系");
		case "activity/activitySign": {
			JsonObject act = item("activities", num(p, "activityId", 0));
			if (act == null || !act.getBoolean("is_sign", false)) {
				return fail("该活动不接受报名");
			}
			for (Map<String, String> s : signUps) {
				if (Objects.equals(s.get("activityId"), p.get("activityId")) && (num(p, "userId", 0) != 0
						&& Objects.equals(s.get("userId"), p.get("userId")) || Objects.equals(s.get("phoneNo"), p.get("phoneNo")))) {
					return fail("您已报名该活动");
				}
			}
			signUps.add(new HashMap<>(p));
			return ok(null).add("message", "报名成功");
		}
		case "hospitalGuide/search":
		case "hospitalGuide/toothSearch": {
			String kw = p.getOrDefault("keyword", "");
			String[] tables = ep.endsWith("toothSearch") ? new String[] {"tooth"}
					: new String[] {"activities", "news", "front", "tooth", "departments", "doctors"};
			int[] types = ep.endsWith("toothSearch") ? new int[] {4} : new int[] {1, 2, 3, 4, 5, 6};
			JsonArray a = new JsonArray();
			for (int t = 0; t < tables.length; t++) {
				for (JsonObject it : table(tables[t], null, null)) {
					String title = it.getString("title", it.getString("name", ""));
					String summary = it.getString("summary", it.getString("goodProfessional", ""));
					if (title.contains(kw) || summary.contains(kw)) {
						a.add(new JsonObject().add("id", it.getInt("id", 0)).add("title", title).add("summary", summary)
								.add("type", types[t]));
					}
				}
			}
			return ok(a);
		}
		default:
			return fail("没有这个接口: " + ep);
		}
	}

	private static JsonObject ok(JsonValue result) {
		JsonObject o = new JsonObject().add("success", true);
		return result == null ? o : o.add("result", result);
	}

	private static JsonObject fail(String message) {
		return new JsonObject().add("success", false).add("message", message);
	}

	private static int num(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private JsonObject account(String account) {
		return users.stream().filter(x -> x.getString("account", "").equals(account)).findFirst().orElse(null);
	}

	/** The user as replied: every field but the password. */
	private static JsonObject user(JsonObject u) {
		return new JsonObject(u).remove("password");
	}

	/** Items of a data.json list, optionally only one section and one type (0 list, 1 banner set). */
	private List<JsonObject> table(String name, String section, String type) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonValue v : data.get(name).asArray()) {
			JsonObject it = v.asObject();
			if ((section == null || section.equals(String.valueOf(it.getInt("section", 0))))
					&& (type == null || type.equals(String.valueOf(it.getInt("type", 0))))) {
				rows.add(it);
			}
		}
		return rows;
	}

	private JsonObject item(String table, int id) {
		return table(table, null, null).stream().filter(x -> x.getInt("id", 0) == id).findFirst().orElse(null);
	}

	private static JsonObject page(Map<String, String> p, List<JsonObject> rows) {
		int size = num(p, "pageSize", 10), from = num(p, "pageNum", 0) * size;
		JsonArray a = new JsonArray();
		for (int i = Math.max(from, 0); i < Math.min(rows.size(), from + size); i++) {
			a.add(new JsonObject(rows.get(i)).remove("imgs"));
		}
		return ok(new JsonObject().add("recordCount", rows.size()).add("list", a));
	}

	/** Favourite section of a table, as the app sends it: 1 news, 2 museum, 3 expo. */
	private static int section(String table) {
		return "museum".equals(table) ? 2 : "expo".equals(table) ? 3 : 1;
	}

	private JsonObject fav(int userId, int type, int section, int bizId) {
		for (JsonObject f : favs) {
			if (f.getInt("userId", 0) == userId && f.getInt("type", 0) == type && f.getInt("section", 0) == section
					&& f.getInt("bizId", 0) == bizId) {
				return f;
			}
		}
		return null;
	}

	private JsonObject detail(String table, int id, int userId, String base) {
		JsonObject it = item(table, id);
		if (it == null) {
			return fail("内容不存在");
		}
		it.set("readCount", it.getInt("readCount", 0) + 1);
		int sec = section(table);
		JsonArray arts = new JsonArray(), imgs = new JsonArray();
		for (JsonObject o : table(table, table.equals("news") ? null : String.valueOf(it.getInt("section", 0)), null)) {
			JsonObject rel = new JsonObject().add("id", o.get("id")).add("type", sec).add("title", o.get("title"))
					.add("cover", o.get("cover"));
			if (o != it && arts.size() < 2) {
				arts.add(rel);
			}
			if (o != it && imgs.size() < 2 && !o.get("imgs").asArray().isEmpty()) {
				imgs.add(rel);
			}
		}
		return ok(new JsonObject().add("id", id).add("title", it.get("title")).add("content", it.get("content"))
				.add("readCount", it.get("readCount")).add("url", base + "/iface/" + table + "/info.shtml?id=" + id)
				.add("vedioPath", it.get("vedioPath")).add("cover", base + it.getString("cover", ""))
				.add("updateTime", it.get("createTime")).add("fav", fav(userId, 1, sec, id) != null)
				.add("imgFav", fav(userId, 2, sec, id) != null).add("imgs", it.get("imgs"))
				.add("relationArtcles", arts).add("relationImgs", imgs));
	}

	/** Keeps an uploaded file {name, bytes as ISO-8859-1 text} and gives its path. */
	private String store(String[] file) {
		String name = file[0], ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
		String path = "/upload/" + (++lastUpload) + ext.toLowerCase();
		uploads.put(path, file[1].getBytes(StandardCharsets.ISO_8859_1));
		return path;
	}
}
