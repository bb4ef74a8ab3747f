/*
 * Server stand-in: answers, in one small in-memory server, every server the app talks to, since none of them can
 * be had here:
 *   news.newsapp.example     the app's content API (ApiUrls.getBaseUrl() + v2/..., api/...; ContentApi), whose
 *                            requests carry a sign that is checked as net.api.ApiInterceptor makes it
 *   account.newsapp.example  the account SDK's API (com.jalmelio.account.api.AccountApi; AccountService)
 *   alc.newsapp.example      the statistics collector and NetworkReporter's collect URL (Collector)
 *   soft.vendor.example      the update check (AppInfoUtils.buildUpdateUrl) and the APK it points at (FileHost)
 *   images.example           images (one-colour PNGs it makes) and the images uploaded to it (FileHost)
 * It is the JDK's com.sun.net.httpserver, reached through the JVM's proxy settings: start() listens on a free port
 * of 127.0.0.1 and sets http.proxyHost/http.proxyPort, so OkHttp and HttpURLConnection send every http:// request
 * here with the absolute URL, and it answers by host and path; no host name in the app changes. Its state
 * (State) is seeded from seed.json beside this file, and every answer is computed from that state and the request.
 * Tests read and set the state through state(). Test code only: it is not part of the app.
 */
package com.nornedex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final State state;
    private final ContentApi content;
    private final AccountService account;
    private final Collector collector;
    private final FileHost files;
    private HttpServer server;
    private ExecutorService executor;

    private StubServer(State state) {
        this.state = state;
        this.content = new ContentApi(state);
        this.account = new AccountService(state);
        this.collector = new Collector(state);
        this.files = new FileHost(state);
    }

    /** Starts on a free port of 127.0.0.1 with fresh state from seed.json and points the JVM's http proxy at it. */
    public static StubServer start() {
        StubServer s = new StubServer(State.load());
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot listen", e);
        }
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        final StubServer self = s;
        s.server.createContext("/", exchange -> self.serve(exchange));
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        return s;
    }

    public void stop() {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public State state() {
        return state;
    }

    /** Runs alone: prints the port and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        StubServer s = start();
        System.out.println(s.port());
        System.out.flush();
        Thread.currentThread().join();
    }

    private void serve(HttpExchange exchange) {
        Reply reply;
        try {
            Request req = Request.read(exchange);
            synchronized (state) {
                state.requests.add(req.method + " http://" + req.host + "/" + req.path);
                reply = route(req);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            reply = Reply.json(500, Json.obj("code", 500, "message", "stub server: " + t));
        }
        try {
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
            if (!head && reply.body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                int step = reply.rate > 0 ? Math.max(1, reply.rate / 10) : reply.body.length;
                for (int i = 0; i < reply.body.length; i += step) {
                    out.write(reply.body, i, Math.min(step, reply.body.length - i));
                    if (reply.rate > 0) {
                        out.flush();
                        Thread.sleep(100);
                    }
                }
                out.close();
            }
        } catch (IOException | InterruptedException ignored) {
            // the client went away, or the server stops
        } finally {
            exchange.close();
        }
    }

    private Reply route(Request req) {
        String host = req.host;
        if ("news.newsapp.example".equals(host)) {
            if (req.path.startsWith("web/")) {
                return content.page(req);
            }
            if (!signOk(req)) {
                return Reply.json(200, Json.obj("code", 403, "message", "bad sign"));
            }
            return content.handle(req);
        }
        if ("account.newsapp.example".equals(host)) {
            if (!signOk(req)) {
                return Reply.json(200, Json.obj("code", 403, "message", "bad sign"));
            }
            return account.handle(req);
        }
        if ("alc.newsapp.example".equals(host)) {
            return collector.handle(req);
        }
        if ("soft.vendor.example".equals(host) || "images.example".equals(host)) {
            return files.handle(req);
        }
        return Reply.text(404, "stub server: unknown host " + host);
    }

    /**
     * The sign as net.api.ApiInterceptor makes it (and the account SDK's ApiInterceptor alike): FNV-1a 64 in hex over
     * JniKeyUtils.getMapString of every query parameter but sign (first value of each name, empty names skipped).
     */
    static boolean signOk(Request req) {
        Map<String, String> params = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : req.query.entrySet()) {
            if (!e.getKey().isEmpty() && !"sign".equals(e.getKey())) {
                params.put(e.getKey(), e.getValue().get(0));
            }
        }
        return fnv1a64(mapString(params)).equals(req.p("sign"));
    }

    /** net.utils.JniKeyUtils.getMapString: keys in String order, values URL-encoded (UTF-8) with * as %2A. */
    static String mapString(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8").replaceAll("\\*", "%2A"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The keyless digest of stubs/jni/JniKeyUtil.c: FNV-1a 64 over the UTF-8 bytes, 16 lower-case hex digits. */
    static String fnv1a64(String input) {
        long hash = 0xcbf29ce484222325L;
        for (byte b : input.getBytes(UTF8)) {
            hash ^= (b & 0xff);
            hash *= 0x100000001b3L;
        }
        return String.format("%016x", hash);
    }

    /** One request: host and path (no leading slash), query parameters, body, and multipart parts if any. */
    static class Request {
        String method;
        String host;
        String path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();
        Map<String, List<String>> headers;
        byte[] body;

        static Request read(HttpExchange exchange) throws IOException {
            Request r = new Request();
            URI uri = exchange.getRequestURI();
            r.method = exchange.getRequestMethod();
            r.headers = exchange.getRequestHeaders();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
            String path = uri.getPath() == null ? "" : uri.getPath();
            r.path = path.replaceFirst("^/+", "");
            String raw = uri.getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    List<String> vs = r.query.get(k);
                    if (vs == null) {
                        vs = new ArrayList<>();
                        r.query.put(k, vs);
                    }
                    vs.add(v);
                }
            }
            r.body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
                if (m.find()) {
                    r.parseMultipart(m.group(1));
                }
            }
            return r;
        }

        /** The first value of a query parameter, or "" when it is absent. */
        String p(String name) {
            List<String> vs = query.get(name);
            return vs == null || vs.isEmpty() ? "" : vs.get(0);
        }

        boolean has(String name) {
            return !p(name).isEmpty();
        }

        int pInt(String name, int fallback) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        private void parseMultipart(String boundary) {
            byte[] delim = ("--" + boundary).getBytes(UTF8);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the boundary
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
                if (headEnd > 0 && headEnd < next) {
                    String head = new String(body, start, headEnd - start, UTF8);
                    int end = next - 2; // CRLF before the boundary
                    byte[] data = new byte[Math.max(0, end - (headEnd + 4))];
                    System.arraycopy(body, headEnd + 4, data, 0, data.length);
                    Part part = new Part();
                    part.data = data;
                    Matcher name = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"").matcher(head);
                    Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
                    Matcher ctype = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                    part.name = name.find() ? name.group(1) : "";
                    part.filename = file.find() ? file.group(1) : null;
                    part.contentType = ctype.find() ? ctype.group(1).trim() : null;
                    parts.put(part.name, part);
                }
                pos = next;
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return s;
            }
        }
    }

    static class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    /** One answer: status, content type, body and extra headers. */
    static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        /** Bytes a second the body is sent at, a tenth of them at a time (0: all at once). */
        int rate;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply json(int status, Object value) {
            Reply r = new Reply();
            r.status = status;
            r.body = GSON.toJson(value).getBytes(UTF8);
            return r;
        }

        /** {"code":200,"message":"ok","data":data}, as net.entity.ApiResultEntity and the SDK's decode it. */
        static Reply ok(Object data) {
            return json(200, Json.obj("code", 200, "message", "ok", "data", data));
        }

        /** An error in the envelope: the app's map functions turn any code but 200 into an ApiException. */
        static Reply error(int code, String message) {
            return json(200, Json.obj("code", code, "message", message));
        }

        static Reply text(int status, String text) {
            return bytes(status, "text/plain; charset=utf-8", text.getBytes(UTF8));
        }

        static Reply bytes(int status, String type, byte[] body) {
            Reply r = new Reply();
            r.status = status;
            r.type = type;
            r.body = body;
            return r;
        }
    }

    /** Small builders for the JSON answers (maps and lists that Gson writes as they are). */
    static class Json {
        static Map<String, Object> obj(Object... keysAndValues) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                m.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return m;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
