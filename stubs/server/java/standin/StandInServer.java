// Stand-in for the app's own server (which can't be had), for the Aliyun OSS object store and for the crash-report
// collector: a small in-memory HTTP server on 127.0.0.1 that the app talks to in tests and in the launcher.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final SecureRandom RANDOM = new SecureRandom();

	private static HttpServer server;
	private static int port;

	// state
	private static final Map<Integer, User> users = new HashMap<>();
	private static final Map<String, Integer> tokens = new HashMap<>();
	private static final Map<String, String> codes = new HashMap<>();
	private static final Map<String, String> sentCodes = new HashMap<>();
	private static final Map<String, byte[]> uploads = new HashMap<>();
	private static final Map<String, byte[]> objects = new HashMap<>();
	private static final Map<String, String> dataOverrides = new HashMap<>();
	private static final List<Map<String, Object>> feedbacks = new ArrayList<>();
	private static final List<Map<String, Object>> reports = new ArrayList<>();
	private static int nextUserId = 1;

	private static class User {
		int id;
		String phone, password, nickname, avatar, wechatId;
	}

	private static class Req {
		JsonObject p = new JsonObject();
		byte[] file;
		String fileName;
		Integer uid;
	}

	private static class ApiError extends RuntimeException {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static synchronized void start(int port) {
		if (server != null) {
			return;
		}
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in-server");
				t.setDaemon(true);
				return t;
			}));
			s.createContext("/", StandInServer::handle);
			s.start();
			server = s;
			StandInServer.port = port;
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server cannot listen on port " + port, e);
		}
	}

	// ---- test hooks ----

	public static synchronized String lastCode(String phone) {
		return sentCodes.get(phone);
	}

	public static synchronized List<Map<String, Object>> feedbacks() {
		return Collections.unmodifiableList(new ArrayList<>(feedbacks));
	}

	public static synchronized List<Map<String, Object>> reports() {
		return Collections.unmodifiableList(new ArrayList<>(reports));
	}

	public static synchronized Map<String, byte[]> objects() {
		return Collections.unmodifiableMap(new HashMap<>(objects));
	}

	public static synchronized void setData(String name, String json) {
		dataOverrides.put(name.endsWith(".json") ? name : name + ".json", json);
	}

	public static synchronized void reset() {
		users.clear();
		tokens.clear();
		codes.clear();
		sentCodes.clear();
		uploads.clear();
		objects.clear();
		dataOverrides.clear();
		feedbacks.clear();
		reports.clear();
		nextUserId = 1;
	}

	// ---- HTTP ----

	private static void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			synchronized (StandInServer.class) {
				// A missing object key gives a 404 with plain text here, while Aliyun OSS answers
				// a NoSuchKey error in an XML body.
				if ("GET".equals(method) && host.indexOf('.') > 0 && !Character.isDigit(host.charAt(0))) {
					// object URL in the form http://<bucket>.<endpoint>/<key>
					sendBytes(ex, objects.get(host.substring(0, host.indexOf('.')) + path), contentType(path));
				} else if (path.startsWith("/h5/") || path.startsWith("/img/")) {
					File file = new File(new File(dir(), path.substring(1, path.indexOf('/', 1))), new File(path).getName());
					sendBytes(ex, file.isFile() ? Files.readAllBytes(file.toPath()) : null, contentType(path));
				} else if (path.startsWith("/uploads/")) {
					sendBytes(ex, uploads.get(path.substring("/uploads/".length())), contentType(path));
				} else if (path.startsWith("/bugly")) {
					send(ex, 200, null, new byte[0]);
				} else if ("PUT".equals(method)) {
					objects.put(path.substring(1), body);
					// Aliyun OSS sets ETag to the hex MD5 of the content, but here it is the hex
					// of Arrays.hashCode.
					ex.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"");
					send(ex, 200, null, new byte[0]);
				} else {
					JsonObject reply = api(path.substring(1), ex, body);
					if (reply != null) {
						send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
					} else {
						sendBytes(ex, "GET".equals(method) ? objects.get(path.substring(1)) : null, contentType(path));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void sendBytes(HttpExchange ex, byte[] bytes, String type) throws IOException {
		if (bytes == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, type, bytes);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String contentType(String path) {
		if (path.endsWith(".html")) return "text/html; charset=utf-8";
		if (path.endsWith(".png")) return "image/png";
		if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
		if (path.endsWith(".mp3")) return "audio/mpeg";
		return "application/octet-stream";
	}

	private static File dir() {
		return new File("stubs/server");
	}

	private static String base() {
		return "http://127.0.0.1:" + port + "/";
	}

	private static JsonElement data(String name) throws IOException {
		String text = dataOverrides.get(name);
		if (text == null) {
			text = new String(Files.readAllBytes(new File(dir(), "data/" + name).toPath()), StandardCharsets.UTF_8);
		}
		// lenient parsing: the files start with a "//" comment line
		return JsonParser.parseString(text.replace("{base}", base()));
	}

	// ---- parameters: query string + JSON body + multipart/form-data ----

	private static Req request(HttpExchange ex, byte[] body) {
		Req r = new Req();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (body.length > 0 && type.contains("json")) {
			JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			if (e.isJsonObject()) {
				for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
					r.p.add(entry.getKey(), entry.getValue());
				}
			}
		}
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					r.p.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		String token = ex.getRequestHeaders().getFirst("token");
		r.uid = token == null ? null : tokens.get(token);
		return r;
	}

	private static void parseMultipart(Req r, byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delim, start);
			int split = indexOf(body, headEnd, start);
			if (next < 0 || split < 0) {
				break;
			}
			String head = new String(body, start, split - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, split + 4, next - 2);
			String fileName = attribute(head, "filename");
			if (fileName != null) {
				r.file = content;
				r.fileName = fileName;
			} else {
				r.p.addProperty(attribute(head, "name"), new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String head, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String str(JsonObject p, String key) {
		JsonElement e = p == null ? null : p.get(key);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	// ---- API ----

	private static final List<String> APIS = Arrays.asList("code/sendCode", "code/checkout", "user/login/code",
			"user/login/password", "user/login/wechat", "user/token/info", "user/token/updateInfo",
			"user/token/bindPhone", "user/token/bindWechat", "user/token/deleteNew",
			"dailySentence/selectIsBuyWeiqiCourse", "course/token/findCourseDetail", "order/token/course/add",
			"upload/uploadMp3", "appVersion/findAppVersion", "miaoju/index/contactUs", "miaoju/index/moreProducts",
			"miaoju/index/splashAd", "userFeedback/token/add/once/feedback", "statistics/report");

	/** The reply envelope, or null when the path is no API. */
	private static JsonObject api(String name, HttpExchange ex, byte[] body) throws IOException {
		if (!APIS.contains(name)) {
			return null;
		}
		JsonObject reply = new JsonObject();
		try {
			Req r = request(ex, body);
			if (name.contains("/token/") && r.uid == null) {
				throw new ApiError(401, "登录已过期，请重新登录");
			}
			JsonElement data = call(name, r);
			reply.addProperty("code", 200);
			reply.addProperty("message", "成功");
			reply.add("data", data);
		} catch (ApiError e) {
			reply.addProperty("code", e.code);
			reply.addProperty("message", e.getMessage());
		}
		return reply;
	}

	private static JsonElement call(String name, Req r) throws IOException {
		JsonObject p = r.p;
		User me = r.uid == null ? null : users.get(r.uid);
		switch (name) {
			case "code/sendCode": {
				String phone = str(p, "phone");
				if (phone == null || !phone.matches("\\d{11}")) {
					throw new ApiError(400, "请输入正确的手机号");
				}
				String code = String.format("%06d", RANDOM.nextInt(1000000));
				codes.put(phone, code);
				sentCodes.put(phone, code);
				System.out.println("[stand-in server] SMS code for " + phone + " (type " + str(p, "type") + "): " + code);
				return null;
			}
			case "code/checkout":
				useCode(str(p, "phone"), str(p, "code"));
				return null;
			case "user/login/code": {
				String phone = str(p, "phone");
				useCode(phone, str(p, "code"));
				User user = userBy(phone, null);
				boolean isNew = user == null;
				if (isNew) {
					user = newUser();
					user.phone = phone;
				}
				return login(user, isNew);
			}
			case "user/login/password": {
				String phone = str(p, "phone"), password = str(p, "password");
				User user = userBy(phone, null);
				if (empty(phone) || empty(password) || user == null || !password.equals(user.password)) {
					throw new ApiError(400, "手机号或密码错误");
				}
				return login(user, false);
			}
			case "user/login/wechat": {
				String openId = str(p, "openId");
				if (empty(openId)) {
					throw new ApiError(400, "微信登录失败");
				}
				User user = userBy(null, openId);
				boolean isNew = user == null;
				if (isNew) {
					user = newUser();
					user.wechatId = openId;
					user.nickname = str(p, "nickname");
					user.avatar = str(p, "avatar");
				}
				return login(user, isNew);
			}
			case "user/token/info": {
				JsonObject o = new JsonObject();
				o.addProperty("userId", me.id);
				o.addProperty("avatar", me.avatar);
				o.addProperty("nickname", me.nickname);
				o.addProperty("phone", me.phone);
				o.addProperty("wechatId", me.wechatId);
				return o;
			}
			case "user/token/updateInfo": {
				JsonObject info = p.get("info") != null && p.get("info").isJsonObject() ? p.getAsJsonObject("info") : null;
				String nickname = str(info, "nickname"), avatar = str(info, "avatar"), password = str(info, "password");
				if (!empty(nickname)) me.nickname = nickname;
				if (!empty(avatar)) me.avatar = avatar;
				if (!empty(password)) me.password = password;
				return null;
			}
			case "user/token/bindPhone": {
				String phone = str(p, "phone"), code = str(p, "code");
				String oldPhone = str(p, "oldPhone"), oldCode = str(p, "oldCode");
				if (!empty(oldPhone)) {
					if (!oldPhone.equals(me.phone)) {
						throw new ApiError(400, "原手机号不正确");
					}
					checkCode(oldPhone, oldCode);
				}
				checkCode(phone, code);
				User other = userBy(phone, null);
				if (other != null && other != me) {
					throw new ApiError(400, "该手机号已被绑定");
				}
				if (!empty(oldPhone)) {
					codes.remove(oldPhone);
				}
				codes.remove(phone);
				me.phone = phone;
				return null;
			}
			case "user/token/bindWechat": {
				String id = str(p, "id");
				if (empty(id)) {
					throw new ApiError(400, "微信授权失败");
				}
				User other = userBy(null, id);
				if (other != null && other != me) {
					throw new ApiError(400, "该微信已被绑定");
				}
				me.wechatId = id;
				return null;
			}
			case "user/token/deleteNew":
				users.remove(me.id);
				tokens.values().removeIf(id -> id == me.id);
				return GSON.toJsonTree("账号已注销");
			case "dailySentence/selectIsBuyWeiqiCourse": {
				JsonObject o = data("course.json").getAsJsonObject();
				// Nothing here can pay (the WeChat pay stand-in answers unpaid), so no course is bought.
				o.addProperty("isBuy", false);
				return o;
			}
			case "course/token/findCourseDetail": {
				JsonObject course = course(str(p, "id"));
				course.addProperty("buyStatus", false);
				return course;
			}
			case "order/token/course/add": {
				course(str(p, "courseId"));
				String outTradeNo = "WQ" + System.currentTimeMillis() + random(6);
				JsonObject o = new JsonObject();
				o.addProperty("nonce_str", random(16));
				o.addProperty("outTradeNo", outTradeNo);
				o.addProperty("prepay_id", "wx" + random(24));
				o.addProperty("code_url", "weixin://wxpay/bizpayurl?pr=" + random(8));
				return o;
			}
			case "upload/uploadMp3": {
				if (r.file == null) {
					throw new ApiError(400, "请选择要上传的文件");
				}
				int dot = r.fileName.lastIndexOf('.');
				String fileName = random(16) + (dot >= 0 ? r.fileName.substring(dot) : ".mp3");
				uploads.put(fileName, r.file);
				JsonObject o = new JsonObject();
				o.addProperty("mp3Url", base() + "uploads/" + fileName);
				return o;
			}
			case "appVersion/findAppVersion":
				return data("version.json");
			case "miaoju/index/contactUs":
				return data("contact.json");
			case "miaoju/index/moreProducts":
				return data("products.json");
			case "miaoju/index/splashAd":
				return data("ads.json");
			case "userFeedback/token/add/once/feedback": {
				String content = str(p, "content");
				if (empty(content) || content.trim().isEmpty()) {
					throw new ApiError(400, "请输入反馈内容");
				}
				Map<String, Object> feedback = new LinkedHashMap<>();
				feedback.put("userId", me.id);
				feedback.put("content", content);
				feedback.put("imgUrl", str(p, "imgUrl"));
				feedback.put("phone", str(p, "phone"));
				feedbacks.add(feedback);
				return null;
			}
			case "statistics/report": {
				Map<String, Object> report = new LinkedHashMap<>();
				report.put("type", str(p, "type"));
				report.put("value", str(p, "value"));
				reports.add(report);
				return null;
			}
			default:
				throw new IllegalStateException(name);
		}
	}

	private static void checkCode(String phone, String code) {
		if (phone == null || code == null || !code.equals(codes.get(phone))) {
			throw new ApiError(400, "验证码错误");
		}
	}

	private static void useCode(String phone, String code) {
		checkCode(phone, code);
		codes.remove(phone);
	}

	private static User userBy(String phone, String wechatId) {
		for (User user : users.values()) {
			if ((phone != null && phone.equals(user.phone)) || (wechatId != null && wechatId.equals(user.wechatId))) {
				return user;
			}
		}
		return null;
	}

	private static User newUser() {
		User user = new User();
		user.id = nextUserId++;
		users.put(user.id, user);
		return user;
	}

	private static JsonObject login(User user, boolean isNew) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user.id);
		JsonObject o = new JsonObject();
		o.addProperty("token", token);
		o.addProperty("isNewUser", isNew);
		o.addProperty("userId", user.id);
		o.addProperty("phone", user.phone);
		return o;
	}

	private static JsonObject course(String id) throws IOException {
		JsonArray courses = data("courses.json").getAsJsonArray();
		for (JsonElement e : courses) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		throw new ApiError(400, "课程不存在");
	}

	private static String random(int length) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < length) {
			sb.append(Integer.toHexString(RANDOM.nextInt(16)));
		}
		return sb.toString();
	}
}
