/*
 * Stand-in for the company's API server, for the app's mock environment (environment 1).
 * One plain HTTP server on 127.0.0.1 answers, under one port:
 *   /               the API (ApiService; BaseResponseInfo envelopes)
 *   /h5/            the H5 host: static config (bare JSON), the H5 pages, bank icons
 *   /assets/app/    the static assets host: the app share info, images
 *   /analytics/     the analytics host (tick)
 *   /faceid/v1/ocridcard  the ID-card OCR service
 * It keeps its state in memory, starting from seed.json. Every API and config call must carry a
 * valid "sign" header (see sign()); calls that need a user must carry "Authorization: Bearer
 * <accessToken>"; without a known one they get HTTP 200 and the envelope's code "401". One thread
 * answers every call, one at a time.
 */
package stub.apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.lx.bluecollar.bean.user.ErrorInfo;
import com.lx.bluecollar.bean.user.ErrorsInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    /** The server started in this class loader (each Robolectric sandbox has its own), or null. */
    private static ApiServer running;

    enum Auth { NONE, OPTIONAL, USER }

    interface Handler {
        Object handle(Call call);
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Auth auth;
        final Handler handler;

        Route(String method, String pattern, Auth auth, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** A finished answer: HTTP status, content type and body. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final int port;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Seed seed = Seed.load(gson);
    private final State state = new State();
    private final UserApi userApi;
    private final Pages pages = new Pages(seed, gson);
    private final List<Route> routes = new ArrayList<>();

    private ApiServer(int port) {
        this.port = port;
        Ledger ledger = new Ledger(seed, state);
        userApi = new UserApi(seed, state, ledger);
        userApi.register(this);
        new JobApi(seed, state, ledger).register(this);
        new MoneyApi(seed, state, ledger).register(this);
    }

    /**
     * Starts the server on 127.0.0.1 (port 0: any free port); once started, returns that one.
     */
    public static synchronized ApiServer start(int port) {
        if (running != null) {
            return running;
        }
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
        ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "stub-apiserver");
            thread.setDaemon(true);
            return thread;
        });
        ApiServer server = new ApiServer(http.getAddress().getPort());
        http.createContext("/", server::serve);
        http.setExecutor(executor);
        startDaemon(http);
        System.out.println("[apiserver] listening on " + server.url());
        running = server;
        return server;
    }

    /**
     * Starts the server from a daemon thread: its dispatcher thread inherits that, so a running
     * server does not keep the JVM alive (main() waits itself).
     */
    private static void startDaemon(HttpServer http) {
        Thread starter = new Thread(http::start, "stub-apiserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    /**
     * Runs the server until the process ends: port from the first argument, else the system
     * property apiserver.port, else 18080.
     */
    public static void main(String[] args) throws InterruptedException {
        String port = args.length > 0 ? args[0] : System.getProperty("apiserver.port", "18080");
        start(Integer.parseInt(port));
        Thread.currentThread().join();
    }

    // ---- routing ----

    void route(String method, String pattern, Auth auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = host == null ? url() : "http://" + host + "/";
            Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), body, base, gson);
            reply = dispatch(call);
        } catch (ApiError e) {
            reply = failure(e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = httpError(500, "服务器内部错误");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        exchange.close();
    }

    private Reply dispatch(Call call) {
        String path = call.rawPath;
        boolean h5 = path.startsWith("/h5/");
        boolean assets = path.startsWith("/assets/app/");
        if ((h5 || assets) && path.endsWith(".png")) {
            return new Reply(200, "image/png", pages.placeholderPng(path));
        }
        if (h5 && path.endsWith(".html")) {
            String html = pages.page(path.substring("/h5/".length()), call);
            return html == null ? httpError(404, "页面不存在") : text(200, "text/html; charset=utf-8", html);
        }
        if ("/faceid/v1/ocridcard".equals(path)) {
            return pages.ocr(call);
        }

        checkSign(call);

        if (h5 && path.startsWith("/h5/static/config/")) {
            Object config = pages.config(path.substring("/h5/static/config/".length()));
            return config == null ? httpError(404, "配置不存在") : json(call, gson.toJson(config));
        }
        if (assets && path.equals("/assets/app/share/app.json")) {
            return json(call, gson.toJson(seed.appShare));
        }
        if (path.equals("/tick") || path.equals("/analytics/tick")) {
            return envelope(call, userApi.tick(call));
        }
        List<String> segments = call.segments;
        boolean pathMatched = false;
        for (Route route : routes) {
            if (!matches(route, segments, call)) {
                continue;
            }
            pathMatched = true;
            if (!route.method.equals(call.method)) {
                continue;
            }
            authenticate(call, route.auth);
            Object result = route.handler.handle(call);
            return result instanceof Reply ? (Reply) result : envelope(call, result);
        }
        return pathMatched ? httpError(405, "不支持的请求方式") : httpError(404, "接口不存在");
    }

    private boolean matches(Route route, List<String> segments, Call call) {
        if (route.parts.length != segments.size()) {
            return false;
        }
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < route.parts.length; i++) {
            String part = route.parts[i];
            if (part.startsWith("{")) {
                vars.put(part.substring(1, part.length() - 1), segments.get(i));
            } else if (!part.equals(segments.get(i))) {
                return false;
            }
        }
        call.vars.clear();
        call.vars.putAll(vars);
        return true;
    }

    private void authenticate(Call call, Auth auth) {
        if (auth == Auth.NONE) {
            return;
        }
        String userId = state.tokens.get(call.token());
        call.user = userId == null ? null : state.usersById.get(userId);
        if (call.user == null && auth == Auth.USER) {
            throw ApiError.fail("401", call.header("Authorization") == null ? "请先登录" : "登录已失效，请重新登录");
        }
    }

    // ---- sign ----

    private void checkSign(Call call) {
        String given = call.header("sign");
        String expected = sign(call.method, call.rawPath, call.rawQuery, call.header("template"),
                call.isForm(), call.body, call.header("timestamp"));
        boolean signed = "GET".equals(call.method) || "POST".equals(call.method) || "PATCH".equals(call.method);
        if (signed ? !expected.equals(given) : !(given == null || given.isEmpty())) {
            throw ApiError.http(400, given == null ? "请求未签名" : "签名错误");
        }
    }

    /**
     * The sign of a request: GET signs its query parameters (decoded, empties left out) and, with
     * a template header, "part=segment" for each path segment whose template part differs from
     * it; POST and PATCH sign their form fields (decoded, empties left out) or else
     * "body=<body>" for a non-empty body. The entries are sorted, "timestamp=<ts>" is appended,
     * all joined with "&" and hashed (lowercase hex MD5 of the UTF-8 bytes). Other methods sign "".
     */
    static String sign(String method, String rawPath, String rawQuery, String template, boolean form, String body, String timestamp) {
        List<String> entries = new ArrayList<>();
        switch (method) {
            case "GET":
                addPairs(rawQuery, entries);
                if (template != null && !template.isEmpty()) {
                    String[] keys = template.split("/");
                    List<String> segments = Call.rawSegments(rawPath);
                    for (int i = 0; i < segments.size() && i < keys.length; i++) {
                        if (!segments.get(i).equals(keys[i])) {
                            entries.add(keys[i] + "=" + segments.get(i));
                        }
                    }
                }
                break;
            case "POST":
            case "PATCH":
                if (form) {
                    addPairs(body, entries);
                } else if (body != null && !body.isEmpty()) {
                    entries.add("body=" + body);
                }
                break;
            default:
                return "";
        }
        Collections.sort(entries);
        entries.add("timestamp=" + (timestamp == null ? "" : timestamp));
        return md5(String.join("&", entries));
    }

    private static void addPairs(String raw, List<String> entries) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty() || eq < 0) {
                continue;
            }
            String value = Call.decode(pair.substring(eq + 1));
            if (!value.isEmpty()) {
                entries.add(Call.decode(pair.substring(0, eq)) + "=" + value);
            }
        }
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex, two digits a byte. */
    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    // ---- answers ----

    private Reply envelope(Call call, Object content) {
        JsonObject root = new JsonObject();
        root.addProperty("code", "0");
        root.add("content", gson.toJsonTree(content));
        root.add("error", gson.toJsonTree(new ErrorInfo("", "", new ArrayList<ErrorsInfo>())));
        return json(call, gson.toJson(root));
    }

    private Reply failure(ApiError e) {
        if (e.status != 0) {
            return httpError(e.status, e.getMessage());
        }
        JsonObject root = new JsonObject();
        root.addProperty("code", e.code);
        root.add("content", null);
        root.add("error", gson.toJsonTree(new ErrorInfo(e.getMessage(), "", new ArrayList<>(e.errors))));
        return text(200, "application/json; charset=utf-8", gson.toJson(root));
    }

    private Reply httpError(int status, String message) {
        JsonObject root = new JsonObject();
        root.add("error", gson.toJsonTree(new ErrorInfo(message, "", new ArrayList<ErrorsInfo>())));
        return text(status, "application/json; charset=utf-8", gson.toJson(root));
    }

    /** JSON whose "${assets}" and "${h5}" stand for the hosts the caller reached. */
    private static Reply json(Call call, String json) {
        String text = json.replace("${assets}", call.base + "assets/app/").replace("${h5}", call.base + "h5/");
        return text(200, "application/json; charset=utf-8", text);
    }

    static Reply text(int status, String contentType, String text) {
        return new Reply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
