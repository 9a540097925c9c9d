/*
 * Stub server: stands in for the app's own HTTP server (constant/Urls.java, phyy/service/...), for the
 * Baidu place search the map screens call (place/v2/search, eventsearch, detail) and for the WeChat
 * code-to-openid call (sns/oauth2/access_token), so that no run leaves this machine. It answers from an
 * in-memory state loaded from stubs/server/seed.json (Data) and changed by the requests (Api).
 * Point the app at it with -Dghospital.host=, -Dghospital.baidu= and -Dghospital.weixin=http://127.0.0.1:PORT/
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubserver.Data.JsonObject;
import stubserver.Data.Place;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StubServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Placeholder picture colours (RGB) by kind, so that the kinds tell apart. */
	private static final Map<String, Integer> COLOURS = new HashMap<>();

	static {
		String[] kinds = {"hospital", "department", "doctor", "physicalcenter", "medical", "news", "level", "service", "shop", "code"};
		int[] rgb = {0x2E7D32, 0x1565C0, 0x00838F, 0x6A1B9A, 0xEF6C00, 0xC62828, 0xF9A825, 0xAD1457, 0x4E342E, 0x37474F};
		for (int i = 0; i < kinds.length; i++) {
			COLOURS.put(kinds[i], rgb[i]);
		}
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private Data data;

	private StubServer(HttpServer http, ExecutorService pool) {
		this.http = http;
		this.pool = pool;
		this.data = Data.load();
	}

	/** Starts the server on 127.0.0.1 at the port (0: a free one). */
	public static StubServer start(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			});
			StubServer s = new StubServer(http, pool);
			http.createContext("/", s::handle);
			http.setExecutor(pool);
			http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Reloads the seed state. */
	public synchronized void reset() {
		data = Data.load();
	}

	/** The last message sendMobileMsg sent to the mobile (the text holding the code), or null. */
	public synchronized String lastSms(String mobile) {
		String last = null;
		for (String[] s : data.sms) {
			last = s[0].equals(mobile) ? s[1] : last;
		}
		return last;
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = start(port);
		System.out.println("http://127.0.0.1:" + s.port() + "/");
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/";
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, files);
			} else {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			if (path.startsWith("/img/") && path.endsWith(".png")) {
				Integer rgb = COLOURS.get(path.substring(5, path.length() - 4));
				send(ex, rgb == null ? 404 : 200, "image/png", rgb == null ? new byte[0] : png(160, 120, rgb));
				return;
			}
			Object answer;
			synchronized (this) {
				if (path.startsWith("/head/")) {
					byte[] img = data.heads.get(path.substring(6));
					send(ex, img == null ? 404 : 200, img != null && img.length > 1 && img[0] == (byte) 0xFF ? "image/jpeg" : "image/png",
							img == null ? new byte[0] : img);
					return;
				}
				answer = answer(path, p, files, base);
			}
			if (answer == null) {
				send(ex, 404, "application/json;charset=UTF-8", json(new JsonObject().with("status", "404").with("msg", "没有这个接口：" + path)));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", json(answer));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8", json(new JsonObject().with("status", "500").with("msg", String.valueOf(e))));
		}
	}

	private Object answer(String path, Map<String, String> p, Map<String, byte[]> files, String base) {
		if (path.startsWith("/phyy/service/")) {
			try {
				Object d = new Api(data, base, p, files).call(path.substring(14));
				return d == null ? null : new JsonObject().with("status", "0").with("msg", "成功").with("data", d);
			} catch (Api.Fail f) {
				return new JsonObject().with("status", "1").with("msg", f.getMessage()).with("data", new JsonObject());
			}
		}
		switch (path) {
		case "/place/v2/search": return places(p, false, base);
		case "/place/v2/eventsearch": return places(p, true, base);
		case "/place/v2/detail": return placeDetail(p);
		case "/sns/oauth2/access_token": return openid(p);
		default: return null;
		}
	}

	private static byte[] json(Object o) {
		return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Splits a multipart/form-data body: text parts into p, file parts (with a filename) into files. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, mark, 0);
		while (at >= 0) {
			int start = at + mark.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, mark, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int end = next - 2 >= headEnd + 4 ? next - 2 : next;
				byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
				String name = attr(head, "name");
				if (name != null) {
					if (attr(head, "filename") != null) {
						files.put(name, value);
					} else {
						p.put(name, new String(value, StandardCharsets.UTF_8));
					}
				}
			}
			at = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A solid w x h PNG of one colour. */
	static byte[] png(int w, int h, int rgb) {
		byte[] raw = new byte[h * (1 + 3 * w)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater z = new Deflater();
		z.setInput(raw);
		z.finish();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!z.finished()) {
			zip.write(buf, 0, z.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", zip.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---- Baidu place search ----

	/**
	 * place/v2/search and eventsearch over the seeded places: those whose category or name matches the
	 * query, within radius metres of location ("lat,lng"; else in the region's city), nearest first,
	 * page_num (from 0) by page_size (10).
	 */
	private JsonObject places(Map<String, String> p, boolean events, String base) {
		// The ak key is never read here, so a request without one still gets results; Baidu's
		// place search needs a valid ak and answers with an error status instead.
		String q = p.getOrDefault("query", "");
		String[] loc = p.getOrDefault("location", "").split(",");
		boolean at = loc.length == 2;
		double lat = at ? Double.parseDouble(loc[0].trim()) : 0, lng = at ? Double.parseDouble(loc[1].trim()) : 0;
		double radius = p.containsKey("radius") ? Double.parseDouble(p.get("radius")) : 1000;
		List<Object[]> hits = new ArrayList<>();
		for (Place x : data.places) {
			double m = Data.km(lat, lng, x.lat, x.lng) * 1000;
			boolean near = at ? m <= radius : region(x, p.get("region"));
			if (near && (q.contains(x.cat) || x.cat.contains(q) || x.name.contains(q))) {
				hits.add(new Object[] {x, m});
			}
		}
		hits.sort(Comparator.comparingDouble(o -> (Double) o[1]));
		int size = p.containsKey("page_size") ? Integer.parseInt(p.get("page_size")) : 10;
		int from = Math.min(hits.size(), Integer.parseInt(p.getOrDefault("page_num", "0")) * size);
		List<JsonObject> results = new ArrayList<>();
		for (Object[] o : hits.subList(from, Math.min(hits.size(), from + size))) {
			Place x = (Place) o[0];
			JsonObject r = place(x);
			int m = (int) Math.round((Double) o[1]);
			if (events) {
				List<JsonObject> ev = new ArrayList<>();
				if (x.event != null) {
					ev.add(new JsonObject().with("cn_name", "团购").with("groupon_title", x.event.get(0)).with("groupon_price", x.event.get(1))
							.with("groupon_rebate", x.event.get(2)).with("groupon_image", base + "img/shop.png"));
				}
				r.with("distance", m).with("events", ev);
			} else {
				r.with("detail", 1).with("detail_info", new JsonObject().with("distance", m).with("tag", x.tag));
			}
			results.add(r);
		}
		return new JsonObject().with("status", 0).with("message", "ok").with("total", hits.size()).with("results", results);
	}

	private boolean region(Place x, String region) {
		for (Data.City c : data.cities) {
			if (region != null && region.contains(c.name)) {
				for (Data.Hospital h : data.hospitals) {
					if (h.city.equals(c.id) && Data.km(h.lat, h.lng, x.lat, x.lng) < 30) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static JsonObject place(Place x) {
		return new JsonObject().with("name", x.name).with("location", new JsonObject().with("lat", x.lat).with("lng", x.lng)).with("address", x.address)
				.with("telephone", x.tel).with("uid", x.uid);
	}

	private JsonObject placeDetail(Map<String, String> p) {
		for (Place x : data.places) {
			if (x.uid.equals(p.get("uid"))) {
				return new JsonObject().with("status", 0).with("message", "ok").with("result", place(x).with("detail", 1)
						.with("detail_info", new JsonObject().with("tag", x.tag).with("type", x.cat)));
			}
		}
		return new JsonObject().with("status", 2).with("message", "Parameter Invalid");
	}

	// ---- WeChat ----

	/** sns/oauth2/access_token: a code gives the openid of the app and code (the same code, the same openid). */
	private static JsonObject openid(Map<String, String> p) {
		String code = p.get("code");
		// Any non-empty code with grant_type authorization_code succeeds, and appid and secret are
		// not checked, so the same code always yields the same openid; WeChat instead rejects a
		// wrong appid or secret and a code that is unknown or already used.
		if (code == null || code.isEmpty() || !"authorization_code".equals(p.get("grant_type"))) {
			return new JsonObject().with("errcode", 40029).with("errmsg", "invalid code");
		}
		String id = md5(p.get("appid") + ":" + code);
		return new JsonObject().with("access_token", md5("token:" + id)).with("expires_in", 7200).with("refresh_token", md5("refresh:" + id))
				.with("openid", "o" + id.substring(0, 27)).with("scope", "snsapi_userinfo");
	}

	private static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
