/*
 * Calls the WebActivity's JavaScript bridge directly, as the page would, with a JSON argument and
 * a callback name. It then checks what the bridge sends back or does. lastReply reads the script
 * last passed back to the page, and shadowOf(web).getNextStartedActivity shows which screen a call
 * opened. Preferences, the push state and static flags are inspected for calls that only change
 * state.
 */
package com.nornetec.android.srm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nornetec.android.srm.utils.SharepreferenceManager;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.nornetec.android.srm.WebTestSupport.bridge;
import static com.nornetec.android.srm.WebTestSupport.lastReply;
import static com.nornetec.android.srm.WebTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's bridge calls that need no server, made as a page makes them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own WebActivity
     * opened on this URL.
     */
    private final WebActivity web = open("http://srm.service.example/srm_hy/html/main.html");

    @Test
    public void deviceInfoAndEnvironmentReachThePageCallback() {
        // The second argument names the page callback: the reply must carry that name, wrap its
        // data in responseData and include the device model.
        bridge(web).getDeviceInfo("{}", "onDevice");
        String reply = lastReply(web);
        assertTrue(reply, reply.contains("\"onDevice\"") && reply.contains("\"responseData\"") && reply.contains("\"model\""));

        bridge(web).getEnvironment("{}", "onEnv");
        // The getEnvironment check compares exact JSON text, so a change in key order or spacing
        // breaks it.
        assertTrue(lastReply(web).contains("{\"responseData\":{\"isRelease\":false}}"));
    }

    @Test
    public void loginKeepsTheUserUntilLogout() throws Exception {
        String user = "{\"userId\":\"u1\",\"userName\":\"Ann\",\"loginNo\":\"ann\",\"nickName\":\"A\","
                + "\"displayName\":\"Ann A\",\"jpushKey\":\"k-1\"}";
        // login takes no callback. The jpushKey k-1 is read back as k_1 in both the
        // jpush_alias_key preference and the push alias, so the hyphen becomes an underscore.
        bridge(web).login(user, "");
        bridge(web).getUserInfo("{}", "onUser");
        String reply = lastReply(web);
        assertTrue(reply, reply.contains("\"userId\":\"u1\""));
        assertEquals("k_1", SharepreferenceManager.getString(web, "jpush_alias_key"));
        // The push library's alias and tags are read from the jpush_standin preferences, where the
        // "logged" tag must also appear.
        SharedPreferences push = web.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
        assertEquals("k_1", push.getString("alias", null));
        assertTrue(push.getStringSet("tags", null).contains("logged"));

        // is_logined is read with a default of true, so a missing key would also fail the check:
        // logout must write false and stop push.
        bridge(web).logout("{}", "");
        assertFalse(SharepreferenceManager.getBoolean(web, "is_logined", true));
        assertTrue(JPushInterface.isPushStopped(web));
    }

    @Test
    public void openWebViewRoutesByUrl() {
        // An other: prefix with .XLSX opens ReadExcelActivity, which shows the extension test
        // ignores case; the .doc URL then opens ReadWordActivity.
        bridge(web).openWebView("{\"url\":\"other:http://files.example/report.XLSX\"}", "");
        assertEquals(ReadExcelActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        bridge(web).openWebView("{\"url\":\"other:http://files.example/plan.doc\"}", "");
        assertEquals(ReadWordActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // A relative login path opens a new WebActivity with isCanBack false, and its url extra
        // starts with http, so the path has been resolved to a full address.
        bridge(web).openWebView("{\"url\":\"/srm_hy/html/login.html\",\"naviBarTitle\":\"x\"}", "");
        Intent login = shadowOf(web).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra("isCanBack", true));
        assertTrue(login.getStringExtra("url").startsWith("http"));
    }

    @Test
    public void loadFailOpensTheRetryScreenOnce() {
        // isLive is a static flag that outlives a single test, so it is reset to make the first
        // loadFail the one that opens the retry screen.
        LoadingOrRetryActivity.isLive = false;
        bridge(web).loadFail("{}", "");
        bridge(web).loadFail("{}", "");
        assertEquals(LoadingOrRetryActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // The second loadFail must start nothing, so only one retry screen is queued.
        assertEquals(null, shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void phoneAndSmsOpenTheSystemApps() throws Exception {
        // makePhoneCall opens the dialer with ACTION_DIAL and a tel: URI, and does not place the
        // call; sendSNS uses an smsto: URI.
        bridge(web).makePhoneCall(new JSONObject().put("phoneNumber", "10086").toString(), "");
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        bridge(web).sendSNS("{\"phoneNumber\":\"10086\"}", "");
        assertEquals("smsto:10086", shadowOf(web).getNextStartedActivity().getDataString());
    }
}
