/*
 * Checks push handling end to end under Robolectric. Notification broadcasts shaped like JPush's
 * become system notifications. Tapping one opens WebActivity on the page the backend's notice
 * config maps its messageType to. The page's notification setting stops and resumes push. The
 * first test loads the notice config from the local backend into shared preferences, puts a
 * WebActivity in the background, sends two notices and taps the older one.
 */
package com.nornetec.android.srm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.nornetec.android.srm.notification.NotificationHelper;
import com.nornetec.android.srm.utils.ConfigUtils;
import com.nornetec.android.srm.utils.SharepreferenceManager;
import com.nornetec.standin.AppBackendServer;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static com.nornetec.android.srm.WebTestSupport.await;
import static com.nornetec.android.srm.WebTestSupport.backend;
import static com.nornetec.android.srm.WebTestSupport.bridge;
import static com.nornetec.android.srm.WebTestSupport.follow;
import static com.nornetec.android.srm.WebTestSupport.lastReply;
import static com.nornetec.android.srm.WebTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notices shown, each tapped and routed by the notice config to its page; the page's notification setting. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The Robolectric application, used to send broadcasts and read preferences and the
     * notification manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void tappedNoticeOpensThePageItsTypeIsConfiguredFor() throws Exception {
        String base = backend();
        // Maps message types order and refund to their pages in the config the backend serves.
        AppBackendServer.addNotice("order", "/srm_hy/html/order.html", null);
        AppBackendServer.addNotice("refund", "/srm_hy/html/refund.html", null);
        // Robolectric keeps static fields from earlier tests' applications: start these singletons afresh, as a new process would.
        ReflectionHelpers.setStaticField(ConfigUtils.class, "configUtils", null);
        ReflectionHelpers.setStaticField(NotificationHelper.class, "messageCenter", null);
        // The config arrives asynchronously and is stored in shared preferences under config, so
        // the test waits for that key.
        ConfigUtils.getInstance(app).getConfig();
        await("notice config", () -> SharepreferenceManager.getString(app, "config") != null);
        // The main page is paused and stopped, so the app is in the background when the notices
        // arrive.
        ActivityController<WebActivity> left = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("url", base + "/srm_hy/html/main.html")).setup();
        left.pause().stop();

        // Two notices, with ids 7 and 8. Each extra carries the messageType looked up in the
        // config and the param added to that type's page.
        notice(7, "New order 42", "{\"messageType\":\"order\",\"param\":\"42\"}");
        notice(8, "Refund RF-99", "{\"messageType\":\"refund\",\"param\":\"RF-99\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for id 8, which is sent after id 7, before notification 7 is read.
        await("notifications", () -> shadowOf(manager).getNotification(8) != null);
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("New order 42", shown.extras.getString(Notification.EXTRA_TEXT));

        // the older notice opens its own page, not the newest notice's
        shown.contentIntent.send();
        // The tap is expected to start WebActivity with an openTab extra that holds the order
        // page.
        WebActivity home = follow(WebTestSupport.next(left.get()));
        assertTrue(home.getIntent().getStringExtra("openTab").contains("/srm_hy/html/order.html"));
        // That activity then opens the order page with param added as a query parameter, so param
        // 42 gives order.html?param=42.
        assertEquals(base + "/srm_hy/html/order.html?param=42", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
    }

    /**
     * Sends the broadcast the push library delivers for a received notification, aimed at this
     * app's package and category. It carries the id, a title, the alert text and the JSON extra.
     */
    private void notice(int id, String text, String extra) {
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").setPackage(app.getPackageName())
                .addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_ID", id)
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "SRM")
                .putExtra("cn.jpush.android.ALERT", text)
                .putExtra("cn.jpush.android.EXTRA", extra));
    }

    @Test
    public void pageTurnsNotificationsOffAndOn() throws Exception {
        WebActivity web = open("http://srm.service.example/srm_hy/html/main.html");

        // Setting value no is reported back as no by getNotificationSetting and stops push, and
        // yes resumes it.
        bridge(web).setNotificationSetting("{\"value\":\"no\"}", "");
        bridge(web).getNotificationSetting("{}", "onSetting");
        assertTrue(lastReply(web).contains("{\"responseData\":{\"setting\":\"no\"}}"));
        assertTrue(JPushInterface.isPushStopped(app));

        bridge(web).setNotificationSetting("{\"value\":\"yes\"}", "");
        assertFalse(JPushInterface.isPushStopped(app));
    }
}
