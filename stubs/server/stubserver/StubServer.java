// Stand-in for the app's backend (EnvMgr.getAppCtx() + /XxxAction/xxx.do, the web shop pages and the image server): StubServer starts it on 127.0.0.1.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's backend replacement: JDK HttpServer on loopback, state in memory, seeded from one data file.
 * Run: java -cp <classes>:<fastjson> -Dstub.port=8090 -Dstub.data=stubs/server/data.json stubserver.StubServer
 */
public class StubServer extends Api {
	private HttpServer http;
	private final Map<String, JSONObject> received = new java.util.HashMap<>();
	private String dataFile;

	private StubServer(JSONObject data) {
		super(data);
		routes();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.getInteger("stub.port", 8090));
	}

	/** Starts on 127.0.0.1:port (0 picks a free port) with the data file from -Dstub.data. */
	public static StubServer start(int port) throws IOException {
		return start(port, System.getProperty("stub.data", "stubs/server/data.json"));
	}

	public static StubServer start(int port, String dataFile) throws IOException {
		StubServer s = new StubServer(load(dataFile));
		s.dataFile = dataFile;
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::serve);
		s.http.start();
		s.log("listening on " + s.baseUrl() + " with " + dataFile);
		return s;
	}

	private static JSONObject load(String dataFile) throws IOException {
		return JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
	}

	/** Back to the state of the data file, as a server started anew (ids keep counting up). */
	public synchronized void reset() throws IOException {
		data.clear();
		data.putAll(load(dataFile));
		tokens.clear();
		tempTokens.clear();
		expired.clear();
		sms.clear();
		uploads.clear();
		orders.clear();
		cart.clear();
		schedules.clear();
		feedback.clear();
		logs.clear();
		received.clear();
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	// ---------- state for tests ----------
	/** The last code sent to a mobile by SMS or voice, or null. */
	public synchronized String lastSmsCode(String mobile) {
		JSONObject c = sms.get(mobile);
		return c == null ? null : c.getString("code");
	}

	public synchronized JSONObject user(String mobile) {
		return copy(userByMobile(mobile));
	}

	public synchronized JSONObject getOrder(Object orderId) {
		return copy(order(orderId));
	}

	public synchronized JSONArray orders() {
		return (JSONArray) JSON.parse(JSON.toJSONString(orders));
	}

	public synchronized JSONArray cartLines() {
		return (JSONArray) JSON.parse(JSON.toJSONString(cart));
	}

	public synchronized JSONArray schedules() {
		return (JSONArray) JSON.parse(JSON.toJSONString(schedules));
	}

	public synchronized JSONArray feedback() {
		return (JSONArray) JSON.parse(JSON.toJSONString(feedback));
	}

	/** The last request to a path (e.g. "/SysAction/log.do"): {method, params} as the server received them, or null. */
	public synchronized JSONObject received(String path) {
		return copy(received.get(path));
	}

	/** Client logs from log.do, logNew.do and payLog.do. */
	public synchronized JSONArray clientLogs() {
		return (JSONArray) JSON.parse(JSON.toJSONString(logs));
	}

	/** A test's own payment: settles an unpaid order as the pay services never do. */
	public synchronized boolean markPaid(Object orderId) {
		JSONObject o = order(orderId);
		if (o == null || o.getIntValue("STATUS") != 0) return false;
		recalc(o);
		settle(o, "测试支付");
		return true;
	}

	/** Moves a paid order on: goods are shipped, a service is done. */
	public synchronized boolean advance(Object orderId) {
		JSONObject o = order(orderId);
		if (o == null) return false;
		int s = o.getIntValue("STATUS");
		if (s == 1) put(o, "STATUS", 2, "SHIPPING_NAME", "顺丰速运", "SHIPPING_CODE", "shunfeng", "INVOICE_NO", "SF" + digits(10));
		else if (s == 6 || s == 7) o.put("STATUS", 3);
		else return false;
		return true;
	}

	// ---------- HTTP ----------
	private void serve(HttpExchange ex) throws IOException {
		Object out;
		try {
			Req r = new Req();
			r.path = ex.getRequestURI().getPath();
			r.host = ex.getRequestHeaders().getFirst("Host") != null ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + port();
			query(ex.getRequestURI().getRawQuery(), r.p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) multipart(body, type, r);
			else if (body.length > 0) query(new String(body, StandardCharsets.UTF_8), r.p);
			synchronized (this) {
				received.put(r.path, jo("method", ex.getRequestMethod(), "params", new JSONObject(new java.util.HashMap<>(r.p))));
				out = answer(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = fail("服务器内部错误：" + e);
		}
		write(ex, out);
	}

	private Object answer(Req r) throws Exception {
		r.token = r.s("token");
		Long tempEnd = r.token == null ? null : tempTokens.get(r.token);
		if (tempEnd != null && tempEnd < System.currentTimeMillis()) { tokens.remove(r.token); tempTokens.remove(r.token); }
		Integer uid = r.token == null ? null : tokens.get(r.token);
		if (uid != null) r.user = userById(uid);
		String path = r.path, low = path.toLowerCase();
		if (low.matches(".*\\.(png|jpe?g|gif)$")) return image(path);
		if (low.endsWith(".apk")) {
			String f = data.getJSONObject("version").getString("file");
			Path p = f == null || f.isEmpty() ? null : Paths.get(f);
			return p != null && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
		}
		String key = null;
		for (String k : routes.keySet()) if (path.endsWith(k) && (key == null || k.length() > key.length())) key = k;
		if (key == null || key.isEmpty() && path.replaceAll("/+$", "").lastIndexOf('/') > 0) return null; // "" is the bare app context only
		log(path + (r.user != null ? " user " + r.user.get("USER_ID") : ""));
		try {
			if (key.contains("/auth/")) r.need();
			return routes.get(key).handle(r);
		} catch (NoLogin e) {
			return put(fail("请先登录"), "errorcode", e.code);
		}
	}

	/** An uploaded picture, else a plain placeholder in a colour taken from the path. */
	private byte[] image(String path) throws IOException {
		for (Map.Entry<String, byte[]> e : uploads.entrySet()) if (path.endsWith(e.getKey())) return e.getValue();
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	private static void query(String q, Map<String, String> p) {
		if (q == null) return;
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void multipart(byte[] body, String type, Req r) {
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		Pattern name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), val = part.substring(h + 4);
			if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
			Matcher m = name.matcher(head);
			if (!m.find()) continue;
			byte[] bytes = val.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) r.files.put(m.group(1), bytes);
			else r.p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
	}

	private void write(HttpExchange ex, Object out) throws IOException {
		byte[] b;
		String type;
		int code = 200;
		if (out == null) {
			code = 404;
			b = "not found".getBytes(StandardCharsets.UTF_8);
			type = "text/plain;charset=UTF-8";
		} else if (out instanceof byte[]) {
			b = (byte[]) out;
			type = b.length > 3 && b[1] == 'P' && b[2] == 'N' ? "image/png" : ex.getRequestURI().getPath().endsWith(".apk")
					? "application/vnd.android.package-archive" : "image/jpeg";
		} else if (out instanceof String) {
			b = ((String) out).getBytes(StandardCharsets.UTF_8);
			type = "text/html;charset=UTF-8";
		} else {
			b = JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
			type = "application/json;charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
