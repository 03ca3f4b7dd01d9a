/*
 * Exercises CTChatMessageDbStore on a store opened for user me before each test and closed after.
 * received builds server messages (the conversation test reuses it) and sending builds outgoing
 * ones through MessageBuilder. Tests insert, update, delete and read rows back by server id, local
 * id or conversation, then check counts, order and stored statuses. Mute-dependent counts read
 * conversation rows written through the local conversation helper.
 */
package ctrip.android.imlib.sdk.db.store;

import android.app.Application;

import ctrip.android.imlib.sdk.ImTestSupport;
import ctrip.android.imlib.sdk.constant.ConversationType;
import ctrip.android.imlib.sdk.constant.MessageDirection;
import ctrip.android.imlib.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.sdk.model.IMAudioMessage;
import ctrip.android.imlib.sdk.model.IMConversation;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMMessageContent;
import ctrip.android.imlib.sdk.model.IMRemindMessage;
import ctrip.android.imlib.sdk.model.IMTextMessage;
import ctrip.android.imlib.sdk.msg.MessageBuilder;
import ctrip.android.imlib.sdk.utils.MessageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The message table: upsert by server and local id, delete and revoke flags, unread counts, history pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CTChatMessageDbStoreTest {

    private final CTChatMessageDbStore store = CTChatMessageDbStore.instance();

    @Before
    public void login() {
        ImTestSupport.openStore("me");
    }

    @After
    public void logout() {
        ImTestSupport.closeStore();
    }

    /** A message as it arrives from the server: received, unread. */
    static IMMessage received(String partner, String serverId, IMMessageContent content, long time) {
        // The message is always CHAT, whatever the partner. A conversation row of another type
        // overrides that when the message is read back.
        IMMessage message = IMMessage.obtain(partner, ConversationType.CHAT, content);
        message.setMessageId(serverId);
        message.setLocalId("-1");
        message.setSenderJId(partner);
        message.setMessageDirection(MessageDirection.RECEIVE);
        message.setReceivedStatus(MessageReceivedStatus.UNREAD);
        message.setSendStatus(MessageSendStatus.SENT);
        message.setReceivedTime(time);
        message.setSentTime(time);
        return message;
    }

    /**
     * The text m plus the server id keeps each body distinct.
     */
    static IMMessage received(String partner, String serverId, long time) {
        return received(partner, serverId, IMTextMessage.obtain("m" + serverId), time);
    }

    /**
     * The builder returns an outgoing SENDING message. Only the local id, sender and sent time are
     * set here.
     */
    private static IMMessage sending(String partner, String localId, long time) throws Exception {
        IMMessage message = MessageBuilder.createTextMessage(ConversationType.CHAT, partner, "hello " + localId);
        message.setLocalId(localId);
        message.setSenderJId("me");
        message.setSentTime(time);
        return message;
    }

    /**
     * Collects server ids in list order, since the page tests compare order.
     */
    private List<String> ids(List<IMMessage> messages) {
        List<String> ids = new ArrayList<>();
        for (IMMessage message : messages) {
            ids.add(message.getMessageId());
        }
        return ids;
    }

    @Test
    public void aSentMessageKeepsOneRowFromLocalIdToServerId() throws Exception {
        IMMessage message = sending("u2", "L1", 1000);
        store.insertMessage(message);
        // The second insert carries server id 900 with local id L1 and updates L1's row instead of
        // adding one.
        message.setMessageId("900");
        message.setSendStatus(MessageSendStatus.SENT);
        store.insertMessage(message);

        // A synced copy with id 900, the same text and direction SEND merges into that same row.
        // The u3 message reuses id 900 but belongs to another conversation.
        IMMessage synced = received("u2", "900", IMTextMessage.obtain("hello L1"), 1001);
        synced.setMessageDirection(MessageDirection.SEND);
        store.insertMessage(synced);
        store.insertMessage(received("u3", "900", 1002));

        // One row in each conversation, so a shared server id does not merge rows across
        // conversations.
        assertEquals(1, store.latestMessagesForConversationAndLimit("u2", 0).size());
        assertEquals(1, store.latestMessagesForConversationAndLimit("u3", 0).size());
        IMMessage stored = store.messageForLocalId("L1");
        assertEquals("900", stored.getMessageId());
        assertEquals(MessageSendStatus.SENT, stored.getSendStatus());
        assertEquals("hello L1", ((IMTextMessage) stored.getContent()).getText());
    }

    @Test
    public void theServerAnswerIsRecordedOnTheLocalRow() throws Exception {
        store.insertMessage(sending("u2", "L2", 1000));
        // The list holds the server id, the sent time in milliseconds and a third value. After the
        // update, L2's row carries id 901 and that time and reads as SENT.
        store.updateRecordForConversationId("u2", "L2", Arrays.asList("901", "1700000000000", "2"));

        IMMessage stored = store.messageForId("901");
        assertEquals("L2", stored.getLocalId());
        assertEquals(1700000000000L, stored.getSentTime());
        assertEquals(MessageSendStatus.SENT, stored.getSendStatus());
    }

    @Test
    public void aDeletedMessageLeavesListsAndCountsButStaysKnown() {
        IMMessage kept = received("u2", "10", 100);
        IMMessage deleted = received("u2", "11", 200);
        store.insertMessage(kept);
        store.insertMessage(deleted);
        // Marks 11 as removed; re-inserting the synced copy below does not clear the mark.
        store.deleteMessageWithMessageId(deleted, "11");
        store.insertMessage(received("u2", "11", 200)); // the same message synced again

        assertTrue(store.isMessageHasRemoved("11"));
        assertFalse(store.isMessageHasRemoved("10"));
        // The row is still readable by id, yet it is gone from the newest message and the unread
        // count.
        assertNotNull(store.messageForId("11"));
        assertEquals("10", store.latestMessageForConversation("u2").getMessageId());
        assertEquals(1, store.unReadCountMessageForConversation("u2"));
    }

    @Test
    public void unreadCountsOnlyReceivedUnreadMessagesOfUnmutedConversations() throws Exception {
        store.insertMessage(received("u2", "1", 100));
        store.insertMessage(received("u2", "2", 200));
        store.insertMessage(sending("u2", "L3", 300));
        store.insertMessage(received("u3", "3", 100));
        store.insertMessage(received("g1", "4", 100));
        conversation("u2", "chat", false);
        conversation("u3", "chat", false);
        conversation("g1", "groupchat", true);

        // u2 counts its two received rows; L3 was sent by me and does not count.
        assertEquals(2, store.unReadCountMessageForConversation("u2"));
        // 2 from u2, plus 1 from u3, plus 1 from g1, with muted g1 included.
        assertEquals(4, store.unReadCountForAllConversation());
        // Leaving out muted g1 gives 3, and naming u3 leaves out its 1 as well, giving 2.
        assertEquals(3, store.unReadCountForUnBlockConversation(null, 0));
        assertEquals(2, store.unReadCountForUnBlockConversation("u3", 0));
        assertEquals(0, store.unReadCountForUnBlockConversation(null, 2));

        // The total drops by exactly u2's 2.
        store.updateAllMessageReadedForConversation("u2");
        assertEquals(0, store.unReadCountMessageForConversation("u2"));
        assertEquals(2, store.unReadCountForAllConversation());
    }

    /**
     * Writes only the id, type and mute flag; the unread counts above read the mute flag from this
     * row.
     */
    private static void conversation(String id, String type, boolean muted) {
        IMConversation conversation = new IMConversation();
        conversation.setPartnerId(id);
        conversation.setType(type);
        conversation.setIsBlock(muted);
        CTChatConversationDbStore.instance().insertConversation(conversation);
    }

    @Test
    public void revokeStatesSurviveTheStore() throws Exception {
        IMMessage mine = sending("u2", "L4", 100);
        mine.setMessageId("20");
        mine.setSendStatus(MessageSendStatus.SELF_REVOKE);
        IMMessage theirs = received("u2", "21", 200);
        theirs.setReceivedStatus(MessageReceivedStatus.OTHER_REVOKE);
        IMMessage bySystem = received("u2", "22", 300);
        bySystem.setReceivedStatus(MessageReceivedStatus.SYSTEM_REVOKE);
        store.insertMessage(mine);
        store.insertMessage(theirs);
        store.insertMessage(bySystem);

        assertTrue(MessageUtil.isSelfRevokeMessage(store.messageForId("20")));
        assertTrue(MessageUtil.isOtherRevokeMessage(store.messageForId("21")));
        assertTrue(MessageUtil.isSystemRevokeMessage(store.messageForId("22")));
        // The revoke statuses replaced UNREAD, so none of the three rows counts as unread.
        assertEquals(0, store.unReadCountMessageForConversation("u2"));
    }

    @Test
    public void historyPagesTakeTheNewestAndReturnThemOldestFirst() {
        for (int i = 1; i <= 5; i++) {
            store.insertMessage(received("u2", String.valueOf(i), i * 100));
        }
        // With times 100 to 500, limit 2 takes the newest two and returns them oldest first.
        assertEquals(Arrays.asList("4", "5"), ids(store.latestMessagesForConversationAndLimit("u2", 2)));
        // Before 400 leaves out 4 itself and returns the next two older ones, 2 and 3, oldest
        // first.
        assertEquals(Arrays.asList("2", "3"), ids(store.messagesBeforeTimestampForConversationAndLimit("u2", 2, 400)));
    }

    @Test
    public void anUnreadRemindIsForMeOnlyWhenItNamesMe() {
        // g1 names ME in its uid list and @me in its text; g2 names only bob in both.
        store.insertMessage(received("g1", "30", IMRemindMessage.obtain("@me", "Ann", "[\"ME\",\"bob\"]"), 100));
        store.insertMessage(received("g2", "31", IMRemindMessage.obtain("@bob", "Ann", "[\"bob\"]"), 100));

        assertTrue(store.containUnreadAtMessageToMeForConversation("g1"));
        assertFalse(store.containUnreadAtMessageToMeForConversation("g2"));
        // Marking g1 read clears its remind as well.
        store.updateAllMessageReadedForConversation("g1");
        assertFalse(store.containUnreadAtMessageToMeForConversation("g1"));
    }

    @Test
    public void theLocalMediaPathOutlivesTheBodyAndLaterSyncs() throws Exception {
        IMMessage audio = MessageBuilder.creatAudioMessage(ConversationType.CHAT, "u2", "v", "/sd/v.amr", 3, "s", "e");
        audio.setLocalId("L5");
        audio.setMessageId("40");
        ((IMAudioMessage) audio.getContent()).setUrl("http://f/v.amr");
        store.insertMessage(audio);
        // The stored body form with msgtype 4, the audio type, rebuilds the content that a sync
        // would deliver. Inserting it must keep the local path and url written by the first
        // insert.
        IMMessage synced = received("u2", "40", MessageUtil.getIMMessageContent(MessageUtil.getXmppMessageBody(audio, false), "4"), 100);
        store.insertMessage(synced);

        IMAudioMessage stored = (IMAudioMessage) store.messageForId("40").getContent();
        assertEquals("/sd/v.amr", stored.getPath());
        assertEquals("http://f/v.amr", stored.getUrl());
    }
}
