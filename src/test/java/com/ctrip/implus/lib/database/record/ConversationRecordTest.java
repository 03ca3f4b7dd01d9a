/*
 * Checks ConversationRecord's database storage against a database emptied before each test.
 * Conversations are built by con, with a title derived from the partner id, and stored through the
 * shared record singleton. They are read back as partner ids joined by spaces, so list order can
 * be compared as one string. The tests cover case-insensitive partner matching,
 * update-on-duplicate inserts, paging by type, status and time, per-type unread sums, state
 * changes, deletion by type and the latest message attached on read.
 */
package com.ctrip.implus.lib.database.record;

import com.ctrip.implus.lib.LibTestSupport;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConversationRecordTest {

    /**
     * The singleton is shared across tests; freshDatabase in setUp is what keeps the tests
     * independent.
     */
    private final ConversationRecord record = ConversationRecord.getInstance();

    @Before
    public void setUp() {
        LibTestSupport.freshDatabase();
    }

    private static Conversation con(String partner, ConversationType type, ConversationStatus status, long active, int unread) {
        Conversation c = new Conversation();
        c.setPartnerId(partner);
        c.setType(type);
        c.setStatus(status);
        c.setLastActiveTime(active);
        c.setUnReadCount(unread);
        c.setTitle("title " + partner);
        return c;
    }

    private static String partners(List<Conversation> conversations) {
        StringBuilder s = new StringBuilder();
        for (Conversation c : conversations) {
            s.append(c.getPartnerId()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void aPartnerKeepsOneRowAndAnUpdateKeepsUnreadTitleAndActiveTime() {
        assertTrue(record.insertConversation(con("G1", ConversationType.GROUP, ConversationStatus.OPEN, 100, 3)) > 0);
        Conversation update = con("g1", ConversationType.GROUP, ConversationStatus.FINISH, 0, 0);
        update.setTitle("");
        // A second insert for the same partner, differing only in case, returns -1 and updates the
        // row. The status becomes FINISH, while the empty title and the zero unread count and
        // active time leave the stored values.
        assertEquals(-1, record.insertConversation(update));

        Conversation stored = record.queryConversation("G1");
        assertEquals(ConversationStatus.FINISH, stored.getStatus());
        assertEquals("title G1", stored.getTitle());
        assertEquals(3, stored.getUnReadCount());
        assertEquals(100, stored.getLastActiveTime());
        // Zero time and count with null type and status return every row; here there is just one.
        assertEquals(1, record.queryConversations(0, 0, null, null).size());
        assertFalse(record.isConversationExist("g2"));
    }

    @Test
    public void aPageFiltersByTypeStatusAndTimeNewestFirst() {
        record.insertConversation(con("a", ConversationType.GROUP, ConversationStatus.OPEN, 10, 0));
        record.insertConversation(con("b", ConversationType.GROUP, ConversationStatus.FINISH, 30, 0));
        record.insertConversation(con("c", ConversationType.GROUP, ConversationStatus.OPEN, 20, 0));
        record.insertConversation(con("d", ConversationType.SINGLE, ConversationStatus.OPEN, 40, 0));

        // Unfiltered rows come newest active time first: d 40, b 30, c 20, a 10.
        assertEquals("d b c a", partners(record.queryConversations(0, 0, null, null)));
        // A count of 2 keeps the first two group rows.
        assertEquals("b c", partners(record.queryConversations(0, 2, ConversationType.GROUP, null)));
        assertEquals("d c a", partners(record.queryConversations(0, 0, null, ConversationStatus.OPEN)));
        // A time of 30 keeps only rows active before 30, so b, at exactly 30, is left out.
        assertEquals("c a", partners(record.queryConversations(30, 0, ConversationType.GROUP, null)));
    }

    @Test
    public void unreadCountsAddUpPerType() {
        record.insertConversation(con("a", ConversationType.GROUP, ConversationStatus.OPEN, 10, 2));
        record.insertConversation(con("b", ConversationType.GROUP, ConversationStatus.OPEN, 20, 0));
        record.insertConversation(con("s", ConversationType.SINGLE, ConversationStatus.OPEN, 30, 4));
        // Partner lookup ignores case. a goes from 2 to 5 and b is set to 1, so groups sum to 6
        // and all types to 10.
        assertTrue(record.addUnreadCount("A", 3));
        assertTrue(record.updateUnreadCount("b", 1));
        // An unknown partner yields false.
        assertFalse(record.addUnreadCount("none", 1));

        assertEquals(6, record.getUnReadMsgCount(ConversationType.GROUP));
        assertEquals(4, record.getUnReadMsgCount(ConversationType.SINGLE));
        assertEquals(10, record.getUnReadMsgCount(null));
        assertEquals(0, record.getUnReadMsgCount(ConversationType.SYSTEM_NOTIFY));
    }

    @Test
    public void aStateChangeMovesTheConversationAndDeletingATypeLeavesTheOthers() {
        record.insertConversation(con("a", ConversationType.GROUP, ConversationStatus.OPEN, 10, 0));
        record.insertConversation(con("s", ConversationType.SINGLE, ConversationStatus.OPEN, 20, 0));
        // After the change, a sorts ahead of s, which was active at 20, and its status reads
        // FINISH.
        assertTrue(record.updateConversationState(ConversationStatus.FINISH, "A", 99));
        assertEquals("a s", partners(record.queryConversations(0, 0, null, null)));
        assertEquals(ConversationStatus.FINISH, record.queryConversation("a").getStatus());

        // Only group rows go; the single conversation s is still found, even under the upper-case
        // id.
        record.deleteConByType(ConversationType.GROUP);
        assertNull(record.queryConversation("a"));
        assertTrue(record.isConversationExist("S"));
    }

    @Test
    public void aStoredConversationCarriesItsLatestMessage() {
        record.insertConversation(con("a", ConversationType.GROUP, ConversationStatus.OPEN, 10, 0));
        // Messages are stored under upper-case A at received times 5 and 8. The conversation read
        // back carries the later one, l8.
        for (long time : new long[]{5, 8}) {
            Message m = new Message();
            m.setPartnerId("A");
            m.setLocalId("l" + time);
            m.setMessageDirection(MessageDirection.RECEIVE);
            m.setReceivedTime(time);
            m.setContent(TextMessage.obtain("t" + time));
            MessageRecord.getInstance().insertMessage(m);
        }
        assertEquals("l8", record.queryConversation("a").getLastMsg().getLocalId());
    }
}
