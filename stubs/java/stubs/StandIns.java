/*
 * Stand-in servers (stubs/): the entry point. One small program that listens on 127.0.0.1:443 (https, with the
 * certificate that keytool makes under target/stubs at build time) and 127.0.0.1:80 (plain http), and answers by
 * host name: the auction API replacement (AuctionApi), the plain sign-in stand-in (SignIn), and a sink that keeps
 * the analytics (YQL) and beacon uploads for tests. stubs/hosts points every host name the code calls here.
 * Tests: start() once, reset() before a test, received("analytics"|"beacon") to read the sink.
 * Standalone: mvn -B test-compile exec:java (see README).
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandIns {

    static final String AUCTION_HOST = "hk.api.auctions.yahoo.com";
    static final String PROFILE_HOST = "yaccounts.query.yahoo.com";

    private static AuctionApi api;
    private static SignIn signIn;
    private static final Map<String, List<String>> sink = new HashMap<String, List<String>>();

    private StandIns() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in servers listening on 127.0.0.1:443 (https) and 127.0.0.1:80 (http)");
        Thread.currentThread().join();
    }

    /** Starts every stand-in once per JVM; later calls do nothing. */
    public static void start() {
        call("start", null);
    }

    /** Puts the data back to the state of stubs/auctions.xml, ends all sign-in sessions and clears the sink. */
    public static void reset() {
        call("reset", null);
    }

    /** The request bodies the sink got since the last reset: "analytics" (decoded YQL payloads) or "beacon". */
    @SuppressWarnings("unchecked")
    public static List<String> received(String kind) {
        return (List<String>) call("received", kind);
    }

    /**
     * Robolectric loads test-side classes (this one too) in its own class loader, one per sandbox. The servers and
     * their state live once, in the copy of this class that the system class loader holds; other copies hand over.
     */
    private static Object call(String op, String arg) {
        try {
            ClassLoader system = ClassLoader.getSystemClassLoader();
            Class<?> home = StandIns.class;
            if (home.getClassLoader() != system) {
                try {
                    home = Class.forName(StandIns.class.getName(), true, system);
                } catch (ClassNotFoundException e) {
                    // not on the system class path (e.g. exec:java): this copy is the only one
                }
            }
            Method here = home.getDeclaredMethod("here", String.class, String.class);
            here.setAccessible(true);
            return here.invoke(null, op, arg);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException("stand-ins: " + op, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized Object here(String op, String arg) throws Exception {
        if (api == null) {
            AuctionApi data = new AuctionApi();
            data.load();
            signIn = new SignIn(data);
            data.signIn = signIn;
            sink.put("analytics", new ArrayList<String>());
            sink.put("beacon", new ArrayList<String>());
            serve(HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0));
            serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
            api = data;
        }
        if ("reset".equals(op)) {
            api.load();
            signIn.clear();
            for (List<String> l : sink.values()) {
                synchronized (l) {
                    l.clear();
                }
            }
        } else if ("received".equals(op)) {
            List<String> l = sink.get(arg);
            if (l == null) {
                throw new IllegalArgumentException("no such kind: " + arg);
            }
            synchronized (l) {
                return new ArrayList<String>(l);
            }
        }
        return null;
    }

    private static void serve(HttpServer server) throws Exception {
        if (server instanceof HttpsServer) {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/server.p12"));
            try {
                keys.load(in, password);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(ssl));
        }
        server.createContext("/", StandIns::exchange);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void exchange(HttpExchange x) throws IOException {
        Res r;
        try {
            r = route(new Req(x));
        } catch (Exception e) {
            e.printStackTrace();
            r = new Res(500, "text/plain", String.valueOf(e));
        }
        Headers h = x.getResponseHeaders();
        for (String[] header : r.headers) {
            h.add(header[0], header[1]);
        }
        h.set("Content-Type", r.type);
        x.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) {
            x.getResponseBody().write(r.body);
        }
        x.close();
    }

    private static Res route(Req q) throws Exception {
        String host = q.host;
        if (host.equals(AUCTION_HOST)) {
            return api.handle(q);
        }
        if (host.equals("login.yahoo.com") || host.equals("fb.member.yahoo.com") || host.equals(PROFILE_HOST)) {
            return signIn.handle(q);
        }
        if (host.equals("edit.yahoo.com") || host.equals("mlogin.yahoo.com") || host.equals("mobileexchange.yahoo.com")) {
            return signIn.page(q);
        }
        if (host.endsWith("query.yahoo.com") && q.path.equals("/v1/public/yql")) {
            keep("analytics", yqlPayload(q));
            // Every YQL request gets this same fixed reply, whatever its query: a count of 0, null
            // results, and no created or lang fields, unlike the public YQL service, which runs
            // the query and puts those fields in its query object.
            return new Res(200, "application/json", "{\"query\":{\"count\":0,\"results\":null}}");
        }
        if (host.equals("tracking.example") && q.path.startsWith("/57a4/")) {
            keep("beacon", q.text());
            return new Res(202, "text/plain", "OK");
        }
        return new Res(404, "text/plain", "no stand-in for " + host + q.path);
    }

    private static void keep(String kind, String body) {
        List<String> l = sink.get(kind);
        synchronized (l) {
            l.add(body);
        }
    }

    /** The trackdata of "INSERT INTO data.track2 (trackdata) VALUES ('...')": base64 (or Y64) of gzip, or plain JSON. */
    private static String yqlPayload(Req q) throws IOException {
        String s = q.p("q");
        if (s == null) {
            return q.text();
        }
        int a = s.indexOf("VALUES ('"), b = s.lastIndexOf("')");
        String data = a < 0 || b < a ? s : s.substring(a + 9, b);
        if (data.startsWith("{")) {
            return data;
        }
        try {
            byte[] zipped = Base64.getMimeDecoder().decode(data.replace('.', '+').replace('_', '/').replace('-', '='));
            return new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return data;
        }
    }

    private static final int[] COLOURS = {0x1565C0, 0xC62828, 0x2E7D32, 0xEF6C00, 0x6A1B9A, 0x00838F, 0x4E342E, 0xAD1457};

    /** A small solid-colour PNG for /img/NAME.png: NAME "-s" is a thumbnail; the colour follows the name. */
    static Res image(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
        boolean thumb = name.endsWith("-s");
        int w = thumb ? 80 : 320, h = thumb ? 60 : 240;
        int rgb = COLOURS[Math.abs(name.replace("-s", "").hashCode()) % COLOURS.length];
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            z.write(0);
            for (int x = 0; x < w; x++) {
                z.write(rgb >> 16);
                z.write(rgb >> 8);
                z.write(rgb);
            }
        }
        z.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return new Res(200, "image/png", png.toByteArray());
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(data);
        out.writeInt(data.length);
        out.write(type.getBytes(UTF_8));
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One request: host without port, path, query and form parameters (a list also splits at commas), cookies. */
    static final class Req {
        final String host, path;
        final byte[] body;
        final Headers headers;
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        final Map<String, String> cookies = new HashMap<String, String>();

        Req(HttpExchange x) throws IOException {
            headers = x.getRequestHeaders();
            String h = headers.getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = x.getRequestURI().getPath();
            body = x.getRequestBody().readAllBytes();
            parse(x.getRequestURI().getRawQuery());
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(text());
            }
            List<String> cookieHeaders = headers.get("Cookie");
            for (String header : cookieHeaders == null ? new ArrayList<String>() : cookieHeaders) {
                for (String c : header.split(";")) {
                    int i = c.indexOf('=');
                    if (i > 0) {
                        cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
                    }
                }
            }
        }

        private void parse(String s) {
            if (s == null) {
                return;
            }
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    String name = URLDecoder.decode(pair.substring(0, i), UTF_8);
                    params.computeIfAbsent(name, k -> new ArrayList<String>()).add(URLDecoder.decode(pair.substring(i + 1), UTF_8));
                }
            }
        }

        /** The first value, or null when absent or empty. */
        String p(String name) {
            List<String> l = params.get(name);
            return l == null || l.get(0).trim().isEmpty() ? null : l.get(0).trim();
        }

        List<String> all(String name) {
            List<String> out = new ArrayList<String>();
            for (String v : params.getOrDefault(name, new ArrayList<String>())) {
                for (String part : v.split(",")) {
                    if (!part.trim().isEmpty()) {
                        out.add(part.trim());
                    }
                }
            }
            return out;
        }

        String text() {
            return new String(body, UTF_8);
        }
    }

    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        final List<String[]> headers = new ArrayList<String[]>();

        Res(int status, String type, String body) {
            this(status, type, body.getBytes(UTF_8));
        }

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Res header(String name, String value) {
            headers.add(new String[] {name, value});
            return this;
        }
    }
}
