/*
 * Stand-in for the app's HTTP backend (the real service cannot be had): a small working server on
 * 127.0.0.1 (JDK com.sun.net.httpserver) that answers every path the app calls, from the state in
 * Backend, loaded from stubs/server/seed/. It reads form-urlencoded and multipart bodies, stores
 * uploads and Base64 pictures as files and serves them (and the seed pictures, the update APK and
 * exported sign-up sheets) by GET under the relative paths it hands out.
 *
 * Tests: StubServer.shared() starts it once per JVM and sets the system property "hanfuqing.server"
 * (read by StaticData.urlPre) when it is not set yet. Start command: main() (or StartApp).
 * Test hooks over HTTP too: GET __stub/reset, __stub/sms?arg=PHONE, __stub/token?arg=PHONE, __stub/version?arg=V,
 * __stub/next?arg=PATH%0ASTATUS%0ABODY.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class StubServer {
    private static final String URL_PROPERTY = "stubs.server.url";
    private static StubServer shared;

    private final Backend backend;       // null in a facade (see shared())
    private final Path seedFiles;
    private final String baseUrl;
    private final Map<String, String[]> next = new HashMap<>();   // answerNext

    private StubServer(int port, Path seedDir) throws IOException {
        Path store = Files.createTempDirectory("hanfuqing-stub-files");
        backend = new Backend(seedDir, store);
        seedFiles = seedDir.resolve("files");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        Runtime.getRuntime().addShutdownHook(new Thread(() -> clear(store)));
    }

    private StubServer(String baseUrl) { backend = null; seedFiles = null; this.baseUrl = baseUrl; }

    /**
     * The one server of this JVM, started on first use at a free port (or system property "stub.port").
     * Robolectric loads test classes once per sandbox class loader; a second loader gets a facade that
     * reaches the running server through its "__stub/..." paths.
     */
    public static synchronized StubServer shared() {
        if (shared != null) return shared;
        String running = System.getProperty(URL_PROPERTY);
        if (running != null) return shared = new StubServer(running);
        try {
            String port = System.getProperty("stub.port", "");
            shared = new StubServer(port.isEmpty() ? 0 : Integer.parseInt(port), seedDir());
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        System.setProperty(URL_PROPERTY, shared.baseUrl);
        if (System.getProperty("hanfuqing.server") == null) System.setProperty("hanfuqing.server", shared.baseUrl);
        return shared;
    }

    private static Path seedDir() {
        String p = System.getProperty("stub.seed");
        if (p != null) return Paths.get(p);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent())
            if (Files.isDirectory(d.resolve("stubs/server/seed"))) return d.resolve("stubs/server/seed");
        throw new IllegalStateException("stubs/server/seed not found from " + Paths.get("").toAbsolutePath());
    }

    public String baseUrl() { return baseUrl; }

    /** Reloads the seed state and deletes the uploaded and exported files. */
    public void reset() { admin("reset", ""); }

    /** The last SMS code sent to the phone (GetPhoneChangeShotMessage), or null. */
    public String lastSmsCode(String phone) { return admin("sms", phone); }

    /** The token of the user with that phone (the login answers the same), or null. */
    public String tokenOf(String phone) { return admin("token", phone); }

    /** The version GetVersion answers (the seed says "1.0"). */
    public void setVersion(String version) { admin("version", version); }

    /** The next request to this path (any case) gets this status and body instead of its answer. */
    public void answerNext(String path, int status, String body) { admin("next", path + "\n" + status + "\n" + body); }

    private String admin(String op, String arg) {
        if (backend == null) return remote(op, arg);
        synchronized (backend) {
            switch (op) {
                case "reset": backend.load(); clear(backend.store); next.clear(); return "ok";
                case "next": String[] a = arg.split("\n", 3); next.put(a[0].toLowerCase(Locale.ROOT), a); return "ok";
                case "sms": return backend.sms.get(arg);
                case "token": return backend.byPhone(arg) == null ? null : backend.byPhone(arg).token;
                case "version": backend.version = arg; return "ok";
                default: return null;
            }
        }
    }

    private String remote(String op, String arg) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "__stub/" + op + "?arg=" + URLEncoder.encode(arg, "UTF-8")).openConnection();
            String s = new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
            return c.getResponseCode() == 404 ? null : s;
        } catch (IOException e) {
            return null;
        }
    }

    private static void clear(Path store) {
        try (Stream<Path> s = Files.walk(store)) {
            s.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(store)).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            // the raw target, since "//DownLoad/x" would parse as an authority; repeated slashes collapse
            String target = ex.getRequestURI().toString(), rawPath = target.replaceFirst("\\?.*", "");
            String path = URI.create(rawPath.replaceAll("/+", "/")).getPath().replaceFirst("^/", "");
            Backend.Req r = new Backend.Req();
            form(target.contains("?") ? target.substring(target.indexOf('?') + 1) : null, r);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.toLowerCase().startsWith("multipart/") && boundary.find()) multipart(body, boundary.group(1), r);
            else form(new String(body, StandardCharsets.UTF_8), r);

            if (path.startsWith("__stub/")) {
                String v = admin(path.substring(7), r.p("arg"));
                send(ex, v == null ? 404 : 200, "text/plain; charset=utf-8", v == null ? new byte[0] : v.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String[] once;
            synchronized (backend) { once = next.remove(path.toLowerCase(Locale.ROOT)); }
            if (once != null) {
                send(ex, Integer.parseInt(once[1]), "text/plain; charset=utf-8", once[2].getBytes(StandardCharsets.UTF_8));
                return;
            }
            Function<Backend.Req, Object> route = backend.route(path);
            if (route != null) {
                Object answer;
                synchronized (backend) { answer = route.apply(r); }
                json(ex, 200, answer.toString());
                return;
            }
            Path file = file(path);
            if (file == null) json(ex, 404, Backend.fail("无此接口或文件: " + path).toString());
            else send(ex, 200, contentType(path), Files.readAllBytes(file));
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, Backend.fail("服务器错误: " + e).toString());
        }
    }

    /** An uploaded or exported file in the store, else a seed file (pictures, the update APK). */
    private Path file(String path) {
        for (Path dir : new Path[]{backend.store, seedFiles}) {
            Path f = dir.resolve(path).normalize();
            if (!path.isEmpty() && f.startsWith(dir) && Files.isRegularFile(f)) return f;
        }
        return null;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : p.endsWith(".gif") ? "image/gif"
                : p.endsWith(".apk") ? "application/vnd.android.package-archive" : p.endsWith(".xls") ? "application/vnd.ms-excel"
                : "application/octet-stream";
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** name=value&... (UTF-8); a bare name (xUtils' null value) counts as "". */
    private static void form(String text, Backend.Req r) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!name.isEmpty()) r.params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: parts with a filename go to r.files (bytes), the others to r.params (UTF-8 text). */
    private static void multipart(byte[] body, String boundary, Backend.Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int at = indexOf(body, delimiter, 0); at >= 0; ) {
            int start = at + delimiter.length + 2, next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headEnd = indexOf(body, blank, start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                Matcher name = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"").matcher(head);
                if (name.find()) {
                    if (head.contains("filename=")) r.files.put(name.group(1), content);
                    else r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = shared();
        System.out.println("Stand-in backend of hanfuqing at " + s.baseUrl() + " (seed: " + seedDir() + ")");
        Thread.currentThread().join();
    }
}
