package com.norvitra.httplib;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loopback stand-in for the NW HTTP server on 127.0.0.1: keeps each form POST as {path, body}
 * and answers with the reply the test put at the path; other paths get 404.
 */
public class NwHttpServer implements AutoCloseable {
    public final List<String[]> requests = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    private final HttpServer server;

    public NwHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(new String[] {path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            String reply = replies.get(path);
            byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(out);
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
