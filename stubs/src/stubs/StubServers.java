// Stand-in for the outside servers that the app calls (they can't be had here): the update server
// and the tweet and instagram pages (TLS on 443), the website (port 80) and the OLAP server with
// database EvleriaTwitterDB (main port 7777, fallback 7787). Every answer is computed from
// stubs/tweets.csv. The tests and the launcher start it in-process; stubs/hosts points the app's
// host names here.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers every request in handle, which decodes the raw query into a map and then dispatches by
 * port: the web port gets one fixed page, the TLS port gets the update reply or a tweet or
 * Instagram page, and any other port speaks the OLAP text protocol. Each OLAP request except login
 * must carry a sid issued by /server/login. Failures come back as status 400 with a
 * code;"message"; line, using code 1000 for runtime errors that are not OLAP errors. The servers,
 * sessions and logged-in uids are static and shared by all ports. start loads the data once before
 * it opens any server, and stop closes only the ports it is given.
 */
public final class StubServers {
    // The stub's settings: where the update server sends the app, and the one OLAP user.
    static final String OLAP_HOST = "tweet-cubes.example";
    static final String OLAP_PORT = "7777";
    static final String INFO_URI = "http://www.acme-analytics.example/info";
    static final String USER = "Android_user";
    static final String PASSWORD = "YOUR_PASSWORD";
    static final String KEYSTORE_PASSWORD = "changeit";
    public static final int WEB_PORT = 80;
    public static final int PAGES_PORT = 443;
    public static final int OLAP_MAIN_PORT = 7777;
    public static final int OLAP_FALLBACK_PORT = 7787;

    private static final Map<Integer, HttpServer> servers = new HashMap<>();
    private static final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private static final Set<String> loggedIn = ConcurrentHashMap.newKeySet();
    private static Olap olap;

    private static final class OlapError extends RuntimeException {
        final int code;

        OlapError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Starts the servers of the given ports, or all of them; those already running stay. */
    public static synchronized void start(int... ports) throws Exception {
        if (olap == null) {
            olap = new Olap(System.getProperty("stub.data", "stubs/tweets.csv"));
        }
        for (int port : ports.length == 0 ? new int[] {WEB_PORT, PAGES_PORT, OLAP_MAIN_PORT, OLAP_FALLBACK_PORT} : ports) {
            if (!servers.containsKey(port)) {
                HttpServer server;
                if (port == PAGES_PORT) {
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(port), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    server = https;
                } else {
                    server = HttpServer.create(new InetSocketAddress(port), 0);
                }
                server.createContext("/", exchange -> handle(port, exchange));
                server.start();
                servers.put(port, server);
            }
        }
    }

    public static synchronized void stop(int... ports) {
        for (int port : ports) {
            HttpServer server = servers.remove(port);
            if (server != null) {
                server.stop(0);
            }
        }
    }

    /** The uids that told the update server twapp=1 and not twapp=0 since. */
    public static Set<String> loggedInUids() {
        return loggedIn;
    }

    private static void handle(int port, HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = parameter.indexOf('=');
            if (equals > 0) {
                query.put(parameter.substring(0, equals), URLDecoder.decode(parameter.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        try {
            if (port == WEB_PORT) {
                body = "<html><body><h1>Acme Analytics</h1></body></html>";
            } else if (port == PAGES_PORT) {
                body = path.equals("/update") ? update(query) : page(path);
                status = body.contains("Sorry, that page doesn't exist") ? 404 : 200;
            } else {
                body = olap(path, query);
            }
        } catch (OlapError e) {
            status = 400;
            body = e.code + ";\"" + e.getMessage() + "\";\n";
        } catch (RuntimeException e) {
            status = 400;
            body = "1000;\"" + e + "\";\n";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String update(Map<String, String> query) {
        if ("1".equals(query.get("twapp"))) {
            loggedIn.add(String.valueOf(query.get("uid")));
        } else {
            loggedIn.remove(String.valueOf(query.get("uid")));
        }
        return "{\"host\":\"" + OLAP_HOST + "\",\"port\":\"" + OLAP_PORT + "\",\"info_uri\":\"" + INFO_URI + "\"}";
    }

    private static String page(String path) {
        if (path.startsWith("/p/")) {
            String code = path.substring(3).replace("/", "");
            return "<html><head><meta property=\"og:image\" content=\"https://scontent.cdninstagram.example/" + code
                    + ".jpg\"></head><body></body></html>";
        }
        Olap.Tweet tweet = path.startsWith("/a/status/") ? olap.tweet(path.substring("/a/status/".length())) : null;
        if (tweet == null || tweet.text.isEmpty()) {
            return "<html><body><h1>Sorry, that page doesn't exist!</h1></body></html>";
        }
        String time = LocalDate.now().minusDays(tweet.daysBack).atTime(tweet.hour, tweet.minute)
                .format(DateTimeFormatter.ofPattern("h:mm a - d MMM yyyy", Locale.ENGLISH));
        return "<html><body><div class=\"main-tweet-container\"><table><tr><td class=\"avatar\">"
                + "<img src=\"https://pbs.twimg.example/profile_images/" + tweet.user + ".png\"></td>"
                + "<td><div class=\"fullname\">" + html(tweet.fullName) + "</div><span class=\"username\">@" + tweet.user
                + "</span></td></tr></table><div class=\"dir-ltr\">" + html(tweet.text) + "</div>"
                + "<div class=\"metadata\">" + time + "</div>"
                + (tweet.picture.isEmpty() ? "" : "<div class=\"media\"><img src=\"" + tweet.picture + "\"></div>")
                + "</div></body></html>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String olap(String path, Map<String, String> query) {
        if (path.equals("/")) {
            return "";
        }
        if (path.equals("/server/login")) {
            if (!USER.equals(query.get("user")) || !PASSWORD.equals(query.get("password"))) {
                throw new OlapError(1014, "login failed");
            }
            String sid = UUID.randomUUID().toString().substring(0, 8);
            sessions.add(sid);
            return sid + ";3600;\n";
        }
        if (!sessions.contains(String.valueOf(query.get("sid")))) {
            throw new OlapError(1015, "invalid session");
        }
        switch (path) {
            case "/server/logout":
                sessions.remove(query.get("sid"));
                return "1;\n";
            case "/element/info": {
                Olap.Dimension dimension = olap.dimensions.get(query.get("name_dimension").toLowerCase(Locale.ROOT));
                Integer id = query.containsKey("element") ? Integer.valueOf(query.get("element")) : dimension.idOf(query.get("name_element"));
                if (id == null || !dimension.names.containsKey(id)) {
                    throw new OlapError(1008, "element not found");
                }
                return dimension.info(id) + "\n";
            }
            case "/cube/info":
                return cube(query).info() + "\n";
            case "/cell/export":
                return export(cube(query), query);
            case "/cell/values": {
                Olap.Cube cube = cube(query);
                StringBuilder out = new StringBuilder();
                for (String cellPath : query.getOrDefault("paths", "").split(":")) {
                    if (!cellPath.isEmpty()) {
                        Double value = cube.cells.get(path(cellPath));
                        out.append(value == null ? "1;0;;" : "1;1;" + Olap.number(value) + ";").append('\n');
                    }
                }
                return out.toString();
            }
            case "/view/calculate":
                return String.join("\n", olap.top(query.get("view_subsets"))) + "\n";
            default:
                throw new OlapError(1001, "unknown request");
        }
    }

    private static Olap.Cube cube(Map<String, String> query) {
        Olap.Cube cube = olap.cubes.get(String.valueOf(query.get("name_cube")).toLowerCase(Locale.ROOT));
        if (cube == null) {
            throw new OlapError(1009, "cube not found");
        }
        return cube;
    }

    private static int[] path(String path) {
        return Arrays.stream(path.split(",")).mapToInt(Integer::parseInt).toArray();
    }

    /** Up to blocksize lines type;exists;value;path; after the given path, then done;total;. */
    private static String export(Olap.Cube cube, Map<String, String> query) {
        TreeMap<int[], Double> cells = cube.area(query.get("area"), "1".equals(query.get("base_only")));
        if (query.containsKey("path")) {
            cells = new TreeMap<>(cells.tailMap(path(query.get("path")), false));
        }
        int blocksize = Integer.parseInt(query.get("blocksize"));
        StringBuilder out = new StringBuilder();
        int exported = 0;
        for (Map.Entry<int[], Double> cell : cells.entrySet()) {
            if (exported == blocksize) {
                break;
            }
            out.append("1;1;").append(Olap.number(cell.getValue())).append(';');
            out.append(String.join(",", Arrays.stream(cell.getKey()).mapToObj(String::valueOf).toList())).append(";\n");
            exported++;
        }
        return out.append(exported == cells.size() ? 1 : 0).append(';').append(cells.size()).append(";\n").toString();
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("stub.keystore", "target/stub-keystore.p12");
        if (!new File(file).exists()) {
            new File(file).getAbsoluteFile().getParentFile().mkdirs();
            // keytool makes a self-signed certificate here, unlike the real hosts, whose
            // certificates chain to public authorities, so a client accepts this one only if it
            // trusts this keystore or skips certificate checks.
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=mobile.twitter.com", "-ext", "SAN=dns:mobile.twitter.com,dns:instagram.com,dns:www.instagram.com,dns:update.acme-analytics.example",
                    "-storetype", "PKCS12", "-keystore", file, "-storepass", KEYSTORE_PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(store, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
