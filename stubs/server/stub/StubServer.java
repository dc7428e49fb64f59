// Stand-in for the app's web service (WebService.asmx), which can't be had here: see README.md,
// stubs/. It answers each method the app calls as .asmx does, <string>…</string>, keeps what
// clients send (installs, diaries, uploaded chunks) in memory and answers from that and from
// data.txt; other paths are the uploads, then the files under www/.
// Run: java stubs/server/stub/StubServer.java [port]
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
	public static final int PORT = 18094;
	/** ID number → name. */
	public static Map<String, String> users = new HashMap<>();
	/** id, title, content, ID number ("" for everyone), time; oldest first. */
	public static List<String[]> pushes = new ArrayList<>();
	/** id, title, text, time; oldest first. */
	public static List<String[]> notices = new ArrayList<>();
	/** VerCode, VerName, Levels, Contents, Path, AddTime; the last one is current. */
	public static List<String[]> versions = new ArrayList<>();
	/** city → today's weather. */
	public static Map<String, String> weather = new HashMap<>();
	/** Id, Numbers, Weather, Mood, Images, Date, Text, LastUpdateTime, LastUpdateImei, AddTime. */
	public static List<String[]> diaries = new ArrayList<>();
	public static List<String> installs = new ArrayList<>();
	public static Map<String, ByteArrayOutputStream> uploads = new HashMap<>();
	/** The last form each method was called with. */
	public static Map<String, Map<String, String>> calls = new HashMap<>();

	private static File www;
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, new File("stubs/server"));
		System.out.println("stub server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Loads dir/data.txt and serves on 127.0.0.1:port. */
	public static synchronized void start(int port, File dir) throws IOException {
		www = new File(dir, "www");
		load(new File(dir, "data.txt"));
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", StubServer::handle);
			server.start();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Forgets what clients sent and reads data.txt again: tab-separated rows by kind. */
	public static void load(File data) throws IOException {
		for (Object o : new Object[] { users, pushes, notices, versions, weather, diaries, installs, uploads, calls }) {
			if (o instanceof Map) ((Map<?, ?>) o).clear(); else ((List<?>) o).clear();
		}
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t", -1);
			String[] rest = java.util.Arrays.copyOfRange(f, 1, f.length);
			switch (f[0]) {
			case "user": users.put(f[1], f[2]); break;
			case "push": pushes.add(rest); break;
			case "notice": notices.add(rest); break;
			case "version": versions.add(rest); break;
			case "weather": weather.put(f[1], f[2]); break;
			default: break;
			}
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
		// Query and body fields are merged into one map, and the body wins when a field appears in
		// both. An .asmx method instead reads only the query under HTTP GET and only the form body
		// under POST.
		form.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		try {
			if (path.startsWith("WebService.asmx/")) {
				String method = path.substring("WebService.asmx/".length());
				calls.put(method, form);
				String result = call(method, form);
				if (result == null) {
					send(ex, 500, "text/plain", "no such method".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
							+ "<string xmlns=\"http://tempuri.org/\">" + xml(result) + "</string>")
							.getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.equals("weather.xml")) {
				String w = weather.get(form.get("city"));
				send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Profiles>"
						+ (w == null ? "" : "<Weather><city>" + xml(form.get("city")) + "</city><status1>"
								+ xml(w) + "</status1></Weather>") + "</Profiles>").getBytes(StandardCharsets.UTF_8));
			} else if (uploads.containsKey(path)) {
				send(ex, 200, "application/octet-stream", uploads.get(path).toByteArray());
			} else if (new File(www, path).isFile()) {
				// A .aspx file is sent exactly as it lies on disk, whereas ASP.NET would run the
				// page and send what it renders.
				send(ex, 200, path.endsWith(".aspx") ? "text/html; charset=utf-8" : "application/octet-stream",
						Files.readAllBytes(new File(www, path).toPath()));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * A field the client leaves out reads as null or a fixed default here. An .asmx method would
	 * instead stop with a missing-parameter error and HTTP 500 before it runs.
	 */
	private static String call(String method, Map<String, String> p) {
		switch (method) {
		case "LogInstall":
			installs.add(p.get("devType") + "," + p.get("imei"));
			return String.valueOf(installs.size());
		case "GetAfficheOfSystem": {
			StringBuilder sb = new StringBuilder();
			long seen = Long.parseLong(p.getOrDefault("withoutAfficheId", "0"));
			for (int i = notices.size() - 1; i >= 0; i--) {
				String[] n = notices.get(i);
				if (Long.parseLong(n[0]) > seen) {
					sb.append(sb.length() == 0 ? "" : ",").append(json("ID", n[0], "T", n[1], "C", n[2], "I", n[3]));
				}
			}
			return "{\"PSC_Affiche\":[" + sb + "]}";
		}
		case "getVersions": {
			if (versions.isEmpty()) return "null";
			String[] v = versions.get(versions.size() - 1);
			String path = p.containsKey("appid") ? "http://127.0.0.1:" + server.getAddress().getPort() + "/" + v[4] : v[4];
			return json("VerCode", v[0], "VerName", v[1], "Levels", v[2], "Contents", v[3], "Path", path, "AddTime", v[5]);
		}
		case "Login":
			return users.getOrDefault(p.get("idNumber"), "null");
		case "uploadResume": {
			String name = "upload/" + p.get("filename");
			if ("0".equals(p.get("tag")) || !uploads.containsKey(name)) uploads.put(name, new ByteArrayOutputStream());
			uploads.get(name).writeBytes(Base64.getDecoder().decode(p.get("image")));
			return name;
		}
		case "AddDiary":
			if (!users.containsKey(p.get("numbers"))) return "0";
			diaries.add(new String[] { String.valueOf(diaries.size() + 1), p.get("numbers"), p.get("weather"), p.get("mood"),
					p.getOrDefault("images", ""), p.get("date"), p.get("text"), p.get("lastupdatetime"),
					p.getOrDefault("lastupdateimei", ""), p.get("date") });
			return String.valueOf(diaries.size());
		case "UpdateDiary":
			for (String[] d : diaries) {
				if (d[0].equals(p.get("id"))) {
					d[2] = p.get("weather"); d[3] = p.get("mood"); d[4] = p.getOrDefault("images", "");
					d[6] = p.get("text"); d[7] = p.get("lastupdatetime");
					return "1";
				}
			}
			return "0";
		case "GetDiary": {
			List<String> rows = new ArrayList<>();
			for (String[] d : diaries) {
				if (d[1].equals(p.get("numbers"))) {
					rows.add(json("Id", d[0], "Numbers", d[1], "Weather", d[2], "Mood", d[3], "Images", d[4], "Date", d[5],
							"Text", d[6], "LastUpdateTime", d[7], "LastUpdateImei", d[8], "AddTime", d[9]));
				}
			}
			return rows.size() + "," + page("Diary", rows, p);
		}
		case "GetPushMessage": {
			if (p.getOrDefault("numid", "").isEmpty()) return "IdIsNull";
			List<String> rows = pushRows(p.get("numid"), Long.parseLong(p.getOrDefault("maxId", "0")));
			return rows.isEmpty() ? "3,{ total: 0, rows: [] }" : "3," + rows.size() + ",{\"PushMessage\":[" + String.join(",", rows) + "]}";
		}
		case "GetPushMessageForPage": {
			List<String> rows = pushRows(p.getOrDefault("numid", ""), 0);
			java.util.Collections.reverse(rows);
			return rows.size() + "," + page("PushMessage", rows, p);
		}
		default:
			return null;
		}
	}

	private static List<String> pushRows(String numid, long after) {
		List<String> rows = new ArrayList<>();
		for (String[] m : pushes) {
			if (Long.parseLong(m[0]) > after && (m[3].isEmpty() || m[3].equals(numid))) {
				rows.add(json("I", m[0], "T", m[1], "C", m[2], "N", m[3], "A", m[4]));
			}
		}
		return rows;
	}

	private static String page(String name, List<String> rows, Map<String, String> p) {
		int size = Integer.parseInt(p.getOrDefault("pagesize", "20"));
		int from = Math.min(rows.size(), (Integer.parseInt(p.getOrDefault("pageindex", "1")) - 1) * size);
		return "{\"" + name + "\":[" + String.join(",", rows.subList(from, Math.min(rows.size(), from + size))) + "]}";
	}

	private static String json(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			String v = kv[i + 1] == null ? "" : kv[i + 1];
			sb.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":\"")
					.append(v.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")).append('"');
		}
		return sb.append('}').toString();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> parse(String s) {
		Map<String, String> map = new HashMap<>();
		if (s == null || s.isEmpty()) return map;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
