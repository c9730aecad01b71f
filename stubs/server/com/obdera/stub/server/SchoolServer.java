// Stand-in for the school's servers (portal, member/bookshop and analysis APIs), used by tests and the start: a local HTTP server set as the app's HTTP proxy.
package com.obdera.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 学校服务器的替身。App 的所有 HTTP 请求经代理（http.proxyHost/http.proxyPort）到达这里，
 * 按路径分派，每个接口一个小方法；数据来自同目录的 data.properties，签名密钥来自
 * src/main/assets/@chinaacc.com.properties。
 */
public class SchoolServer {

	private static final String DATA_FILE = "stubs/server/com/obdera/stub/server/data.properties";
	private static final String CONFIG_FILE = "src/main/assets/@chinaacc.com.properties";

	// 客户端写死的签名串
	static final String ANALYSIS_SALT = "YOUR_PKEY_SALT"; // frame/analysis/*, frame/update/Updater
	private static final String STAT_SALT = "YOUR_PERSONAL_KEY"; // frame/analysis/ApiConstants.PERSONAL_KEY
	// 正版客户端下载地址（checkSign 拒绝时给出）
	private static final String OFFICIAL_DOWNLOAD = "http://www.vendor.example/android/ebookpad.apk";
	private static final String SET_MOBILE_KEY = "/statistics/setMobileKey";

	interface Route {
		Reply handle(Map<String, String> p);
	}

	record Reply(int status, String type, String body) {
	}

	final HttpServer http;
	private final ExecutorService pool;
	final Map<String, Route> routes = new HashMap<>();

	final String personalKey; // personal_key
	private final String loginKey; // login_personal_key
	final Properties data;
	private final Map<String, String[]> users = new ConcurrentHashMap<>(); // username -> {uid, password}
	final Map<String, String> sessions = new ConcurrentHashMap<>(); // sid -> uid
	private final Map<String, String> queries = new ConcurrentHashMap<>(); // path -> 最近一次请求地址里的查询串
	private final Map<String, String[]> majors = new TreeMap<>(); // classID -> {orderNum, color, name}
	final Map<String, Map<String, String>> books = new TreeMap<>(); // productID -> fields
	private final Map<String, Map<String, String>> apps = new TreeMap<>(); // recomid -> fields
	final Map<String, Map<String, String>> owned = new ConcurrentHashMap<>(); // uid -> productID -> closeDate
	private final AtomicLong nextUid = new AtomicLong(100001);
	private final StoreRoutes store; // 书城、订单、支付、卡

	private SchoolServer(Properties config, Properties data) throws IOException {
		personalKey = config.getProperty("personal_key", "");
		loginKey = config.getProperty("login_personal_key", "");
		this.data = data;
		for (String key : data.stringPropertyNames()) {
			String value = data.getProperty(key);
			String[] k = key.split("\\.", 3);
			if (k[0].equals("user")) {
				String[] u = value.split(",", 2);
				users.put(k[1], u);
				nextUid.set(Math.max(nextUid.get(), Long.parseLong(u[0]) + 1));
			} else if (k[0].equals("major")) {
				majors.put(k[1], value.split(",", 3));
			} else if (k[0].equals("book") && k.length == 3) {
				books.computeIfAbsent(k[1], x -> new TreeMap<>()).put(k[2], value);
			} else if (k[0].equals("app") && k.length == 3) {
				apps.computeIfAbsent(k[1], x -> new TreeMap<>()).put(k[2], value);
			}
		}

		routes.put("/analysisApi/checkSign.shtm", this::checkSign);
		routes.put("/analysisApi/uploadBaseInfo.shtm", this::uploadBaseInfo);
		routes.put("/analysisApi/getUpdateInfo.shtm", this::getUpdateInfo);
		routes.put("/analysisApi/getReccommendList.shtm", this::getReccommendList);
		routes.put("/analysisApi/user/insertUser.shtm", this::insertUser);
		routes.put("/interface/login.php", this::login);
		routes.put("/interface/register.php", this::register);
		routes.put("/mobile/member/loginDisposApi.shtm", this::loginDisposApi);
		routes.put(SET_MOBILE_KEY, this::setMobileKey);
		routes.put("/mobile/bookshop/getClassType.shtm", this::getClassType);
		routes.put("/mobile/bookshop/getUserOrderBook.shtm", this::getUserOrderBook);
		SettingsRoutes.register(this);
		ReaderRoutes.register(this);
		ExamFaqRoutes.register(this);
		store = StoreRoutes.register(this);

		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "SchoolServer");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		ShelfRoutes.register(this);
	}

	/** 启动替身服务器，并把它设为本进程的 HTTP 代理 */
	public static SchoolServer start() throws IOException {
		SchoolServer server = new SchoolServer(load(CONFIG_FILE), loadData());
		server.http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** 最近一次请求 path 时地址里的查询串（没有时为 "null"） */
	public String lastQuery(String path) {
		return queries.get(path);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** 让用户 uid 拥有图书 bookId（一年有效） */
	public void grantBook(String uid, String bookId) {
		grantBook(uid, bookId, LocalDate.now().plusYears(1).toString());
	}

	/** 让用户 uid 拥有图书 bookId，到 closeDate（yyyy-MM-dd）为止 */
	public void grantBook(String uid, String bookId, String closeDate) {
		if (!books.containsKey(bookId)) {
			throw new IllegalArgumentException("no book " + bookId);
		}
		owned.computeIfAbsent(uid, x -> new ConcurrentHashMap<>()).put(bookId, closeDate);
	}

	/** 给用户 uid 的网校账户存入 amount 元（订单的 cardMoney，余额支付 cashPay 从中扣款） */
	public void credit(String uid, String amount) {
		store.credit(uid, amount);
	}

	/** 新增一张未用的学习卡 cardNum，面值 amount 元（rechargeCard 把它充入学习卡余额） */
	public void addCard(String cardNum, String amount) {
		store.addCard(cardNum, amount);
	}

	/** 新增一张未用的图书卡 cardNum，可兑换 bookIds 中的一本（getEbookListByCard、checkCardReturn） */
	public void addBookCard(String cardNum, String... bookIds) {
		store.addBookCard(cardNum, bookIds);
	}

	// ======================== 接口 ========================

	/** 正版校验（frame/analysis/ASign）：替身无法证明客户端是官方的，总是拒绝 */
	private Reply checkSign(Map<String, String> p) {
		return json(obj("code", "0", "msg", "请使用官方客户端！", "downloadpath", OFFICIAL_DOWNLOAD));
	}

	/** 手机信息统计（frame/analysis/APhoneInfo） */
	private Reply uploadBaseInfo(Map<String, String> p) {
		if (!signed(p, v(p, "time") + ANALYSIS_SALT)) {
			return pkeyError();
		}
		return ok();
	}

	/** 版本检查（frame/update/Updater） */
	private Reply getUpdateInfo(Map<String, String> p) {
		if (!signed(p, v(p, "time") + ANALYSIS_SALT)) {
			return pkeyError();
		}
		Map<String, Object> o = obj("code", "1");
		for (String f : new String[] { "vername", "vercode", "forceupdate", "downloadpath", "info" }) {
			o.put(f, data.getProperty("update." + f, ""));
		}
		return json(o);
	}

	/** 推荐应用（app/activity/SplashActivity、AppRecommendActivity、frame/activity/BaseRecommandActivity） */
	private Reply getReccommendList(Map<String, String> p) {
		if (!signed(p, v(p, "time") + v(p, "appKey") + loginKey)) {
			return pkeyError();
		}
		List<Object> list = new ArrayList<>();
		for (Map.Entry<String, Map<String, String>> e : apps.entrySet()) {
			Map<String, Object> app = obj("recomid", e.getKey());
			app.putAll(e.getValue());
			app.put("orderShow", Integer.valueOf(e.getValue().getOrDefault("orderShow", "0")));
			list.add(app);
		}
		return json(obj("code", "1", "preTime", now(), "reccommendList", list));
	}

	/** 注册统计（frame/analysis/AUserRegister） */
	private Reply insertUser(Map<String, String> p) {
		if (!signed(p, v(p, "uid") + v(p, "channelID") + v(p, "appKey") + v(p, "time") + STAT_SALT)) {
			return pkeyError();
		}
		return ok();
	}

	/** 登录（LoginActivity、SplashActivity、RegisterActivity，login_personal_key） */
	private Reply login(Map<String, String> p) {
		String name = v(p, "username");
		String pwd = v(p, "passwd");
		if (!signed(p, name + v(p, "domain") + pwd + v(p, "memberlevel") + loginKey)) {
			return userXml("-1", null, null, "pkey error");
		}
		String[] user = users.get(name);
		if (user == null) {
			return userXml("-5", null, null, "user not exist");
		}
		if (!user[1].equals(pwd)) {
			return userXml("-4", null, null, "password error");
		}
		return userXml("0", user[0], newSession(user[0]), "ok");
	}

	/** 注册（app/activity/RegisterActivity） */
	private synchronized Reply register(Map<String, String> p) {
		String name = v(p, "username");
		String pwd = v(p, "passwd");
		if (!signed(p, name + v(p, "domain") + pwd + v(p, "memberlevel") + loginKey)) {
			return userXml("-1", null, null, "pkey error");
		}
		if (name.isEmpty() || pwd.isEmpty() || users.containsKey(name)) {
			return userXml("-2", null, null, "user name exists or invalid");
		}
		String uid = String.valueOf(nextUid.getAndIncrement());
		users.put(name, new String[] { uid, pwd });
		return userXml("0", uid, newSession(uid), "ok");
	}

	/** 注册后上传 sid（RegisterActivity.registerSuccess） */
	private Reply loginDisposApi(Map<String, String> p) {
		if (!signed(p, v(p, "sid") + v(p, "time") + personalKey)) {
			return pkeyError();
		}
		return ok();
	}

	/** 设备 key 统计（SplashActivity.startKeyTask） */
	private Reply setMobileKey(Map<String, String> p) {
		if (!signed(p, loginKey + v(p, "ptime"))) {
			return pkeyError();
		}
		return ok();
	}

	/** 专业列表，XML，根元素必须是 res（app/task/LeadMajorRequest） */
	private Reply getClassType(Map<String, String> p) {
		if (!signed(p, v(p, "time") + personalKey)) {
			return xml("<res><code>-1</code><msg>pkey error</msg></res>");
		}
		StringBuilder sb = new StringBuilder("<res>");
		for (Map.Entry<String, String[]> e : majors.entrySet()) {
			String[] m = e.getValue();
			sb.append("<classType><classID>").append(esc(e.getKey())).append("</classID><className>").append(esc(m[2]))
					.append("</className><classbgcolor>").append(esc(m[1])).append("</classbgcolor><orderNum>")
					.append(esc(m[0])).append("</orderNum></classType>");
		}
		return xml(sb.append("</res>").toString());
	}

	/** 书架：所选专业里未购的书 + 用户已购的书（bookshelf/task/BookShelfRequest） */
	private Reply getUserOrderBook(Map<String, String> p) {
		String uid = v(p, "uid");
		if (!signed(p, uid + v(p, "time") + personalKey)) {
			return pkeyError();
		}
		Map<String, String> mine = owned.getOrDefault(uid, Map.of());
		List<String> classIDs = new ArrayList<>(Arrays.asList(v(p, "classIDs").split(",")));
		classIDs.removeIf(String::isBlank);
		List<Object> recommend = new ArrayList<>();
		List<Object> orders = new ArrayList<>();
		for (String id : books.keySet()) {
			if (owns(uid, id)) {
				Map<String, Object> b = book(id);
				b.put("closeDate", mine.get(id));
				orders.add(b);
			} else if (classIDs.isEmpty() || classIDs.contains(books.get(id).get("classID"))) {
				recommend.add(book(id));
			}
		}
		return json(obj("code", "1", "msg", "", "recommendList", recommend, "userOrderList", orders));
	}

	// ======================== 工具 ========================

	/** 用户 uid 拥有图书 id，且 closeDate 未过 */
	boolean owns(String uid, String id) {
		String closeDate = owned.getOrDefault(uid, Map.of()).get(id);
		return closeDate != null && closeDate.compareTo(LocalDate.now().toString()) >= 0;
	}

	Map<String, Object> book(String id) {
		Map<String, Object> b = obj("productID", id);
		for (Map.Entry<String, String> f : books.get(id).entrySet()) {
			boolean flag = f.getKey().equals("canUseCard") || f.getKey().equals("oos");
			b.put(f.getKey(), flag ? (Object) Boolean.valueOf(f.getValue()) : f.getValue());
		}
		return b;
	}

	private String newSession(String uid) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, uid);
		return sid;
	}

	private static Reply userXml(String code, String uid, String sid, String msg) {
		StringBuilder sb = new StringBuilder("<result><code>").append(code).append("</code>");
		if (uid != null) {
			sb.append("<ssouid>").append(uid).append("</ssouid><sid>").append(sid).append("</sid>");
		}
		return xml(sb.append("<msg>").append(esc(msg)).append("</msg></result>").toString());
	}

	static Reply ok() {
		return json(obj("code", "1", "msg", "ok"));
	}

	static Reply pkeyError() {
		return json(obj("code", "-1", "msg", "pkey error"));
	}

	static Reply json(Map<String, Object> o) {
		return new Reply(200, "application/json;charset=UTF-8", toJson(o));
	}

	private static Reply xml(String body) {
		return new Reply(200, "text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static String toJson(Object o) {
		if (o instanceof Map<?, ?> m) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : m.entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
			}
			return sb.append('}').toString();
		}
		if (o instanceof List<?> l) {
			StringBuilder sb = new StringBuilder("[");
			for (Object e : l) {
				sb.append(sb.length() > 1 ? "," : "").append(toJson(e));
			}
			return sb.append(']').toString();
		}
		if (o instanceof Number || o instanceof Boolean) {
			return o.toString();
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : String.valueOf(o).toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String v(Map<String, String> p, String name) {
		return p.getOrDefault(name, "");
	}

	/** pkey 是否等于 plain 的 MD5（小写十六进制，与 com.obdera.lib.crypto.MD5 相同） */
	static boolean signed(Map<String, String> p, String plain) {
		return md5(plain).equalsIgnoreCase(v(p, "pkey"));
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String val = i < 0 ? "" : pair.substring(i + 1);
			if (!k.isEmpty()) {
				into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(val, StandardCharsets.UTF_8));
			}
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			URI uri = ex.getRequestURI();
			Map<String, String> p = new HashMap<>();
			parseForm(uri.getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (type == null || type.contains("x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8).trim(), p);
			}
			String path = uri.getPath() == null ? "" : uri.getPath();
			queries.put(path, String.valueOf(uri.getRawQuery()));
			Route route = routes.get(path.endsWith(SET_MOBILE_KEY) ? SET_MOBILE_KEY : path);
			reply = route == null ? new Reply(404, "text/plain;charset=UTF-8", "no such interface: " + path) : route.handle(p);
		} catch (RuntimeException e) {
			reply = new Reply(500, "text/plain;charset=UTF-8", String.valueOf(e));
		}
		byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply.type());
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(reply.status(), bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	// ======================== 加载 ========================

	private static Properties loadData() throws IOException {
		InputStream in = SchoolServer.class.getResourceAsStream("data.properties");
		if (in == null) {
			return load(DATA_FILE);
		}
		return read(in);
	}

	/** 从当前目录起向上找项目里的文件（mvn test 在仓库根目录运行） */
	private static Properties load(String relative) throws IOException {
		File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
		for (; dir != null; dir = dir.getParentFile()) {
			File f = new File(dir, relative);
			if (f.isFile()) {
				return read(new FileInputStream(f));
			}
		}
		throw new FileNotFoundException(relative + " (looked upward from " + System.getProperty("user.dir") + ")");
	}

	private static Properties read(InputStream in) throws IOException {
		Properties props = new Properties();
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			props.load(reader);
		}
		return props;
	}
}
