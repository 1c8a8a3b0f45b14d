/*
 * Binds port 0 so the OS picks a free port, which url() reports. Session ids are "s" plus the
 * count so far, so s1 and then s2. A cookie naming an id this server never issued counts as no
 * session, and a GET never opens one. An empty array stored at a path answers 200 with no body.
 */
package com.vellafen.nwlthttp;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loopback stand-in for the live-tuning server on 127.0.0.1. A POST that carries no session it
 * issued opens one (Set-Cookie UNITE_SESSID). Each request is kept as {method, path, session, body};
 * POSTs, GETs and file downloads answer with the bytes the test put at the path, else 404.
 */
public class LiveTuningServer implements AutoCloseable {
    private static final Pattern SESSION = Pattern.compile("UNITE_SESSID=([^;]*)");
    public final List<String[]> requests = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, byte[]> content = new ConcurrentHashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public LiveTuningServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            Matcher m = SESSION.matcher(cookie == null ? "" : cookie);
            String session = m.find() && sessions.contains(m.group(1)) ? m.group(1) : null;
            String method = exchange.getRequestMethod();
            if (session == null && method.equals("POST")) {
                session = "s" + (sessions.size() + 1);
                sessions.add(session);
                exchange.getResponseHeaders().add("Set-Cookie", "UNITE_SESSID=" + session + "; path=/");
            }
            String path = exchange.getRequestURI().getPath();
            requests.add(new String[] {method, path, session, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            byte[] out = content.get(path);
            exchange.sendResponseHeaders(out == null ? 404 : 200, out == null || out.length == 0 ? -1 : out.length);
            try (OutputStream o = exchange.getResponseBody()) {
                if (out != null) {
                    o.write(out);
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
