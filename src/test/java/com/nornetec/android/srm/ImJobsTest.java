package com.nornetec.android.srm;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.view.fragment.ConTabFragment;
import com.ctrip.implus.kit.view.fragment.ConversationFragment;
import com.ctrip.implus.kit.view.fragment.GroupConListFragment;
import com.ctrip.implus.kit.view.fragment.NotifyConListFragment;
import com.ctrip.implus.kit.view.fragment.SingleConListFragment;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.manager.IMPlusAgentManager;
import com.ctrip.implus.vendor.view.activity.VendorConActivity;
import com.ctrip.standin.ImStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.communication.http.ClientIDManager;
import ctrip.android.imlib.sdk.communication.xmpp.IMXMPPManager;
import ctrip.android.imlib.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.sdk.listener.IMChatManagerListener;
import ctrip.android.imlib.sdk.login.IMLoginService;
import ctrip.android.imlib.sdk.msg.IMChatService;
import ctrip.android.imlib.sdk.socket.IMConnectionService;
import ctrip.android.jivesoftware.smack.XMPPConnection;

import static com.nornetec.android.srm.WebTestSupport.bridge;
import static com.nornetec.android.srm.WebTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM jobs from the app's start (bridge initArouseSessionViewIM), against the IM stand-in:
 * agent1 is driven through the app, agent2 (and a notice sender) through the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {
    /**
     * The IM SDK keeps its first Application context for the JVM while Robolectric gives each test
     * a new one, so each test logs in as a user of its own (the SDK names its database after it).
     */
    private static int runs;
    @Rule
    public TestName name = new TestName();
    private String me;
    private ImStandIn im;
    private WebActivity web;
    private String group;
    private String single;
    private String notice;
    private long groupHistory;

    @Before
    public void startApp() throws Exception {
        if (Boolean.getBoolean("im.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        im = ImStandIn.start();
        me = "agent1x" + (++runs);
        im.addAgent(me, "t1", "Agent One").addAgent("agent2", "t2", "Agent Two").addNoticeSender("notice1", "Order Notices");
        group = im.addGroup("Order 1001", 1, "B2C", me, "agent2");
        groupHistory = im.addMessage(group, "agent2", 0, "is the room ready?");
        if (name.getMethodName().equals("unreadCountGoesBackToThePage")) {
            // agent1 has answered, so the group holds nothing unread: the kit's own race between
            // the group's unread count and the SDK's history sync (README, "Left") stays out of the count
            im.addMessage(group, me, 0, "on my way");
        }
        single = im.single(me, "agent2", 1);
        im.addMessage(single, "agent2", 0, "hi from two");
        notice = im.single(me, "notice1", 2);
        im.addMessage(notice, "notice1", 0, "order 1001 paid");

        WebTestSupport.imHost();
        // the SDK keeps its client id in a static field: start without one, as a new process would
        org.robolectric.util.ReflectionHelpers.setStaticField(ClientIDManager.class, "CLIENT_ID", null);
        web = open("http://srm.service.example/srm_hy/html/main.html");
        // the page hands over a ticket the server holds, except in the refused-ticket test
        String ticket = name.getMethodName().equals("refusedTicketLeavesTheHomeEmptyAndOffline") ? "stale" : "t1";
        WebTestSupport.imLogin(web, me, ticket);
    }

    @After
    public void destroy() throws Exception {
        WebTestSupport.imLogout(web, im, me);
    }

    /**
     * The init call gets the SDK's client id from the server, logs in over HTTP and
     * XMPP with the bticket and connects.
     */
    @Test
    public void initLogsInAndConnects() throws Exception {
        assertTrue(lastScript().contains("{\"responseData\":{\"result\":\"SUCCESS\"}}"));
        assertTrue("the client id the server issued", waitFor(() -> im.clientIds().contains(ClientIDManager.getClientId())));
        assertEquals(ClientIDManager.getClientId(), web.getSharedPreferences("CLIENT_ID_SP", 0).getString("clientId", null));
        assertTrue(IMPlusClient.getInstance().isInit());
        assertEquals(me, IMSDK.getService(IMLoginService.class).currentAccount());
        assertTrue("the XMPP session is bound for agent1", waitFor(() -> im.online(me)));
        final String[] nick = new String[1];
        IMPlusAgentManager.instance().getAgentInfo((code, info, msg) -> nick[0] = info == null ? null : info.getNickName());
        assertTrue("the agent comes from getVenAgentByUid", waitFor(() -> "Agent One".equals(nick[0])));
    }

    /** A dropped XMPP session comes back by itself. */
    @Test
    public void xmppReconnectsAfterTheServerDropsIt() throws Exception {
        assertTrue(waitFor(() -> im.online(me)));
        im.kick(me);
        assertTrue(waitFor(() -> !im.online(me)));
        assertTrue("reconnected", waitFor(() -> im.online(me), 40000));
    }

    /** A reconnect whose log-in the server refuses is tried again, and logs in once it may. */
    @Test
    public void xmppTriesAgainAfterARefusedReconnect() throws Exception {
        assertTrue(waitFor(() -> im.online(me)));
        XMPPConnection connection = ReflectionHelpers.getField(IMXMPPManager.instance(), "mXMPPConnection");
        im.addAgent(me, "t-other", "Agent One");
        im.kick(me);
        assertTrue("connected again, log-in refused",
                waitFor(() -> connection.isConnected() && !connection.isAuthenticated(), 40000));
        im.addAgent(me, "t1", "Agent One");
        assertTrue("logged in on a later try", waitFor(() -> im.online(me), 40000));
    }

    /** The sync stores the conversations and their history in the SDK's database. */
    @Test
    public void syncStoresHistory() throws Exception {
        assertTrue(waitFor(() -> CTChatMessageDbStore.instance().messageForId(String.valueOf(groupHistory)) != null));
        assertEquals("is the room ready?", ((ctrip.android.imlib.sdk.model.IMTextMessage) CTChatMessageDbStore.instance().messageForId(String.valueOf(groupHistory)).getContent()).getText());
    }

    /** A message agent2 sends reaches the app over XMPP, which acknowledges it and stores it. */
    @Test
    public void liveMessageIsDeliveredAndAcked() throws Exception {
        assertTrue(waitFor(() -> im.online(me)));
        long id = im.send("agent2", group, 0, "guest arrives at 3");
        assertTrue("notify_ack", waitFor(() -> im.acked(me).contains(String.valueOf(id))));
        assertTrue(waitFor(() -> CTChatMessageDbStore.instance().messageForId(String.valueOf(id)) != null));
    }

    /** Agent2 recalls a message (msgtype 1009 over XMPP); the app marks it recalled by the other side. */
    @Test
    public void recallFromTheOtherSideMarksTheMessage() throws Exception {
        assertTrue(waitFor(() -> im.online(me)));
        long id = im.send("agent2", group, 0, "wrong room");
        assertTrue(waitFor(() -> CTChatMessageDbStore.instance().messageForId(String.valueOf(id)) != null));
        im.revoke("agent2", id);
        assertTrue(waitFor(() -> CTChatMessageDbStore.instance().messageForId(String.valueOf(id)).getReceivedStatus()
                == ctrip.android.imlib.sdk.constant.MessageReceivedStatus.OTHER_REVOKE));
        assertEquals("(revoked)", im.bodies(group).get(im.bodies(group).size() - 1));
    }

    /** The page's unread count is what agent1 has not read, and grows with a new message. */
    @Test
    public void unreadCountGoesBackToThePage() throws Exception {
        long expected = im.unread(me, group) + im.unread(me, single) + im.unread(me, notice);
        assertTrue(waitFor(() -> IMPlusClient.getService(IMPlusConversationService.class).getUnReadMsgCount() == expected));
        bridge(web).gainUnreadMessageNoIM("{\"userId\":\"" + me + "\",\"envType\":\"1\",\"bticket\":\"t1\"}", "onUnread");
        assertTrue(lastScript().contains("\"onUnread\",{\"responseData\":{\"msgNo\":" + expected + "}}"));

        assertTrue(waitFor(() -> im.online(me)));
        im.send("agent2", group, 0, "one more");
        assertTrue(waitFor(() -> IMPlusClient.getService(IMPlusConversationService.class).getUnReadMsgCount() == expected + 1));
    }

    /** The IM home shows the agent state and the three tabs, each listing its conversations. */
    @Test
    public void imHomeListsGroupSingleAndNotices() throws Exception {
        FragmentActivity home = openHome();
        ConTabFragment tabs = find(home.getSupportFragmentManager(), ConTabFragment.class);
        assertNotNull(tabs);
        GroupConListFragment groups = find(tabs.getChildFragmentManager(), GroupConListFragment.class);
        assertTrue("group tab", waitFor(() -> texts(groups.getView()).contains("Order 1001")));
        assertEquals("one header row", 1, ImGroupsSearchJobsTest.all(groups.getView(), com.ctrip.implus.kit.R.id.tv_show_all)
                .stream().filter(View::isShown).count());

        tabs.bbiSingle.performClick();
        SingleConListFragment singles = find(tabs.getChildFragmentManager(), SingleConListFragment.class);
        assertTrue("single tab", waitFor(() -> singles.isVisible() && texts(singles.getView()).contains("Agent Two")));

        tabs.bbiSystem.performClick();
        NotifyConListFragment notices = find(tabs.getChildFragmentManager(), NotifyConListFragment.class);
        assertTrue("notice tab", waitFor(() -> notices.isVisible() && texts(notices.getView()).contains("Order Notices")));
    }

    /** A home the system recreates (as on a rotation) keeps a single set of tabs. */
    @Test
    public void aRecreatedHomeKeepsOneSetOfTabs() throws Exception {
        Intent next = shadowOf(web).getNextStartedActivity();
        ActivityController<VendorConActivity> controller = Robolectric.buildActivity(VendorConActivity.class, next).setup();
        assertTrue(waitFor(() -> find(controller.get().getSupportFragmentManager(), ConTabFragment.class) != null));
        controller.recreate();
        ConversationFragment home = find(controller.get().getSupportFragmentManager(), ConversationFragment.class);
        assertFalse("a second set of tabs", waitFor(() -> home.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConTabFragment).count() > 1, 5000));
        assertNotNull(find(home.getChildFragmentManager(), ConTabFragment.class));
    }

    /** Picking "busy" in the agent-state popup sets it on the server. */
    @Test
    public void agentStateSwitch() throws Exception {
        FragmentActivity home = openHome();
        ConversationFragment conversations = find(home.getSupportFragmentManager(), ConversationFragment.class);
        conversations.getView().findViewById(com.ctrip.implus.kit.R.id.rl_agent_state).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(com.ctrip.implus.kit.R.id.rl_busy).performClick();
        assertTrue(waitFor(() -> im.agentStatus(me) == 1));
    }

    /** destoryIMPlus: the client is torn down and the XMPP session closes. */
    @Test
    public void destroyClosesTheSession() throws Exception {
        assertTrue(waitFor(() -> im.online(me)));
        WebTestSupport.imSyncEnded();
        bridge(web).destoryIMPlus("{}", "");
        assertFalse(IMPlusClient.getInstance().isInit());
        assertTrue(waitFor(() -> !im.online(me)));
    }

    /** A group item opens the chat with its history, marks it read, and sends text to agent2. */
    @Test
    public void chatShowsHistoryMarksReadAndSendsText() throws Exception {
        FragmentActivity home = openHome();
        GroupConListFragment groups = find(home.getSupportFragmentManager(), GroupConListFragment.class);
        assertTrue(waitFor(() -> texts(groups.getView()).contains("Order 1001")));
        tapConversation(groups.getView(), "Order 1001");

        FragmentActivity chat = startedChat(home);
        View root = chat.getWindow().getDecorView();
        android.support.v7.widget.RecyclerView messages = (android.support.v7.widget.RecyclerView) root.findViewById(com.ctrip.implus.kit.R.id.rv_chat);
        assertTrue("history in the chat's list", waitFor(() -> texts(messages).contains("is the room ready?")));
        assertTrue("read receipt", waitFor(() -> im.readUpTo(me, group) >= groupHistory));

        try (XmppPeer agent2 = new XmppPeer("agent2", "t2")) {
            assertTrue(waitFor(() -> im.online("agent2")));
            ((TextView) root.findViewById(com.ctrip.implus.kit.R.id.chat_input)).setText("room 12 is ready");
            root.findViewById(com.ctrip.implus.kit.R.id.ifv_send_message).performClick();
            assertTrue("sent to the server", waitFor(() -> im.bodies(group).contains("room 12 is ready")));
            assertEquals(me, im.senders(group).get(im.senders(group).size() - 1));
            assertTrue("delivered to agent2", waitFor(() -> agent2.received.toString().contains(">room 12 is ready</body>")));
        }
        assertTrue("the sent message joins the list", waitFor(() -> texts(messages).contains("room 12 is ready")));
        assertEquals("rows span the list", ViewGroup.LayoutParams.MATCH_PARENT, item(messages, "room 12 is ready").getLayoutParams().width);
    }

    /**
     * input_state: agent2's typing reaches the app over XMPP and the IM SDK hands it, then its end,
     * to its chat listeners; the kit's own listeners leave the chat screen as it is (the title stays
     * the partner's name). Typing in the input bar sends no input_state; the SDK's sendTypingStatus,
     * made by a caller, reaches agent2 through the stand-in.
     */
    @Test
    public void typingStateGoesThroughTheSdkButNotOnScreen() throws Exception {
        FragmentActivity home = openHome();
        ConTabFragment tabs = find(home.getSupportFragmentManager(), ConTabFragment.class);
        tabs.bbiSingle.performClick();
        SingleConListFragment singles = find(tabs.getChildFragmentManager(), SingleConListFragment.class);
        assertTrue(waitFor(() -> singles.isVisible() && texts(singles.getView()).contains("Agent Two")));
        item(singles.getView(), "Agent Two").performClick();
        View root = startedChat(home).getWindow().getDecorView();
        TextView title = (TextView) root.findViewById(com.ctrip.implus.kit.R.id.tv_title);
        assertTrue(waitFor(() -> texts(root.findViewById(com.ctrip.implus.kit.R.id.rv_chat)).contains("hi from two")));
        assertTrue(waitFor(() -> im.online(me)));

        List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        IMChatManagerListener listener = new IMChatManagerListener() {
            @Override
            public void onReceiveTypingMessage(int status, String conversationId, String senderId) {
                heard.add(conversationId + ":" + status);
            }
            @Override
            public void onReceiveMessage(List<ctrip.android.imlib.sdk.model.IMMessage> messages) {
            }
            @Override
            public void onMessageSyncStatusChange(int status, boolean allSynced) {
            }
            @Override
            public void onReceiveMessageReceipt(String conversationId, String messageId, long readTime) {
            }
            @Override
            public void onRecvRevokeMessageNotification(ctrip.android.imlib.sdk.model.IMRevokeMessageNotification n) {
            }
        };
        IMSDK.getService(IMChatService.class).addChatListener(listener, "chat_list_key");
        im.typing("agent2", me, 0);
        assertTrue("the SDK hears agent2 typing", waitFor(() -> heard.contains("agent2:0")));
        assertEquals("Agent Two", String.valueOf(title.getText()));
        im.typing("agent2", me, 1);
        assertTrue(waitFor(() -> heard.contains("agent2:1")));
        assertEquals("Agent Two", String.valueOf(title.getText()));
        IMSDK.getService(IMChatService.class).removeChatListener(listener, "chat_list_key");

        try (XmppPeer agent2 = new XmppPeer("agent2", "t2")) {
            assertTrue(waitFor(() -> im.online("agent2")));
            ((TextView) root.findViewById(com.ctrip.implus.kit.R.id.chat_input)).setText("the room");
            waitFor(() -> false, 1000);
            assertFalse("the input bar sends no input_state", agent2.received.toString().contains("input_state"));
            IMSDK.getService(IMChatService.class).sendTypingStatus(0, "agent2");
            assertTrue("a caller's typing state reaches agent2", waitFor(() -> agent2.received.toString().contains(
                    "type=\"input_state\" from=\"" + me + "@")));
        }
    }

    /**
     * A ticket the server refuses (initArouseSessionViewIM with a bticket the stand-in does not hold
     * for the agent): the kit's log-in is local, so the page still hears SUCCESS and the IM home
     * opens, but the gateway refuses the agent's info and the sync, so the home shows "no data"
     * instead of the tabs, and no XMPP session starts. A later log-in with the right ticket gets
     * the same user online.
     */
    @Test
    public void refusedTicketLeavesTheHomeEmptyAndOffline() throws Exception {
        assertTrue(lastScript().contains("{\"responseData\":{\"result\":\"SUCCESS\"}}"));
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(VendorConActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity home = (FragmentActivity) Robolectric.buildActivity(VendorConActivity.class, next).setup().get();
        assertTrue("the agent's info is refused", waitFor(() -> im.refused().contains("getVenAgentByUid")));
        View root = home.getWindow().getDecorView();
        String noData = SharkI18NManager.getInstance().getI18NString(null, com.ctrip.implus.kit.R.string.key_implus_no_data);
        assertTrue("no data instead of the tabs", waitFor(() -> {
            TextView error = (TextView) root.findViewById(com.ctrip.implus.kit.R.id.loading_layout_error_text);
            return error != null && error.isShown() && noData.equals(String.valueOf(error.getText()));
        }));
        assertNull(find(home.getSupportFragmentManager(), ConTabFragment.class));
        assertTrue("the sync is refused too", waitFor(() -> im.refused().contains("getLatestConversation")));
        assertFalse(im.online(me));
        assertFalse(IMSDK.getService(IMConnectionService.class).isConnected());

        // the same user logs in again with the right ticket: online, and messages arrive
        bridge(web).destoryIMPlus("{}", "");
        waitFor(() -> false, 3000);
        bridge(web).initArouseSessionViewIM("{\"userId\":\"" + me + "\",\"envType\":\"1\",\"vendorRefId\":\"v1\",\"bticket\":\"t1\"}", "onIM");
        assertTrue("the XMPP session starts", waitFor(() -> im.online(me), 25000));
        assertTrue(waitFor(() -> IMSDK.getService(IMConnectionService.class).isConnected()));
        long id = im.send("agent2", group, 0, "back online?");
        assertTrue(waitFor(() -> CTChatMessageDbStore.instance().messageForId(String.valueOf(id)) != null));
    }

    /**
     * Taps the conversation row `title` once it shows its last message: a row lists before the kit
     * stores that message (IMPlusConManager.requestConsInfoByGids), and a chat opened in between
     * finds no history in the store while its own sync passes over the message stored by then.
     */
    static void tapConversation(View list, String title) throws Exception {
        assertTrue(title + " shows its last message", waitFor(() -> item(list, title) != null
                && ((TextView) item(list, title).findViewById(com.ctrip.implus.kit.R.id.tv_last_msg)).length() > 0));
        item(list, title).performClick();
    }

    /** The list item (the RecyclerView's child) that shows a text. */
    static View item(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            View child = v;
            while (child.getParent() instanceof View && !(child.getParent() instanceof android.support.v7.widget.RecyclerView)) {
                child = (View) child.getParent();
            }
            return child;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = item(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static FragmentActivity startedChat(FragmentActivity home) throws Exception {
        Intent chatIntent = shadowOf(home).getNextStartedActivity();
        assertNotNull("the item opens the chat", chatIntent);
        return WebTestSupport.follow(chatIntent);
    }

    private FragmentActivity openHome() throws Exception {
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(VendorConActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity home = (FragmentActivity) Robolectric.buildActivity(VendorConActivity.class, next).setup().get();
        assertTrue("the tabs appear once the agent is known",
                waitFor(() -> find(home.getSupportFragmentManager(), ConTabFragment.class) != null));
        return home;
    }

    private String lastScript() {
        return shadowOf(WebTestSupport.webView(web)).getLastEvaluatedJavascript();
    }

    /** Waits up to 30 s: the first test of a JVM loads and instruments the app on a machine that may be busy. */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        return waitFor(condition, 30000);
    }

    static boolean waitFor(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(50);
        }
        return Boolean.TRUE.equals(condition.call());
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(String.valueOf(((TextView) v).getText()));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
