/*
 * Stand-in for the shop's server, which can't be had here: a plain JDK HTTP server that answers only what the
 * app calls, GET /APIGetAndriodVersion?WebsiteName=NAME, from the data file NAME.json in its data folder
 * (one object with the fields that SplashActivity reads).
 * Start: java stubs/server/shopserver/ShopServer.java PORT DATA_FOLDER
 */
package shopserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ShopServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Shop server on port " + server.getAddress().getPort() + ", data in " + args[1]);
    }

    /** Starts the server on the given port (0: any free one) on this machine. */
    public static HttpServer start(int port, Path dataFolder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/APIGetAndriodVersion", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String website = query != null && query.startsWith("WebsiteName=")
                    ? URLDecoder.decode(query.substring("WebsiteName=".length()), StandardCharsets.UTF_8) : "";
            Path data = dataFolder.resolve(website + ".json");
            String body = !website.isEmpty() && Files.isRegularFile(data)
                    ? "{\"response_code\":200,\"Message\":[" + Files.readString(data) + "]}"
                    : "{\"response_code\":404,\"Message\":\"Unknown website\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }
}
