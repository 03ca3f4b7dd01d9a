/*
 * Checks how the chat manager stores, counts and announces received group messages against a local
 * database, and how reading a conversation brings the unread totals back down. Each test starts
 * from a fresh database holding one group conversation g1, last active at time 10, with a message
 * listener and an unread-total listener registered; both listeners append into lists that the
 * assertions read. Whether a message counts as new depends on the times of stored messages, so
 * some tests first store an older or newer message.
 */
package com.ctrip.implus.lib.manager;

import android.content.Intent;

import com.ctrip.implus.lib.LibTestSupport;
import com.ctrip.implus.lib.database.record.ConversationRecord;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.listener.OnReceiveMessageListener;
import com.ctrip.implus.lib.listener.OnUnreadMsgCountListener;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.utils.ContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What IMPlusChatManager does with delivered group messages and a read conversation, all local. */
@RunWith(RobolectricTestRunner.class)
public class IMPlusChatManagerTest {

    /**
     * Comes from instance() and so is shared by every test; setUp and tearDown add and remove the
     * listeners on it each time.
     */
    private final IMPlusChatManager chat = IMPlusChatManager.instance();
    private final List<Object> delivered = new ArrayList<>();
    private final List<Long> totals = new ArrayList<>();
    /**
     * Stores a single message as itself and a batch as the whole list, so an assertion can tell
     * which overload fired.
     */
    private final OnReceiveMessageListener receiver = new OnReceiveMessageListener() {
        @Override
        public void onReceived(Message message) {
            delivered.add(message);
        }

        @Override
        public void onReceived(List<Message> items) {
            delivered.add(items);
        }
    };
    /**
     * Each reported value is appended, so totals holds every all-unread count in call order.
     */
    private final OnUnreadMsgCountListener unread = new OnUnreadMsgCountListener() {
        @Override
        public void onAllUnreadMsgCountChanged(long total) {
            totals.add(total);
        }
    };

    @Before
    public void setUp() {
        LibTestSupport.freshDatabase();
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        Conversation group = new Conversation();
        group.setPartnerId("g1");
        group.setType(ConversationType.GROUP);
        group.setLastActiveTime(10);
        ConversationRecord.getInstance().insertConversation(group);
        // Registered under G1 while the messages carry partner id g1; the tests still expect
        // delivery, and tearDown removes it under g1.
        chat.addReceiveMessageListener("G1", receiver);
        IMPlusConManager.instance().addUnreadMsgCountListener(unread);
    }

    @After
    public void tearDown() {
        chat.removeReceiveMessageListener("g1", receiver);
        IMPlusConManager.instance().removeUnreadMsgCountListener(unread);
        // Resets the notify flag that the first test turns on, since the setting manager is shared
        // across tests.
        IMPlusSettingManager.getInstance().setEnableMsgNotify(false);
    }

    /**
     * Builds a received group text message for g1 whose text is its own id; the local id is always
     * -1, and only the id, receive time and read status vary.
     */
    private static Message received(String msgId, long time, MessageReadStatus read) {
        Message m = new Message();
        m.setPartnerId("g1");
        m.setMessageId(msgId);
        m.setLocalId("-1");
        m.setConversationType(ConversationType.GROUP);
        m.setMessageDirection(MessageDirection.RECEIVE);
        m.setReceivedTime(time);
        m.setReadStatus(read);
        m.setContent(TextMessage.obtain(msgId));
        return m;
    }

    @Test
    public void aNewerMessageIsStoredCountedAndAnnounced() {
        IMPlusSettingManager.getInstance().setEnableMsgNotify(true);
        // At 100 the message is newer than the conversation's time of 10, so it counts: unread
        // becomes 1, the active time moves to 100, the listener sees it, a total of 1 is reported
        // and, with notify on, one broadcast goes to this app's package.
        chat.onReceived(received("M1", 100, MessageReadStatus.UNREAD));

        Conversation con = ConversationRecord.getInstance().queryConversation("g1");
        assertEquals(1, con.getUnReadCount());
        assertEquals(100, con.getLastActiveTime());
        assertEquals("M1", ((Message) delivered.get(0)).getMessageId());
        assertEquals(Arrays.asList(1L), totals);
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.ctrip.implus.receiver.message", broadcast.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), broadcast.getPackage());
    }

    @Test
    public void anOlderMessageIsStoredButNeitherCountedNorAnnounced() {
        MessageRecord.getInstance().insertMessage(received("M1", 100, MessageReadStatus.READ));
        // M0 at 50 is older than the stored M1 at 100, so it is saved, but the unread count stays
        // 0 and neither listener is called.
        chat.onReceived(received("M0", 50, MessageReadStatus.UNREAD));

        assertTrue(MessageRecord.getInstance().isMessageExist(null, "M0"));
        assertEquals(0, ConversationRecord.getInstance().queryConversation("g1").getUnReadCount());
        assertTrue(delivered.isEmpty());
        assertTrue(totals.isEmpty());
    }

    @Test
    public void aBatchCountsOnlyUnreadMessagesNewerThanTheStoredOne() {
        MessageRecord.getInstance().insertMessage(received("M1", 100, MessageReadStatus.READ));
        List<Message> batch = Arrays.asList(received("M2", 50, MessageReadStatus.UNREAD),
                received("M3", 150, MessageReadStatus.UNREAD), received("M4", 200, MessageReadStatus.READ));
        // Against the stored M1 at 100, M2 at 50 is too old and M4 at 200 is already read, so only
        // M3 counts and unread is 1. The active time takes the newest time, 200, and the listener
        // gets the batch as one list.
        chat.onReceived(batch);

        Conversation con = ConversationRecord.getInstance().queryConversation("g1");
        assertEquals(1, con.getUnReadCount());
        assertEquals(200, con.getLastActiveTime());
        assertEquals(batch, delivered.get(0));
        // The message table counts stored unread rows, M2 and M3, giving 2, while the
        // conversation's count says 1.
        assertEquals(2, MessageRecord.getInstance().getUnReadMessageCount("g1"));
    }

    @Test
    public void aFirstSingleChatBatchIsAnnouncedBeforeTheAgentIsKnown() {
        // release clears the manager before a batch from single-chat partner u1 arrives; the
        // listener is added under U1 and removed under u1 at the end.
        chat.release();
        chat.addReceiveMessageListener("U1", receiver);
        Message first = received("M1", 100, MessageReadStatus.UNREAD);
        first.setPartnerId("u1");
        first.setConversationType(ConversationType.SINGLE);
        List<Message> batch = Arrays.asList(first);
        chat.onReceived(batch);

        assertEquals(batch, delivered.get(0));
        chat.removeReceiveMessageListener("u1", receiver);
    }

    @Test
    public void readingAConversationClearsItsUnreadState() throws Exception {
        chat.onReceived(received("M1", 100, MessageReadStatus.UNREAD));
        chat.makeConversationMessageAsRead("G1", null);

        // The second total is awaited rather than asserted at once, polling every 20 ms for up to
        // ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (totals.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Totals go to 1 on receipt and then to 0 once the conversation is read, and both the
        // conversation count and the unread message rows drop to 0.
        assertEquals(Arrays.asList(1L, 0L), totals);
        assertEquals(0, ConversationRecord.getInstance().queryConversation("g1").getUnReadCount());
        assertEquals(0, MessageRecord.getInstance().getUnReadMessageCount("g1"));
    }
}
