// Stands in for the NuSDK servers (service directory SDR, Register Event, Live Tuning, Push, the file
// host): a loopback HTTP server on 127.0.0.1 that decrypts each request as WebConnection sends it
// (AES/CBC/PKCS5 with the game key or the init key, the CRC32 sig of a GET checked) and answers it from
// the request and what the test gave it.
package com.zenlelor.nusdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NuServer {
	public static final String INIT_KEY = "0123456789ABCDEF";

	/** A request as the server read it: outer the pairs as sent, params the decrypted ones, key the key that opened them. */
	public static class Req {
		public String method, path, cookie, key;
		public boolean sigOk = true;
		public Map<String, String> outer;
		public final Map<String, String> params = new HashMap<>();
	}

	public final String base;
	public int gameId = 42;
	public String gameKey = "GAMEKEY000000000";
	public String admobId = "admob-unit";
	/** Files served under /files/NAME. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	public final List<Req> requests = new CopyOnWriteArrayList<>();
	/**
	 * The live-tuning update the test gives: {"appver","file":[CMD..],"pack":[{"name","version","file":[CMD..]}]}.
	 * A COPY command's "source" names a file of {@link #files}: the reply gives its url, size and CRC32
	 * (a crc the command already has is kept).
	 */
	public String update;
	/** While set, the server drops every request unanswered, as an unreachable server does. */
	public volatile boolean away;
	private final HttpServer http;

	public NuServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/", this::handle);
		http.start();
	}

	private static NuServer shared;

	/** The SDR address of one server kept running for the tests that start the game activity. */
	public static synchronized String sdr() {
		try {
			if (shared == null) {
				shared = new NuServer();
			}
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		return shared.base + "/sdr";
	}

	public void stop() {
		http.stop(0);
	}

	public static long crc(byte[] b) {
		CRC32 c = new CRC32();
		c.update(b);
		return c.getValue();
	}

	/** The session id given to a device: derived from its udid. */
	public static String sessionFor(String udid) {
		return "S" + Long.toHexString(crc(String.valueOf(udid).getBytes()));
	}

	/** Waits up to 10 s for a request to path whose param key has value. */
	public Req await(String path, String key, String value) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Req r : requests) {
				if (r.path.equals(path) && (key == null || value.equals(r.params.get(key)))) {
					return r;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no request " + path + " " + key + "=" + value + " in " + requests.size());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (away) {
			ex.close();
			return;
		}
		byte[] out;
		if (path.startsWith("/files/")) {
			out = files.get(path.substring(7));
		} else {
			Req r = read(ex);
			requests.add(r);
			out = answer(r, ex).getBytes(StandardCharsets.UTF_8);
		}
		if (out == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	private String answer(Req r, HttpExchange ex) {
		switch (r.path) {
		case "/sdr":
			return "{\"game_id\":" + gameId + ",\"admobid\":\"" + admobId + "\",\"liveGame\":0,\"services\":["
					+ service("Register Event", "/event") + "," + service("Alert Window", "/naw") + ","
					+ service("Ad-Bar", "/nab") + "," + service("Live Tuning", "/nlt") + "," + service("Push", "/push") + "]}";
		case "/event":
			if ("UNITE.INIT".equals(r.params.get("type"))) {
				ex.getResponseHeaders().add("Set-Cookie", "UNITE_SESSID_" + r.params.get("values[game_id]") + "="
						+ sessionFor(r.params.get("values[udid]")) + "; path=/");
			}
			return "";
		case "/nlt":
			try {
				JSONObject u = new JSONObject(update);
				fill(u.getJSONArray("file"));
				JSONArray packs = u.getJSONArray("pack");
				for (int i = 0; i < packs.length(); i++) {
					fill(packs.getJSONObject(i).getJSONArray("file"));
				}
				return new JSONObject().put("update", u).toString();
			} catch (Exception e) {
				return "";
			}
		default:
			return "";
		}
	}

	private void fill(JSONArray cmds) throws Exception {
		for (int i = 0; i < cmds.length(); i++) {
			JSONObject c = cmds.getJSONObject(i);
			byte[] f = files.get(c.optString("source"));
			if (f != null) {
				c.put("size", f.length).put("source", base + "/files/" + c.getString("source"));
				if (!c.has("crc")) {
					c.put("crc", Long.toString(crc(f)));
				}
			}
		}
	}

	private String service(String type, String path) {
		return "{\"service_type\":\"" + type + "\",\"url\":\"" + base + path + "\"}";
	}

	private Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getPath();
		r.cookie = ex.getRequestHeaders().getFirst("Cookie");
		String form = "GET".equals(r.method) ? ex.getRequestURI().getRawQuery() : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		Map<String, String> outer = r.outer = pairs(form, true);
		String v = outer.get("v");
		if (v == null) {
			r.params.putAll(outer);
			return r;
		}
		byte[] iv = new byte[16];
		System.arraycopy(hex(outer.get("i")), 0, iv, 0, 16);
		for (String key : new String[] { gameKey, INIT_KEY }) {
			try {
				Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv));
				String plain = new String(c.doFinal(hex(v)), StandardCharsets.UTF_8);
				if ("GET".equals(r.method)) {
					int s = plain.lastIndexOf("&sig=");
					if (s < 0) {
						continue;
					}
					r.sigOk = Long.toString(crc(plain.substring(0, s).getBytes())).equals(plain.substring(s + 5));
				} else if (!plain.startsWith("&")) {
					continue;
				}
				r.key = key;
				r.params.putAll(pairs(plain, false));
				return r;
			} catch (Exception e) {
				// not this key
			}
		}
		return r;
	}

	private static Map<String, String> pairs(String s, boolean decode) throws IOException {
		Map<String, String> m = new HashMap<>();
		if (s != null) {
			for (String p : s.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0) {
					String k = p.substring(0, eq), val = p.substring(eq + 1);
					m.put(decode ? URLDecoder.decode(k, "UTF-8") : k, decode ? URLDecoder.decode(val, "UTF-8") : val);
				}
			}
		}
		return m;
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		in.transferTo(o);
		return o.toByteArray();
	}
}
