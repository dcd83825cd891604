package com.lormerex.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stand-in for the platform backend, its CDN and its S3 bucket: one HTTP server on 127.0.0.1.
 * POST /AVRCMSService/&lt;service&gt; takes a JSON object and answers what the service registered
 * under that name returns (a JSON array, or an object); PUT /&lt;key&gt; stores an object in the
 * bucket; GET /&lt;path&gt; serves a bucket object, else the file at that path under the files
 * folder (in a .json file, "{server}/" stands for this server's address, as a CDN's lessons name
 * their narrations by full URL). Every service keeps its state in this server.
 */
public class PlatformServer {

    public interface Service extends Function<JSONObject, Object> {
    }

    private final HttpServer server;
    final File files;
    private final Map<String, Service> services = new ConcurrentHashMap<>();
    public final Map<String, byte[]> bucket = new ConcurrentHashMap<>();

    public PlatformServer(File files) throws IOException {
        this.files = files;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        NotificationServices.register(this);
        Lesson360Services.register(this);
        LessonServices.register(this);
        PhotoServices.register(this);
        HelperServices.register(this);
        RecordServices.register(this);
    }

    /** The server's address, ending in "/", as the app's custom server setting takes it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Registers the service answering POST /AVRCMSService/&lt;name&gt;, e.g. "Common/AdminGetConfig". */
    public void service(String name, Service service) {
        services.put(name, service);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8").substring(1);
            byte[] body = read(exchange.getRequestBody());
            String method = exchange.getRequestMethod();
            if (method.equals("POST") && path.startsWith("AVRCMSService/")) {
                Service service = services.get(path.substring("AVRCMSService/".length()));
                if (service == null) {
                    send(exchange, 404, new byte[0], null);
                    return;
                }
                String json = body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8);
                Object answer = service.apply(new JSONObject(json));
                send(exchange, 200, String.valueOf(answer).getBytes(StandardCharsets.UTF_8), "application/json");
            } else if (method.equals("PUT")) {
                bucket.put(path, body);
                send(exchange, 200, new byte[0], null);
            } else if (bucket.containsKey(path)) {
                send(exchange, 200, bucket.get(path), null);
            } else {
                File file = new File(files, path);
                if (file.isFile() && file.getCanonicalPath().startsWith(files.getCanonicalPath())) {
                    byte[] data = Files.readAllBytes(file.toPath());
                    if (path.endsWith(".json")) {
                        data = new String(data, StandardCharsets.UTF_8).replace("{server}/", url()).getBytes(StandardCharsets.UTF_8);
                    }
                    send(exchange, 200, data, null);
                } else {
                    send(exchange, 404, new byte[0], null);
                }
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
