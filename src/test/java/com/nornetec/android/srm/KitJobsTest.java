/*
 * Drives the liveness-detection and real-name kits through their public entry points in
 * Robolectric, each test talking to a kit API server started fresh in setup and stopped in
 * teardown. Each job's outcome is read from three places: the kit's callbacks, recorded as strings
 * in a shared Calls object; the activities the kit starts, taken in order with next; and the
 * toasts shown. Kit work is asynchronous, so tests wait with waitUntil before asserting view state
 * or finishing.
 */
package com.nornetec.android.srm;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.lanvonix.abauthenticationkit.AbAuthManager;
import com.lanvonix.abauthenticationkit.AbAuthenticationActivity;
import com.lanvonix.abauthenticationkit.AbAuthenticationActivityForLandlord;
import com.lanvonix.ablivedetectkit.ABDetectionType;
import com.lanvonix.ablivedetectkit.ABLoadingActivity;
import com.lanvonix.ablivedetectkit.AbLiveDetectManager;
import com.lanvonix.ablivedetectkit.DetectionActivity;
import com.lanvonix.ablivedetectkit.DetectionActivityForLandlord;
import com.lanvonix.standin.KitApiServer;
import com.nornetec.android.srm.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static com.nornetec.android.srm.KitTestSupport.fillRealNameForm;
import static com.nornetec.android.srm.KitTestSupport.next;
import static com.nornetec.android.srm.KitTestSupport.startApi;
import static com.nornetec.android.srm.KitTestSupport.tap;
import static com.nornetec.android.srm.KitTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The liveness and real-name kits' jobs, each from its start, against the kit API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KitJobsTest {
    /**
     * Registered with the server in setup, then reused as the ID typed into forms and as the ID
     * expected in success callbacks.
     */
    private static final String ID_NO = "110101199003074477";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records each kit callback as a string; first() returns the earliest, so tests compare it
     * against exact strings such as "onSuccess <id> <name>".
     */
    private final KitTestSupport.Calls calls = new KitTestSupport.Calls();
    private KitApiServer api;

    @Before
    public void startTheKitApi() throws Exception {
        // A new server for every test, so tokens and apps added by one test never leak into
        // another.
        api = startApi();
        api.addPerson(ID_NO, "张三");
    }

    @After
    public void stopTheKitApi() {
        // Must run even after a failed test so the next startApi does not find the old server
        // still running.
        api.stop();
    }

    @Test
    public void managerFaceCheckFromTheBridgeEndsInTheLicenceRefusal() throws Exception {
        WebActivity web = WebTestSupport.open("http://srm.service.example/srm_hy/html/main.html");
        String page = "{\"token\":\"tok-1\",\"hotelManagerId\":\"" + ID_NO + "\",\"hotelManagerName\":\"张三\","
                + "\"foreignBizId\":\"biz-1\",\"envType\":\"1\"}";
        // Without camera permission the bridge call only asks for it and starts no detection page.
        WebTestSupport.bridge(web).beginAutonymLanvonix(page, "");
        assertEquals(Manifest.permission.CAMERA, shadowOf(web).getLastRequestedPermission().requestedPermissions[0]);
        // The first started activity is the permission request itself; consuming it lets the next
        // line prove nothing else was started.
        shadowOf(app).getNextStartedActivity(); // the permission request
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Same page JSON as before; once CAMERA is granted, the identical call goes straight to
        // the landlord detection page.
        WebTestSupport.bridge(web).beginAutonymLanvonix(page, "");
        DetectionActivityForLandlord detection = next(DetectionActivityForLandlord.class);
        // The account extra comes from the app constant, not from the page JSON, while the token
        // is copied from the JSON's token field.
        assertEquals(Constant.LANVONIX_APP_ID, detection.getIntent().getStringExtra("landlordAccount"));
        assertEquals("tok-1", detection.getIntent().getStringExtra("landlordAccessToken"));
        View retry = detection.findViewById(R.id.activity_detection_bt_retry_auth);
        // The licence check finishes off the main thread, so visibility is polled rather than read
        // once.
        waitUntil(() -> retry.getVisibility() == View.VISIBLE); // the licence refused: Retry, no Start
        assertEquals(View.GONE, detection.findViewById(R.id.activity_detection_bt_start).getVisibility());
    }

    @Test
    public void customLivenessPageChecksTheTokenThenEndsInTheLicenceRefusal() throws Exception {
        // The token is registered first, so the onError -1000 below comes after the token check
        // has passed.
        api.addToken("landlord-org", "tok-1");
        AbLiveDetectManager.openLivenessPage(app, "landlord-org", "tok-1", ID_NO, "张三", "biz-1",
                new ABDetectionType[]{ABDetectionType.BLINK}, calls);
        assertEquals("onError -1000 " + app.getString(R.string.auth_failure_title_landlord), calls.first());
    }

    @Test
    public void guestLivenessLogsInOpensTheDetectionPageAndVerifiesTheImages() throws Exception {
        api.addApp("guest-app", "13800000000");
        KitTestSupport.Calls init = new KitTestSupport.Calls();
        // init must report onSuccessInit before openDetectPage is called; the test depends on that
        // order.
        AbLiveDetectManager.init(app, "guest-app", "13800000000", init);
        assertEquals("onSuccessInit", init.first());

        AbLiveDetectManager.openDetectPage(app, "核验", 31.2, 121.5, ID_NO, "order-1", calls);
        DetectionActivity detection = next(DetectionActivity.class);
        View retry = detection.findViewById(R.id.activity_detection_bt_retry_auth);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE); // the licence refused: Retry, no Start

        // Only the two keys image_best and image_env are sent; the byte contents are small fixed
        // arrays.
        HashMap<String, byte[]> images = new HashMap<>();
        images.put("image_best", new byte[]{1, 2, 3});
        images.put("image_env", new byte[]{4, 5, 6});
        AbLiveDetectManager.verifyCheck("delta-1", images, ID_NO, "order-1", calls);
        assertEquals("onSuccess", calls.first());
        // verifyCheck's success also closes the open detection page through a broadcast, which
        // arrives asynchronously.
        waitUntil(detection::isFinishing); // closed by the kit's success broadcast
        assertTrue(detection.isFinishing());
    }

    @Test
    public void guestRealNameFormChecksItsFieldsAndSubmits() throws Exception {
        api.addApp("guest-app", "13800000000");
        KitTestSupport.Calls init = new KitTestSupport.Calls();
        AbAuthManager.init(app, "guest-app", "13800000000", init);
        assertEquals("onSuccessInit", init.first());

        // Name and ID are passed as null, so the form starts with both fields empty.
        AbAuthManager.openAuthPage(app, "实名认证", null, null, "order-1", "13800000000", calls);
        AbAuthenticationActivity page = next(AbAuthenticationActivity.class);
        View submit = page.findViewById(R.id.activity_register_bt_action);
        // With both fields empty, submitting shows no toast and fires no callback.
        tap(submit); // empty fields: nothing happens
        assertNull(ShadowToast.getTextOfLatestToast());

        // A one-character name is rejected with a toast before anything is sent.
        fillRealNameForm(page, "张", ID_NO);
        tap(submit);
        assertEquals("姓名不正确", ShadowToast.getTextOfLatestToast());

        // With the ID field left empty, the callback below still reports ID_NO with the name, and
        // the page finishes.
        fillRealNameForm(page, "张三", "");
        tap(submit);
        assertEquals("onSuccess " + ID_NO + " 张三", calls.first());
        assertTrue(page.isFinishing());
    }

    @Test
    public void landlordRealNameChecksTheTokenAndSubmitsTheForm() throws Exception {
        api.addToken("landlord-org", "tok-1");
        AbAuthManager.openAuthPageForLandlord(app, "房东实名认证", null, null, "landlord-org", "tok-1", "biz-1", calls);
        AbAuthenticationActivityForLandlord page = next(AbAuthenticationActivityForLandlord.class);

        fillRealNameForm(page, "张三", ID_NO);
        tap(page.findViewById(R.id.activity_register_bt_action));
        // The landlord success callback carries a third value, RB00000001, returned after the form
        // is sent.
        assertEquals("onSuccess " + ID_NO + " 张三 RB00000001", calls.first());
        assertTrue(page.isFinishing());
    }

    @Test
    public void loadingOverlayClosesOnItsLocalBroadcast() throws Exception {
        // setup() runs the activity's create, start and resume steps, so it is open and not
        // finishing before the broadcast.
        ABLoadingActivity loading = Robolectric.buildActivity(ABLoadingActivity.class).setup().get();
        assertFalse(loading.isFinishing());
        // The overlay finishes only when a local broadcast with the action "endabloading" arrives.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("endabloading"));
        waitUntil(loading::isFinishing);
        assertTrue(loading.isFinishing());
    }
}
