/*
 * Exercises CTChatConversationDbStore and CTChatSyncFlagStore on a store opened for user me before
 * each test and closed after. Conversations come from the local conversation helper. Messages that
 * supply unread counts and the newest message come from CTChatMessageDbStoreTest.received, so both
 * stores are read through the same database.
 */
package ctrip.android.imlib.sdk.db.store;

import android.app.Application;

import ctrip.android.imlib.sdk.ImTestSupport;
import ctrip.android.imlib.sdk.constant.ConversationType;
import ctrip.android.imlib.sdk.db.entity.Conversation;
import ctrip.android.imlib.sdk.model.IMConversation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static ctrip.android.imlib.sdk.db.store.CTChatMessageDbStoreTest.received;
import static org.junit.Assert.assertEquals;

/** The conversation table and the sync state: one row per partner, list order and filters, sync points and flags. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CTChatConversationDbStoreTest {

    private final CTChatConversationDbStore store = CTChatConversationDbStore.instance();

    @Before
    public void login() {
        ImTestSupport.openStore("me");
    }

    @After
    public void logout() {
        ImTestSupport.closeStore();
    }

    /**
     * Activity time is stored as a decimal string. The title is derived from the id so that an
     * overwrite shows up.
     */
    private static IMConversation conversation(String id, String type, long lastActivity) {
        IMConversation conversation = new IMConversation();
        conversation.setPartnerId(id);
        conversation.setType(type);
        conversation.setTitle("title " + id);
        conversation.setLastActivityTime(String.valueOf(lastActivity));
        return conversation;
    }

    /**
     * Keeps the store's order, which the list tests compare exactly.
     */
    private static List<String> ids(List<IMConversation> conversations) {
        List<String> ids = new ArrayList<>();
        for (IMConversation conversation : conversations) {
            ids.add(conversation.getPartnerId());
        }
        return ids;
    }

    /**
     * The first insert for a partner stores its sync points; later inserts change them only when
     * the flag is true.
     */
    @Test
    public void aPartnerHasOneRowWhoseSyncPointsMoveOnlyWhenAsked() {
        IMConversation first = conversation("u2", "chat", 100);
        first.setMsgSyncAt("100");
        first.setMsgIdSyncAt("5");
        store.insertConversation(first);

        IMConversation update = conversation("u2", "chat", 200);
        update.setTitle("renamed");
        update.setMsgSyncAt("200");
        update.setMsgIdSyncAt("9");
        // With false, the rest of the row is updated (the title becomes renamed) but msgSyncAt 100
        // and msgIdSyncAt 5 stay as first stored.
        store.insertConversation(update, false);
        IMConversation stored = store.conversationForId("u2");
        assertEquals("renamed", stored.getTitle());
        assertEquals("100", stored.getMsgSyncAt());
        assertEquals("5", stored.getMsgIdSyncAt());

        // With true, the sync points are written too. A size of 1 shows that u2 still has a single
        // row.
        store.insertConversation(update, true);
        assertEquals("9", store.conversationForId("u2").getMsgIdSyncAt());
        assertEquals(1, store.allConversations(true).size());
    }

    @Test
    public void aConversationComesWithItsNewestMessageUnreadCountAndType() {
        // The conversation row holds only the type; the unread count of 2 and the newest message
        // (id 2, at time 200) come from the message table.
        store.insertConversation(conversation("g1", "groupchat", 100));
        CTChatMessageDbStore.instance().insertMessage(received("g1", "1", 100));
        CTChatMessageDbStore.instance().insertMessage(received("g1", "2", 200));

        IMConversation group = store.conversationForId("g1");
        assertEquals("groupchat", group.getType());
        assertEquals(2, group.getUnReadCount());
        assertEquals("2", group.getChatMessage().getMessageId());
        // received builds CHAT messages, yet both come back GROUP_CHAT: the type is taken from the
        // conversation row, which says groupchat.
        assertEquals(ConversationType.GROUP_CHAT, group.getChatMessage().getConversationType());
        assertEquals(ConversationType.GROUP_CHAT, CTChatMessageDbStore.instance().messageForId("1").getConversationType());
    }

    @Test
    public void listsRunByLastActivityAndFilterMutedEmptyAndPagedOnes() {
        // Activity times are a 300, b 100, c 200 and d 400. Every conversation but d gets one
        // message, and c is muted below.
        for (String[] c : new String[][]{{"a", "300"}, {"b", "100"}, {"c", "200"}, {"d", "400"}}) {
            store.insertConversation(conversation(c[0], "chat", Long.parseLong(c[1])));
            if (!c[0].equals("d")) {
                CTChatMessageDbStore.instance().insertMessage(received(c[0], "m" + c[0], 10));
            }
        }
        store.updateBlockForConversationId("c", true);

        // Newest activity first, with muted c left out and d kept even though it has no message.
        assertEquals(Arrays.asList("d", "a", "b"), ids(store.allConversations(false)));
        // With a null start and true, muted c is included and empty d is dropped, giving a 300, c
        // 200, b 100.
        assertEquals(Arrays.asList("a", "c", "b"), ids(store.getLatestConversationsWithLimitV2(null, 0, true)));
        // Start 300 keeps only activity strictly older than 300, which excludes a and d. Muted c
        // is still returned with false.
        assertEquals(Arrays.asList("c", "b"), ids(store.getLatestConversationsWithLimitV2("300", 0, false)));
        // Limit 2 over the newest, with muted c excluded and empty d kept: d at 400, then a at
        // 300.
        assertEquals(Arrays.asList("d", "a"), ids(store.getLatestConversationsWithLimit(null, 2, false, true, true)));
    }

    /**
     * A conversation is active when its last server message id is ahead of msgIdSyncAt. u2 (10 vs
     * 5) qualifies, u3 (10 vs 10) does not, and u4, with neither set, is left out.
     */
    @Test
    public void activeConversationsHoldServerMessagesNotYetPulled() {
        IMConversation behind = conversation("u2", "chat", 100);
        behind.setLastServerMsgId("10");
        behind.setMsgIdSyncAt("5");
        IMConversation upToDate = conversation("u3", "chat", 100);
        upToDate.setLastServerMsgId("10");
        upToDate.setMsgIdSyncAt("10");
        store.insertConversation(behind);
        store.insertConversation(upToDate);
        store.insertConversation(conversation("u4", "chat", 100));

        List<Conversation> active = store.allActiveConversations();
        assertEquals(1, active.size());
        assertEquals("u2", active.get(0).getConversationID());
    }

    @Test
    public void aSyncFlagIsOneValuePerName() {
        // A second insert under the same name replaces the value rather than adding one, and flags
        // under different names stay apart.
        CTChatSyncFlagStore flags = CTChatSyncFlagStore.instance();
        flags.insertSyncFlag("lastMessageTime", "1");
        flags.insertSyncFlag("lastMessageTime", "2");
        flags.insertSyncFlag("other", "x");

        assertEquals("2", flags.syncFlagForName("lastMessageTime").getSyncFlagValue());
        assertEquals("x", flags.syncFlagForName("other").getSyncFlagValue());
    }
}
