/*
 * Routes every request through one handler on the JDK HTTP server by path prefix: CMS calls, the
 * older catalogue, the XML version check, or media. A RuntimeException from any route becomes a
 * 400 JSON failure reply, and the exchange is always closed in finally. The channels, programs and
 * latest-version record are read once in the constructor and never change after that. Only the CMS
 * calls change the in-memory user, client and comment maps, and cms is synchronized so that
 * concurrent requests do not race on those maps. The catalogue and media routes only read the
 * loaded data.
 */
package com.elnoto.utv.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the servers the app talks to, other than statistics: the utvcms-1.0 CMS (client
 * start, users, channels, EPG, related programs, comments), the older service/api catalogue, the
 * version check, and the media files whose URLs it hands out. Everything is computed from the
 * request and the channels and programs of a data file (stubs/server/data/cms.json); users,
 * client ids and new comments are kept in memory. It runs on the JDK's own HTTP server on
 * loopback; media URLs are built from the address the client used to reach it.
 *
 * Run: java -cp target/test-classes com.elnoto.utv.stub.CmsServer PORT [DATA_FILE]
 * (PORT 0 takes a free port), then point the app at it with -Dutv.server.api=...,
 * utv.server.cms, utv.server.update and utv.server.media set to the printed address.
 */
public class CmsServer {

	private static final int DAY = 24 * 60 * 60;
	private static final Pattern MEDIA = Pattern.compile("/media/(program|live|apk)/([^/]+)\\.(mp4|mp3|png|flv|apk)");

	private final HttpServer server;
	private final Map<String, Map<String, Object>> channels = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> programs = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Object> latest;
	private final long bytesPerSecond;

	private final Map<String, User> usersByName = new HashMap<String, User>();
	private final Map<String, User> usersById = new HashMap<String, User>();
	private final Map<String, User> snsUsers = new HashMap<String, User>();
	private final Map<String, List<Map<String, Object>>> comments = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, String> clients = new HashMap<String, String>();
	private final AtomicLong ids = new AtomicLong(1000);

	private static class User {
		String id, loginName, passWord;
	}

	@SuppressWarnings("unchecked")
	public CmsServer(int port, File dataFile) throws IOException {
		Map<String, Object> data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		for (Object o : (List<Object>) data.get("channels"))
			channels.put(str(o, "id"), (Map<String, Object>) o);
		for (Object o : (List<Object>) data.get("programs"))
			programs.put(str(o, "id"), (Map<String, Object>) o);
		latest = (Map<String, Object>) data.get("latestVersion");
		bytesPerSecond = ((Number) data.get("mediaBytesPerSecond")).longValue();
		long now = System.currentTimeMillis();
		for (Object o : (List<Object>) data.get("comments")) {
			Map<String, Object> c = (Map<String, Object>) o;
			addComment(str(c, "programId"), str(c, "nickName"), str(c, "content"),
					now - ((Number) c.get("minutesAgo")).longValue() * 60000);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (RuntimeException e) {
				send(ex, 400, "application/json; charset=utf-8", Json.write(fail("bad request: " + e.getMessage())).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The address to give ServerSetting, e.g. "http://127.0.0.1:8080". */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/server/data/cms.json");
		CmsServer s = new CmsServer(port, data);
		s.start();
		System.out.println("CMS stand-in on " + s.getBaseUrl() + " (serves -Dutv.server.api, cms, update and media)");
	}

	// ---------------------------------------------------------------- dispatch

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex);
		if (path.startsWith("/utvcms-1.0/api/")) {
			json(ex, cms(ex, path.substring("/utvcms-1.0/api/".length()), q));
		} else if (path.equals("/service/api/") || path.equals("/service/api")) {
			Object reply = api(ex, q);
			if (reply == null)
				json(ex, 400, Collections.singletonMap("errors", "unknown method " + q.get("method")));
			else
				json(ex, reply);
		} else if (path.equals("/download/api/version.do")) {
			send(ex, 200, "text/xml; charset=utf-8", version(ex, q).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/media/")) {
			media(ex, path);
		} else {
			send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized Object cms(HttpExchange ex, String call, Map<String, String> q) throws IOException {
		Map<String, Object> body = "POST".equals(ex.getRequestMethod()) ? body(ex) : null;
		switch (call) {
		case "clientStart": {
			String id = UUID.randomUUID().toString().replace("-", "");
			clients.put(id, Json.write(body));
			return ok(id);
		}
		case "user/register": {
			String name = str(body, "loginName"), pwd = str(body, "passWord");
			if (name == null || name.trim().isEmpty())
				return fail("用户名不能为空");
			if (pwd == null || !pwd.matches("[0-9a-fA-F]{32}"))
				return fail("密码格式错误");
			if (usersByName.containsKey(name))
				return fail("用户名已被注册");
			User u = newUser(name, pwd.toLowerCase());
			usersByName.put(name, u);
			return ok(user(u));
		}
		case "user/login": {
			User u = usersByName.get(str(body, "loginName"));
			if (u == null)
				return fail("用户不存在");
			if (!u.passWord.equalsIgnoreCase(String.valueOf(str(body, "passWord"))))
				return fail("密码错误");
			return ok(user(u));
		}
		case "user/snsLogin": {
			String uid = str(body, "snsUid"), token = str(body, "accessToken");
			if (uid == null || uid.isEmpty() || token == null || token.isEmpty())
				return fail("第三方登录信息不完整");
			String key = str(body, "snsType") + ":" + uid;
			User u = snsUsers.get(key);
			if (u == null) {
				u = newUser(str(body, "snsName"), null);
				snsUsers.put(key, u);
			}
			return ok(Collections.singletonMap("userId", u.id));
		}
		case "channel/list": {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> c : channels.values()) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("channelId", str(c, "id"));
				m.put("channelName", str(c, "name"));
				list.add(m);
			}
			return ok(list);
		}
		case "epg": {
			Map<String, Object> c = channels.get(q.get("channelId"));
			if (c == null)
				return fail("频道不存在");
			String base = base(ex);
			List<Object> list = new ArrayList<Object>();
			for (int[] slot : layout(c, LocalDate.now())) {
				Map<String, Object> m = program(base, programAt(c, slot[0]));
				m.put("starttime", clock(slot[1]));
				m.put("duration", String.valueOf(slot[2]));
				list.add(m);
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("channelId", str(c, "id"));
			r.put("playUrl", base + "/media/live/" + str(c, "id") + ".flv");
			r.put("epgList", list);
			return ok(r);
		}
		case "program/related": {
			Map<String, Object> p = programs.get(q.get("programId"));
			if (p == null)
				return fail("节目不存在");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> o : programs.values())
				if (o != p && str(o, "category").equals(str(p, "category")))
					list.add(program(base(ex), o));
			return ok(list);
		}
		case "comment/list": {
			if (!programs.containsKey(q.get("programId")))
				return fail("节目不存在");
			List<Map<String, Object>> list = comments.get(q.get("programId"));
			return ok(list == null ? new ArrayList<Object>() : list);
		}
		case "comment/add": {
			String pid = str(body, "programId"), content = str(body, "content");
			if (!usersById.containsKey(str(body, "userId")))
				return fail("请先登录");
			if (!programs.containsKey(pid))
				return fail("节目不存在");
			if (content == null || content.trim().isEmpty())
				return fail("评论不能为空");
			addComment(pid, str(body, "nickName"), content, System.currentTimeMillis());
			return ok(null);
		}
		default:
			return fail("no such call " + call);
		}
	}

	/** The older service/api calls, chosen by the "method" parameter; null for an unknown one. */
	private Object api(HttpExchange ex, Map<String, String> q) {
		String base = base(ex);
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		if ("programList".equals(q.get("method"))) {
			List<Object> all = new ArrayList<Object>();
			for (Map<String, Object> c : channels.values()) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("programid", str(c, "id"));
				m.put("name", str(c, "name"));
				all.add(m);
			}
			return page(r, all, longOr(q.get("page"), 1), longOr(q.get("pagesize"), 0));
		}
		if ("epgList".equals(q.get("method"))) {
			Map<String, Object> c = channels.get(q.get("programid"));
			if (c == null) {
				r.put("errors", "no such channel " + q.get("programid"));
				return r;
			}
			LocalDate day = q.get("date") == null ? LocalDate.now() : LocalDate.parse(q.get("date"));
			long now = LocalDate.now().equals(day) ? LocalTime.now().toSecondOfDay()
					: day.isBefore(LocalDate.now()) ? DAY : -1;
			List<Object> list = new ArrayList<Object>();
			for (int[] slot : layout(c, day)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("sourceid", str(programAt(c, slot[0]), "id"));
				m.put("programid", str(c, "id"));
				m.put("name", str(programAt(c, slot[0]), "name"));
				// 1 finished, 2 on air, 0 not started
				m.put("status", now >= slot[1] + slot[2] ? "1" : now >= slot[1] ? "2" : "0");
				m.put("duration", String.valueOf(slot[2]));
				m.put("increased", "0");
				m.put("interday", "0");
				m.put("epgindex", String.valueOf(list.size()));
				m.put("play", "1");
				m.put("locked", "0");
				m.put("dimension", "0");
				m.put("playtime", clock(slot[1]));
				list.add(m);
			}
			r.put("success", true);
			r.put("epg", Collections.singletonMap(day.toString(), list));
			return r;
		}
		if ("videoList".equals(q.get("method"))) {
			List<Object> all = new ArrayList<Object>();
			for (Map<String, Object> p : programs.values()) {
				if (q.get("sourceid") != null && !q.get("sourceid").equals(str(p, "id")))
					continue;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("sourceid", str(p, "id"));
				m.put("name", str(p, "name"));
				m.put("url", base + "/media/program/" + str(p, "id") + ".mp4");
				m.put("pic", base + "/media/program/" + str(p, "id") + ".png");
				all.add(m);
			}
			return page(r, all, longOr(q.get("page"), 1), longOr(q.get("pagesize"), 0));
		}
		return null;
	}

	/** The version check: type 1 with the download path when the data's version is newer, else 0. */
	private String version(HttpExchange ex, Map<String, String> q) {
		String newest = str(latest, "version");
		boolean newer = compareVersions(newest, q.get("version") == null ? "0" : q.get("version")) > 0;
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>"
				+ "<version_number>" + newest + "</version_number>"
				+ "<type>" + (newer ? 1 : 0) + "</type>"
				+ "<filesize>" + ((Number) latest.get("apkSize")).longValue() + "</filesize>"
				+ "<path>" + (newer ? base(ex) + "/media/apk/utv-" + newest + ".apk" : "") + "</path>"
				+ "<description>" + str(latest, "description") + "</description>"
				+ "<server_time>" + System.currentTimeMillis() + "</server_time></result>";
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = longOr(i < x.length ? x[i] : null, 0) - longOr(i < y.length ? y[i] : null, 0);
			if (d != 0)
				return d > 0 ? 1 : -1;
		}
		return 0;
	}

	/** Generated bytes for the URLs handed out (a real PNG for pictures); honours "Range: bytes=a-[b]". */
	private void media(HttpExchange ex, String path) throws IOException {
		Matcher m = MEDIA.matcher(path);
		Map<String, Object> p = m.matches() && m.group(1).equals("program") ? programs.get(m.group(2)) : null;
		long size;
		if (p != null && m.group(3).equals("png")) {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			Color color = new Color(str(p, "id").hashCode() | 0x404040);
			for (int y = 0; y < 16; y++)
				for (int x = 0; x < 16; x++)
					img.setRGB(x, y, color.getRGB());
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			send(ex, 200, "image/png", png.toByteArray());
			return;
		} else if (p != null && m.group(3).equals("mp4")) {
			size = duration(p) * bytesPerSecond;
		} else if (p != null && m.group(3).equals("mp3")) {
			size = duration(p) * bytesPerSecond / 8;
		} else if (m.matches() && m.group(1).equals("live") && m.group(3).equals("flv") && channels.containsKey(m.group(2))) {
			size = 60 * bytesPerSecond;
		} else if (m.matches() && m.group(1).equals("apk") && m.group(2).equals("utv-" + str(latest, "version"))) {
			size = ((Number) latest.get("apkSize")).longValue();
		} else {
			send(ex, 404, "text/plain", ("no such media " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		long from = 0, to = size - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher r = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		if (r != null && r.matches()) {
			from = Long.parseLong(r.group(1));
			if (!r.group(2).isEmpty())
				to = Math.min(to, Long.parseLong(r.group(2)));
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(r != null && r.matches() ? 206 : 200, head ? -1 : to - from + 1);
		if (head)
			return;
		long seed = path.hashCode();
		byte[] buf = new byte[8192];
		try (OutputStream out = ex.getResponseBody()) {
			for (long i = from; i <= to;) {
				int n = (int) Math.min(buf.length, to - i + 1);
				for (int k = 0; k < n; k++)
					buf[k] = (byte) (((seed + i + k) * 0x9E3779B97F4A7C15L) >>> 56);
				out.write(buf, 0, n);
				i += n;
			}
		}
	}

	// ---------------------------------------------------------------- data

	/**
	 * A channel's day: its programs back to back from 00:00:00 to 24:00:00, the list repeated and
	 * entered at a point that moves with the date, so exactly one slot holds any time of the day.
	 * Each slot is {index into the channel's programs, start second of the day, duration s}.
	 */
	private List<int[]> layout(Map<String, Object> channel, LocalDate day) {
		int n = ((List<?>) channel.get("programs")).size();
		List<int[]> slots = new ArrayList<int[]>();
		int k = (int) (day.toEpochDay() % n);
		for (int t = 0; t < DAY; k = (k + 1) % n) {
			int d = (int) Math.min(Math.max(60, duration(programAt(channel, k))), DAY - t);
			slots.add(new int[] { k, t, d });
			t += d;
		}
		return slots;
	}

	private Map<String, Object> programAt(Map<String, Object> channel, int index) {
		return programs.get(String.valueOf(((List<?>) channel.get("programs")).get(index)));
	}

	/** A program as the CMS hands it out, with media URLs on this server. */
	private Map<String, Object> program(String base, Map<String, Object> p) {
		String media = base + "/media/program/" + str(p, "id");
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("programName", str(p, "name"));
		m.put("sourceid", str(p, "id"));
		m.put("programPic", media + ".png");
		m.put("playgqUrl", media + ".mp4");
		m.put("downUrl", media + ".mp4");
		m.put("listenUrl", media + ".mp3");
		return m;
	}

	private void addComment(String programId, String nickName, String content, long time) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("nickName", nickName);
		c.put("content", content);
		c.put("createTime", String.valueOf(time));
		List<Map<String, Object>> list = comments.computeIfAbsent(programId, k -> new ArrayList<Map<String, Object>>());
		list.add(c);
		// oldest first: the app puts each row it receives on top, so the newest ends up first
		list.sort((a, b) -> Long.compare(Long.parseLong(str(a, "createTime")), Long.parseLong(str(b, "createTime"))));
	}

	private User newUser(String name, String passWord) {
		User u = new User();
		u.id = String.valueOf(ids.incrementAndGet());
		u.loginName = name;
		u.passWord = passWord;
		usersById.put(u.id, u);
		return u;
	}

	private static Map<String, Object> user(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", u.id);
		m.put("loginName", u.loginName);
		m.put("passWord", u.passWord);
		return m;
	}

	private static Map<String, Object> page(Map<String, Object> r, List<Object> all, long page, long pagesize) {
		long size = pagesize <= 0 ? Math.max(1, all.size()) : pagesize;
		long first = Math.max(0, page - 1) * size;
		r.put("record", all.subList((int) Math.min(first, all.size()), (int) Math.min(first + size, all.size())));
		r.put("total_page", String.valueOf((all.size() + size - 1) / size));
		r.put("page", String.valueOf(Math.max(1, page)));
		r.put("pagesize", size);
		r.put("success", true);
		r.put("total_record", String.valueOf(all.size()));
		return r;
	}

	/** "HH:mm:ss" of a second of the day. */
	private static String clock(int second) {
		return String.format("%02d:%02d:%02d", second / 3600, second / 60 % 60, second % 60);
	}

	private static long duration(Map<String, Object> p) {
		return ((Number) p.get("duration")).longValue();
	}

	private static Map<String, Object> ok(Object resultObj) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", 1);
		m.put("message", "");
		m.put("resultObj", resultObj);
		return m;
	}

	private static Map<String, Object> fail(String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", 0);
		m.put("message", message);
		m.put("resultObj", null);
		return m;
	}

	private static String str(Object map, String key) {
		Object v = map == null ? null : ((Map<?, ?>) map).get(key);
		return v == null ? null : String.valueOf(v);
	}

	private static long longOr(String s, long def) {
		try {
			return Long.parseLong(s);
		} catch (RuntimeException e) {
			return def;
		}
	}

	// ---------------------------------------------------------------- HTTP

	private static String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		return q;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> body(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("charset=([\\w-]+)").matcher(type == null ? "" : type);
		Charset cs = m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
		Object v = Json.parse(new String(ex.getRequestBody().readAllBytes(), cs));
		if (!(v instanceof Map))
			throw new IllegalArgumentException("body is no JSON object");
		return (Map<String, Object>) v;
	}

	private static void json(HttpExchange ex, Object reply) throws IOException {
		json(ex, 200, reply);
	}

	private static void json(HttpExchange ex, int code, Object reply) throws IOException {
		send(ex, code, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
	}
}
