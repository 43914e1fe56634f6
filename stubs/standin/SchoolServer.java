// Stand-in for the kindergarten's school server (api.school.example, the upload host and
// files.school.example, all mapped to 127.0.0.1 by stubs/hosts). HTTP on 127.0.0.1:80 with the
// JDK's com.sun.net.httpserver; state lives in memory, seeded from stubs/seed.json. Login checks
// the phone number and password and sets a session cookie; every later call finds the teacher by
// that cookie and answers state 10 without one; writes change what later reads return.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SchoolServer {
	static JsonObject state;
	static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	static final Set<String> tokens = ConcurrentHashMap.newKeySet();
	static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	static File root;

	/** Starts the server once; a second start finds the port taken and reuses the running one. */
	public static synchronized void start(File stubsDir) throws IOException {
		if (state != null) {
			return;
		}
		root = stubsDir;
		state = JsonParser.parseString(new String(Files.readAllBytes(new File(stubsDir, "seed.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		// The seeded timetable is this month's.
		JsonObject timetables = new JsonObject();
		timetables.add(java.time.LocalDate.now().withDayOfMonth(1).toString(), state.remove("timetable"));
		state.add("timetables", timetables);
		// Seeded records give their age ("ago", in seconds) instead of a fixed time. The cards are
		// today's: their ages shrink, in order, into the time since midnight when they don't fit.
		long now = System.currentTimeMillis() / 1000;
		java.time.LocalDate today = java.time.LocalDate.now();
		long since = now - today.atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
		long oldest = 0;
		for (JsonElement c : state.getAsJsonArray("cards")) {
			oldest = Math.max(oldest, c.getAsJsonObject().get("ago").getAsLong());
		}
		for (String records : new String[] { "cards", "notices", "checks", "leaves" }) {
			for (JsonElement r : state.getAsJsonArray(records)) {
				JsonObject record = r.getAsJsonObject();
				long ago = record.remove("ago").getAsLong();
				if (records.equals("cards") && oldest >= since) {
					ago = ago * since / (oldest + 1);
				}
				record.addProperty(records.equals("leaves") ? "createtime" : "timestamp", String.valueOf(now - ago));
			}
		}
		// The menus are dated by their day from this week's Monday (the week as the app counts it,
		// from Sunday).
		java.time.LocalDate monday = today.with(java.time.temporal.TemporalAdjusters.previousOrSame(java.time.DayOfWeek.SUNDAY)).plusDays(1);
		for (JsonElement d : state.getAsJsonArray("diets")) {
			JsonObject day = d.getAsJsonObject();
			day.addProperty("date", monday.plusDays(day.remove("day").getAsLong()).toString());
		}
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			server.createContext("/", SchoolServer::handle);
			server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			server.start();
		} catch (BindException e) {
			System.out.println("school server: port 80 taken, reusing the running server");
		}
	}

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "stubs"));
	}

	/** The account with this uid, for the chat server's login. */
	static JsonObject user(String uid) {
		for (JsonElement u : state.getAsJsonArray("users")) {
			if (u.getAsJsonObject().get("uid").getAsString().equals(uid)) {
				return u.getAsJsonObject();
			}
		}
		return null;
	}

	static JsonObject userByPhone(String phone) {
		for (JsonElement u : state.getAsJsonArray("users")) {
			if (u.getAsJsonObject().get("phonenumber").getAsString().equals(phone)) {
				return u.getAsJsonObject();
			}
		}
		return null;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (host.startsWith("upload.")) {
				upload(ex, body);
			} else if (host.startsWith("files.")) {
				String name = path.substring(1).replaceAll("-(small|big)$", "");
				byte[] data = files.get(name);
				if (data == null) {
					File f = new File(root, name);
					data = f.isFile() && name.endsWith(".png") ? Files.readAllBytes(f.toPath()) : null;
				}
				send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "image/png");
			} else if (host.equals("app.kindergarten.example") || host.equals("api.example")) {
				// The menu and discovery pages, from the seed by path and query: a title, a text and links.
				String query = ex.getRequestURI().getRawQuery();
				JsonObject seeded = state.getAsJsonObject("pages").getAsJsonObject(query == null ? path : path + "?" + query);
				if (seeded == null) {
					send(ex, 404, new byte[0], "text/html");
					return;
				}
				StringBuilder page = new StringBuilder("<html><head><title>" + seeded.get("title").getAsString()
						+ "</title></head><body><h1>" + seeded.get("title").getAsString() + "</h1><p>"
						+ seeded.get("text").getAsString() + "</p>");
				for (JsonElement l : seeded.getAsJsonArray("links")) {
					page.append("<a href=\"").append(l.getAsJsonObject().get("href").getAsString()).append("\">")
							.append(l.getAsJsonObject().get("text").getAsString()).append("</a>");
				}
				send(ex, 200, page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8), "text/html");
			} else if (path.equals("/api1/gettoken")) {
				String token = UUID.randomUUID().toString();
				tokens.add(token);
				send(ex, 200, token.getBytes(StandardCharsets.UTF_8), "text/plain");
			} else {
				Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
				String uid = session(ex);
				JsonElement reply = Api.call(path, form, uid, ex);
				send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, new byte[0], "text/plain");
		}
	}

	static String session(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String c : cookies.split(";\\s*")) {
				if (c.startsWith("sid=")) {
					return sessions.get(c.substring(4));
				}
			}
		}
		return null;
	}

	static void newSession(HttpExchange ex, String uid) {
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, uid);
		ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
	}

	/** The upload endpoint: checks the token, stores the file and answers its name. */
	private static void upload(HttpExchange ex, byte[] body) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (head < 0 || nameAt < 0 || nameAt > head) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(head + 4, part.length() - 2);
			parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
		}
		byte[] token = parts.get("token");
		if (token == null || !tokens.contains(new String(token, StandardCharsets.UTF_8)) || !parts.containsKey("file")) {
			send(ex, 401, "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8), "application/json");
			return;
		}
		String name = "up_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
		files.put(name, parts.get("file"));
		JsonObject reply = new JsonObject();
		reply.addProperty("key", name);
		reply.addProperty("des_name", name);
		send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
	}

	static Map<String, String> form(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
