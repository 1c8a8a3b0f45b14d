package com.vellafen.nwsociallib;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/** Loopback stand-in for the picture host behind avatar URLs: serves the images a test gives on 127.0.0.1; other paths get 404. */
public class PictureServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> pictures = new HashMap<>();

    public PictureServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = pictures.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Serves the image at the path and gives its URL. */
    public String put(String path, byte[] image) {
        pictures.put(path, image);
        return url(path);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
