/*
 * 应用服务器 12315appserver 的替身 (stand-in replacement for the app server), 供测试和启动命令使用.
 * 只在 127.0.0.1 上监听, 按 app 各页面发送和读取的字段应答: 保存用户、短信验证码、案件 (含图片) 和案件消息,
 * 法律、企业、地区、渠道、消费动态和版本来自 data.json. 应答 {"ret","msg","data"}: ret "0" 成功,
 * "3" 需重新登录, "42" 查询结果为空, "1" 其他错误. 不校验 sign; 短信只写日志, 测试用 lastCode 取验证码.
 */
package com.gartezo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All server state lives in static fields, so there is one server per JVM. HttpServer passes every
 * request to handle, which parses the parameters and dispatches through call to one method per
 * interface path. Those methods read the fixed data from data.json and read or change the
 * in-memory users and cases, which last only as long as the process.
 */
public class StubServer {

	/**
	 * Used only by main when no port argument is given.
	 */
	public static final int DEFAULT_PORT = 18315;
	/**
	 * Context path of the server; handle strips it, so the dispatch keys look like
	 * "user/login.do".
	 */
	static final String ROOT = "/12315appserver/";
	// 工作目录 (Maven 为项目目录) 下的数据文件; 在类路径上时优先用类路径上的
	static final String DATA_FILE = "stubs/server/com/gartezo/stub/data.json";

	// 需要登录用户 (userdm) 的接口: 用户不存在时 ret "3"
	private static final Set<String> USER_CALLS = Set.of("user/center.do", "user/modify.do", "user/reset.do",
			"case/listQuery.do", "pushMsg/checkUnreadMsg.do", "pushMsg/getMsgList.do");
	// 销售方式代码和名称 (ChangeInfoActivity 按名称判断)
	private static final Map<String, String> SALEMODES = Map.of("2", "实体店", "11", "网购", "12", "电视购物", "19", "其他");
	/**
	 * Captures the quoted value after name= in a part's headers; the first match is used.
	 */
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	/**
	 * Non-null only once the server is listening; start checks it so the server starts at most
	 * once.
	 */
	private static HttpServer server;
	private static JSONObject data;
	// 以下只在服务线程 (单线程) 中读写; codes 也供测试线程读
	private static final Map<String, Map<String, String>> users = new LinkedHashMap<>();
	/**
	 * Keyed by casebh. LinkedHashMap keeps submission order, which listQuery reverses to put the
	 * newest case first.
	 */
	private static final Map<String, Case> cases = new LinkedHashMap<>();
	/**
	 * Concurrent because lastCode reads it from the test thread while the server thread writes it;
	 * codes are replaced per phone and never removed.
	 */
	private static final Map<String, String> codes = new ConcurrentHashMap<>();
	private static final Random random = new Random();
	/**
	 * Counters behind new userids and case numbers; they only grow and are never reset.
	 */
	private static int userSeq;
	private static int caseSeq;

	/** 一个案件: 提交的全部字段 (外加 casebh, cxm, userid, regtime, clzt, sfkxg), 图片和消息 */
	static class Case {
		/**
		 * Every parameter of the submit calls, stored as sent, plus the keys the server sets.
		 */
		final Map<String, String> fields = new LinkedHashMap<>();
		final List<byte[]> imgs = new ArrayList<>();
		final List<Msg> msgs = new ArrayList<>();
	}

	static class Msg {
		String content;
		String crtTime;
		boolean read;
	}

	public static void main(String[] args) throws Exception {
		// The optional first argument is the port, e.g. "18316"; a value that is not a number
		// throws NumberFormatException.
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		// 服务线程都是守护线程, 主线程在此一直等待
		Thread.currentThread().join();
	}

	/** 在 127.0.0.1:port 启动一次 (再次调用不做事) */
	public static synchronized void start(int port) {
		// A second call returns at once, even with a different port.
		if (server != null) {
			return;
		}
		try {
			data = loadData();
			// Bound to the loopback address only; a backlog of 0 leaves the queue length to the
			// system default.
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.createContext(ROOT, StubServer::handle);
			// There is one handler thread, so requests run one at a time and the plain maps need
			// no locking. The thread is a daemon, so it never keeps the JVM alive.
			s.setExecutor(Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			// 分发线程继承创建它的线程的 daemon 属性, 所以在守护线程里启动
			Thread starter = new Thread(s::start);
			starter.setDaemon(true);
			starter.start();
			// join waits until HttpServer.start has returned, so the server is accepting requests
			// before start(port) returns to a test.
			starter.join();
			server = s;
			log("listening on http://127.0.0.1:" + port + ROOT);
		} catch (IOException | JSONException | InterruptedException e) {
			// Failures such as a port already in use surface as IllegalStateException; server
			// stays null, so a later call tries again.
			throw new IllegalStateException("stub server could not start on port " + port, e);
		}
	}

	/** 最近发给该手机号的短信验证码, 没有时为 null */
	public static String lastCode(String phone) {
		return codes.get(phone);
	}

	private static JSONObject loadData() throws IOException, JSONException {
		try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
			// If neither the resource nor DATA_FILE exists, Files.readAllBytes throws
			// NoSuchFileException and start fails.
			byte[] b = in != null ? in.readAllBytes() : Files.readAllBytes(Path.of(DATA_FILE));
			return new JSONObject(new String(b, StandardCharsets.UTF_8));
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		// Requests reach here only under ROOT, so for /12315appserver/law/getLawXx.do this is
		// "law/getLawXx.do".
		String path = ex.getRequestURI().getPath().substring(ROOT.length());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = "application/json;charset=UTF-8";
		int status = 200;
		byte[] out;
		try {
			// The download path named in data.json's version entry is served before any parsing,
			// as a zip built by apk().
			if (path.equals(data.getJSONObject("version").getString("url"))) {
				type = "application/vnd.android.package-archive";
				out = apk();
			} else {
				Map<String, String> p = new HashMap<>();
				Map<String, byte[]> files = new HashMap<>();
				// Query parameters go in first and body fields second, so a body field overrides a
				// query parameter of the same name.
				if (ex.getRequestURI().getRawQuery() != null) {
					parseForm(ex.getRequestURI().getRawQuery(), p);
				}
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.startsWith("multipart/form-data")) {
					// The boundary is everything after "boundary=", e.g. "boundary=XyZ" gives
					// "XyZ"; parseMultipart adds the leading "--".
					parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9), p, files);
				} else {
					parseForm(new String(body, StandardCharsets.UTF_8), p);
				}
				// sign and actime are dropped here, so they are neither checked nor stored in any
				// case's fields.
				p.remove("sign");
				p.remove("actime");
				// The Host header is used only by version, which builds the download link from it.
				JSONObject r = call(path, p, files, ex.getRequestHeaders().getFirst("Host"));
				// call returns null only for a path it does not know.
				if (r == null) {
					status = 404;
					r = reply("1", "没有这个接口: " + path, null);
				}
				log(path + " " + p + (files.isEmpty() ? "" : " files " + files.keySet()) + " -> " + r);
				out = r.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			// Any exception from parsing or from a handler, such as a JSONException for a missing
			// data key, becomes status 500 with a fixed JSON body.
			log(path + " failed: " + e);
			status = 500;
			out = ("{\"ret\":\"1\",\"msg\":\"服务器错误\"}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// The body is fully built beforehand, so the exact length is sent instead of chunked
		// encoding.
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static JSONObject call(String path, Map<String, String> p, Map<String, byte[]> files, String host)
			throws JSONException {
		// Looked up for every call; a missing userdm finds no user.
		Map<String, String> user = users.get(p.get("userdm"));
		// Calls in USER_CALLS need a registered userdm, and if userid is also sent it must match
		// that user's. For example, userdm "a" sent with userid "10002" when a is user 10001 gets
		// ret "3". The switch below can therefore use user for these paths without a null check.
		if (USER_CALLS.contains(path) && (user == null
				|| (p.containsKey("userid") && !p.get("userid").equals(user.get("userid"))))) {
			return reply("3", "请重新登录", null);
		}
		switch (path) {
		case "user/login.do":
			return login(p);
		case "user/regist.do":
			return regist(p);
		case "user/captchas.do":
			return sendCode(p, true);
		case "user/captchas2.do":
			return sendCode(p, false);
		case "user/checkAndReset.do":
			return checkAndReset(p);
		case "user/center.do":
			return reply("0", "成功", userData(user));
		case "user/modify.do":
			return modify(user, p);
		case "user/reset.do":
			return reset(user, p);
		case "case/submit.do":
			return submit(p);
		case "case/fileUpload.do":
			return fileUpload(p, files);
		case "case/listQuery.do":
			return listQuery(user, p);
		case "case/preciseQuery.do":
			return preciseQuery(p);
		case "pushMsg/checkUnreadMsg.do":
			return checkUnreadMsg(user);
		case "pushMsg/getMsgList.do":
			return getMsgList(p);
		case "begin/getBeginData.do":
			return beginData();
		case "law/getLawXx.do":
			return law(p);
		case "qyxx/getQyxx.do":
			return qyxx(p);
		case "xfdt/getXfdtxx.do":
			return newsList();
		case "xfdt/getXfdtDT.do":
			return news(p);
		case "sys/getVersion.do":
			return version(host);
		default:
			return null;
		}
	}

	// ---------- 用户 ----------

	/** pwd 为密码的 MD5 */
	private static JSONObject login(Map<String, String> p) throws JSONException {
		Map<String, String> user = users.get(p.get("userdm"));
		// The stored password is plain text. The client sends its MD5 as hex, which is compared
		// ignoring case. A missing pwd is compared as "", which never equals a 32-character
		// digest.
		if (user == null || !md5(user.get("pwd")).equalsIgnoreCase(p.getOrDefault("pwd", ""))) {
			return reply("1", "用户名或密码错误", null);
		}
		return reply("0", "登录成功", userData(user));
	}

	/** pwd 为 Base64; 两步注册带短信验证码 checknum, 一页注册 (UserRegistActivity) 不带 */
	private static JSONObject regist(Map<String, String> p) throws JSONException {
		// userdm and phone are trimmed; pwd is not.
		String userdm = p.getOrDefault("userdm", "").trim();
		String phone = p.getOrDefault("phone", "").trim();
		if (userdm.isEmpty() || phone.isEmpty() || p.getOrDefault("pwd", "").isEmpty()) {
			return reply("1", "用户名、手机号和密码不能为空", null);
		}
		if (users.containsKey(userdm)) {
			return reply("1", "用户名已存在", null);
		}
		if (byPhone(phone) != null) {
			return reply("1", "该手机号已注册", null);
		}
		// The SMS code is checked only when checknum is sent. It must equal the latest code for
		// that phone, and a code stays valid after it has been used.
		if (p.containsKey("checknum") && !p.get("checknum").equals(codes.get(phone))) {
			return reply("1", "短信验证码错误", null);
		}
		Map<String, String> user = new LinkedHashMap<>();
		// userids start at 10001 and rise by one per registration.
		user.put("userid", String.valueOf(10000 + ++userSeq));
		user.put("userdm", userdm);
		// The MIME decoder skips line breaks inside the Base64; a missing pwd cannot reach here
		// because of the empty check above.
		user.put("pwd", unBase64(p.get("pwd")));
		user.put("phone", phone);
		for (String k : new String[] { "username", "address", "email", "idcard" }) {
			user.put(k, p.getOrDefault(k, ""));
		}
		// Sex defaults to "1", which userData reports as "男".
		user.put("sex", p.getOrDefault("sex", "1"));
		// 32 hex characters; addMsg logs this value as the push alias.
		user.put("uuid", UUID.randomUUID().toString().replace("-", ""));
		users.put(userdm, user);
		return reply("0", "注册成功", new JSONObject().put("userid", user.get("userid")));
	}

	/** 发短信验证码: captchas.do 找回密码 (手机号须已注册), captchas2.do 注册 (手机号须未注册) */
	private static JSONObject sendCode(Map<String, String> p, boolean forReset) throws JSONException {
		String phone = p.getOrDefault("phone", "").trim();
		if (phone.isEmpty()) {
			return reply("1", "请输入手机号", null);
		}
		boolean known = byPhone(phone) != null;
		if (forReset && !known) {
			return reply("1", "该手机号未注册", null);
		}
		if (!forReset && known) {
			return reply("1", "该手机号已注册", null);
		}
		// Here userdm is not trimmed, unlike in regist; a missing userdm matches no user.
		if (!forReset && users.containsKey(p.get("userdm"))) {
			return reply("1", "用户名已存在", null);
		}
		// Six digits with leading zeros, e.g. 4271 becomes "004271"; it replaces any earlier code
		// for the same phone.
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		log("短信 -> " + phone + ": 您的验证码是 " + code);
		return reply("0", "验证码已发送", null);
	}

	/** 按手机号和验证码重设密码, newpwd 为 Base64 */
	private static JSONObject checkAndReset(Map<String, String> p) throws JSONException {
		String phone = p.getOrDefault("phone", "").trim();
		Map<String, String> user = byPhone(phone);
		if (user == null) {
			return reply("1", "该手机号未注册", null);
		}
		// A missing checknum becomes "", and a phone with no code yet gives null, so both fail.
		if (!p.getOrDefault("checknum", "").equals(codes.get(phone))) {
			return reply("1", "短信验证码错误", null);
		}
		// A missing newpwd makes unBase64 fail, and handle then answers 500.
		user.put("pwd", unBase64(p.get("newpwd")));
		return reply("0", "密码重置成功", null);
	}

	private static JSONObject modify(Map<String, String> user, Map<String, String> p) throws JSONException {
		// Only the listed keys that are present change, and a key sent with an empty value clears
		// that field. userdm, userid and pwd cannot be changed here.
		for (String k : new String[] { "username", "phone", "idcard", "email", "address", "sex" }) {
			if (p.containsKey(k)) {
				user.put(k, p.get(k));
			}
		}
		return reply("0", "修改成功", userData(user));
	}

	/** pwd 为原密码的 MD5, newpwd 为新密码的 Base64 */
	private static JSONObject reset(Map<String, String> user, Map<String, String> p) throws JSONException {
		// Same digest comparison as login, against the password currently stored.
		if (!md5(user.get("pwd")).equalsIgnoreCase(p.getOrDefault("pwd", ""))) {
			return reply("1", "原密码错误", null);
		}
		user.put("pwd", unBase64(p.get("newpwd")));
		return reply("0", "密码修改成功", null);
	}

	private static JSONObject userData(Map<String, String> user) throws JSONException {
		JSONObject d = new JSONObject();
		// pwd is never returned.
		for (String k : new String[] { "userid", "userdm", "username", "phone", "address", "email", "idcard", "uuid" }) {
			d.put(k, user.get(k));
		}
		// 性别按文字返回 (UserInfoFragment 比较 "男")
		d.put("sex", sexName(user.get("sex")));
		return d;
	}

	// ---------- 案件 ----------

	/** 新案件; 带 casebh 时是对该案件的修改, 并给案件加一条消息 */
	private static JSONObject submit(Map<String, String> p) throws JSONException {
		// Anonymous reports omit userdm and are stored with an empty userid; a userdm that names
		// no user gets ret "3".
		String userdm = p.getOrDefault("userdm", "");
		Map<String, String> user = users.get(userdm);
		// 匿名举报不带 userdm
		if (!userdm.isEmpty() && user == null) {
			return reply("3", "请重新登录", null);
		}
		String casebh = p.getOrDefault("casebh", "");
		Case c;
		if (!casebh.isEmpty()) {
			c = cases.get(casebh);
			if (c == null) {
				return reply("1", "案件不存在", null);
			}
			// Every sent field overwrites the stored one, including keys the server set if they
			// are sent. The edit also adds a message that counts as unread for the case's owner.
			c.fields.putAll(p);
			addMsg(c, "您对案件 " + casebh + " 的修改已收到, 我们将尽快处理.");
		} else {
			c = new Case();
			// The case number is the eight-digit current date followed by the counter padded to
			// four digits, so the 12th case ends in "0012"; past 9999 the counter simply grows
			// wider.
			casebh = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++caseSeq);
			c.fields.put("casebh", casebh);
			c.fields.put("cxm", newCxm());
			// Anonymous cases get userid "", which no registered user has, so they never appear in
			// listQuery or checkUnreadMsg.
			c.fields.put("userid", user == null ? "" : user.get("userid"));
			c.fields.put("regtime", now());
			// 新建, 受理前可由用户修改
			c.fields.put("clzt", "0");
			c.fields.put("sfkxg", "1");
			c.fields.put("jhzt", "0");
			// Client fields are applied after the server defaults, so a sent clzt, sfkxg or cxm
			// replaces them.
			c.fields.putAll(p);
			cases.put(casebh, c);
		}
		JSONObject d = new JSONObject().put("casebh", casebh).put("cxm", c.fields.get("cxm"));
		return reply("0", "提交成功", d);
	}

	/** multipart: casebh 和图片 img */
	private static JSONObject fileUpload(Map<String, String> p, Map<String, byte[]> files) throws JSONException {
		// Images attach to an existing case. Repeated uploads append, and imgnum is the running
		// count.
		Case c = cases.get(p.get("casebh"));
		if (c == null) {
			return reply("1", "案件不存在", null);
		}
		// Only the file part named img is kept; other file parts are ignored.
		if (!files.containsKey("img")) {
			return reply("1", "没有图片", null);
		}
		c.imgs.add(files.get("img"));
		c.fields.put("sfimg", "1");
		JSONObject d = new JSONObject().put("casebh", c.fields.get("casebh")).put("imgnum", String.valueOf(c.imgs.size()));
		return reply("0", "上传成功", d);
	}

	/**
	 * searchtype 为信息类型 (1 投诉, 2 举报), casetype 为办结情况 (1 未办结, 2 已办结 即 clzt 5);
	 * 按 offset, perpage 分页, 新的在前
	 */
	private static JSONObject listQuery(Map<String, String> user, Map<String, String> p) throws JSONException {
		String searchtype = p.getOrDefault("searchtype", "");
		String casetype = p.getOrDefault("casetype", "");
		List<Case> mine = new ArrayList<>();
		for (Case c : cases.values()) {
			// A missing searchtype or casetype means no filter on it. casetype "2" matches clzt
			// "5", and "1" matches any other state, including none.
			if (user.get("userid").equals(c.fields.get("userid"))
					&& (searchtype.isEmpty() || searchtype.equals(c.fields.get("infotype")))
					&& (casetype.isEmpty() || casetype.equals("5".equals(c.fields.get("clzt")) ? "2" : "1"))) {
				// Inserting at the front reverses submission order, so the newest case comes
				// first.
				mine.add(0, c);
			}
		}
		// A missing or non-numeric offset falls back to 0, and perpage to 20. Example: with 25
		// matches, offset 20 and perpage 20 give rows 20 to 24.
		int offset = toInt(p.get("offset"), 0);
		int end = Math.min(mine.size(), offset + toInt(p.get("perpage"), 20));
		JSONArray arr = new JSONArray();
		for (int i = offset; i < end; i++) {
			Map<String, String> f = mine.get(i).fields;
			JSONObject row = new JSONObject();
			for (String k : new String[] { "casebh", "cxm", "invopt", "mdsename", "brandname", "regtime", "sfkxg" }) {
				row.put(k, f.getOrDefault(k, ""));
			}
			// 列表标题用简称, 没填简称时用名称
			String jc = f.getOrDefault("invoptjc", "");
			// The list title uses the short name when there is one and otherwise the full company
			// name.
			row.put("invoptjc", jc.isEmpty() ? f.getOrDefault("invopt", "") : jc);
			row.put("infotype", typeName(f.get("infotype")));
			row.put("clzt", stateName(f.get("clzt")));
			arr.put(row);
		}
		// A page with no rows, including one whose offset is past the end, gets ret "42" rather
		// than an empty list.
		if (arr.length() == 0) {
			return reply("42", "没有案件", null);
		}
		// allsize counts every matching case; nowsize counts only this page.
		JSONObject d = new JSONObject().put("allsize", String.valueOf(mine.size()))
				.put("nowsize", String.valueOf(arr.length())).put("casesz", arr);
		return reply("0", "成功", d);
	}

	/** cxtype 1: cxm 为查询码; 2: cxm 为案件编号. 查不到时 searchnum 为 "0" */
	private static JSONObject preciseQuery(Map<String, String> p) throws JSONException {
		String key = p.getOrDefault("cxm", "").trim();
		Case found = null;
		// cxtype "2" looks up the case number exactly; any other value, or none, searches the
		// query codes ignoring case.
		if ("2".equals(p.get("cxtype"))) {
			found = cases.get(key);
		} else {
			for (Case c : cases.values()) {
				if (c.fields.get("cxm").equalsIgnoreCase(key)) {
					found = c;
				}
			}
		}
		if (found == null) {
			// A case that is not found still gets ret "0", with searchnum "0" as the only data.
			return reply("0", "没有找到案件", new JSONObject().put("searchnum", "0"));
		}
		Map<String, String> f = found.fields;
		// Starts from every stored field, then replaces codes with display names below.
		JSONObject d = new JSONObject(f);
		d.put("searchnum", "1");
		d.put("infotype", typeName(f.get("infotype")));
		// Sale-mode codes become names through SALEMODES, e.g. "11" gives "网购"; an unknown code is
		// returned unchanged.
		d.put("salemode", SALEMODES.getOrDefault(f.getOrDefault("salemode", ""), f.getOrDefault("salemode", "")));
		d.put("clzt", stateName(f.get("clzt")));
		for (String k : new String[] { "sftwts", "sfbm", "sffk" }) {
			// Flags that are missing or empty become "0".
			d.put(k, f.getOrDefault(k, "").isEmpty() ? "0" : f.get(k));
		}
		d.put("qd", f.getOrDefault("xfpt", ""));
		// 选了地区时地址按 城市+地区+详细地址 返回 (ChangeInfoActivity 去掉前 3 个字和地区名得到详细地址)
		JSONArray regions = data.getJSONArray("regions");
		for (int i = 0; i < regions.length(); i++) {
			if (regions.getJSONObject(i).getString("id").equals(f.get("dqdm"))) {
				// The city prefix is added only when dqdm matches a region id in data.json; a
				// repeated match rebuilds the same value from the stored addr.
				d.put("addr", data.getString("city") + f.getOrDefault("addr", ""));
			}
		}
		// 投诉人
		Map<String, String> user = byUserid(f.get("userid"));
		if (user != null) {
			d.put("name", user.get("username")).put("sex", sexName(user.get("sex"))).put("revetel", user.get("phone"))
					.put("reveaddr", user.get("address")).put("cerno", user.get("idcard")).put("email", user.get("email"));
		}
		// 答复: 最近的一条消息
		if (!found.msgs.isEmpty()) {
			// The last message is the latest, since addMsg appends.
			Msg m = found.msgs.get(found.msgs.size() - 1);
			d.put("dfnr", m.content).put("dfsj", m.crtTime);
		}
		d.put("imgnum", String.valueOf(found.imgs.size()));
		return reply("0", "成功", d);
	}

	/** 案件消息, 取过即为已读 */
	private static JSONObject getMsgList(Map<String, String> p) throws JSONException {
		// Any caller with a known casebh gets the messages, because no user is checked; fetching
		// them marks all of them read.
		Case c = cases.get(p.get("casebh"));
		if (c == null || c.msgs.isEmpty()) {
			return reply("42", "没有消息", null);
		}
		JSONArray arr = new JSONArray();
		for (Msg m : c.msgs) {
			arr.put(new JSONObject().put("content", m.content).put("crtTime", m.crtTime));
			m.read = true;
		}
		return reply("0", "成功", new JSONObject().put("casebh", c.fields.get("casebh")).put("messages", arr));
	}

	/** tag "1": 用户的案件有未读消息 */
	private static JSONObject checkUnreadMsg(Map<String, String> user) throws JSONException {
		int unread = 0;
		for (Case c : cases.values()) {
			// Counts the unread messages over every case the user owns; tag is "1" when there is
			// at least one.
			if (user.get("userid").equals(c.fields.get("userid"))) {
				for (Msg m : c.msgs) {
					unread += m.read ? 0 : 1;
				}
			}
		}
		return reply("0", "成功", new JSONObject().put("tag", unread > 0 ? "1" : "0").put("num", String.valueOf(unread)));
	}

	private static void addMsg(Case c, String content) {
		Msg m = new Msg();
		m.content = content;
		m.crtTime = now();
		c.msgs.add(m);
		// 真实服务器此时按用户的 uuid (别名) 推送通知, 附加字段带 casebh
		Map<String, String> user = byUserid(c.fields.get("userid"));
		// The push is only logged, with the owner's uuid as the alias and casebh as the extra.
		log("推送 -> " + (user == null ? "(匿名)" : user.get("uuid")) + ": " + content + " {\"casebh\":\"" + c.fields.get("casebh") + "\"}");
	}

	// ---------- 数据文件中的资料 ----------

	/** 启动数据: 企业 dataqy, 地区 datadq, 渠道 dataqd */
	private static JSONObject beginData() throws JSONException {
		JSONArray qy = new JSONArray();
		JSONArray companies = data.getJSONArray("companies");
		for (int i = 0; i < companies.length(); i++) {
			JSONObject c = companies.getJSONObject(i);
			qy.put(new JSONObject().put("nbxh", c.getString("nbxh")).put("qymc", c.getString("qymc")));
		}
		// These lists sit beside ret and msg at the top level, not under data, because reply is
		// given no data.
		return reply("0", "成功", null).put("dataqy", qy).put("datadq", data.getJSONArray("regions"))
				.put("dataqd", data.getJSONArray("channels"));
	}

	/** type 0: 法律列表; 1: lawcode 的各章; 2: lawcode 中 chapercode 一章的条目 */
	private static JSONObject law(Map<String, String> p) throws JSONException {
		// A missing type means the law list.
		String type = p.getOrDefault("type", "0");
		JSONArray arr = new JSONArray();
		JSONArray laws = data.getJSONArray("laws");
		for (int i = 0; i < laws.length(); i++) {
			JSONObject law = laws.getJSONObject(i);
			String lawcode = law.getString("lawcode");
			// Type "0" lists every law and ignores lawcode.
			if (type.equals("0")) {
				arr.put(new JSONObject().put("lawcode", lawcode).put("lawname", law.getString("lawname")));
				continue;
			}
			if (!lawcode.equals(p.get("lawcode"))) {
				continue;
			}
			JSONArray chapters = law.getJSONArray("chapters");
			for (int j = 0; j < chapters.length(); j++) {
				JSONObject ch = chapters.getJSONObject(j);
				JSONObject row = new JSONObject().put("lawcode", lawcode).put("lawname", law.getString("lawname"))
						.put("chapercode", ch.getString("chapercode")).put("chaper", ch.getString("chaper"));
				// Type "1" returns one row per chapter; any other type lists the entries of the
				// chapter matching chapercode.
				if (type.equals("1")) {
					arr.put(row);
				} else if (ch.getString("chapercode").equals(p.get("chapercode"))) {
					JSONArray entries = ch.getJSONArray("entries");
					for (int k = 0; k < entries.length(); k++) {
						JSONObject e = entries.getJSONObject(k);
						// Each entry row is a copy of the chapter row, so adding entry and content
						// does not change one object shared by all the rows.
						arr.put(new JSONObject(row.toString()).put("entry", e.getString("entry"))
								.put("content", e.getString("content")));
					}
				}
			}
		}
		// An empty result, for instance from an unknown lawcode, gets ret "42".
		return arr.length() == 0 ? reply("42", "没有结果", null) : reply("0", "成功", arr);
	}

	/** 按内部序号 nbxh (没有时按企业名称 qymc) 查企业 */
	private static JSONObject qyxx(Map<String, String> p) throws JSONException {
		String nbxh = p.getOrDefault("nbxh", "");
		String qymc = p.getOrDefault("qymc", "");
		JSONArray arr = new JSONArray();
		JSONArray companies = data.getJSONArray("companies");
		for (int i = 0; i < companies.length(); i++) {
			JSONObject c = companies.getJSONObject(i);
			// With nbxh the match is exact. Without it, qymc matches as a substring, so "示例" would
			// find "杭州示例百货有限公司", and an empty qymc matches nothing. Whole company objects are
			// returned.
			if (nbxh.isEmpty() ? !qymc.isEmpty() && c.getString("qymc").contains(qymc) : c.getString("nbxh").equals(nbxh)) {
				arr.put(c);
			}
		}
		return arr.length() == 0 ? reply("42", "没有找到企业", null) : reply("0", "成功", arr);
	}

	/** 消费动态列表 (不含正文) */
	private static JSONObject newsList() throws JSONException {
		JSONArray arr = new JSONArray();
		JSONArray news = data.getJSONArray("news");
		for (int i = 0; i < news.length(); i++) {
			JSONObject n = news.getJSONObject(i);
			arr.put(new JSONObject().put("id", n.getString("id")).put("title", n.getString("title"))
					.put("pub_date", n.getString("pub_date")));
		}
		return arr.length() == 0 ? reply("42", "暂时没有消费动态", null) : reply("0", "成功", arr);
	}

	/** 一条消费动态, 含正文 content (HTML) */
	private static JSONObject news(Map<String, String> p) throws JSONException {
		JSONArray news = data.getJSONArray("news");
		for (int i = 0; i < news.length(); i++) {
			if (news.getJSONObject(i).getString("id").equals(p.get("id"))) {
				// Returns the data file's object as it is, with every key it holds.
				return reply("0", "成功", news.getJSONObject(i));
			}
		}
		return reply("42", "没有这条动态", null);
	}

	/** 最新版本和下载地址 (数据文件中是相对地址, 按请求的 Host 补全) */
	private static JSONObject version(String host) throws JSONException {
		JSONObject v = data.getJSONObject("version");
		String url = "http://" + host + ROOT + v.getString("url");
		return reply("0", "成功", new JSONObject().put("version", v.getString("version")).put("url", url));
	}

	/** 下载用的安装包替身: 一个只含 version.txt 的 zip */
	private static byte[] apk() throws IOException, JSONException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The zip has a single version.txt entry holding the version string.
		try (ZipOutputStream zip = new ZipOutputStream(bos)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(data.getJSONObject("version").getString("version").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bos.toByteArray();
	}

	// ---------- 工具 ----------

	private static JSONObject reply(String ret, String msg, Object d) throws JSONException {
		JSONObject o = new JSONObject().put("ret", ret).put("msg", msg);
		// When d is null, the data key is left out entirely.
		return d == null ? o : o.put("data", d);
	}

	private static Map<String, String> byPhone(String phone) {
		for (Map<String, String> u : users.values()) {
			// Returns the first registered user with exactly this phone; the callers trim the
			// phone first.
			if (u.get("phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private static Map<String, String> byUserid(String userid) {
		for (Map<String, String> u : users.values()) {
			if (u.get("userid").equals(userid)) {
				return u;
			}
		}
		return null;
	}

	private static String sexName(String sex) {
		// "1" and "2" become 男 and 女; any other value passes through unchanged.
		return "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : sex;
	}

	private static String typeName(String infotype) {
		// Only "1" means 投诉; every other value, null included, means 举报.
		return "1".equals(infotype) ? "投诉" : "举报";
	}

	/** 处理状态 0 新建, 5 办结, 其余处理中 */
	private static String stateName(String clzt) {
		return "0".equals(clzt) ? "未处理" : "5".equals(clzt) ? "已办结" : "处理中";
	}

	/** 8 位查询码 (大写字母和数字), 不重复 */
	private static String newCxm() {
		// 32 characters without I, O, 0 and 1, which gives 32^8 possible codes.
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		while (true) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				sb.append(chars.charAt(random.nextInt(chars.length())));
			}
			boolean used = false;
			for (Case c : cases.values()) {
				// The new code is compared against every case, including anonymous ones; on a
				// clash, another code is drawn.
				used |= c.fields.get("cxm").equals(sb.toString());
			}
			if (!used) {
				return sb.toString();
			}
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static int toInt(String s, int def) {
		// Only plain digit strings are parsed. A sign or any other character gives def, and more
		// digits than an int can hold throw NumberFormatException.
		return s != null && s.matches("\\d+") ? Integer.parseInt(s) : def;
	}

	private static String md5(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			// BigInteger(1, b) reads the digest as a positive number, and %032x pads with zeros,
			// so the hex is always 32 lowercase characters.
			return String.format("%032x", new BigInteger(1, b));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String unBase64(String s) {
		return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
	}

	private static void parseForm(String s, Map<String, String> p) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			// A pair without '=' gets an empty value; when a key repeats, the last value is kept.
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: 文本字段放进 p, 文件部分按字段名放进 files */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		// ISO-8859-1 maps each character to one byte, so the delimiter bytes match the raw body.
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			// Skips the delimiter and the CRLF that follows it.
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int h = indexOf(body, headEnd, start);
			// Stops at the closing delimiter, which has no later delimiter after it, or at a part
			// whose headers do not end before the next delimiter.
			if (next < 0 || h < 0 || h > next) {
				break;
			}
			String head = new String(body, start, h - start, StandardCharsets.UTF_8);
			// 内容到下一个分隔符前的 CRLF 为止
			byte[] content = Arrays.copyOfRange(body, h + headEnd.length, next - 2);
			Matcher m = PART_NAME.matcher(head);
			String name = m.find() ? m.group(1) : "";
			// A part counts as a file only if its headers contain filename=.
			if (head.contains("filename=")) {
				files.put(name, content);
			} else {
				p.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		// A plain byte-by-byte search; it returns -1 when b is longer than what is left after
		// from.
		for (int i = from; i <= a.length - b.length; i++) {
			int j = 0;
			while (j < b.length && a[i + j] == b[j]) {
				j++;
			}
			if (j == b.length) {
				return i;
			}
		}
		return -1;
	}

	private static void log(String s) {
		System.out.println("[StubServer] " + s);
	}
}
