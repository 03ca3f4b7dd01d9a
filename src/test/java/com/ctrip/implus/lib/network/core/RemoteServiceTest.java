/*
 * Runs real requests through RemoteService and HttpRequest against a loopback HttpServer that acts
 * as the JVM's HTTP proxy, so each request arrives with its full gateway URL. The server records
 * the method, Host, Content-Type, Cookie and body for each URL, and answers from a reply table
 * keyed by path that send fills before firing a request. Each test switches to the FAT environment
 * and sets an account type and token, and restore puts back the environment, account and app id
 * saved beforehand. The tests cover URL building, body and headers for account types C and B,
 * escaping, and failure on bad replies.
 */
package com.ctrip.implus.lib.network.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.LibTestSupport.Outcome;
import com.ctrip.implus.lib.callback.ResultCallBack.StatusCode;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.SessionStatusInfo;
import com.ctrip.implus.lib.network.request.AddCustomerScriptRequest;
import com.ctrip.implus.lib.network.request.CheckSessionStatusRequest;
import com.ctrip.implus.lib.network.request.InviteVendorAgent;
import com.ctrip.implus.lib.network.request.SendAIChatMessageRequest;
import com.ctrip.implus.lib.sdkenum.AccountType;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.lib.utils.IMPlusEnvUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * RemoteService and HttpRequest against a loopback HTTP server. The gateway names are fixed per
 * environment, so the server takes the JVM's HTTP proxy role and sees the full URL the code built.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

    /**
     * Started once for the class on a free port, and static because serve is a static handler.
     */
    private static HttpServer server;
    /** What came in, by URL; what to answer, by path. */
    private static final Map<String, HttpExchangeRecord> received = new ConcurrentHashMap<>();
    /**
     * Maps a path to a pair of HTTP status and reply text; entries stay across tests and are
     * replaced by the next send to the same path.
     */
    private static final Map<String, Object[]> replies = new ConcurrentHashMap<>();

    private IMPlusEnv env;
    private AccountType accountType;
    private String token;
    private String appId;

    /**
     * One request as the server saw it; a null field means that header was absent.
     */
    static final class HttpExchangeRecord {
        String method;
        String host;
        String contentType;
        String cookie;
        String body;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the proxy settings read back below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", RemoteServiceTest::serve);
        server.start();
        // Only the http proxy properties are set, so only plain-http URLs, such as the FAT ones,
        // pass through this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // A connection kept alive from an earlier test (to the IM stand-in) would bypass the proxy.
        android.common.lib.network.okhttp.OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private static void serve(HttpExchange exchange) throws java.io.IOException {
        HttpExchangeRecord record = new HttpExchangeRecord();
        record.method = exchange.getRequestMethod();
        record.host = exchange.getRequestHeaders().getFirst("Host");
        record.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        record.cookie = exchange.getRequestHeaders().getFirst("Cookie");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            // Reads the body in 4 KB chunks until read returns no more bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        record.body = bytes.toString("UTF-8");
        // A request sent through a proxy carries the absolute URL, so the record is keyed by the
        // whole URL while the reply is found by its path alone.
        received.put(exchange.getRequestURI().toString(), record);
        Object[] reply = replies.get(exchange.getRequestURI().getPath());
        // An unregistered path gets 404 with an empty body.
        int status = reply == null ? 404 : (Integer) reply[0];
        byte[] out = (reply == null ? "" : (String) reply[1]).getBytes(StandardCharsets.UTF_8);
        // Closing each connection means the next request opens a new one and goes through the
        // proxy again.
        exchange.getResponseHeaders().add("Connection", "close");
        // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked body.
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @Before
    public void remember() {
        // Clears received so that at() sees only this test's requests, and saves the current
        // environment before switching to FAT.
        received.clear();
        env = IMPlusEnvUtils.getEnvType();
        accountType = IMPlusAccountManager.getInstance().getAccountType();
        token = IMPlusAccountManager.getInstance().getToken();
        appId = IMPlusSettingManager.getInstance().getAppId();
        IMPlusEnvUtils.setEnvType(IMPlusEnv.FAT);
    }

    @After
    public void restore() {
        // Puts back the singletons' values saved in remember, so one test's account and app id do
        // not carry into the next.
        IMPlusEnvUtils.setEnvType(env);
        IMPlusAccountManager.getInstance().setAccountType(accountType);
        IMPlusAccountManager.getInstance().setToken(token);
        IMPlusSettingManager.getInstance().setAppId(appId);
    }

    private static void account(AccountType type, String token) {
        IMPlusAccountManager.getInstance().setAccountType(type);
        IMPlusAccountManager.getInstance().setToken(token);
    }

    private static <T> Outcome<T> send(HttpRequest request, int status, String reply) {
        // Uses the same path shape the server sees, so the reply registered here is the one served
        // for this request.
        String path = "/restapi/soa2/" + request.getServiceCode() + "/json/" + request.getMethod();
        replies.put(path, new Object[]{status, reply});
        Outcome<T> outcome = new Outcome<>();
        request.setCallBack(outcome);
        // Callers await the returned Outcome to know that the callback ran.
        request.makeRequest();
        return outcome;
    }

    private static HttpExchangeRecord at(String url) {
        HttpExchangeRecord record = received.get(url);
        assertTrue("the server got " + url + "; it got " + received.keySet(), record != null);
        return record;
    }

    @Test
    public void urlFollowsTheEnvironmentAndServiceCode() {
        RemoteService remote = RemoteService.getInstance();
        // Service code 0 yields 16037 in FAT and other codes are used as given. PRO switches to
        // https and another host, a method that is already a URL passes through unchanged, and an
        // empty method gives null.
        assertEquals("http://gateway.fat.example/restapi/soa2/16037/json/getX", remote.completionUrl(0, "getX"));
        IMPlusEnvUtils.setEnvType(IMPlusEnv.UAT);
        assertEquals("http://gateway.uat.example/restapi/soa2/11679/json/getX", remote.completionUrl(11679, "getX"));
        IMPlusEnvUtils.setEnvType(IMPlusEnv.PRO);
        assertEquals("https://api.example/restapi/soa2/13500/json/getX", remote.completionUrl(13500, "getX"));
        assertEquals("http://other.example/op", remote.completionUrl(0, "http://other.example/op"));
        assertNull(remote.completionUrl(0, ""));
    }

    @Test
    public void accountCPostsTheHeadInTheBodyAndTheReplyFillsTheModel() throws Exception {
        account(AccountType.C, "tk-c");
        IMPlusSettingManager.getInstance().setAppId("5002");
        CheckSessionStatusRequest request = new CheckSessionStatusRequest();
        request.addRequestParams("gid", "g1");
        // With account C and app id 5002, the test expects a POST with a JSON content type and no
        // cookie, whose body holds the parameters plus a head of auth token, appid and an empty
        // ctok.
        Outcome<SessionStatusInfo> outcome = send(request, 200,
                "{\"ResponseStatus\":{\"Ack\":\"Success\"},\"mode\":\"INSERVICE\",\"queueNum\":3,\"sessionId\":\"s9\"}");

        assertTrue(outcome.await());
        HttpExchangeRecord got = at("http://gateway.fat.example/restapi/soa2/16037/json/checkSessionStatus");
        assertEquals("POST", got.method);
        assertEquals("gateway.fat.example", got.host);
        assertEquals("application/json; charset=utf-8", got.contentType);
        assertNull(got.cookie);
        JSONObject body = JSON.parseObject(got.body);
        assertEquals("g1", body.getString("gid"));
        JSONObject head = body.getJSONObject("head");
        assertEquals("tk-c", head.getString("auth"));
        assertEquals("5002", head.getString("appid"));
        assertEquals("", head.getString("ctok"));

        // The reply's mode, queueNum and sessionId land in SessionStatusInfo along with SUCCESS.
        assertEquals(StatusCode.SUCCESS, outcome.code);
        assertEquals("INSERVICE", outcome.result.getMode());
        assertEquals(3, outcome.result.getQueueNum());
        assertEquals("s9", outcome.result.getSessionId());
    }

    @Test
    public void accountBSendsTheTicketCookieAndNoHead() throws Exception {
        account(AccountType.B, "tk-b");
        InviteVendorAgent request = new InviteVendorAgent();
        request.addRequestParams("workSheetId", "w1");
        // Account B carries the token as the bticket cookie and leaves head out of the body.
        Outcome<Object> outcome = send(request, 200,
                "{\"ResponseStatus\":{\"Ack\":\"Success\"},\"sessionId\":\"s1\",\"workSheetId\":\"w1\"}");

        assertTrue(outcome.await());
        HttpExchangeRecord got = at("http://gateway.fat.example/restapi/soa2/16037/json/inviteVenAgent");
        assertEquals("bticket=tk-b", got.cookie);
        JSONObject body = JSON.parseObject(got.body);
        assertEquals("w1", body.getString("workSheetId"));
        assertFalse(body.containsKey("head"));
        assertEquals(StatusCode.SUCCESS, outcome.code);
    }

    @Test
    public void theBodyIsUnescapedUnlessTheRequestOptsOut() throws Exception {
        account(AccountType.B, "tk-b");
        AddCustomerScriptRequest plain = new AddCustomerScriptRequest();
        plain.addRequestParams("content", "a/b");
        assertTrue(send(plain, 200, "{\"ResponseStatus\":{\"Ack\":\"Success\"}}").await());
        // The default body keeps the slash as written, while SendAIChatMessageRequest, on service
        // 13500, sends it escaped with a backslash.
        assertEquals("{\"content\":\"a/b\"}",
                at("http://gateway.fat.example/restapi/soa2/16037/json/addCustomerScript").body);

        SendAIChatMessageRequest ai = new SendAIChatMessageRequest();
        ai.addRequestParams("body", "a/b");
        assertTrue(send(ai, 200, "{\"ResponseStatus\":{\"Ack\":\"Success\"}}").await());
        assertEquals("{\"body\":\"a\\/b\"}",
                at("http://gateway.fat.example/restapi/soa2/13500/json/SendAIChatMessage").body);
    }

    @Test
    public void aQuoteOrNewlineInAParameterStillPostsValidJson() throws Exception {
        account(AccountType.B, "tk-b");
        AddCustomerScriptRequest request = new AddCustomerScriptRequest();
        request.addRequestParams("content", "say \"hi\"\nbye");
        // Parsing the posted body back must give the original quote and newline, which shows the
        // parameter was escaped as JSON.
        assertTrue(send(request, 200, "{\"ResponseStatus\":{\"Ack\":\"Success\"}}").await());
        JSONObject body = JSON.parseObject(at("http://gateway.fat.example/restapi/soa2/16037/json/addCustomerScript").body);
        assertEquals("say \"hi\"\nbye", body.getString("content"));
    }

    @Test
    public void anHttpErrorFailsAndABodyThatIsNotJsonFailsToo() throws Exception {
        account(AccountType.B, "tk-b");
        // Status 500 with an empty body ends in FAILED.
        Outcome<Object> error = send(new AddCustomerScriptRequest(), 500, "");
        assertTrue(error.await());
        assertEquals(StatusCode.FAILED, error.code);

        Outcome<Object> notJson = send(new CheckSessionStatusRequest(), 200, "not json");
        assertTrue(notJson.await());
        assertEquals(StatusCode.FAILED, notJson.code);
        // Confirms that the not-JSON request did reach the server, so its FAILED comes from the
        // reply and not from a lost request.
        at("http://gateway.fat.example/restapi/soa2/16037/json/checkSessionStatus");
    }
}
