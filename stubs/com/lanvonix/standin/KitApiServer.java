// Stand-in for the lanvonix liveness / real-name API (the https hosts auth*.service.example and
// opapi*.service.example that the kits' APIClient classes name), which is not served: a small HTTPS
// server on 127.0.0.1:443 for tests on this machine. The build maps those names to 127.0.0.1
// (-Djdk.net.hosts.file) and trusts this server's self-signed certificate (javax.net.ssl.trustStore);
// the key comes from the classpath resource kitapi/kitapi.p12. Every answer is the kits' envelope
// {ret, errcode, errmsg, data} decided from what the server holds (apps and their userCert, issued
// access tokens, the people it knows) and what is sent; nothing is canned.
package com.lanvonix.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class KitApiServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    private final Map<String, String> apps = new ConcurrentHashMap<>();    // appId -> userCert
    private final Map<String, String> tokens = new ConcurrentHashMap<>();  // accessToken -> appId
    private final Map<String, String> people = new ConcurrentHashMap<>();  // idNo -> name
    private final Map<String, Boolean> livenessPassed = new ConcurrentHashMap<>(); // idNo/orderNo
    private final Map<String, String> bizNos = new ConcurrentHashMap<>();  // foreignBizNo -> requestBizNo
    private final AtomicInteger bizSeq = new AtomicInteger();
    private final Gson gson = new Gson();
    private HttpsServer server;
    private ExecutorService executor;

    /** An app that may log in (/api/sdk/auth/login.json) with this userCert. */
    public void addApp(String appId, String userCert) {
        apps.put(appId, userCert);
    }

    /** A token the server has issued to appId (e.g. a landlord token handed to the app's web page). */
    public void addToken(String appId, String accessToken) {
        tokens.put(accessToken, appId);
    }

    /** A person whose ID number and name the real-name checks know. */
    public void addPerson(String idNo, String name) {
        people.put(idNo, name);
    }

    /** TLS with the stand-ins' key (kitapi/kitapi.p12), whose certificate names every https host they serve. */
    public static SSLContext tls() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = KitApiServer.class.getClassLoader().getResourceAsStream("kitapi/kitapi.p12")) {
            if (in == null) throw new IOException("kitapi/kitapi.p12 not on the classpath");
            store.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public synchronized void start() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            String token = ex.getRequestHeaders().getFirst("accessToken");
            JsonObject out;
            try {
                if ("/api/sdk/auth/login.json".equals(path)) {
                    out = login(json(body));
                } else if ("/api/sdk/auth/verifyCheck.json".equals(path)) {
                    out = verifyCheck(token, json(body));
                } else if ("/api/sdk/auth/imgVerify.json".equals(path)) {
                    out = imgVerify(token, multipart(ex, body));
                } else if ("/api/v1/service/checkToken.json".equals(path)) {
                    out = tokens.containsKey(String.valueOf(token)) ? ok(null) : fail(401, "token失效");
                } else if ("/api/v1/service/imgVerify.json".equals(path)) {
                    out = landlordVerify(ex.getRequestHeaders().getFirst("account"), token, multipart(ex, body), true);
                } else if ("/api/sdk/auth/realNameAuth.json".equals(path)) {
                    out = guestRealName(token, json(body));
                } else if ("/api/v1/service/realNameAuth.json".equals(path)) {
                    out = landlordVerify(ex.getRequestHeaders().getFirst("account"), token, json(body), false);
                } else {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
            } catch (RuntimeException e) { // a body that is not the JSON object asked for
                ex.sendResponseHeaders(400, -1);
                return;
            }
            byte[] bytes = gson.toJson(out).getBytes(UTF8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject login(Map<String, String> req) {
        String appId = req.get("appId");
        String userCert = req.get("userCert");
        if (isEmpty(appId) || isEmpty(userCert)) return fail(1001, "appId和userCert不能为空");
        if (!apps.containsKey(appId)) return fail(1002, "appId不存在");
        if (!apps.get(appId).equals(userCert)) return fail(1003, "userCert不正确");
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        tokens.put(accessToken, appId);
        JsonObject data = new JsonObject();
        data.addProperty("accessToken", accessToken);
        return ok(data);
    }

    /** Liveness may start for a known person whose order has not passed it yet. */
    private JsonObject verifyCheck(String token, Map<String, String> req) {
        if (!tokens.containsKey(String.valueOf(token))) return fail(401, "token失效");
        String idNo = req.get("idNo");
        String orderNo = req.get("orderNo");
        if (isEmpty(idNo) || isEmpty(orderNo)) return fail(1001, "idNo和orderNo不能为空");
        JsonObject data = new JsonObject();
        boolean known = people.containsKey(idNo);
        boolean done = livenessPassed.containsKey(idNo + "/" + orderNo);
        data.addProperty("allowed", known && !done);
        data.addProperty("content", !known ? "证件号码未登记" : done ? "该订单已完成活体认证" : "请进行活体检测");
        return ok(data);
    }

    /** Guest liveness result: both images must arrive and the person must be known. */
    private JsonObject imgVerify(String token, Map<String, String> form) {
        if (!tokens.containsKey(String.valueOf(token))) return fail(401, "token失效");
        String idNo = form.get("idNo");
        String orderNo = form.get("orderNo");
        if (isEmpty(idNo) || isEmpty(orderNo)) return fail(1001, "idNo和orderNo不能为空");
        JsonObject data = new JsonObject();
        String problem = isEmpty(form.get("imageBest")) || isEmpty(form.get("imageEnv")) ? "未收到人脸照片"
                : !people.containsKey(idNo) ? "证件号码未登记" : null;
        data.addProperty("success", problem == null);
        if (problem == null) {
            livenessPassed.put(idNo + "/" + orderNo, true);
            data.addProperty("message", "认证成功");
        } else {
            data.addProperty("message", problem);
            data.addProperty("tips", "请重新拍摄");
        }
        return ok(data);
    }

    /**
     * Landlord real-name check (liveness photo when withImage): the token must be issued to the
     * account, the ID number known and the name its own. Gives one requestBizNo per foreignBizNo.
     */
    private JsonObject landlordVerify(String account, String token, Map<String, String> form, boolean withImage) {
        if (token == null || account == null || !account.equals(tokens.get(token)))
            return fail(401, "token失效");
        String idNo = form.get("idNo");
        String foreignBizNo = form.get("foreignBizNo");
        if (isEmpty(idNo) || isEmpty(form.get("userName")) || isEmpty(foreignBizNo))
            return fail(1001, "idNo、userName和foreignBizNo不能为空");
        if (withImage && isEmpty(form.get("imageBest"))) return fail(1001, "未收到人脸照片");
        JsonObject wrong = realName(idNo, form.get("userName"));
        if (wrong != null) return wrong;
        String requestBizNo = bizNos.get(foreignBizNo);
        if (requestBizNo == null) {
            requestBizNo = String.format("RB%08d", bizSeq.incrementAndGet());
            bizNos.put(foreignBizNo, requestBizNo);
        }
        JsonObject data = new JsonObject();
        data.addProperty("requestBizNo", requestBizNo);
        return ok(data);
    }

    /** Guest real-name check (abauthenticationkit): SDK token, ID number known, name its own. */
    private JsonObject guestRealName(String token, Map<String, String> req) {
        if (!tokens.containsKey(String.valueOf(token))) return fail(401, "token失效");
        if (isEmpty(req.get("idNo")) || isEmpty(req.get("idName"))) return fail(1001, "idNo和idName不能为空");
        JsonObject wrong = realName(req.get("idNo"), req.get("idName"));
        return wrong != null ? wrong : ok(null);
    }

    private JsonObject realName(String idNo, String name) {
        if (!people.containsKey(idNo)) return fail(1004, "证件号码未登记");
        if (!people.get(idNo).equals(name)) return fail(1005, "姓名与证件号码不一致");
        return null;
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject o = envelope(true, 0, "");
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject fail(int errcode, String errmsg) {
        return envelope(false, errcode, errmsg);
    }

    private static JsonObject envelope(boolean ret, int errcode, String errmsg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("errcode", errcode);
        o.addProperty("errmsg", errmsg);
        return o;
    }

    /** Top-level members of a JSON body as text (numbers as written). */
    private Map<String, String> json(byte[] body) {
        Map<String, String> map = new HashMap<>();
        JsonObject o = body.length == 0 ? null : gson.fromJson(new String(body, UTF8), JsonObject.class);
        if (o != null) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
            }
        }
        return map;
    }

    /** multipart/form-data parts by name; files are kept as ISO-8859-1 text (byte for byte). */
    private static Map<String, String> multipart(HttpExchange ex, byte[] body) {
        Map<String, String> parts = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) return parts;
        String delimiter = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String all = new String(body, LATIN1);
        for (int start = all.indexOf(delimiter); start >= 0; ) {
            int next = all.indexOf("\r\n" + delimiter, start + delimiter.length());
            if (next < 0) break;
            String part = all.substring(start + delimiter.length(), next);
            int headEnd = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (headEnd > 0 && n >= 0 && n < headEnd) {
                String name = part.substring(n + 6, part.indexOf('"', n + 6));
                String value = part.substring(headEnd + 4);
                boolean file = part.substring(0, headEnd).contains("filename=");
                parts.put(name, file ? value : new String(value.getBytes(LATIN1), UTF8));
            }
            start = next + 2;
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
