// Loopback stand-in for the Mobiroo library host (gone): answers appLibrary.aspx with the header and
// library bytes a test gives ("0001" + library, "0002" for up to date), or refuses with 403 when none.
package com.pelvelio.LicensingLibrary;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class MobirooLibraryServer {
    public final List<String> queries = new ArrayList<>();
    public volatile byte[] reply;
    private final HttpServer server;

    public MobirooLibraryServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/appLibrary.aspx", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = reply;
            exchange.sendResponseHeaders(body == null ? 403 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String libraryUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/appLibrary.aspx?";
    }

    public void stop() {
        server.stop(0);
    }
}
