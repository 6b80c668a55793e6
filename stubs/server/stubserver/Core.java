// Stand-in for the app's backend (state and helpers); StubServer starts it. Seeded from data.json, kept in memory.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.*;

/** In-memory state of the backend replacement and the helpers the endpoints share. */
abstract class Core {
	interface Handler { Object handle(Req r) throws Exception; }

	/** Thrown by endpoints that need a signed-in user; answered with the errorcode HttpMgr handles. */
	static class NoLogin extends RuntimeException {
		final String code;
		NoLogin(String code) { super(code); this.code = code; }
	}

	final Map<String, Handler> routes = new HashMap<>();
	final JSONObject data;
	final Map<String, Integer> tokens = new HashMap<>();      // token -> USER_ID
	final Map<String, Long> tempTokens = new HashMap<>();      // temp token -> expiry millis
	final Set<String> expired = new HashSet<>();
	final Map<String, JSONObject> sms = new HashMap<>();      // mobile -> {code, time, kind}
	final Map<String, byte[]> uploads = new HashMap<>();
	final JSONArray orders = new JSONArray(), cart = new JSONArray(), schedules = new JSONArray(),
			feedback = new JSONArray(), logs = new JSONArray();
	final SecureRandom rnd = new SecureRandom();
	int seq = 10000;

	Core(JSONObject data) {
		this.data = data;
	}

	void on(String path, Handler h) {
		routes.put(path, h);
	}

	/** One request: path, merged query and body parameters, uploaded files, the caller's user. */
	class Req {
		String path, host, token;
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		JSONObject user;

		String s(String k) { return p.get(k); }
		String s(String k, String d) { String v = p.get(k); return v == null || v.isEmpty() ? d : v; }
		int i(String k, int d) { try { return (int) Double.parseDouble(p.get(k).trim()); } catch (Exception e) { return d; } }
		double d(String k) { try { return Double.parseDouble(p.get(k).trim()); } catch (Exception e) { return 0; } }
		JSONArray arr(String k) {
			try { JSONArray a = JSON.parseArray(p.get(k)); return a == null ? new JSONArray() : a; } catch (Exception e) { return new JSONArray(); }
		}
		JSONObject obj(String k) {
			try { JSONObject o = JSON.parseObject(p.get(k)); return o == null ? new JSONObject() : o; } catch (Exception e) { return new JSONObject(); }
		}
		JSONObject need() {
			if (user == null) throw new NoLogin(token != null && expired.contains(token) ? "expiry_token" : "nologin");
			return user;
		}
		String base() { return "http://" + host; }
		/** The caller's car: the carId parameter, else the user's default car model. */
		int carId() {
			int c = i("carId", 0);
			if (c <= 0 && user != null) { JSONObject uc = defaultCar(user); if (uc != null) c = uc.getIntValue("CAR_ID"); }
			return c;
		}
		/** Caller position as {lng, lat} from locationInfo ({"long","lat"} or "lng,lat") or the common lla/llo. */
		double[] loc() {
			String li = p.get("locationInfo");
			try {
				if (li != null && li.startsWith("{")) { JSONObject o = JSON.parseObject(li); if (o.containsKey("long")) return new double[]{o.getDoubleValue("long"), o.getDoubleValue("lat")}; }
				else if (li != null && li.contains(",")) { String[] a = li.split(","); return new double[]{Double.parseDouble(a[0]), Double.parseDouble(a[1])}; }
				if (p.get("llo") != null && p.get("lla") != null) return new double[]{Double.parseDouble(p.get("llo")), Double.parseDouble(p.get("lla"))};
			} catch (Exception e) { }
			return null;
		}
		String city() { String c = s("cityName"); if (c == null || c.isEmpty()) c = s("city"); if (c == null || c.isEmpty()) c = s("lcn"); return c; }
	}

	// ---------- answers ----------
	static JSONObject ok(Object result) { JSONObject o = new JSONObject(); o.put("success", true); o.put("result", result); return o; }
	static JSONObject ok() { JSONObject o = new JSONObject(); o.put("success", true); return o; }
	static JSONObject fail(String msg) { JSONObject o = new JSONObject(); o.put("success", false); o.put("msg", msg); return o; }
	static JSONObject put(JSONObject o, Object... kv) { for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]); return o; }
	static JSONObject jo(Object... kv) { return put(new JSONObject(), kv); }

	static JSONArray page(List<?> list, Req r) {
		int start = Math.max(0, r.i("start", 0)), limit = r.i("limit", 10);
		JSONArray a = new JSONArray();
		for (int i = start; i < list.size() && (limit <= 0 || i < start + limit); i++) a.add(list.get(i));
		return a;
	}

	// ---------- lookups ----------
	JSONArray arr(String key) { JSONArray a = data.getJSONArray(key); if (a == null) { a = new JSONArray(); data.put(key, a); } return a; }
	static JSONObject find(JSONArray a, String key, Object val) {
		if (a == null || val == null) return null;
		for (int i = 0; i < a.size(); i++) if (String.valueOf(val).equals(a.getJSONObject(i).getString(key))) return a.getJSONObject(i);
		return null;
	}
	static List<JSONObject> list(JSONArray a) { List<JSONObject> l = new ArrayList<>(); if (a != null) for (int i = 0; i < a.size(); i++) l.add(a.getJSONObject(i)); return l; }
	static JSONObject copy(JSONObject o) { return o == null ? null : JSON.parseObject(JSON.toJSONString(o)); }
	static boolean has(JSONArray a, Object v) { if (a != null) for (Object o : a) if (String.valueOf(o).equals(String.valueOf(v))) return true; return false; }
	static long now() { return System.currentTimeMillis() / 1000; }
	static String fmt(double d) { return new DecimalFormat("0.00").format(d); }
	static String date(long sec, String pattern) { return new SimpleDateFormat(pattern).format(new Date(sec * 1000)); }
	int next() { return ++seq; }
	String digits(int n) { StringBuilder b = new StringBuilder(); for (int i = 0; i < n; i++) b.append(rnd.nextInt(10)); return b.toString(); }
	String hex(int bytes) { StringBuilder b = new StringBuilder(); for (int i = 0; i < bytes; i++) b.append(String.format("%02x", rnd.nextInt(256))); return b.toString(); }
	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) { throw new IllegalStateException(e); }
	}
	static double km(double lng1, double lat1, double lng2, double lat2) {
		double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
		return 12742 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
	}
	static String distText(double km) { return km < 1 ? Math.round(km * 1000) + "m" : new DecimalFormat("0.0").format(km) + "km"; }
	void log(String s) { System.out.println("[stub] " + s); }

	// ---------- users ----------
	JSONObject userById(int id) { return find(arr("users"), "USER_ID", id); }
	JSONObject userByMobile(String m) { return find(arr("users"), "MOBILE_PHONE", m); }

	String login(JSONObject u) {
		for (Map.Entry<String, Integer> e : tokens.entrySet()) if (e.getValue() == u.getIntValue("USER_ID")) expired.add(e.getKey());
		tokens.values().removeIf(v -> v == u.getIntValue("USER_ID"));
		String t = hex(16);
		tokens.put(t, u.getIntValue("USER_ID"));
		return t;
	}
	/** Login answer: user fields with the default car merged in, and the new token. */
	JSONObject loginAnswer(JSONObject u) { JSONObject o = ok(userJson(u)); o.put("token", login(u)); return o; }

	JSONObject userJson(JSONObject u) {
		JSONObject o = new JSONObject();
		JSONObject car = defaultCar(u);
		if (car != null) o.putAll(userCar(car));
		JSONObject city = find(arr("cities"), "CITY_ID", u.getString("RELATED_DISTRICT_CUID"));
		put(o, "USER_ID", u.get("USER_ID"), "USER_NAME", u.get("MOBILE_PHONE"), "PASSWORD", md5(u.getString("PASSWORD")),
				"RELATED_DISTRICT_CUID", u.get("RELATED_DISTRICT_CUID"), "DISTRICT_NAME", city != null ? city.get("CITYNAME") : u.get("DISTRICT_NAME"),
				"RELATED_ORGANIZATION_CUID", u.get("RELATED_ORGANIZATION_CUID"), "ORGANIZATION_NAME", u.get("ORGANIZATION_NAME"),
				"EMAIL", u.get("EMAIL"), "MOBILE_PHONE", u.get("MOBILE_PHONE"), "HEAD_PIC", u.get("HEAD_PIC"), "NICKNAME", u.get("NICKNAME"),
				"MEMBERSHIP_COUNT", u.getJSONArray("MEMBERSHIPS") == null ? 0 : u.getJSONArray("MEMBERSHIPS").size());
		return o;
	}

	JSONObject newUser(String mobile, String password, String inviteCode) {
		JSONObject u = jo("USER_ID", next(), "MOBILE_PHONE", mobile, "PASSWORD", password, "NICKNAME", mobile.substring(0, 3) + "****" + mobile.substring(7),
				"HEAD_PIC", "", "EMAIL", "", "RELATED_DISTRICT_CUID", "", "DISTRICT_NAME", "", "RELATED_ORGANIZATION_CUID", "", "ORGANIZATION_NAME", "",
				"BALANCE", 0, "INVITE_CODE", hex(3).toUpperCase(), "CARS", new JSONArray(), "ADDRESSES", new JSONArray(), "BONUSES", new JSONArray(),
				"MEMBERSHIPS", new JSONArray(), "ADD_TIME", now());
		JSONObject inviter = inviteCode == null || inviteCode.isEmpty() ? null : find(arr("users"), "INVITE_CODE", inviteCode.toUpperCase());
		if (inviter != null) {
			u.put("INVITED_BY", inviter.get("USER_ID"));
			for (JSONObject t : list(arr("bonusTypes"))) if (t.getBooleanValue("INVITE_GIFT")) grantBonus(inviter, t.getIntValue("TYPE_ID"), u.getIntValue("USER_ID"));
		}
		for (JSONObject t : list(arr("bonusTypes"))) if (t.getBooleanValue("REGISTER_GIFT")) grantBonus(u, t.getIntValue("TYPE_ID"), 0);
		arr("users").add(u);
		return u;
	}

	/** Makes a code for the mobile, keeps it ten minutes and writes it to the log: there is no SMS gateway. */
	String sendCode(String mobile, String kind) {
		String code = digits(6);
		sms.put(mobile, jo("code", code, "time", System.currentTimeMillis(), "kind", kind));
		System.out.println("[SMS] " + kind + " code for " + mobile + ": " + code);
		return code;
	}
	boolean codeOk(String mobile, String code) {
		JSONObject c = sms.get(mobile);
		return c != null && code != null && c.getString("code").equals(code.trim()) && System.currentTimeMillis() - c.getLongValue("time") < 600_000;
	}
	static boolean mobileOk(String m) { return m != null && m.matches("1\\d{10}"); }

	// ---------- cars ----------
	JSONObject defaultCar(JSONObject u) {
		JSONObject first = null;
		for (JSONObject c : list(u.getJSONArray("CARS"))) { if (c.getBooleanValue("DEFAULT")) return c; if (first == null) first = c; }
		return first;
	}
	/** Car model by id with its type and brand names. */
	JSONObject carModel(int carId) {
		JSONObject c = find(arr("cars"), "CUID", carId);
		if (c == null) return null;
		JSONObject t = find(arr("carTypes"), "CUID", c.get("TYPE_ID")), b = t == null ? null : find(arr("carBrands"), "CUID", t.get("BRAND_ID"));
		JSONObject o = copy(c);
		put(o, "CAR_TYPE", t == null ? "" : t.get("LABEL_CN"), "CAR_BRAND", b == null ? "" : b.get("LABEL_CN"), "BRAND_IMG", b == null ? "" : b.get("IMG"),
				"CAR_NAME", (b == null ? "" : b.getString("LABEL_CN") + " ") + (t == null ? "" : t.getString("LABEL_CN") + " ") + c.getString("LABEL_CN"));
		return o;
	}
	String carName(int carId) { JSONObject m = carModel(carId); return m == null ? null : m.getString("CAR_NAME"); }

	/** A user's car merged with its model, in the keys CarMgr and MineCarListView read. */
	JSONObject userCar(JSONObject uc) {
		JSONObject m = carModel(uc.getIntValue("CAR_ID"));
		JSONObject o = jo("CUID", uc.get("CUID"), "MYCARS_ID", uc.get("CUID"), "CAR_ID", uc.get("CAR_ID"), "CAR_LISENCE", uc.get("CAR_LISENCE"),
				"CAR_ENGINE_NO", uc.get("CAR_ENGINE_NO"), "CAR_FRAME_NO", uc.get("CAR_FRAME_NO"), "CAR_REG_TIME", uc.get("CAR_REG_TIME"), "DEFAULT", uc.getBooleanValue("DEFAULT"));
		if (m != null) put(o, "BRAND_NAME", m.get("CAR_BRAND"), "BRAND_LOGO", m.get("BRAND_IMG"), "TYPE_NAME", m.get("CAR_TYPE"), "CAR_NAME", m.get("LABEL_CN"),
				"CAR_IMG", m.get("IMG"), "IMG", m.get("IMG"), "CYLINDER_COUNT", m.get("CYLINDER_COUNT"), "FIRST_MAINTENANCE_KM", m.get("FIRST_MAINTENANCE_KM"),
				"PERIOD_MAINTENANCE_KM", m.get("PERIOD_MAINTENANCE_KM"), "PERIOD_MAINTENANCE_MONTH", m.get("PERIOD_MAINTENANCE_MONTH"));
		return o;
	}

	// ---------- cities and stations ----------
	JSONObject cityByName(String name) {
		if (name == null || name.isEmpty()) return null;
		for (JSONObject c : list(arr("cities"))) if (name.contains(c.getString("CITYNAME")) || c.getString("CITYNAME").contains(name)) return c;
		return null;
	}
	JSONObject cityById(Object id) { return find(arr("cities"), "CITY_ID", id); }
	JSONObject district(Object id) {
		for (JSONObject c : list(arr("cities"))) { JSONObject d = find(c.getJSONArray("districts"), "DISTRICT_ID", id); if (d != null) return d; }
		return null;
	}
	JSONObject station(Object id) { return find(arr("stations"), "SERVICE_ID", id); }
	JSONObject serviceItem(Object id) { return find(arr("serviceItems"), "SERVICE_ITEM_ID", id); }
	JSONObject stationService(JSONObject st, Object itemId) {
		JSONObject s = st == null ? null : find(st.getJSONArray("SERVICES"), "SERVICE_ITEM_ID", itemId), it = serviceItem(itemId);
		if (s == null || it == null) return null;
		JSONObject o = copy(it);
		put(o, "SERVICE_ITEM_COST", s.getDoubleValue("SERVICE_ITEM_COST"), "SERVICE_PRICE", fmt(s.getDoubleValue("SERVICE_ITEM_COST")), "SERVICE_ID", st.get("SERVICE_ID"), "CHECKED", false);
		return o;
	}
	List<JSONObject> stationServices(JSONObject st, int type) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject s : list(st.getJSONArray("SERVICES"))) {
			JSONObject o = stationService(st, s.get("SERVICE_ITEM_ID"));
			if (o != null && (type <= 0 || o.getIntValue("TYPE") == type)) l.add(o);
		}
		return l;
	}
	double score(JSONObject st) {
		List<JSONObject> cs = list(st.getJSONArray("COMMENTS"));
		double s = 0;
		for (JSONObject c : cs) s += (c.getDoubleValue("ATTITUDE_RANK") + c.getDoubleValue("QUALITY_RANK") + c.getDoubleValue("ENVIRONMENT_RANK")) / 3;
		return cs.isEmpty() ? 5 : Math.round(s / cs.size() * 10) / 10.0;
	}
	/** Station in the keys the station list, detail, map and order screens read. */
	JSONObject stationInfo(JSONObject st, Req r) {
		JSONObject o = copy(st);
		o.remove("SERVICES"); o.remove("COMMENTS"); o.remove("MORE");
		JSONArray imgs = new JSONArray();
		for (JSONObject i : list(st.getJSONArray("IMAGES"))) imgs.add(jo("IMG_URL", i.get("IMG_URL"), "IMG_ICON", i.get("IMG_URL")));
		List<JSONObject> cs = list(st.getJSONArray("COMMENTS"));
		double s = score(st);
		put(o, "IMAGES", imgs, "CUID", st.get("SERVICE_ID"), "LABEL_CN", st.get("SERVICE_NAME"), "LABELCN", st.get("SERVICE_NAME"), "ADDRESS", st.get("SERVICE_ADDRESS"),
				"SERVICE_SCORE", s, "RANK", s, "COMMENT_TOTAL", cs.size(), "COMMENT_LIST", cs.subList(0, Math.min(3, cs.size())));
		double[] loc = r == null ? null : r.loc();
		if (loc != null) o.put("DIST", distText(km(loc[0], loc[1], st.getDoubleValue("LONGITUDE"), st.getDoubleValue("LATITUDE"))));
		return o;
	}
	double distance(JSONObject st, double[] loc) { return loc == null ? 0 : km(loc[0], loc[1], st.getDoubleValue("LONGITUDE"), st.getDoubleValue("LATITUDE")); }
	/** Stations of the city (all cities when none is known), nearest first. */
	List<JSONObject> stationsNear(Req r, String cityName) {
		JSONObject city = cityByName(cityName);
		double[] loc = r.loc();
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject st : list(arr("stations"))) if (city == null || city.getIntValue("CITY_ID") == st.getIntValue("CITY_ID")) l.add(st);
		l.sort(Comparator.comparingDouble(st -> distance(st, loc)));
		return l;
	}
	/** The camel-case station the home page and the self-help list show. */
	JSONObject serverJson(JSONObject st, Req r) {
		if (st == null) return null;
		double[] loc = r.loc();
		return jo("serverId", st.get("SERVICE_ID"), "serverName", st.get("SERVICE_NAME"), "serverAddress", st.get("SERVICE_ADDRESS"), "serverImg", st.get("IMG"),
				"serviceScore", score(st), "commentTotal", st.getJSONArray("COMMENTS").size(), "distance", loc == null ? "" : distText(distance(st, loc)));
	}

	// ---------- goods ----------
	JSONObject goods(Object id) { return find(arr("goods"), "CUID", id); }
	static boolean fits(JSONObject g, int carId) { JSONArray cars = g.getJSONArray("CARS"); return carId > 0 && (cars == null || cars.isEmpty() || has(cars, carId)); }
	JSONObject goodsRow(JSONObject g, int carId) {
		JSONObject o = copy(g);
		put(o, "IS_ADJUST", fits(g, carId) ? 1 : 0, "DISPLAY_SALEDNUM", g.get("SALESNUM"), "GOODS_IMG", g.get("IMG"), "GOODS_ID", g.get("CUID"),
				"BM_CLASS_ID", g.get("CAT_ID"), "BRAND_NAME", brandName(g.get("BRAND_ID")));
		o.remove("COMMENTS");
		return o;
	}
	String brandName(Object id) { JSONObject b = find(arr("brands"), "BRAND_ID", id); return b == null ? "" : b.getString("BRAND_NAME"); }
	/** Sorts by an orderBy text such as "SHOP_PRICE desc,IS_NEW desc". */
	static void sort(List<JSONObject> l, String orderBy) {
		if (orderBy == null || orderBy.isEmpty()) return;
		Comparator<JSONObject> c = null;
		for (String part : orderBy.split(",")) {
			String[] f = part.trim().split("\\s+");
			if (f[0].isEmpty()) continue;
			Comparator<JSONObject> one = Comparator.comparingDouble(o -> o.getDoubleValue(f[0]));
			if (f.length > 1 && f[1].equalsIgnoreCase("desc")) one = one.reversed();
			c = c == null ? one : c.thenComparing(one);
		}
		if (c != null) l.sort(c);
	}
	static JSONObject comment(JSONObject c) {
		return jo("COMMENT_ID", c.get("COMMENT_ID"), "CONTENT", c.get("CONTENT"), "USER_NAME", c.get("USER_NAME"), "COMMENT_RANK", c.get("COMMENT_RANK"),
				"COMMENT_TYPE", c.get("COMMENT_TYPE"), "ADD_TIME", c.get("ADD_TIME"), "IP_ADDRESS", c.get("IP_ADDRESS"));
	}

	// ---------- bonuses ----------
	JSONObject bonusType(Object id) { return find(arr("bonusTypes"), "TYPE_ID", id); }
	void grantBonus(JSONObject u, int typeId, int fromUser) {
		JSONObject t = bonusType(typeId);
		long n = now();
		JSONArray bs = u.getJSONArray("BONUSES");
		if (bs == null) { bs = new JSONArray(); u.put("BONUSES", bs); }
		bs.add(jo("BONUS_ID", next(), "TYPE_ID", typeId, "USE_START_TIME", n, "USE_END_TIME", n + t.getLongValue("DAYS") * 86400, "FROM_USER", fromUser));
	}
	/** A user's bonus joined with its type. */
	JSONObject bonus(JSONObject b) {
		JSONObject t = bonusType(b.get("TYPE_ID")), o = copy(t);
		o.putAll(b);
		o.put("bonusId", b.get("BONUS_ID"));
		o.put("BONUSID", b.get("BONUS_ID"));
		return o;
	}
	static boolean active(JSONObject b) { return b.get("ORDER_ID") == null && b.getLongValue("USE_END_TIME") > now() && b.getLongValue("USE_START_TIME") <= now(); }
	List<JSONObject> bonuses(JSONObject u, Boolean act) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject b : list(u.getJSONArray("BONUSES"))) if (act == null || active(b) == act) l.add(bonus(b));
		return l;
	}
	/** The keys MineBonusListView2 and the order bonus list read. */
	static JSONObject bonusV2(JSONObject b) {
		boolean service = b.getIntValue("TYPE_CLASS") == 1;
		return jo("bonusId", b.get("BONUS_ID"), "showType", 1, "typeMoney", service ? "免费" : fmt(b.getDoubleValue("MONEY")), "typeMoneyText", service ? "" : "元",
				"color", active(b) ? "#FF4A00" : "#999999", "typeName", b.get("TYPE_NAME"), "bonusMemo", b.get("NOTE"),
				"expiryDate", "有效期至" + date(b.getLongValue("USE_END_TIME"), "yyyy-MM-dd"), "useType", b.get("TYPE_CLASS"), "PATH", b.get("PATH"));
	}
	JSONObject userBonus(JSONObject u, Object bonusId) { return find(u.getJSONArray("BONUSES"), "BONUS_ID", bonusId); }

	// ---------- orders ----------
	JSONObject order(Object id) { return find(orders, "ORDER_ID", id); }
	JSONObject userOrder(Req r, Object id) {
		JSONObject o = order(id);
		return o != null && o.getIntValue("USER_ID") == r.need().getIntValue("USER_ID") ? o : null;
	}
	JSONObject newOrder(JSONObject u, String type, int carId, int stationId) {
		int id = next();
		JSONObject o = jo("ORDER_ID", id, "ORDER_SN", date(now(), "yyyyMMdd") + id, "USER_ID", u.get("USER_ID"), "TYPE", type, "STATUS", -1, "ADD_TIME", now(),
				"CAR_ID", carId, "CAR_NAME", carName(carId), "SERVICE_ID", stationId, "GOODSLIST", new JSONArray(), "SERVICE_LIST", new JSONArray(),
				"BONUSLIST", new JSONArray(), "DISCOUNT_AMOUNT", 0, "FREIGHT_AMOUNT", 0, "MONEY_PAID", 0, "PAY_NAME", "");
		orders.add(o);
		return o;
	}
	/** Adds goods (buyType 0 goods and fitting, 1 fitting only, 2 goods only) and the station's fitting service. */
	void addGoods(JSONObject o, JSONObject g, int num, int buyType) {
		JSONObject st = station(o.get("SERVICE_ID"));
		JSONObject svc = buyType != 2 ? stationService(st, g.get("SERVICE_ITEM_ID")) : null;
		if (buyType != 1)
			o.getJSONArray("GOODSLIST").add(jo("GOODS_ID", g.get("CUID"), "GOODS_NAME", g.get("LABEL_CN"), "IMG", g.get("IMG"), "GOODS_NUMBER", Math.max(1, num),
					"GOODS_PRICE", g.getDoubleValue("SHOP_PRICE"), "marketPrice", g.getDoubleValue("MARKET_PRICE"), "BUY_TYPE", buyType,
					"SERVICE_ITEM_ID", svc == null ? 0 : svc.get("SERVICE_ITEM_ID"), "SERVICE_ITEM_NAME", svc == null ? "" : svc.get("SERVICE_ITEM_NAME"),
					"SERVICE_PRICE", svc == null ? 0 : svc.getDoubleValue("SERVICE_ITEM_COST")));
		if (svc != null) addService(o, svc);
	}
	void addService(JSONObject o, JSONObject svc) {
		if (find(o.getJSONArray("SERVICE_LIST"), "SERVICE_ITEM_ID", svc.get("SERVICE_ITEM_ID")) == null)
			o.getJSONArray("SERVICE_LIST").add(jo("SERVICE_ITEM_ID", svc.get("SERVICE_ITEM_ID"), "SERVICE_ITEM_NAME", svc.get("SERVICE_ITEM_NAME"),
					"SERVICE_PRICE", fmt(svc.getDoubleValue("SERVICE_ITEM_COST")), "SERVICE_ITEM_COST", svc.getDoubleValue("SERVICE_ITEM_COST"), "SERVICE_IMG", svc.get("IMG")));
	}
	/** Sums the lines, freight and discount into every amount key the order screens read. */
	JSONObject recalc(JSONObject o) {
		double goods = 0, service = 0;
		int n = 0;
		for (JSONObject g : list(o.getJSONArray("GOODSLIST"))) { goods += g.getDoubleValue("GOODS_PRICE") * g.getIntValue("GOODS_NUMBER"); n += g.getIntValue("GOODS_NUMBER"); }
		for (JSONObject s : list(o.getJSONArray("SERVICE_LIST"))) service += s.getDoubleValue("SERVICE_ITEM_COST");
		double freight = o.getDoubleValue("FREIGHT_AMOUNT"), discount = Math.min(o.getDoubleValue("DISCOUNT_AMOUNT"), goods + service + freight);
		double paid = goods + service + freight - discount;
		put(o, "GOODS_AMOUNT", goods, "GOODS_NUMBER", n, "SERVICE_AMOUNT", service, "SERVICE_ITEM_COST", service, "SERVICE_ITEM_COUNT", o.getJSONArray("SERVICE_LIST").size(),
				"SHIPPING_FEE", freight, "DISCOUNT_AMOUNT", discount, "BONUS", discount, "PAID_AMOUNT", paid,
				"ORDER_AMOUNT", Math.max(0, paid - o.getDoubleValue("MONEY_PAID")), "ITEMLIST", JSON.toJSONString(serviceIds(o)));
		return o;
	}
	static List<Integer> serviceIds(JSONObject o) { List<Integer> l = new ArrayList<>(); for (JSONObject s : list(o.getJSONArray("SERVICE_LIST"))) l.add(s.getIntValue("SERVICE_ITEM_ID")); return l; }
	double freight(JSONObject o, Object cityId) {
		JSONObject sh = data.getJSONObject("shipping");
		if (o.getJSONArray("GOODSLIST").isEmpty()) return 0; // by the receiver's city, a station's too: the order form asks it with the city alone
		double goods = 0;
		for (JSONObject g : list(o.getJSONArray("GOODSLIST"))) goods += g.getDoubleValue("GOODS_PRICE") * g.getIntValue("GOODS_NUMBER");
		if (goods >= sh.getDoubleValue("freeOver")) return 0;
		JSONObject cities = sh.getJSONObject("cities");
		return cities != null && cityId != null && cities.containsKey(String.valueOf(cityId)) ? cities.getDoubleValue(String.valueOf(cityId)) : sh.getDoubleValue("default");
	}
	static String statusText(JSONObject o) {
		switch (o.getIntValue("STATUS")) {
			case -1: return "待确认";
			case 0: return "待付款";
			case 1: return "待发货";
			case 2: return "待收货";
			case 3: return o.getBooleanValue("COMMENTED") ? "已完成" : "待评价";
			case 5: return "已取消";
			case 6: return "待服务";
			case 7: return "服务中";
			default: return "";
		}
	}
	/** Bits OrderAdapter reads: 1 cancel, 2 pay, 4 shipping, 8 receive, 0x10 comment, 0x20 share. */
	static int buttons(JSONObject o) {
		switch (o.getIntValue("STATUS")) {
			case 0: return 0x03;
			case 1: case 6: return 0x20;
			case 2: return 0x0C;
			case 3: return o.getBooleanValue("COMMENTED") ? 0x20 : 0x30;
			default: return 0;
		}
	}
	/** Marks an order paid: service orders get a service code, memberships become the user's. */
	void settle(JSONObject o, String payName) {
		if (o.getIntValue("STATUS") != 0) return;
		o.put("PAY_NAME", payName);
		o.put("PAY_TIME", now());
		o.put("MONEY_PAID", o.getDoubleValue("MONEY_PAID") + o.getDoubleValue("ORDER_AMOUNT"));
		String type = o.getString("TYPE");
		if ("membership".equals(type)) {
			JSONObject t = find(arr("membershipTypes"), "TYPE_ID", o.get("MEMBERSHIP_TYPE_ID"));
			JSONArray details = new JSONArray();
			for (JSONObject s : list(t.getJSONArray("SERVICES")))
				details.add(jo("DETAIL_ID", next(), "SERVICE_ITEM_ID", s.get("SERVICE_ITEM_ID"), "SERVICE_ITEM_TYPE", s.get("SERVICE_ITEM_TYPE"),
						"MEMBER_SERVICE_NAME", s.get("MEMBER_SERVICE_NAME"), "AVALIABLE_COUNT", s.getIntValue("COUNT"), "ITEM_IMG", s.get("ITEM_IMG")));
			userById(o.getIntValue("USER_ID")).getJSONArray("MEMBERSHIPS").add(jo("MEMBERSHIP_ID", next(), "TYPE_ID", t.get("TYPE_ID"), "ORDER_ID", o.get("ORDER_ID"),
					"START_TIME", now(), "END_TIME", now() + 365 * 86400L, "DETAILS", details));
			o.put("STATUS", 3);
			o.put("COMMENTED", true);
		} else if (o.getJSONArray("GOODSLIST").isEmpty()) {
			o.put("STATUS", 6);
			o.put("SERVICE_CODE", jo("SERVICE_CODE", digits(8), "CODE_EXPIRED_TIME", now() + 30 * 86400L));
		} else {
			o.put("STATUS", 1);
			if (!o.getJSONArray("SERVICE_LIST").isEmpty()) o.put("SERVICE_CODE", jo("SERVICE_CODE", digits(8), "CODE_EXPIRED_TIME", now() + 30 * 86400L));
		}
		for (JSONObject g : list(o.getJSONArray("GOODSLIST"))) { JSONObject gd = goods(g.get("GOODS_ID")); if (gd != null) gd.put("SALESNUM", gd.getIntValue("SALESNUM") + g.getIntValue("GOODS_NUMBER")); }
		log("order " + o.get("ORDER_ID") + " paid by " + payName + ", status " + o.get("STATUS"));
	}
	/** Cancels an unpaid order and gives its bonuses back. */
	void cancel(JSONObject o) {
		o.put("STATUS", 5);
		JSONObject u = userById(o.getIntValue("USER_ID"));
		for (JSONObject b : list(u.getJSONArray("BONUSES"))) if (o.getString("ORDER_ID").equals(b.getString("ORDER_ID"))) b.remove("ORDER_ID");
		JSONObject pk = find(data.getJSONObject("packages").getJSONArray("goods"), "GOODS_ID", o.get("PACKAGE_GOODS_ID"));
		if (pk != null && o.getBooleanValue("STOCK_TAKEN")) pk.put("STOCK_NUMBER", pk.getIntValue("STOCK_NUMBER") + 1);
	}
	/** Full order in the keys of the order, station order and comment screens. */
	JSONObject orderDetail(JSONObject o, Req r) {
		recalc(o);
		JSONObject d = copy(o), st = station(o.get("SERVICE_ID")), rc = o.getJSONObject("RECEIVER"), inv = o.getJSONObject("INVOICE");
		put(d, "USER_ORDER_STATUS", o.getIntValue("STATUS") < 0 ? 0 : o.getIntValue("STATUS"), "orderStutas", statusText(o));
		if (st != null) {
			JSONObject si = stationInfo(st, r);
			put(d, "STATION", si, "SERVICE_NAME", st.get("SERVICE_NAME"), "SERVICE_ADDRESS", st.get("SERVICE_ADDRESS"), "SERVICE_PHONE", st.get("SERVICE_PHONE"),
					"SERVICE_IMG", st.get("IMG"), "SERVICE_AMOUNT", o.getDoubleValue("SERVICE_AMOUNT"));
			if (d.get("SERVICE_CODE") == null) d.put("SERVICE_CODE", jo("SERVICE_CODE", "", "CODE_EXPIRED_TIME", 0)); // no code before payment
		} else d.put("SERVICE_ID", 0);
		if (rc != null) put(d, "CONSIGNEE", rc.get("CONSIGNEE"), "MOBILE", rc.get("MOBILE"), "ADDRESS", rc.get("ADDRESS"));
		if (inv != null && inv.getBooleanValue("needInvoice")) put(d, "INV_TYPE", inv.get("INV_TYPE"), "INV_PAYEE", inv.get("INV_PAYEE"), "INV_CONTENT", inv.get("INV_CONTENT"));
		d.put("SERVICE_LIST_AMOUNT", o.getDoubleValue("SERVICE_DISCOUNT"));
		int show = 0x41 | (o.get("SHIPPING_NAME") != null ? 0x2 : 0) | (o.getJSONArray("GOODSLIST").isEmpty() ? 0 : 0x4) | (st != null ? 0x8 : 0)
				| (rc != null ? 0x10 : 0) | (d.get("INV_PAYEE") != null ? 0x20 : 0);
		d.put("ORDER_SHOW_TYPE", show);
		return d;
	}
	/** The order form the shop and package order screens read. */
	JSONObject orderForm(JSONObject o, JSONObject u, Req r) {
		recalc(o);
		JSONObject f = copy(o), st = station(o.get("SERVICE_ID"));
		if (st != null) {
			JSONObject si = stationInfo(st, r);
			f.put("STATION", si);
		}
		JSONObject addr = null;
		for (JSONObject a : list(u.getJSONArray("ADDRESSES"))) if (addr == null || a.getBooleanValue("DEFAULT")) addr = a;
		JSONObject inv = data.getJSONObject("invoice");
		return jo("order", f, "address", addr == null ? null : address(addr), "invoiceTypeList", inv.get("invoiceTypeList"), "invoiceContentList", inv.get("invoiceContentList"));
	}
	JSONObject address(JSONObject a) {
		JSONObject o = copy(a), c = cityById(a.get("CITY")), d = district(a.get("DISTRICT")), pv = find(arr("provinces"), "CUID", a.get("PROVINCE"));
		put(o, "ADDRESS_ID", a.get("CUID"), "ADDRESSID", a.get("CUID"));
		if (a.get("CITY_NAME") == null) o.put("CITY_NAME", c == null ? "" : c.get("CITYNAME"));
		if (a.get("DISTRICT_NAME") == null) o.put("DISTRICT_NAME", d == null ? "" : d.get("DISTRICT_NAME"));
		if (a.get("PROVINCE_NAME") == null) o.put("PROVINCE_NAME", pv == null ? "" : pv.get("LABEL_CN"));
		return o;
	}
}
