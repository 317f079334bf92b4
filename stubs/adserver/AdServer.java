/*
 * Stand-in for the ad network's server, which this project cannot have.
 *
 * Serves the files of a folder: request path /a/b/ answers <folder>/a/b (leading and trailing
 * slashes dropped; paths leaving the folder are refused with 403). Files are read on every
 * request, so the folder may change while the server runs. Every request's method, path, query
 * and form-body parameters are printed on one line: that is how reports are "accepted".
 * A POST to a path with no file answers 200 with an empty body; a GET with no file answers 404.
 *
 * Run: java stubs/adserver/AdServer.java <folder> [port=8765]   (binds to loopback only)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class AdServer {
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java AdServer.java <folder> [port=8765]");
            System.exit(2);
        }
        Path root = Path.of(args[0]).toAbsolutePath().normalize();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange, root);
            } catch (Exception e) {
                System.err.println("error: " + e);
            }
        });
        server.start();
        System.out.println("AdServer serving " + root + " on 127.0.0.1:" + port);
        System.out.flush();
    }

    static void handle(HttpExchange ex, Path root) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        List<String> params = new ArrayList<>();
        addParams(params, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            addParams(params, new String(body, StandardCharsets.UTF_8));
        }
        System.out.println(method + " " + path + " " + params);
        System.out.flush();

        String rel = path.replaceAll("^/+|/+$", "");
        Path file;
        try {
            file = root.resolve(rel).normalize();
        } catch (InvalidPathException e) {
            file = null;
        }
        if (file == null || !file.startsWith(root)) {
            send(ex, 403, "text/plain", new byte[0]);
        } else if (!rel.isEmpty() && Files.isRegularFile(file)) {
            send(ex, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
        } else {
            send(ex, method.equals("POST") ? 200 : 404, "text/plain", new byte[0]);
        }
    }

    static void addParams(List<String> out, String encoded) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (!pair.isEmpty()) out.add(URLDecoder.decode(pair, StandardCharsets.UTF_8));
        }
    }

    static String contentType(String name) {
        if (name.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "text/plain; charset=utf-8";
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
