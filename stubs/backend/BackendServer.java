/*
 * BackendServer - a small in-memory stand-in for the SDK's own backend server,
 * which is not available here. It does the real work in memory (no canned answers):
 *   POST /account/register, /account/login, /account/third   accounts and third-party login switches
 *   POST /ad/preload, /ad/show, /ad/finish                    web ad flow (records shows and finishes)
 *   POST /pay/order, /pay/verify                              orders and one-time purchase delivery
 *   GET  /ad/page, /ad/landing, /wallet, /pay/page            small HTML pages
 * Every POST takes an application/x-www-form-urlencoded UTF-8 body and answers HTTP 200 with JSON:
 *   {"code":0,"msg":"ok","data":{...}} or {"code":<non-zero>,"msg":"<reason>"}.
 *
 * Run it alone with the README's command (binds 127.0.0.1 only; port defaults to 8080;
 * --close=1 closes Google, --close=2 Facebook login).
 * In-process: BackendServer s = BackendServer.start(0); ... s.baseUrl() ... s.stop();
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private static final String JSON = "application/json; charset=utf-8";
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();

    // settings
    private final Set<String> closedKinds = new HashSet<>();
    private final String placeId = "rewarded_main";
    private final int countdown = 5;
    private final String walletPkgid = "com.safepay.wallet", walletClass = "com.safepay.wallet.PayActivity";
    private final String watTitle = "SafePay Wallet", watContent = "Install SafePay Wallet to pay.";

    // state
    private final Map<String, Map<String, String>> accounts = new HashMap<>(); // by username
    private final Set<String> adviews = new HashSet<>(), showIds = new HashSet<>();
    private final List<Map<String, String>> shows = new ArrayList<>(), finishes = new ArrayList<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>(); // by order ext
    private int nextUid = 10001, nextOrder = 1;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    // ---- settings ----
    /** kind "1" (Google) or "2" (Facebook). */
    public synchronized void closeThirdParty(String kind) {
        closedKinds.add(kind);
    }

    // ---- recordings (copies, safe to read from tests) ----
    public synchronized List<Map<String, String>> shows() { return copy(shows); }
    public synchronized List<Map<String, String>> finishes() { return copy(finishes); }
    public synchronized Map<String, Map<String, String>> orders() {
        Map<String, Map<String, String>> m = new LinkedHashMap<>();
        orders.forEach((k, v) -> m.put(k, new LinkedHashMap<>(v)));
        return m;
    }
    private static List<Map<String, String>> copy(List<Map<String, String>> l) {
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> m : l) r.add(new LinkedHashMap<>(m));
        return r;
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            try {
                if (isPage(path) && "GET".equals(method)) { send(ex, 200, "text/html; charset=utf-8", page(path, ex)); return; }
                if (!isPage(path) && !isApi(path)) { send(ex, 404, JSON, fail(404, "not found").toString()); return; }
                if (!"POST".equals(method) || !isApi(path)) { send(ex, 405, JSON, fail(405, "method not allowed").toString()); return; }
                Map<String, String> form = decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject reply;
                synchronized (this) { reply = api(path, form); }
                send(ex, 200, JSON, reply.toString());
            } catch (Exception e) {
                send(ex, 500, "text/plain; charset=utf-8", "server error: " + e);
            }
        }
    }

    private static boolean isApi(String p) {
        return List.of("/account/register", "/account/login", "/account/third", "/ad/preload", "/ad/show",
                "/ad/finish", "/pay/order", "/pay/verify").contains(p);
    }
    private static boolean isPage(String p) { return List.of("/ad/page", "/ad/landing", "/wallet", "/pay/page").contains(p); }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    static Map<String, String> decode(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }
    private static JSONObject fail(int code, String msg) {
        try { return new JSONObject().put("code", code).put("msg", msg); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }
    private String token() { byte[] b = new byte[16]; random.nextBytes(b); return HexFormat.of().formatHex(b); }
    private static String val(Map<String, String> f, String k) { String v = f.get(k); return v == null ? "" : v; }

    // ---- API (called under the server lock) ----
    private JSONObject api(String path, Map<String, String> f) throws Exception {
        switch (path) {
            case "/account/register": {
                String name = val(f, "username"), pass = val(f, "password");
                if (name.isEmpty()) return fail(1, "username is empty");
                if (pass.isEmpty()) return fail(1, "password is empty");
                if (accounts.containsKey(name)) return fail(2, "username is taken");
                Map<String, String> acc = new LinkedHashMap<>();
                acc.put("uid", String.valueOf(nextUid++));
                acc.put("username", name);
                acc.put("password", pass);
                acc.put("token", token());
                accounts.put(name, acc);
                return ok(new JSONObject(acc));
            }
            case "/account/login": {
                Map<String, String> acc = accounts.get(val(f, "username"));
                if (acc == null || !acc.get("password").equals(val(f, "password"))) return fail(3, "wrong username or password");
                acc.put("token", token());
                return ok(new JSONObject(acc));
            }
            case "/account/third": {
                String kind = val(f, "kind");
                String channel = "1".equals(kind) ? "google" : "2".equals(kind) ? "facebook" : null;
                if (channel == null) return fail(4, "unknown kind");
                if (closedKinds.contains(kind)) return fail(4, channel + " login is closed");
                return ok(new JSONObject().put("kind", kind).put("channel", channel));
            }
            case "/ad/preload": {
                String uuid = UUID.randomUUID().toString();
                adviews.add(uuid);
                return ok(new JSONObject().put("adview_uuid", uuid).put("place_id", placeId)
                        .put("view_url", baseUrl() + "/ad/page?uuid=" + uuid)
                        .put("view_btn", baseUrl() + "/ad/landing").put("view_countdown", countdown));
            }
            case "/ad/show": {
                if (!adviews.contains(val(f, "uuid"))) return fail(5, "unknown ad");
                shows.add(new LinkedHashMap<>(f));
                String show = UUID.randomUUID().toString();
                showIds.add(show);
                return ok(new JSONObject().put("show_uuid", show));
            }
            case "/ad/finish": {
                if (!showIds.contains(val(f, "uuid"))) return fail(6, "unknown show");
                finishes.add(new LinkedHashMap<>(f));
                return ok(new JSONObject().put("uuid", f.get("uuid")));
            }
            case "/pay/order": {
                String product = val(f, "productId");
                if (product.isEmpty()) return fail(7, "no product");
                String ext = "ord-" + (nextOrder++) + "-" + token().substring(0, 6);
                orders.put(ext, new LinkedHashMap<>(f));
                JSONObject data = new JSONObject().put("evlhwu", product).put("cedanogyq", ext);
                if ("google_wallet".equals(f.get("payWay")))
                    data.put("pkgid", walletPkgid).put("className", walletClass).put("wat_title", watTitle)
                        .put("wat_content", watContent).put("wallet_uurl", baseUrl() + "/wallet");
                return ok(data);
            }
            case "/pay/verify": {
                String purchase = val(f, "purchase");
                Map<String, String> order = orders.get(val(f, "profile_id"));
                if (order == null) return refuse(purchase, 8, "unknown order");
                String bought;
                try { bought = new JSONObject(purchase).optString("productId", ""); }
                catch (Exception e) { return refuse(purchase, 11, "unreadable purchase"); }
                if (!bought.equals(order.get("productId"))) return refuse(purchase, 9, "product mismatch");
                if ("true".equals(order.get("delivered"))) return refuse(purchase, 10, "already delivered");
                order.put("delivered", "true");
                return ok(new JSONObject().put("verify", purchase));
            }
            default:
                return fail(404, "not found");
        }
    }

    /** A verify refusal keeps "verify" as the first key so the client can still consume the purchase. */
    private static JSONObject refuse(String purchase, int code, String msg) throws Exception {
        return new JSONObject().put("verify", purchase).put("code", code).put("msg", msg);
    }

    // ---- HTML pages ----
    private synchronized String page(String path, HttpExchange ex) {
        switch (path) {
            case "/ad/page": {
                String q = ex.getRequestURI().getRawQuery();
                String uuid = esc(q == null ? "" : decode(q).getOrDefault("uuid", ""));
                return html("Ad", "<h1>Sponsored</h1><p>Ad " + uuid + "</p><p><a href=\"" + baseUrl() + "/ad/landing\">Learn more</a></p>");
            }
            case "/ad/landing":
                return html("Landing", "<h1>Thanks for your interest</h1><p>This is the advertiser's landing page.</p>");
            case "/wallet":
                return html(esc(watTitle), "<h1>" + esc(watTitle) + "</h1><p>" + esc(watContent)
                        + "</p><p>Get it from the app store: package <code>" + esc(walletPkgid) + "</code>.</p>");
            default: // /pay/page
                return html("Pay", "<h1>Checkout</h1><button onclick=\"MklPay.pay()\">Pay</button>"
                        + "<button onclick=\"MklPay.result(true)\">Done</button>"
                        + "<button onclick=\"MklPay.result(false)\">Cancel</button>");
        }
    }
    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }
    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws InterruptedException {
        int port = 8080;
        List<String> close = new ArrayList<>();
        for (String a : args) {
            if (a.startsWith("--close=")) close.add(a.substring("--close=".length()));
            else port = Integer.parseInt(a);
        }
        BackendServer s = start(port);
        close.forEach(s::closeThirdParty);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("BackendServer listening on " + s.baseUrl() + (close.isEmpty() ? "" : " (closed third-party kinds " + close + ")"));
        Thread.currentThread().join();
    }
}
