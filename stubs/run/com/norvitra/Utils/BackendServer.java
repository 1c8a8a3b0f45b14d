package com.norvitra.Utils;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loopback stand-in for the game backend on 127.0.0.1: takes the form POSTs "json={...}" of the
 * daily gift (/Api/getAvailableGift), version check (/Other/checkVersion) and push register/open
 * (/register/{game}, /open/{game}) and answers from the request and what the test gives. Each
 * request is kept as {path, json}.
 */
public class BackendServer implements AutoCloseable {
    public final List<String[]> requests = Collections.synchronizedList(new ArrayList<>());
    /** A player's gift state ("gift", "prevgifts", "secleft") by pid. */
    public final Map<String, JSONObject> gifts = new HashMap<>();
    /** The version the store has; link and text go with it. */
    public String storeVersion, link, text;

    private final HttpServer server;

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            requests.add(new String[] {path, body.startsWith("json=") ? body.substring(5) : body});
            String answer;
            try {
                answer = answer(path, new JSONObject(body.substring(5)));
            } catch (JSONException | StringIndexOutOfBoundsException e) {
                answer = null;
            }
            byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 400 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(out);
            }
        });
        server.start();
    }

    private String answer(String path, JSONObject request) throws JSONException {
        JSONObject data = new JSONObject();
        if (path.equals("/Api/getAvailableGift")) {
            JSONObject gift = gifts.get(request.optString("pid"));
            data = gift != null ? gift : data.put("et", "unknown player");
        } else if (path.equals("/Other/checkVersion")) {
            data.put("version", storeVersion).put("platform", request.opt("platform")).put("link", link).put("text", text);
        } else if (path.startsWith("/register/") || path.startsWith("/open/")) {
            return new JSONObject().put("status", 1).toString();
        } else {
            return null;
        }
        return new JSONObject().put("data", data).toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
