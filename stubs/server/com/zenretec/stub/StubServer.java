package com.zenretec.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Server stand-in: a small working replacement for the app's servers (news and exam API, accounts,
 * mall and forum, sign-up, lookup service, update file), which can't be had. JDK HttpServer on a
 * free loopback port, state in memory, loaded from the seed files under seed/. start() points the
 * app at it through the system property ksb.server, which LmqTools reads. Each area adds its
 * endpoints in its own *Routes class; a route is keyed by its full path, e.g. "/newapi/news".
 */
public class StubServer {
    public interface Route {
        /** Returns a String (sent as is), a JSON value (serialised) or a byte[]. */
        Object handle(Req req) throws Exception;
    }

    /** One request: query and form fields in params, multipart files in files; replyHeaders go out with the answer. */
    public static class Req {
        public String method, path, query;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> replyHeaders = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];

        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public String cookie() {
            String c = headers.get("cookie");
            return c == null ? "" : c;
        }
    }

    /** The latest request to each path, so that tests can check how it was sent. */
    public static final Map<String, Req> last = new ConcurrentHashMap<>();

    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static String base;

    public static void route(String path, Route r) {
        routes.put(path, r);
    }

    /** The route registered at path so far, or null (for an area that shares a path with another). */
    public static Route route(String path) {
        return routes.get(path);
    }

    private static final Map<String, Route> services = new ConcurrentHashMap<>();

    /** A lookup of the service API (BaseServerService, "/service/api?servid=..."), keyed by servid. */
    public static void service(String servid, Route r) {
        services.put(servid, r);
        routes.putIfAbsent("/service/api", req -> {
            Route s = services.get(req.p("servid"));
            return s == null ? ret(1, "未知服务", null) : s.handle(req);
        });
    }

    /**
     * Starts the server once per class loader and returns its base URL, ending in '/'. Each test's
     * sandbox has its own server, so each call points the setting back at this one.
     */
    public static synchronized String start() {
        if (server != null) {
            System.setProperty("ksb.server", base);
            return base;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StubServer::serve);
            server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("ksb.server", base);
        StartRoutes.register();
        ToolsRoutes.register();
        FeedRoutes.register();
        NewsuiRoutes.register();
        SubsRoutes.register();
        SignupRoutes.register();
        LookupRoutes.register();
        MallRoutes.register();
        ForumRoutes.register();
        AccountRoutes.register(); // after SignupRoutes: it passes login.ashx on to the route there
        return base;
    }

    /** The JSON object in seed/NAME beside these classes. */
    public static JSONObject seed(String name) {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("seed/" + name)) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException("seed/" + name, e);
        }
    }

    /** {ret, msg, data} envelope. */
    public static JSONObject ret(int ret, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("ret", ret);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    /** {error_code, error_message, data} envelope. */
    public static JSONObject err(int code, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("error_code", code);
        o.put("error_message", message);
        o.put("data", data);
        return o;
    }

    private static void serve(HttpExchange ex) {
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getRawPath();
            req.query = ex.getRequestURI().getRawQuery();
            last.put(req.path, req);
            ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), String.join("; ", v)));
            req.body = ex.getRequestBody().readAllBytes();
            parseForm(req.query, req.params);
            String type = req.headers.getOrDefault("content-type", "");
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(req, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (!type.contains("json")) {
                parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
            }
            Route r = routes.get(req.path);
            if (r == null) r = routes.get(req.path.toLowerCase());
            Object out = r == null ? null : r.handle(req);
            byte[] bytes;
            String ctype;
            if (out instanceof byte[]) {
                bytes = (byte[]) out;
                ctype = "application/octet-stream";
            } else {
                String s = out == null ? "" : out instanceof String ? (String) out : JSON.toJSONString(out);
                bytes = s.getBytes(StandardCharsets.UTF_8);
                String t = s.trim();
                ctype = t.startsWith("<?xml") ? "text/xml; charset=utf-8"
                        : t.startsWith("{") || t.startsWith("[") ? "application/json; charset=utf-8"
                        : "text/html; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", ctype);
            req.replyHeaders.forEach(ex.getResponseHeaders()::set);
            ex.sendResponseHeaders(r == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) ex.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    private static void parseMultipart(Req req, String boundary) {
        String all = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(headers, "name");
            if (name == null) continue;
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            if (attr(headers, "filename") != null) req.files.put(name, data);
            else req.params.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }
}
