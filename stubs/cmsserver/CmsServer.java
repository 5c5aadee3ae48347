// A stand-in for the CMS server: serves the ad config, the ads and the country from a folder, and answers the stats requests.
package cmsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GET /some/path answers the file some/path of the folder (a path ending in "/" answers its
 * index.xml) as UTF-8 XML, or 404. GET /adStat... is a stats request: it is logged and answered.
 * Every request is kept in requests. Listens on this machine only.
 * Run: java stubs/cmsserver/CmsServer.java [folder, default stubs/cmsserver/content] [port, default 18080]
 */
public class CmsServer {

    private final File folder;
    private final HttpServer server;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public CmsServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/cmsserver/content");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
        new CmsServer(folder, port).start();
        System.out.println("CMS stand-in serving " + folder + " on port " + port);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestURI().toString());
        byte[] body = new byte[0];
        int status = 404;
        if (path.startsWith("/adStat")) {
            System.out.println("stat " + exchange.getRequestURI().getRawQuery());
            status = 200;
        } else {
            File file = new File(folder, path.endsWith("/") ? path + "index.xml" : path);
            if (!path.contains("..") && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
