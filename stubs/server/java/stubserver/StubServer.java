// Stand-in for the app's server (not to be had): the ServiceApi endpoints on the JDK HttpServer, with data in memory seeded from seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The server: parses each request (query, form, multipart, JSON body, accessToken header), finds the route that
 * ServiceApi declares for its verb and path, and answers with the ServiceResult envelope. Everything else on the
 * host is a file: uploads, placeholder images and the few web pages the app opens.
 * Settings: port (first argument of main, default 8888), system properties stubserver.seed (seed file, default
 * stubs/server/seed.json) and stubserver.host (bind address, default 127.0.0.1).
 */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String HOST = "http://app-host.example:8888/";
    static final String API = "/platform/";

    final Db db;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        start(port);
        System.out.println("stub server on " + System.getProperty("stubserver.host", "127.0.0.1") + ":" + port);
    }

    /** Starts a server on the port (0 = any free one); getPort() tells which. */
    public static StubServer start(int port) throws IOException {
        Path seed = Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
        return new StubServer(port, new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
    }

    /** The last SMS code "sent" to a phone, as the SMS gateway would deliver it. */
    public static String lastSmsCode(String mobile) {
        // kept in the JVM's properties: tests in another Robolectric sandbox (another copy of this class) read them too
        return System.getProperty("stubserver.sms." + mobile);
    }

    /**
     * Nothing reaches a phone here: the code is only kept in a JVM property, where lastSmsCode
     * reads it back, and printed to standard output.
     */
    static void sendSms(String mobile, String code) {
        System.setProperty("stubserver.sms." + mobile, code);
        System.out.println("[sms] " + mobile + " 验证码 " + code);
    }

    StubServer(int port, String seedJson) throws IOException {
        db = new Db(JsonParser.parseString(seedJson).getAsJsonObject());
        new AccountApi(this).register();
        new VenueApi(this).register();
        new SportApi(this).register();
        new SocialApi(this).register();
        http = HttpServer.create(new InetSocketAddress(System.getProperty("stubserver.host", "127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- routing

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String verb;
        final String[] parts;
        final Handler h;

        Route(String verb, String path, Handler h) {
            this.verb = verb;
            this.parts = path.split("/");
            this.h = h;
        }

        boolean match(String verb, String[] path, Map<String, String> vars) {
            if (!this.verb.equals(verb) || path.length != parts.length) {
                return false;
            }
            Map<String, String> found = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    found.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return false;
                }
            }
            vars.putAll(found);
            return true;
        }
    }

    /** Declares "VERB path/{var}" for a handler; several verbs may share one handler ("GET|POST"). */
    void on(String verbs, String path, Handler h) {
        for (String v : verbs.split("\\|")) {
            routes.add(new Route(v, path, h));
        }
    }

    /** An answer with its own message. */
    static final class Msg {
        final Object result;
        final String message;

        Msg(Object result, String message) {
            this.result = result;
            this.message = message;
        }
    }

    /** A refusal: code != 200 with the message the app shows. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }

        Fail(String message) {
            this(500, message);
        }
    }

    /** Requests being answered, kept in the JVM's properties so that every sandbox's copy of this class sees one count. */
    private static AtomicInteger busy() {
        return (AtomicInteger) System.getProperties().computeIfAbsent("stubserver.busy", k -> new AtomicInteger());
    }

    /** True while no request is being answered. */
    public static boolean idle() {
        return busy().get() == 0;
    }

    private void handle(HttpExchange ex) throws IOException {
        busy().incrementAndGet();
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith(API) && !path.startsWith(API + "marathon/")) {
                api(ex, URLDecoder.decode(path.substring(API.length()), "UTF-8"));
            } else {
                file(ex, URLDecoder.decode(path, "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            busy().decrementAndGet();
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Req r = new Req(ex, this);
        String[] parts = path.split("/");
        JsonObject env = new JsonObject();
        Route route = null;
        for (Route rt : routes) {
            if (rt.match(ex.getRequestMethod(), parts, r.vars)) {
                route = rt;
                break;
            }
        }
        if (route == null) {
            env.addProperty("code", 404);
            env.addProperty("message", "接口不存在：" + ex.getRequestMethod() + " " + path);
        } else {
            try {
                Object out;
                synchronized (db) {
                    out = route.h.handle(r);
                }
                String message = "操作成功";
                if (out instanceof Msg) {
                    message = ((Msg) out).message;
                    out = ((Msg) out).result;
                }
                env.addProperty("code", 200);
                env.addProperty("message", message);
                env.add("result", out instanceof JsonElement ? (JsonElement) out : GSON.toJsonTree(out));
            } catch (Fail f) {
                env.addProperty("code", f.code);
                env.addProperty("message", f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                env.addProperty("code", 500);
                env.addProperty("message", "服务器内部错误");
            }
        }
        System.out.println("[api] " + ex.getRequestMethod() + " " + path + " -> " + env.get("code")
                + (env.get("code").getAsInt() == 200 ? "" : " " + env.get("message").getAsString()));
        send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- files

    /** Keeps an uploaded file under a new path on this host and gives its URL. */
    String saveFile(String name, byte[] data) {
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        String path = "/upload/" + Db.today().replace("-", "") + "/" + db.nextId("f") + ext;
        files.put(path, data);
        return HOST + path.substring(1);
    }

    private void file(HttpExchange ex, String path) throws IOException {
        byte[] data = files.get(path);
        String lower = path.toLowerCase();
        if (data != null) {
            send(ex, 200, lower.endsWith(".mp4") ? "video/mp4" : lower.endsWith(".png") ? "image/png" : "image/jpeg", data);
        } else if (lower.matches(".*\\.(png|jpe?g|gif|webp)$")) {
            send(ex, 200, "image/png", placeholder(path));
        } else if (lower.endsWith(".pdf")) {
            byte[] pdf = Pages.pdf(db, path);
            send(ex, pdf == null ? 404 : 200, "application/pdf", pdf == null ? new byte[0] : pdf);
        } else {
            String html = Pages.page(db, path, query(ex.getRequestURI().getRawQuery()));
            if (html == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** A tiny PNG of one solid colour, the colour chosen by the path so that different pictures differ. */
    static byte[] placeholder(String path) throws IOException {
        float hue = (path.hashCode() & 0xffff) / 65536f;
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
                map.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    // ---------------------------------------------------------------- request

    /** One request: form fields, query, path variables and multipart text parts in one map; files apart. */
    static final class Req {
        final Map<String, String> vars = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final String token;
        final StubServer srv;
        String body = "";

        Req(HttpExchange ex, StubServer srv) throws IOException {
            this.srv = srv;
            this.token = ex.getRequestHeaders().getFirst("accessToken");
            vars.putAll(query(ex.getRequestURI().getRawQuery()));
            byte[] raw = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                multipart(raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                vars.putAll(query(new String(raw, StandardCharsets.UTF_8)));
            } else {
                body = new String(raw, StandardCharsets.UTF_8);
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        private void multipart(byte[] raw, String boundary) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(raw, sep, 0);
            while (pos >= 0) {
                int start = pos + sep.length + 2;
                int next = indexOf(raw, sep, start);
                int headEnd = indexOf(raw, blank, start);
                if (next < 0 || headEnd < 0 || headEnd > next) {
                    break;
                }
                String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = java.util.Arrays.copyOfRange(raw, headEnd + 4, next - 2);
                String name = attr(head, "name");
                String fileName = attr(head, "filename");
                if (fileName != null) {
                    files.put(name, data);
                    fileNames.put(name, fileName);
                } else if (name != null) {
                    vars.put(name, new String(data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** A parameter, "" when absent. */
        String s(String name) {
            String v = vars.get(name);
            return v == null ? "" : v.trim();
        }

        boolean has(String name) {
            return !s(name).isEmpty() && !"null".equals(s(name));
        }

        int i(String name, int def) {
            try {
                return has(name) ? (int) Double.parseDouble(s(name)) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String name) {
            try {
                return has(name) ? Double.parseDouble(s(name)) : 0;
            } catch (NumberFormatException e) {
                throw new Fail("参数格式错误：" + name);
            }
        }

        /** A parameter that must be given. */
        String need(String name, String message) {
            if (!has(name)) {
                throw new Fail(message);
            }
            return s(name);
        }

        /** The signed-in user of the accessToken header, or null. */
        JsonObject userOrNull() {
            return srv.db.userByToken(token);
        }

        /** The signed-in user; refused when the token is missing or unknown. */
        JsonObject user() {
            JsonObject u = userOrNull();
            if (u == null) {
                throw new Fail(401, "登录已失效，请重新登录");
            }
            return u;
        }

        /** The user a userId-like parameter names, else the signed-in one. */
        JsonObject userParam(String name) {
            if (has(name)) {
                JsonObject u = srv.db.get("users", s(name));
                if (u != null) {
                    return u;
                }
            }
            return user();
        }

        /** Who acts: the signed-in user; the userId-like parameter only when no token is given. */
        JsonObject actor(String name) {
            JsonObject u = userOrNull();
            return u != null ? u : userParam(name);
        }

        /** The id of the signed-in user, "" when none. */
        String uid() {
            JsonObject u = userOrNull();
            return u == null ? "" : Db.str(u, "id");
        }

        JsonObject json() {
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }
    }
}
