/*
 * Drives the IM kit end to end from the web bridge. Each test seeds im with agents, a group
 * holding one waiting message, options and fixtures, then logs in through initArouseSessionViewIM
 * and opens the group chat through IMPlusVendor. It then taps the UI and checks both what im
 * received and what the chat list shows. Robolectric only records started activities, so each
 * screen is built from its recorded intent, and its controller is kept in built for destroy to
 * tear down before logout. logIn must run after the seeding and before openVendorChat, which
 * starts from the web activity.
 */
package com.nornetec.android.srm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.location.LocationChooseActivity;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.vendor.IMPlusVendor;
import com.ctrip.implus.vendor.view.activity.VendorChatActivity;
import com.ctrip.standin.ImStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static com.nornetec.android.srm.ImChatActionsJobsTest.itemOf;
import static com.nornetec.android.srm.ImChatActionsJobsTest.last;
import static com.nornetec.android.srm.ImChatActionsJobsTest.tapInside;
import static com.nornetec.android.srm.ImChatActionsJobsTest.textView;
import static com.nornetec.android.srm.ImJobsTest.texts;
import static com.nornetec.android.srm.ImJobsTest.waitFor;
import static com.nornetec.android.srm.WebTestSupport.bridge;
import static com.nornetec.android.srm.WebTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quick-reply strip and the abroad location thumbnail from the app's start (bridge
 * initArouseSessionViewIM), in the group chat the kit's caller opens with IMPlusVendor.startGroupChat
 * (VendorChatActivity, the chat that shows quick replies as a strip rather than the fast-reply
 * dialog). agent1 is driven through the app; agent2 shares the group.
 */
@RunWith(RobolectricTestRunner.class)
public class ImQuickReplyJobsTest {
    /** A user of its own per test: the IM SDK keeps its first context (and database) for the JVM. */
    private static int runs;
    private String me;
    private ImStandIn im;
    private WebActivity web;
    private String group;
    /**
     * Controllers of every activity a test built, in start order; destroy walks them, and the
     * location test takes the last entry as the chat.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        im = ImStandIn.start();
        // Pre-increment gives agent1q1 to the first test and agent1q2 to the second, so no two
        // tests in one JVM share an agent id.
        me = "agent1q" + (++runs);
        im.addAgent(me, "t1", "Agent One").addAgent("agent2", "t2", "Agent Two");
        // The group holds both agents under business type 1, the type whose options the tests set.
        group = im.addGroup("Order 1001", 1, "B2C", me, "agent2");
        // The waiting message gives the chat a known line to wait for before the input bar is
        // used.
        im.addMessage(group, "agent2", 0, "is the room ready?");
    }

    private void logIn() throws Exception {
        WebTestSupport.imHost();
        web = open("http://srm.service.example/srm_hy/html/main.html");
        // The JSON carries user id, env type, vendor ref and ticket; "onIM" names the JavaScript
        // callback the app answers on.
        bridge(web).initArouseSessionViewIM("{\"userId\":\"" + me + "\",\"envType\":\"1\",\"vendorRefId\":\"v1\",\"bticket\":\"t1\"}", "onIM");
        // Login counts as answered once the last JavaScript evaluated in the web view mentions the
        // onIM callback.
        assertTrue(waitFor(() -> String.valueOf(shadowOf(WebTestSupport.webView(web)).getLastEvaluatedJavascript()).contains("\"onIM\"")));
        // The XMPP session can take long to come up, so this wait allows up to 40000 ms.
        assertTrue("agent1's XMPP session", waitFor(() -> im.online(me), 40000));
        WebTestSupport.imSyncEnded();
    }

    @After
    public void destroy() throws Exception {
        for (ActivityController<?> controller : built) {
            try {
                // pause and stop run before destroy so each activity goes through its lifecycle in
                // order.
                controller.pause().stop();
            } catch (RuntimeException finished) {
                // an activity that finished itself is past these steps
            }
            controller.destroy();
        }
        // web is set only once logIn runs, so a test that stopped earlier has no session to log
        // out.
        if (web != null) {
            WebTestSupport.imLogout(web, im, me);
        }
    }

    /**
     * With support_quick_reply on for the business type, the input bar's quick-reply button
     * asks the server (getCustomerScript) and shows the strip; tapping a reply sends it.
     */
    @Test
    public void quickReplyStripSendsTheTappedReply() throws Exception {
        // The option is keyed by business type; the group's type 1 is what makes the quick-reply
        // button show.
        im.option("SERVICETYPE", "1", "support_quick_reply", "Y");
        // Both replies are seeded for type 1; they are what the strip is expected to list.
        im.addQuickReply(1, "Your room is ready").addQuickReply(1, "Check-out is at noon");
        logIn();
        View chat = openVendorChat();
        RecyclerView messages = chat.findViewById(R.id.rv_chat);
        // Waiting for the seeded message makes sure the chat has loaded before the input bar is
        // touched.
        assertTrue(waitFor(() -> texts(messages).contains("is the room ready?")));
        View quick = chat.findViewById(R.id.iv_fast_reply);
        assertTrue("support_quick_reply shows the button", waitFor(() -> quick.getVisibility() == View.VISIBLE));
        quick.performClick();
        // Waiting for the second reply means the list has arrived past its first row.
        assertTrue("the strip lists the replies", waitFor(() -> textView(chat, "Check-out is at noon") != null));
        View row = textView(chat, "Your room is ready");
        assertNotNull(row);
        // The click listener sits on the row with id rl_item_view, so climb from the text view to
        // that ancestor.
        while (row.getId() != R.id.rl_item_view) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Sending is checked on im's side: the group's last body is the tapped text and its last
        // sender is this agent.
        assertTrue("sent", waitFor(() -> "Your room is ready".equals(last(im.bodies(group)))));
        assertEquals(me, last(im.senders(group)));
        assertTrue(waitFor(() -> texts(messages).contains("Your room is ready")));
    }

    /**
     * Abroad (a fix in Paris) the chosen place is sent with a static-map thumbnail that the
     * server signed (getSignatureUrl).
     */
    @Test
    public void locationAbroadCarriesASignedMapThumbnail() throws Exception {
        // A network position is set as last known, with the provider enabled and both location
        // permissions granted, so the kit finds a location without hardware.
        android.location.LocationManager locations = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.8584);
        fix.setLongitude(2.2945);
        fix.setAccuracy(25f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The place is what im offers near that position, so the chooser can list it by name.
        im.place("Hotel Eiffel Rive Gauche", "6 Rue du Gros Caillou", 48.8590, 2.2990);
        logIn();
        View chat = openVendorChat();
        // openVendorChat added the chat's controller last, so that entry is the chat activity.
        FragmentActivity chatActivity = (FragmentActivity) built.get(built.size() - 1).get();
        chat.findViewById(R.id.iv_more).performClick();
        // The label is read through the kit's own i18n lookup, so the search matches whatever text
        // the more panel shows.
        String locationLabel = SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_location);
        assertTrue(waitFor(() -> textView(chat, locationLabel) != null));
        tapInside(itemOf(textView(chat, locationLabel)));
        // The location item starts the chooser for a result; Robolectric only records it, so the
        // test builds the chooser from that intent.
        ShadowActivity.IntentForResult choose = shadowOf(chatActivity).getNextStartedActivityForResult();
        assertEquals(LocationChooseActivity.class.getName(), choose.intent.getComponent().getClassName());
        ActivityController<LocationChooseActivity> controller = Robolectric.buildActivity(LocationChooseActivity.class, choose.intent).setup();
        built.add(controller);
        Activity chooser = controller.get();
        View root = chooser.getWindow().getDecorView();
        assertTrue(waitFor(() -> textView(root, "Hotel Eiffel Rive Gauche") != null));
        itemOf(textView(root, "Hotel Eiffel Rive Gauche")).performClick();
        chooser.findViewById(R.id.tv_menu_right).performClick();
        // The chooser finishes only once it has its result, so waiting on isFinishing waits for
        // the thumbnail too.
        assertTrue("sent once the signed thumbnail is back", waitFor(chooser::isFinishing));
        // Passing the same request intent lets Robolectric match the result to the chat's pending
        // request, as a real return from the chooser would.
        shadowOf(chatActivity).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        assertTrue("sent as a location", waitFor(() -> String.valueOf(last(im.bodies(group))).contains("Hotel Eiffel Rive Gauche")));
        // The location message body is JSON; its location object holds the thumbnail URL and the
        // country.
        org.json.JSONObject location = new org.json.JSONObject(last(im.bodies(group))).getJSONObject("location");
        String thumb = location.getString("thumburl");
        // The center begins with 48.8, the latitude of both the position and the chosen place.
        assertTrue(thumb, thumb.startsWith("https://maps.google.com/maps/api/staticmap?size=400x240&maptype=roadmap&center=48.8"));
        // The URL must end with the language parameter and a signature of 27 URL-safe Base64
        // characters plus one trailing =.
        assertTrue("signed by the server: " + thumb, thumb.matches(".*&language=zh-CN&signature=[A-Za-z0-9_-]{27}=$"));
        // For a place abroad the country field holds the kit's key_implus_foreign string, not a
        // country name.
        assertEquals(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_foreign), location.getString("country"));
        RecyclerView messages = chat.findViewById(R.id.rv_chat);
        assertTrue(waitFor(() -> texts(messages).contains("Hotel Eiffel Rive Gauche")));
    }

    // ---- steps a user (or the kit's caller) takes ----

    /** Opens the group as the kit's caller does (IMPlusVendor.startGroupChat). */
    private View openVendorChat() throws Exception {
        IMPlusVendor.getInstance().startGroupChat(web, group);
        // startGroupChat only records the intent on the web activity; it must name
        // VendorChatActivity.
        Intent next = shadowOf(web).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(VendorChatActivity.class.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume, so the chat's views exist on return.
        ActivityController<VendorChatActivity> controller = Robolectric.buildActivity(VendorChatActivity.class, next).setup();
        built.add(controller);
        // Returning the decor view lets callers search the whole window, including views outside
        // the content area.
        return controller.get().getWindow().getDecorView();
    }
}
