/*
 * Stand-in for the wallpaper server, which can't be had here. It lists the image files of a folder
 * as the JSON that WallpapersModel reads and serves each file at its thumbnail, full and max URLs.
 * Run: java stubs/WallpaperServer.java <port> <folder>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class WallpaperServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/wallpapers.json", exchange -> {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            StringBuilder json = new StringBuilder();
            String[] names = folder.list();
            Arrays.sort(names);
            for (String name : names) {
                json.append(json.length() == 0 ? "" : ",").append(String.format(
                        "{\"thumbURL\":\"%1$sthumb/%2$s\",\"fullURL\":\"%1$sfull/%2$s\",\"maxURL\":\"%1$smax/%2$s\"}", base, name));
            }
            send(exchange, 200, ("{\"wallpapers\":[" + json + "]}").getBytes(StandardCharsets.UTF_8));
        });
        for (String size : new String[]{"/thumb/", "/full/", "/max/"}) {
            server.createContext(size, exchange -> {
                File file = new File(folder, exchange.getRequestURI().getPath().substring(size.length()));
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            });
        }
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
