// Stands in for the maker's servers the purchase code talks to, on 127.0.0.1 (free port):
// the receipt validation GET (checks sig = md5 of the fields plus the salt the client signed with),
// the AES/CBC encrypted POST (decrypts the client's json, answers encrypted), the token server
// (requestWallet.php, processOffer.php keeping a wallet per ext_user_id) and HEAD pings.
package com.zenlelor.iap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MakerServer {
    public static final String POST_KEY = "REPLACE_WITH_KEY";
    static final HexFormat HEX = HexFormat.of().withUpperCase();

    /** A request as received: path, method, raw query pairs, body, and for the POST the decrypted json. */
    public static class Req {
        public String method, path, body, plain;
        public final Map<String, String> query = new LinkedHashMap<>();
    }

    public final String base;
    public final List<Req> requests = new CopyOnWriteArrayList<>();
    /** Receipt validation salt (the "signature" the client signs with). */
    public String salt = "";
    /** Token server: tokens a gift (offer 86) gives, tokens per other offer id, and a status to answer with instead of 200. */
    public int giftTokens;
    public final Map<String, Integer> offerTokens = new HashMap<>();
    public int failStatus;
    public final Map<String, Integer> wallets = new ConcurrentHashMap<>();
    private final HttpServer http;

    public MakerServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public Req await(String path) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Req r : requests) if (r.path.equals(path)) return r;
            Thread.sleep(50);
        }
        throw new AssertionError("no request " + path);
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null)
            for (String kv : q.split("&")) {
                int eq = kv.indexOf('=');
                r.query.put(kv.substring(0, eq), kv.substring(eq + 1));
            }
        r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(r);
        int status = 200;
        String reply = "";
        try {
            if (r.method.equals("HEAD")) {
                ex.sendResponseHeaders(200, -1);
                ex.close();
                return;
            } else if (r.method.equals("POST")) {
                reply = post(r);
            } else if (r.path.endsWith(".php")) {
                status = failStatus == 0 ? 200 : failStatus;
                reply = tokens(r);
            } else {
                boolean ok = md5(join(r.query, "app_id", "app_id_type", "ext_user_id", "ext_user_id_type", "offer_id", "receipt", "amount", "sandbox") + salt).equals(r.query.get("sig"));
                status = ok ? 200 : 403;
                reply = ok ? "{\"status\":\"valid\",\"offer_id\":" + r.query.get("offer_id") + "}" : "bad sig";
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // form body json=...: {"i":IV hex,"v":AES/CBC hex} decrypted with the key, or plain json
    private String post(Req r) throws Exception {
        String json = URLDecoder.decode(r.body.substring("json=".length()), "UTF-8");
        if (!json.startsWith("{\"i\":")) {
            r.plain = json;
            return "{\"echo\":" + json + "}";
        }
        String iv = json.replaceAll(".*\"i\":\"([0-9A-Fa-f]+)\".*", "$1");
        String v = json.replaceAll(".*\"v\":\"([0-9A-Fa-f]+)\".*", "$1");
        r.plain = new String(aes(Cipher.DECRYPT_MODE, HEX.parseHex(iv.substring(0, 32)), HEX.parseHex(v)), StandardCharsets.UTF_8);
        byte[] replyIv = new byte[16];
        new SecureRandom().nextBytes(replyIv);
        byte[] ct = aes(Cipher.ENCRYPT_MODE, replyIv, ("{\"echo\":" + r.plain + "}").getBytes(StandardCharsets.UTF_8));
        return "{\"request\":\"" + HEX.formatHex(ct) + "\",\"iv\":\"" + HEX.formatHex(replyIv) + "\"}";
    }

    private String tokens(Req r) {
        String user = r.query.get("ext_user_id");
        String offer = r.query.get("offer_id");
        int delta = 0;
        if ("86".equals(offer)) delta = giftTokens;
        else if ("85".equals(offer)) delta = -Integer.parseInt(r.query.get("amount"));
        else if (offer != null) delta = offerTokens.getOrDefault(offer, 0);
        int balance = wallets.merge(user, delta, Integer::sum);
        return "{\"user\":\"" + user + "\",\"tokens\":" + balance + "}";
    }

    private static byte[] aes(int mode, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(POST_KEY.getBytes(), "AES"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    private static String join(Map<String, String> m, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) if (m.containsKey(k)) sb.append(m.get(k));
        return sb.toString();
    }

    public static String md5(String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes()));
    }
}
