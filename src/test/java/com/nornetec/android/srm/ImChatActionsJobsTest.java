/*
 * Drives the IM kit's chat features end to end under Robolectric. Each test seeds conversations
 * and messages through im, logs a fresh user in via the page bridge in startApp, opens a
 * conversation from the IM home with openChat, then acts on the views and checks both the screen
 * and the server. openChat sets chatActivity and chatController, which the menu, dialog and intent
 * steps use, so it must run before them. Most checks go through waitFor, because the server and
 * the SDK answer asynchronously. destroy logs the user out so the next test can start a session.
 */
package com.nornetec.android.srm;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.ChatMessageManager.PopActions;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.view.activity.ChatH5Activity;
import com.ctrip.implus.kit.view.fragment.ConTabFragment;
import com.ctrip.implus.kit.view.fragment.GroupConListFragment;
import com.ctrip.implus.kit.view.fragment.ShareListFragment;
import com.ctrip.implus.vendor.view.activity.VendorConActivity;
import com.ctrip.standin.ImStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.nornetec.android.srm.ImJobsTest.find;
import static com.nornetec.android.srm.ImJobsTest.item;
import static com.nornetec.android.srm.ImJobsTest.tapConversation;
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
 * Jobs on an open chat, from the app's start (bridge initArouseSessionViewIM, the IM home, a
 * conversation): the message menu, forward, finish, links and cards, the robot
 * and its queue, scores and notifications. agent1 is driven through the app;
 * agent2 and the robot act through the IM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatActionsJobsTest {
    /** A user of its own per test: the IM SDK keeps its first context (and database) for the JVM. */
    private static int runs;
    /**
     * The test's user id, e.g. agent1a1 in the first test and agent1a2 in the next, built from
     * runs.
     */
    private String me;
    private ImStandIn im;
    private WebActivity web;
    /**
     * Conversation ids from im.addGroup: group is Order 1001, other is Order 1003 and b2o is the
     * B2O Order 2002 that robot1 joins.
     */
    private String group;
    private String other;
    private String b2o;
    /**
     * Message ids: history is agent2's question in group; oldMine is the user's own message, moved
     * back past the recall limit.
     */
    private long history;
    private long oldMine;
    /**
     * Set by openChat; the controller lets a test recreate the chat screen.
     */
    private FragmentActivity chatActivity;
    private ActivityController<FragmentActivity> chatController;

    @Before
    public void fixtures() {
        // All seeding happens before startApp, so the conversations already exist when the app
        // first loads them.
        im = ImStandIn.start();
        me = "agent1a" + (++runs);
        im.addAgent(me, "t1", "Agent One").addAgent("agent2", "t2", "Agent Two").addAgent("robot1", "rt", "Robot");
        // the newest conversation lists first: "Order 1001" unless a test writes in another
        b2o = im.addGroup("Order 2002", 2, "B2O", me, "robot1");
        other = im.addGroup("Order 1003", 1, "B2C", me, "agent2");
        im.addMessage(other, "agent2", 0, "second order");
        group = im.addGroup("Order 1001", 1, "B2C", me, "agent2");
        oldMine = im.addMessage(group, me, 0, "late checkout is fine");
        // Moves the user's message back by 180000 ms, three minutes, past the two-minute recall
        // limit that recallIsRefusedPastTheTimeLimit relies on.
        im.backdate(oldMine, 180_000);
        history = im.addMessage(group, "agent2", 0, "is the room ready?");
    }

    /** Logs agent1 in through the page's bridge, as the app's start does. */
    private void startApp() throws Exception {
        WebTestSupport.imHost();
        web = open("http://srm.service.example/srm_hy/html/main.html");
        if (com.ctrip.implus.lib.IMPlusClient.getInstance().isInit()) {
            // an earlier test class left its IM session up: the page ends it first
            bridge(web).destoryIMPlus("{}", "");
            // A condition that is never true makes waitFor a plain 500 ms pause while the old
            // session ends.
            waitFor(() -> false, 500);
        }
        bridge(web).initArouseSessionViewIM("{\"userId\":\"" + me + "\",\"envType\":\"1\",\"vendorRefId\":\"v1\",\"bticket\":\"t1\"}", "onIM");
        // Waits until the page's onIM callback has been evaluated in the WebView, then up to 40000
        // ms for the server to see the user online.
        assertTrue(waitFor(() -> String.valueOf(shadowOf(WebTestSupport.webView(web)).getLastEvaluatedJavascript()).contains("\"onIM\"")));
        assertTrue("agent1's XMPP session", waitFor(() -> im.online(me), 40000));
        // The tests start only after imSyncEnded returns, once login is done.
        WebTestSupport.imSyncEnded();
    }

    @After
    public void destroy() throws Exception {
        // web is null when a test failed before startApp opened the page, and then there is no
        // session to end.
        if (web != null) {
            WebTestSupport.imLogout(web, im, me);
        }
    }

    /** Copy, recall (then re-edit) and delete from a message's long-press menu. */
    @Test
    public void messageMenuCopiesRecallsReEditsAndDeletes() throws Exception {
        startApp();
        View chat = openChat("Order 1001");
        RecyclerView list = chat.findViewById(R.id.rv_chat);
        assertTrue(waitFor(() -> texts(list).contains("is the room ready?")));

        // COPY on agent2's message puts its text on the system clipboard.
        tap(longPress(list, "is the room ready?"), PopActions.COPY);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("is the room ready?", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));

        send(chat, "room 12 is ready");
        // The send is confirmed on the server first; the recall menu is looked for only after
        // that.
        assertTrue(waitFor(() -> im.bodies(group).contains("room 12 is ready")));
        // A message just sent offers RECALL only once it is acknowledged, so waitForMenu
        // long-presses again until it does.
        PopupWindow menu = waitForMenu(list, "room 12 is ready", PopActions.RECALL);
        tap(menu, PopActions.RECALL);
        confirmBottomDialog();
        // The server stores a recalled message's body as (revoked).
        assertTrue("recalled on the server", waitFor(() -> "(revoked)".equals(last(im.bodies(group)))));
        // The re-edit link text is looked up in the kit's string table and not hard-coded, so the
        // check follows the kit's wording.
        String reEdit = SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_edit_again);
        TextView notice = waitForText(list, reEdit);
        // Tapping the link span must put the recalled text back in chat_input.
        clickSpan(notice);
        assertEquals("re-edit puts the text back", "room 12 is ready", String.valueOf(((TextView) chat.findViewById(R.id.chat_input)).getText()));

        // DELETE hides the message for this user only: agent2 still sees it, per the last check.
        tap(longPress(list, "is the room ready?"), PopActions.DELETE);
        confirmBottomDialog();
        assertTrue("removed for agent1 on the server", waitFor(() -> !im.visibleTo(history, me)));
        assertTrue(waitFor(() -> !texts(list).contains("is the room ready?")));
        assertTrue("agent2 still has it", im.visibleTo(history, "agent2"));
    }

    /** Past two minutes one's own message offers delete, not recall. */
    @Test
    public void recallIsRefusedPastTheTimeLimit() throws Exception {
        startApp();
        View chat = openChat("Order 1001");
        RecyclerView list = chat.findViewById(R.id.rv_chat);
        assertTrue(waitFor(() -> texts(list).contains("late checkout is fine")));
        // The menu's items are read as the texts of its content view.
        List<String> items = texts(longPress(list, "late checkout is fine").getContentView());
        assertTrue(items.contains(PopActions.DELETE.getActionName()));
        assertFalse(items.contains(PopActions.RECALL.getActionName()));
    }

    /** Forward a message to another conversation. */
    @Test
    public void forwardSendsTheMessageToAnotherConversation() throws Exception {
        openForwardPicker();
        pickAndForward(chatActivity);
        // The last sender in Order 1003 must be this test's user, so the forward went out under
        // their name.
        assertEquals(me, last(im.senders(other)));
    }

    /** The forward picker still sends the message once the system has recreated the screen. */
    @Test
    public void forwardStillSendsAfterThePickerIsRecreated() throws Exception {
        openForwardPicker();
        // recreate destroys and rebuilds the chat activity as a configuration change would; the
        // picker in the new instance must still send.
        chatController.recreate();
        pickAndForward(chatController.get());
    }

    /** From the app's start, long-presses a message of "Order 1001" and picks forward. */
    private void openForwardPicker() throws Exception {
        startApp();
        View chat = openChat("Order 1001");
        RecyclerView list = chat.findViewById(R.id.rv_chat);
        assertTrue(waitFor(() -> texts(list).contains("is the room ready?")));
        tap(longPress(list, "is the room ready?"), PopActions.FORWARD);
        // ShareListFragment is the forward picker, added to the chat activity itself.
        assertTrue(waitFor(() -> find(chatActivity.getSupportFragmentManager(), ShareListFragment.class) != null));
    }

    /** Picks "Order 1003" in the activity's forward picker, confirms, and waits for it on the server. */
    private void pickAndForward(FragmentActivity activity) throws Exception {
        ShareListFragment share = find(activity.getSupportFragmentManager(), ShareListFragment.class);
        assertTrue(waitFor(() -> item(share.getView(), "Order 1003") != null));
        item(share.getView(), "Order 1003").performClick();
        // The forward is confirmed through a DialogFragment in the same activity.
        confirmDialogFragment(activity);
        assertTrue("forwarded by agent1", waitFor(() -> im.bodies(other).contains("is the room ready?")));
    }

    /** Translate (getMessageTranslate) shows the translation under the message. */
    @Test
    public void translateShowsTheTranslation() throws Exception {
        // im.option switches translate_message on, and translation supplies the result expected
        // for this text.
        im.option(1, "translate_message", "Y").translation("房间好了吗？", "EN", "Is the room ready?");
        im.addMessage(group, "agent2", 0, "房间好了吗？");
        startApp();
        View chat = openChat("Order 1001");
        RecyclerView list = chat.findViewById(R.id.rv_chat);
        assertTrue(waitFor(() -> texts(list).contains("房间好了吗？")));
        tap(longPress(list, "房间好了吗？"), PopActions.TRANSLATE);
        // The translation shows only after the dialog is confirmed.
        confirmDialogFragment(chatActivity);
        assertTrue(waitFor(() -> texts(list).contains("Is the room ready?")));
    }

    /** The chat's close option, confirmed, finishes the conversation. */
    @Test
    public void closeFinishesTheConversation() throws Exception {
        startApp();
        View chat = openChat("Order 1001");
        ViewGroup menu = chat.findViewById(R.id.ll_menu_content);
        // The close icon is matched by the drawable resource its image came from; the menu fills
        // in later, hence the wait.
        assertTrue(waitFor(() -> icon(menu, R.drawable.implus_selector_ic_close) != null));
        icon(menu, R.drawable.implus_selector_ic_close).performClick();
        confirmDialogFragment(chatActivity);
        assertTrue("finished on the server", waitFor(() -> im.status(group) == 4));
        // Passes once the menu is gone, either hidden itself or no longer shown inside a hidden
        // parent.
        assertTrue("the menu goes away", waitFor(() -> menu.getVisibility() != View.VISIBLE || !menu.isShown()));
    }

    /** A link opens ChatH5Activity, a phone number dials, and a known URL is sent as a card. */
    @Test
    public void linksPhoneNumbersAndCards() throws Exception {
        // im.page gives a URL a title and a description, so a message with that URL can be sent as
        // a card.
        im.page("http://news.partner.example/spring", "Spring offer", "Rooms at half price", "");
        startApp();
        View chat = openChat("Order 1001");
        RecyclerView list = chat.findViewById(R.id.rv_chat);
        // Both messages arrive while the chat is open, so they reach the list live.
        im.send("agent2", group, 0, "see http://help.partner.example/faq");
        im.send("agent2", group, 0, "or call 13800138000");
        // With no covering text clickSpan taps the first link span; the URL opens ChatH5Activity
        // with the address in h5_ext_url.
        clickSpan(waitForText(list, "see http://help.partner.example/faq"));
        Intent h5 = shadowOf(chatActivity).getNextStartedActivity();
        assertEquals(ChatH5Activity.class.getName(), h5.getComponent().getClassName());
        assertEquals("http://help.partner.example/faq", h5.getStringExtra("h5_ext_url"));
        clickSpan(waitForText(list, "or call 13800138000"));
        // A phone link first asks through a bottom dialog; confirming opens the dialer with
        // ACTION_DIAL.
        confirmBottomDialog();
        Intent dial = shadowOf(chatActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800138000", String.valueOf(dial.getData()));

        // Sending the URL that im.page registered yields a message whose body holds the page
        // title.
        send(chat, "http://news.partner.example/spring");
        assertTrue("sent as a card", waitFor(() -> String.valueOf(last(im.bodies(group))).contains("Spring offer")));
        assertTrue(waitFor(() -> texts(list).contains("Spring offer")));
    }

    /** A tap on a received card, or on the image of one agent1 sent, opens the card's page. */
    @Test
    public void tappingACardOpensItsPage() throws Exception {
        // Messages of type 2 here carry card JSON; this one is the user's own card, stored before
        // the app starts.
        im.addMessage(group, me, 2, "{\"title\":\"Late checkout\",\"desc\":\"Until 14:00\",\"avatar\":\"\",\"url\":\"http://help.partner.example/checkout\"}");
        startApp();
        View chat = openChat("Order 1001");
        RecyclerView list = chat.findViewById(R.id.rv_chat);
        im.send("agent2", group, 2, "{\"title\":\"Spring offer\",\"desc\":\"Rooms at half price\",\"avatar\":\"\",\"url\":\"http://news.partner.example/spring\"}");
        View received = waitForText(list, "Spring offer");
        // Climbs from the title text to the bubble with id content, which takes the tap.
        while (received.getId() != R.id.content) {
            received = (View) received.getParent();
        }
        received.performClick();
        Intent page = shadowOf(chatActivity).getNextStartedActivity();
        assertEquals(ChatH5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://news.partner.example/spring", page.getStringExtra("h5_ext_url"));
        Activity h5 = Robolectric.buildActivity(ChatH5Activity.class, page).setup().get();
        assertTrue("the card's title heads the page", texts(h5.getWindow().getDecorView()).contains("Spring offer"));
        // The WebView is taken as the second child of the first child of the content frame, so a
        // layout change in ChatH5Activity breaks this line.
        android.webkit.WebView pageView = (android.webkit.WebView) ((ViewGroup) ((ViewGroup) h5.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("http://news.partner.example/spring", shadowOf(pageView).getLastLoadedUrl());

        // The user's own card takes the tap on its chat_message_miximage image, and the intent
        // also carries the card title in h5_ext_title.
        View sent = itemOf(waitForText(list, "Late checkout")).findViewById(R.id.chat_message_miximage);
        sent.performClick();
        Intent mine = shadowOf(chatActivity).getNextStartedActivity();
        assertEquals("http://help.partner.example/checkout", mine.getStringExtra("h5_ext_url"));
        assertEquals("Late checkout", mine.getStringExtra("h5_ext_title"));
    }

    /** The robot answers a known question; asking for an agent queues; leaving the queue. */
    @Test
    public void robotAnswersThenHandsOverAndTheQueueCanBeLeft() throws Exception {
        // im.robot makes robot1 answer, in b2o, any message containing "check-in time", as the
        // question below does.
        im.robot(b2o, "robot1", "check-in time", "Check-in starts at 14:00.");
        im.addMessage(b2o, "robot1", 0, "welcome");
        startApp();
        View chat = openChat("Order 2002");
        RecyclerView list = chat.findViewById(R.id.rv_chat);
        assertTrue(waitFor(() -> texts(list).contains("welcome")));
        waitFor(() -> false, 1000); // the chat learns the session is with the robot
        send(chat, "what is the check-in time?");
        assertTrue("asked the robot", waitFor(() -> String.valueOf(last(im.bodies(b2o))).contains("Check-in starts at 14:00.")));
        assertTrue(waitFor(() -> texts(list).contains("Check-in starts at 14:00.")));
        // the robot's answer offers a human agent
        View labor = waitForVisible(list, R.id.tv_consulting_labor);
        labor.performClick();
        // The session mode on the server goes from ROBOT to INQUEUE after the tap and back to
        // ROBOT once the queue is left.
        assertTrue("handed over: queued", waitFor(() -> "INQUEUE".equals(im.sessionMode(b2o))));
        View exit = waitForVisible(list, R.id.tv_exit_queue);
        exit.performClick();
        confirmDialogFragment(chatActivity);
        assertTrue("left the queue", waitFor(() -> "ROBOT".equals(im.sessionMode(b2o))));
        // The exit-queue view must leave the list once the session is out of the queue.
        assertTrue(waitFor(() -> !isShown(list, R.id.tv_exit_queue)));
    }

    /** The score icon (B2O, support_score) checks the status, lists the tags and submits a score. */
    @Test
    public void scoreTheService() throws Exception {
        // im.option turns support_score on, and scoreTags offers the tags friendly and quick for
        // agents.
        im.option(2, "support_score", "Y").scoreTags("agent", "friendly", "quick");
        im.addMessage(b2o, "robot1", 0, "welcome");
        startApp();
        View chat = openChat("Order 2002");
        View score = waitForVisible(chat, R.id.iv_score);
        waitFor(() -> false, 1000); // the chat learns the session is with an agent
        score.performClick();
        // The score dialog is found as the latest shown Dialog being a ScoreDialog.
        assertTrue("the score dialog", waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.ctrip.implus.kit.view.widget.dialog.ScoreDialog));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView stars = dialog.findViewById(R.id.rv_score);
        // Five star rows; tapping the one at index 4, the fifth, gives the score of 5 checked
        // below.
        assertTrue(waitFor(() -> stars.getChildCount() == 5));
        // tapInside clicks the first view in the row that has a click listener.
        tapInside(stars.getChildAt(4));
        waitForText(dialog.findViewById(R.id.rv_score_tags), "friendly").performClick();
        ((TextView) dialog.findViewById(R.id.et_score_content)).setText("very helpful");
        dialog.findViewById(R.id.tv_send_score).performClick();
        // im.score returns the submitted fields: score, tags and suggestion.
        assertTrue("submitted", waitFor(() -> im.score(b2o) != null));
        assertEquals(5L, ((Number) im.score(b2o).get("score")).longValue());
        assertTrue(String.valueOf(im.score(b2o).get("tags")).contains("friendly"));
        assertEquals("very helpful", im.score(b2o).get("suggestion"));
    }

    /** A message arriving while the app is in the background notifies; the tap opens its chat. */
    @Test
    public void incomingMessageNotifiesAndOpensTheChat() throws Exception {
        startApp();
        // Marked as background before the message arrives, because incoming messages notify only
        // then.
        inBackground(true);
        try {
            im.send("agent2", group, 0, "guest at the desk");
            android.app.NotificationManager notifications = (android.app.NotificationManager)
                    RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue("a notification", waitFor(() -> notified(notifications, "guest at the desk") != null));
            // getSavedIntent is the intent the notification's PendingIntent would fire; follow
            // builds the activity it names.
            Intent tapped = shadowOf(notified(notifications, "guest at the desk").contentIntent).getSavedIntent();
            Activity chat = WebTestSupport.follow(tapped);
            RecyclerView list = chat.getWindow().getDecorView().findViewById(R.id.rv_chat);
            assertTrue("the tap opens the chat", waitFor(() -> texts(list).contains("guest at the desk")));
        } finally {
            inBackground(false); // back in front for the tests after
        }
    }

    /** Messages in two conversations notify apart; the earlier notification's tap still opens its chat. */
    @Test
    public void earlierNotificationStillOpensItsChat() throws Exception {
        startApp();
        inBackground(true);
        try {
            android.app.NotificationManager notifications = (android.app.NotificationManager)
                    RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            im.send("agent2", group, 0, "guest at the desk");
            assertTrue(waitFor(() -> notified(notifications, "guest at the desk") != null));
            im.send("agent2", other, 0, "late arrival");
            assertTrue("a second notification", waitFor(() -> notified(notifications, "late arrival") != null));
            waitFor(() -> false, 1000); // both receivers have posted
            android.app.Notification first = notified(notifications, "guest at the desk");
            assertNotNull("the first one stays", first);
            // isCanceled checks that the first PendingIntent survived the second notification.
            assertFalse("its tap still works", shadowOf(first.contentIntent).isCanceled());
            Activity chat = WebTestSupport.follow(shadowOf(first.contentIntent).getSavedIntent());
            RecyclerView list = chat.getWindow().getDecorView().findViewById(R.id.rv_chat);
            assertTrue("the tap opens its chat", waitFor(() -> texts(list).contains("guest at the desk")));
        } finally {
            inBackground(false); // back in front for the tests after
        }
    }

    /** Puts the app's process in the background, where incoming messages notify, or back in front. */
    private static void inBackground(boolean background) {
        // Replaces the process list the ActivityManager shadow reports with this single entry:
        // IMPORTANCE_CACHED counts as background and IMPORTANCE_FOREGROUND as front.
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        process.importance = background ? android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(process));
    }

    /**
     * Returns the first posted notification whose EXTRA_TEXT contains text, or null; a missing
     * text becomes the string "null", which no search text in these tests contains.
     */
    private static android.app.Notification notified(android.app.NotificationManager notifications, String text) {
        for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
            if (String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).contains(text)) {
                return n;
            }
        }
        return null;
    }

    /** The more panel's location picks a nearby place, sends it; the bubble opens the map. */
    @Test
    public void locationIsChosenSentAndShown() throws Exception {
        android.location.LocationManager locations = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A fresh network fix at 30.25, 120.15 with 25 m accuracy; below it becomes the last known
        // location, with the provider enabled and permissions granted.
        android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.15);
        fix.setAccuracy(25f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // West Lake Hotel lies within about 0.01 degrees of the fix, while Far Away Inn is more
        // than 1.2 degrees off in latitude, so the chooser must leave it out.
        im.place("West Lake Hotel", "1 Lakeside Road", 30.2515, 120.1605).place("Far Away Inn", "9 Hill Road", 31.5, 121.5);
        startApp();
        View chat = openChat("Order 1001");
        chat.findViewById(R.id.iv_more).performClick();
        // The location entry of the more panel is found by its label from the kit's string table;
        // itemOf and tapInside click the entry's clickable view.
        tapInside(itemOf(waitForText(chat, SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_location))));
        // The chooser is started for a result, so its result intent is handed back with
        // receiveResult below.
        org.robolectric.shadows.ShadowActivity.IntentForResult choose = shadowOf(chatActivity).getNextStartedActivityForResult();
        assertEquals(com.ctrip.implus.kit.location.LocationChooseActivity.class.getName(), choose.intent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(com.ctrip.implus.kit.location.LocationChooseActivity.class, choose.intent).setup().get();
        View pois = chooser.findViewById(R.id.location_pois);
        itemOf(waitForText(chooser.getWindow().getDecorView(), "West Lake Hotel")).performClick();
        assertFalse("only places nearby", texts(pois).contains("Far Away Inn"));
        chooser.findViewById(R.id.tv_menu_right).performClick();
        assertTrue(chooser.isFinishing());
        // Delivers the chooser's result to the chat, as the system would after the chooser
        // finishes.
        shadowOf(chatActivity).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertTrue("sent as a location", waitFor(() -> String.valueOf(last(im.bodies(group))).contains("West Lake Hotel")));

        RecyclerView list = chat.findViewById(R.id.rv_chat);
        waitForVisible(list, R.id.chat_location_image).performClick();
        Intent show = shadowOf(chatActivity).getNextStartedActivity();
        assertEquals(com.ctrip.implus.kit.location.LocationShowActivity.class.getName(), show.getComponent().getClassName());
        // A tolerance of 0.02 accepts both the fix at 30.25 and the place at 30.2515.
        assertEquals(30.25, show.getDoubleExtra("Latitude", 0), 0.02);
        assertEquals("the place picked", "West Lake Hotel", show.getStringExtra("Address"));
        Activity map = Robolectric.buildActivity(com.ctrip.implus.kit.location.LocationShowActivity.class, show).setup().get();
        assertFalse("the map shows", map.isFinishing());
    }

    /** A message from a conversation the app has never seen fetches the group's info and members, or the user's. */
    @Test
    public void newConversationsFetchGroupAndPartnerInfo() throws Exception {
        startApp();
        im.addAgent("agent3", "t3", "Agent Three");
        // Created after login, so the app learns of this conversation only through its first
        // message.
        String fresh = im.addGroup("Order 3003", 1, "B2C", "agent2", me);
        im.send("agent2", fresh, 0, "new booking");
        // agent3's message comes in a one-to-one conversation with the user, so the app fetches
        // the partner's user info.
        im.send("agent3", im.single(me, "agent3", 1), 0, "hello from three");
        assertTrue("group info", waitFor(() -> {
            // Reads the SDK's local database, where the fetched group info ends up.
            ctrip.android.imlib.sdk.db.entity.GroupInfo info = ctrip.android.imlib.sdk.db.store.CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(fresh);
            return info != null && "Order 3003".equals(info.getGroupName());
        }));
        assertTrue("members", waitFor(() -> {
            ctrip.android.imlib.sdk.model.IMGroupMember owner = ctrip.android.imlib.sdk.db.store.CTChatGroupMemberDbStore.instance().getGrogupMember(fresh, "agent2");
            return owner != null && "Agent Two".equals(owner.getNick());
        }));
        assertTrue("partner info", waitFor(() -> {
            ctrip.android.imlib.sdk.model.IMUserInfo user = ctrip.android.imlib.sdk.manager.IMUserManager.instance().userInfo("agent3");
            return user != null && "Agent Three".equals(user.getNick());
        }));
    }

    // ---- steps a user takes ----

    private View openChat(String title) throws Exception {
        // Takes the VendorConActivity intent that startApp's bridge call queued; the intent is
        // consumed, so openChat works once per startApp.
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(VendorConActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity home = (FragmentActivity) Robolectric.buildActivity(VendorConActivity.class, next).setup().get();
        // ConTabFragment must appear before the group list fragment is looked up.
        assertTrue(waitFor(() -> find(home.getSupportFragmentManager(), ConTabFragment.class) != null));
        GroupConListFragment groups = find(home.getSupportFragmentManager(), GroupConListFragment.class);
        assertTrue(title + " in " + texts(groups.getView()), waitFor(() -> item(groups.getView(), title) != null));
        tapConversation(groups.getView(), title);
        Intent chatIntent = shadowOf(home).getNextStartedActivity();
        // The chat activity's class is read from the intent, so whichever chat screen the kit
        // starts is the one built.
        @SuppressWarnings("unchecked") Class<FragmentActivity> type = (Class<FragmentActivity>) Class.forName(chatIntent.getComponent().getClassName());
        // The controller is kept so that a test can recreate the chat.
        chatController = Robolectric.buildActivity(type, chatIntent).setup();
        chatActivity = chatController.get();
        return chatActivity.getWindow().getDecorView();
    }

    /**
     * Types into chat_input and taps send, as a user does.
     */
    private static void send(View chat, String text) {
        ((TextView) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.ifv_send_message).performClick();
    }

    private static PopupWindow longPress(View list, String text) throws Exception {
        TextView view = waitForText(list, text);
        view.performLongClick();
        // The message menu is a PopupWindow, and the latest one the application showed is taken.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the message menu", menu);
        return menu;
    }

    /** Long-presses until the menu offers an action (a sent message offers recall once acknowledged). */
    private static PopupWindow waitForMenu(View list, String text, PopActions action) throws Exception {
        // A one-element array lets the lambda keep the previous menu and dismiss it before
        // long-pressing again.
        PopupWindow[] menu = new PopupWindow[1];
        assertTrue(action + " offered", waitFor(() -> {
            if (menu[0] != null) {
                menu[0].dismiss();
            }
            menu[0] = longPress(list, text);
            return texts(menu[0].getContentView()).contains(action.getActionName());
        }));
        return menu[0];
    }

    /**
     * Items are TextViews matched by the action's display name; a missing action fails and lists
     * the texts shown.
     */
    private static void tap(PopupWindow menu, PopActions action) {
        ViewGroup items = (ViewGroup) menu.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            View v = items.getChildAt(i);
            if (v instanceof TextView && action.getActionName().equals(String.valueOf(((TextView) v).getText()))) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError(action + " not in the menu " + texts(items));
    }

    private static void confirmBottomDialog() throws Exception {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // confirm is the bottom dialog's OK button.
        dialog.findViewById(R.id.confirm).performClick();
    }

    /** Taps the positive button of the kit's dialog fragment (DialogManager). */
    private static void confirmDialogFragment(FragmentActivity activity) throws Exception {
        assertTrue("a dialog", waitFor(() -> find(activity.getSupportFragmentManager(), com.ctrip.implus.kit.view.widget.dialog.BaseDialogFragment.class) != null));
        com.ctrip.implus.kit.view.widget.dialog.BaseDialogFragment dialog =
                find(activity.getSupportFragmentManager(), com.ctrip.implus.kit.view.widget.dialog.BaseDialogFragment.class);
        // Uses the fragment's own view, or the window of its dialog when it has none.
        View root = dialog.getView() != null ? dialog.getView() : dialog.getDialog().getWindow().getDecorView();
        View right = root.findViewById(R.id.right_btn);
        (right != null && right.getVisibility() == View.VISIBLE ? right : root.findViewById(R.id.lef_btn)).performClick();
        // A 200 ms pause so that the click's work starts before the caller waits on its result.
        waitFor(() -> false, 200);
    }

    private static TextView waitForText(View root, String text) throws Exception {
        TextView[] found = new TextView[1];
        // The assignment inside the condition keeps the view found; on failure the message lists
        // the texts on screen.
        assertTrue("shows " + text + " in " + texts(root), waitFor(() -> (found[0] = textView(root, text)) != null));
        return found[0];
    }

    /**
     * Depth-first search for the first visible TextView whose text contains the given text; hidden
     * views never match.
     */
    static TextView textView(View v, String text) {
        if (v instanceof TextView && v.isShown() && String.valueOf(((TextView) v).getText()).contains(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = textView(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static View waitForVisible(View root, int id) throws Exception {
        View[] found = new View[1];
        assertTrue("shows view " + id, waitFor(() -> (found[0] = shown(root, id)) != null));
        return found[0];
    }

    private static boolean isShown(View root, int id) {
        return shown(root, id) != null;
    }

    /**
     * The same depth-first search as textView, matching by id and skipping views that are not
     * shown.
     */
    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View s = shown(((ViewGroup) v).getChildAt(i), id);
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Climbs to the view just below the RecyclerView, which is the row; outside a RecyclerView it
     * climbs to the window's root view.
     */
    static View itemOf(View v) {
        while (v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the first view inside `v` that listens for taps. */
    static boolean tapInside(View v) {
        // Pre-order search: a view with a click listener is clicked before any of its children are
        // tried.
        if (v.hasOnClickListeners()) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapInside(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ImageView icon(ViewGroup menu, int drawable) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            View v = menu.getChildAt(i);
            // getCreatedFromResId tells which drawable resource the image was made from.
            if (v instanceof ImageView && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable) {
                return (ImageView) v;
            }
        }
        return null;
    }

    /** Taps the link span of a text view (the one covering `covering`, or the only one). */
    private static void clickSpan(TextView view, String... covering) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // The text under the span is compared with covering[0] when one is given; with none,
            // the first span is tapped.
            String spanned = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            if (covering.length == 0 || spanned.contains(covering[0])) {
                span.onClick(view);
                return;
            }
        }
        // The failure lists every span on the text, to show what was there instead of a link.
        throw new AssertionError("no link in " + text + " " + java.util.Arrays.toString(text.getSpans(0, text.length(), Object.class)));
    }

    static <T> T last(List<T> items) {
        // Returns null on an empty list, so checks such as last(im.bodies(group)) simply fail
        // until a message arrives.
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }
}
