package com.nornetec.android.srm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebResourceResponse;

import com.ctrip.implus.kit.view.fragment.GroupConListFragment;
import com.ctrip.implus.vendor.view.activity.VendorConActivity;
import com.nornetec.android.srm.utils.SharepreferenceManager;
import com.nornetec.standin.AppBackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xwalk.core.XWalkView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Opens the app's screens as the app does, plays the page's side of the bridge, and runs the backend stand-in. */
public final class WebTestSupport {
    private WebTestSupport() {
    }

    static WebActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    static XWalkView webView(Activity activity) {
        return webView(activity, R.id.xwvWeb);
    }

    static XWalkView webView(Activity activity, int id) {
        return (XWalkView) activity.findViewById(id);
    }

    /** What the web view is given for its current page (WebActivity answers /srm_hy/ from the unpacked module). */
    static String page(WebActivity activity) throws Exception {
        XWalkView view = webView(activity);
        WebResourceResponse response = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, activity.getUrl());
        if (response == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }

    /** The object WebActivity registered as the page's JavaScript interface. */
    static HyBirdForActivity bridge(WebActivity activity) {
        return (HyBirdForActivity) shadowOf(webView(activity))
                .getJavascriptInterface(activity.getString(R.string.js_android));
    }

    /**
     * What the host gives the IM kit on a device and Robolectric leaves out: a native library
     * folder for Fresco's loader, and the binder of the IM SDK's bound service; and no IM client,
     * voice player or screen left running by an earlier test.
     */
    public static void imHost() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, ctrip.android.imlib.sdk.IMService.class),
                Robolectric.setupService(ctrip.android.imlib.sdk.IMService.class).onBind(null));
        com.ctrip.implus.vendor.IMPlusVendor vendor = com.ctrip.implus.vendor.IMPlusVendor.getInstance();
        if (vendor.isInitialized()) {
            // an earlier test left the IM client of its own app set up: release it
            vendor.destroy();
        }
        com.ctrip.implus.lib.manager.IMPlusPlayerManager.getInstance(app).release();
        forgetEarlierScreens();
    }

    /**
     * Waits for the IM SDK's first sync to end, as a user's session would have: the messages a
     * test sends or recalls then don't race the sync's own writes, and a destroy doesn't race the
     * connect that the sync's answer makes (new messages), which would leave this test's user
     * online for the next test.
     */
    static void imSyncEnded() throws Exception {
        ImJobsTest.waitFor(() -> ctrip.android.imlib.sdk.conversation.IMConversationSyncManager.instance().getSyncStatus() == 1, 10000);
    }

    /** The page's initArouseSessionViewIM for a user and ticket, until the page hears the result and the first sync ends. */
    static void imLogin(WebActivity web, String user, String ticket) throws Exception {
        bridge(web).initArouseSessionViewIM("{\"userId\":\"" + user + "\",\"envType\":\"1\",\"vendorRefId\":\"v1\",\"bticket\":\"" + ticket + "\"}", "onIM");
        if (!ImJobsTest.waitFor(() -> String.valueOf(shadowOf(webView(web)).getLastEvaluatedJavascript()).contains("\"onIM\""))) {
            fail("the page hears the IM connect result");
        }
        imSyncEnded();
    }

    /**
     * The page's initArouseSessionViewIM for a user (ticket t1) opens the IM home; a tap on the group
     * `title` in its group tab starts the chat. Returns that chat's intent.
     */
    static Intent imGroupChatIntent(WebActivity web, String user, String title) throws Exception {
        bridge(web).initArouseSessionViewIM("{\"userId\":\"" + user + "\",\"envType\":\"1\",\"vendorRefId\":\"v1\",\"bticket\":\"t1\"}", "onIM");
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(VendorConActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity home = Robolectric.buildActivity(VendorConActivity.class, next).setup().get();
        assertTrue(ImJobsTest.waitFor(() -> ImJobsTest.find(home.getSupportFragmentManager(), GroupConListFragment.class) != null));
        GroupConListFragment groups = ImJobsTest.find(home.getSupportFragmentManager(), GroupConListFragment.class);
        assertTrue(ImJobsTest.waitFor(() -> ImJobsTest.texts(groups.getView()).contains(title)));
        ImJobsTest.tapConversation(groups.getView(), title);
        Intent chatIntent = shadowOf(home).getNextStartedActivity();
        assertNotNull("the item opens the chat", chatIntent);
        return chatIntent;
    }

    /** The page's destoryIMPlus at a test's end, once the first sync has ended, until the user is offline. */
    static void imLogout(WebActivity web, com.ctrip.standin.ImStandIn im, String user) throws Exception {
        imSyncEnded();
        bridge(web).destoryIMPlus("{}", "");
        ImJobsTest.waitFor(() -> !im.online(user));
        ImJobsTest.waitFor(() -> false, 500); // lets the SDK finish unbinding its service before the next test
    }

    /**
     * The kit's event bus is static and outlives a test's screens: chat screens other test classes
     * built (and never destroyed) would still hear this test's events and act on a database that
     * is gone. They are unsubscribed before this test's app starts.
     */
    private static void forgetEarlierScreens() {
        try {
            java.lang.reflect.Field busField = com.ctrip.implus.kit.manager.EventBusManager.class.getDeclaredField("eventBus");
            busField.setAccessible(true);
            org.greenrobot.eventbus.EventBus bus = (org.greenrobot.eventbus.EventBus) busField.get(null);
            if (bus != null) {
                java.lang.reflect.Field subscribers = org.greenrobot.eventbus.EventBus.class.getDeclaredField("typesBySubscriber");
                subscribers.setAccessible(true);
                for (Object subscriber : new java.util.ArrayList<>(((java.util.Map<?, ?>) subscribers.get(bus)).keySet())) {
                    bus.unregister(subscriber);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the main looper has due (posted replies, fragment changes). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The script that the last reply ran in the page. */
    static String lastReply(WebActivity activity) {
        idle();
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    /** Starts the backend stand-in with no data and points the app's settings (prefs serverUrl, advertUrl, bossUrl) at it. */
    static String backend() throws Exception {
        String url = AppBackendServer.start();
        AppBackendServer.reset();
        Context app = RuntimeEnvironment.getApplication();
        for (String key : new String[] {"serverUrl", "advertUrl", "bossUrl"}) {
            SharepreferenceManager.setString(app, key, url);
        }
        return url;
    }

    /** Makes Wi-Fi the active network (named "WIFI", as the app compares; Robolectric's own info leaves the name unset). */
    static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Runs the main looper (timers, and callbacks of the app's HTTP threads) until the condition holds. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (condition.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** The next activity the app starts, waited for. */
    static Intent next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        await(activity.getClass().getSimpleName() + " to start a screen",
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates and shows the activity that an intent names, as the system would. */
    static <T extends Activity> T follow(Intent intent) throws Exception {
        @SuppressWarnings("unchecked") Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static BootActivity boot() {
        return Robolectric.buildActivity(BootActivity.class).setup().get();
    }
}
