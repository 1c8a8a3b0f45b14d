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
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

import android.app.Activity;
import android.os.Looper;

import com.zenlelor.nusdk.core.Config;
import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.nusdk.core.NuListener;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NuServer {
	/** Points NuCore at this server's directory (sdrPath) and starts it for the activity, as the game does. A game
	 *  activity started by another test leaves NuCore initialised, so it is reset first. */
	public void startCore(Activity activity, String sdrPath, int icon, NuListener listener) {
		NuCore.Servers.setSdrUrl(base + sdrPath);
		NuCore.SetNuCoreRetryDelay(-1);
		NuCore.onDestroy(null);
		NuCore.init(new NuCore.ConfigInfo(Activity.class, icon, "1.0", gameKey, Config.eMarket.Google), activity, listener);
	}

	/** Runs the main looper until done holds (10 s at most). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("still waiting");
		}
	}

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
		// push
		case "/push":
			return push(r);
		// end push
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

	// ---- Screens (alert window, interstitial lists, ad bar, Tapjoy ids, web shop): added by screens(). ----

	/** Alert Window replies by request: "awid=N" (alerts) or "type=N" (interstitial lists); none gives an empty body. */
	public final Map<String, String> naw = new ConcurrentHashMap<>();
	/** The ad-bar list [{"adid","html","timeout"}]. */
	public String adBar = "[]";
	public String tapjoyId = "tj-app", tapjoyKey = "tj-key";
	/** Web shop: signing salt, wallet id, the offer that takes tokens off, and the wallet's tokens. */
	public String shopSalt = "shop-salt", decOffer = "DEC";
	public int walletId = 7, tokens;
	/** Receipts the shop sold: receipt to "NCN:item", "UTOK:item:tokens" or "UCON:item". */
	public final Map<String, String> receipts = new ConcurrentHashMap<>();
	private final java.util.Set<String> used = ConcurrentHashMap.newKeySet();

	/** Adds the screens' services: SDR at /sdrs (the /sdr reply plus the screens' services), /naw, /nab, /shop/. */
	public NuServer screens() {
		http.createContext("/sdrs", ex -> screensReply(ex, r -> {
			String sdr = answer(r, ex);
			return sdr.substring(0, sdr.length() - 2) + "," + service("WebShop", "/shop/page") + "," + service("ShopManifest", "/shop/manifest")
					+ "," + service("ProcOffer", "/shop/offer") + "," + service("RequestWallet", "/shop/wallet")
					+ ",{\"service_type\":\"TapJoyID\",\"url\":\"" + tapjoyId + "\"},{\"service_type\":\"TapJoyKey\",\"url\":\"" + tapjoyKey + "\"}]}";
		}));
		http.createContext("/naw", ex -> screensReply(ex, r -> {
			String key = r.params.containsKey("awid") ? "awid=" + r.params.get("awid") : "type=" + r.params.get("type");
			return naw.getOrDefault(key, "");
		}));
		http.createContext("/nab", ex -> screensReply(ex, r -> adBar));
		http.createContext("/shop/", ex -> screensReply(ex, r -> shop(r, ex.getRequestURI().getRawQuery())));
		return this;
	}

	private void screensReply(HttpExchange ex, java.util.function.Function<Req, String> answer) throws IOException {
		Req r = read(ex);
		if (r.path.equals("/sdrs")) {
			r.path = "/sdr";
		}
		requests.add(r);
		byte[] out = answer.apply(r).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** The MD5 signature WebShop puts on a request: every value of the query, in order, then the salt. */
	public static String shopSig(String query, String salt) throws Exception {
		StringBuilder b = new StringBuilder();
		for (String p : query.split("&")) {
			b.append(p.substring(p.indexOf('=') + 1));
		}
		byte[] d = java.security.MessageDigest.getInstance("MD5").digest((b + salt).getBytes());
		return String.format("%032x", new java.math.BigInteger(1, d));
	}

	private String shop(Req r, String q) {
		try {
			int s = q == null ? -1 : q.lastIndexOf("&sig=");
			r.sigOk = s > 0 && shopSig(q.substring(0, s), shopSalt).equals(q.substring(s + 5));
			JSONObject o = new JSONObject().put("result", r.sigOk).put("duplicate", false);
			String receipt = r.params.get("receipt");
			switch (r.path) {
			case "/shop/manifest":
				JSONObject st = new JSONObject();
				for (Map.Entry<String, String> e : receipts.entrySet()) {
					String[] k = e.getValue().split(":");
					if (k[0].equals("NCN") || !used.contains(e.getKey())) {
						JSONObject kind = st.optJSONObject(k[0]);
						if (kind == null) {
							st.put(k[0], kind = new JSONObject().put("url", base + "/shop/offer").put("items", new JSONArray()));
						}
						kind.getJSONArray("items").put(new JSONObject().put("item_id", Integer.parseInt(k[1])).put("receipt", e.getKey()));
					}
				}
				return "[" + o.put("status_message", st) + "]";
			case "/shop/offer":
				if (!r.sigOk) {
				} else if (r.params.containsKey("offer_id")) {
					int n = Integer.parseInt(r.params.get("amount"));
					boolean dec = decOffer.equals(r.params.get("offer_id"));
					o.put("result", dec ? n <= tokens : used.add("init:" + receipt));
					if (o.getBoolean("result")) {
						tokens += dec ? -n : n;
					}
				} else {
					String[] k = receipts.getOrDefault(receipt, "none").split(":");
					o.put("result", k.length > 1).put("duplicate", !used.add(receipt));
					if (k.length > 2 && !o.getBoolean("duplicate")) {
						tokens += Integer.parseInt(k[2]);
					}
				}
				// fall through: the reply carries the balance
			case "/shop/wallet":
				return "[" + o.put("balance", new JSONObject().put(String.valueOf(walletId), tokens)) + "]";
			default:
				return "<html><body><button onclick=\"Android.purchaseCarrier()\">Buy</button></body></html>";
			}
		} catch (Exception e) {
			return "";
		}
	}
	// ---- push: the Push service keeps each device token's opt-in ----
	/** Opt-in per DevToken, as its last enable/disable request left it. */
	public final Map<String, Boolean> pushOptIn = new ConcurrentHashMap<>();

	private String push(Req r) {
		String action = r.params.get("action"), token = r.params.get("DevToken");
		if (r.key == null || !r.sigOk || token == null || !String.valueOf(action).matches("enable|disable")) {
			return "ERROR";
		}
		pushOptIn.put(token, action.equals("enable"));
		return "OK";
	}
	// ---- end push ----
}
