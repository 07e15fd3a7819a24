// Stands in for the app's backend (stubs/server): the stand-in server itself, its routing, envelope,
// tokens and the plain Java methods that tests call.
package cgms.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server that keeps its state in memory while it runs. The app's default domain is served
 * under /backend/aidex/api (a doubled slash is accepted), the report (PingGu) domain at the root, and
 * the update and log services under /backend/vcs.
 *
 * <p>Answers use the app's envelope: {"code":0,"msg":"ok","info":{"code":"100000","msg":...},"content":...}.
 * A failure keeps code 0 and names its own info.code, which the app shows and throws. A request that
 * needs a session and carries no live x-token gets {"code":800,...}, which the app takes as the end
 * of its session.
 */
public final class Backend {
    static final String API = "/backend/aidex/api";
    static final String OK = "100000";
    static final String BAD_REQUEST = "110001";
    static final String BAD_CODE = "110002";
    static final String TAKEN = "110003";
    static final String NO_ACCOUNT = "110004";
    static final String BAD_PASSWORD = "110005";
    static final String NOT_FOUND = "110006";
    static final String REFUSED = "110007";
    static final String NO_ADDRESS = "110404";
    static final int SESSION_ENDED = 800;
    static final long TOKEN_LIFETIME_MS = 7L * 24 * 3600 * 1000;

    /** A failure the client is told about: info.code and the message it shows. */
    static final class Failure extends RuntimeException {
        final String code;

        Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The request needs a session and its x-token names none (missing, unknown or expired). */
    static final class SessionEnded extends RuntimeException {
    }

    /** A success without content: info.msg is the answer that String and Any calls receive. */
    static final class Done {
        final String message;

        Done(String message) {
            this.message = message;
        }
    }

    /** An answer outside the envelope (the update service, files). */
    static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    interface Route {
        Object handle(Call call) throws IOException;
    }

    static final class Account {
        final String id = UUID.randomUUID().toString();
        String phone;
        String email = "";
        /** The md5 hex the app sends, or null while the account has no password. */
        String password;
        String profile = "";
        final String registerTime = formatDate(new Date());
        String lastLoginTime = "";
        int loginTimes;

        Map<String, Object> toJson() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", id);
            map.put("phoneNumber", phone);
            map.put("emailAddress", email);
            map.put("profile", profile);
            map.put("registerTime", registerTime);
            map.put("lastLoginTime", lastLoginTime);
            map.put("loginTimes", loginTimes);
            return map;
        }
    }

    private static final class Session {
        final String accountId;
        final long expiresAt;

        Session(String accountId, long expiresAt) {
            this.accountId = accountId;
            this.expiresAt = expiresAt;
        }
    }

    private static Backend running;
    /** The server stopped last, which restart() brings back with its state. */
    private static Backend stopped;
    private static int freePort;

    private HttpServer server;
    private ExecutorService executor;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> prefixRoutes = new LinkedHashMap<>();
    private final Set<String> open = new HashSet<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    final Accounts accountApi;
    final Shares shares;
    final Records records;
    final Vcs vcs;
    private volatile String lastLanguage;

    private Backend(int port) throws IOException {
        accountApi = new Accounts(this);
        shares = new Shares(this);
        records = new Records(this);
        new Report(this);
        vcs = new Vcs(this);
        // The documents the app opens in its browser, at the paths of their addresses (R.string.*_url).
        for (String[] doc : new String[][]{{"terms", "Terms of Service"}, {"privacy", "Privacy Policy"}, {"help", "Help"}}) {
            byte[] page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + doc[1] + "</title></head><body><h1>"
                    + doc[1] + "</h1><p>The " + doc[1] + " of the CGMS app.</p></body></html>").getBytes(StandardCharsets.UTF_8);
            open("GET", "/" + doc[0], call -> new Raw(200, "text/html;charset=utf-8", page));
        }
        listen(port);
    }

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cgms-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Adds a route of the default domain (path relative to /backend/aidex/api) that needs a session. */
    void api(String method, String path, Route route) {
        routes.put(method + " " + API + path, route);
    }

    /** Adds a route at an absolute path that needs no session. */
    void open(String method, String path, Route route) {
        routes.put(method + " " + path, route);
        open.add(method + " " + path);
    }

    /** Adds a session-free GET route for every path under the given prefix (files). */
    void files(String prefix, Route route) {
        prefixRoutes.put(prefix, route);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Object result;
            Call call = null;
            try {
                call = new Call(exchange);
                lastLanguage = call.header("Accept-Language");
                String key = call.method + " " + call.path;
                Route route = routes.get(key);
                boolean needsSession = route != null && !open.contains(key);
                if (route == null && call.method.equals("GET")) {
                    for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
                        if (call.path.startsWith(e.getKey())) route = e.getValue();
                    }
                }
                if (route == null) {
                    answer(exchange, 404, error(NO_ADDRESS, "No such address: " + key), null);
                    return;
                }
                synchronized (this) {
                    if (needsSession) call.user = sessionUser(call);
                    result = route.handle(call);
                }
            } catch (Failure f) {
                answer(exchange, 200, error(f.code, f.getMessage()), null);
                return;
            } catch (SessionEnded e) {
                Map<String, Object> envelope = new LinkedHashMap<>();
                envelope.put("code", SESSION_ENDED);
                envelope.put("msg", "Your login has expired. Please log in again.");
                answer(exchange, 200, envelope, null);
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer(exchange, 500, error(BAD_REQUEST, "Server error: " + e), null);
                return;
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                exchange.getResponseHeaders().set("Content-Type", raw.type);
                exchange.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
                if (raw.bytes.length > 0) exchange.getResponseBody().write(raw.bytes);
                return;
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("code", OK);
            info.put("msg", result instanceof Done ? ((Done) result).message : "ok");
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("code", 0);
            envelope.put("msg", info.get("msg"));
            envelope.put("info", info);
            envelope.put("content", result instanceof Done ? null : result);
            answer(exchange, 200, envelope, call.newToken);
        }
    }

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("code", code);
        info.put("msg", message);
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", 0);
        envelope.put("msg", message);
        envelope.put("info", info);
        return envelope;
    }

    private static void answer(HttpExchange exchange, int status, Object json, String token) throws IOException {
        byte[] bytes = Json.write(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        if (token != null) exchange.getResponseHeaders().set("x-token", token);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Account sessionUser(Call call) {
        String token = call.header("x-token");
        Session session = token == null ? null : sessions.get(token);
        if (session == null || session.expiresAt <= System.currentTimeMillis()) {
            if (session != null) sessions.remove(token);
            throw new SessionEnded();
        }
        Account account = accounts.get(session.accountId);
        if (account == null) throw new SessionEnded();
        return account;
    }

    /** Opens a session for the account; the token goes out in the x-token header of this call. */
    void openSession(Call call, Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(account.id, System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        call.newToken = token;
    }

    void endSessions(String accountId) {
        sessions.values().removeIf(s -> s.accountId.equals(accountId));
    }

    Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) return a;
        }
        return null;
    }

    Account byUsername(String username) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(username) || (!a.email.isEmpty() && a.email.equalsIgnoreCase(username))) return a;
        }
        return null;
    }

    static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ").format(date);
    }

    /** Reads the app's "yyyy-MM-dd HH:mm:ssZ" dates; null when the value is no such date. */
    static Date parseDate(Object value) {
        String text = Json.stringOf(value);
        if (text == null) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    static String required(Map<String, Object> body, String field) {
        String value = Json.stringOf(body.get(field));
        if (value == null || value.isBlank()) throw new Failure(BAD_REQUEST, "The field " + field + " is required");
        return value.trim();
    }

    // ---- plain Java methods for tests (the server runs in the test's own JVM) ----

    /**
     * Starts the server on 127.0.0.1 at the given port, with empty state, and points the app at it
     * through the system property cgms.server. Returns that address. Port 0 picks a free port the
     * first time and the same one on later starts in this JVM, because the app reads the address
     * once (http/Url.kt).
     */
    public static synchronized String start(int port) throws IOException {
        stop();
        if (port == 0 && freePort != 0) {
            try {
                running = new Backend(freePort);
            } catch (IOException e) {
                running = null;
            }
        }
        if (running == null) running = new Backend(port);
        if (port == 0) freePort = running.server.getAddress().getPort();
        String address = "http://127.0.0.1:" + running.server.getAddress().getPort();
        System.setProperty("cgms.server", address);
        return address;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            stopped = running;
            running = null;
        }
    }

    /** Starts the server stopped last again, on its port, with the state it had (as after an outage). */
    public static synchronized void restart() throws IOException {
        stop();
        stopped.listen(stopped.server.getAddress().getPort());
        running = stopped;
    }

    /** The last SMS code the server "sent" to this phone number, or null. */
    public static String lastCode(String phone) {
        Backend b = current();
        synchronized (b) {
            return b.accountApi.lastCodes.get(phone);
        }
    }

    public static boolean hasAccount(String phone) {
        Backend b = current();
        synchronized (b) {
            return b.byPhone(phone) != null;
        }
    }

    /** The md5 hex of the account's password, or null while it has none (or there is no account). */
    public static String passwordOf(String phone) {
        Backend b = current();
        synchronized (b) {
            Account a = b.byPhone(phone);
            return a == null ? null : a.password;
        }
    }

    /** Ends every session of this account, so its next request gets the session-ended answer. */
    public static void expireSessions(String phone) {
        Backend b = current();
        synchronized (b) {
            Account a = b.byPhone(phone);
            if (a != null) b.endSessions(a.id);
        }
    }

    /** How many records of a kind ("cgm-record", "diet-record", ...) the account has on the server. */
    public static int recordCount(String phone, String kind) {
        Backend b = current();
        synchronized (b) {
            Account a = b.byPhone(phone);
            return a == null ? 0 : b.records.of(a.id, kind).size();
        }
    }

    /** The serial numbers of the transmitters registered to this account. */
    public static java.util.List<String> transmitters(String phone) {
        Backend b = current();
        synchronized (b) {
            Account a = b.byPhone(phone);
            return a == null ? new java.util.ArrayList<>() : b.records.deviceSns(a.id);
        }
    }

    /** Lets the follower read the owner's records, as the owner grants it through authorize-to; returns the share's id. */
    public static String share(String ownerPhone, String followerPhone) {
        Backend b = current();
        synchronized (b) {
            return b.shares.add(b.byPhone(ownerPhone).id, b.byPhone(followerPhone).id);
        }
    }

    /** The account's record of a kind ("user-preference", "user-health-target", "user-health", "me"), or null. */
    public static Map<String, Object> record(String phone, String kind) {
        Backend b = current();
        synchronized (b) {
            Account a = b.byPhone(phone);
            if (a != null && kind.equals("me")) return a.toJson();
            Map<String, Map<String, Object>> store = kind.equals("user-preference") ? b.accountApi.preferences
                    : kind.equals("user-health-target") ? b.accountApi.targets : b.accountApi.health;
            return a == null || store.get(a.id) == null ? null : new LinkedHashMap<>(store.get(a.id));
        }
    }

    /** The Accept-Language header of the last request, or null. */
    public static String lastLanguage() {
        return current().lastLanguage;
    }

    /** Publishes an app release that the update check (getAppConfig) then offers. */
    public static void publishRelease(String project, String appId, String os, String version, String description, boolean force) {
        Backend b = current();
        synchronized (b) {
            b.vcs.publish(project, appId, os, version, description, force);
        }
    }

    /** The names of the log files uploaded so far, oldest first. */
    public static java.util.List<String> uploadedLogs() {
        Backend b = current();
        synchronized (b) {
            java.util.List<String> names = new java.util.ArrayList<>();
            for (Vcs.Log log : b.vcs.logs) names.add(log.fileName);
            return names;
        }
    }

    private static synchronized Backend current() {
        if (running == null) throw new IllegalStateException("The stand-in server is not running");
        return running;
    }

    /** Standalone start: java -cp target/server cgms.server.Backend [port] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        System.out.println("Stand-in backend serving on " + start(port) + " (Ctrl-C stops it)");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            stop();
        }
    }
}
