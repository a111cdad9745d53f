/*
 * Backend: a small working replacement of the app's backend, for the tests and the start. It is
 * NOT the real server. It serves on 127.0.0.1 the endpoints that the app's code calls (see
 * SERVER-API.md), from in-memory state seeded from backend-data.json beside this file: accounts
 * and tokens, SMS codes, watch lists and groups, favourites, chat and push settings change as the
 * app changes them; quotes, charts, ranks and tips are computed from a seeded random walk per stock
 * code. It sends nothing anywhere: get_chkcode keeps the code that it would have texted, and a
 * test reads it with sentCode as the user reads the SMS.
 * Nobody is VIP and no redeem code exists unless a test's own call (setVip, addRedeemCode) says so.
 */
package com.torrovia.yunvs.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Serves the app's requests from one instance at a time: start() stops any previous server, builds
 * a fresh instance and binds it on a free local port. handle() merges the query string and, for
 * POST, the form body into one parameter map, with the body winning on a repeated key. It then
 * runs route() while holding the instance's lock, keyed by c/a, or chat/a when m is "chat". An
 * unknown key gives a JSON 404, a RuntimeException gives a JSON 500, and a String answer is sent
 * as HTML. The test hooks lock the same running instance, so they need start() to have run first.
 * Price series are built lazily per code and cached in walks, so trade() changes the cached
 * last-day close that later quotes, ranks and charts read.
 */
public class Backend implements HttpHandler {
	private static final int DAYS = 60; // daily bars kept per code
	private static final String[] INDEXES = {"699001", "399001", "399006", "399005"};
	private static final String[] PUSH_FIELDS = {"public", "isd_s", "isd_b", "isd_setting", "stk_isd", "stk_news",
			"stk_ann", "stk_rpt", "stk_it", "stk_lhb", "stk_setting", "chat"};
	private static Backend running;

	private HttpServer server;
	private final long now = System.currentTimeMillis();
	private final JSONObject data;
	private final Map<String, JSONObject> stocks = new LinkedHashMap<>();
	private final List<JSONObject> insiders = new ArrayList<>(), articles = new ArrayList<>();
	private final Map<String, JSONObject> themes = new LinkedHashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, String[]> redeemCodes = new HashMap<>(); // code -> {feedback, user who used it}
	private final List<Relation> relations = new ArrayList<>();
	private final List<Msg> msgs = new ArrayList<>();
	private final Map<String, Series> walks = new HashMap<>();
	private final List<LocalDate> days = new ArrayList<>();
	private final Random random = new Random();
	private int nextUser, nextGroup = 1, nextMsg = 1, nextRelation = 1;

	static class User {
		String id, phone, email, password, name, token;
		boolean vip;
		List<Watch> watch = new ArrayList<>();
		List<Group> groups = new ArrayList<>();
		Set<String> favs = new HashSet<>();
		JSONObject push = new JSONObject(true);
	}

	static class Watch {
		String code, remark = "";
		int order;
	}

	static class Group {
		String id, name;
		int order;
		Set<String> codes = new HashSet<>();
	}

	static class Relation {
		String id, a, b;
		Map<String, Integer> readUpTo = new HashMap<>();
	}

	static class Msg {
		int id;
		String relation, sender, content;
		long time;
	}

	/** One code's walk: per trading day the previous close, 242 one-minute prices, turnover, attention, net inflow share. */
	static class Series {
		double[] prev = new double[DAYS], turn = new double[DAYS], mai = new double[DAYS], flow = new double[DAYS];
		double[][] min = new double[DAYS][242];
	}

	/**
	 * Starts a fresh server (fresh state from the data file) on a free port of 127.0.0.1 and returns
	 * its base URL. The URL carries a path ("/backend/") because the app appends "/index.php?..." to
	 * it and the JDK's server refuses any request path that starts with "//"; the path itself is
	 * ignored, requests are routed on their m, c and a values.
	 */
	public static synchronized String start() {
		try {
			if (running != null)
				running.server.stop(0);
			running = new Backend();
			running.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			running.server.createContext("/", running);
			running.server.start();
			return "http://127.0.0.1:" + running.server.getAddress().getPort() + "/backend/";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Test hook: makes the user VIP (nothing else ever does). */
	public static void setVip(String userId) {
		synchronized (running) {
			running.users.get(userId).vip = true;
		}
	}

	/** Test hook: the SMS code last "texted" to the phone by get_chkcode, or null. */
	public static String sentCode(String phone) {
		synchronized (running) {
			return running.smsCodes.get(phone);
		}
	}

	/** Test hook: adds a redeem code for ck_check (none exists otherwise). */
	public static void addRedeemCode(String code, String feedback) {
		synchronized (running) {
			running.redeemCodes.put(code, new String[] {feedback, null});
		}
	}

	/** Test hook: a new trade moves the code's last price to the given change (%) against the previous close. */
	public static void trade(String code, double zdf) {
		synchronized (running) {
			Series s = running.walk(code);
			s.min[DAYS - 1][241] = Math.round(s.prev[DAYS - 1] * (1 + zdf / 100) * 100) / 100.0;
		}
	}

	private Backend() throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream("backend-data.json")) {
			data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		for (Object o : data.getJSONArray("stocks"))
			stocks.put(((JSONObject) o).getString("code"), (JSONObject) o);
		for (Object o : data.getJSONArray("themes"))
			themes.put(((JSONObject) o).getString("id"), (JSONObject) o);
		for (Object o : data.getJSONArray("insiders"))
			insiders.add((JSONObject) o);
		for (Object o : data.getJSONArray("articles"))
			articles.add((JSONObject) o);
		Comparator<JSONObject> newestFirst = Comparator.comparingInt(o -> o.getIntValue("ago"));
		insiders.sort(newestFirst);
		articles.sort(newestFirst);
		for (LocalDate d = LocalDate.now(); days.size() < DAYS; d = d.minusDays(1))
			if (d.getDayOfWeek().getValue() <= 5)
				days.add(0, d);

		JSONObject adv = data.getJSONObject("advisor"), acc = data.getJSONObject("account");
		addUser(adv.getString("id"), null, null, null, adv.getString("name"));
		User u = addUser(acc.getString("id"), acc.getString("phone"), acc.getString("email"),
				acc.getString("password"), acc.getString("name"));
		JSONArray watch = acc.getJSONArray("watch");
		for (int i = 0; i < watch.size(); i++) {
			Watch w = new Watch();
			w.code = watch.getJSONArray(i).getString(0);
			w.remark = watch.getJSONArray(i).getString(1);
			w.order = watch.size() - 1 - i; // listed top first; shown by order, highest first
			u.watch.add(w);
		}
		for (Object o : acc.getJSONArray("groups")) {
			Group g = newGroup(u, ((JSONArray) o).getString(0));
			g.codes.addAll(Arrays.asList(((JSONArray) o).getString(1).split(" ")));
		}
		Relation r = relate(u, users.get(adv.getString("id")));
		JSONArray chat = acc.getJSONArray("chat");
		for (int i = 0; i < chat.size(); i++) {
			Msg m = addMsg(r, chat.getJSONArray(i).getString(0), chat.getJSONArray(i).getString(1));
			m.time = now - (chat.size() - i) * 3600000L;
			if ("read".equals(chat.getJSONArray(i).getString(2)))
				r.readUpTo.put(u.id, m.id);
		}
		nextUser = Integer.parseInt(u.id) + 1;
	}

	private User addUser(String id, String phone, String email, String password, String name) {
		User u = new User();
		u.id = id;
		u.phone = phone;
		u.email = email;
		u.password = password;
		u.name = name;
		u.push.put("userid", id);
		for (String f : PUSH_FIELDS)
			u.push.put(f, "1");
		users.put(id, u);
		return u;
	}

	private Group newGroup(User u, String name) {
		Group g = new Group();
		g.id = String.valueOf(nextGroup++);
		g.name = name;
		for (Group x : u.groups)
			g.order = Math.max(g.order, x.order + 1);
		u.groups.add(g);
		return g;
	}

	private Relation relate(User a, User b) {
		Relation r = new Relation();
		r.id = String.valueOf(nextRelation++);
		r.a = a.id;
		r.b = b.id;
		relations.add(r);
		return r;
	}

	private Msg addMsg(Relation r, String sender, String content) {
		Msg m = new Msg();
		m.id = nextMsg++;
		m.relation = r.id;
		m.sender = sender;
		m.content = content;
		m.time = System.currentTimeMillis();
		msgs.add(m);
		return m;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equals(ex.getRequestMethod()))
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		Object answer;
		int status = 200;
		try {
			synchronized (this) {
				answer = route(p);
			}
			if (answer == null) {
				status = 404;
				answer = r("404");
			}
		} catch (RuntimeException e) {
			status = 500;
			answer = r("500", "error", String.valueOf(e));
		}
		boolean html = answer instanceof String;
		byte[] body = (html ? (String) answer : JSON.toJSONString(answer)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty())
				p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** {"result": code, k1: v1, ...} with keys in the given order. */
	private static JSONObject r(String code, Object... kv) {
		JSONObject o = new JSONObject(true);
		o.put("result", code);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static JSONObject row(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/** The user whose current token was sent with its user_id, else null. */
	private User auth(Map<String, String> p) {
		User u = users.get(p.get("user_id"));
		return u != null && u.token != null && u.token.equals(p.get("token")) ? u : null;
	}

	private static boolean guest(String value) {
		return value == null || value.equals("null");
	}

	private String login(User u) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		return u.token;
	}

	private Object route(Map<String, String> p) {
		String a = p.getOrDefault("a", "");
		String key = ("chat".equals(p.get("m")) ? "chat" : p.get("c")) + "/" + a;
		User u = auth(p);
		String code = p.get("stk_code");
		switch (key) {
		case "user/login_new":
			for (User x : users.values())
				if (x.password != null && x.password.equals(p.get("user_password")) && p.get("user_input") != null
						&& (p.get("user_input").equals(x.phone) || p.get("user_input").equalsIgnoreCase(x.email)))
					return r("100", "user_id", x.id, "token", login(x));
			return r("101");
		case "user/get_chkcode": {
			String phone = p.get("user_phone");
			if (phone == null || !phone.matches("1\\d{10}"))
				return r("203");
			if (byPhone(phone) != null)
				return r("202");
			String chk = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(phone, chk);
			return r("200");
		}
		case "user/register": {
			String phone = p.get("user_phone");
			if (byPhone(phone) != null)
				return r("202");
			if (phone == null || !smsCodes.containsKey(phone) || !smsCodes.get(phone).equals(p.get("user_password")))
				return r("211");
			User x = addUser(String.valueOf(nextUser++), phone, null, smsCodes.remove(phone), "用户" + phone.substring(7));
			JSONObject adv = data.getJSONObject("advisor");
			addMsg(relate(x, users.get(adv.getString("id"))), adv.getString("id"), adv.getString("welcome"));
			return r("210", "user_id", x.id, "token", login(x));
		}
		case "user/getback_pwd": {
			String phone = p.get("user_phone"), mail = p.get("user_mail");
			for (User x : users.values())
				if (x.password != null && (x.phone != null && x.phone.equals(phone)
						|| x.email != null && x.email.equalsIgnoreCase(mail)))
					return r("400"); // nothing is sent anywhere
			return r("402");
		}
		case "user/chkvip": {
			User x = users.get(p.get("user_id"));
			return x == null ? r("271") : r("270", "isvip", x.vip ? "1" : "0");
		}
		case "svr/ck_check": {
			User x = users.get(p.get("userid"));
			String num = p.get("num") == null ? "" : p.get("num").trim();
			if (x == null || num.isEmpty() || !"3".equals(p.get("ct")))
				return r("373");
			String[] c = redeemCodes.get(num);
			if (c == null)
				return r("372");
			if (c[1] != null)
				return r("371");
			c[1] = x.id;
			return r("370", "feedback", c[0]);
		}
		case "svr/stk_update_check":
			return row("ver_android", data.getString("stock_version"), "num", String.valueOf(stocks.size()));
		case "svr/stk_update": {
			JSONArray list = new JSONArray();
			for (JSONObject s : stocks.values())
				list.add(row("code", s.getString("code"), "stkname", s.getString("name"), "sx", s.getString("sx")));
			return row("stocklist", list);
		}
		case "stock/get_all_stk": {
			if (data.getString("stock_version").equals(p.get("time_update")))
				return r("251", "stock", new JSONArray());
			JSONArray list = new JSONArray();
			for (JSONObject s : stocks.values())
				list.add(row("stk_code", s.getString("code"), "stk_name", s.getString("name"), "stk_sx", s.getString("sx")));
			return r("250", "stock", list);
		}
		case "stock/get_mystock":
			return getMyStock(p, u);
		case "stock/set_mystock":
			return setMyStock(p, u);
		case "stock/set_stock": {
			if (u == null)
				return r("801");
			JSONArray order;
			try {
				order = JSON.parseArray(p.get("stk_order"));
			} catch (RuntimeException e) {
				order = null;
			}
			if (order == null)
				return r("802");
			for (int i = 0; i < order.size(); i++) {
				Watch w = watch(u, order.getJSONObject(i).getString("stk_code"));
				if (w != null)
					w.order = order.getJSONObject(i).getIntValue("order");
			}
			return r("800");
		}
		case "stock/get_groups": {
			if (guest(p.get("user_id")))
				return r("600", "group", new JSONArray());
			if (u == null)
				return r("601");
			JSONArray list = new JSONArray();
			for (Group g : groups(u))
				list.add(row("group_id", g.id, "group_name", g.name));
			return r("600", "group", list);
		}
		case "stock/set_group":
			return setGroup(p, u);
		case "stock/get_stock_group": {
			if (u == null)
				return r("121");
			JSONArray list = new JSONArray();
			for (Group g : groups(u))
				list.add(row("id", g.id, "name", g.name, "is_in", g.codes.contains(code) ? "1" : "0"));
			return r("120", "stk_group", list);
		}
		case "stock/get_mystock_news":
			return getMyStockNews(p, u);
		case "stock/get_stock_market":
			return stocks.containsKey(code) ? quote(code, u) : r("131");
		case "stock/get_market_index":
			return stocks.containsKey(code) ? indexQuote(code, u) : r("281");
		case "stock/get_k_line":
			return stocks.containsKey(code) ? kLine(code) : r("231");
		case "stock/get_time_chart2":
			return stocks.containsKey(code) ? timeChart(code) : r("361");
		case "stock/get_fund":
			return stocks.containsKey(code) ? fund(code) : r("261");
		case "stock/get_mai":
			return stocks.containsKey(code) ? maiLine(code) : r("241");
		case "stock/get_stock_insider": {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject it : insiders)
				if (!it.getString("class").equals("p") && visible(it, u) && tags(it, "stocks").contains(code))
					list.add(it);
			return r("140", "secret", rows(page(list, p), u, "id", null));
		}
		case "stock/get_stock_news": {
			String type = p.getOrDefault("type", "");
			if (!type.matches("[123]"))
				return r("151");
			return r("150", "news", rows(page(articles(type, Arrays.asList(code)), p), u, "id", null));
		}
		case "stock/get_top_news":
			return r("290", "news", rows(page(articles("top", null), p), u, "id", null));
		case "stock/get_stock_theme": {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject t : themes.values())
				for (Object m : t.getJSONArray("stocks"))
					if (((JSONArray) m).getString(0).equals(code))
						list.add(row("id", t.getString("id"), "name", t.getString("name"), "percent", ((JSONArray) m).getString(2)));
			return r("160", "theme", new JSONArray(new ArrayList<>(page(list, p))));
		}
		case "stock/get_stock_tips":
			return stocks.containsKey(code) ? tips(code) : r("171");
		case "stock/get_insiders":
		case "stock/get_panqian_list": {
			if (!guest(p.get("user_id")) && u == null)
				return r("181");
			String type = a.equals("get_panqian_list") ? "p" : p.getOrDefault("type", "");
			if (!type.matches("[bsp]"))
				return r("182");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject it : insiders)
				if (it.getString("class").equals(type) && visible(it, u))
					list.add(it);
			return r("180", "news", rows(page(list, p), u, "urlid", null));
		}
		case "stock/get_rank_info":
			return rank(p.getOrDefault("type", ""));
		case "stock/get_news": {
			JSONObject it = item(p.get("id"), "1".equals(p.get("type")) || "3".equals(p.get("type")));
			if (it == null)
				return r("221");
			return r("220", "title", it.getString("title"), "content", it.getString("content"), "time", when(it),
					"source", it.getString("source"), "is_fav", u != null && u.favs.contains(it.getString("id")) ? "1" : "2");
		}
		case "stock/set_fav": {
			if (u == null)
				return r("351");
			JSONObject it = item(p.get("id"), true);
			if (it == null || !"1".equals(p.get("type")) && !"2".equals(p.get("type")))
				return r("352");
			if (p.get("type").equals("1"))
				u.favs.add(it.getString("id"));
			else
				u.favs.remove(it.getString("id"));
			return r("350");
		}
		case "theme/get_thm_rank": {
			List<JSONObject> list = new ArrayList<>(themes.values());
			if ("1".equals(p.get("type")))
				list.sort(Comparator.comparingDouble(t -> -themeMai(t, DAYS - 1)));
			else if ("2".equals(p.get("type")))
				list.sort(Comparator.comparingInt(t -> t.getIntValue("age")));
			else
				return r("301");
			JSONArray out = new JSONArray();
			for (JSONObject t : list) {
				JSONArray m = t.getJSONArray("stocks");
				out.add(row("name", t.getString("name"), "id", t.getString("id"), "desc", t.getString("desc"),
						"stk1", name(m.getJSONArray(0).getString(0)), "stk2", m.size() > 1 ? name(m.getJSONArray(1).getString(0)) : "",
						"mai", String.format(Locale.US, "%.0f", themeMai(t, DAYS - 1))));
			}
			return r("300", "data", out);
		}
		case "theme/get_thm": {
			JSONObject t = themes.get(p.get("id"));
			if (t == null)
				return r("311");
			double mai = themeMai(t, DAYS - 1);
			return r("310", "mai", String.format(Locale.US, "%.0f", mai), "chg_mai",
					String.format(Locale.US, "%+.0f", mai - themeMai(t, DAYS - 2)), "desc", t.getString("desc"), "name", t.getString("name"));
		}
		case "theme/get_thm_stk": {
			JSONObject t = themes.get(p.get("id"));
			if (t == null)
				return r("321");
			JSONArray out = new JSONArray();
			for (Object o : t.getJSONArray("stocks")) {
				String c = ((JSONArray) o).getString(0);
				out.add(row("stk_code", c, "stk_name", name(c), "relate", ((JSONArray) o).getString(1),
						"stk_zdf", signed(zdf(c), "%")));
			}
			return r("320", "data", out);
		}
		case "theme/get_thm_ins": {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject it : insiders)
				if (visible(it, u) && tags(it, "themes").contains(p.get("id")))
					list.add(it);
			return r("330", "data", rows(page(list, p), u, "id", null));
		}
		case "theme/get_thm_search": {
			String k = p.getOrDefault("key_word", "").trim().toLowerCase(Locale.ROOT);
			JSONArray out = new JSONArray();
			for (JSONObject t : themes.values())
				if (!k.isEmpty() && (t.getString("name").toLowerCase(Locale.ROOT).contains(k) || t.getString("desc").contains(k)))
					out.add(row("theme_id", t.getString("id"), "name", t.getString("name"), "desc", t.getString("desc"),
							"mai", String.format(Locale.US, "%.0f", themeMai(t, DAYS - 1))));
			return r("340", "data", out);
		}
		case "chat/main":
			return chatList(u);
		case "chat/reloadmsg":
			return reloadMsg(p, u);
		case "chat/sendmsg": {
			if (u == null)
				return r("601");
			Relation rel = relation(u, p.get("send_relation_id"));
			String content = p.get("content");
			if (rel == null || content == null || content.trim().isEmpty())
				return r("602");
			JSONArray sent = new JSONArray();
			sent.add(msgRow(addMsg(rel, u.id, content), u));
			return r("600", "msg_info", sent);
		}
		case "push_setting/get_setting_info":
			return u == null ? r("601") : r("600", "setting", u.push);
		case "push_setting/set_neican":
			return setPush(p, u, "s isd_s b isd_b setting isd_setting", true);
		case "push_setting/set_stk":
			return setPush(p, u, "isd stk_isd news stk_news ann stk_ann rpt stk_rpt it stk_it lhb stk_lhb setting stk_setting", false);
		case "push_setting/set_chat":
			return setPush(p, u, "chat chat", false);
		case "web/about_nc":
			return "<html><head><meta charset=\"utf-8\"><title>关于我们</title></head><body><h3>关于我们</h3>"
					+ "<p>为投资者提供自选股行情、内参情报、盘前预测、题材库与排行等股票资讯服务。</p></body></html>";
		default:
			return null; // endpoints that no reachable caller uses are not served
		}
	}

	// ---------- accounts, watch lists, groups ----------

	private User byPhone(String phone) {
		for (User x : users.values())
			if (x.phone != null && x.phone.equals(phone))
				return x;
		return null;
	}

	private Watch watch(User u, String code) {
		for (Watch w : u.watch)
			if (w.code.equals(code))
				return w;
		return null;
	}

	private Group group(User u, String id) {
		for (Group g : u.groups)
			if (g.id.equals(id))
				return g;
		return null;
	}

	private List<Group> groups(User u) {
		List<Group> list = new ArrayList<>(u.groups);
		list.sort(Comparator.comparingInt(g -> g.order));
		return list;
	}

	private Object getMyStock(Map<String, String> p, User u) {
		JSONArray out = new JSONArray();
		if (guest(p.get("token"))) {
			for (String c : INDEXES) // guests see the four indexes
				out.add(row("stk_code", c, "stk_name", name(c), "stk_price", f2(close(c)), "stk_zdf", signed(zdf(c), "%"), "stk_remark", ""));
			return r("500", "stock", out);
		}
		if (u == null)
			return r("501");
		String gid = p.get("group_id");
		Group g = gid == null || gid.isEmpty() ? null : group(u, gid);
		List<Watch> list = new ArrayList<>(u.watch);
		list.sort(Comparator.comparingInt(w -> -w.order));
		for (Watch w : list)
			if (gid == null || gid.isEmpty() || g != null && g.codes.contains(w.code))
				out.add(row("stk_code", w.code, "stk_name", name(w.code), "stk_price", f2(close(w.code)),
						"stk_zdf", signed(zdf(w.code), "%"), "stk_remark", w.remark));
		return r("500", "stock", out);
	}

	private Object setMyStock(Map<String, String> p, User u) {
		if (u == null)
			return r("801");
		String code = p.get("stk_code"), att = p.get("is_attention");
		if (!stocks.containsKey(code))
			return r("802");
		if ("0".equals(att)) {
			u.watch.removeIf(w -> w.code.equals(code));
			for (Group g : u.groups)
				g.codes.remove(code);
			return r("800");
		}
		if (!"1".equals(att))
			return r("802");
		Watch w = watch(u, code);
		if (w == null) { // a new code goes to the top
			w = new Watch();
			w.code = code;
			for (Watch x : u.watch)
				w.order = Math.max(w.order, x.order + 1);
			u.watch.add(w);
		}
		if (p.containsKey("remark")) // absent: unchanged, "": cleared
			w.remark = p.get("remark");
		if (p.containsKey("group_id")) {
			Set<String> ids = new HashSet<>(Arrays.asList(p.get("group_id").trim().split("\\s+")));
			for (Group g : u.groups)
				if (ids.contains(g.id))
					g.codes.add(code);
				else
					g.codes.remove(code);
		}
		return r("800");
	}

	private Object setGroup(Map<String, String> p, User u) {
		if (u == null)
			return r("111");
		String name = p.get("group_name");
		Group g = group(u, p.get("group_id"));
		switch (p.getOrDefault("type", "")) {
		case "1":
			if (u.groups.size() >= 8)
				return r("112");
			if (!freeName(u, name, null))
				return r("113");
			return r("110", "group_id", newGroup(u, name).id);
		case "2":
			if (g == null)
				return r("115");
			if (!freeName(u, name, g))
				return r("113");
			g.name = name;
			return r("110");
		case "3": {
			JSONArray order;
			try {
				order = JSON.parseArray(p.get("group_order"));
			} catch (RuntimeException e) {
				order = null;
			}
			if (order == null)
				return r("114");
			for (int i = 0; i < order.size(); i++) {
				Group x = group(u, order.getJSONObject(i).getString("id"));
				if (x != null)
					x.order = order.getJSONObject(i).getIntValue("order");
			}
			return r("110");
		}
		case "4":
			if (g == null)
				return r("115");
			u.groups.remove(g); // its stocks stay in the watch list
			return r("110");
		default:
			return r("114");
		}
	}

	private boolean freeName(User u, String name, Group self) {
		if (name == null || name.trim().isEmpty())
			return false;
		for (Group x : u.groups)
			if (x != self && x.name.equals(name))
				return false;
		return true;
	}

	// ---------- news ----------

	private Object getMyStockNews(Map<String, String> p, User u) {
		if (u == null)
			return r("701");
		List<String> mine = new ArrayList<>();
		for (Watch w : u.watch)
			mine.add(w.code);
		List<JSONObject> list = new ArrayList<>();
		switch (p.getOrDefault("type", "")) {
		case "1": // insiders about my stocks
			for (JSONObject it : insiders)
				if (!it.getString("class").equals("p") && visible(it, u) && !disjoint(tags(it, "stocks"), mine))
					list.add(it);
			break;
		case "2": // announcements of my stocks
			list = articles("1", mine);
			break;
		case "3": // my favourites
			for (JSONObject it : insiders)
				if (u.favs.contains(it.getString("id")))
					list.add(it);
			for (JSONObject it : articles)
				if (u.favs.contains(it.getString("id")))
					list.add(it);
			list.sort(Comparator.comparingInt(o -> o.getIntValue("ago")));
			break;
		case "4": // news of my stocks
			list = articles("2", mine);
			break;
		default:
			return r("702");
		}
		return r("700", "news", rows(page(list, p), u, "id", mine));
	}

	/** Articles of a kind, tagged with one of the codes (all of the kind when codes is null). */
	private List<JSONObject> articles(String kind, List<String> codes) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject it : articles)
			if (it.getString("kind").equals(kind) && (codes == null || !disjoint(tags(it, "stocks"), codes)))
				list.add(it);
		return list;
	}

	private static boolean disjoint(List<String> a, List<String> b) {
		for (String s : a)
			if (b.contains(s))
				return false;
		return true;
	}

	private static List<String> tags(JSONObject it, String key) {
		List<String> list = new ArrayList<>();
		for (String s : it.getString(key).split(" "))
			if (!s.isEmpty())
				list.add(s);
		return list;
	}

	/** S class insiders are for VIP users only. */
	private static boolean visible(JSONObject it, User u) {
		return !it.getString("class").equals("s") || u != null && u.vip;
	}

	/** An insider (preferred when insider is true) or an article with this id; their ids never overlap. */
	private JSONObject item(String id, boolean insider) {
		for (List<JSONObject> table : insider ? List.of(insiders, articles) : List.of(articles, insiders))
			for (JSONObject it : table)
				if (it.getString("id").equals(id))
					return it;
		return null;
	}

	/** Page page_count (1-based; 0 taken as 1) of page_num rows. */
	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int n = Integer.parseInt(p.getOrDefault("page_num", "10")), k = Math.max(1, Integer.parseInt(p.getOrDefault("page_count", "1")));
		return list.subList(Math.min(list.size(), (k - 1) * n), Math.min(list.size(), k * n));
	}

	private JSONArray rows(List<JSONObject> items, User u, String idKey, List<String> mine) {
		JSONArray out = new JSONArray();
		for (JSONObject it : items) {
			List<String> codes = tags(it, "stocks");
			String stk = codes.isEmpty() ? "" : codes.get(0);
			for (String c : codes)
				if (mine != null && mine.contains(c)) {
					stk = c;
					break;
				}
			out.add(row(idKey, it.getString("id"), "title", it.getString("title"), "desc", it.getString("desc"),
					"time", when(it), "source", it.getString("source"), "stkname", stk.isEmpty() ? "" : name(stk),
					"is_fav", u != null && u.favs.contains(it.getString("id")) ? "1" : "2",
					"unclick", it.getString("unclick") == null ? "0" : it.getString("unclick")));
		}
		return out;
	}

	private String when(JSONObject it) {
		return when(now - it.getLongValue("ago") * 60000);
	}

	/** "今天 09:35" for today, else "03-14 15:20". */
	private static String when(long millis) {
		LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
		return (t.toLocalDate().equals(LocalDate.now()) ? "今天 " : t.format(DateTimeFormatter.ofPattern("MM-dd "))) + t.format(DateTimeFormatter.ofPattern("HH:mm"));
	}

	// ---------- quotes and charts (seeded walk per code) ----------

	private Series walk(String code) {
		Series s = walks.get(code);
		if (s != null)
			return s;
		s = new Series();
		boolean index = isIndex(code);
		Random rnd = new Random(Long.parseLong(code) * 7919 + 13);
		double prev = stocks.get(code).getDoubleValue("price");
		for (int d = 0; d < DAYS; d++) {
			s.prev[d] = prev;
			double p = prev * (1 + rnd.nextGaussian() * 0.006), step = index ? 0.0007 : 0.0013;
			for (int i = 0; i < 242; i++) {
				if (i > 0)
					p *= 1 + rnd.nextGaussian() * step;
				if (!index) // daily price limit
					p = Math.max(prev * 0.9, Math.min(prev * 1.1, p));
				s.min[d][i] = Math.round(p * 100) / 100.0;
			}
			double chg = s.min[d][241] / prev - 1;
			prev = s.min[d][241];
			s.turn[d] = 0.003 + rnd.nextDouble() * 0.02;
			s.mai[d] = 500 + rnd.nextInt(2500) + Math.abs(chg) * 20000;
			s.flow[d] = (rnd.nextDouble() - 0.5) * 0.2 + chg * 2;
		}
		walks.put(code, s);
		return s;
	}

	private boolean isIndex(String code) {
		return "1".equals(stocks.get(code).getString("index"));
	}

	private String name(String code) {
		return stocks.get(code).getString("name");
	}

	private double close(String code) {
		return walk(code).min[DAYS - 1][241];
	}

	private double zdf(String code) {
		return dayZdf(walk(code), DAYS - 1);
	}

	private static double dayZdf(Series s, int d) {
		return (s.min[d][241] / s.prev[d] - 1) * 100;
	}

	/** Shares traded on the last day. */
	private double shares(String code) {
		return stocks.get(code).getDoubleValue("float") * 1e8 * walk(code).turn[DAYS - 1];
	}

	/** Money traded on the last day, in yuan (an index counts 10 yuan a share). */
	private double money(String code) {
		double sum = 0;
		for (double v : walk(code).min[DAYS - 1])
			sum += v;
		return shares(code) * (isIndex(code) ? 10 : sum / 242);
	}

	private static String f2(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static String signed(double v, String unit) {
		return String.format(Locale.US, "%+.2f", v) + unit;
	}

	private Object quote(String code, User u) {
		JSONObject st = stocks.get(code);
		double c = close(code), eps = st.getDoubleValue("eps"), bps = st.getDoubleValue("bps");
		Watch w = u == null ? null : watch(u, code);
		return r("130", "remark", w == null ? "" : w.remark, "price", f2(c), "zdl", signed(c - walk(code).prev[DAYS - 1], ""),
				"zdf", signed(zdf(code), "%"), "sjl", bps > 0 ? f2(c / bps) : "--", "ttm", eps > 0 ? f2(c / eps) : "--",
				"hsl", f2(walk(code).turn[DAYS - 1] * 100), "ltsz", f2(c * st.getDoubleValue("float")) + "亿",
				"money", f2(money(code) / 1e8) + "亿", "mai", String.format(Locale.US, "%.0f", walk(code).mai[DAYS - 1]),
				"csrc_name", st.getString("csrc_name"), "vol", f2(shares(code) / 100 / 1e4) + "万手",
				"zsz", f2(c * st.getDoubleValue("total")) + "亿", "is_opt", w == null ? "0" : "1");
	}

	private Object indexQuote(String code, User u) {
		double c = close(code);
		return r("280", "stk_price", f2(c), "zdl", signed(c - walk(code).prev[DAYS - 1], ""), "zdf", signed(zdf(code), "%"),
				"td_vol", String.format(Locale.US, "%.0f", shares(code) / 100), "td_money", String.format(Locale.US, "%.0f", money(code)),
				"is_opt", u != null && watch(u, code) != null ? "1" : "0");
	}

	/** Daily bars, newest first. */
	private Object kLine(String code) {
		Series s = walk(code);
		JSONArray out = new JSONArray();
		for (int d = DAYS - 1; d >= 0; d--) {
			double hi = s.min[d][0], lo = s.min[d][0];
			for (double v : s.min[d]) {
				hi = Math.max(hi, v);
				lo = Math.min(lo, v);
			}
			out.add(row("open", f2(s.min[d][0]), "high", f2(hi), "low", f2(lo), "close", f2(s.min[d][241]),
					"date", days.get(d).format(DateTimeFormatter.BASIC_ISO_DATE)));
		}
		return r("230", "data", out);
	}

	/** The last day against the previous close, newest first: 242 one-minute points for an index, 49 five-minute points for a stock. */
	private Object timeChart(String code) {
		Series s = walk(code);
		int step = isIndex(code) ? 1 : 5;
		JSONArray out = new JSONArray();
		for (int i = 241 / step * step; i >= 0; i -= step)
			out.add(row("zdf", f2((s.min[DAYS - 1][i] / s.prev[DAYS - 1] - 1) * 100)));
		return r("360", "data", out);
	}

	/** Five days of 49 five-minute points, oldest first: price and the day's running average price (the money line). */
	private Object fund(String code) {
		Series s = walk(code);
		JSONArray out = new JSONArray();
		for (int d = DAYS - 5; d < DAYS; d++) {
			double sum = 0;
			for (int i = 0; i < 242; i++) {
				sum += s.min[d][i];
				if (i % 5 == 0)
					out.add(row("date", days.get(d).format(DateTimeFormatter.ofPattern("MM-dd")), "price", f2(s.min[d][i]),
							"fund", f2(sum / (i + 1))));
			}
		}
		return r("260", "data", out);
	}

	/** Daily attention over the last 30 days, oldest first. */
	private Object maiLine(String code) {
		Series s = walk(code);
		JSONArray out = new JSONArray();
		for (int d = DAYS - 30; d < DAYS; d++)
			out.add(row("date", days.get(d).format(DateTimeFormatter.BASIC_ISO_DATE), "mai", String.format(Locale.US, "%.0f", s.mai[d])));
		return r("240", "data", out);
	}

	/** Special notes from the last 30 days, newest first: large moves and attention jumps. */
	private Object tips(String code) {
		Series s = walk(code);
		JSONArray out = new JSONArray();
		for (int d = DAYS - 1; d >= DAYS - 30; d--) {
			String time = (days.get(d).equals(LocalDate.now()) ? "今天" : days.get(d).format(DateTimeFormatter.ofPattern("MM-dd"))) + " 15:00";
			double z = dayZdf(s, d);
			if (Math.abs(z) >= 3)
				out.add(row("title", "股价异动", "content", String.format(Locale.US, "收盘%s%.2f%%，报%.2f", z > 0 ? "上涨" : "下跌",
						Math.abs(z), s.min[d][241]), "time", time));
			if (s.mai[d] >= 1.5 * s.mai[d - 1])
				out.add(row("title", "关注度异动", "content", String.format(Locale.US, "市场关注度升至%.0f，较前一日上升%.2f%%",
						s.mai[d], (s.mai[d] / s.mai[d - 1] - 1) * 100), "time", time));
		}
		return r("170", "tips", out);
	}

	/** 1 net inflow, 2 attention with its day-on-day change, 3 price by change; stocks only, best first. */
	private Object rank(String type) {
		if (!type.matches("[123]"))
			return r("192");
		List<String> codes = new ArrayList<>();
		for (String c : stocks.keySet())
			if (!isIndex(c))
				codes.add(c);
		Map<String, Double> key = new HashMap<>();
		for (String c : codes)
			key.put(c, type.equals("1") ? walk(c).flow[DAYS - 1] * money(c) : type.equals("2") ? walk(c).mai[DAYS - 1] : zdf(c));
		codes.sort(Comparator.comparingDouble(c -> -key.get(c)));
		JSONArray out = new JSONArray();
		for (String c : codes) {
			Series s = walk(c);
			out.add(row("stk_code", c, "stk_name", name(c),
					"curval", type.equals("1") ? signed(key.get(c) / 1e8, "亿") : type.equals("2") ? String.format(Locale.US, "%.0f", key.get(c)) : f2(close(c)),
					"zdf", type.equals("2") ? signed((s.mai[DAYS - 1] / s.mai[DAYS - 2] - 1) * 100, "%") : signed(zdf(c), "%")));
		}
		return r("190", "stock", out);
	}

	/** A theme's attention: the mean of its stocks' attention on day d. */
	private double themeMai(JSONObject t, int d) {
		double sum = 0;
		JSONArray m = t.getJSONArray("stocks");
		for (int i = 0; i < m.size(); i++)
			sum += walk(m.getJSONArray(i).getString(0)).mai[d];
		return sum / m.size();
	}

	// ---------- chat ----------

	private Relation relation(User u, String id) {
		for (Relation r : relations)
			if (r.id.equals(id) && (r.a.equals(u.id) || r.b.equals(u.id)))
				return r;
		return null;
	}

	private Object chatList(User u) {
		if (u == null)
			return r("601");
		List<JSONObject> list = new ArrayList<>();
		Map<JSONObject, Long> last = new HashMap<>();
		for (Relation rel : relations) {
			if (!rel.a.equals(u.id) && !rel.b.equals(u.id))
				continue;
			User peer = users.get(rel.a.equals(u.id) ? rel.b : rel.a);
			Msg lastMsg = null;
			int unread = 0;
			for (Msg m : msgs)
				if (m.relation.equals(rel.id)) {
					lastMsg = m;
					if (!m.sender.equals(u.id) && m.id > rel.readUpTo.getOrDefault(u.id, 0))
						unread++;
				}
			JSONObject o = row("relation_id", rel.id, "userid", peer.id, "username", peer.name,
					"last_msg", lastMsg == null ? "" : lastMsg.content, "new_msg_num", String.valueOf(unread));
			last.put(o, lastMsg == null ? 0 : lastMsg.time);
			list.add(o);
		}
		list.sort(Comparator.comparingLong(o -> -last.get(o)));
		return r("600", "relation", new JSONArray(new ArrayList<>(list)));
	}

	/** down: after msg_id (the latest 10 without one), ascending; up: before msg_id (the latest without one), 10 descending. */
	private Object reloadMsg(Map<String, String> p, User u) {
		if (u == null)
			return r("601");
		Relation rel = relation(u, p.get("relation_id"));
		if (rel == null)
			return r("602");
		List<Msg> list = new ArrayList<>();
		for (Msg m : msgs)
			if (m.relation.equals(rel.id))
				list.add(m);
		String cursor = p.get("msg_id");
		int at = cursor == null ? Integer.MAX_VALUE : Integer.parseInt(cursor);
		List<Msg> out = new ArrayList<>();
		if ("up".equals(p.get("action"))) {
			for (int i = list.size() - 1; i >= 0 && out.size() < 10; i--)
				if (list.get(i).id < at)
					out.add(list.get(i));
		} else if (cursor == null)
			out.addAll(list.subList(Math.max(0, list.size() - 10), list.size()));
		else
			for (Msg m : list)
				if (m.id > at)
					out.add(m);
		JSONArray rows = new JSONArray();
		for (Msg m : out) {
			rows.add(msgRow(m, u));
			rel.readUpTo.put(u.id, Math.max(m.id, rel.readUpTo.getOrDefault(u.id, 0)));
		}
		return r("600", "msg_info", rows);
	}

	private JSONObject msgRow(Msg m, User u) {
		return row("msg_id", String.valueOf(m.id), "content", m.content, "time", when(m.time),
				"sender_id", m.sender, "sender_name", users.get(m.sender).name, "is_self", m.sender.equals(u.id) ? "1" : "0");
	}

	// ---------- push settings ----------

	/** types: "type field type field ..."; "setting" takes action 1/2 (开盘/全天), the rest 1/0. */
	private Object setPush(Map<String, String> p, User u, String types, boolean vipOnly) {
		if (u == null)
			return r("601");
		String type = p.get("type"), action = p.get("action");
		if (type == null || action == null)
			return r("602");
		List<String> t = Arrays.asList(types.split(" "));
		int i = t.indexOf(type);
		if (i < 0 || i % 2 != 0)
			return r("605");
		if (!action.matches(type.equals("setting") ? "[12]" : "[01]"))
			return r("603");
		if (vipOnly && !u.vip)
			return r("604");
		u.push.put(t.get(i + 1), action);
		return r("600");
	}
}
