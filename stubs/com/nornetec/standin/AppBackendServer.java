// Stand-in for the SRM app backend, which is not served: one small HTTP server on loopback (the JDK's
// com.sun.net.httpserver) for the app's three hosts (B: version and config API, A: adverts, O: boss back
// office) and the files they hand out (apk, module zip, background and advert images, module pages).
// It answers from the data held here (put in by the setters) and from what the app sends. The app
// reaches it only through its own settings: prefs serverUrl, advertUrl and bossUrl set to start()'s URL.
package com.nornetec.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class AppBackendServer {
    /** Advert dates, in the form the app's CommonUtil.stringToDate reads. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A version on offer: an app build (its apk) or an H5 module (its files, zipped when fetched). */
    public static final class Release {
        public final String version;
        public final boolean forced;
        public String title = "";
        public String content = "";
        public String specialTip = "";
        /** Hex colour without '#'. */
        public String specialColor = "";
        final byte[] apk;
        final Map<String, byte[]> files;

        Release(String version, boolean forced, byte[] apk, Map<String, byte[]> files) {
            this.version = version;
            this.forced = forced;
            this.apk = apk;
            this.files = files;
        }
    }

    private static final class Advert {
        String position, address;
        int color;
        Date start, end;
    }

    private static final List<Release> apps = new CopyOnWriteArrayList<>();
    private static final List<Release> modules = new CopyOnWriteArrayList<>();
    private static final Map<String, Integer> backgrounds = new ConcurrentHashMap<>();
    private static final List<String[]> notices = new CopyOnWriteArrayList<>();
    private static final List<Advert> adverts = new CopyOnWriteArrayList<>();
    private static final Map<String, Map<String, String>> bossUsers = new ConcurrentHashMap<>();
    private static final Map<String, String[]> hotels = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, String>>> accounts = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> documents = new ConcurrentHashMap<>();
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    private static HttpServer server;
    private static ExecutorService executor;

    private AppBackendServer() {
    }

    /** Starts the server on a free loopback port (once) and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", AppBackendServer::handle);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "app-backend-standin");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Forgets all data, sessions and the request log. */
    public static void reset() {
        for (Map<?, ?> m : Arrays.asList(backgrounds, bossUsers, hotels, accounts, tokens, devices, documents)) {
            m.clear();
        }
        for (List<?> l : Arrays.asList(apps, modules, notices, adverts, requests)) {
            l.clear();
        }
    }

    /** An app version; apk null builds a small archive naming the version. */
    public static Release addAppVersion(String version, boolean forced, byte[] apk) {
        Release r = new Release(version, forced, apk, null);
        apps.add(r);
        return r;
    }

    /** A module version; files are keyed by their path in the zip, e.g. "srm_hy/html/login.html". */
    public static Release addModuleVersion(String version, boolean forced, Map<String, byte[]> files) {
        Release r = new Release(version, forced, null, new TreeMap<>(files));
        modules.add(r);
        return r;
    }

    /** The start background for a module version: an image of this colour, built at the size asked. */
    public static void setBackground(String moduleVersion, int rgb) {
        backgrounds.put(moduleVersion, rgb);
    }

    /** A push notice type and the page it opens, for modules from sinceModuleVersion on (null: all). */
    public static void addNotice(String noticeType, String url, String sinceModuleVersion) {
        notices.add(new String[] {noticeType, url, sinceModuleVersion});
    }

    /** An advert at a position (the app asks for "SRMapp"): an image of this colour, shown start..end. */
    public static void addAdvert(String position, int rgb, String address, Date start, Date end) {
        Advert a = new Advert();
        a.position = position;
        a.color = rgb;
        a.address = address;
        a.start = start;
        a.end = end;
        adverts.add(a);
    }

    public static void addBossUser(String userId, String loginNo, String password, String userName,
            String nickName, String displayName, String userImgUrl) {
        Map<String, String> u = new LinkedHashMap<>();
        u.put("userId", userId);
        u.put("userName", userName);
        u.put("loginNo", loginNo);
        u.put("nickName", nickName);
        u.put("displayName", displayName);
        u.put("userImgUrl", userImgUrl);
        u.put("password", password);
        bossUsers.put(loginNo, u);
    }

    /** A hotel; test hotels are left out when the app asks with ignoreTest=true. */
    public static void addHotel(String hotelNo, String hotelName, boolean test) {
        hotels.put(hotelNo, new String[] {hotelNo, hotelName, String.valueOf(test)});
        accounts.putIfAbsent(hotelNo, new CopyOnWriteArrayList<>());
    }

    public static void addHotelAccount(String hotelNo, String userGuid, String loginAccount, String name,
            String nickname) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("userGuid", userGuid);
        a.put("loginAccount", loginAccount);
        a.put("name", name);
        a.put("nickname", nickname);
        accounts.computeIfAbsent(hotelNo, k -> new CopyOnWriteArrayList<>()).add(a);
    }

    /** A document the pages link to (Excel, Word), served at /files/doc/name; returns its URL. */
    public static String addDocument(String name, byte[] bytes) throws IOException {
        documents.put(name, bytes);
        return start() + "/files/doc/" + name;
    }

    /** The user id a login.do or goBoss.do token stands for, or null. */
    public static String tokenUser(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** What the device sent with its last config/notice call, or null. */
    public static Map<String, String> device(String deviceId) {
        return devices.get(deviceId);
    }

    /** "METHOD /path" of each request so far. */
    public static List<String> requests() {
        return new ArrayList<>(requests);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + path);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
            if (path.startsWith("/files/") || path.startsWith("/srm_hy/")) {
                serveFile(ex, path);
                return;
            }
            Map<String, String> p = params(ex);
            Object body;
            switch (path) {
                case "/v2/m/api/version/getHttpRootDomain":
                    body = ok(map("domainUrl", base, "pandoraDomainUrl", base));
                    break;
                case "/v2/m/api/version/info":
                    body = versionInfo(p, base);
                    break;
                case "/v2/m/api/config/backgroundImg":
                    body = background(p, base);
                    break;
                case "/v2/m/api/config/notice":
                    body = notice(p);
                    break;
                case "/api/advert/fetchListByDate":
                    body = advertList(p, base);
                    break;
                case "/v2/m/api/app/boss/login.do":
                    body = bossLogin(p);
                    break;
                case "/v2/m/api/app/boss/queryHotels.do":
                    body = queryHotels(p);
                    break;
                case "/v2/m/api/app/boss/queryHotelAccount.do":
                    body = queryHotelAccount(p);
                    break;
                case "/v2/m/api/app/boss/goBoss.do":
                    body = goBoss(p);
                    break;
                default:
                    send(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(ex, 200, "application/json;charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Picks the update type from the versions the app sent against the versions held. */
    private static Object versionInfo(Map<String, String> p, String base) {
        if (p.containsKey("param")) {
            JsonObject sent = GSON.fromJson(p.get("param"), JsonObject.class);
            for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    p.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        String app = p.get("appVersion");
        String module = p.get("moduleVersion");
        if (empty(app) || empty(module)) {
            return fail("1001", "appVersion and moduleVersion are required");
        }
        Release r = newest(apps, app);
        int type = 0;
        String url = "";
        String appVersion = app;
        String moduleVersion = module;
        if (r != null) {
            type = anyForced(apps, app) ? 1 : 4;
            url = base + "/files/app/" + r.version + ".apk";
            appVersion = r.version;
        } else if ((r = newest(modules, module)) != null) {
            type = anyForced(modules, module) ? 2 : 3;
            url = base + "/files/module/" + r.version + ".zip";
            moduleVersion = r.version;
        }
        Map<String, Object> data = map("moduleVersion", moduleVersion, "appVersion", appVersion);
        data.put("updateType", type);
        data.put("url", url);
        data.put("updateTitle", r == null ? "" : r.title);
        data.put("updateContent", r == null ? "" : r.content);
        data.put("updateSpecialTip", r == null ? "" : r.specialTip);
        data.put("updateSpecialColor", r == null ? "" : r.specialColor);
        return ok(data);
    }

    /** The background of the module version sent, at the size sent; url "" when none is held. */
    private static Object background(Map<String, String> p, String base) {
        String module = p.get("moduleVersion");
        String size = p.get("size") != null && p.get("size").matches("\\d{1,4}x\\d{1,4}") ? p.get("size") : "1080x1920";
        boolean held = module != null && backgrounds.containsKey(module);
        return ok(map("url", held ? base + "/files/bg/" + module + "/" + size + ".png" : "", "moduleVersion", module));
    }

    /** Records the device's report and returns the notice types its module version has pages for. */
    private static Object notice(Map<String, String> p) {
        if (empty(p.get("deviceId"))) {
            return fail("1001", "deviceId is required");
        }
        devices.put(p.get("deviceId"), new LinkedHashMap<>(p));
        List<Object> list = new ArrayList<>();
        for (String[] n : notices) {
            if (empty(n[2]) || compare(p.get("moduleVersion"), n[2]) >= 0) {
                list.add(map("noticeType", n[0], "url", n[1]));
            }
        }
        return ok(map("noticeConfigList", list));
    }

    /** Adverts of the position asked whose show window touches today, earliest first. */
    private static Object advertList(Map<String, String> p, String base) {
        String position = p.get("advertPosition");
        if (empty(position)) {
            return fail("1001", "advertPosition is required");
        }
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Date dayStart = day.getTime();
        day.add(Calendar.DAY_OF_MONTH, 1);
        Date dayEnd = day.getTime();
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        List<Advert> found = new ArrayList<>();
        for (Advert a : adverts) {
            if (a.position.equals(position) && a.start.before(dayEnd) && !a.end.before(dayStart)) {
                found.add(a);
            }
        }
        found.sort((x, y) -> x.start.compareTo(y.start));
        List<Object> list = new ArrayList<>();
        for (Advert a : found) {
            Map<String, Object> m = map("imageUrl", base + "/files/advert/" + adverts.indexOf(a) + ".png",
                    "address", a.address);
            m.put("startDate", format.format(a.start));
            m.put("endDate", format.format(a.end));
            list.add(m);
        }
        return ok(list);
    }

    private static Object bossLogin(Map<String, String> p) {
        Map<String, String> user = bossUsers.get(String.valueOf(p.get("loginNo")));
        if (user == null || !user.get("password").equals(p.get("password"))) {
            return fail("2001", "wrong login or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("userId"));
        Map<String, Object> data = new LinkedHashMap<>(user);
        data.remove("password");
        data.put("token", token);
        return ok(data);
    }

    /** Hotels whose name holds the keyword sent (or whose number is it), one page of them. */
    private static Object queryHotels(Map<String, String> p) {
        String uid = bossUid(p.get("token"));
        if (uid == null || (!empty(p.get("currentUid")) && !uid.equals(p.get("currentUid")))) {
            return fail("4001", "not logged in");
        }
        String key = p.get("hotelName") == null ? "" : p.get("hotelName").trim().toLowerCase(Locale.ROOT);
        boolean ignoreTest = "true".equals(p.get("ignoreTest"));
        int pageNum = number(p.get("pageNum"), 0);
        int pageSize = number(p.get("pageSize"), 30);
        List<Object> list = new ArrayList<>();
        int skip = pageNum * pageSize;
        for (String[] h : new TreeMap<>(hotels).values()) {
            boolean match = h[1].toLowerCase(Locale.ROOT).contains(key) || h[0].equals(key);
            if (match && !(ignoreTest && Boolean.parseBoolean(h[2])) && skip-- <= 0 && list.size() < pageSize) {
                list.add(map("hotelNo", h[0], "hotelName", h[1]));
            }
        }
        return ok(list);
    }

    private static Object queryHotelAccount(Map<String, String> p) {
        if (bossUid(p.get("token")) == null) {
            return fail("4001", "not logged in");
        }
        List<Map<String, String>> list = accounts.get(String.valueOf(p.get("hotelId")));
        return list == null ? fail("3001", "no such hotel") : ok(list);
    }

    /** Lets the logged-in boss user act as a hotel account: a new token that stands for that account. */
    private static Object goBoss(Map<String, String> p) {
        String uid = bossUid(p.get("token"));
        if (uid == null || !uid.equals(p.get("adminUserId"))) {
            return fail("4001", "not logged in");
        }
        for (List<Map<String, String>> list : accounts.values()) {
            for (Map<String, String> a : list) {
                if (a.get("userGuid").equals(p.get("mockUserId"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, a.get("userGuid"));
                    return ok(map("token", token));
                }
            }
        }
        return fail("3002", "no such account");
    }

    /** The boss user id of a login token (not of a goBoss token), or null. */
    private static String bossUid(String token) {
        String uid = tokenUser(token);
        for (Map<String, String> u : bossUsers.values()) {
            if (u.get("userId").equals(uid)) {
                return uid;
            }
        }
        return null;
    }

    /** apk, module zip (built from the module's files), images (built), module pages (newest module). */
    private static void serveFile(HttpExchange ex, String path) throws IOException {
        String[] part = path.split("/");
        byte[] bytes = null;
        String type = "application/octet-stream";
        if (path.startsWith("/srm_hy/")) {
            Release r = newest(modules, "");
            bytes = r == null ? null : r.files.get(path.substring(1));
            type = path.endsWith(".html") ? "text/html;charset=utf-8" : path.endsWith(".js")
                    ? "application/javascript" : path.endsWith(".css") ? "text/css" : type;
        } else if (part.length == 4 && part[2].equals("app") && part[3].endsWith(".apk")) {
            Release r = find(apps, part[3].substring(0, part[3].length() - 4));
            bytes = r == null ? null : r.apk != null ? r.apk : zip(map("version.txt", r.version.getBytes(StandardCharsets.UTF_8)));
            type = "application/vnd.android.package-archive";
        } else if (part.length == 4 && part[2].equals("module") && part[3].endsWith(".zip")) {
            Release r = find(modules, part[3].substring(0, part[3].length() - 4));
            bytes = r == null ? null : zip(r.files);
            type = "application/zip";
        } else if (part.length == 4 && part[2].equals("doc")) {
            bytes = documents.get(part[3]);
        } else if (part.length == 5 && part[2].equals("bg") && part[4].matches("\\d{1,4}x\\d{1,4}\\.png")) {
            Integer color = backgrounds.get(part[3]);
            String[] wh = part[4].replace(".png", "").split("x");
            bytes = color == null ? null : png(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), color);
            type = "image/png";
        } else if (part.length == 4 && part[2].equals("advert") && part[3].matches("\\d+\\.png")) {
            int i = Integer.parseInt(part[3].replace(".png", ""));
            bytes = i < adverts.size() ? png(720, 1280, adverts.get(i).color) : null;
            type = "image/png";
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", ("not held: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Query string and url-encoded form body, merged (body wins). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        decode(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void decode(String text, Map<String, String> into) throws IOException {
        if (empty(text)) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static Map<String, Object> ok(Object data) {
        return map("code", "0000", "msg", "success", "data", data);
    }

    private static Map<String, Object> fail(String code, String msg) {
        return map("code", code, "msg", msg, "data", null);
    }

    private static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            @SuppressWarnings("unchecked") V v = (V) kv[i + 1];
            m.put((String) kv[i], v);
        }
        return m;
    }

    private static Release newest(List<Release> list, String than) {
        Release best = null;
        for (Release r : list) {
            if (compare(r.version, than) > 0 && (best == null || compare(r.version, best.version) > 0)) {
                best = r;
            }
        }
        return best;
    }

    private static boolean anyForced(List<Release> list, String than) {
        for (Release r : list) {
            if (r.forced && compare(r.version, than) > 0) {
                return true;
            }
        }
        return false;
    }

    private static Release find(List<Release> list, String version) {
        for (Release r : list) {
            if (r.version.equals(version)) {
                return r;
            }
        }
        return null;
    }

    /** Dotted versions by number ("v2.10" > "2.9"); missing parts count as 0. */
    static int compare(String a, String b) {
        String[] x = (a == null ? "" : a).replaceFirst("^[vV]", "").split("\\D+");
        String[] y = (b == null ? "" : b).replaceFirst("^[vV]", "").split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? number(x[i], 0) : 0, i < y.length ? number(y[i], 0) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> f : new TreeMap<>(files).entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
