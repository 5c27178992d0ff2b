/*
 * Stand-in for the shop's file servers (the config and file CDNs and their mirrors), which can't be
 * had here: a small HTTP server on this machine that serves the files under cdnserver/files of the
 * class path (the config JSON of each kind, the sticker manifests, the placeholder images, a
 * thumbnail for each camera sticker group) by GET,
 * with their length and last-modified time, and 404 for anything it doesn't hold. The app reaches
 * it through DownloadPaths.baseUrl, which the start and the tests set to baseUrl().
 */
package cdnserver.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class CdnStandIn {
    private static final String ROOT = "/cdnserver/files";

    private final HttpServer server;

    private CdnStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts serving on this machine's loopback at port (0: any free port). */
    public static CdnStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", CdnStandIn::serve);
        server.start();
        return new CdnStandIn(server);
    }

    /** The base URL to give DownloadPaths.baseUrl. */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // a query's value names a file in the path's folder: /api/stickerGroup/img?id=1001 is
        // api/stickerGroup/img/1001
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            path += "/" + query.substring(query.indexOf('=') + 1);
        }
        URL file = CdnStandIn.class.getResource(ROOT + path);
        if (file == null || path.endsWith("/")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        URLConnection connection = file.openConnection();
        byte[] body;
        try (InputStream in = connection.getInputStream()) {
            body = in.readAllBytes();
        }
        if (connection.getLastModified() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(connection.getLastModified())));
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Serves until the process ends: {@code java cdnserver.standin.CdnStandIn [port]} (8090 by default). */
    public static void main(String[] args) throws IOException {
        CdnStandIn cdn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("serving the shop's files at " + cdn.baseUrl());
    }
}
