// Stands in for the app's backend, which can't be had: a small in-memory server for POST /app/<Name> and the socket.
package com.brivelor.ibb.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** 后台替身：状态来自 seed.json，只在内存中；启动：main 或 start(httpPort, socketPort)（0 = 空闲端口） */
public class BackendServer implements HttpHandler {
	/** id -> 用户 {id, at, na, ic, pwd(MD5)}；did -> 设备 {did, owner, type, nm, devbat, pic, vc, since, shared[], timings[]}；id -> 推送 {uid, cid} */
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>(), devices = new LinkedHashMap<String, JSONObject>(),
			channels = new LinkedHashMap<String, JSONObject>();
	/** 好友关系 "a,b"（两个方向都在） */
	public final Set<String> friends = new HashSet<String>();
	/** 通话记录 {id, did, tm, des}；内容 {cid, uid, txt, pic, tm, cmt[{uid, txt, tm}]}；私信 MessageBean；好友请求 {id, oid, mes, tm} */
	public final List<JSONObject> calls = new ArrayList<JSONObject>(), contents = new ArrayList<JSONObject>(),
			messages = new ArrayList<JSONObject>(), requests = new ArrayList<JSONObject>();
	public volatile int version;
	public int httpPort, socketPort;
	private String des;
	private final Path dir = Files.createTempDirectory("ibb-files");
	private HttpServer http;
	private SocketHub hub;
	private int seq = 1000;
	private long lastTag;

	public static void main(String[] a) throws Exception {
		BackendServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080, a.length > 1 ? Integer.parseInt(a[1]) : 9000);
		System.out.println("BackendServer: http://127.0.0.1:" + s.httpPort + "/app/  socket 127.0.0.1:" + s.socketPort);
		Thread.currentThread().join();
	}

	public static BackendServer start(int httpPort, int socketPort) throws IOException {
		BackendServer s = new BackendServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		s.http.createContext("/app/", s);
		s.http.start();
		s.httpPort = s.http.getAddress().getPort();
		s.hub = new SocketHub(s, socketPort);
		s.socketPort = s.hub.port();
		return s;
	}

	public void stop() {
		http.stop(0);
		hub.close();
	}

	private BackendServer() throws IOException {
		reset();
	}

	/** 回到 seed.json 的状态（测试之间用） */
	public synchronized void reset() throws IOException {
		users.clear();
		devices.clear();
		channels.clear();
		friends.clear();
		calls.clear();
		contents.clear();
		messages.clear();
		requests.clear();
		InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
		byte[] b = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/seed.json"));
		JSONObject s = JSON.parseObject(new String(b, UTF_8), Feature.OrderedField);
		version = s.getIntValue("version");
		des = s.getString("des");
		for (JSONObject u : list(s, "users")) {
			u.put("pwd", md5(u.getString("pwd")));
			users.put(u.getString("id"), u);
		}
		for (Object f : s.getJSONArray("friends"))
			befriend(((JSONArray) f).getString(0), ((JSONArray) f).getString(1));
		for (JSONObject d : list(s, "devices")) {
			d.putIfAbsent("owner", "");
			d.putIfAbsent("shared", new JSONArray());
			devices.put(d.getString("did"), d);
		}
		for (JSONObject c : list(s, "calls"))
			calls.add(o("id", c.get("id"), "did", c.get("did"), "tm", "" + (now() - c.getLongValue("ago")), "des", c.get("des")));
		for (JSONObject c : list(s, "contents")) {
			c.put("tm", fmt(now() - c.getLongValue("ago")));
			for (JSONObject k : list(c, "cmt"))
				k.put("tm", fmt(now() - k.getLongValue("ago")));
			contents.add(c);
		}
		SocketHub live = hub;
		hub = null; // 种子私信只入库，不推给已连着的客户端
		for (JSONObject m : list(s, "messages")) {
			long t = now() - m.getLongValue("ago");
			sendMessage(m.getString("uid"), m.getString("rid"), m.getString("msg")).fluentPut("tm", "" + t).put("tag", "" + t * 1000);
		}
		hub = live;
		requests.addAll(list(s, "requests"));
	}

	@SuppressWarnings("unchecked")
	static List<JSONObject> list(JSONObject o, String k) {
		return (List<JSONObject>) (List<?>) o.getJSONArray(k);
	}

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			j.put((String) kv[i], kv[i + 1]);
		return j;
	}

	/** 真实时间（Robolectric 会改写 System.currentTimeMillis） */
	static long now() {
		return Instant.now().getEpochSecond();
	}

	static String fmt(long secs) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(secs * 1000));
	}

	static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static long num(String s, long def) {
		try {
			return (long) Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	public boolean isFriend(String a, String b) {
		return friends.contains(a + "," + b);
	}

	public synchronized void befriend(String a, String b) {
		friends.add(a + "," + b);
		friends.add(b + "," + a);
	}

	JSONObject byAt(String at) {
		for (JSONObject u : users.values())
			if (u.getString("at").equals(at))
				return u;
		return null;
	}

	/** 归属或被分享给 me 的设备，否则 null */
	JSONObject dev(String did, String me) {
		JSONObject d = devices.get(did);
		return d != null && (d.getString("owner").equals(me) || d.getJSONArray("shared").contains(me)) ? d : null;
	}

	JSONObject sleeper(String did, String me) {
		JSONObject d = dev(did, me);
		return d != null && "slp".equals(d.getString("type")) ? d : null;
	}

	public JSONObject sendMessage(String from, String to, String text) {
		return sendMessage(from, to, text, null);
	}

	/** 存一条私信（新的数字 mid；tag 用发送者的，没有时自拟一个递增的毫秒数），并以 3006 推给接收者的连接 */
	public synchronized JSONObject sendMessage(String from, String to, String text, String tag) {
		int mid = ++seq;
		lastTag = Math.max(System.currentTimeMillis(), lastTag + 1);
		JSONObject f = users.getOrDefault(from, new JSONObject()), t = users.getOrDefault(to, new JSONObject());
		JSONObject m = o("id", mid, "mid", "" + mid, "uid", from, "sid", from, "rid", to, "msg", text, "tm", "" + now(),
				"tag", tag != null ? tag : "" + lastTag, "snm", f.get("na"), "rnm", t.get("na"), "pic", f.get("ic"));
		messages.add(m);
		push(to, 3006, m);
		return m;
	}

	/** 向该用户已用心跳绑定的连接发送一帧 */
	public void push(String uid, int cmd, JSONObject payload) {
		if (hub != null)
			hub.send(uid, cmd, payload.toJSONString());
	}

	/** 3002：a 与 b 之间 mid 小于游标的最新 cnt 条 */
	synchronized JSONObject history(String a, String b, String mid, String cnt) {
		long cur = num(mid, Long.MAX_VALUE);
		long n = Math.min(20, num(cnt, 7));
		JSONArray li = new JSONArray();
		for (int i = messages.size() - 1; i >= 0 && li.size() < n; i--) {
			JSONObject m = messages.get(i);
			if (m.getLongValue("mid") < cur && (a.equals(m.getString("uid")) && b.equals(m.getString("rid"))
					|| b.equals(m.getString("uid")) && a.equals(m.getString("rid"))))
				li.add(m);
		}
		return o("z", 1, "li", li);
	}

	/** 3008：该设备此刻的样本 */
	synchronized JSONObject live(String me, String did) {
		JSONObject d = sleeper(did, me), s = d == null ? null : SleepModel.sample(d, now());
		return s == null ? o("z", 0, "did", did) : o("z", 1, "did", did, "alt", s.get("devst"), "hit", s.get("hit"), "bre", s.get("br"), "tm", s.get("tm"));
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(5);
		String type = "application/json;charset=UTF-8";
		byte[] out = null;
		if (name.startsWith("files/")) {
			Path f = dir.resolve(Paths.get(name).getFileName().toString());
			out = Files.exists(f) ? Files.readAllBytes(f) : null;
			type = "application/octet-stream";
		} else if (name.equalsIgnoreCase("DownloadApp")) {
			out = ("stand-in apk, versionCode " + version).getBytes(UTF_8);
			type = "application/vnd.android.package-archive";
		} else {
			try {
				JSONObject r = call(name.toLowerCase(), params(ex));
				out = r == null ? null : r.toJSONString().getBytes(UTF_8);
			} catch (RuntimeException e) {
				e.printStackTrace();
				out = "{\"z\":0}".getBytes(UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
		if (out != null)
			ex.getResponseBody().write(out);
		ex.close();
	}

	/** 查询串 + 表单（urlencoded 或 multipart，UTF-8）；文件存到临时目录，值为其 URL */
	private Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		form(ex.getRequestURI().getRawQuery(), p);
		if (!ct.startsWith("multipart/")) {
			form(new String(body, UTF_8), p);
			return p;
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int e = part.indexOf("\r\n\r\n");
			if (e < 0 || part.length() < e + 6)
				continue;
			String head = part.substring(0, e), val = part.substring(e + 4, part.length() - 2);
			String n = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				String f = ++seq + "_" + head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1").replaceAll("[^\\w.]", "");
				Files.write(dir.resolve(f), val.getBytes(ISO_8859_1));
				p.put(n, "http://" + (host != null ? host : "127.0.0.1:" + httpPort) + "/app/files/" + f);
			} else
				p.put(n, new String(val.getBytes(ISO_8859_1), UTF_8));
		}
		return p;
	}

	private static void form(String s, Map<String, String> p) {
		if (!empty(s))
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
			}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private JSONObject call(String name, Map<String, String> p) {
		String me = p.containsKey("id") ? p.get("id") : p.get("uid");
		JSONObject u = byAt(p.get("at")), d;
		JSONArray li = new JSONArray();
		switch (name) {
		case "login":
			if (u == null)
				return o("z", 0);
			if (!u.getString("pwd").equalsIgnoreCase(p.get("pwd")))
				return o("z", 10);
			return o("z", 1, "id", u.get("id"), "at", u.get("at"), "na", u.get("na"), "ic", u.get("ic"));
		case "register":
			if (u != null)
				return o("z", 11);
			String id = "" + ++seq;
			users.put(id, o("id", id, "at", p.get("at"), "na", p.get("na"), "ic", "", "pwd", p.get("pwd").toLowerCase()));
			return o("z", 1, "id", id);
		case "resetpassword":
			if (u == null)
				return o("z", 0);
			u.put("pwd", p.get("pwd").toLowerCase());
			return o("z", 1);
		case "setbaiduuserchannel":
			channels.put(me, o("uid", p.get("uid"), "cid", p.get("cid")));
			return o("z", 1);
		case "delbaiduuserchannel":
			channels.remove(me);
			return o("z", 1);
		case "getapplastinfo":
			return o("z", 1, "ver", "" + version, "des", des);
		case "getdevicelist":
			for (JSONObject x : devices.values())
				if (dev(x.getString("did"), me) != null)
					li.add(o("did", x.get("did"), "nm", x.getString("nm") != null ? x.get("nm") : x.get("did"), "pic", x.get("pic"),
							"devbat", x.get("devbat"), "vc", x.get("vc"), "type", x.get("type")));
			return o("z", 1, "li", li);
		case "finddevice":
			d = devices.get(p.get("seq"));
			return d == null ? o("z", 30) : o("z", 1, "seq", d.get("did"), "nm", d.get("nm"), "vc", d.get("vc"), "ic", d.get("pic"), "type", d.get("type"));
		case "setdeviceinfo":
		case "setdeviceinfo2":
			d = devices.get(p.get("did"));
			if (d == null)
				return o("z", 30);
			if (empty(d.getString("owner")))
				d.put("owner", me);
			if (dev(d.getString("did"), me) == null)
				return o("z", 0);
			if (!empty(p.get("dnm")))
				d.put("nm", p.get("dnm"));
			if (p.get("vc") != null)
				d.put("vc", p.get("vc"));
			if (p.get("pic") != null)
				d.put("pic", p.get("pic"));
			return o("z", 1, "pic", d.get("pic"));
		case "deldevice":
			d = dev(p.get("seq"), me);
			if (d == null)
				return o("z", 30);
			if (d.getString("owner").equals(me)) {
				d.put("owner", "");
				d.getJSONArray("shared").clear();
			} else
				d.getJSONArray("shared").remove(me);
			return o("z", 1);
		case "sharedevice":
			d = devices.get(p.get("did"));
			if (d == null || !d.getString("owner").equals(me))
				return o("z", 30);
			if (!isFriend(me, p.get("oid")))
				return o("z", 0);
			if (!d.getJSONArray("shared").contains(p.get("oid")))
				d.getJSONArray("shared").add(p.get("oid"));
			return o("z", 1);
		case "getcalldetail": {
			if (dev(p.get("did"), me) == null)
				return o("z", 30);
			long cur = num(p.get("cid"), Long.MAX_VALUE), n = num(p.get("cnt"), 20);
			for (int i = calls.size() - 1; i >= 0 && li.size() < n; i--)
				if (calls.get(i).getString("did").equals(p.get("did")) && calls.get(i).getLongValue("id") < cur)
					li.add(calls.get(i));
			return o("z", 1, "li", li);
		}
		case "getlastsleep": {
			d = sleeper(p.get("did"), me);
			JSONObject s = d == null ? null : SleepModel.sample(d, now() / 60 * 60);
			return s == null ? o("z", d == null ? 30 : 44) : o("z", 1).fluentPutAll(s);
		}
		case "getsleepinfos":
			d = sleeper(p.get("did"), me);
			return d == null ? o("z", 30) : o("z", 1, "li", SleepModel.window(d, num(p.get("st"), 0), num(p.get("et"), 0), now()));
		case "getsleepreport":
			d = sleeper(p.get("seq"), me);
			return d == null ? o("z", 30) : SleepModel.report(d, num(p.get("day"), 0), now());
		case "speechgettiming":
			d = dev(p.get("mac"), me);
			return d == null ? o("z", 30) : o("z", 1, "li", d.getJSONArray("timings") != null ? d.getJSONArray("timings") : li);
		case "getfriends":
			for (JSONObject x : users.values())
				if (isFriend(me, x.getString("id")))
					li.add(o("uid", x.get("id"), "at", x.get("at"), "nm", x.get("na"), "ic", x.get("ic"), "remark", ""));
			return o("z", 1, "li", li);
		case "addfrends":
			for (String ph : String.valueOf(p.get("li")).split(",")) {
				JSONObject x = byAt(ph.trim());
				li.add(x == null ? o("oid", "", "s", 0, "contractNumber", ph.trim())
						: o("oid", x.get("id"), "nm", x.get("na"), "s", isFriend(me, x.getString("id")) ? 2 : 1, "contractNumber", ph.trim()));
			}
			return o("z", 1, "li", li);
		case "addfrends2":
			if (!users.containsKey(p.get("oid")) || !users.containsKey(me))
				return o("z", 0);
			for (JSONObject r : requests)
				if (r.getString("id").equals(me) && r.getString("oid").equals(p.get("oid")))
					return o("z", 1);
			requests.add(o("id", me, "oid", p.get("oid"), "mes", p.get("mes"), "tm", "" + now()));
			return o("z", 1);
		case "publishcontent":
			if (!users.containsKey(me))
				return o("z", 0);
			String cid = "" + ++seq;
			contents.add(o("cid", cid, "uid", me, "txt", p.getOrDefault("txt", ""), "pic", p.getOrDefault("pic", ""), "tm", fmt(now()), "cmt", new JSONArray()));
			return o("z", 1, "cid", cid);
		case "getcontentsallcomment": {
			long cur = num(p.get("cid"), Long.MAX_VALUE), n = num(p.get("cnt"), 10);
			for (int i = contents.size() - 1; i >= 0 && li.size() < n; i--) {
				JSONObject c = contents.get(i), w = users.get(c.getString("uid"));
				if (c.getLongValue("cid") >= cur || !(w.get("id").equals(me) || isFriend(me, w.getString("id"))))
					continue;
				JSONArray cm = new JSONArray();
				for (JSONObject k : list(c, "cmt")) {
					JSONObject ku = users.get(k.getString("uid"));
					cm.add(o("ic", ku.get("ic"), "na", ku.get("na"), "txt", k.get("txt"), "tm", k.get("tm")));
				}
				li.add(o("cid", c.get("cid"), "uid", w.get("id"), "at", w.get("at"), "na", w.get("na"), "ic", w.get("ic"), "pic", c.get("pic"),
						"txt", c.get("txt"), "tm", c.get("tm"), "cmts", cm.size(), "cmt", cm));
			}
			return o("z", 1, "li", li);
		}
		case "getcontenttypecount": {
			int posts = 0, pics = 0, shares = 0, owned = 0;
			for (JSONObject c : contents)
				if (c.getString("uid").equals(me)) {
					posts++;
					pics += empty(c.getString("pic")) ? 0 : 1;
				}
			for (JSONObject x : devices.values())
				if (x.getString("owner").equals(me)) {
					owned++;
					shares += x.getJSONArray("shared").size();
				}
			return o("z", 1, "1", posts, "2", pics, "3", shares, "4", owned);
		}
		default:
			return null;
		}
	}
}
